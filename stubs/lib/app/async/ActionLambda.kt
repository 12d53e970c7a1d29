// Stand-in name for the credentials Play-services controller whose failure DispatchRunnable kind 0 reports
// (as DispatchFunction kind 0 does): the real CredentialProviderBeginSignInController.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_TYPEALIAS_EXPANDED_TYPE")

package app.async

typealias ActionLambda = androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController
