/*
 * Stateless singleton comparator that sorts Scope objects by the natural string order of their
 * scope URI.
 */
package signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator<Scope>
{
   public static final ScopeComparator INSTANCE = new ScopeComparator();

   private ScopeComparator()
   {
   }

   @Override
   public final int compare(final Scope scope1, final Scope scope2)
   {
      final Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
      // Plain String.compareTo, so the order is case-sensitive and character by character, e.g.
      // "email" sorts before "profile".
      return scope1.getScopeUri().compareTo(scope2.getScopeUri());
   }
}
