/*
 * Stand-in for api.GoogleApiClient, Google Play services' API client under the name that
 * signin.SignInApi takes (the code elsewhere calls the same SDK type g4.e_2). No member is called.
 */
package api;

public abstract class GoogleApiClient {
}
