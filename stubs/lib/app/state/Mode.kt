// Stand-in name for compose runtime-saveable's public Saver, as app/state/BindingUpdater.kt passes it.
package app.state

import androidx.compose.runtime.saveable.Saver

typealias Mode = Saver<Any?, Any>
