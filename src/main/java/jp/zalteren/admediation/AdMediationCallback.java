package jp.zalteren.admediation;

/**
 * ZalteRen AdMediation Callback<br>
 * Set on AdMediationView.callback by the app: told when an ad opens or closes a full screen.
 */
public interface AdMediationCallback {

	/** an ad opened a full screen (browser, video player) */
	void onPresentScreen();

	/** the full screen an ad opened was closed */
	void onDismissScreen();

} // end Interface
