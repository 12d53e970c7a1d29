package main

/**
 * The step MainActivity runs when the vendor settings screen it opened returns: the rest of the
 * connect flow (ActionRunner kind 4 parks it, ActivityResultHandler kind 2 runs it once).
 */
typealias PendingResultCallback = () -> Unit
