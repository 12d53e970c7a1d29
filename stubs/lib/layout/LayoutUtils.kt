// Stand-in for compose ui-text's internal Layout.getLineForOffset(offset, upstream), which
// app/editor/OffsetCache.kt calls: an offset at a line break belongs to the line before it when upstream.
package layout

import android.text.Layout

object LayoutUtils {
    fun lineForOffset(layout: Layout, offset: Int, upstream: Boolean): Int {
        if (offset <= 0) return 0
        if (offset >= layout.text.length) return layout.lineCount - 1
        val line = layout.getLineForOffset(offset)
        val lineStart = layout.getLineStart(line)
        val lineEnd = layout.getLineEnd(line)
        if (lineStart != offset && lineEnd != offset) return line
        if (lineStart == offset) return if (upstream) line - 1 else line
        return if (upstream) line else line + 1
    }
}
