// Stand-in for the R8-merged credentials exception DispatchRunnable kinds 0 and 1 build when the selector UI
// cannot be launched: kind 3 of that merge, which is androidx.credentials' public GetCredentialUnknownException.
package errors

import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException

@Suppress("UNUSED_PARAMETER", "FunctionName")
fun SelectorLaunchError(message: String, kind: Int): GetCredentialException = GetCredentialUnknownException(message)
