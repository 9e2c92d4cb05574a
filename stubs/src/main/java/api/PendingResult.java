/*
 * Stand-in for api.PendingResult, Google Play services' pending call result under the name that
 * signin.SignInApi returns. No member is called.
 */
package api;

public abstract class PendingResult {
}
