// Stand-in for the MobileCore ad SDK, which is not rebuilt here: it shows no ads, and its unlock
// poster never unlocks, so the locked items stay locked.
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCoreClient {
    public enum CoreLevel { ADS }

    /**
     * The callback is dropped, so it never fires here.
     */
    public static void init(Activity activity, MobileCoreClientCallBack callBack, CoreLevel level, int flags) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onInteraction(Activity activity) {
    }

    public static void onInteraction2(Activity activity) {
    }

    public static void showFullScreenAd(Activity activity) {
    }

    public static boolean hasUnlocked(Activity activity) {
        return false;
    }

    public static void showUnlockPoster(Activity activity, int posterResId, boolean showImmediately) {
    }
}
