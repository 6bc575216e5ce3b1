/*
 * Defines a Binder interface through which the app sends commands to an add-on service.
 * asInterface returns the in-process object when the binder has one, and otherwise wraps the
 * binder in a proxy that turns each call into a one-way transaction. Both proxy methods write the
 * same interface token before their arguments. Transaction code 1 registers or unregisters a
 * listener. Code 2 carries an int command and an optional Bundle.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AddOnApi extends IInterface {

    void sendExtras(int type, Bundle extras) throws RemoteException;

    void registerListener(AddOnListener listener, boolean register) throws RemoteException;

    /** The add-on's callback binder; the app registers none (null). */
    interface AddOnListener extends IInterface {
    }

    public abstract static class AddOnStub  extends Binder implements AddOnApi {
        /**
         * A null binder yields null. When queryLocalInterface finds an object of the right type,
         * the caller gets that object directly and no parceling happens.
         */
        public static AddOnApi asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface("com.lorsaza.gphone.aDataOnOff.addon.api.internal.IAddOn");
            if (iface != null && iface instanceof AddOnApi) return (AddOnApi)iface;
            return new AddOnProxy(obj);
        }

        public static class AddOnProxy implements AddOnApi {
            public IBinder remote;

            public AddOnProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerListener(AddOnListener l, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorsaza.gphone.aDataOnOff.addon.api.internal.IAddOn");
                    // A null listener is written as a null binder, so the add-on receives no
                    // callback object.
                    data.writeStrongBinder(l == null ? null : l.asBinder());
                    // The boolean travels as an int, 1 for true and 0 for false.
                    data.writeInt(value ? 1 : 0);
                    // FLAG_ONEWAY makes transact return without waiting for the add-on, which is
                    // why the reply parcel is null.
                    remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void sendExtras(int cmd, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lorsaza.gphone.aDataOnOff.addon.api.internal.IAddOn");
                    data.writeInt(cmd);
                    // A leading 1 or 0 tells the receiver whether a Bundle follows, so a null
                    // extras never reaches writeToParcel.
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(2, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        };
    };
}
