// Stand-in name for the androidx.loader Loader that app/signin/SignInResultHandler.kt (a copy of
// LoaderManagerImpl.LoaderObserver) is built with: the real class.
package loader

typealias Provider = androidx.loader.content.Loader<Any?>
