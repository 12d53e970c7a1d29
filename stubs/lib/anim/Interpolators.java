// Stand-in for material's com.google.android.material.animation.AnimationUtils as app/handler/MainHandlerHolder.java
// reads it: LINEAR is its LINEAR_INTERPOLATOR (a LinearInterpolator).
package anim;

import android.view.animation.LinearInterpolator;

import com.google.android.material.animation.AnimationUtils;

public final class Interpolators {
    public static final LinearInterpolator LINEAR = (LinearInterpolator) AnimationUtils.LINEAR_INTERPOLATOR;

    private Interpolators() {
    }
}
