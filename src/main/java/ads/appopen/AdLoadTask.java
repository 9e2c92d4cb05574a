/*
 * A Runnable that holds everything needed to start one app-open ad load. The constructor stores
 * the arguments in final fields, so the same task can run more than once. run builds a zo from
 * them, passing request.a() in place of the request itself, and calls its a().
 */
package ads.appopen;

import android.content.Context;

import b3.f_2;

import com.google.android.gms.internal.ads.cb0;
import com.google.android.gms.internal.ads.zo;

import ads.appopen.a_2;

public final class AdLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final f_2 request;
    public final int option;
    public final a_2.a_3 callback;

    public AdLoadTask(Context context, String adUnitId, f_2 request, int option, a_2.a_3 callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.option = option;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        int option = this.option;
        String adUnitId = this.adUnitId;
        f_2 request = this.request;
        a_2.a_3 callback = this.callback;

        try {
            new zo(context, adUnitId, request.a(), option, callback).a();
        } catch (IllegalStateException e) {
            // Only an IllegalStateException is caught. It goes to cb0 under the "AppOpenAd.load"
            // label instead of escaping run, while other exceptions propagate.
            cb0.c(context).a(e, "AppOpenAd.load");
        }

    }
}
