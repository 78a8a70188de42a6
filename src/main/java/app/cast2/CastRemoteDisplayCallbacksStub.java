/*
 * Decodes incoming binder transactions for remote display callbacks and forwards each one to the
 * matching abstract callback. Code 1 carries a width, a height and a Surface, code 2 an error
 * status, codes 3 and 4 nothing, and code 5 a mute flag. Handled codes write a no-exception header
 * into the reply and return true; unknown codes return false.
 */
package app.cast2;

import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

public abstract class CastRemoteDisplayCallbacksStub extends ShowListener implements RemoteDisplayCallbacks {
   public CastRemoteDisplayCallbacksStub() {
      super("com.google.android.gms.cast.remote_display.ICastRemoteDisplayCallbacks");
   }

   @Override
   public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
         case 1: {
            int width = data.readInt();
            int height = data.readInt();
            Surface surface = (Surface) ParcelHelper.readTyped(data, Surface.CREATOR);
            ParcelHelper.checkFullyRead(data);
            this.onSurfaceReady(width, height, surface);
            break;
         }
         case 2: {
            int status = data.readInt();
            ParcelHelper.checkFullyRead(data);
            this.onError(status);
            break;
         }
         case 3:
            this.onDisconnected();
            break;
         case 4:
            this.onEnded();
            break;
         case 5: {
            int marker = ParcelHelper.marker;
            // Any non-zero int decodes as muted, so both 1 and 2 mean true.
            boolean muted = data.readInt() != 0;
            ParcelHelper.checkFullyRead(data);
            this.onMuteChanged(muted);
            break;
         }
         default:
            return false;
      }
      reply.writeNoException();
      return true;
   }
}
