// Stand-in for play-services-basement's com.google.android.gms.common.internal.Objects under the name
// app/auth/SignInOptions.java calls: equal hands on to it.
package util;

import com.google.android.gms.common.internal.Objects;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equal(a, b);
    }
}
