// Stand-in for the non-public library members DispatchRunnable calls under R8 names on public classes, as
// extensions that reach the real members (by reflection where they are private) or their public equivalents:
// ProcessLifecycleOwner's resumedCounter (e), pauseSent (f), startedCounter (d), stopSent (g) (kind 8);
// CarouselLayoutManager.refreshKeylineState (l0, kind 12); SideSheetBehavior's viewDragHelper (i),
// setStateInternal (r) (kind 13); TextInputLayout's inputFrame (g, kind 16).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_TYPEALIAS_EXPANDED_TYPE")

package app.async

import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout

private fun Any.field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

internal val ProcessLifecycleOwner.e get() = field(ProcessLifecycleOwner::class.java, "resumedCounter").getInt(this)
internal var ProcessLifecycleOwner.f
    get() = field(ProcessLifecycleOwner::class.java, "pauseSent").getBoolean(this)
    set(value) = field(ProcessLifecycleOwner::class.java, "pauseSent").setBoolean(this, value)
internal val ProcessLifecycleOwner.d get() = field(ProcessLifecycleOwner::class.java, "startedCounter").getInt(this)
internal var ProcessLifecycleOwner.g
    get() = field(ProcessLifecycleOwner::class.java, "stopSent").getBoolean(this)
    set(value) = field(ProcessLifecycleOwner::class.java, "stopSent").setBoolean(this, value)

internal fun CarouselLayoutManager.l0() {
    CarouselLayoutManager::class.java.getDeclaredMethod("refreshKeylineState").apply { isAccessible = true }.invoke(this)
}

internal val SideSheetBehavior<*>.i get() = field(SideSheetBehavior::class.java, "viewDragHelper").get(this) as ViewDragHelper?
internal fun SideSheetBehavior<*>.r(state: Int) {
    SideSheetBehavior::class.java.getDeclaredMethod("setStateInternal", Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(this, state)
}

internal val TextInputLayout.g get() = field(TextInputLayout::class.java, "inputFrame").get(this) as FrameLayout
