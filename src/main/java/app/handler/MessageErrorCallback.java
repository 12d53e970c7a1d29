/*
 * Handler callback that rethrows message.obj, turned into a throwable by HashUtils.toThrowable,
 * for codes 0 and 1, and returns false for any other code.
 */
package app.handler;

import shared.HashUtils;

import android.os.Handler;
import android.os.Message;

public final class MessageErrorCallback implements Handler.Callback {

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        int i = message.what;
        if (i != 0) {
            if (i == 1) {
                throw HashUtils.toThrowable(message.obj);
            }
            return false;
        }
        throw HashUtils.toThrowable(message.obj);
    }
}
