// Stand-in for compose-foundation's context-menu item lambda (ContextMenuScope.item's composable, kept by R8 under
// this name; unrelated to app/main/ActivityStartJob.kt) that app/menu/ItemRegistry.java registers: one item row,
// clickable when enabled, with the optional leading icon and the label in the given colours, drawn through public
// foundation API (foundation's own item composable is internal).
@file:Suppress("UNCHECKED_CAST")

package app.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

class ActivityStartJob(
    private val label: @Composable () -> String,
    private val enabled: Boolean,
    private val modifier: Modifier,
    private val leadingIcon: (@Composable (iconColor: Color) -> Unit)?,
    private val onClick: () -> Unit,
) : (ContextMenuColors, Composer, Int) -> Unit {
    private val item: @Composable (ContextMenuColors) -> Unit = { colors ->
        val text = label()
        check(text.isNotBlank()) { "Label must not be blank" }
        Row(
            modifier.clickable(enabled = enabled, onClickLabel = text, onClick = onClick)
                .fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 12.dp),
            Arrangement.spacedBy(12.dp),
            Alignment.CenterVertically,
        ) {
            leadingIcon?.invoke(Color((if (enabled) colors.iconColor else colors.disabledIconColor).toULong()))
            BasicText(text, Modifier.weight(1f), TextStyle(Color((if (enabled) colors.textColor else colors.disabledTextColor).toULong())), maxLines = 1)
        }
    }

    override fun invoke(colors: ContextMenuColors, composer: Composer, changed: Int) =
        (item as (ContextMenuColors, Composer, Int) -> Unit)(colors, composer, changed)
}
