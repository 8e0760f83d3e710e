package jp.zalteren.admediation;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.zalteren.admediation.adapters.AMoAdAdapter;
import jp.zalteren.admediation.adapters.AdMediationAdapter;
import jp.zalteren.admediation.adapters.IMobileAdapter;
import jp.zalteren.admediation.adapters.MedibaAdAdapter;
import jp.zalteren.admediation.adapters.NendAdapter;
import jp.zalteren.admediation.util.AdMediationUtil;

/**
 * ZalteRen AdMediationView<br>
 * Shows the banner of the first network that delivers one, in the order AMoAd, i-mobile,
 * MedibaAd, nend. The networks are set with the view's XML attributes.
 */
public class AdMediationView extends LinearLayout {

	/** Handler of the main looper: the adapters post their ad views here */
	public Handler handler = new Handler(Looper.getMainLooper());

	/** full-screen events of the ads, set by the app */
	public AdMediationCallback callback;

	/** the adapters of the enabled networks, in order */
	private final List<AdMediationAdapter> adapters = new ArrayList<AdMediationAdapter>();

	/** index of the adapter asked last */
	private int current = 0;

	public AdMediationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AdMediationUtil.log_start("AdMediationView()");

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdMediationView);
		if (isEnable(AMoAdAdapter::isEnableAdapter)) {
			AMoAdAdapter adapter = new AMoAdAdapter();
			adapter.setSid(a.getString(R.styleable.AdMediationView_amoad_sid));
			adapter.setInterval(a.getInt(R.styleable.AdMediationView_amoad_interval, -1));
			adapters.add(adapter);
		}
		if (isEnable(IMobileAdapter::isEnableAdapter)) {
			IMobileAdapter adapter = new IMobileAdapter();
			adapter.setMediaId(a.getInt(R.styleable.AdMediationView_imobile_mediaId, -1));
			adapter.setSpotId(a.getInt(R.styleable.AdMediationView_imobile_spotId, -1));
			adapters.add(adapter);
		}
		if (isEnable(MedibaAdAdapter::isEnableAdapter)) {
			MedibaAdAdapter adapter = new MedibaAdAdapter();
			adapter.setSid(a.getString(R.styleable.AdMediationView_mediba_sid));
			adapters.add(adapter);
		}
		if (isEnable(NendAdapter::isEnableAdapter)) {
			NendAdapter adapter = new NendAdapter();
			adapter.setApiKey(a.getString(R.styleable.AdMediationView_nend_apiKey));
			adapter.setSpotId(a.getInt(R.styleable.AdMediationView_nend_spotId, -1));
			adapters.add(adapter);
		}
		a.recycle();

		for (AdMediationAdapter adapter : adapters) adapter.setAdMediationView(this);
		if (!adapters.isEmpty()) adapters.get(0).getAd();
	}

	/**
	 * Asks an adapter class's static isEnableAdapter(): a network whose SDK is missing is left out
	 */
	private static boolean isEnable(Callable<Boolean> isEnableAdapter) {
		try {
			return isEnableAdapter.call();
		} catch (NoClassDefFoundError e) {
			AdMediationUtil.log_error("SDK not found: " + e.getMessage());
		} catch (Exception e) {
			AdMediationUtil.log_error("SDK not usable: " + e);
		}
		return false;
	}

	/**
	 * The current network has no ad: the next one is asked. After the last, nothing more is asked.
	 */
	public void rollover() {
		AdMediationUtil.log_start("AdMediationView:rollover()");
		if (++current < adapters.size()) adapters.get(current).getAd();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		for (AdMediationAdapter adapter : adapters) adapter.willDestroy();
	}

	/**
	 * Puts an ad view in the mediation view in place of the last one
	 */
	public static class ViewAdRunnable implements Runnable {

		private final AdMediationView adMediationView;

		private final View adView;

		public ViewAdRunnable(AdMediationView adMediationView, View adView) {
			this.adMediationView = adMediationView;
			this.adView = adView;
		}

		public void run() {
			adMediationView.removeAllViews();
			adMediationView.addView(adView);
		}
	}

} // end Class
