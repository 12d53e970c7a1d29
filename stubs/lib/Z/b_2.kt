// Stand-in for compose-ui's internal androidx.compose.ui.autofill.AndroidAutofillManager (R8 name Z.b_2),
// with only the members app/tariff/TicketListLambda.kt's requestAutofillFor reads: the platform
// autofill holder (a, whose e is the android AutofillManager), the host view (c) and the reusable
// bounds rectangle (f).
package Z

import android.graphics.Rect
import android.view.View
import android.view.autofill.AutofillManager

class b_2(@JvmField val a: Platform, @JvmField val c: View) {
    @JvmField val f: Rect = Rect()

    /** Stands in for compose-ui's PlatformAutofillManagerImpl: e is the android AutofillManager. */
    class Platform(@JvmField val e: AutofillManager)
}
