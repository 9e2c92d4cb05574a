/*
 * Stand-in for the Google Mobile Ads SDK's entry (com.google.android.gms.ads.MobileAds). No ad
 * service exists here: b() takes the request configuration (every ad here is a test ad anyway),
 * and a() "initializes", telling the listener on the main thread that it is done.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    public static void b(RequestConfiguration requestConfiguration) {
    }

    public static void a(Context context, final h3.b_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new h3.a_2()));
    }
}
