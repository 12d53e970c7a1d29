// Stand-in for compose-ui's internal androidx.compose.ui.autofill.AndroidAutofill (the same library class
// stubs/lib/Z/b_2.kt stands in for under its R8 name), with only the members
// autofill/AutofillEnterCallback.kt reads: the platform autofill holder (holder.manager, the android
// AutofillManager) and the host view.
package autofill

import android.view.View
import android.view.autofill.AutofillManager

class AutofillSupport(val holder: Holder, val view: View) {
    class Holder(val manager: AutofillManager)
}
