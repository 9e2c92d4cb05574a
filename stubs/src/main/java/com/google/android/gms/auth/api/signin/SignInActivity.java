/*
 * Stand-in for Google sign-in's screen. No Google service exists here: it answers at once with
 * the account that the setting (system property) google.account names, an email address,
 * "player@localhost" unless set: its id is a number made from the address and its name is the
 * part before '@' (an account with no '@' has no email). An empty one cancels the sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    public static final String ACCOUNT = "account", STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("google.account", "player@localhost");
        int at = account.indexOf('@');
        if (account.isEmpty())
            setResult(RESULT_CANCELED, new Intent().putExtra(STATUS, 16));
        else
            setResult(RESULT_OK, new Intent().putExtra(STATUS, 0).putExtra(ACCOUNT, new GoogleSignInAccount(
                    Integer.toUnsignedString(account.hashCode()), at < 0 ? null : account,
                    at < 0 ? account : account.substring(0, at))));
        finish();
    }
}
