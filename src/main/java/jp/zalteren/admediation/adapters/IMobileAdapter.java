/*
 * Wraps the i-mobile SDK AdView as one network in the mediation chain. getAd checks that both ids
 * are set, builds a LinearLayout whose height comes from ZalterenUtils.adHeightPixels, puts the
 * AdView inside it, posts the wrapper to the AdMediationView's handler, and then starts the
 * request. The anonymous listener sends failures to adFailed, which resets the adapter and calls
 * rollover on the mediation view, and sends delivered or house ads to adReturned. The mediation
 * view is reached only through adMediationViewReference, so each path checks it for null first.
 */
package jp.zalteren.admediation.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;
import jp.zalteren.android.utils.ZalterenUtils;
import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdRequestResultType;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

/**
 * ZalteRen AdMediationAdapter<br>
 */
public class IMobileAdapter extends AdMediationAdapter {

	/** Media Id */
	public int mediaId = -1;
	/** spot Id */
	public int spotId = -1;

	/** Advertising Adapter */
	private AdView adView = null;

	/** Advertising Parent Layout Setting */
	private LinearLayout iMobileParentView = null;
	private ViewGroup.LayoutParams iMobileParentViewLayoutParams = null;
	
	/**
	 * Adapter is enable<br>
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError, Exception {
		// If the i-mobile library is absent at runtime, resolving these class literals throws
		// NoClassDefFoundError; when the method returns normally, the result is always true.
		return AdView.class != null
			&& AdViewRequestListener.class != null
			&& AdRequestResult.class != null
			&& AdRequestResultType.class != null;
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#willDestroy()
	 */
	public void willDestroy() {
		AdMediationUtil.log_start("IMobileAdapter:willDestroy()");
		super.willDestroy();
		init();
	}

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#init()
	 */
	protected void init() {
		AdMediationUtil.log_start("IMobileAdapter:init()");

		// Advertising Close
		if(null != this.adView) this.adView.setOnRequestListener(null);
		// The listener is cleared before the view is stopped, so a view being discarded can no
		// longer reach adFailed or adReturned.
		if(null != this.adView) {
			this.adView.stop();
			this.adView.setVisibility(View.GONE);
			this.adView.stop();
		}
		this.adView = null;

		// Both ids go back to -1, the unset value that isExistAdNetwork tests, so after init (also
		// reached from adFailed) the adapter reports no network until both setters are called
		// again.
		this.spotId = -1;
		this.mediaId = -1;
	} // end init()

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#isExistAdNetwork()
	 */
	public boolean isExistAdNetwork() {
		AdMediationUtil.log_start("IMobileAdapter:isExistAdNetwork()");
		// Both ids must differ from -1; for example mediaId 10 with spotId -1 gives false, and
		// getAd then takes the adFailed path.
		return -1 != this.spotId
			&& -1 != this.mediaId;
	} // end isExistAdNetwork()

