// Stand-in for the AdMob SDK, which no registry here serves: only what MainActivity calls, no network.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp: the given width, a height of 50 to 90 dp in the 320x50 proportion. */
public class AdSize {
    final int width, height;

    AdSize(int width, int height) { this.width = width; this.height = height; }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 50f / 320))));
    }
}
