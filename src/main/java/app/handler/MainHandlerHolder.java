/*
 * At class load, reads AnimationUtils.LINEAR_INTERPOLATOR into a local and builds a main-looper
 * Handler whose messages go to MessageErrorCallback; NONE is simply zero.
 */
package app.handler;

import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.Looper;

import com.google.android.material.animation.AnimationUtils;

public abstract class MainHandlerHolder {

    public static final int NONE = 0;

    static {
        TimeInterpolator linear = AnimationUtils.LINEAR_INTERPOLATOR;
        // the main-looper handler is created but not kept
        new Handler(Looper.getMainLooper(), new MessageErrorCallback());
    }
}
