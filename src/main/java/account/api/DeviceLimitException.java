/*
 * IOException whose fixed message says two devices are already linked, and which carries the list
 * of those devices.
 */
package account.api;

import java.io.IOException;
import java.util.ArrayList;

public final class DeviceLimitException extends IOException {
    public final ArrayList<AccountDevice> devices;

    public DeviceLimitException(ArrayList<AccountDevice> devices) {
        super("К аккаунту уже привязаны два устройства");
        this.devices = devices;
    }
}
