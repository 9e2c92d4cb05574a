/*
 * Stand-in for the Facebook SDK's sign-in screen. No Facebook service exists here: it answers at
 * once with the account that the setting (system property) facebook.account names, an email
 * address, "player@localhost" unless set; an empty one cancels the sign-in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("facebook.account", "player@localhost");
        if (account.isEmpty())
            setResult(RESULT_CANCELED);
        else
            setResult(RESULT_OK, new Intent().putExtra(ACCOUNT, account));
        finish();
    }
}
