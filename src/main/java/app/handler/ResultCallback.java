/*
 * Handler callback tied to a LockHolder: codes other than 0 return false, so the Handler treats
 * them as unhandled, while code 0 never returns normally.
 */
package app.handler;

import sync.LockHolder;

import android.os.Handler;
import android.os.Message;

public final class ResultCallback implements Handler.Callback {
    public final LockHolder holder;

    public ResultCallback(LockHolder holder) {
        this.holder = holder;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        LockHolder holder = this.holder;
        // only a null payload is accepted
        if (message.obj != null) {
            throw new ClassCastException();
        }
        synchronized (holder.lock) {
            // Throwing null raises a NullPointerException, and leaving the synchronized block
            // releases holder.lock.
            throw null;
        }
    }
}
