// Stand-in for the AdMob SDK, which no registry here serves: only what MainActivity calls, no network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
