package unnamed;

/**
 * Result of push.unregister-device; only logged.
 */
public class UnregisterTokenCallback extends SendTokenCallback {
    public UnregisterTokenCallback() {
        // Only the logged method name differs; responses are handled as in SendTokenCallback.
        method = "unregister-device";
    }
}
