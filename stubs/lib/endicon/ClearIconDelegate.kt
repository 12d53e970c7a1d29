// Stand-ins for material's package-private end-icon delegates as DispatchRunnable reads them: the
// clear-text one's animateIcon (kind 14) and the dropdown one's text view, icon check and popup flag (kind 15).
package endicon

import android.widget.AutoCompleteTextView

interface ClearIconDelegate {
    fun animateIcon(show: Boolean)
}

interface DropdownIconDelegate {
    val autoCompleteView: AutoCompleteTextView
    var popupDirty: Boolean

    fun setIconChecked(checked: Boolean)
}
