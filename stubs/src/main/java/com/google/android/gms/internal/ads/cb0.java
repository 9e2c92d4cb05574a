/*
 * Stand-in for com.google.android.gms.internal.ads.cb0, the ad SDK's error reporter: it logs what
 * it is given under the label.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class cb0 {
    private static final cb0 INSTANCE = new cb0();

    private cb0() {
    }

    public static cb0 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable error, String label) {
        Log.w("Ads", label, error);
    }
}
