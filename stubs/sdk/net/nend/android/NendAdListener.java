// Stand-in for the nend ad SDK (an ad service, not rebuilt): the listener of NendAdView.
package net.nend.android;

public interface NendAdListener {

    void onReceiveAd(NendAdView adView);

    void onFailedToReceiveAd(NendAdView adView);

    void onClick(NendAdView adView);
}
