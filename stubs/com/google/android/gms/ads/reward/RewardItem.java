// Stand-in for Google Mobile Ads' RewardItem: what a watched rewarded video grants.
package com.google.android.gms.ads.reward;

public final class RewardItem {
    private final String type;

    public RewardItem(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
