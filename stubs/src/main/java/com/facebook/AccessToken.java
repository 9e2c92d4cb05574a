/*
 * Stand-in for the Facebook SDK's access token (com.facebook.AccessToken). No Facebook service
 * exists here: the token names the account that the sign-in stand-in (FacebookActivity) answered
 * with, and the Graph stand-in (GraphRequest) reads the profile from it.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    final String account;

    public AccessToken(String account) {
        this.account = account;
    }

    /** The token of the signed-in account, or null. */
    public static AccessToken d() {
        return current;
    }

    /** Set by the login manager on sign-in, cleared on logout. */
    public static void setCurrent(AccessToken token) {
        current = token;
    }
}
