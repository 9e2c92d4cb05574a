/*
 * Stand-in for n5.e_2, the consent SDK's entry under its shrunk name: a(context) the consent
 * information, b(activity, listener) the consent form, shown while consent is still to be given.
 * No form shows here: it is answered as the setting (system property) ump.consent says, "refuse"
 * refusing and anything else (unset too) consenting, and the listener hears on the main thread
 * that it closed.
 */
package n5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;

public final class e_2 {
    private e_2() {
    }

    public static ConsentInformation a(Context context) {
        return new ConsentInformation(context);
    }

    public static void b(Activity activity, final OnConsentFormDismissedListener listener) {
        ConsentInformation information = a(activity);
        if (!information.b())
            information.answer(!"refuse".equals(System.getProperty("ump.consent")));
        new Handler(Looper.getMainLooper()).post(() -> listener.a(null));
    }

    public interface OnConsentFormDismissedListener {
        void a(d_2 formError);
    }
}
