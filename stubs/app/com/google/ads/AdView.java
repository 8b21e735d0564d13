/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.AdView (not the real library; ads are an
 * outside service): a plain empty view that fetches nothing; loadAd only keeps the request.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
