// Stand-in for compose-foundation's internal ContextMenuItem composable, which the item lambda
// stubs/lib/app/menu/ActivityStartJob.java calls: one item row, clickable when enabled, with the optional leading
// icon and the label in the given colours, drawn through public foundation API.
package app.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

@Composable
fun ContextMenuItem(
    label: String,
    enabled: Boolean,
    colors: ContextMenuColors,
    modifier: Modifier,
    leadingIcon: (@Composable (iconColor: Color) -> Unit)?,
    onClick: () -> Unit,
) {
    Row(
        modifier.clickable(enabled = enabled, onClickLabel = label, onClick = onClick)
            .fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 12.dp),
        Arrangement.spacedBy(12.dp),
        Alignment.CenterVertically,
    ) {
        leadingIcon?.invoke(Color((if (enabled) colors.iconColor else colors.disabledIconColor).toULong()))
        BasicText(label, Modifier.weight(1f), TextStyle(Color((if (enabled) colors.textColor else colors.disabledTextColor).toULong())), maxLines = 1)
    }
}
