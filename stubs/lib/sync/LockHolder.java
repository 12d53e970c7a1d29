// Stand-in for material's com.google.android.material.snackbar.SnackbarManager as app/handler/ResultCallback.java
// reads it: the private lock its handler callback synchronises on.
package sync;

public final class LockHolder {
    public final Object lock = new Object();
}
