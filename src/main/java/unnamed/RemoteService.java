/*
 * Declares a source that yields a FragmentArgs service, possibly throwing RemoteException, and
 * accepts an install-referrer state listener.
 */
package unnamed;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerStateListener;

public abstract class RemoteService {
    public abstract FragmentArgs getService() throws RemoteException;

    public abstract void setCallback(InstallReferrerStateListener listener);
}
