/*
 * Stand-in for com.facebook.b0, the Facebook SDK's Graph response under its shrunk name: b() is
 * the request's error, null when it succeeded, and the error's c() its message.
 */
package com.facebook;

public final class b0 {
    private final Error error;

    b0(String errorMessage) {
        error = errorMessage == null ? null : new Error(errorMessage);
    }

    public Error b() {
        return error;
    }

    public static final class Error {
        private final String message;

        Error(String message) {
            this.message = message;
        }

        public String c() {
            return message;
        }
    }
}
