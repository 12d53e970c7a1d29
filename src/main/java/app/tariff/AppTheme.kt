/*
 * Holds the app's shared dark palette and its drawing and card helpers for Compose screens.
 * ThemedBox paints a vertical gradient, draws a backdrop on a full-size Canvas, and then places
 * the caller's content in the same Box. SectionCard wraps content in a Material3 Card whose
 * shadow, border and container color switch on `selected`, and the card is clickable only when
 * onClick is given. formatSpeed turns a byte rate into B/s, KB/s or MB/s text using steps of 1024.
 */
package app.tariff

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import common.MultiFunction1

object AppTheme {

    /**
     * With no offsets given, linearGradient runs from the top-left to the bottom-right of the area
     * it fills, fading from faint white to transparent.
     */
    val backgroundBrush: Brush = Brush.linearGradient(
        listOf(
            Color.White.copy(alpha = 0.035f),
            Color.White.copy(alpha = 0.012f),
            Color.Transparent
        )
    )

    val backgroundColor = Color(0xFF050709)
    val surfaceColor = Color(0xFF14191F)
    val activeColor = Color(0xFF182229)
    val borderColor = Color(0xFF2A343C)
    val secondaryColor = Color(0xFF61D6E6)
    val lavenderColor = Color(0xFFC09AFF)
    val violetColor = Color(0xFF8268DC)
    val successColor = Color(0xFF4FD18B)
    val warningColor = Color(0xFFF1B95F)
    val primaryColor = Color(0xFFF3F7F8)
    val mutedColor = Color(0xFF98A4AD)
    val errorColor = Color(0xFFFF7080)
    val backgroundShadeColor = Color(0xFF090C0F)

    init {
        formatAddress(1, 1, 1, 1)
        formatAddress(10, 0, 0, 0)
    }

    @Composable
    fun ThemedBox(content: @Composable BoxScope.() -> Unit) {
        // Box draws its children in order, so the Canvas is emitted first and always sits beneath
        // the caller's content.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(Color(0xFF0C1014), backgroundShadeColor, backgroundColor)
                )
            ),
            content = {
                Canvas(Modifier.fillMaxSize()) {
                    drawBackdrop()
                }
                content()
            }
        )
    }

    // The backdrop grid and curves: MultiFunction1's DrawScope body (kind 6).
    private fun DrawScope.drawBackdrop() { MultiFunction1(6)(this) }

    // Draws a stroked cubic curve whose control points are pulled by a fraction of the canvas height
    fun DrawScope.drawCurve(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        bend: Float,
        color: Color,
        strokeWidth: Float
    ) {
        // With height 1000, start (0,100), end (500,800) and bend 50, the control points come out
        // at (50,270) and (450,630).
        val path = Path()
        path.moveTo(startX, startY)
        path.cubicTo(
            startX + bend,
            size.height * 0.17f + startY,
            endX - bend,
            endY - size.height * 0.17f,
            endX,
            endY
        )
        // The path is stroked, not filled, so the open curve is never closed back to its start.
        drawPath(path, color, style = Stroke(width = strokeWidth))
    }

    // Joins the octets with dots; the result is not used
    fun formatAddress(octet1: Int, octet2: Int, octet3: Int, octet4: Int) {
        listOf(octet1, octet2, octet3, octet4).joinToString(".")
    }

    // ==================== SPEED FORMATTING ====================

    fun formatSpeed(bytesPerSec: Float): String = when {
        // toInt truncates, so 1023.9 shows as "1023 B/s".
        bytesPerSec < 1024 -> "${bytesPerSec.toInt()} B/s"
        // For example, 1536 gives "1.5 KB/s" and 2621440 gives "2.50 MB/s". String.format uses the
        // default locale, so the decimal separator may be a comma.
        bytesPerSec < 1024 * 1024 -> String.format("%.1f KB/s", bytesPerSec / 1024)
        else -> String.format("%.2f MB/s", bytesPerSec / (1024 * 1024))
    }

    @Composable
    fun SectionCard(
        modifier: Modifier,
        shape: Shape = RoundedCornerShape(8.dp),
        selected: Boolean = false,
        onClick: (() -> Unit)? = null,
        content: ComposableContent,
    ) {
        // Selection raises the elevation from 1dp to 3dp and tints the border with secondaryColor.
        val shadowElevation = if (selected) 3.dp else 1.dp
        val border1Color = if (selected) secondaryColor.copy(alpha = 0.34f) else borderColor
        val baseModifier = modifier
            .shadow(
                shadowElevation,
                shape,
                ambientColor = Color.Black.copy(alpha = 0.22f),
                spotColor = Color.Black.copy(alpha = 0.16f),
            )
            .border(1.dp, border1Color, shape)
        // The Card's own elevation is set to 0dp, so the only shadow is the one from the shadow
        // modifier.
        val colors = CardDefaults.cardColors(
            containerColor = if (selected) activeColor else surfaceColor
        )
        // Card hands its slot a ColumnScope, but CardContentSlot calls content with no receiver,
        // so content can't use ColumnScope modifiers.
        val cardBody: @Composable () -> Unit = { content() }
        // Only the Card overload that takes onClick is clickable. Without onClick, the card takes
        // no clicks and shows no ripple.
        if (onClick != null) {
            Card(
                onClick = onClick,
                modifier = baseModifier,
                shape = shape,
                colors = colors,
                elevation = CardDefaults.cardElevation(0.dp),
                content = { CardContentSlot(cardBody) }
            )
        } else {
            Card(
                modifier = baseModifier,
                shape = shape,
                colors = colors,
                elevation = CardDefaults.cardElevation(0.dp),
                content = { CardContentSlot(cardBody) }
            )
        }
    }
}
