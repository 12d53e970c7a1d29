// Stand-in for the unidentified library listener that app/editor/ChangeForwarder.kt adapts to a
// (ChangeRecord) -> Unit: one method, onChange.
package observer

import app.editor.ChangeRecord

fun interface ChangeListener {
    fun onChange(change: ChangeRecord)
}
