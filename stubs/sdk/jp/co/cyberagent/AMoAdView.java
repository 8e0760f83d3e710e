// Stand-in for the AMoAd ad SDK (an ad service, not rebuilt): no server is asked. A request
// answers on the main looper: a null or empty sid fails, a sid in NO_FILL gets no ad, any other
// sid makes this view the ad, a solid orange banner.
package jp.co.cyberagent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class AMoAdView extends FrameLayout {

    /** sids that get no ad; filled only by a test's or the example's own call */
    public static final Set<String> NO_FILL = new HashSet<>();

    private AdCallback callback;

    private String sid;

    public AMoAdView(Context context) {
        super(context);
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /** the stand-in has one banner size */
    public void setContentSizeIdentifier(int identifier) {
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void requestFreshAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (sid == null || sid.isEmpty()) {
                callback.didFailToReceiveAdWithError();
            } else if (NO_FILL.contains(sid)) {
                callback.didReceiveEmptyAd();
            } else {
                setBackgroundColor(0xFFFF8C00);
                callback.didReceiveAd();
            }
        });
    }
}
