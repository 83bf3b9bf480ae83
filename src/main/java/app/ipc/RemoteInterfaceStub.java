/*
 * Server-side base for binder interfaces: the constructor registers this object under the
 * descriptor, and onTransact screens each incoming call before passing it to onInterfaceTransact,
 * which subclasses override per code.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base binder stub for a local implementation of a remote interface.
 */
public class RemoteInterfaceStub extends Binder implements IInterface {
    protected RemoteInterfaceStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean shouldReturn = false;
        // Codes above TRANSACTION_MAX_VALUE go to Binder first, and unhandled ones still fall
        // through; lower codes must carry a token matching the descriptor, or enforceInterface
        // throws.
        if (code > TRANSACTION_MAX_VALUE) {
            shouldReturn = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (shouldReturn) {
            return true;
        }
        return onInterfaceTransact(code, data, reply, flags);
    }

    protected boolean onInterfaceTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        throw null;
    }

    /**
     * Highest code for interface-specific transactions; higher codes go to Binder.
     */
    private static final int TRANSACTION_MAX_VALUE = 0xFFFFFF;
}
