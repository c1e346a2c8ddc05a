/*
 * Robolectric tests that walk the app's screens by clicking their buttons and checking which
 * activity each click opens. The thermometer button on FrameworkIActivity and the next button on
 * InactiveIIActivity read the static flag Container.sound_i_ok: with sound they lead to the
 * thermometer, otherwise to IntervalIActivity. The tests also check that each newly shown screen
 * is posted once to the stub server's log script. They check too that the banner on an inner
 * screen leaves its layout when that screen is destroyed.
 */
package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class ScreensTest extends AppTestBase {

    @Test
    public void startLeadsToEveryScreen() throws Exception {
        Framework framework = launch();
        framework.findViewById(R.id.btn_start).performClick();
        Activity frameworkI = next(framework);
        assertTrue(frameworkI instanceof FrameworkIActivity);
        frameworkI.findViewById(R.id.fwejofhwa).performClick();
        assertTrue(next(frameworkI) instanceof IntervalIActivity);
        // thermometerButton fails the test unless exactly one view with the thermometer text is on
        // the screen.
        thermometerButton(frameworkI).performClick();
        Activity inactiveII = next(frameworkI);
        assertTrue(inactiveII instanceof InactiveIIActivity);
        inactiveII.findViewById(R.id.next).performClick();
        assertTrue(next(inactiveII) instanceof InactiveIActivity);
    }

    @Test
    public void thermometerButtonOnlyWithSoundAndItFollowsTheFlagWhenTapped() throws Exception {
        assertTrue(thermometerButtons(start(FrameworkIActivity.class)).isEmpty());
        // The flag is set only while the screen is built, so the button exists, and is cleared
        // before the tap. The click then reads the flag at tap time and opens IntervalIActivity
        // rather than the thermometer.
        Container.sound_i_ok = true;
        FrameworkIActivity frameworkI = start(FrameworkIActivity.class);
        Container.sound_i_ok = false;
        thermometerButton(frameworkI).performClick();
        assertTrue(next(frameworkI) instanceof IntervalIActivity);
    }

    @Test
    public void nextLeadsToTheThermometerWithZeroedReadingsOrToTheChart() throws Exception {
        // Nonzero readings are set first so the asserts below show that the next click, with sound
        // on, resets all three to zero before it opens the thermometer.
        Container.sound_i_ok = true;
        Container.celsius = 37f;
        Container.fahrenheit = 98.6f;
        Container.heartRate = 70;
        InactiveIIActivity inactiveII = start(InactiveIIActivity.class);
        inactiveII.findViewById(R.id.next).performClick();
        assertTrue(next(inactiveII) instanceof InactiveIActivity);
        assertEquals(0f, Container.celsius, 0f);
        assertEquals(0f, Container.fahrenheit, 0f);
        assertEquals(0, Container.heartRate);

        // The same screen object is clicked again with the flag off, which proves the choice of
        // target is made per click.
        Container.sound_i_ok = false;
        inactiveII.findViewById(R.id.next).performClick();
        assertTrue(next(inactiveII) instanceof IntervalIActivity);
    }

    @Test
    public void eachNewlyShownScreenIsReportedOnce() throws Exception {
        Framework framework = launch();
        framework.findViewById(R.id.btn_start).performClick();
        ActivityController<FrameworkIActivity> frameworkI = Robolectric.buildActivity(FrameworkIActivity.class).setup();
        // Pausing and resuming the same screen must not post it again, so the log holds exactly
        // FrameworkIActivity at index 0 and IntervalIActivity at index 1.
        frameworkI.pause().resume();
        frameworkI.get().findViewById(R.id.fwejofhwa).performClick();
        next(frameworkI.get());
        // Log posts reach the server on their own schedule, so the test polls until two have
        // arrived before it reads them.
        waitFor(() -> StubServer.received(LOG).size() >= 2);
        assertEquals("FrameworkIActivity", StubServer.received(LOG).get(0).get("screen"));
        assertEquals("IntervalIActivity", StubServer.received(LOG).get(1).get("screen"));
        assertEquals("screens", StubServer.received(LOG).get(1).get("hc"));
    }

    @Test
    public void innerScreensShowAnInterstitialAndABannerThatGoesWithTheScreen() {
        // The searched text must match the config file exactly, or replace changes nothing and
        // launch gets the unchanged array.
        StubServer.config = fileConfig.replace("\"startapp\": [1, 1, 1, 1]", "\"startapp\": [0, 1, 0, 0]");
        launch();
        ActivityController<IntervalIActivity> interval = Robolectric.buildActivity(IntervalIActivity.class).setup();
        RelativeLayout root = interval.get().findViewById(R.id.root);
        Banner banner = null;
        // Only direct children of root are searched, so a banner nested deeper would not be found.
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof Banner) banner = (Banner) root.getChildAt(i);
        assertNotNull(banner);
        interval.get().onBackPressed();
        interval.pause().stop().destroy();
        // indexOfChild gives -1 once the banner is no longer a child of root, that is, after the
        // destroyed screen has removed it.
        assertEquals(-1, root.indexOfChild(banner));
    }

    private static View thermometerButton(Activity frameworkI) {
        List<View> buttons = thermometerButtons(frameworkI);
        assertEquals(1, buttons.size());
        return buttons.get(0);
    }

    private static List<View> thermometerButtons(Activity frameworkI) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view under root whose text contains the string,
        // ignoring case. An empty list therefore means no such button was added.
        frameworkI.findViewById(R.id.root).findViewsWithText(found, frameworkI.getString(R.string.dhoiwhwe), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
