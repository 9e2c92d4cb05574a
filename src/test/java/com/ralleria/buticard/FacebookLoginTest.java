/*
 * Signs in through the Facebook login type on the activity started under Robolectric and answers
 * the sign-in screen. It checks for exactly one success and for a stored login that is marked
 * Logined, with the expected provider, mail and name. Calling setPassword("") must then leave the
 * stored login not logged in and the SDK with no current access token.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.facebook.AccessToken;
import com.ralleria.buticard.login.DadesLogin;

import org.junit.Test;

import store.LoginStore;

/** Alone in its class: FacebookSession hears the results of the first activity started in a process. */
public class FacebookLoginTest extends AndroidHost {

    @Test
    public void facebookLoginIsStoredAndSignOutClearsIt() throws Exception {
        platform.registerListener(listener);
        platform.login(DadesLogin.LoginType.FACEBOOK, "");
        answerSignIn();
        assertEquals(1, heard[0]);
        DadesLogin stored = LoginStore.load();
        assertEquals(DadesLogin.LoginStatus.Logined, stored.getStatus());
        assertEquals("facebook", stored.PROVIDER());
        assertEquals("player@localhost", stored.Mail());
        assertEquals("player", stored.Nom());

        platform.setPassword("");
        // Runs the main looper's posted work before the store is read again.
        idle();
        assertFalse(LoginStore.load().getLogat());
        assertNull(AccessToken.d());
    }
}
