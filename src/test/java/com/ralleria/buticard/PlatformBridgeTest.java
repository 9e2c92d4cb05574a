/*
 * Drives the platform bridge inherited from AndroidHost through three cases: a Google login and
 * its sign-out, a cancelled Google login, and a refused ad consent. Each case checks what
 * LoginStore keeps or which callback fires. The cancelled and refused cases set a system property
 * before the request and clear it in a finally block, so no later test in the JVM starts with it
 * set.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralleria.buticard.login.DadesLogin;

import org.junit.Test;

import store.LoginStore;

public class PlatformBridgeTest extends AndroidHost {

    @Test
    public void googleLoginIsStoredAndSignOutClearsIt() throws Exception {
        platform.registerListener(listener);
        // The login call only starts the sign-in; answerSignIn, from the base class, answers it
        // before the count and the stored login are checked.
        platform.login(DadesLogin.LoginType.GOOGLE, "");
        answerSignIn();
        assertEquals(1, heard[0]);
        DadesLogin stored = LoginStore.load();
        assertEquals(DadesLogin.LoginStatus.Logined, stored.getStatus());
        assertEquals("google", stored.PROVIDER());
        assertEquals("player@localhost", stored.Mail());

        // An empty password is what ends the session here. idle() runs before LoginStore is read
        // again, so the sign-out has taken effect by then.
        platform.setPassword("");
        idle();
        assertFalse(LoginStore.load().getLogat());
    }

    @Test
    public void cancelledGoogleLoginIsStoredAsCancelled() throws Exception {
        // With an empty google.account the assertions below expect the sign-in to end as a cancel:
        // heard[2] counts one, the bridge is not connected and the error is onCancel.
        System.setProperty("google.account", "");
        try {
            platform.registerListener(listener);
            platform.login(DadesLogin.LoginType.GOOGLE, "");
            answerSignIn();
        } finally {
            System.clearProperty("google.account");
        }
        assertEquals(1, heard[2]);
        assertFalse(platform.isConnected());
        assertEquals(DadesLogin.LoginErrorType.onCancel, platform.getLoginError());
    }

    @Test
    public void refusedConsentReportsThroughTheAdCallback() {
        // A one-element array, so the lambda can set it; a plain local would have to be
        // effectively final.
        final boolean[] refused = {false};
        System.setProperty("ump.consent", "refuse");
        try {
            platform.setAdCallback(() -> refused[0] = true);
            platform.startLogin();
            idle();
        } finally {
            System.clearProperty("ump.consent");
        }
        assertTrue(refused[0]);
    }
}
