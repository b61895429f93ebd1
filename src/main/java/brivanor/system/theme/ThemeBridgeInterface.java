/*
 * Binder interface with one write method; the stub registers itself under its descriptor so
 * asInterface can hand back the same object inside the process.
 */
package brivanor.system.theme;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The bridge's binder interface, as aidl would give it for its one method; same process only.
 */
public interface ThemeBridgeInterface extends IInterface {
    void setString(String key, String value) throws RemoteException;

    abstract class Stub extends Binder implements ThemeBridgeInterface {
        private static final String DESCRIPTOR = "brivanor.system.theme.ThemeBridgeInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ThemeBridgeInterface asInterface(IBinder binder) {
            // A null binder gives null; a binder from another process has no local interface, so
            // this also gives null rather than a proxy.
            return binder == null ? null : (ThemeBridgeInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
