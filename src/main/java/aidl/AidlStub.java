package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for AIDL binder stubs. Provides default implementations of
 * common interface methods and a central dispatch hook for incoming
 * transactions.
 */
public class AidlStub extends Binder implements IInterface {

    protected AidlStub(String descriptor) {
        // Registers this object under descriptor so that queryLocalInterface can return it
        // directly to callers in the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Allows subclasses to handle non-framework transactions. Subclasses can
     * override this method to implement their own dispatch table. The default
     * implementation handles nothing and returns false.
     */
    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean handled;
        // Codes above LAST_CALL_TRANSACTION are framework codes and go to Binder. User codes only
        // have the token checked, which also moves data past it.
        if (code > LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        // Also reached for framework codes that Binder did not handle.
        return onCustomTransact(code, data, reply, flags);
    }
}
