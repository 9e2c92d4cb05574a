/*
 * Stand-in for Google Play services' failed-connection result
 * (com.google.android.gms.common.ConnectionResult). Connecting never fails here.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
