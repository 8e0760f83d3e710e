package jp.zalteren.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.AMoAdView;
import jp.co.imobile.android.AdView;
import mediba.ad.sdk.android.openx.MasAdView;
import net.nend.android.NendAdView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class AdMediationViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final List<String> events = new ArrayList<>();

    /**
     * The NO_FILL sets are static, so a sid added in one test would starve that network in every
     * later test unless it is cleared here.
     */
    @After
    public void clearNoFill() {
        AMoAdView.NO_FILL.clear();
        MasAdView.NO_FILL.clear();
    }

    /** lays out a view with these attributes (id, value, ...) as a layout does, and runs the looper */
    private AdMediationView layOut(Object... attributes) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Attributes go in id, value pairs: an odd count throws ArrayIndexOutOfBoundsException,
        // and a pair that is not an Integer then a String throws ClassCastException.
        for (int i = 0; i < attributes.length; i += 2) {
            builder.addAttribute((Integer) attributes[i], (String) attributes[i + 1]);
        }
        AdMediationView view = new AdMediationView(activity, builder.build());
        view.callback = new AdMediationCallback() {
            public void onPresentScreen() { events.add("present"); }
            public void onDismissScreen() { events.add("dismiss"); }
        };
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** the ad the view shows: i-mobile's comes in a wrapper layout */
    private static View ad(AdMediationView view) {
        assertEquals(1, view.getChildCount());
        View child = view.getChildAt(0);
        // Compares the exact class, so only a plain LinearLayout is unwrapped; AMoAdView, itself a
        // FrameLayout, comes back as it is.
        return child.getClass() == LinearLayout.class ? ((ViewGroup) child).getChildAt(0) : child;
    }

    @Test
    public void showsAMoAdAd() {
        assertTrue(ad(layOut(R.attr.amoad_sid, "amoad-1", R.attr.amoad_interval, "60")) instanceof AMoAdView);
    }

    @Test
    public void showsIMobileAd() {
        View ad = ad(layOut(R.attr.imobile_mediaId, "10", R.attr.imobile_spotId, "20"));
        assertTrue(ad instanceof AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void showsMedibaAd() {
        assertTrue(ad(layOut(R.attr.mediba_sid, "mediba-1")) instanceof MasAdView);
    }

    @Test
    public void showsNendAd() {
        assertTrue(ad(layOut(R.attr.nend_apiKey, "key", R.attr.nend_spotId, "30")) instanceof NendAdView);
    }

    @Test
    public void firstNetworkWithAnAdIsShown() {
        Object[] all = {R.attr.amoad_sid, "amoad-1", R.attr.imobile_mediaId, "10", R.attr.imobile_spotId, "20",
                R.attr.mediba_sid, "mediba-1", R.attr.nend_apiKey, "key", R.attr.nend_spotId, "30"};
        assertTrue(ad(layOut(all)) instanceof AMoAdView);
        AMoAdView.NO_FILL.add("amoad-1");
        View ad = ad(layOut(all));
        assertTrue(ad instanceof AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void rollsOverUnconfiguredFailingAndNoFillNetworksInOrder() throws Exception {
        // an empty sid is not configured; i-mobile's -2 is configured (only -1 is unset) and its SDK
        // fails; Mediba has no fill; nend's spotId 0 is accepted
        MasAdView.NO_FILL.add("mediba-1");
        AdMediationView view = layOut(R.attr.amoad_sid, "", R.attr.imobile_mediaId, "-2", R.attr.imobile_spotId, "20",
                R.attr.mediba_sid, "mediba-1", R.attr.nend_apiKey, "key", R.attr.nend_spotId, "0");
        assertTrue(ad(view) instanceof NendAdView);
        assertTrue(events.isEmpty());

        // an unconfigured Mediba asks nothing more once it has rolled over: nend stays the one asked last
        view = layOut(R.attr.mediba_sid, "", R.attr.nend_apiKey, "key", R.attr.nend_spotId, "30");
        assertTrue(ad(view) instanceof NendAdView);
        // Reads the private int field current by reflection, so renaming it or changing its type
        // breaks this test; counting AMoAd as 0 in the order above, 3 is nend.
        Field current = AdMediationView.class.getDeclaredField("current");
        current.setAccessible(true);
        assertEquals(3, current.getInt(view));
    }

    @Test
    public void iMobileWithAnUnsetIdRollsOver() {
        assertTrue(ad(layOut(R.attr.imobile_mediaId, "10", R.attr.mediba_sid, "mediba-1")) instanceof MasAdView);
    }

    @Test
    public void fullScreenEventsReachTheCallback() {
        ad(layOut(R.attr.nend_apiKey, "key", R.attr.nend_spotId, "30")).performClick();
        assertEquals("[present]", events.toString());

        events.clear();
        ad(layOut(R.attr.mediba_sid, "mediba-1")).performClick();
        assertEquals("[present]", events.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[present, dismiss]", events.toString());
    }

    @Test
    public void detachingReleasesTheAdapters() {
        AdMediationView view = new AdMediationView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.amoad_sid, "amoad-1").build());
        activity.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getChildCount());
    }
}
