package com.google.android.gms.ads.w;

import android.content.Context;

/**
 * Three operations, each given only a Context to act on.
 */
public interface c {
    void a(Context context);

    void b(Context context);

    void c(Context context);
}
