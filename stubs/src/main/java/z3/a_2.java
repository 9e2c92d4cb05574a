/*
 * Stand-in for z3.a_2, Google Play services' Auth entry under its shrunk name: b, the sign-in API
 * that a client is built for, and d, the sign-in calls: b(client) the intent of the sign-in screen
 * (SignInActivity), a(data) the result it returned (status 8, an internal error, without one), and
 * c(client) the sign-out, whose callback hears a success on the main thread.
 */
package z3;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;

import api.PendingResult;
import c4.b_2;
import g4.e_2;
import g4.j_2;

public final class a_2 {
    public static final Api b = new Api();
    public static final GoogleSignInApi d = new GoogleSignInApi();

    public static final class GoogleSignInApi {
        public Intent b(e_2 client) {
            return new Intent(client.getContext(), SignInActivity.class);
        }

        @SuppressWarnings("deprecation")
        public b_2 a(Intent data) {
            if (data == null)
                return new b_2(null, new Status(8));
            return new b_2((GoogleSignInAccount) data.getParcelableExtra(SignInActivity.ACCOUNT),
                    new Status(data.getIntExtra(SignInActivity.STATUS, 8)));
        }

        public PendingResult c(e_2 client) {
            return new PendingResult() {
                @Override
                public void c(final j_2 callback) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.a(new Status(0)));
                }
            };
        }
    }
}
