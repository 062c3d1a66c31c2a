/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.internal.ads;

import android.view.View;
import android.view.ViewGroup;

public abstract class m00 {
    public m00(l20 presenter) {
    }

    public void b() {
    }

    public abstract fo2 f();

    public abstract void g(ViewGroup viewGroup, hl2 size);

    public abstract yc1 h();

    public abstract View i();

    public abstract yc1 j();

    public abstract int k();

    public abstract void l();
}
