// Stand-in for compose-foundation's internal alignPopupAxis (context-menu popup placement), which
// app/menu/OffsetModifier.java calls as position: the popup's start on one axis, kept inside the window.
package layout

object OffsetMath {
    @JvmStatic
    fun position(position: Int, popupLength: Int, windowLength: Int, closeAffinity: Boolean): Int = when {
        popupLength >= windowLength -> if (closeAffinity) 0 else windowLength - popupLength
        (if (closeAffinity) windowLength - popupLength > position else popupLength <= position) ->
            if (closeAffinity) position else position - popupLength
        (if (closeAffinity) popupLength <= position else windowLength - popupLength > position) ->
            if (closeAffinity) position - popupLength else position
        else -> if (closeAffinity) windowLength - popupLength else 0
    }
}
