package com.amoad.amoadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Settings, counts, the network's server and URL parsing of the interstitial
 */
public class Util {

    /** lock of the cache file */
    public static final Object obj = new Object();

    /** meta-data of the host app: its app key */
    public static final String META_APP_KEY = "com.amoad.amoadsdk.AppKey";

    /** meta-data of the host app: the base URL of the network's server */
    public static final String META_SERVER_URL = "com.amoad.amoadsdk.ServerUrl";

    /**
     * Name of the private SharedPreferences file; the three constants below are its keys.
     */
    private static final String PREFERENCES = "com.amoad.amoadsdk";
    private static final String EXEC_COUNT = "execCount";
    private static final String SHOW_COUNT = "showCount";
    private static final String ACCESS_DATE = "accessDate";

    private static final String MARKET_URL = "https://market.android.com/details?";
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?";
    private static final String XAPP = "xapp://";

    /**
     * These stay as they are until startInitialize finds meta-data, and the URL builders use them
     * as they stand.
     */
    private static String appKey = null;
    private static String serverUrl = null;

    /**
     * Package-visible and not final: the test swaps in a Random whose nextInt always returns 1.
     */
    static Random random = new Random();

    /**
     * Reads the app key and the server's URL from the host app's meta-data
     */
    public static void startInitialize(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none; both fields then keep their
            // earlier values.
            if (meta != null) {
                // a numeric android:value comes as an Integer
                Object key = meta.get(META_APP_KEY);
                appKey = key == null ? null : key.toString();
                // Bundle.getString returns null for a value that is not a String, unlike the
                // toString() read of the app key above.
                serverUrl = meta.getString(META_SERVER_URL);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // Failure is only logged, and the earlier appKey and serverUrl are kept.
            Log.e("AMoAdSdk", "meta-data", ex);
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getExecCount(Context context) {
        return preferences(context).getInt(EXEC_COUNT, 0);
    }

    public static void setExecCount(Context context, int count) {
        // commit() writes to disk before it returns, unlike apply().
        preferences(context).edit().putInt(EXEC_COUNT, count).commit();
    }

    public static int getShowCount(Context context) {
        return preferences(context).getInt(SHOW_COUNT, 0);
    }

    public static void setShowCount(Context context, int count) {
        preferences(context).edit().putInt(SHOW_COUNT, count).commit();
    }

    /** remembers today as the day the interstitial page was last loaded */
    public static void saveAccessDate(Context context) {
        preferences(context).edit().putString(ACCESS_DATE, day(new Date())).commit();
    }

    /** true unless the interstitial page was already loaded today */
    public static boolean isFirstOnToday(Context context) {
        // A missing date reads as null, which never equals a formatted day, so the very first load
        // counts as the first of the day.
        return !day(new Date()).equals(preferences(context).getString(ACCESS_DATE, null));
    }

    public static boolean isSameDay(Date a, Date b) {
        return day(a).equals(day(b));
    }

    private static String day(Date date) {
        // Days are compared as yyyyMMdd text in the default time zone. Locale.US keeps the digits
        // ASCII. A new formatter per call is used because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /** a random number from 0 to n - 1 */
    public static int createRandom(int n) {
        // n must be positive, or nextInt throws IllegalArgumentException; with n = 3 the result is
        // 0, 1 or 2.
        return random.nextInt(n);
    }

    /**
     * Loads the settings of the app key from the server: a key=value&... body
     * @return the settings; valid is false when they could not be loaded
     */
    public static UrlParseResult loadInterstitialParam(String appKey) {
        UrlParseResult result = new UrlParseResult();
        try {
            // The body is trimmed so that a trailing newline does not stick to the last value. Any
            // failure, whether network, non-200 status or a bad URL, goes to the catch and leaves
            // valid false.
            putKeys(result, parseQuery(get(serverUrl + "/param?appKey=" + encode(appKey)).trim()));
            // Set only once parsing has finished; an empty body still gives valid true with no
            // values, because "" splits into one pair without '='.
            result.valid = true;
        } catch (Exception ex) {
            Log.e("AMoAdSdk", "loadInterstitialParam", ex);
        }
        return result;
    }

    /** the interstitial page's URL, with the Intent's parameters */
    public static String getInterstitialURL(HashMap<String, String> params) {
        StringBuilder url = new StringBuilder(serverUrl + "/interstitial?appKey=" + encode(appKey));
        // Parameters follow the HashMap's iteration order, not the order they were put in; each
        // name and value is encoded, so {"a": "b c"} appends &a=b+c.
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return url.toString();
    }

    public static String getWallURL() {
        return serverUrl + "/wall?appKey=" + encode(appKey);
    }

    /** sends a click log to the server, off the main thread */
    public static void sendClick(String appKey, String name, String appendix) {
        // The URL is built on the caller's thread; the new thread only sends it, nothing waits for
        // it, and its failures are only logged.
        final String url = serverUrl + "/click?appKey=" + encode(appKey) + "&name=" + encode(name)
                + "&appendix=" + encode(appendix);
        new Thread(() -> {
            try {
                get(url);
            } catch (IOException ex) {
                Log.e("AMoAdSdk", "sendClick", ex);
            }
        }).start();
    }

    /** https://market.android.com/details?id=X: marketUrl market://details?id=X */
    public static UrlParseResult parseHttpsMarketUrl(String url) {
        return parseMarketUrl(url, MARKET_URL);
    }

    /** https://play.google.com/store/apps/details?id=X: marketUrl market://details?id=X */
    public static UrlParseResult parseHttpsPlayUrl(String url) {
        return parseMarketUrl(url, PLAY_URL);
    }

    private static UrlParseResult parseMarketUrl(String url, String prefix) {
        UrlParseResult result = new UrlParseResult();
        if (url.startsWith(prefix)) {
            String id = parseQuery(url.substring(prefix.length())).get("id");
            // A missing or empty id leaves the result invalid and empty.
            if (id != null && !id.isEmpty()) {
                result.put(Key.marketUrl, "market://details?id=" + id);
                result.valid = true;
            }
        }
        return result;
    }

    /**
     * xapp://COMMAND?key=value&...: valid when COMMAND names a Command
     */
    public static UrlParseResult parseXAppInterstitialApi(String url) {
        UrlParseResult result = new UrlParseResult();
        if (!url.startsWith(XAPP)) return result;
        String api = url.substring(XAPP.length());
        int query = api.indexOf('?');
        Command command;
        try {
            command = Command.valueOf(query < 0 ? api : api.substring(0, query));
        } catch (IllegalArgumentException ex) {
            return result;
        }
        // Query values go in before the command, so a query key named command is overwritten by
        // the parsed Command.
        if (query >= 0) putKeys(result, parseQuery(api.substring(query + 1)));
        result.put(Key.command, command);
        result.valid = true;
        return result;
    }

    /** puts the values whose names are Keys */
    private static void putKeys(UrlParseResult result, Map<String, String> values) {
        for (Map.Entry<String, String> value : values.entrySet()) {
            try {
                // Key.valueOf throws for any name that is not a Key; that value is logged at
                // verbose level and skipped. Values stay Strings, and the M accessors parse them
                // when read.
                result.put(Key.valueOf(value.getKey()), value.getValue());
            } catch (IllegalArgumentException ex) {
                Log.v("AMoAdSdk", "unknown key " + value.getKey());
            }
        }
    }

    private static Map<String, String> parseQuery(String query) {
        // A repeated name keeps the position it first had but takes its last value.
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops a pair with no '=' or with an empty name ("=x"); "a=" gives a with an
            // empty value. Name and value are decoded only after splitting, so an encoded '&' or
            // '=' inside a value survives.
            if (eq > 0) values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return values;
    }

    /** GET: the body of a 200 answer */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second connect and read timeouts; a timeout surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 throws, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1 KB at a time until end of stream; the body is decoded as UTF-8 whatever
            // charset the answer declares.
            for (int read; (read = in.read(buffer)) != -1; ) body.write(buffer, 0, read);
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the throw for a non-200 status.
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // null becomes "", so a missing key gives "appKey="; URLEncoder turns a space into
            // '+'.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this exception is not expected.
            throw new IllegalStateException(ex);
        }
    }

    private static String decode(String value) {
        try {
            // A malformed escape such as "%zz" throws IllegalArgumentException, and the raw text
            // is kept instead.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            return value;
        }
    }
}
