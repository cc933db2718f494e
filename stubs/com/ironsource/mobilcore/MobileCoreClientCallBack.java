// Stand-in for the MobileCore SDK's callback interface, which is not rebuilt here.
package com.ironsource.mobilcore;

public interface MobileCoreClientCallBack {
    void onPromotionShow();

    void onPromotionClose();

    void onPromotionUnlocked();

    void onBannerAdHeightChanged(int heightPixels);
}
