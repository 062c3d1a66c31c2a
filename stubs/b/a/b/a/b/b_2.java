/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package b.a.b.a.b;

import android.content.Context;

public class b_2 {
    /** Wraps the context for a remote call. */
    public static Object U1(Context context) {
        return context;
    }
}
