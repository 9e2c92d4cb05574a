/*
 * Stand-in for Google Play services' call status (com.google.android.gms.common.api.Status): the
 * members that the code calls. A status code of 0 or below is a success, as in the SDK; 16 is a
 * cancelled call.
 */
package com.google.android.gms.common.api;

import g4.i_2;

public final class Status implements i_2 {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Whether the call succeeded. */
    public boolean s() {
        return statusCode <= 0;
    }

    /** Whether the call was cancelled. */
    public boolean r() {
        return statusCode == 16;
    }

    public int l() {
        return statusCode;
    }
}