	/**
	 * @see jp.zalteren.admediation.adapters.AdMediationAdapter#getAd()
	 */
	public void getAd() {

		// With no ids configured, adFailed(null) resets the adapter and hands over to the next
		// network via rollover.
		if(!this.isExistAdNetwork()) {
			this.adFailed(null);
		} else {
			//AdDeatilView is Created
			this.isAddedSuperView = false;
			AdMediationView view_weak_ref = this.adMediationViewReference.get();
			// If the mediation view has been collected, the method only logs; no ad is requested
			// and no rollover happens.
			if (null == view_weak_ref) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
			} else {

				// Parent Layout Setting
				this.iMobileParentView = new LinearLayout(view_weak_ref.getContext());
				// The wrapper fills its parent's width. Its height comes from
				// ZalterenUtils.adHeightPixels() for this context. The same params object is also
				// given to the ad view.
				this.iMobileParentViewLayoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ZalterenUtils.adHeightPixels(view_weak_ref.getContext()));
				this.iMobileParentView.setLayoutParams(this.iMobileParentViewLayoutParams);
				AdMediationUtil.log("iMobileParentViewLayoutParams = " + this.iMobileParentViewLayoutParams.toString());
				AdMediationUtil.log("iMobileParentViewLayoutParams.width = " + this.iMobileParentViewLayoutParams.width);
				AdMediationUtil.log("iMobileParentViewLayoutParams.height = " + this.iMobileParentViewLayoutParams.height);
	
		        // Advertising Setting
		        this.adView = AdView.create(view_weak_ref.getContext(), this.mediaId , this.spotId);
		        // Reusing the wrapper's params gives the AdView the same parent-filling width and
		        // ad height.
		        this.adView.setLayoutParams(this.iMobileParentViewLayoutParams);
		  
		        // Advertising Listener Setting
		        AdViewRequestListener listener = new AdViewRequestListener() {
		            public void onFailed(AdRequestResult result, AdView sender) {
		                // NOT_FOUND_AD and every other failure result both end in adFailed; the
		                // branches differ only in the log line.
		                if (result.getResult() == AdRequestResultType.NOT_FOUND_AD) {
		                    // 広告なし
		                	Log.v("SampleActivity", "広告なし");
		                	IMobileAdapter.this.adFailed(sender);
		                    
		                } else {
		                   // 失敗
		                	IMobileAdapter.this.adFailed(sender);
		               }
		            }
		  
		            public void onCompleted(AdRequestResult result, AdView sender) {
		                // SUCCEED_HOUSE_AD and SUCCEED_DELIVER both go to adReturned; the two
		                // click results are left without action.
		                if (result.getResult() == AdRequestResultType.SUCCEED_HOUSE_AD) {
		                    // 自社広告
		        			IMobileAdapter.this.adReturned(sender);
		                } else if (result.getResult() == AdRequestResultType.SUCCEED_DELIVER) {
		                    // 成功
		        			IMobileAdapter.this.adReturned(sender);
		                } else if (result.getResult() == AdRequestResultType.SUCCEED_CLICK_HOUSE_AD) {
		                	// クリック
		                } else if (result.getResult() == AdRequestResultType.SUCCEED_CLICK) {
		                	// クリック
		                }
		            }
		  
		        };
		  
		        // Advertising Listener Setting
		        this.adView.setOnRequestListener( listener );
		  
		        // Add Parent View
		        this.iMobileParentView.addView(adView);
		  
		        // add Layout
		        view_weak_ref.handler.post(new AdMediationView.ViewAdRunnable(view_weak_ref, iMobileParentView));
		        // The wrapper is posted before any ad arrives, so the flag is set here; adReturned
		        // then sees it true and posts nothing more, which keeps the ad from being added
		        // twice.
		        this.isAddedSuperView = true;
	
		        // get Adveritising
		        this.adView.start();
			}
		}
	} // end getAd()

	/**
	 * iMobile AdView Failed Callback
	 * @param adView iMobile Advertising<br>
	 */
	private void adFailed(final AdView adView) {
		// init runs first, so the ids and the view are cleared before control passes to the next
		// network; the adView argument is not read.
		AdMediationUtil.log_start("IMobileAdapter:adFailed()");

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
	 * iMobile AdView Received Callback
	 * @param adView iMobile Advertising<br>
	 */
	private void adReturned(final AdView adView) {
		AdMediationUtil.log_start("IMobileAdapter:adReturned()");
		// getAd sets this flag to false at the start of each request, so this guard allows at most
		// one post per request.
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
	 * MediaId Getter
	 * @return mediaId
	 */
	public int getMediaId() {return this.mediaId; }

	/**
	 * MediaId Setter
	 */
	public void setMediaId(int mediaId) {this.mediaId = mediaId;}

	/**
	 * SpotId Getter
	 * @return spotId
	 */
	public int getSpotId() {return this.spotId; }

	/**
	 * spotId Setter
	 */
	public void setSpotId(int spotId) {this.spotId = spotId;}

} // end Class
