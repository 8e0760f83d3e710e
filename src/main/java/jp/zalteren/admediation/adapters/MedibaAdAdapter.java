/*
 * Connects a Mediba MasAdView to the mediation chain. getAd requires a non-empty sid and a live
 * Activity, creates the MasAdView on that Activity, attaches a MedibaAdListener and starts it. The
 * listener's adReturned posts the view to the AdMediationView handler once per request, while a
 * failed first or refreshed load resets the adapter through init and calls rollover. Internal
 * browser and video player events are passed on to the mediation view's callback as present-screen
 * or dismiss-screen.
 */
package jp.zalteren.admediation.adapters;

import android.app.Activity;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;

import mediba.ad.sdk.android.openx.MasAdListener;
import mediba.ad.sdk.android.openx.MasAdView;

/**
 * ZalteRen AdMediationAdapter<br>
 */
public class MedibaAdAdapter extends AdMediationAdapter {

	/** Advertising Adapter */
	private MasAdView adView = null;

	/** MedibaAd Adapter Listner */
	private MedibaAdListener adListner = null;

	/**
	 * Site id; null or empty means this network is not configured, and init sets it back to null.
	 */
	public String sid = null;

	/**
	 * Adapter is enable<br>
	 * sid:Attribute
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError, Exception {
		// If the Mediba SDK is absent at runtime, resolving these class literals throws
		// NoClassDefFoundError; a normal return is always true.
		return MasAdListener.class != null
			&& MasAdView.class != null;
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#willDestroy()
	 */
	public void willDestroy() {
		AdMediationUtil.log_start("MedibaAdAdapter:willDestroy()");
		super.willDestroy();
		init();
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#init()
	 */
	protected void init() {
		AdMediationUtil.log_start("MedibaAdAdapter:init()");

		// Advertising Close
		if(null != this.adView) this.adView.setAdListener(null);
		// The listener is detached first, then the view is stopped and destroyed, so a discarded
		// view can no longer call adFailed or adReturned.
		if(null != this.adView) {
			this.adView.stop();
			this.adView.destroy();
		}
		this.adView = null;
		// Clearing sid makes isExistAdNetwork false, so after any failure this adapter is skipped
		// until setSid is called again.
		this.sid = null;
	} // end init()

	/**
	 * MedibaAd Adapter Getter
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#getAd()
	 */
	public void getAd() {
		AdMediationUtil.log_start("MedibaAdAdapter:getAd()");

		// is MedibaAd Enabled ?
		if(!this.isExistAdNetwork()) {
			// The same steps as the listener's adFailed, done inline: reset, then roll over to the
			// next network.
			this.init();

			AdMediationView view_weak_ref = this.adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}
			view_weak_ref.rollover();
			return;
		}

		//AdDeatilView is Created
		this.isAddedSuperView = false;
		// A fresh listener is made for each request; its adReturned and adFailed work on the outer
		// adapter's fields.
		this.adListner = new MedibaAdListener();

		AdMediationView view_weak_ref = this.adMediationViewReference.get();
		if (null == view_weak_ref) {
			AdMediationUtil.log_error("adMediationViewReference.get() == null");
			return;
		}
		// MasAdView is built from the Activity rather than the mediation view's context, so
		// without a live Activity the request is dropped without rollover.
		Activity activity = this.activityReference.get();
		if (null == activity) {
			AdMediationUtil.log_error("activityReference.get() == null");
			return;
		}
		this.adView = new MasAdView(activity);
		this.adView.setSid(sid);
		this.adView.setAdListener(this.adListner);
		// Sid and listener are set before start, so both are in place when loading begins.
		this.adView.start();

	} // end getAd()

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#isExistAdNetwork()
	 */
	public boolean isExistAdNetwork() {
		AdMediationUtil.log_start("MedibaAdAdapter:isExistAdNetwork()");
		return (this.sid != null && !"".equals(this.sid));
	} // end isExistAdNetwork()

	/** Getter of SpotID */
	public String getSid() { return this.sid; }
	/** Setter of SpotID */
	public void setSid(String sid) { this.sid = sid; }

