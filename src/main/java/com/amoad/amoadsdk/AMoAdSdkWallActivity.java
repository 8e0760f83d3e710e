/*
 * Wall screen: reads the host app's meta-data first, because the wall URL is built from that app
 * key and server URL, then fills the screen with a JavaScript-enabled WebView that loads it.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The wall screen: shows the network's wall page
 */
public class AMoAdSdkWallActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.startInitialize(this);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(Util.getWallURL());
    }
}
