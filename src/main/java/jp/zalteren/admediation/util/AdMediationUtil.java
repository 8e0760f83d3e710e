/*
 * Thin wrappers over android.util.Log under one tag: method starts and ends and plain messages at
 * debug level, errors at error level.
 */
package jp.zalteren.admediation.util;

import android.util.Log;

/**
 * ZalteRen AdMediation Log Util<br>
 */
public class AdMediationUtil {

	/** Log Tag */
	public static final String TAG = "AdMediation";

	public static void log(String message) { Log.d(TAG, message); }

	public static void log_start(String method) { Log.d(TAG, "start " + method); }

	public static void log_end(String method) { Log.d(TAG, "end " + method); }

	public static void log_error(String message) { Log.e(TAG, message); }

} // end Class
