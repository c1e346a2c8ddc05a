// Stand-in for the StartApp SDK, which no registry here serves: a blank banner that reports itself
// received once it is attached to a window.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    private BannerListener listener;
    private boolean reported;

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && !reported) {
            reported = true;
            listener.onReceiveAd(this);
        }
    }
}
