/*
 * Stand-in for the consent SDK's consent information (com.google.android.ump.ConsentInformation).
 * No consent service exists here. The answer to the consent form (n5.e_2.b) is kept as the SDK
 * keeps it, as IAB TCF v2 strings in the default shared preferences: a(...) finds the information
 * up to date and tells the success listener so on the main thread; b() (may ads be requested)
 * holds once the form has been answered; reset() forgets the answer.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private static final String PURPOSES = "IABTCF_PurposeConsents", VENDORS = "IABTCF_VendorConsents";
    /** Google's ad vendor in the TCF vendor list. */
    private static final int GOOGLE_VENDOR = 755;
    private final SharedPreferences prefs;

    public ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public void a(Activity activity, n5.c_2 parameters, final OnConsentInfoUpdateSuccessListener success,
                  OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> success.a());
    }

    public boolean b() {
        return prefs.contains(PURPOSES);
    }

    public void reset() {
        prefs.edit().remove(PURPOSES).remove(VENDORS).commit();
    }

    /** Stores the form's answer: consent to every purpose (1 to 10) for Google's vendor, or to none. */
    public void answer(boolean consent) {
        prefs.edit().putString(PURPOSES, (consent ? "1" : "0").repeat(10))
                .putString(VENDORS, "0".repeat(GOOGLE_VENDOR - 1) + (consent ? "1" : "0")).commit();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void a();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void a(n5.d_2 formError);
    }
}
