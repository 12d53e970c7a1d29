package app.tariff

/** What a sign-in request carries: a Google ID token or a confirmed phone challenge. */
sealed interface AuthCredential
