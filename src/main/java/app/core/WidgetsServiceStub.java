/*
 * Server side of the widgets Binder interface: subclasses implement the WidgetsInterface methods,
 * and onTransact decodes each incoming call into one of them. The stub registers itself under the
 * interface descriptor. In its own process asInterface therefore returns the object itself, and
 * any other binder is wrapped in a WidgetsInterfaceProxy.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class WidgetsServiceStub extends Binder implements WidgetsInterface {
   public WidgetsServiceStub() {
      this.attachInterface(this, "lib3c.services.widgets_interface");
   }

   public static WidgetsInterface asInterface(IBinder obj) {
      if (obj == null) {
         return null;
      } else {
         IInterface iin = obj.queryLocalInterface("lib3c.services.widgets_interface");
         if (iin != null && iin instanceof WidgetsInterface) {
            return (WidgetsInterface)iin;
         } else {
            WidgetsInterfaceProxy proxy = new WidgetsInterfaceProxy();
            proxy.remote = obj;
            return proxy;
         }
      }
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Calls in the user transaction range must carry this interface token; enforceInterface
      // throws a SecurityException when it does not match.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface("lib3c.services.widgets_interface");
      }

      switch (code) {
         case TRANSACTION_getRemoteViews:
            int _arg0 = data.readInt();
            Parcelable _result = this.getRemoteViews(_arg0);
            reply.writeNoException();
            // A null result is sent as 0 alone, and a non-null one as 1 followed by the parcel, so
            // the reader checks the flag first.
            if (_result != null) {
               reply.writeInt(1);
               _result.writeToParcel(reply, 1);
            } else {
               reply.writeInt(0);
            }

            return true;
         // Answers the descriptor query by writing the interface name; no token check is done for
         // this code.
         case 1598968902:
            reply.writeString("lib3c.services.widgets_interface");
            return true;
         case TRANSACTION_updateScheduling:
            this.updateScheduling();
            reply.writeNoException();
            return true;
         case TRANSACTION_updateWidgets:
            this.updateWidgets();
            reply.writeNoException();
            return true;
         case TRANSACTION_updateWidgetSettings:
            int _arg = data.readInt();
            this.updateWidgetSettings(_arg);
            reply.writeNoException();
            return true;
         case TRANSACTION_updateToggleWidgets:
            String _arg1 = data.readString();
            // The boolean arrives as an int, and any non-zero value means true.
            boolean _arg2 = data.readInt() != 0;
            this.updateToggleWidgets(_arg1, _arg2);
            reply.writeNoException();
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
      }
   }

   /**
    * Each code must match the one the calling proxy sends for that method.
    */
   static final int TRANSACTION_getRemoteViews = 5;
   static final int TRANSACTION_updateScheduling = 2;
   static final int TRANSACTION_updateToggleWidgets = 4;
   static final int TRANSACTION_updateWidgets = 3;
   static final int TRANSACTION_updateWidgetSettings = 1;
}
