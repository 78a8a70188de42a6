/*
 * Wraps a remote IBinder and its interface descriptor so that Parcel transactions can be sent
 * through it. createRequestParcel starts a request with the descriptor token, and one of the three
 * transact methods sends it. Each transact method recycles the request parcel it is given, so
 * callers must not reuse it.
 */
package app.cast2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
   private final IBinder binder;
   private final String descriptor;

   public BinderProxy(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = descriptor;
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   public final Parcel createRequestParcel() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(this.descriptor);
      return data;
   }

   /**
    * The reply is returned still open for reading, and the caller must recycle it; on a
    * RuntimeException it is recycled here before the exception is rethrown.
    */
   public final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();
      try {
         this.binder.transact(code, data, reply, 0);
         reply.readException();
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }
      return reply;
   }

   public final void transactAndRecycle(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();
      try {
         this.binder.transact(code, data, reply, 0);
         reply.readException();
      } finally {
         data.recycle();
         reply.recycle();
      }
   }

   /**
    * Flag 1 marks a one-way call, so no reply parcel is passed and the call does not wait for the
    * remote side.
    */
   public final void transactOneway(int code, Parcel data) throws RemoteException {
      try {
         this.binder.transact(code, data, null, 1);
      } finally {
         data.recycle();
      }
   }
}
