package Z2;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior that lays the child out through layoutChild, then holds it at the position that layout produced,
 * recording top and left in a ViewOffsetHelper helper created on first layout.
 */
public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior<View> {

    public ViewOffsetHelper viewOffsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {

        layoutChild(coordinatorLayout, child, layoutDirection);

        if (this.viewOffsetHelper == null) {
            this.viewOffsetHelper = new ViewOffsetHelper(child);
        }

        // Remember the laid-out position, then offset the child relative to it.
        ViewOffsetHelper helper = this.viewOffsetHelper;
        View helperView = helper.view;
        // Top and left are taken from the view just after layoutChild, so both offsets computed below are
        // zero in this method.
        helper.layoutTop = helperView.getTop();
        helper.layoutLeft = helperView.getLeft();
        ViewOffsetHelper current = this.viewOffsetHelper;
        View currentView = current.view;
        int topOffset = 0 - (currentView.getTop() - current.layoutTop);
        currentView.offsetTopAndBottom(topOffset);
        currentView.offsetLeftAndRight(0 - (currentView.getLeft() - current.layoutLeft));
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

}
