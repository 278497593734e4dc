// Stand-in for the AdMob SDK, which no registry here serves: only what MainActivity calls, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: loads when an ad unit id is set, and shows as a plain strip with the word "Ad". */
public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean paused, destroyed;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String id) { adUnitId = id; }
    public void setAdSize(AdSize size) { adSize = size; }
    public void setAdListener(AdListener l) { listener = l; }

    public void loadAd(AdRequest request) {
        if (destroyed) return;
        if (TextUtils.isEmpty(adUnitId)) { listener.onAdFailedToLoad(new LoadAdError()); return; }
        float d = getResources().getDisplayMetrics().density;
        setWidth(Math.round(adSize.width * d)); setHeight(Math.round(adSize.height * d));
        setGravity(Gravity.CENTER); setBackgroundColor(Color.LTGRAY); setTextColor(Color.BLACK); setText("Ad");
        listener.onAdLoaded();
    }

    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public void destroy() { destroyed = true; }
}
