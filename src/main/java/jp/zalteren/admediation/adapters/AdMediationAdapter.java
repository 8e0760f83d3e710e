package jp.zalteren.admediation.adapters;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import jp.zalteren.admediation.AdMediationView;

/**
 * ZalteRen AdMediationAdapter<br>
 * One ad network in an AdMediationView. The view hands itself in with setAdMediationView(),
 * asks for an ad with getAd(), and calls willDestroy() when it goes away.
 */
public abstract class AdMediationAdapter {

	/** the mediation view that shows this network's ad */
	protected WeakReference<AdMediationView> adMediationViewReference = new WeakReference<AdMediationView>(null);

	/** the Activity that holds the mediation view */
	protected WeakReference<Activity> activityReference = new WeakReference<Activity>(null);

	/** true once the ad of the current request is posted to the mediation view */
	protected boolean isAddedSuperView = false;

	/**
	 * setter of the mediation view (and of its Activity)
	 * @param view AdMediationView
	 */
	public void setAdMediationView(AdMediationView view) {
		this.adMediationViewReference = new WeakReference<AdMediationView>(view);
		Context context = view.getContext();
		this.activityReference = new WeakReference<Activity>(context instanceof Activity ? (Activity) context : null);
	}

	/**
	 * The mediation view goes away: the references are released
	 */
	public void willDestroy() {
		this.adMediationViewReference.clear();
		this.activityReference.clear();
	}

	/** releases the SDK view and clears the settings */
	protected abstract void init();

	/** @return true when this network is configured */
	public abstract boolean isExistAdNetwork();

	/** requests an ad; the mediation view rolls over when none comes */
	public abstract void getAd();

} // end Class
