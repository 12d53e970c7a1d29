// Stand-in for the non-public library members DispatchRunnable calls under R8 names on public classes, as
// extensions that reach the real members (by reflection where they are private) or their public equivalents:
// ProcessLifecycleOwner's resumedCounter (resumedCount), pauseSent (isPauseSent), startedCounter (startedCount),
// stopSent (isStopSent) (kind 8);
// CarouselLayoutManager.refreshKeylineState (refreshKeylines, kind 12); SideSheetBehavior's viewDragHelper
// (dragHelper), setStateInternal (setSheetStateInternally) (kind 13); TextInputLayout's inputFrame (inputFrameLayout,
// kind 16).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_TYPEALIAS_EXPANDED_TYPE")

package app.async

import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout

private fun Any.field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

internal val ProcessLifecycleOwner.resumedCount get() = field(ProcessLifecycleOwner::class.java, "resumedCounter").getInt(this)
internal var ProcessLifecycleOwner.isPauseSent
    get() = field(ProcessLifecycleOwner::class.java, "pauseSent").getBoolean(this)
    set(value) = field(ProcessLifecycleOwner::class.java, "pauseSent").setBoolean(this, value)
internal val ProcessLifecycleOwner.startedCount get() = field(ProcessLifecycleOwner::class.java, "startedCounter").getInt(this)
internal var ProcessLifecycleOwner.isStopSent
    get() = field(ProcessLifecycleOwner::class.java, "stopSent").getBoolean(this)
    set(value) = field(ProcessLifecycleOwner::class.java, "stopSent").setBoolean(this, value)

internal fun CarouselLayoutManager.refreshKeylines() {
    CarouselLayoutManager::class.java.getDeclaredMethod("refreshKeylineState").apply { isAccessible = true }.invoke(this)
}

internal val SideSheetBehavior<*>.dragHelper get() = field(SideSheetBehavior::class.java, "viewDragHelper").get(this) as ViewDragHelper?
internal fun SideSheetBehavior<*>.setSheetStateInternally(state: Int) {
    SideSheetBehavior::class.java.getDeclaredMethod("setStateInternal", Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(this, state)
}

internal val TextInputLayout.inputFrameLayout get() = field(TextInputLayout::class.java, "inputFrame").get(this) as FrameLayout
