package aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for AIDL binder proxies. Provides helpers for building
 * parcels and performing transactions against a remote binder.
 */
public class AidlProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected AidlProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Begins a new remote request by obtaining a parcel and writing the
     * interface token. The caller is responsible for writing arguments.
     */
    protected final Parcel newRequest() {
        Parcel data = Parcel.obtain();
        // The interface token must be written first: AidlStub calls enforceInterface on it before
        // any arguments are read.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Performs the transaction and returns the reply parcel. The reply must
     * be recycled by the caller after reading values.
     */
    protected final Parcel transactAndRead(int transactionId, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(transactionId, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, before the caller reads
            // return values.
            reply.readException();
        } catch (RemoteException | RuntimeException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
