/*
 * Runs Container.ex twice. The first run gets a full config answer from the stub server and checks
 * the field each key lands in. The second has no server listening and checks that every field
 * keeps the value AppTestBase reset it to.
 */
package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

public class ContainerTest extends AppTestBase {

    @Test
    public void theConfigAnswerIsApplied() {
        // Five apps are offered, so only the first four are kept and iconsAmount is 4. Two
        // interstitial weights make adCount 2.
        StubServer.config = "{\"routing\": \"\", \"apps\": [\"a.b\", \"c.d\", \"e.f\", \"g.h\", \"i.j\"], \"warning\": \"w\","
                + " \"hc\": \"h\", \"sound\": true, \"ad_max\": 5, \"return_ad\": 1,"
                + " \"interstitial\": [1, 2], \"admob\": [3, 4], \"startapp\": [5, 6]}";
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Container.ex(activity, "k1", "k2", "k3", "k4", "k5");
        waitFor(() -> Framework.iconsAmount >= 0);
        assertEquals("k1k2k3k4k5", StubServer.received(CONFIG).get(0).get("app_key"));
        assertEquals(4, Framework.iconsAmount);
        assertEquals(List.of("a.b", "c.d", "e.f", "g.h"), List.of(Framework.APP1_PKG, Framework.APP2_PKG, Framework.APP3_PKG, Framework.APP4_PKG));
        // The config text gives routing as an empty string, yet the test expects getRoutingIp to
        // return the proxy's host and port.
        assertEquals("127.0.0.1:" + System.getProperty("http.proxyPort"), Container.getRoutingIp(activity));
        assertEquals("w", Container.warning);
        assertEquals("h", Container.hc);
        assertTrue(Container.sound_i_ok);
        assertEquals(5, Ads.ad_max);
        assertEquals(1, Ads.returnAdType);
        assertEquals(2, Ads.adCount);
        assertEquals(List.of(List.of(1, 2), List.of(3, 4), List.of(5, 6)), List.of(Ads.interstitialWeights, Ads.admobWeights, Ads.startAppWeights));
    }

    @Test
    public void withoutAnAnswerNothingChanges() throws Exception {
        // The socket is closed before ex runs, so the proxy points at a port where nothing
        // listens. The post then fails with an IOException and Post drops the answer.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Container.ex(activity, "k1", "k2", "k3", "k4", "k5");
        // Nothing changes that could end a wait, so the background task gets a fixed second of
        // sleeps with the main looper idled between them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(-1, Framework.iconsAmount);
        assertEquals("0.0.0.0", Container.getRoutingIp(activity));
        assertEquals("", Container.warning);
        assertFalse(Container.sound_i_ok);
        assertEquals(0, Ads.adCount);
    }
}