	/** MedibaAd Ad Listener Class */
	private class MedibaAdListener extends MasAdListener {

		/**
		 * MedibaAd Received Callback
		 */
		public void onReceiveAd() {
			AdMediationUtil.log_start("MedibaAdAdapter:onReceiveAd");
			adReturned(adView);
		} // end onReceiveAd()

		/**
		 * MedibaAd Failed Callback
		 */
		public void onFailedToReceiveAd() {
			AdMediationUtil.log_start("MedibaAdAdapter:onFailedToReceiveAd");
			adFailed(adView);
		} // end onFailedToReceiveAd()

		/**
		 * MedibaAd Received Rererfresh Callback
		 */
		public void onReceiveRefreshedAd() {
			// A refreshed ad only logs; the view is not posted again.
			AdMediationUtil.log_start("MedibaAdAdapter:onReceiveRefreshedAd");
		}

		/**
		 * MedibaAd Failed Rererfresh Callback
		 */
		public void onFailedToReceiveRefreshedAd() {
			AdMediationUtil.log_start("MedibaAdAdapter:onFailedToReceiveRefreshedAd");
			// A failed refresh is handled like a failed first load: reset and roll over.
			adFailed(adView);
		}

		/**
		 * MedibaAd AdView Failed Callback
		 * @param adView MedibaAd Advertising<br>
		 */
		private void adFailed(final MasAdView adView) {
			// init here is the outer adapter's, so it detaches this listener and destroys the view
			// before rollover; the adView parameter is not read.
			AdMediationUtil.log_start("MedibaAdAdapter:adFailed()");

			// init
			init();

			// AdMediationView rollover
			AdMediationView view_weak_ref = adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}
			view_weak_ref.rollover();
		} // end adFailed

		/**
		 * MedibaAd AdView Received Callback
		 * @param adView MedibaAd Advertising<br>
		 */
		private void adReturned(final MasAdView adView) {
			AdMediationUtil.log_start("MedibaAdAdapter:adReturned()");
			// isAddedSuperView belongs to the outer adapter and is set to false by getAd, so each
			// request posts the view at most once.
			if (!isAddedSuperView) {
				AdMediationView view_weak_ref = adMediationViewReference.get();
				if (null == view_weak_ref) {
					AdMediationUtil.log_error("adMediationViewReference.get() == null");
					return;
				}
				view_weak_ref.handler.post(new AdMediationView.ViewAdRunnable(view_weak_ref, adView));
				isAddedSuperView = true;
			}
		} // end adReturned()

		/**
		 * MedibaAd Listener<br>
		 */
	    public void onInternalBrowserClose() {
			// Browser open and video start map to onPresentScreen, browser close and video end to
			// onDismissScreen; callback may be null, so each forward is guarded.
			AdMediationUtil.log_start("MedibaAdAdapter:onInternalBrowserClose");
			AdMediationView view_weak_ref = adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}

			// Callback
			if(null != view_weak_ref.callback)
				view_weak_ref.callback.onDismissScreen();
	    }

	    public void onInternalBrowserOpen() {
			AdMediationUtil.log_start("MedibaAdAdapter:onInternalBrowserOpen");
			AdMediationView view_weak_ref = adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}

			// Callback
			if(null != view_weak_ref.callback)
				view_weak_ref.callback.onPresentScreen();
	    }

	    /**
	     * Video end is reported the same way as browser close.
	     */
	    public void onVideoPlayerEnd() {
			AdMediationUtil.log_start("MedibaAdAdapter:onVideoPlayerEnd");
			AdMediationView view_weak_ref = adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}

			// Callback
			if(null != view_weak_ref.callback)
				view_weak_ref.callback.onDismissScreen();
	    }

	    /**
	     * Video start is reported the same way as browser open.
	     */
	    public void onVideoPlayerStart() {
			AdMediationUtil.log_start("MedibaAdAdapter:onVideoPlayerStart");
			AdMediationView view_weak_ref = adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}

			// Callback
			if(null != view_weak_ref.callback)
				view_weak_ref.callback.onPresentScreen();
	    }

	}// end MedibaAdListener

} // end Class
