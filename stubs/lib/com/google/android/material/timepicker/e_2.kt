// Stand-in for material's package-private RadialViewGroup (R8 name timepicker.e_2) as DispatchRunnable
// kind 11 calls it: m is its protected updateLayoutParams, called on the real view group.
package com.google.android.material.timepicker

import androidx.constraintlayout.widget.ConstraintLayout

class e_2(private val group: ConstraintLayout) {
    fun m() = (group as RadialViewGroup).updateLayoutParams()
}
