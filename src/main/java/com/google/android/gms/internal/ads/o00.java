/*
 * Extends m00 with overrides that draw on the collaborators passed to the constructor and on a
 * size stored by g. The b override schedules a notification on the given executor and then runs
 * the inherited b, so the two may finish in either order. The h override picks a size in order of
 * preference: first the one last stored by g. Next comes the view's current size, when b_4.T is
 * set and no b_4.a entry contains "FirstParty". Last is one computed from b_4.o and the
 * constructor size.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executor;

final class o00 extends m00 {
    private final Context g;
    private final View h;
    private final vs i;
    private final yc1 j;
    private final j20 k;
    private final lf0 l;
    private final bb0 m;
    private final l32<bz0> n;
    private final Executor o;


    private hl2 p;

    o00(l20 adPresenter, Context context,
        yc1 adSize,
        View view, vs adHolder, j20 videoHolder, lf0 eventHandler, bb0 bridge, l32<bz0> pendingLoad, Executor executor) {
        super(adPresenter);
        this.g = context;
        this.h = view;
        this.i = adHolder;
        this.j = adSize;
        this.k = videoHolder;
        this.l = eventHandler;
        this.m = bridge;
        this.n = pendingLoad;
        this.o = executor;
    }

    @Override
    public final void b() {
        this.o.execute(() -> {

            if (o00.this.l.d() != null) {
                try {
                    // Runs only when l.d() is non-null; a RemoteException is logged and swallowed
                    // so the executor task still completes.
                    o00.this.l.d().u3(o00.this.n.get(), b.a.b.a.b.b_2.U1(o00.this.g));
                } catch (RemoteException e) {
                    bo.c("RemoteException when notifyAdLoad is called", e);
                }
            }
        });
        super.b();
    }

    @Override
    public final fo2 f() {
        try {
            return this.k.getVideoController();
        } catch (wd1 unused) {
            return null;
        }
    }

    @Override
    public final void g(ViewGroup viewGroup, hl2 size) {
        vs holder;
        // A null view group or a null holder makes the call do nothing, so p keeps its previous
        // value and h does not see the new size.
        if (viewGroup == null || (holder = this.i) == null) {
            return;
        }
        holder.a0(ku.i(size));
        viewGroup.setMinimumHeight(size.d);
        viewGroup.setMinimumWidth(size.g);
        // Remembered so that later calls to h return this size before any other choice.
        this.p = size;
    }

    @Override
    public final yc1 h() {
        hl2 size = this.p;
        if (size != null) {
            return td1.c(size);
        }
        if (b_4.T) {
            // Without a "FirstParty" entry the view's own size is used
            boolean firstParty = false;
            for (String next : b_4.a) {
                if (next != null && next.contains("FirstParty")) {
                    firstParty = true;
                    break;
                }
            }
            if (!firstParty) {
                return new yc1(this.h.getWidth(), this.h.getHeight(), false);
            }
        }
        return td1.a(b_4.o, this.j);
    }

    @Override
    public final View i() {
        return this.h;
    }

    @Override
    public final yc1 j() {
        return this.j;
    }

    @Override
    public final int k() {
        return a.b.b.c;
    }

    @Override
    public final void l() {
        m.J0();
    }
}
