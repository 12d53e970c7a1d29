// Stand-in for compose-ui's androidx.compose.ui.graphics.Color under the names app/menu/ContextMenuColors.java
// calls from Java (the real members are name-mangled): areEqual and format hand on to Color; STABILITY is the
// stability marker the compose compiler writes on a class ($stable), 0 for a stable one.
package graphics

import androidx.compose.ui.graphics.Color as ComposeColor

object Color {
    @JvmField
    val STABILITY: Int = 0

    @JvmStatic
    fun areEqual(first: Long, second: Long): Boolean = ComposeColor(first.toULong()) == ComposeColor(second.toULong())

    @JvmStatic
    fun format(color: Long): String = ComposeColor(color.toULong()).toString()
}
