/*
 * Client-side base for hand-written Binder proxies. Subclasses get a parcel from newParcel, which
 * already carries the interface token, write their arguments into it, then send it with one of the
 * three transact helpers. Every helper recycles the argument parcel, so callers must not touch it
 * afterwards.
 */
package compat;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface
{
   private final IBinder  binder;
   /**
    * Interface token written first into every outgoing parcel; the receiving stub checks it before
    * reading arguments.
    */
   private final String descriptor;

   protected RemoteProxy(final IBinder binder, final String descriptor)
   {
      this.binder = binder;
      this.descriptor = descriptor;
   }
   
   @Override
   public final IBinder asBinder()
   {
      return this.binder;
   }

   /**
    * Sends a two-way call and returns the reply parcel after any remote exception in it has been
    * rethrown. The caller owns the returned parcel and must recycle it.
    */
   protected final Parcel transactAndRead(final int code, final Parcel params) throws RemoteException
   {
      final Parcel result = Parcel.obtain();
      try
      {
         this.binder.transact(code, params, result, 0);
         result.readException();
      }
      catch (final RuntimeException | RemoteException error)
      {
         // On a failure the reply is recycled here, because the caller never receives it.
         result.recycle();
         throw error;
      }
      finally
      {
         params.recycle();
      }
      return result;
   }

   /**
    * Two-way call whose reply is used only to surface a remote exception; both parcels are always
    * recycled.
    */
   protected final void transact(final int code, final Parcel params) throws RemoteException
   {
      final Parcel result = Parcel.obtain();
      try
      {
         this.binder.transact(code, params, result, 0);
         result.readException();
      }
      finally
      {
         params.recycle();
         result.recycle();
      }
   }

   /**
    * Fire-and-forget call: flag 1 is FLAG_ONEWAY, so no reply parcel is passed and no exception
    * can come back from the remote side.
    */
   protected final void transactOneway(final int code, final Parcel params)
   {
      try
      {
         try
         {
            this.binder.transact(code, params, null, 1);
         }
         finally
         {
            params.recycle();
         }
      }
      catch (final Throwable error)
      {
         // RemoteException is checked, but this method declares none, so it is rethrown unchanged
         // through sneakyThrow.
         throw RemoteProxy.<RuntimeException>sneakyThrow(error);
      }
   }

   /**
    * Every outgoing call must start from this method so the token comes first, ahead of any
    * argument.
    */
   protected final Parcel newParcel()
   {
      final Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.descriptor);
      return parcel;
   }

   /** Rethrows any throwable, checked ones included, without declaring it. */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
   {
      // T is inferred as RuntimeException at the call site and the cast is erased, so the original
      // throwable propagates unwrapped and the return never happens.
      throw (T) thrown;
   }
}
