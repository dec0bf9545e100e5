// Stand-in for the ad service's banner view, which no reachable registry serves and which is not
// rebuilt here. It is a plain empty view that the configuration screen's layout can inflate;
// loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /**
     * Unlike the real AdView, this ignores ad attributes such as adSize in attrs.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
