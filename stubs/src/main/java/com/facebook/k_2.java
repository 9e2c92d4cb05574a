/*
 * Stand-in for com.facebook.k_2, the Facebook SDK's result callback under its shrunk name:
 * a() cancelled, b(result) succeeded, c(error) failed.
 */
package com.facebook;

public interface k_2 {
    void a();

    void b(Object result);

    void c(FacebookException error);
}
