/*
 * Defines a binder interface for the descriptor com.google.android.gms.dynamic.IObjectWrapper,
 * with a Stub whose asInterface turns an IBinder into that interface.
 */
package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import aidl.AidlProxy;
import aidl.AidlStub;

public interface ObjectWrapper extends IInterface {
    public static class Stub extends AidlStub implements ObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Cast an IBinder object into an ObjectWrapper interface, generating
         * a proxy if needed.
         */
        public static ObjectWrapper asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            // A binder living in this process returns its local object from queryLocalInterface,
            // which is used directly; otherwise a Proxy is built to talk to the remote side under
            // the same descriptor.
            IInterface iin = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (((iin != null) && (iin instanceof ObjectWrapper))) {
                return ((ObjectWrapper) iin);
            }
            return new ObjectWrapper.Stub.Proxy(binder);
        }

        public static final class Proxy extends AidlProxy implements ObjectWrapper {

            Proxy(IBinder remote) {
                super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
