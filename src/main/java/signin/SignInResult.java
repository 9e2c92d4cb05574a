/*
 * Immutable pair of the signed-in account and the call status, handed back by sign-in parsing;
 * success is read from the status.
 */
package signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import api.Result;

public class SignInResult implements Result
{
   private final GoogleSignInAccount account;
   private final Status              status;

   public SignInResult(final GoogleSignInAccount account, final Status status)
   {
      this.account = account;
      this.status = status;
   }

   public GoogleSignInAccount getAccount()
   {
      return this.account;
   }

   /**
    * Takes its answer from status.s(), so a null status passed to the constructor fails here.
    */
   public boolean isSuccess()
   {
      return this.status.s();
   }

   @Override
   public Status getStatus()
   {
      return this.status;
   }
}
