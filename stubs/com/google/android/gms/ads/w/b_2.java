/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.ads.w;

/** The reward item that d hands on. */
public interface b_2 {
}
