/*
 * Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest): the members that
 * FacebookSession calls. No Graph service exists here. The "me" request (B) answers from the
 * token's account, an email address: its id is a number made from the address and its name is
 * the part before '@'; an account with no '@' has no email. Other requests (the DELETE of the
 * permissions) just succeed. l() answers on the main thread, as executeAsync does; a request
 * whose token is not the current one fails.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final b_2 callback;
    private d_2 meCallback;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, b_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    /** The request for the signed-in user's profile. */
    public static GraphRequest B(AccessToken token, d_2 callback) {
        GraphRequest request = new GraphRequest(token, "me", null, HttpMethod.GET, null);
        request.meCallback = callback;
        return request;
    }

    /** The parameters; every profile field is answered whatever they ask for. */
    public void H(Bundle parameters) {
    }

    /** Sends the request; the callback hears the answer on the main thread. */
    public void l() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = token == null || token != AccessToken.d() ? "Invalid OAuth access token" : null;
                if (meCallback == null) {
                    callback.a(new b0(error));
                    return;
                }
                JSONObject me = new JSONObject();
                if (error == null) {
                    try {
                        int at = token.account.indexOf('@');
                        me.put("id", Integer.toUnsignedString(token.account.hashCode()));
                        me.put("name", at < 0 ? token.account : token.account.substring(0, at));
                        if (at >= 0)
                            me.put("email", token.account);
                    } catch (JSONException e) {
                        error = e.getMessage();
                    }
                }
                meCallback.a(me, new b0(error));
            }
        });
    }

    public interface d_2 {
        void a(JSONObject object, b0 response);
    }

    public interface b_2 {
        void a(b0 response);
    }
}
