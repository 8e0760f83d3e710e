package jp.zalteren.admediation.adapters;

import android.view.ViewGroup;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;
import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;

/**
 * ZalteRen AdMediationAdapter<br>
 */
public class AMoAdAdapter extends AdMediationAdapter {

	private AMoAdView adView;

	public int interval;

	public String sid;

	/**
	 * Adapter is enable
	 * sid:Attribute
	 * interval:Attribute
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError, Exception {
		// Naming the class literals makes the JVM resolve the AMoAd classes, so a missing SDK
		// surfaces here as NoClassDefFoundError. The null tests themselves always pass.
		return AMoAdView.class != null
			&& AdCallback.class != null;
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#willDestroy()
	 */
	public void willDestroy() {
		AdMediationUtil.log_start("AMoAdAdapter:willDestroy()");
		super.willDestroy();
		init();
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#init()
	 */
	protected void init() {
		AdMediationUtil.log_start("AMoAdAdapter:init()");
		// The callback is detached before the view is dropped, so that view no longer calls into
		// this adapter.
		if (null != this.adView) this.adView.setCallback(null);
		this.adView = null;
		this.interval = 0;
		// With sid cleared, isExistAdNetwork() is false until setSid() runs again. Every failed
		// request also clears it, because adFailed() calls init().
		this.sid = null;
	} // end init()

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#isExistAdNetwork()
	 */
	public boolean isExistAdNetwork() {
		AdMediationUtil.log_start("AMoAdAdapter:isExistAdNetwork()");
		return null != this.sid
			&& !"".equals(this.sid);
	} // end isExistAdNetwork()

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#getAd()
	 */
	public void getAd() {
		AdMediationUtil.log_start("AMoAdAdapter:getAd()");

		// A null or empty sid counts as a failed request, so the mediation view rolls over to the
		// next network.
		if(!this.isExistAdNetwork()) {
			this.adFailed(null);
			return;
		}

		//AdDeatilView is Created
		this.isAddedSuperView = false;
		// The mediation view is held weakly. If it has been collected, no request is made and no
		// rollover happens.
		AdMediationView view_weak_ref = this.adMediationViewReference.get();
		if (null == view_weak_ref) {
			AdMediationUtil.log_error("adMediationViewReference.get() == null");
			return;
		}
		this.adView = new AMoAdView(view_weak_ref.getContext());
		this.adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.adView.setCallback(new AMoAdCallback());
		this.adView.setContentSizeIdentifier(2);
		this.adView.setSid(sid);
		this.adView.requestFreshAd();

		AdMediationUtil.log_end("AMoAdAdapter:getAd()");

	} // end getAd()

	/**
	 * getter of SiteID
	 * @return SiteID
	 */
	public String getSid() { return this.sid; }

	/**
	 * setter of SiteID
	 * @param sid Site ID
	 */
	public void setSid(String sid) { this.sid = sid; }

	/**
	 * getter of Interval
	 * @return Interval
	 */
	public int getInterval() { return this.interval; }

	/**
	 * setter of Interval
	 * @param interval Interval
	 */
	public void setInterval(int interval) { this.interval = interval; }

	/**
	 * AmoAdView Failed Callback
	 * @param adView AMoAd Advertising<br>
	 */
	private void adFailed(final AMoAdView adView) {
		AdMediationUtil.log_start("AMoAdAdapter:adFailed()");

		// init
		this.init();

		// AdMediationView rollover
		AdMediationView view_weak_ref = this.adMediationViewReference.get();
		if (null == view_weak_ref) {
			AdMediationUtil.log_error("adMediationViewReference.get() == null");
			return;
		}
		view_weak_ref.rollover();
	} // end adFailed

	/**
	 * AmoAdView Received Callback
	 * @param adView AMoAd Advertising<br>
	 */
	private void adReturned(final ViewGroup adView) {
		AdMediationUtil.log_start("AMoAdAdapter:adReturned()");
		// Only the first received ad of a request is posted. getAd() resets the flag, so a later
		// receipt on the same view is ignored.
		if (!this.isAddedSuperView) {
			AdMediationView view_weak_ref = this.adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}
			// The view is added through the mediation view's handler, so the add runs on that
			// handler's looper thread and not inside the SDK callback.
			view_weak_ref.handler.post(new AdMediationView.ViewAdRunnable(view_weak_ref, adView));
			this.isAddedSuperView = true;
		}
	} // end adReturned()

	/**
	 * AmoAdView Call Back<br>
	 */
	class AMoAdCallback implements AdCallback {

		/**
		 * came interactive ad
		 */
		public void didReceiveAd() {
			AdMediationUtil.log_start("AMoAdAdapter:didReceiveAd()");
			AMoAdAdapter.this.adReturned(AMoAdAdapter.this.adView);
		}

		/**
		 * there were no advertisements
		 */
		public void didReceiveEmptyAd() {
			AdMediationUtil.log_start("AMoAdAdapter:didReceiveEmptyAd()");
			AMoAdAdapter.this.adFailed(AMoAdAdapter.this.adView);
		}

		/**
		 * Some error has occurred
		 */
		public void didFailToReceiveAdWithError() {
			AdMediationUtil.log_start("AMoAdAdapter:didFailToReceiveAdWithError()");
			AMoAdAdapter.this.adFailed(AMoAdAdapter.this.adView);
		}

	} // end AMoAdCallback

} // end Class
