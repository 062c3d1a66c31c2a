/*
 * Declares the calls an ad holder makes to destroy, pause and resume a rewarded video ad.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

/**
 * Three operations, each given only a Context to act on.
 */
public interface RewardedVideoAd {
    void destroy(Context context);

    void pause(Context context);

    void resume(Context context);
}
