// Stand-in name for the credentials Play-services controller whose failure DispatchRunnable kind 1 reports:
// the real CredentialProviderGetSignInIntentController.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_TYPEALIAS_EXPANDED_TYPE")

package selector

typealias SelectorController = androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
