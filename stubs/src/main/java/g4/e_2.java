/*
 * Stand-in for g4.e_2, Google Play services' API client under its shrunk name: d() connects, and
 * the connection callbacks (b_2.J0) hear of it on the main thread; l() tells whether it is
 * connected. a_2 is its builder. Connecting never fails here, so the failure listener (c_2) is
 * never called.
 */
package g4;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;

public class e_2 {
    private final Context context;
    private final b_2 callbacks;
    private boolean connected;

    e_2(Context context, b_2 callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void d() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    connected = true;
                    if (callbacks != null)
                        callbacks.J0(null);
                }
            }
        });
    }

    public boolean l() {
        return connected;
    }

    public interface b_2 {
        void J0(Bundle connectionHint);

        void a(int cause);
    }

    public interface c_2 {
        void D0(ConnectionResult result);
    }

    public static final class a_2 {
        private final Context context;
        private b_2 callbacks;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 b(b_2 callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a_2 c(c_2 failureListener) {
            return this;
        }

        public a_2 a(Api api, GoogleSignInOptions options) {
            return this;
        }

        public e_2 d() {
            return new e_2(context, callbacks);
        }
    }
}
