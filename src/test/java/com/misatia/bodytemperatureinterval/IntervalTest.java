/*
 * Types values into IntervalIActivity's fields and reads back the seekbars they move. It also
 * draws a SeekbarSpecial onto a recording Canvas to check its coloured segments. Finally it walks
 * the info and rate buttons of both interval screens through the rating dialog. Every read goes
 * through the main looper first, so updates posted by a text change or a click have run.
 */
package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class IntervalTest extends AppTestBase {

    @Test
    public void typedValuesMoveTheBars() {
        IntervalIActivity interval = start(IntervalIActivity.class);
        // 38 °C and 100.4 °F are the same temperature, and both bars answer with 90, half of the
        // 180 that the next test shows as their top.
        assertEquals(90, typed(interval, R.id.valueField, R.id.firstSeekbar, "38"));
        // Progress 90 of 180 puts the thumb at x = 500 on the 1000 px bar, inside the moderate
        // segment from 449 to 529.
        assertEquals(interval.getColor(R.color.colorModerate), colourUnderThumb(interval.findViewById(R.id.firstSeekbar)));
        assertEquals(90, typed(interval, R.id.fahrenheitInput, R.id.secondSeekbar, "100.4"));
        assertEquals(interval.getColor(R.color.colorModerate), colourUnderThumb(interval.findViewById(R.id.secondSeekbar)));
        assertEquals(60, typed(interval, R.id.timeInput, R.id.thirdSeekbar, "60"));
    }

    @Test
    public void valuesAreClampedAndTextThatDoesNotParseGivesZero() {
        IntervalIActivity interval = start(IntervalIActivity.class);
        // Values past either end clamp to 0 or to the top: 180 for both temperature bars, 200 for
        // time. Text that isn't a whole number, such as "-" or "1.5", gives 0.
        assertEquals(180, typed(interval, R.id.valueField, R.id.firstSeekbar, "200"));
        assertEquals(0, typed(interval, R.id.valueField, R.id.firstSeekbar, "-"));
        assertEquals(180, typed(interval, R.id.fahrenheitInput, R.id.secondSeekbar, "300"));
        assertEquals(0, typed(interval, R.id.fahrenheitInput, R.id.secondSeekbar, "50"));
        assertEquals(200, typed(interval, R.id.timeInput, R.id.thirdSeekbar, "500"));
        assertEquals(0, typed(interval, R.id.timeInput, R.id.thirdSeekbar, "1.5"));
    }

    @Test
    public void segmentsTakeTheirShareOfTheBarInTheirColours() {
        IntervalIActivity interval = start(IntervalIActivity.class);
        List<Rect> segments = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        draw(interval.findViewById(R.id.firstSeekbar), segments, colours);
        // Segment widths are 200, 150, 33, 33, 33, 80 and 471 px. The colours run symmetrically
        // from severe through normal and back.
        int[] lefts = {0, 200, 350, 383, 416, 449, 529};
        int[] colourIds = {R.color.colorSevere, R.color.colorModerate, R.color.colorMild, R.color.colorNormal,
                R.color.colorMild, R.color.colorModerate, R.color.colorSevere};
        for (int i = 0; i < lefts.length; i++) {
            assertEquals(lefts[i], segments.get(i).left);
            assertEquals(interval.getColor(colourIds[i]), (int) colours.get(i));
        }
        assertEquals(1000, segments.get(6).right);
    }

    @Test
    public void infoShowsTheRatingFirstAndMarketOpensUntilRated() {
        for (Class<? extends Activity> screen : List.of(IntervalIActivity.class, InactiveIActivity.class)) {
            Activity activity = start(screen);
            // Both screens share the app's preferences, so they are cleared for each screen to
            // start unrated.
            activity.getSharedPreferences("WMGI", 0).edit().clear().commit();
            Intent market = storeInstalled(activity);

            // While the rating dialog hasn't been shown, rate opens the store page.
            activity.findViewById(R.id.rate).performClick();
            assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
            activity.findViewById(R.id.info).performClick();
            Dialog rating = ShadowDialog.getLatestDialog();
            assertTrue(rating instanceof MessageI);
            rating.dismiss();

            // Once the rating dialog has been shown and dismissed, info opens the info dialog
            // instead.
            activity.findViewById(R.id.info).performClick();
            assertInfoDialogOver(rating);
            Dialog info = ShadowDialog.getLatestDialog();
            // From then on rate starts no activity and shows the info dialog again.
            activity.findViewById(R.id.rate).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertInfoDialogOver(info);
        }
    }

    private static void assertInfoDialogOver(Dialog before) {
        // Idled first so that a dialog shown through a posted message is already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertNotSame(before, info);
        assertEquals(info.getContext().getString(R.string.app_info3msg),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
    }

    /** Draws the bar 1000 px wide, collecting its segments and their colours. */
    private static void draw(SeekbarSpecial bar, List<Rect> segments, List<Integer> colours) {
        bar.layout(0, 0, 1000, 40);
        bar.onDraw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                // Copied, so a single Rect reused by the bar for every segment cannot overwrite
                // earlier records.
                segments.add(new Rect(rect));
                colours.add(paint.getColor());
            }
        });
    }

    private static int colourUnderThumb(SeekbarSpecial bar) {
        List<Rect> segments = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        draw(bar, segments, colours);
        // Maps progress onto the 1000 px drawn width. Each segment's right edge is exclusive, so a
        // boundary x belongs to the next segment.
        int x = bar.getProgress() * 1000 / bar.getMax();
        for (int i = 0; i < segments.size(); i++) {
            if (x >= segments.get(i).left && x < segments.get(i).right) {
                return colours.get(i);
            }
        }
        throw new AssertionError("no segment under the thumb at " + x);
    }

    private static int typed(Activity interval, int field, int bar, String text) {
        ((EditText) interval.findViewById(field)).setText(text);
        // 300 ms of main-looper time lets a delayed reaction to the text run before the bar is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ((SeekBar) interval.findViewById(bar)).getProgress();
    }
}
