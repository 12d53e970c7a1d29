// Stand-in for helpers R8 outlined from library classes, under the names app/menu/ContextMenuColors.java and
// app/handler/MessageErrorCallback.java call: combineHash and appendColor (from foundation's ContextMenuColors
// hashCode/toString, handed on to compose-ui's Color) and toThrowable (where R8 replaced material's snackbar
// show/hide call by `throw null`: the NullPointerException that raises).
package shared

import androidx.compose.ui.graphics.Color

object HashUtils {
    @JvmStatic
    fun combineHash(hash: Int, multiplier: Int, color: Long): Int = (hash + Color(color.toULong()).hashCode()) * multiplier

    @JvmStatic
    fun appendColor(color: Long, builder: StringBuilder, label: String) {
        builder.append(Color(color.toULong()).toString()).append(label)
    }

    @JvmStatic
    fun toThrowable(payload: Any?): RuntimeException = NullPointerException()
}
