package Z2;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Field;

import q1.K_2;

/**
 * Behavior that lays the child out through r, then holds it at the position that layout produced,
 * recording top and left in a b_2 helper created on first layout.
 */
public abstract class a_2 extends d1.a_2 {

    public b_2 a;

    @Override
    public boolean g(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {

        r(coordinatorLayout, child, layoutDirection);

        if (this.a == null) {
            this.a = new b_2(child);
        }

        // Remember the laid-out position, then offset the child relative to it.
        b_2 helper = this.a;
        View helperView = helper.e;
        // Top and left are taken from the view just after r, so both offsets computed below are
        // zero in this method.
        helper.d = helperView.getTop();
        helper.f = helperView.getLeft();
        b_2 current = this.a;
        View currentView = current.e;
        int topOffset = 0 - (currentView.getTop() - current.d);
        Field field = K_2.a;
        currentView.offsetTopAndBottom(topOffset);
        currentView.offsetLeftAndRight(0 - (currentView.getLeft() - current.f));
        return true;
    }

    public void r(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

}
