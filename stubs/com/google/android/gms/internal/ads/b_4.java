/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class b_4 {
    public static boolean T;
    public static List<String> a = new ArrayList<>();
    public static boolean o;
}
