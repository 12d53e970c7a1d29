// Stand-in for compose runtime-saveable's internal generateCannotBeSavedErrorMessage(value), which
// app/state/ProviderRegistry.kt calls through the R8 holder VpnUiHelper (hence an extension on it).
package app.state

import app.vpn.ui.VpnUiHelper

internal fun VpnUiHelper.unsavableMessage(value: Any?): String =
    "$value cannot be saved using the current SaveableStateRegistry. The default implementation only " +
        "supports types which can be stored inside the Bundle. Please consider implementing a custom Saver " +
        "for this class and pass it to rememberSaveable()."
