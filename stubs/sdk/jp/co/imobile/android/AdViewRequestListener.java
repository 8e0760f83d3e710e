// Stand-in for the i-mobile ad SDK (an ad service, not rebuilt): the listener of AdView.
package jp.co.imobile.android;

public interface AdViewRequestListener {

    void onFailed(AdRequestResult result, AdView sender);

    void onCompleted(AdRequestResult result, AdView sender);
}
