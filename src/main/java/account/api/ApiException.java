/*
 * Checked IOException subtype that carries only a message string.
 */
package account.api;

import java.io.IOException;

public final class ApiException extends IOException {
    public ApiException(String message) {
        super(message);
    }
}
