/*
 * Stand-in for o3.a_2, the ad SDK's interstitial ad under its shrunk name. No ad service exists
 * here: b() loads an ad that shows nothing and pays nothing, handing it to the load callback on
 * the main thread; e() "shows" it, and its full-screen callback (c()) hears on the main thread
 * that it showed and was dismissed.
 */
package o3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b3.f_2;
import b3.j_2;

public abstract class a_2 {
    private j_2 callback;

    public static void b(Context context, String adUnitId, f_2 request, final o3.b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2() {
        }));
    }

    public void c(j_2 fullScreenCallback) {
        callback = fullScreenCallback;
    }

    public void e(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.e();
                callback.b();
            }
        });
    }
}
