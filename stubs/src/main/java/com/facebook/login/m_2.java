/*
 * Stand-in for com.facebook.login.m_2, the Facebook SDK's login manager under its shrunk name:
 * the members that FacebookSession calls. q() opens the sign-in screen (FacebookActivity) for a
 * result; v() has the callback manager hand that result to the callback, which gets the login
 * (with the account's token made current), a cancel or an error. r() logs out.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.i_2;
import com.facebook.k_2;

import java.util.Collection;

public final class m_2 {
    /** The request code of the sign-in screen's result. */
    public static final int LOGIN_REQUEST = 0xface;
    private static final m_2 INSTANCE = new m_2();

    private m_2() {
    }

    public static m_2 i() {
        return INSTANCE;
    }

    /** Who sees what the app posts; it posts nothing here. */
    public m_2 z(DefaultAudience audience) {
        return this;
    }

    public void q(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST);
    }

    public void v(i_2 callbackManager, final k_2 callback) {
        ((i_2.a_2) callbackManager).register(LOGIN_REQUEST, (requestCode, resultCode, data) -> {
            String account = data == null ? null : data.getStringExtra(FacebookActivity.ACCOUNT);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.a();
            } else if (resultCode == Activity.RESULT_OK && account != null) {
                AccessToken.setCurrent(new AccessToken(account));
                callback.b(new o_2());
            } else {
                callback.c(new FacebookException("Login failed"));
            }
            return true;
        });
    }

    public void r() {
        AccessToken.setCurrent(null);
    }
}
