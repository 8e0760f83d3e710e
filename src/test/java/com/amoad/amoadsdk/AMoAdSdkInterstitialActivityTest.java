/*
 * Robolectric tests of the interstitial and wall screens, run against a StubAdServer. setUp points
 * the app's meta-data at the stub and sends AsyncTask work to a single-thread pool. Each test then
 * starts the screen, waits with drain(), and checks the WebView's URL, the next started Activity,
 * dialogs, toasts or the cache file. start() clears the activity's static settings, so every start
 * fetches settings from the stub again. The last test calls the Util parsers directly.
 */
package com.amoad.amoadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AMoAdSdkInterstitialActivityTest {

    /**
     * Passed as the next screen in every start; tests compare the started Activity's class name
     * with it.
     */
    private static final String NEXT = "com.example.host.NextActivity";

    /**
     * Every weekday enabled, so the day rule never blocks a show unless a test turns today off.
     */
    private static final String ALL_DAYS = "mondayEnabled=true&tuesdayEnabled=true&wednesdayEnabled=true"
            + "&thursdayEnabled=true&fridayEnabled=true&saturdayEnabled=true&sundayEnabled=true";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One thread runs tasks in order, so waiting on an empty task proves that every earlier task
     * has finished.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    private StubAdServer server;

    private AMoAdSdkInterstitialActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(pool);
        server = new StubAdServer();
        // Default settings allow a show on any day; shows() replaces them for a single start.
        server.put("app-1", "enabled=true&" + ALL_DAYS);
        // Must come before any start, so that startInitialize reads the stub's URL.
        setMetaData("app-1");
    }

    @After
    public void tearDown() {
        server.close();
        pool.shutdown();
        // Undoes the fixed Random from showRules for later tests.
        Util.random = new Random();
    }

    private void setMetaData(String appKey) {
        Bundle meta = new Bundle();
        meta.putString(Util.META_APP_KEY, appKey);
        meta.putString(Util.META_SERVER_URL, server.url());
        // Edits the installed package's ApplicationInfo, so getApplicationInfo with GET_META_DATA
        // returns this Bundle.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = meta;
    }

    /** waits for the AsyncTasks and runs what they posted to the main looper */
    private void drain() throws Exception {
        // The pool goes first because finished AsyncTasks post their results to the main looper,
        // which idle() then runs.
        pool.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** starts the interstitial as a host app does, naming a next screen, with extras (key, value, ...) */
    private AMoAdSdkInterstitialActivity start(String... extras) throws Exception {
        // the activity keeps its settings for the day: each start here reads them anew
        Field param = AMoAdSdkInterstitialActivity.class.getDeclaredField("interstitialParam");
        // The field is static, so set(null, null) clears it for the class.
        param.setAccessible(true);
        param.set(null, null);
        Intent intent = new Intent(app, AMoAdSdkInterstitialActivity.class)
                .putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_PACKAGE_KEY, "com.example.host")
                .putExtra(AMoAdSdkInterstitialActivity.INTENT_CALLBACK_CLASS_KEY, NEXT);
        // Extras come in name/value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        activity = Robolectric.buildActivity(AMoAdSdkInterstitialActivity.class, intent).setup().get();
        drain();
        return activity;
    }

    private WebView webView() {
        return activity.findViewById(R.id.webViewInterstitial);
    }

    private String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** gives the page's link to the WebView's client, as the WebView does when it is tapped */
    private void tap(String url) {
        // The client must return true, meaning the WebView itself does not load the URL.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url));
    }

    private String nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the Intent it returns, so each started screen is seen
        // only once.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** true when a start with these settings shows the page, false when it goes to the next screen */
    private boolean shows(String settings, String... extras) throws Exception {
        server.put("app-1", settings);
        start(extras);
        String next = nextStarted();
        // Exactly one happens: either a next screen started or the page's WebView exists.
        assertEquals(next == null, webView() != null);
        return next == null;
    }

    private File cache() {
        return app.getFileStreamPath("interstitialCache.html");
    }

    @Test
    public void startShowsThePageAndCountsTheShow() throws Exception {
        start();
        assertEquals(server.url() + "/interstitial?appKey=app-1", loadedUrl());
        assertEquals(1, Util.getShowCount(app));
        assertNull(nextStarted());
    }

    @Test
    public void startGoesToTheNextScreenWhenSettingsForbidAShow() throws Exception {
        assertFalse(shows("enabled=false&" + ALL_DAYS));
        assertTrue(activity.isFinishing());

        // An app key the stub holds no settings for also goes straight to the next screen.
        setMetaData("unknown-app");
        start();
        assertEquals(NEXT, nextStarted());

        // with no next screen named, the screen closes
        activity = Robolectric.buildActivity(AMoAdSdkInterstitialActivity.class).setup().get();
        drain();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showRules() throws Exception {
        String allowed = "enabled=true&" + ALL_DAYS;
        // With two shows already counted, maxCount=1 blocks, maxCount=3 allows, and the forced
        // extra overrides the limit.
        Util.setShowCount(app, 2);
        assertFalse(shows(allowed + "&maxCount=1"));
        assertTrue(shows(allowed + "&maxCount=3"));
        assertTrue(shows(allowed + "&maxCount=1", AMoAdSdkInterstitialActivity.INTENT_FORCED_KEY, "true"));

        // Every draw returns 1 whatever its bound, so the freq results no longer depend on chance.
        Util.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 1;
            }
        };
        assertFalse(shows(allowed + "&freq=2"));
        assertTrue(shows(allowed + "&freq=1"));

        // Time as a number, so 09:30 becomes 930. Before noon a window starting at 2358 excludes
        // now; from noon on a window ending at 0001 excludes now.
        int now = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
        assertFalse(shows(allowed + (now < 1200 ? "&fromHHMM=2358" : "&toHHMM=1")));

        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        // DAY_OF_WEEK is 1 for Sunday, so a Wednesday gives index 3 and "wednesdayEnabled".
        String today = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + "Enabled";
        assertFalse(shows(allowed.replace(today + "=true", today + "=false")));

        // each start counts: the third reaches minExecCount
        assertFalse(shows(allowed + "&minExecCount=" + (Util.getExecCount(app) + 2)));
        // The exec count is read again after the failed start, so +1 is reached by this start.
        assertTrue(shows(allowed + "&minExecCount=" + (Util.getExecCount(app) + 1)));
    }

    @Test
    public void closeAdAndWallCommands() throws Exception {
        start();
        tap("xapp://ad?appKey=app-1&name=banner&appendix=1");
        // sendClick runs on its own thread: polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && server.clicks.isEmpty(); i++) Thread.sleep(50);
        assertEquals("[appKey=app-1&name=banner&appendix=1]", server.clicks.toString());

        tap("xapp://wall");
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
        Activity wallScreen = Robolectric.buildActivity(AMoAdSdkWallActivity.class, wall).setup().get();
        // The wall's WebView is the only child of the content frame, set there by setContentView.
        WebView wallView = (WebView) ((ViewGroup) wallScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/wall?appKey=app-1", shadowOf(wallView).getLastLoadedUrl());

        tap("xapp://close");
        drain();
        assertEquals(NEXT, nextStarted());
        // After close the cache file holds the page the stub served for app-1.
        assertTrue(new String(Files.readAllBytes(cache().toPath()), "UTF-8").contains("Interstitial app-1"));
    }

    @Test
    public void dialogToastReloadAndResizeCommands() throws Exception {
        // With the loading extra a dialog is already showing once the start finishes.
        start(AMoAdSdkInterstitialActivity.INTENT_LOADING_ENABLED_KEY, "true");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap("xapp://dialog?type=loading&hide=true");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap("xapp://dialog?type=loading&show=true");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tap("xapp://toast?text=Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        tap("xapp://toast?type=loading&show=true");
        // The loading toast carries a ProgressBar as its view, not text.
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ProgressBar);
        tap("xapp://toast?type=loading&hide=true");
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        String pageUrl = loadedUrl();
        webView().loadUrl("about:blank");
        tap("xapp://reload?interval=1000");
        // With interval=1000 nothing reloads at 999 ms; the page URL comes back at exactly 1000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals("about:blank", loadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(pageUrl, loadedUrl());

        // Height forced to 1 so that resize is seen to restore the device's usable height.
        activity.findViewById(R.id.linearLayoutInterstitialBody).getLayoutParams().height = 1;
        tap("xapp://resize");
        assertEquals(new DeviceInfo(activity).clientHeight,
                activity.findViewById(R.id.linearLayoutInterstitialBody).getLayoutParams().height);

        // An error dialog command leaves for the next screen.
        tap("xapp://dialog?type=error&show=true");
        assertEquals(NEXT, nextStarted());
    }

    @Test
    public void marketLinksOpenTheMarketAndOthersTheBrowser() throws Exception {
        start();
        // Tapped links load in this private hidden WebView first; its client then turns them into
        // ACTION_VIEW Intents.
        Field field = AMoAdSdkInterstitialActivity.class.getDeclaredField("hiddenWebView");
        field.setAccessible(true);
        WebView hidden = (WebView) field.get(activity);
        String[][] links = {
                {"market://details?id=com.example.game", "market://details?id=com.example.game"},
                {"https://market.android.com/details?id=com.example.game", "market://details?id=com.example.game"},
                {"https://play.google.com/store/apps/details?id=com.example.game&hl=ja", "market://details?id=com.example.game"},
                {"https://www.example.com/page?id=1", "https://www.example.com/page?id=1"}};
        for (String[] link : links) {
            tap(link[0]);
            assertEquals(link[0], shadowOf(hidden).getLastLoadedUrl());
            shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, link[0]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }

        // a link that no installed app opens leaves the screen as it is
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "unknown-scheme://page"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterShowsOfTheDayReadTheCache() throws Exception {
        start();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Only after the page finishes is the WebView shown.
        client.onPageFinished(webView(), loadedUrl());
        assertEquals(View.VISIBLE, webView().getVisibility());
        tap("xapp://close");
        drain();

        start();
        // A second start on the same day loads the cached file and not the server.
        assertEquals("file://" + cache().getPath(), loadedUrl());

        start(AMoAdSdkInterstitialActivity.INTENT_FORCED_KEY, "true");
        // The forced extra skips the cache and loads from the server.
        assertEquals(server.url() + "/interstitial?appKey=app-1", loadedUrl());

        // A load error deletes the cache and leaves for the next screen.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "down", loadedUrl());
        assertFalse(cache().exists());
        assertEquals(NEXT, nextStarted());
    }

    @Test
    public void xappParserNeedsAKnownCommand() {
        // An unknown command is invalid even when its query is well-formed.
        assertFalse(Util.parseXAppInterstitialApi("xapp://unknown?type=loading").valid);
        UrlParseResult result = Util.parseXAppInterstitialApi("xapp://toast?text=Hi%20there&other=1");
        assertEquals(Command.toast, result.get(Key.command));
        // %20 is decoded, and the unknown key "other" is dropped.
        assertEquals("Hi there", result.asString(Key.text));
        // A store link without an id, or from another host, stays invalid.
        assertFalse(Util.parseHttpsPlayUrl("https://play.google.com/store/apps/details?hl=ja").valid);
        assertFalse(Util.parseHttpsMarketUrl("https://www.example.com/details?id=x").valid);
    }
}
