package com.amoad.amoadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The static fields hold the settings filled in by loadParam and the show count, so they carry
 * over to later instances in the same process. The instance fields hold this launch's views and
 * Intent values. Every extra is read with getStringExtra, so callers must pass each value as a
 * String, including the ones described as Boolean.
 */
public class AMoAdSdkInterstitialActivity extends Activity {

    /**
     * 前画面からのIntentパラメータ(CallbackPackageName)取得用Key
     */
    static public final String INTENT_CALLBACK_PACKAGE_KEY = "com.amoad.amoadsdk.IntentCallbackPackageKey";

    /**
     * 前画面からのIntentパラメータ(CallbackClassName)取得用Key
     */
    static public final String INTENT_CALLBACK_CLASS_KEY = "com.amoad.amoadsdk.IntentCallbackClassKey";

    /**
     * 次画面有無
     */
    public static final String INTENT_FLAME_KEY = "com.amoad.amoadsdk.IntentFlameKey";

    /**
     * 次画面表示(クロス広告)
     */
    public static final String INTENT_CROSS_DISP_KEY = "com.amoad.amoadsdk.IntentCrossDispKey";

    /**
     * 読込み画面表示(クロス広告)
     */
    public static final String INTENT_CROSS_LOADING_BAR_KEY = "com.amoad.amoadsdk.IntentCrossLoadingBarKey";

    /**
     * 登録から次画面表示までの時間(秒)(クロス広告)
     */
    public static final String INTENT_CROSS_NEXT_SECONDS_KEY = "com.amoad.amoadsdk.IntentCrossNextSecondsKey";

    /**
     * 読込み画面表示(自社広告)
     */
    public static final String INTENT_PAID_LOADING_BAR_KEY = "com.amoad.amoadsdk.IntentPaidLoadingBarKey";

    /**
     * 登録から次画面表示までの時間(秒)(自社広告)
     */
    public static final String INTENT_PAID_NEXT_SECONDS_KEY = "com.amoad.amoadsdk.IntentPaidNextSecondsKey";

    /**
     * 登録から閉じるボタン表示までの時間(秒)(自社広告)
     */
    public static final String INTENT_PAID_CLOSE_BTN_SECONDS_KEY = "com.amoad.amoadsdk.IntentPaidCloseBtnSecondsKey";

    /**
     * 自社広告表示確率(クロス広告)
     */
    public static final String INTENT_CROSS_MY_AD_RATE_KEY = "com.amoad.amoadsdk.IntentCrossMyAdRateKey";

    /**
     * 自社広告表示確率(自社広告)
     */
    public static final String INTENT_PAID_MY_AD_RATE_KEY = "com.amoad.amoadsdk.IntentPaidMyAdRateKey";

    /**
     * 汎用ボタンパラメータ
     */
    public static final String INTENT_WALL_BTN_KEY = "com.amoad.amoadsdk.IntentWallBtnKey";

    /**
     * スワイプアイコン
     */
    public static final String INTENT_SWIPE_ICON_KEY = "com.amoad.amoadsdk.IntentSwipeIconKey";

    /**
     * 強制表示Key データ型:Boolean
     */
    public static final String INTENT_FORCED_KEY = "com.amoad.amoadsdk.IntentForcedKey";

    /**
     * ロード中表示Key データ型:Boolean
     */
    public static final String INTENT_LOADING_ENABLED_KEY = "com.amoad.amoadsdk.IntentLoadingEnabledKey";

    /**
     * 画面サイズ
     */
    public static final String INTENT_SCREEN_KEY = "com.amoad.amoadsdk.IntentScreenKey";

    /**
     * ローディング用ダイアログID
     */
    private static final int LOADING_DIALOG_ID = 1;

    /**
     * 通信エラー用ダイアログID
     */
    private static final int ERROR_DIALOG_ID = 2;

    /**
     * キャッシュファイル名
     */
    private static final String CACHE_FILE_NAME = "interstitialCache.html";

    /**
     * 表示回数
     */
    private static int count = 0;

    /**
     * 表示可能フラグ (true:表示可、false:表示不可）
     */
    private static boolean enabled;

    /**
     * 表示確率(1/freq の割合)
     */
    private static int freq = 0;

    /**
     * 表示最大回数
     */
    private static int maxCount = 0;

    /**
     * 表示可能時間範囲(表示開始時間) HHMM形式 例)1330
     */
    private static int fromHHMM = 0;

    /**
     * 表示可能時間範囲(表示終了時間) HHMM形式 例)1330
     */
    private static int toHHMM = 0;

    /**
     * 表示可能（月〜日）
     */
    private static boolean mondayEnabled;
    /**
     * isSplashAdDisped reads the seven day flags by Calendar.DAY_OF_WEEK. Today's flag being false
     * blocks display unless the launch is forced.
     */
    private static boolean tuesdayEnabled;
    private static boolean wednesdayEnabled;
    private static boolean thursdayEnabled;
    private static boolean fridayEnabled;
    private static boolean saturdayEnabled;
    private static boolean sundayEnabled;

    /**
     * 表示に必要な最小起動回数
     */
    private static int minExecCount = 0;

    /**
     * 設定パラメータ格納用
     */
    private static UrlParseResult interstitialParam = null;

    /**
     * ロード中表示ContainerLayout
     */
    private LinearLayout layoutBody = null;

    /**
     * インタースティシャルWebView
     */
    private WebView interstitialWebView = null;

    /**
     * ロード中画面表示Toast
     */
    private Toast loadingToast = null;

    /**
     * 裏URLアクセス用WebView
     */
    private WebView hiddenWebView = null;

    /**
     * 強制表示フラグ
     */
    private boolean forced = false;

    /**
     * 前画面Intent(パッケージ名)格納用
     */
    private String callbackPackageName = null;

    /**
     * 前画面Intent(クラス名)格納用
     */
    private String callbackClassName = null;

    /**
     * パラメータ読込み日時
     */
    private static Date lastLoadDate = null;

    /**
     * 前画面のIntent格納用Map
     */
    private HashMap<String, String> preIntentParam = new HashMap<String, String>();

    /**
     * ロード中表示フラグ
     */
    private boolean enableLoading;

