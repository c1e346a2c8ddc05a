package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app against the stub server, reached through the proxy setting, and puts the state
 * that the app keeps in static fields back as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String CONFIG = "/u/scripts/get_config.php", LOG = "/u/scripts/send_log.php",
            REVIEW = "/u/scripts/send_review.php", ICONS = "/ic/";
    static String fileConfig;

    @Before
    public void freshProcess() throws Exception {
        int port = StubServer.start(0);
        // The first test keeps the config the stub server started with. Later tests put it back,
        // so one test's edits do not leak into the next.
        if (fileConfig == null) fileConfig = StubServer.config;
        StubServer.config = fileConfig;
        for (String script : new String[]{CONFIG, LOG, REVIEW, ICONS}) StubServer.received(script).clear();
        // The app's fixed http URLs go to the stub server through the proxy, unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));

        // Static fields outlive a single test, so each one the tests touch is reset here.
        Container.warning = Container.hc = Container.lastActivity = "";
        Container.sound_i_ok = Container.sound_i_on_off = false;
        Container.sound_i = null;
        Container.celsius = Container.fahrenheit = Container.heartRate = 0;
        // -1 marks "no config applied yet", which launch waits on.
        Framework.iconsAmount = -1;
        Ads.adCount = 0;
        Ads.ad_max = 3;
        Ads.returnAdType = 0;
        Ads.interstitialWeights.clear();
        Ads.admobWeights.clear();
        Ads.startAppWeights.clear();
        for (String map : new String[]{"banner_can_be_loaded_list", "banner_objects", "unused_banner_list", "d_banner_list"})
            ((Map<?, ?>) ReflectionHelpers.getStaticField(Ads.class, map)).clear();
        ReflectionHelpers.setStaticField(Ads.class, "ad_counter", 0);
        MessageI.choosen = false;
    }

    /**
     * Starts Framework as the launcher does, with Picasso's memory cache as new as the process,
     * and waits until the config has been applied.
     */
    static Framework launch() {
        // A new Picasso singleton starts with an empty memory cache. Otherwise icons loaded by an
        // earlier test would not be requested again.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Framework framework = (Framework) Robolectric.buildActivity(Framework.class, intent).setup().get();
        // Returns only after the config answer has been applied.
        waitFor(() -> Framework.iconsAmount >= 0);
        return framework;
    }

    static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Lets a store app answer the market link to this app, and gives that link. */
    static Intent storeInstalled(Activity activity) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        // Without a resolver for the market link, the app cannot open it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        return market;
    }

    /** Starts the activity that the last one asked for. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Builds whatever class the intent names, passing on the intent's extras.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets background work and the main looper run until done holds, for at most 10 s. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The sleep gives background threads real time. idleFor then runs what they posted
                // and moves the main looper's clock by 100 ms per round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
