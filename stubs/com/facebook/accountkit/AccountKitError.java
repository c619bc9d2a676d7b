// Stand-in for Facebook Account Kit's AccountKitError (com.facebook.accountkit), not served on Maven
// Central: the kind of failure and its message.
package com.facebook.accountkit;

public class AccountKitError {
    public enum Type {
        NETWORK_CONNECTION_ERROR("A request failed due to a network error"),
        INTERNAL_ERROR("An internal error occurred");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}
