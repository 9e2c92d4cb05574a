/*
 * Contract for the sign-in flow: createIntent builds the intent to launch, and parseResult turns
 * the data returned by that launch into a SignInResult. getOptions returns a PendingResult for the
 * same client.
 */
package signin;

import android.content.Intent;

import api.GoogleApiClient;
import api.PendingResult;

/**
 * Apis for the Google sign-in method.
 */
public interface SignInApi
{
   /** Create an intent for the exchange of sign in information.
    * 
    * @param client the {@link GoogleApiClient} associated with this sign in intent.
    * @return the sign in intent. */
   Intent createIntent(GoogleApiClient client);

   PendingResult getOptions(GoogleApiClient client);

   /** Parses the result of launching the sign in intent.
    * 
    * @param data the intent object holding the sign in data.
    * @return an implementation of {@link SignInResult}. */
   SignInResult parseResult(Intent data);
}
