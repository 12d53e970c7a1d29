// Stand-in for androidx.core.view.OnApplyWindowInsetsListener (R8 name q1.n_2) under the member name
// Z2/b_2.java implements (h); the real listener method hands on to it.
package q1;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public interface n_2 extends OnApplyWindowInsetsListener {
    l0_2 h(View v, l0_2 insets);

    @Override
    default WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return h(v, new l0_2(insets)).insets;
    }
}
