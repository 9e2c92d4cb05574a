/*
 * Stand-in for com.facebook.login.o_2, the Facebook SDK's login result under its shrunk name.
 * FacebookSession reads the new token through AccessToken.d(), not from here.
 */
package com.facebook.login;

public final class o_2 {
}
