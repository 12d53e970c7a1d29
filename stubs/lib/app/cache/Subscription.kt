// Stand-in for an R8-merged library class (app.cache.Subscription, not identified) that
// app/coroutine/CoroutineUtils.kt only constructs (kind 1): it holds what it is given.
package app.cache

class Subscription(val first: Any?, val second: Any?, val third: Any?, val kind: Int)
