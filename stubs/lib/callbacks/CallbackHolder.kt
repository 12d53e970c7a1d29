// Stand-in for play-services-auth's loader callbacks of SignInHubActivity, as
// app/signin/SignInResultHandler.kt (a copy of the loader library's LoaderObserver) reads them: target, the
// activity that gets the result.
package callbacks

class CallbackHolder(@JvmField val target: Any?)
