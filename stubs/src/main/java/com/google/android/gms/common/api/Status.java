/*
 * Stand-in for Google Play services' call status (com.google.android.gms.common.api.Status): the
 * members that signin/ calls. A status code of 0 or below is a success, as in the SDK.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Whether the call succeeded. */
    public boolean s() {
        return statusCode <= 0;
    }
}
