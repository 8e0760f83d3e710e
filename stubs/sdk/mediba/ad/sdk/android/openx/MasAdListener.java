// Stand-in for the MedibaAd SDK (an ad service, not rebuilt): the listener of MasAdView.
package mediba.ad.sdk.android.openx;

public abstract class MasAdListener {

    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd();

    public abstract void onReceiveRefreshedAd();

    public abstract void onFailedToReceiveRefreshedAd();

    public abstract void onInternalBrowserOpen();

    public abstract void onInternalBrowserClose();

    public abstract void onVideoPlayerStart();

    public abstract void onVideoPlayerEnd();
}
