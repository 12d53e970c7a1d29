/*
 * Keeps a view plus two ints that hold its laid-out top and left or, as an insets listener, a base
 * height and base top padding that the insets' top is added to.
 */
package Z2;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ViewOffsetHelper implements OnApplyWindowInsetsListener {

    public final View view;
    // Top and left at layout; as the insets listener, the base height and the base top padding.
    public int layoutTop;
    public int layoutLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public ViewOffsetHelper(View view, int baseHeight, int basePaddingTop) {
        this.layoutTop = baseHeight;
        this.view = view;
        this.layoutLeft = basePaddingTop;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

        int statusBarHeight = insets.getInsets(519).top;
        View target = this.view;
        int savedTop = this.layoutTop;

        // A negative base height leaves the height unchanged; base 56 with inset 24 gives 80.
        if (savedTop >= 0) {

            target.getLayoutParams().height = savedTop + statusBarHeight;
            target.setLayoutParams(target.getLayoutParams());
        }

        // Padding is rebuilt from the stored base, so repeated insets passes never stack.
        target.setPadding(target.getPaddingLeft(), layoutLeft + statusBarHeight, target.getPaddingRight(), target.getPaddingBottom());

        return insets;
    }
}
