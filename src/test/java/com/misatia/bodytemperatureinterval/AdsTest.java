/*
 * Checks interstitial pacing, the weighted choice of ad network, the banner fallback, the consent
 * path and the return ad. It sets Ads' static fields directly and reaches its private members
 * through ReflectionHelpers. Shows are counted through Probe rather than by watching a network,
 * since each show asks for the application context once. Each test relies on AppTestBase having
 * emptied the weight lists, because weights only appends to them.
 */
package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AdsTest extends AppTestBase {

    /** Asking for the application context is the first thing StartApp's interstitial and return ad do. */
    static class Probe extends Activity {
        /**
         * Rises by one per request for the application context, so comparing it before and after a
         * call tells whether that call showed an ad.
         */
        int asked;

        @Override
        public Context getApplicationContext() {
            asked++;
            return RuntimeEnvironment.getApplication();
        }
    }

    /**
     * Appends rather than replaces, so the lists must start empty; adCount follows the
     * interstitial list's length.
     */
    private static void weights(Integer[] interstitial, Integer[] admob, Integer[] startApp) {
        Ads.interstitialWeights.addAll(Arrays.asList(interstitial));
        Ads.admobWeights.addAll(Arrays.asList(admob));
        Ads.startAppWeights.addAll(Arrays.asList(startApp));
        Ads.adCount = interstitial.length;
    }

    @Test
    public void adMaxPacesTheInterstitials() {
        weights(new Integer[]{0, 1, 0, 0}, new Integer[]{0, 0, 0, 0}, new Integer[]{0, 0, 0, 0});
        Probe probe = new Probe();
        Ads.ad_max = -1;
        // One probe runs through all three settings, so counts carry over: -1 never shows, 0 shows
        // on every call (1, 2, 3), and 1 shows on every other call, taking asked from 3 to 4, 4,
        // 5, 5.
        assertEquals(List.of(0, 0, 0), shownAfterEachCall(probe, 3));
        Ads.ad_max = 0;
        assertEquals(List.of(1, 2, 3), shownAfterEachCall(probe, 3));
        Ads.ad_max = 1;
        assertEquals(List.of(4, 4, 5, 5), shownAfterEachCall(probe, 4));
    }

    private static List<Integer> shownAfterEachCall(Probe probe, int calls) {
        List<Integer> shown = new ArrayList<>();
        for (int call = 0; call < calls; call++) {
            Ads.showInterstitial(probe);
            shown.add(probe.asked);
        }
        return shown;
    }

    @Test
    public void theDrawSkipsZeroWeightsAndUnusedNetworks() {
        weights(new Integer[]{3, 0, 5, 2}, new Integer[]{0, 0, 0, 0}, new Integer[]{0, 0, 0, 0});
        // Network 4 is marked unused, so its weight of 2 drops out and only 8 of 3 + 0 + 5 + 2 is
        // left to draw from.
        HashSet<Integer> unused = ReflectionHelpers.getStaticField(Ads.class, "unused_interstitial");
        unused.clear();
        unused.add(4);
        ((List<?>) ReflectionHelpers.getStaticField(Ads.class, "d_interstitial")).clear();
        assertEquals(8, (int) ReflectionHelpers.callStaticMethod(Ads.class, "calculateSumForValue",
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Activity.class, null)));
        int[] networks = new int[9];
        for (int k = 0; k < networks.length; k++)
            networks[k] = ReflectionHelpers.callStaticMethod(Ads.class, "calculateUsing",
                    ClassParameter.from(int.class, k), ClassParameter.from(int.class, 0), ClassParameter.from(Activity.class, null));
        // Draws 0 to 2 land on network 1 (weight 3) and 3 to 7 on network 3 (weight 5). Network 2
        // has weight 0 and is never chosen, and 8, past the sum, gives -1.
        assertEquals("[1, 1, 1, 3, 3, 3, 3, 3, -1]", Arrays.toString(networks));
    }

    @Test
    public void aBannerThatFailsFallsBackToAnotherNetwork() {
        weights(new Integer[]{0, 0, 0, 0}, new Integer[]{0, 0, 0, 0}, new Integer[]{0, 1, 1, 0});
        IntervalIActivity interval = start(IntervalIActivity.class);
        // Only positions 1 and 2 of the StartApp weights are set; the ad view must show at once
        // and a StartApp Banner must end up as the root layout's last child.
        ReflectionHelpers.callStaticMethod(Ads.class, "bannerShow",
                ClassParameter.from(int.class, 3), ClassParameter.from(Activity.class, interval));
        assertEquals(View.VISIBLE, interval.findViewById(R.id.fAdView).getVisibility());
        RelativeLayout root = interval.findViewById(R.id.root);
        waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof Banner);
    }

    @Test
    public void aConsentFormThatFailsToLoadStillStartsTheAds() {
        Framework framework = launch();
        // Cleared first so that a non-null value afterwards can only come from requestConsent
        // having gone on to set up the ads.
        ReflectionHelpers.setStaticField(Ads.class, "admob_interstitial_ad", null);
        ReflectionHelpers.callStaticMethod(Ads.class, "requestConsent", ClassParameter.from(Activity.class, framework));
        assertNotNull(ReflectionHelpers.getStaticField(Ads.class, "admob_interstitial_ad"));
    }

    @Test
    public void theReturnAdIsStartAppsAndOnlyForType1() {
        Probe probe = new Probe();
        // Type 1 is tried last, so a show from 0 or 2 would already raise the count above 1.
        for (int type : new int[]{0, 2, 1}) {
            Ads.returnAdType = type;
            Ads.showReturnInterstitial(probe);
        }
        assertEquals(1, probe.asked);
    }
}
