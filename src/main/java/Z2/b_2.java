package Z2;

import android.view.View;

import q1.l0_2;
import q1.n_2;

public final class b_2 implements n_2 {

    public final View e;
    public int d;
    public int f;

    public b_2(View view) {
        this.e = view;
    }

    public b_2(View view, int baseHeight, int basePaddingTop) {
        this.d = baseHeight;
        this.e = view;
        this.f = basePaddingTop;
    }

    @Override
    public l0_2 h(View v, l0_2 insets) {

        // The inset top for mask 519 is added to both the base height and the base top padding.
        int statusBarHeight = insets.a.f(519).b;
        View target = this.e;
        int savedTop = this.d;

        // A negative saved height leaves the layout height alone; only the top padding grows.
        if (savedTop >= 0) {

            target.getLayoutParams().height = savedTop + statusBarHeight;
            target.setLayoutParams(target.getLayoutParams());
        }

        target.setPadding(target.getPaddingLeft(), f + statusBarHeight, target.getPaddingRight(), target.getPaddingBottom());

        return insets;
    }
}
