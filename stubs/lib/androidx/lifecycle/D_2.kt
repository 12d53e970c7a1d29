// Stand-in for androidx.lifecycle.Observer (R8 name androidx.lifecycle.D_2) under the member name
// app/signin/SignInResultHandler.kt overrides: n is onChanged, and the real Observer's onChanged hands on to it.
package androidx.lifecycle

interface D_2<T> : Observer<T> {
    fun n(obj: T)

    override fun onChanged(value: T) = n(value)
}
