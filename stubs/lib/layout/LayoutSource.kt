// Stand-in for compose ui-text's internal androidx.compose.ui.text.android.TextLayout, with only the
// members app/editor/OffsetCache.kt calls: the android Layout and the line end and horizontal positions,
// handed on to that Layout.
package layout

import android.text.Layout

class LayoutSource(val layout: Layout) {
    fun lineEnd(line: Int): Int = layout.getLineEnd(line)

    fun horizontalOffset(offset: Int, upstream: Boolean): Float =
        layout.getPrimaryHorizontal(offset.coerceAtMost(layout.getLineEnd(LayoutUtils.lineForOffset(layout, offset, upstream))))

    fun trailingOffset(offset: Int, upstream: Boolean): Float =
        layout.getSecondaryHorizontal(offset.coerceAtMost(layout.getLineEnd(LayoutUtils.lineForOffset(layout, offset, upstream))))
}
