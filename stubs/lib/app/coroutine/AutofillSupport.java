// Stand-in for kotlin's internal kotlin.coroutines.jvm.internal.CompletedContinuation (the marker
// app/coroutine/InterceptingContinuation.kt stores once its intercepted continuation is released):
// INSTANCE is the real object.
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.CompletedContinuation;

public final class AutofillSupport {
    public static final Continuation<Object> INSTANCE = CompletedContinuation.INSTANCE;

    private AutofillSupport() {
    }
}
