/*
 * Stand-in for the Google Mobile Ads SDK's request configuration
 * (com.google.android.gms.ads.RequestConfiguration) and its builder a_2: b() names the test
 * devices, a() builds. The ad stand-in serves nothing but test ads, so it holds nothing.
 */
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {

    public static final class a_2 {
        public a_2 b(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration a() {
            return new RequestConfiguration();
        }
    }
}