    /**
     * リソースロード中の回数
     */
    private int loadResourceCount = 0;

    /**
     * ロード中処理Handler
     */
    private Handler handlerInterstitialAccess = new Handler() {
        // Messages are only logged. The handler exists so that loadInterstitial and onLoadResource
        // can post delayed Runnables to the thread that created the activity, which is where the
        // WebView and dialog calls are made.
        @Override
        public void handleMessage(Message message) {
            Log.d("AMoAdSdk", "handlerInterstitialAccess#handleMessage");
        }
    };

    /**
     * インタースティシャル表示処理
     *
     * @param interval 遅延時間(ミリ秒)
     */
    void loadInterstitial(int interval) {
        // The first load (interval 0) and the page's reload command both come through here. The
        // work is posted rather than run inline, so it always happens on the handler's thread
        // after interval milliseconds. For example, a reload with interval 3000 shows the loading
        // dialog and reloads the page three seconds later.
        Log.v("AMoAdSdk", "loadInterstitial");
        handlerInterstitialAccess.postDelayed(new Runnable() {
            public void run() {

                Log.d("AMoAdSdk", "loadInterstitial#delay");

                // ロード中ダイアログ表示
                showLoadingDialog();

                // キャッシュ読込み／URLの表示
                loadCacheOrUrl();
            }
        }, interval);
    }

    /**
     * インタースティシャル終了処理
     */
    void closeInterstitial() {
        Log.v("AMoAdSdk", "closeInterstitial");

        // The progress Toast is not bound to this activity's window, so it is cancelled before
        // finish; otherwise it could remain on screen after the interstitial is gone.
        if (loadingToast != null) {
            loadingToast.cancel();
            loadingToast = null;
        }
        // 終了処理
        finish();
        // Called right after finish so that these two animations replace the default transition
        // for this close.
        overridePendingTransition(R.anim.amoadsdk_wall_animation_open_exit
                , R.anim.amoadsdk_wall_animation_zoom_out_with_fade_out);
    }

