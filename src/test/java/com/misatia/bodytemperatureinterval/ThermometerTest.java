/*
 * Robolectric tests of the thermometer screen, driven by raw touch events on its touch button and
 * by advancing the main looper's clock. Holding for ten seconds finishes the screen, vibrates for
 * 100 ms and reopens it showing new readings stored in Container. Releasing early returns the
 * moving bar to its layout position and takes no reading. The looping sound plays only while the
 * button is held, and muting silences both sound and vibration.
 */
package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class ThermometerTest extends AppTestBase {

    private InactiveIActivity thermometer;
    private ImageView touchButton, movingImage;

    @Before
    public void openThermometer() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow player can only load a source it has media info for. This registers the raw
        // sound's URI with a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.sound_i),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Container.sound_i_ok = true;
        thermometer = start(InactiveIActivity.class);
        touchButton = thermometer.findViewById(R.id.touchButton);
        movingImage = thermometer.findViewById(R.id.movingImage);
    }

    @Test
    public void holdingTheButtonToTheEndGivesNewReadings() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, movingImage.getVisibility());
        assertEquals(R.drawable.fi_i_c, shadowOf(touchButton.getDrawable()).getCreatedFromResId());
        // Ten seconds of looper time run every delayed step of the hold, so the reading completes
        // within this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(thermometer.isFinishing());
        assertEquals(100, shadowOf(thermometer.getSystemService(Vibrator.class)).getMilliseconds());
        InactiveIActivity restarted = (InactiveIActivity) next(thermometer);
        assertEquals(String.valueOf(Container.celsius), ((TextView) restarted.findViewById(R.id.celsiusText)).getText().toString());
        assertEquals(String.valueOf(Container.heartRate), ((TextView) restarted.findViewById(R.id.valueField)).getText().toString());
    }

    @Test
    public void readingsStayInTheirRanges() {
        // Twenty holds check many readings against the bounds. Fahrenheit must be Celsius times
        // 1.8 plus 32, rounded to one decimal: 36.9 gives 66.42 + 32 = 98.42, then 984.2 rounds to
        // 984, which is 98.4.
        for (int hold = 0; hold < 20; hold++) {
            touch(MotionEvent.ACTION_DOWN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            touch(MotionEvent.ACTION_UP);
            assertTrue(Container.celsius >= 36.8f && Container.celsius <= 37.1f);
            assertEquals(Math.round((Container.celsius * 1.8f + 32f) * 10f) / 10f, Container.fahrenheit, 0f);
            assertTrue(Container.heartRate >= 66 && Container.heartRate <= 76);
        }
    }

    @Test
    public void releasingEarlyPutsTheBarBackAndKeepsTheReadings() {
        touch(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms the bar has been moved down, so its drawn Y exceeds its layout top.
        assertTrue(movingImage.getY() > movingImage.getTop());
        touch(MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, movingImage.getVisibility());
        // Equal Y and top mean the bar's translation was reset to zero on release.
        assertEquals(movingImage.getTop(), movingImage.getY(), 0f);
        assertEquals(R.drawable.fi_i, shadowOf(touchButton.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(thermometer.isFinishing());
        // Celsius still at zero after the full ten seconds shows that the released hold took no
        // reading.
        assertEquals(0f, Container.celsius, 0f);
    }

    @Test
    public void theSoundPlaysWhileTheButtonIsHeld() {
        touch(MotionEvent.ACTION_DOWN);
        // The player is a private field of Container.sound_i, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(Container.sound_i, "player");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        touch(MotionEvent.ACTION_UP);
        assertFalse(player.isPlaying());
    }

    @Test
    public void mutedHoldNeitherSoundsNorVibrates() throws Exception {
        // Muting sets the flag and reopens the screen. The test continues on the new activity and
        // looks up touchButton again, because touch() dispatches to that field.
        thermometer.findViewById(R.id.muteButton).performClick();
        assertTrue(Container.sound_i_on_off);
        thermometer = (InactiveIActivity) next(thermometer);
        assertEquals(R.drawable.off_i, shadowOf(((ImageView) thermometer.findViewById(R.id.muteButton)).getDrawable()).getCreatedFromResId());
        touchButton = thermometer.findViewById(R.id.touchButton);
        touch(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MediaPlayer player = ReflectionHelpers.getField(Container.sound_i, "player");
        assertFalse(player.isPlaying());
        assertEquals(0, shadowOf(thermometer.getSystemService(Vibrator.class)).getMilliseconds());
    }

    private void touch(int action) {
        // The event is at (0, 0) with zero down and event times; only the action differs between
        // calls.
        touchButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
}
