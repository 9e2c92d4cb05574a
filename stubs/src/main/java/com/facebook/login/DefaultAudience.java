/*
 * Stand-in for the Facebook SDK's audience of the app's posts (com.facebook.login.DefaultAudience).
 */
package com.facebook.login;

public enum DefaultAudience {
    EVERYONE
}
