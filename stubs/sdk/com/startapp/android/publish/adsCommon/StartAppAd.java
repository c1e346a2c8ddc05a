// Stand-in for the StartApp SDK, which no registry here serves. With no ad server, an ad that is
// shown is shown as nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void onBackPressed(Context context) {
    }

    public static boolean showAd(Context context) {
        return true;
    }
}
