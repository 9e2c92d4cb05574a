/*
 * Stand-in for api.PendingResult, Google Play services' pending call result under the name that
 * signin.SignInApi returns: c(callback) hands the result, when it comes, to the callback.
 */
package api;

import g4.j_2;

public abstract class PendingResult {
    public abstract void c(j_2 callback);
}
