// Stand-in for the value provider of compose runtime-saveable's SaveableStateRegistry.registerProvider
// (R8 name A.Listener), as app/state/ProviderRegistry.kt registers it: the public () -> Any? type.
package A

typealias Listener = () -> Any?
