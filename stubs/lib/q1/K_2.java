// Stand-in for androidx.core.view.ViewCompat (R8 name q1.K_2) as Z2/a_2.java reads it: a, ViewCompat's
// lazily looked-up reflection field, which stays null until ViewCompat first needs it (nothing here does).
package q1;

import java.lang.reflect.Field;

public final class K_2 {
    public static Field a;

    private K_2() {
    }
}
