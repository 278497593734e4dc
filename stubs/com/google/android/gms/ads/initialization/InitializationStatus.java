// Stand-in for the AdMob SDK, which no registry here serves: only what MainActivity calls, no network.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
