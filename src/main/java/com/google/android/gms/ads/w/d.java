/*
 * Declares eight result-less methods; only I0 and p0 take an argument.
 */
package com.google.android.gms.ads.w;

public interface d {
    void A0();

    void B0();

    void F();

    void H();

    void H0();

    void I0(b_2 item);

    void p0(int value);

    void y0();
}
