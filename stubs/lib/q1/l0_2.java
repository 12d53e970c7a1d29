// Stand-in for androidx.core.view.WindowInsetsCompat (R8 name q1.l0_2) as Z2/b_2.java reads it: a is its
// implementation, whose f(typeMask) is getInsets(typeMask), an Insets whose b is top; all handed on to the
// real WindowInsetsCompat.
package q1;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class l0_2 {
    public final WindowInsetsCompat insets;
    public final Impl a;

    public l0_2(WindowInsetsCompat insets) {
        this.insets = insets;
        this.a = new Impl();
    }

    public final class Impl {
        public Sides f(int typeMask) {
            return new Sides(insets.getInsets(typeMask));
        }
    }

    public static final class Sides {
        public final int b;

        Sides(Insets insets) {
            this.b = insets.top;
        }
    }
}
