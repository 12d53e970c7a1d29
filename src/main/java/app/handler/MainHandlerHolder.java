package app.handler;

import anim.Interpolators;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

public abstract class MainHandlerHolder {

    public static final int NONE = 0;

    static {
        // Reading the interpolator makes its class initialise before the handler is built.
        LinearInterpolator linear = Interpolators.LINEAR;
        // the main-looper handler is created but not kept
        new Handler(Looper.getMainLooper(), new MessageErrorCallback());
    }
}
