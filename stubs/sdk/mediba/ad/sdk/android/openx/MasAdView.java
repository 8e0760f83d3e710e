// Stand-in for the MedibaAd SDK (an ad service, not rebuilt): no server is asked. start()
// answers on the main looper unless stop() or destroy() came first: a null or empty sid, or one
// in NO_FILL, gets no ad; any other makes this view the ad, a solid green banner. A click on it
// opens the stand-in browser, which closes on the next looper turn.
package mediba.ad.sdk.android.openx;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class MasAdView extends View {

    /** sids that get no ad; filled only by a test's or the example's own call */
    public static final Set<String> NO_FILL = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MasAdListener listener;

    private String sid;

    private boolean started;

    public MasAdView(Activity activity) {
        super(activity);
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAdListener(MasAdListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        handler.post(() -> {
            if (!started || listener == null) return;
            if (sid == null || sid.isEmpty() || NO_FILL.contains(sid)) {
                listener.onFailedToReceiveAd();
                return;
            }
            setBackgroundColor(0xFF2E9E3E);
            setOnClickListener(v -> {
                if (listener == null) return;
                listener.onInternalBrowserOpen();
                handler.post(() -> {
                    if (listener != null) listener.onInternalBrowserClose();
                });
            });
            listener.onReceiveAd();
        });
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        stop();
        listener = null;
    }
}
