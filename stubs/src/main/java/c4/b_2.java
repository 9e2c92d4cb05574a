/*
 * Stand-in for c4.b_2, Google sign-in's result under its shrunk name: the account and status of
 * signin.SignInResult, with b() its success and a() its account.
 */
package c4;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import signin.SignInResult;

public class b_2 extends SignInResult {

    public b_2(GoogleSignInAccount account, Status status) {
        super(account, status);
    }

    public boolean b() {
        return isSuccess();
    }

    public GoogleSignInAccount a() {
        return getAccount();
    }
}
