package jp.zalteren.android.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * ZalteRen Android Util<br>
 */
public class ZalterenUtils {

	/** Banner height (dp) */
	public static final int AD_HEIGHT_DIP = 50;

	/**
	 * Banner height in pixels for this context's screen
	 * @param context Context
	 * @return 50dp in pixels
	 */
	public static int adHeightPixels(Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AD_HEIGHT_DIP,
				context.getResources().getDisplayMetrics());
	}

} // end Class
