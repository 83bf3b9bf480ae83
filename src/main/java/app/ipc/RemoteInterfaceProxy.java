/*
 * Client-side base for binder interfaces: subclasses take a parcel from newRequestParcel, which
 * already carries the descriptor token, write their arguments into it, then hand it to
 * transactChecked.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base proxy for a remote binder interface.
 */
public class RemoteInterfaceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteInterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * Rethrows any exception the remote side wrote into the reply, and recycles both parcels even
     * on failure, so callers must not reuse params afterwards.
     */
    protected final void transactChecked(int code, Parcel params)
            throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            remote.transact(code, params, result, 0);
            result.readException();
        } finally {
            params.recycle();
            result.recycle();
        }
    }
}