    /**
     * メイン画面表示
     */
    void showWebView() {
        // Called from onPageFinished, onReceivedError and the delayed reveal in onLoadResource, so
        // it can run several times for one page. Once the view is shown, later calls take the
        // log-only branch. Both views are still null when afterOnCreate took its skip branch.
        try {
            // インタースティシャル画面が設定されていて、表示されていなかったら
            if (interstitialWebView != null && layoutBody != null && !interstitialWebView.isShown()) {
                interstitialWebView.setVisibility(View.VISIBLE);
                // レイアウトに含まれていなかったら、再度含める
                boolean found = false;
                // getTouchables lists the layout's touchable descendants. If the WebView is not
                // among them, it is added back to layoutBody so the page can appear.
                for (View childView : layoutBody.getTouchables()) {
                    if (childView.equals(interstitialWebView)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    layoutBody.addView(interstitialWebView);
                }
            } else {
                Log.v("AMoAdSdk #showWebView interstitial", "else.....");
            }
        } catch (Throwable ex) {
            Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#showWebView", "表示で例外", ex);
        }
    }

    /**
     * ロード中ダイアログ表示
     */
    private void showLoadingDialog() {

        try {
            // Shows nothing unless the Intent set the loading extra to true. Android builds a
            // managed dialog through onCreateDialog only on the first showDialog for an id and
            // reuses it afterwards, so the spinner Toast created there appears only that first
            // time.
            if (enableLoading) {
                showDialog(LOADING_DIALOG_ID);
            }
        } catch (Throwable ex) {
            Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#showLoadingDialog", "ロードで例外", ex);
        }
    }

    /**
     * ロード中ダイアログ非表示
     */
    private void hideLoadingDialog() {

        try {
            // loadingToast may hold the Toast from onCreateDialog or the one from the page's toast
            // command, because both store into this field.
            if (loadingToast != null) {
                loadingToast.cancel();
                loadingToast = null;
            }
            // dismissDialog throws when this id was never shown through showDialog, for example
            // when the page asks to hide before anything appeared. The catch logs that case and
            // continues.
            if (enableLoading) {
                dismissDialog(LOADING_DIALOG_ID);
            }
        } catch (Throwable ex) {
            Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#hideLoadingDialog", "ロードダイアログ消去で例外", ex);
        }
    }

    /**
     * 通信エラー表示
     */
    private void showErrorDialog() {

        try {
            // onCreateDialog returns null for this id, so no dialog appears. The effect of this
            // call is the doCallback run inside onCreateDialog, which moves on to the next screen.
            // A null result is not kept, so every call repeats that step.
            showDialog(ERROR_DIALOG_ID);
        } catch (Throwable ex) {
            Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#showErrorDialog", "エラーダイアログを表示で例外", ex);
        }
    }

    /**
     * 通信エラー非表示
     */
    private void hideErrorDialog() {

        try {
            // Any exception from dismissDialog, such as for an id with no managed dialog behind
            // it, is logged and ignored.
            dismissDialog(ERROR_DIALOG_ID);
        } catch (Throwable ex) {
            Log.e("AMoAdSdk.AMoAdSdkInterstitialActivity#hideErrorDialog", "エラーダイアログを表示(hide)で例外", ex);
        }
    }

    /**
     * Back closes the interstitial without starting the follow-on activity. doCallback also ends
     * up here when the callback extras are missing.
     */
    @Override
    public void onBackPressed() {

        // 終了処理
        closeInterstitial();
    }

    /**
     * 初期化処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set only later, in afterOnCreate, once the background parameter load
        // has finished. That is also why the no-title window feature can still be requested here:
        // it must come before setContentView.
        super.onCreate(savedInstanceState);

        Log.d("AMoAdSdk", "onCreate");

        // タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初期処理
        Util.startInitialize(this);

        // インタースティシャル起動回数加算
        int execCount = Util.getExecCount(this);
        // The launch count is raised before the parameters load, so isSplashAdDisped already
        // counts this launch. With minExecCount 3, the first display happens on the third launch.
        Util.setExecCount(this, (execCount + 1));

        // インタースティシャルパラメータにセット
        new AsyncTaskProcess().execute(AsyncTaskStatus.LoadParam);
    }

    /**
     * Runs on the UI thread from onPostExecute, after loadParam and loadPreIntentPram have filled
     * the static settings and the Intent fields. enabled is tested first, so isSplashAdDisped and
     * its random draw are reached only when the settings allow display at all.
     */
    private void afterOnCreate() {
        // インタースティシャル表示可能か判定
        if (enabled && isSplashAdDisped()) {

            // レイアウトをセット
            setContentView(R.layout.amoadsdk_interstitial);

            // レイアウト取得
            layoutBody = findViewById(R.id.linearLayoutInterstitialBody);
            // インタースティシャル用WebView取得
            interstitialWebView = findViewById(R.id.webViewInterstitial);
            // A translucent black background: alpha 128 of 255.
            interstitialWebView.setBackgroundColor(Color.argb(128, 0, 0, 0));

            // Interstitial用WebViewのバッファ設定
            interstitialWebView.getSettings().setJavaScriptEnabled(true);
            interstitialWebView.getSettings().setAppCacheEnabled(true);
            // 4194304 bytes is 4 MiB.
            interstitialWebView.getSettings().setAppCacheMaxSize(4194304L);
            interstitialWebView.getSettings().setAppCachePath("/amoad/adChash");
            interstitialWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
            interstitialWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // clearCache(true) empties the WebView's own cache on every setup, so each display
            // fetches its resources again. The file cache used by loadCacheOrUrl is separate and
            // unaffected.
            interstitialWebView.clearCache(true);

            // Only copies page console messages to the log.
            interstitialWebView.setWebChromeClient(new WebChromeClient() {
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    Log.d("MyApplication", message + " -- From line "
                            + lineNumber + " of "
                            + sourceID);
                }
            });

            // Interstitial用WebViewClient設定
            interstitialWebView.setWebViewClient(new InterstitialWebViewClient());

            // Hidden用WebViewのバッファ設定
            hiddenWebView = new WebView(AMoAdSdkInterstitialActivity.this);
            // This view receives the page's non-API links. It is invisible and never added to a
            // layout here, so it loads those URLs only to follow where they lead, and
            // HiddenWebViewClient turns each navigation into an external Intent.
            hiddenWebView.getSettings().setJavaScriptEnabled(true);
            hiddenWebView.setWebViewClient(new HiddenWebViewClient());
            hiddenWebView.setVisibility(View.INVISIBLE);

            // サイズ設定
            resizeWall();

            // インタースティシャル読込み
            loadInterstitial(0);

            // 表示回数
            count = Util.getShowCount(this);
            // The stored show count is re-read before incrementing: a stored 2 becomes 3 and is
            // saved. The count rises when loading starts, not when the page finishes, and the next
            // launch compares it against maxCount.
            count++;
            Util.setShowCount(this, count);
        } else {
            Log.v("AMoAdSdk", "スプラッシュ表示判断 enabled=" + enabled + "isSplashAdDisped()=" + isSplashAdDisped());
            // Reached when the settings disable display or any rule in isSplashAdDisped fails. The
            // follow-on screen starts at once and nothing is shown.
            doCallback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("AMoAdSdk", "onStart");
    }

    /**
     * 前画面からのIntentパラメータセット
     */
    private void loadPreIntentPram() {
        // Runs on the AsyncTask thread right after loadParam. A missing extra leaves its
        // preIntentParam key absent rather than empty. A missing callback name stays null, which
        // makes doCallback fall back to the back-press path.
        Intent preIntent = getIntent();

        if (preIntent != null) {
            if (preIntent.hasExtra(INTENT_FORCED_KEY)) {
                // new Boolean(String) is true only for the text true, in any case. Anything else
                // is false, including a non-String extra, which getStringExtra returns as null.
                forced = new Boolean(preIntent.getStringExtra(INTENT_FORCED_KEY));
            } else {
                forced = false;
            }
            if (preIntent.hasExtra(INTENT_CALLBACK_PACKAGE_KEY)) {
                callbackPackageName = preIntent.getStringExtra(INTENT_CALLBACK_PACKAGE_KEY);
            }
            if (preIntent.hasExtra(INTENT_CALLBACK_CLASS_KEY)) {
                callbackClassName = preIntent.getStringExtra(INTENT_CALLBACK_CLASS_KEY);
            }
            if (preIntent.hasExtra(INTENT_FLAME_KEY)) {
                // These key names are what Util.getInterstitialURL receives in preIntentParam when
                // building the page URL, both for display and for the cache download.
                preIntentParam.put("flame", preIntent.getStringExtra(INTENT_FLAME_KEY));
            }
            if (preIntent.hasExtra(INTENT_CROSS_DISP_KEY)) {
                preIntentParam.put("crossDisp", preIntent.getStringExtra(INTENT_CROSS_DISP_KEY));
            }
            if (preIntent.hasExtra(INTENT_CROSS_LOADING_BAR_KEY)) {
                preIntentParam.put("crossLoadingBar", preIntent.getStringExtra(INTENT_CROSS_LOADING_BAR_KEY));
            }
            if (preIntent.hasExtra(INTENT_CROSS_NEXT_SECONDS_KEY)) {
                preIntentParam.put("crossNextSeconds", preIntent.getStringExtra(INTENT_CROSS_NEXT_SECONDS_KEY));
            }
            if (preIntent.hasExtra(INTENT_PAID_LOADING_BAR_KEY)) {
                preIntentParam.put("paidLoadingBar", preIntent.getStringExtra(INTENT_PAID_LOADING_BAR_KEY));
            }
            if (preIntent.hasExtra(INTENT_PAID_NEXT_SECONDS_KEY)) {
                preIntentParam.put("paidNextSeconds", preIntent.getStringExtra(INTENT_PAID_NEXT_SECONDS_KEY));
            }
            if (preIntent.hasExtra(INTENT_PAID_CLOSE_BTN_SECONDS_KEY)) {
                preIntentParam.put("paidCloseBtnSeconds", preIntent.getStringExtra(INTENT_PAID_CLOSE_BTN_SECONDS_KEY));
            }
            if (preIntent.hasExtra(INTENT_CROSS_MY_AD_RATE_KEY)) {
                preIntentParam.put("crossMyAdRate", preIntent.getStringExtra(INTENT_CROSS_MY_AD_RATE_KEY));
            }
            if (preIntent.hasExtra(INTENT_PAID_MY_AD_RATE_KEY)) {
                preIntentParam.put("paidMyAdRate", preIntent.getStringExtra(INTENT_PAID_MY_AD_RATE_KEY));
            }
            if (preIntent.hasExtra(INTENT_WALL_BTN_KEY)) {
                preIntentParam.put("wallBtn", preIntent.getStringExtra(INTENT_WALL_BTN_KEY));
            }
            if (preIntent.hasExtra(INTENT_SWIPE_ICON_KEY)) {
                preIntentParam.put("swipeIcon", preIntent.getStringExtra(INTENT_SWIPE_ICON_KEY));
            }
            if (preIntent.hasExtra(INTENT_LOADING_ENABLED_KEY)) {
                preIntentParam.put("loadingEnable", preIntent.getStringExtra(INTENT_LOADING_ENABLED_KEY));

                try {
                    // parseBoolean returns false for anything other than true in any case. Without
                    // this extra, enableLoading keeps its default false, and neither the loading
                    // dialog nor its Toast is shown.
                    enableLoading = Boolean.parseBoolean(preIntentParam.get("loadingEnable"));
                } catch (Exception ex) {
                    enableLoading = false;
                }
            }
        } else {
            Log.d("AMoAdSdk", "intentなんてなかった。");
        }
    }

    /**
     * パラメータロード用(非同期処理)
     */
    public void loadParam() {
        // 実行日時確認
        if (interstitialParam == null || lastLoadDate == null || !Util.isSameDay(lastLoadDate, new Date()) || !enabled) {
            // 現在日時を保存
            lastLoadDate = new Date();

            // 表示回数を取得
            count = Util.getShowCount(this);

            // Settings are fetched again when none are held, on the first launch of a new day, or
            // whenever the last result left enabled false. A disabled configuration is therefore
            // re-requested on every launch, while an enabled one is reused for the rest of the
            // day. This runs off the UI thread and writes static fields that afterOnCreate reads
            // later.
            Log.d("AMoAdSdk", "loadParam.");
            // 設定を取得
            interstitialParam = Util.loadInterstitialParam(Util.getAppKey());
            // When the result is not valid, only enabled changes. Every other rule keeps the value
            // it held before, which is 0 or false in a fresh process.
            Log.d("AMoAdSdk", "loadInterstitialParam end.interstitialParam=" + interstitialParam);

            // インタースティシャルの設定が正常に読み込まれなかった場合、
            if (!interstitialParam.valid) {
                // 表示不可能に変更
                enabled = false;
            } else {
                // 表示可能フラグ
                enabled = interstitialParam.asBoolean(Key.enabled);

                // 表示確率
                freq = interstitialParam.asInteger(Key.freq);

                // 最大表示回数
                maxCount = interstitialParam.asInteger(Key.maxCount);

                // 表示可能範囲
                fromHHMM = interstitialParam.asInteger(Key.fromHHMM);
                // HHMM values compare as plain integers: 9:30 is 930 and 18:00 is 1800.
                // isSplashAdDisped treats 0, and anything 2359 or above, as no bound.
                toHHMM = interstitialParam.asInteger(Key.toHHMM);

                // 表示可能曜日
                mondayEnabled = interstitialParam.asBoolean(Key.mondayEnabled);
                tuesdayEnabled = interstitialParam.asBoolean(Key.tuesdayEnabled);
                wednesdayEnabled = interstitialParam.asBoolean(Key.wednesdayEnabled);
                thursdayEnabled = interstitialParam.asBoolean(Key.thursdayEnabled);
                fridayEnabled = interstitialParam.asBoolean(Key.fridayEnabled);
                saturdayEnabled = interstitialParam.asBoolean(Key.saturdayEnabled);
                sundayEnabled = interstitialParam.asBoolean(Key.sundayEnabled);

                // 表示に必要な最小起動回数
                minExecCount = interstitialParam.asInteger(Key.minExecCount);
            }
        }
    }

    /**
     * ウォール画面サイズ設定
     */
    public void resizeWall() {

        // デバイス情報を取得
        DeviceInfo deviceInfo = new DeviceInfo(this);

        // 画面上部アイコンエリア高さ
        int heightTopIcon = (int) (deviceInfo.raitoY * 0.0);

        // 戻るボタンエリア高さ
        int heightBackBtn = (int) (deviceInfo.raitoY * 0.0);

        // Linearレイアウトの高さ
        int linearHeight = deviceInfo.clientHeight - heightTopIcon - heightBackBtn;

        // レイアウトをClientHeightに合わせる
        ViewGroup.LayoutParams params = layoutBody.getLayoutParams();
        // Both reserved heights are scaled by 0.0 and so are 0, leaving the layout height equal to
        // DeviceInfo.clientHeight; 1776 stays 1776. The existing LayoutParams object is edited
        // directly rather than replaced. layoutBody must already be set, so this only works after
        // afterOnCreate has set the content view.
        params.width = LinearLayout.LayoutParams.FILL_PARENT;
        params.height = linearHeight;
    }

    /**
     * ダイアログ表示
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this on the first showDialog for an id and keeps any non-null result for
        // later calls. The error id starts the follow-on screen and returns null. The loading id
        // shows a spinner Toast near the bottom right and returns an empty AlertDialog, whose job
        // here is to catch cancellation.
        Dialog dialog = null;

        if (id == ERROR_DIALOG_ID) {

            // 次画面へ
            doCallback();

        } else if (id == LOADING_DIALOG_ID) {

            // ロード画面
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            loadingToast = new Toast(this);
            ProgressBar pg = new ProgressBar(this);

            loadingToast.setView(pg);
            loadingToast.setDuration(Toast.LENGTH_LONG);
            // The offsets scale with scaledDensity: at 3.0 the spinner sits 6 px from the right
            // edge and 45 px from the bottom.
            loadingToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, (int) (metrics.scaledDensity * 2), (int) (metrics.scaledDensity * 15));

            loadingToast.show();

            // ダイアログを作成
            dialog = new AlertDialog.Builder(this)
                    .setView(null)
                    .create();

            // Cancelling the empty dialog, for example with the back key while loading, closes the
            // interstitial without starting the follow-on activity.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    closeInterstitial();
                }
            });
        }

        return dialog;
    }

    /**
     * WebViewからのAPI呼び出し処理
     */
    public void callAPI(Command command, SyntaxSugar.M<Key, Object> m) {

        switch (command) {
            // インタースティシャル終了
            case close:
                // doCallback has already started finishing this activity when the background cache
                // download is launched.
                doCallback();

                new AsyncTaskProcess().execute(AsyncTaskStatus.SaveCache);
                break;
            // ダイアログ表示／非表示
            case dialog: {
                String dialogType = m.asString(Key.type);
                // When both show and hide are true, show wins; when neither is, nothing happens.
                // Types other than loading and error are ignored.
                boolean dialogShow = m.asBoolean(Key.show, false);
                boolean dialogHide = m.asBoolean(Key.hide, false);
                // ロード中ダイアログ
                if ("loading".equals(dialogType)) {
                    if (dialogShow) {
                        Log.v("AMoAdSdk", " interstitial call showLoadingDialog");
                        showLoadingDialog();
                    } else if (dialogHide) {
                        Log.v("AMoAdSdk", " interstitial call hideLoadingDialog");
                        hideLoadingDialog();
                    }
                }
                // エラーダイアログ
                else if ("error".equals(dialogType)) {
                    if (dialogShow) {
                        Log.v("AMoAdSdk", " interstitial call showErrorDialog");
                        showErrorDialog();
                    } else if (dialogHide) {
                        Log.v("AMoAdSdk", " interstitial call hideErrorDialog");
                        hideErrorDialog();
                    }
                }
                break;
            }
            // WebViewの再読込み
            case reload:
                Log.v("AMoAdSdk", "reload ......");
                // 遅延時間
                int interval = m.asInteger(Key.interval, 0);
                loadInterstitial(interval);
                break;
            // トースト表示
            case toast:
                Log.v("AMoAdSdk", " interstitial call toast:");

                // Only type loading manages the spinner Toast. Every other type shows m's text as
                // a long Toast.
                String type = m.asString(Key.type);
                        /*
					     * ロード中表示
					     */
                if ("loading".equals(type)) {
                    // ダイアログ表示可否
                    boolean show = m.asBoolean(Key.show, false);
                    boolean hide = m.asBoolean(Key.hide, false);
                    if (show) {

                        // ロード画面
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // The new Toast overwrites loadingToast. hide, hideLoadingDialog and
                        // closeInterstitial cancel whichever Toast that field holds at that
                        // moment.
                        loadingToast = new Toast(this);
                        ProgressBar pg = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);

                        loadingToast.setView(pg);
                        loadingToast.setDuration(Toast.LENGTH_LONG);
                        loadingToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, (int) (metrics.scaledDensity * 2), (int) (metrics.scaledDensity * 15));

                        loadingToast.show();
                    } else if (hide) {
                        if (loadingToast != null) {
                            loadingToast.cancel();
                            loadingToast = null;
                        }
                    }
                }
                /*
					     * 通常トースト
					     */
                else {
                    Toast.makeText(this, m.asString(Key.text), Toast.LENGTH_LONG).show();
                }
                break;
            // ウォールビューサイズ再設定
            case resize:
                // Depends on layoutBody, so it needs the layout that afterOnCreate sets up.
                resizeWall();
                break;
            // アクセスログ書き出し
            case ad:
                // クリックログを書き出し
                Util.sendClick(m.asString(Key.appKey)
                        , m.asString(Key.name)
                        , m.asString(Key.appendix));
                break;
            /*
             * ウォール起動
             */
            case wall:

                // 起動Intent作成
                Intent intent = new Intent(this, AMoAdSdkWallActivity.class);

                // 画面起動
                startActivity(intent);
                // This activity is not finished here, so it stays beneath the wall screen.
                overridePendingTransition(R.anim.amoadsdk_wall_animation_zoom_in_with_fade_in, R.anim.amoadsdk_wall_animation_open_exit);

                break;
            default:
                break;
        }
    }

    /**
     * 次画面表示処理
     */
    private void doCallback() {

        // Starts the activity named by the two callback extras as a fresh ACTION_MAIN in a new
        // task, then finishes this one. Both names must be present; otherwise control goes through
        // onBackPressed to closeInterstitial, which finishes without starting anything. Reached
        // from afterOnCreate when display is skipped, from onCreateDialog on error, and from the
        // close command.
        Log.v("AMoAdSdk", "Callback start! callbackPackageName=" + this.callbackPackageName + ".callbackClassName=" + this.callbackClassName);
        // パラメータが存在したら
        if (callbackPackageName != null && callbackClassName != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(callbackPackageName, callbackClassName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.amoadsdk_wall_animation_zoom_in_with_fade_in, R.anim.amoadsdk_wall_animation_open_exit);

            finish();
            Log.d("AMoAdSdk", "次画面 -- つぎへ");
        }
        // 存在しなかったら(Android標準の戻るボタンを押したと判定)、
        else {
            onBackPressed();

            Log.d("AMoAdSdk", "次画面 -- 戻るボタン");
        }
    }

    /**
     * スプラッシュ広告表示可否判定
     *
     * @return 表示可能ならtrue
     */
    private boolean isSplashAdDisped() {
        // 初期表示結果
        boolean disped = true;

        /*
         * forced パラメータの確認
         */
        if (forced) {
            // A forced launch skips every rule below, including the random freq draw.
            disped = true;
            Log.v("AMoAdSdk", "------ isSplashAdDisped:forced -> true");
        } else {
            /*
             * maxCount パラメータの確認
             */
            if (maxCount != 0 && count >= maxCount) {
                // Each failing rule clears disped with &= false, which can only make it false. The
                // remaining rules are still evaluated, and each failure logs its own line.
                // maxCount 0 means no limit; with maxCount 3 and a count of 3, display stops.
                disped &= false;
                Log.v("AMoAdSdk", "------ checkSplashAdDisped:maxCount -> false");
            }

            /*
             * freq パラメータの確認
             */
            if (freq != 0 && Util.createRandom(10000) % freq != 0) {
                // freq 0 means no frequency limit. Otherwise display needs
                // Util.createRandom(10000) to return a multiple of freq. With freq 4, only draws
                // such as 0, 4 and 8 pass, about one launch in four if the draws are spread
                // evenly.
                disped &= false;
                Log.v("AMoAdSdk", "------ checkSplashAdDisped:freq -> false");
            }

        /*
         * 表示可能範囲の確認
         */
            // 現在時刻を数値化
            int nowTime = new Integer((new SimpleDateFormat("HHmm")).format(new Date()));

            // 表示可能時間範囲(表示開始時間) HHMM形式
            if (fromHHMM > 0 && fromHHMM < 2359 && nowTime < fromHHMM) {
                // nowTime is the local clock as HHmm, so 08:45 gives 845. With fromHHMM 900, that
                // is before the start and display is blocked.
                disped &= false;
                Log.v("AMoAdSdk", "------ checkSplashAdDisped:fromHHMM -> false");
            }

            // 表示可能範囲(表示終了時間) HHMM形式
            if (toHHMM > 0 && toHHMM < 2359 && toHHMM < nowTime) {
                // With toHHMM 1800, 18:05 (1805) is past the end and blocked, while 18:00 still
                // passes. Both bounds are tested against the same clock value, so display is
                // allowed only when from ≤ now ≤ to, for example between 900 and 1800.
                disped &= false;
                Log.v("AMoAdSdk", "------ checkSplashAdDisped:toHHMM -> false");
            }

            /*
         * 表示可能曜日
         */
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // Each weekday value from Calendar.DAY_OF_WEEK maps to its flag loaded by loadParam.
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    if (!sundayEnabled) {
                        disped &= false;
                        Log.v("AMoAdSdk", "------ checkSplashAdDisped:sundayEnabled -> false");
                    }
                    break;
                case Calendar.MONDAY:
                    if (!mondayEnabled) {
                        disped &= false;
                        Log.v("AMoAdSdk", "------ checkSplashAdDisped:mondayEnabled -> false");
                    }
                    break;
                case Calendar.TUESDAY:
                    if (!tuesdayEnabled) {
                        disped &= false;
                        Log.v("AMoAdSdk", "------ checkSplashAdDisped:tuesdayEnabled -> false");
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (!wednesdayEnabled) {
                        disped &= false;
                        Log.v("AMoAdSdk", "------ checkSplashAdDisped:wednesdayEnabled -> false");
                    }
                    break;
                case Calendar.THURSDAY:
                    if (!thursdayEnabled) {
                        disped &= false;
                        Log.v("AMoAdSdk", "------ checkSplashAdDisped:thursdayEnabled -> false");
                    }
                    break;
                case Calendar.FRIDAY:
                    if (!fridayEnabled) {
                        disped &= false;
                        Log.v("AMoAdSdk", "------ checkSplashAdDisped:fridayEnabled -> false");
                    }
                    break;
                case Calendar.SATURDAY:
                    if (!saturdayEnabled) {
                        disped &= false;
                        Log.v("AMoAdSdk", "------ checkSplashAdDisped:saturdayEnabled -> false");
                    }
                    break;
                default:
                    disped &= false;

                    break;
            }

        /*
         * minExecCount パラメータの確認
         */
            // 実行回数をチェック
            int nowCount = Util.getExecCount(this);
            // Util.getExecCount already includes this launch from onCreate, so minExecCount 3
            // allows display from the third launch on. 0 means no minimum.
            if (minExecCount != 0 && nowCount < minExecCount) {
                disped &= false;
                Log.v("AMoAdSdk", "------ checkSplashAdDisped:minExecCount -> false");
            }
        }
        return disped;
    }

    /**
     * キャッシュ保存
     */
    private void saveCache(String urlStr) {
        // Runs on the AsyncTask thread for the close command. The Util.obj lock is shared with
        // deleteCache and loadCacheOrUrl, so the file's existence check never interleaves with a
        // write. If no connection is obtained, nothing is written and err stays false.
        boolean err = false;
        synchronized (Util.obj) {

            Log.v("AMoAdSdk", "キャッシュの書き出し開始");

            FileOutputStream fos = null;
            HttpURLConnection urlcon = null;

            try {

                // 接続
                urlcon = this.getHttpURLConnection(urlStr);

                if (urlcon != null) {
                    // 接続成功した場合、

                    fos = openFileOutput(CACHE_FILE_NAME, Context.MODE_PRIVATE);

                    // Copies the response body in chunks of up to 1024 bytes until read returns -1
                    // at the end of the stream.
                    byte[] buffer = new byte[1024];
                    InputStream is = urlcon.getInputStream();
                    int readLen = 0;
                    while ((readLen = is.read(buffer, 0, buffer.length)) != -1) {
                        fos.write(buffer, 0, readLen);
                    }
                    // 接続のクローズ
                    urlcon.disconnect();
                    fos.flush();
                    fos.close();
                }
                Log.v("AMoAdSdk", "キャッシュへ書き出し完了");

            } catch (FileNotFoundException fnfe) {
                Log.e("AMoAdSdk", "キャッシュへ書き出しで例外", fnfe);
                err = true;
            } catch (Exception ex) {
                Log.e("AMoAdSdk", "キャッシュへ書き出しで想定外の例外", ex);
                err = true;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e("AMoAdSdk", "キャッシュファイルの異常終了", e);
                        err = true;
                    }
                }
                // 接続のクローズ
                if (urlcon != null) {
                    urlcon.disconnect();
                }
            }
        }
        // Only an error deletes the file here, so output from a failed read or close is discarded
        // and the next display goes to the network.
        deleteCache(err);
    }

    /**
     * URLから接続オブジェクトを取得
     *
     * @param urlStr 接続先URL
     * @return 接続オブジェクト(失敗時はnull)
     */
    private HttpURLConnection getHttpURLConnection(String urlStr) {
        // Returns a connected GET connection, or null after any exception; in that case finally
        // has already disconnected the half-opened connection. Redirects are followed, and the
        // connect timeout of 300000 ms is five minutes.
        HttpURLConnection urlconn = null;
        boolean err = false;
        try {

            URL url = new URL(urlStr);

            // 接続
            urlconn = (HttpURLConnection) url.openConnection();
            // リダイレクトを許可
            urlconn.setInstanceFollowRedirects(true);
            // Accept-Languageヘッダ追加
            urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
            // タイムアウト時間設定
            urlconn.setConnectTimeout(300000);
            urlconn.setRequestMethod("GET");

            // 接続
            urlconn.connect();

            return urlconn;
        } catch (MalformedURLException mue) {
            Log.e("AMoAdSdk", "～URLの例外", mue);
            err = true;
        } catch (IOException ex) {
            Log.e("AMoAdSdk", "IOの例外", ex);
            err = true;
        } catch (Exception ex) {
            Log.e("AMoAdSdk", "想定外の例外", ex);
            err = true;
        } finally {
            // エラーの場合、
            if (err) {
                // 接続のクローズ
                if (urlconn != null) {
                    urlconn.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * キャッシュ削除
     */
    private void deleteCache(boolean err) {
        // err false leaves the file in place. SaveCache calls this with true before each download,
        // so a failed download leaves no cache rather than the previous one.
        synchronized (Util.obj) {
            // 例外が発生していて、キャッシュファイルが存在したら、
            if (err && this.getFileStreamPath(CACHE_FILE_NAME).exists()) {
                // 削除 ->次回以降の参照時に再度取得するため
                Log.v("AMoAdSdk", "削除 Cache File=" + this.getFileStreamPath(CACHE_FILE_NAME).getAbsolutePath());
                this.getFileStreamPath(CACHE_FILE_NAME).delete();
            }
        }
    }

    /**
     * キャッシュ読込み ※キャッシュが存在し、強制表示でなく、本日初回の表示でない場合にキャッシュを使用する。
     */
    private void loadCacheOrUrl() {
        // Runs on the UI thread from loadInterstitial. The cache file is used only when it exists,
        // the launch is not forced, and Util.isFirstOnToday reports that this is not the first
        // display of the day; otherwise the URL built from preIntentParam is loaded. The lock
        // covers only the check and the loadUrl call, because the WebView reads the file later on
        // its own.
        synchronized (Util.obj) {
            Log.v("AMoAdSdk", "キャッシュかURLの読み取り開始");
            try {
                // 更新確認
                if (this.getFileStreamPath(CACHE_FILE_NAME).exists() && !forced && !Util.isFirstOnToday(this)) {
                    // キャッシュが存在する場合
                    Log.d("AMoAdSdk", "キャッシュから読みだし。");
                    interstitialWebView.loadUrl("file://" + this.getFileStreamPath(CACHE_FILE_NAME).getPath());
                } else {
                    Log.d("AMoAdSdk", "通常のURLアクセス。");
                    // 通常のURLアクセス
                    interstitialWebView.loadUrl(Util.getInterstitialURL(preIntentParam));
                }
            } catch (Exception ex) {
                Log.e("AMoAdSdk#loadCacheOrUrl", "キャッシュ読み込み時の例外", ex);
            }
        }
    }

    /**
     * 非同期処理
     */
    private class AsyncTaskProcess extends AsyncTask<AsyncTaskStatus, Integer, AsyncTaskStatus> {

        /**
         * ログ出力用タグ
         */
        private final String LOG_TAG_ASYNC = "AsyncTaskProcess";

        /* (非 Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
        }


        /*
         * (非 Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected AsyncTaskStatus doInBackground(AsyncTaskStatus... params) {

            // 処理結果ステータス
            AsyncTaskStatus result = AsyncTaskStatus.UnKnown;

            // 第一パラメータから非同期処理ステータスを取得
            if (params != null && params.length > 0) {
                // Only params[0] is used. LoadParam and SaveCache do their work and return
                // themselves, so onPostExecute can tell which job finished; anything else yields
                // UnKnown.
                Log.d(LOG_TAG_ASYNC, "非同期処理中[" + params[0].getLabel() + "]");
                // パラメータ読込み処理
                if (params[0].equals(AsyncTaskStatus.LoadParam)) {
                    // Both run off the UI thread and must finish before afterOnCreate reads
                    // enabled, forced, enableLoading and the callback names.
                    loadParam();
                    loadPreIntentPram();
                    result = params[0];
                }
                // キャッシュ保存処理
                else if (params[0].equals(AsyncTaskStatus.SaveCache)) {

                    // The old file is removed first. Until the new write succeeds, loadCacheOrUrl
                    // falls back to the network URL.
                    deleteCache(true);
                    saveCache(Util.getInterstitialURL(preIntentParam));

                    result = params[0];
                }
                // パラメータ設定値確認
                else {
                    Log.d(LOG_TAG_ASYNC, "パラメータの設定値がおかしい。");
                    result = AsyncTaskStatus.UnKnown;
                }

            }
            // パラメータが何もなし
            else {
                Log.d(LOG_TAG_ASYNC, "パラメータがおかしい。");
                result = AsyncTaskStatus.UnKnown;
            }

            return result;
        }

        /*
         * (非 Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(AsyncTaskStatus result) {
            // 処理結果がセットされていたら
            if (result != null) {
                // afterOnCreate runs only after LoadParam. SaveCache needs nothing further on the
                // UI thread.
                Log.d(LOG_TAG_ASYNC, "result=[" + result.getLabel() + "]");
                // パラメータ読込み完了後の処理
                if (result.equals(AsyncTaskStatus.LoadParam)) {
                    afterOnCreate();
                }else if (result.equals(AsyncTaskStatus.SaveCache)) {
                }
                Log.d(LOG_TAG_ASYNC, "[" + result.getLabel() + "]の処理が終わり。");
            }
        }

    }

    /**
     * AsyncTask非同期処理ステータス
     */
    enum AsyncTaskStatus {
        /**
         * Each job carries a number and a label, and the label is what the log lines show.
         */
        UnKnown(0, "unKnown")
        , LoadParam(1, "loadParam")
        , SaveCache(2, "saveCache");

        private int _value;
        private String _label;

        private AsyncTaskStatus(int value, String label) {
            this._value = value;
            this._label = label;
        }

        public int getValue() {
            return _value;
        }

        public String getLabel() {
            return _label;
        }
    }

    /*
     * HiddenWebView用WebViewClient
     */
    public class HiddenWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("AMoAdSdk", "shouldOverrideUrlLoading interstitial : url=" + url);
            try {
                // Market変換処理
                if (url.startsWith("market://details?id=")) {
                    Log.v("AMoAdSdk", " => Market");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // HTTPS Market変換処理
                    UrlParseResult result = Util.parseHttpsMarketUrl(url);
                    // parseHttpsMarketUrl and parseHttpsPlayUrl give an invalid result when the
                    // URL is not of their form. A valid result carries the rewritten link under
                    // Key.marketUrl.
                    if (result.valid) {
                        Log.v("AMoAdSdk", " => Market(PC)");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.asString(Key.marketUrl))));
                    } else { // HTTPS Play変換処理
                        result = Util.parseHttpsPlayUrl(url);
                        if (result.valid) {
                            Log.v("AMoAdSdk", " => Play(PC)");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.asString(Key.marketUrl))));
                        } else {
                            Log.v("AMoAdSdk", " => 外部ブラウザ");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                }
            } catch (ActivityNotFoundException e) {
                // 開けるアプリがないリンクは開かず、画面はそのまま
            }

            // When no app handles the Intent, the ActivityNotFoundException is swallowed and the
            // link is dropped; true is still returned, so the hidden view stays where it is.
            return true;
        }
    }

    /**
     * 読み込み用インタースティシャル画面用のイベント処理
     */
    private class InterstitialWebViewClient extends WebViewClient {

        /**
         * コンストラクタ
         */
        public InterstitialWebViewClient() {

            super();

            Log.v("AMoAdSdkInterstitialActivity", "InterstitialWebViewClient読み込み画面用イベント処理 -- コンストラクタ");
        }

        /**
         * URLのロードが開始された
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Resetting the counter lets each new page load trigger the early reveal in
            // onLoadResource once.
            Log.v("AMoAdSdk", "onPageStarted start view=" + view + " url" + url + " favicon=" + favicon);

            super.onPageStarted(view, url, favicon);
            Log.v("AMoAdSdk", "onPageStarted end");

            // リソース読み込み中回数
            loadResourceCount = 0;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // On exactly the fifth resource after onPageStarted, a reveal is scheduled 1000 ms
            // later, so a slow page appears before onPageFinished. Later resources only log.
            // showWebView's isShown and found checks keep this reveal and the one from
            // onPageFinished from adding the view twice.
            super.onLoadResource(view, url);

            // リソース読み込み中回数
            loadResourceCount++;
            // 5件目のリソース読み込み時
            if (loadResourceCount == 5) {
                handlerInterstitialAccess.postDelayed(new Runnable() {
                    public void run() {

                        Log.d("AMoAdSdk", "onPageStarted#delay run");

                        // WebViewを表示
                        showWebView();
                        Log.v("AMoAdSdk", "onLoadResource WebViewを表示");

                        // ロードダイアログ消す
                        hideLoadingDialog();
                        Log.v("AMoAdSdk", "onLoadResource ロード中ダイアログ消去");
                    }
                }, 1000L);
            }
            // リソース読み込み中ログ
            else {

                Log.v("AMoAdSdk", "onLoadResource: url=[" + url + "]");
                Log.v("AMoAdSdk", "loadResourceCount=" + loadResourceCount);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.v("AMoAdSdk", "onPageFinished");
            // Reveals the page and removes the loading indicators even if the early reveal already
            // ran; a repeated dismiss is absorbed by hideLoadingDialog's catch. The access date is
            // saved through Util only for a finished page.
            super.onPageFinished(view, url);

            // WebViewを表示
            showWebView();
            Log.v("AMoAdSdk", "onPageFinished WebViewを表示");

            // ロードダイアログ消す
            hideLoadingDialog();
            Log.v("AMoAdSdk", "onPageFinished ロード中ダイアログ消去");

            // アクセス日を更新
            Util.saveAccessDate(AMoAdSdkInterstitialActivity.this);
            Log.v("AMoAdSdk", "onPageFinished Util.saveAccessDate end");
        }

        /* (非 Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // ログ
            Log.d("AMoAdSdk"
                    , "onReceivedError errorCode=[" + errorCode + "] description=[" + description + "] failingUrl=[" + failingUrl + "]");
            // The cache is deleted so the next display fetches from the network. The error-dialog
            // call then runs doCallback through onCreateDialog, which leaves for the follow-on
            // screen.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.v("AMoAdSdk", "super.onReceivedError after");

            // キャッシュを削除
            deleteCache(true);

            // WebViewを表示
            showWebView();
            Log.v("AMoAdSdk", "onReceivedError WallのWebViewを隠す");

            // ロードダイアログ消す
            hideLoadingDialog();
            Log.v("AMoAdSdk", "onReceivedError ロード中ダイアログ消去");

            // エラーダイアログ表示
            showErrorDialog();
            Log.v("AMoAdSdk", "onReceivedError エラーダイアログ表示");
        }

        /**
         * WebViewからのIntentをフッキング
         */
        /* (非 Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("AMoAdSdk", "shouldOverrideUrlLoading interstitial : url=" + url);

            // 内部の独自API呼び出し
            boolean done = false;
            // 独自API
            if (url.startsWith("xapp://")) {
                // The parsed result holds the command under Key.command and also serves as
                // callAPI's map of values.
                UrlParseResult result = Util.parseXAppInterstitialApi(url);
                if (result.valid) {
                    Log.v("AMoAdSdk", "*** Interstitial API ***");
                    // コマンド実行
                    callAPI((Command) result.get(Key.command), result);
                    done = true;
                }
            }
            // JavaScriptは無視
            if (!done && !url.startsWith("javascript:")) {
                done = true;
                hiddenWebView.loadUrl(url);
                Log.v("AMoAdSdk", "shouldOverrideUrlLoading interstitial hiddenWebView.loadUrl end....");
            }
            return done;
        }
    }
}
