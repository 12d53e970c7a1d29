/*
 * An IOException carrying only a message, so handlers that catch IOException also catch it.
 */
package app.controlplane;

import java.io.IOException;

public final class VpnConfigException extends IOException {
    public VpnConfigException(String message) {
        super(message);
    }
}
