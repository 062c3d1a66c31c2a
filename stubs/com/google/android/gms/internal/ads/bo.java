/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.internal.ads;

import android.util.Log;

public class bo {
    public static void c(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
