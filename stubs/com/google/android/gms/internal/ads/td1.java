/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.internal.ads;

public class td1 {
    public static yc1 c(hl2 size) {
        return new yc1(size.g, size.d, false);
    }

    public static yc1 a(boolean fallback, yc1 size) {
        return size;
    }
}
