// Stand-in for the nend ad SDK (an ad service, not rebuilt): no server is asked. loadAd()
// answers on the main looper: a null or empty apiKey, a negative spotId or one in NO_FILL gets
// no ad; any other makes this view the ad, a solid red banner that reports its clicks.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class NendAdView extends View {

    /** spotIds that get no ad; filled only by a test's or the example's own call */
    public static final Set<Integer> NO_FILL = new HashSet<>();

    private final int spotId;

    private final String apiKey;

    private NendAdListener listener;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (apiKey == null || apiKey.isEmpty() || spotId < 0 || NO_FILL.contains(spotId)) {
                listener.onFailedToReceiveAd(this);
                return;
            }
            setBackgroundColor(0xFFD03030);
            setOnClickListener(v -> {
                if (listener != null) listener.onClick(this);
            });
            listener.onReceiveAd(this);
        });
    }
}
