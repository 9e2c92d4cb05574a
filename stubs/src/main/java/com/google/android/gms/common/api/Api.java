/*
 * Stand-in for a Google Play services API (com.google.android.gms.common.api.Api) that a client
 * is built for; z3.a_2.b is the sign-in one.
 */
package com.google.android.gms.common.api;

public final class Api {
}
