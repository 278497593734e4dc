// Stand-in for the AdMob SDK, which no registry here serves: only what MainActivity calls, no network.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad: loads when an ad unit id is set, and shows as a plain dialog with the word "Ad". */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback cb) {
        if (TextUtils.isEmpty(adUnitId)) cb.onAdFailedToLoad(new LoadAdError());
        else cb.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

    public void show(Activity activity) {
        TextView text = new TextView(activity);
        text.setText("Ad"); text.setGravity(Gravity.CENTER);
        Dialog d = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.setContentView(text);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface di) { if (callback != null) callback.onAdDismissedFullScreenContent(); }
        });
        d.show();
    }
}
