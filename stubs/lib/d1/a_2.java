// Stand-in for androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior (R8 name d1.a_2) under the
// member name Z2/a_2.java overrides: g is onLayoutChild, and the real Behavior's onLayoutChild hands on to it.
package d1;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class a_2 extends CoordinatorLayout.Behavior<View> {

    public boolean g(CoordinatorLayout parent, View child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return g(parent, child, layoutDirection);
    }
}
