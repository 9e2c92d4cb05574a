/*
 * Registers a broadcast receiver in the way the running platform allows, passing the exported flag
 * on versions that accept receiver flags and using the plain two-argument overload otherwise.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ReceiverCompat extends androidx.core.content.a_2
{
   /**
    * Returns what Context.registerReceiver returns: the current sticky broadcast matching the
    * filter, or null if there is none.
    */
   public static Intent registerReceiver(final Context context, final BroadcastReceiver receiver, final IntentFilter filter)
   {
      if (SdkVersion.supportsReceiverFlags())
      { // the receiver is registered as exported where flags are accepted
         return context.registerReceiver(receiver, filter, SdkVersion.supportsReceiverFlags() ? Context.RECEIVER_EXPORTED : 0);
      }
      else
      {
         return context.registerReceiver(receiver, filter);
      }
   }
}
