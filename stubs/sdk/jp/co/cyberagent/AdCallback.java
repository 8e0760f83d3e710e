// Stand-in for the AMoAd ad SDK (an ad service, not rebuilt): the callback of AMoAdView.
package jp.co.cyberagent;

public interface AdCallback {

    void didReceiveAd();

    void didReceiveEmptyAd();

    void didFailToReceiveAdWithError();
}
