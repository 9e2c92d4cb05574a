/*
 * Server-side base for hand-written Binder stubs. The constructor registers the stub as the local
 * interface for its descriptor, and onTransact checks the interface token on each user call before
 * passing it to the subclass's onTransactInternal.
 */
package compat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface
{
   protected BinderStub(final String descriptor)
   {
      this.attachInterface(this, descriptor);
   }

   /**
    * Subclasses read arguments from data and write results to reply, returning false for codes
    * they do not know.
    */
   protected abstract boolean onTransactInternal(final int code, final Parcel data, final Parcel reply, final int flag);

   @Override
   public final IBinder asBinder()
   {
      return this;
   }

   @Override
   public final boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flag) throws RemoteException
   {
      // A system code that Binder does not handle still falls through to onTransactInternal
      // without a token check.
      if (code > 0xffffff)
      { // codes above the user range are first offered to the system handler
         if (super.onTransact(code, data, reply, flag))
         {
            return true;
         }
      }
      else
      { // user codes must carry this interface's token
         // Throws SecurityException when the caller's parcel does not start with this descriptor,
         // so onTransactInternal only sees well-formed calls.
         data.enforceInterface(this.getInterfaceDescriptor());
      }
      return this.onTransactInternal(code, data, reply, flag);
   }
}
