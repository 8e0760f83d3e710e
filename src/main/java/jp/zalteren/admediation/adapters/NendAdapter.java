package jp.zalteren.admediation.adapters;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/**
 * ZalteRen AdMediationAdapter<br>
 */
public class NendAdapter extends AdMediationAdapter{
	/** AppID */
	public String apiKey;

	/** SpotID */
	public int spotId;

	/** Nend Adapter */
	private NendAdView adView;

	/**
	 * Adapter is enable<br>
	 * apiKey:Attribute
	 * spotId:Attribute
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError, Exception {
		// Naming the class literal makes the JVM resolve NendAdView. Only this one class is
		// checked.
		return NendAdView.class != null;
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#willDestroy()
	 */
	public void willDestroy() {
		AdMediationUtil.log_start("NendAdapter:willDestroy()");
		super.willDestroy();
		init();
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#init()
	 */
	protected void init() {
		AdMediationUtil.log_start("NendAdapter:init()");

		// Advertising Close
		if(null != this.adView) this.adView.setListener(null);
		this.adView = null;
		// -1 fails the 0 <= spotId test. After init(), which every failure runs, both setSpotId()
		// and setApiKey() must be called again.
		this.spotId = -1;
		this.apiKey = null;
	} // end init()

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#isExistAdNetwork()
	 */
	public boolean isExistAdNetwork() {
		AdMediationUtil.log_start("NendAdapter:isExistAdNetwork()");
		// spotId 0 is accepted and any negative value is rejected. apiKey must be non-null and
		// non-empty.
		return null != this.apiKey
				&& !"".equals(this.apiKey)
				&& 0 <= this.spotId;
	} // end isExistAdNetwork()

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#getAd()
	 */
	public void getAd() {
		AdMediationUtil.log_start("NendAdapter:getAd()");

		// is NendAdapter Enabled ?
		if(!this.isExistAdNetwork()) {
			this.adFailed(null);
		} else {

			//AdDeatilView is Created
			this.isAddedSuperView = false;
			AdMediationView view_weak_ref = this.adMediationViewReference.get();
			// If the mediation view has been collected, no request is made and no rollover
			// happens.
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
			} else {

				this.adView = new NendAdView(view_weak_ref.getContext(), this.spotId, this.apiKey);
				
				// onClick uses the mediation view captured at request time, not a fresh read of
				// the weak reference.
				this.adView.setListener(new NendAdListener() {

					@Override
					public void onReceiveAd(NendAdView adView) {
						adReturned(adView);
					}

					@Override
					public void onFailedToReceiveAd(NendAdView adView) {
						adFailed(adView);
					}

					public void onClick(NendAdView adView) {
						// A click is reported as onPresentScreen, and only when a callback is set.
						if (null != view_weak_ref.callback)
							view_weak_ref.callback.onPresentScreen();
					}

				});

				// The view is posted before loadAd(). Because the flag is set here, adReturned()
				// adds nothing for this request.
				view_weak_ref.handler.post(new AdMediationView.ViewAdRunnable(view_weak_ref, this.adView));
				this.isAddedSuperView = true;

				// get Adveritising
				this.adView.loadAd();

				AdMediationUtil.log_end("NendAdapter:getAd()");
			}
		}
	} // end getAd()


	/**
	 * nend AdView Failed Callback
	 * @param adView Nend Advertising<br>
	 */
	private void adFailed(final NendAdView adView) {
		// The view is released first, then the mediation view rolls over to the next network.
		AdMediationUtil.log_start("NendAdapter:adFailed()");

		// init
		this.init();

		// AdMediationView rollover
		AdMediationView view_weak_ref = this.adMediationViewReference.get();
		if (null == view_weak_ref) {
			AdMediationUtil.log_error("adMediationViewReference.get() == null");
			return;
		}
		view_weak_ref.rollover();
	} // end adFailed()

	/**
	 * nend AdView Received Callback
	 * @param adView Nend Advertising<br>
	 */
	private void adReturned(final NendAdView adView) {
		AdMediationUtil.log_start("NendAdapter:adReturned()");
		if (!this.isAddedSuperView) {
			AdMediationView view_weak_ref = this.adMediationViewReference.get();
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
				return;
			}
			view_weak_ref.handler.post(new AdMediationView.ViewAdRunnable(view_weak_ref, adView));
			this.isAddedSuperView = true;
		}
	} // end adReturned()

	/**
	 * getter of AppID
	 * @return AppID
	 */
	public String getApiKey() {
		return this.apiKey;
	} // end getApiKey()

	/**
	 * setter of AppID
	 * @param apiKey AppID
	 */
	public void setApiKey(String apiKey) {
		this.apiKey= apiKey;
	} // end setApiKey()

	/**
	 * getter of SpotID
	 * @return SpotID
	 */
	public int getSpotId() {
		return this.spotId;
	} // end getSpotId()

	/**
	 * setter of SpotID
	 * @param spotId spotId
	 */
	public void setSpotId(int spotId) {
		this.spotId = spotId;
	} // end setSpotId()

} // end Class
