/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface lf0 {
    lf0 d();

    void u3(bz0 ad, Object wrappedContext) throws RemoteException;
}
