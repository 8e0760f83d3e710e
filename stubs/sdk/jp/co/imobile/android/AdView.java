// Stand-in for the i-mobile ad SDK (an ad service, not rebuilt): no server is asked. start()
// answers on the main looper unless stop() came first: a negative id fails, a spotId in NO_FILL
// gets NOT_FOUND_AD, any other makes this view the ad, a solid blue banner.
package jp.co.imobile.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class AdView extends View {

    /** spotIds that get no ad; filled only by a test's or the example's own call */
    public static final Set<Integer> NO_FILL = new HashSet<>();

    private final int mediaId;

    private final int spotId;

    private AdViewRequestListener listener;

    private boolean started;

    private AdView(Context context, int mediaId, int spotId) {
        super(context);
        this.mediaId = mediaId;
        this.spotId = spotId;
    }

    public static AdView create(Context context, int mediaId, int spotId) {
        return new AdView(context, mediaId, spotId);
    }

    public void setOnRequestListener(AdViewRequestListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started || listener == null) return;
            if (mediaId < 0 || spotId < 0) {
                listener.onFailed(new AdRequestResult(AdRequestResultType.FAILED), this);
            } else if (NO_FILL.contains(spotId)) {
                listener.onFailed(new AdRequestResult(AdRequestResultType.NOT_FOUND_AD), this);
            } else {
                setBackgroundColor(0xFF1E5AC8);
                listener.onCompleted(new AdRequestResult(AdRequestResultType.SUCCEED_DELIVER), this);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
