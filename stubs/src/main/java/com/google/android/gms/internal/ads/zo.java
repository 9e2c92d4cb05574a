/*
 * Stand-in for com.google.android.gms.internal.ads.zo, the ad SDK's app-open ad loader that
 * ads.appopen.AdLoadTask starts. No ad service exists here: a load starts nothing, and the
 * callback type has no member through which to answer.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import ads.appopen.a_2;
import b3.f_2;

public final class zo {

    public zo(Context context, String adUnitId, f_2 request, int option, a_2.a_3 callback) {
    }

    /** Starts the load. */
    public void a() {
    }
}
