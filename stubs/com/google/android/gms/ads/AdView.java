// Stand-in for the ad service's banner view (not the real ads SDK): a plain view that can sit in a
// layout; loadAd does nothing, so no ad is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, whereas the real AdView starts loading a banner for the request.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
