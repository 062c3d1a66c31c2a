/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /**
     * Does nothing, unlike the real initializer.
     */
    public static void initialize(Context context) {
    }
}
