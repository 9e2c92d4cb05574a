/*
 * Reads the consent that the consent form stored as IAB TCF v2 strings in the default shared
 * preferences, and tells whether ads, and personalised ads, may be shown through Google's ad
 * vendor (TCF vendor 755). Each IABTCF_* string holds '1' at position n for purpose or vendor n.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdsHelper {
    private static final int GOOGLE_VENDOR = 755;
    private final SharedPreferences prefs;

    public AdsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Storing on the device (purpose 1) is consented, and basic ads (2, 7, 9, 10) are allowed. */
    public boolean canShowAds() {
        return consented(1) && consentedOrInterest(2, 7, 9, 10);
    }

    /** As canShowAds, and the ad profile (purposes 3 and 4) is consented too. */
    public boolean canShowPersonalizedAds() {
        return consented(1, 3, 4) && consentedOrInterest(2, 7, 9, 10);
    }

    private boolean isSet(String key, int position) {
        String value = prefs.getString(key, "");
        return value.length() >= position && value.charAt(position - 1) == '1';
    }

    private boolean consented(int... purposes) {
        for (int purpose : purposes)
            if (!isSet("IABTCF_PurposeConsents", purpose))
                return false;
        return isSet("IABTCF_VendorConsents", GOOGLE_VENDOR);
    }

    private boolean consentedOrInterest(int... purposes) {
        boolean vendorConsent = isSet("IABTCF_VendorConsents", GOOGLE_VENDOR);
        boolean vendorInterest = isSet("IABTCF_VendorLegitimateInterests", GOOGLE_VENDOR);
        for (int purpose : purposes)
            if (!(vendorConsent && isSet("IABTCF_PurposeConsents", purpose))
                    && !(vendorInterest && isSet("IABTCF_PurposeLegitimateInterests", purpose)))
                return false;
        return true;
    }
}
