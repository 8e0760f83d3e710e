/*
 * Plays a host app: lays out an AdMediationView configured for all four networks, with AMoAd left
 * unfilled, and prints which ad class it shows. It then opens the AMoAd interstitial against a
 * local StubAdServer, prints the page it loaded, follows the page's close link and prints the
 * activity started next. AsyncTask work goes to one background thread, which the test drains
 * before idling the main looper.
 */
package jp.zalteren.admediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amoad.amoadsdk.AMoAdSdkInterstitialActivity;
import com.amoad.amoadsdk.StubAdServer;
import com.amoad.amoadsdk.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.AMoAdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: does a host app's part under Robolectric and prints what the library shows.
 * Left out of `mvn test`; run it with `mvn -q test -Dtest=ExampleTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void start() throws Exception {
        // A single-thread executor runs AsyncTask work in submission order, and the empty task
        // submitted after the interstitial starts relies on that order.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(pool);

        // 1. A host Activity lays out an AdMediationView for all four networks; AMoAd has no fill.
        AMoAdView.NO_FILL.add("amoad-sid");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdMediationView view = new AdMediationView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.amoad_sid, "amoad-sid")
                .addAttribute(R.attr.imobile_mediaId, "1001").addAttribute(R.attr.imobile_spotId, "2001")
                .addAttribute(R.attr.mediba_sid, "mediba-sid")
                .addAttribute(R.attr.nend_apiKey, "nend-key").addAttribute(R.attr.nend_spotId, "3001").build());
        host.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        View ad = view.getChildAt(0);
        // AMoAdView is a FrameLayout, so it is excluded before unwrapping; with AMoAd unfilled,
        // the ad expected is i-mobile's, the first child of its wrapper.
        if (!(ad instanceof AMoAdView) && ad instanceof ViewGroup) ad = ((ViewGroup) ad).getChildAt(0);
        System.out.println("AdMediationView shows: " + ad.getClass().getName());

        // 2. The interstitial, with the app's meta-data pointing at the server stand-in.
        try (StubAdServer server = new StubAdServer()) {
            // The server returns this body unchanged from /param for the app key example-app; any
            // other key gets 404.
            server.put("example-app", "enabled=true&mondayEnabled=true&tuesdayEnabled=true&wednesdayEnabled=true"
                    + "&thursdayEnabled=true&fridayEnabled=true&saturdayEnabled=true&sundayEnabled=true");
            Bundle meta = new Bundle();
            meta.putString(Util.META_APP_KEY, "example-app");
            meta.putString(Util.META_SERVER_URL, server.url());
            // Puts the app key and server URL into the host package's application meta-data, under
            // the keys Util names, through Robolectric's mutable package info.
            shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                    .applicationInfo.metaData = meta;

            Intent intent = new Intent(host, AMoAdSdkInterstitialActivity.class)
                    .putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_PACKAGE_KEY, "com.example.host")
                    .putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_CLASS_KEY, "com.example.host.MainActivity");
            AMoAdSdkInterstitialActivity screen =
                    Robolectric.buildActivity(AMoAdSdkInterstitialActivity.class, intent).setup().get();
            // Waits on an empty task: the one thread runs tasks in order, so once this task
            // completes, all AsyncTask work submitted before it has finished; the idle then
            // delivers the results posted to the main thread.
            pool.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = screen.findViewById(com.amoad.amoadsdk.R.id.webViewInterstitial);
            System.out.println("Interstitial loaded: " + shadowOf(page).getLastLoadedUrl());

            // the page's close link, as the WebView hands it to its client
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xapp://close");
            // getNextStartedActivity gives null when nothing was started, so this line throws if
            // the close link starts no activity.
            System.out.println("Next screen: " + shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            pool.shutdown();
            // Lets background work end before the try block closes the server.
            pool.awaitTermination(10, TimeUnit.SECONDS);
        }
    }
}
