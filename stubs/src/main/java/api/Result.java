/*
 * Stand-in for api.Result, Google Play services' call result under the name that
 * signin.SignInResult implements (the code elsewhere calls the same SDK type g4.i_2).
 */
package api;

import com.google.android.gms.common.api.Status;

public interface Result {
    Status getStatus();
}
