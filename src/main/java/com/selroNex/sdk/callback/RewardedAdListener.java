package com.selroNex.sdk.callback;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * The game's listener of a rewarded video ad: the ad events under their ad-library names.
 */
public interface RewardedAdListener extends RewardedVideoAdListener {
}
