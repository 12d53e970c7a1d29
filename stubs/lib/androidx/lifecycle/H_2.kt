// Stand-in names for lifecycle-process's ProcessLifecycleOwner (R8 name androidx.lifecycle.H_2) and
// Lifecycle.Event (n_2), as DispatchRunnable kind 8 (the delayed pause/stop) reads them; the owner's
// private counters and flags are reached in app/async/HiddenMembers.kt.
package androidx.lifecycle

typealias H_2 = ProcessLifecycleOwner

typealias n_2 = Lifecycle.Event
