/*
 * Defines the Binder service through which clients register a callback, unregister it and
 * broadcast table invalidations, along with the stub and proxy that marshal these calls.
 * asInterface returns the local service when the binder is in-process and otherwise wraps the
 * remote binder in a proxy. The proxy and onTransact share a fixed code mapping. Code 1 is
 * registerCallback, a synchronous call whose reply holds an exception status and then an int. Code
 * 2 is unregisterCallback. Code 3 is broadcastInvalidation, sent one-way. Callbacks travel as
 * strong binders, and the callback stub's asInterface turns them back into callback objects on the
 * receiving side.
 */
package app.room.invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the multi-instance invalidation service.
 */
public interface MultiInstanceInvalidationService extends IInterface {
    /**
     * @param callback The client callback interface to register.
     * @param name     The name used to set up the callback.
     * @return The value returned by the service.
     */
    int registerCallback(MultiInstanceInvalidationCallback callback, String name)
            throws RemoteException;
    
    /**
     * @param callback The client callback interface to unregister.
     * @param clientId The client id.
     */
    void unregisterCallback(MultiInstanceInvalidationCallback callback, int clientId);
    
    /**
     * @param clientId The client id.
     * @param tables   The invalidated tables in the client.
     */
    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;
    
    abstract class MultiInstanceInvalidationServiceStub extends Binder implements MultiInstanceInvalidationService {
        private static class MultiInstanceInvalidationServiceProxy implements MultiInstanceInvalidationService {
            private IBinder remote;
            
            MultiInstanceInvalidationServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }
            
            public int registerCallback(MultiInstanceInvalidationCallback callback, String name) throws RemoteException {
                Parcel data2 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data2.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    // writeStrongInterface sends the callback's binder so the service can call
                    // back into this process, and a null callback is written as a null binder.
                    data2.writeStrongInterface(callback);
                    data2.writeString(name);
                    remote.transact(1, data2, reply, 0);
                    // readException rethrows any exception the service recorded. On success it
                    // consumes the no-exception marker that onTransact writes before the int
                    // result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data2.recycle();
                }
            }
            
            // Unregistering is not available through the proxy
            public void unregisterCallback(MultiInstanceInvalidationCallback callback, int clientId) {
                throw new UnsupportedOperationException();
            }
            
            /**
             * The parameter i is the client id, written before the table array in the order
             * onTransact reads them.
             */
            public void broadcastInvalidation(int i, String[] strings) throws RemoteException {
                Parcel data2 = Parcel.obtain();
                try {
                    data2.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data2.writeInt(i);
                    data2.writeStringArray(strings);
                    // This call is one-way with no reply parcel, so the caller never learns
                    // whether the broadcast was handled.
                    remote.transact(3, data2, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data2.recycle();
                }
            }
        }
        
        public MultiInstanceInvalidationServiceStub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }
        
        public static MultiInstanceInvalidationService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // As with the callback, only a binder created in this process returns its own object
            // here, and every other binder gets a proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof MultiInstanceInvalidationService)) {
                return new MultiInstanceInvalidationServiceProxy(iBinder);
            }
            return (MultiInstanceInvalidationService) queryLocalInterface;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes 1 to 3 fall inside the user call range, so each one must carry the service
            // descriptor token.
            if (i >= IBinder.FIRST_CALL_TRANSACTION && i <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }
            if (i != IBinder.INTERFACE_TRANSACTION) {
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            return super.onTransact(i, parcel, parcel2, i2);
                        }
                        // Reads the client id and then the table array, matching the proxy's write
                        // order, and writes no reply because the call is one-way.
                        broadcastInvalidation(parcel.readInt(), parcel.createStringArray());
                        return true;
                    }
                    // Expects the callback binder and then an int client id, and replies with only
                    // the no-exception marker.
                    unregisterCallback(MultiInstanceInvalidationCallback.MultiInstanceInvalidationCallbackStub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                }
                // The reply is the no-exception marker followed by the int result, the same order
                // the proxy reads them with readException and then readInt.
                int registerCallback = registerCallback(MultiInstanceInvalidationCallback.MultiInstanceInvalidationCallbackStub.asInterface(parcel.readStrongBinder()), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(registerCallback);
                return true;
            }
            // INTERFACE_TRANSACTION falls outside the user call range and is answered with the
            // descriptor alone.
            parcel2.writeString("androidx.room.IMultiInstanceInvalidationService");
            return true;
        }
    }
}
