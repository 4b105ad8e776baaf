/*
 * Defines a one-method Binder callback that tells a process which tables were invalidated, along
 * with the stub and proxy that carry the call across processes. A caller gets an instance through
 * asInterface. In the same process it gets the local object back. Otherwise it gets a proxy that
 * writes the descriptor token and the table names into a Parcel and sends transaction 1 one-way.
 * On the receiving side, onTransact checks the token, unpacks the array and calls the subclass's
 * onInvalidated.
 */
package app.room.invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface used to receive invalidation broadcast.
 */
public interface MultiInstanceInvalidationCallback extends IInterface {
    /**
     * Called when some tables are invalidated.
     *
     * @param tables The invalidated table names.
     */
    void onInvalidated(String[] tables) throws RemoteException;
    
    abstract class MultiInstanceInvalidationCallbackStub extends Binder implements MultiInstanceInvalidationCallback {
        private static class MultiInstanceInvalidationCallbackProxy implements MultiInstanceInvalidationCallback {
            private IBinder remote;
            
            MultiInstanceInvalidationCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }
            
            public void onInvalidated(String[] strings) throws RemoteException {
                Parcel data2 = Parcel.obtain();
                try {
                    data2.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data2.writeStringArray(strings);
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting,
                    // so no result or exception from the receiver comes back. The finally block
                    // recycles the parcel even if transact throws.
                    remote.transact(1, data2, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data2.recycle();
                }
            }
        }
        
        public MultiInstanceInvalidationCallbackStub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }
        
        public static MultiInstanceInvalidationCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            // queryLocalInterface returns a non-null object only for a binder created in this
            // process with attachInterface, so local callers skip parceling and are called
            // directly.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof MultiInstanceInvalidationCallback)) {
                return new MultiInstanceInvalidationCallbackProxy(iBinder);
            }
            return (MultiInstanceInvalidationCallback) queryLocalInterface;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Call codes in the user range must begin with the matching descriptor token, and
            // enforceInterface throws a SecurityException otherwise.
            if (i >= IBinder.FIRST_CALL_TRANSACTION && i <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }
            // Code 1 is the only call handled here, and nothing is written back for it because the
            // sender uses one-way.
            if (i != IBinder.INTERFACE_TRANSACTION) {
                if (i != 1) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                onInvalidated(parcel.createStringArray());
                return true;
            }
            // INTERFACE_TRANSACTION asks for the descriptor, which is written as the only content
            // of the reply.
            parcel2.writeString("androidx.room.IMultiInstanceInvalidationCallback");
            return true;
        }
    }
}
