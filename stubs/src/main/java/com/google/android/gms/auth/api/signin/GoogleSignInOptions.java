/*
 * Stand-in for Google sign-in's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
 * x, the default sign-in, and a_2, its builder (b() asks for the email, a() builds). The sign-in
 * stand-in always gives the email, so the options hold nothing.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions x = new GoogleSignInOptions();

    public static final class a_2 {
        public a_2(GoogleSignInOptions base) {
        }

        public a_2 b() {
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
