/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.internal.ads;

public interface j20 {
    fo2 getVideoController() throws wd1;
}
