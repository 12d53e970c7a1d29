/*
 * Reports to the platform AutofillManager that the virtual view viewId inside context.view was
 * entered, with the given left, top, right and bottom bounds.
 */
package autofill

import android.graphics.Rect
import android.view.autofill.AutofillManager

class AutofillEnterCallback(
    private val context: AutofillSupport,
    private val viewId: Int,
) : (Int, Int, Int, Int) -> Unit {
    override fun invoke(l: Int, t: Int, r: Int, b: Int) {
        val bounds = Rect(l, t, r, b)
        (context.holder.manager as AutofillManager).notifyViewEntered(
            context.view,
            viewId,
            bounds
        )
    }
}
