// Stand-in for Google's consent library, which no registry here serves. There is no consent
// service here, so every update fails and the location counts as unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("No consent service is reachable");
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
