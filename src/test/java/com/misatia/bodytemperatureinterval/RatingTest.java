/*
 * Opens the rating dialog from IntervalIActivity's info button. It checks how the chosen star
 * changes the dialog and which review fields reach the stub server. The interval field keeps the
 * activity so a test can check the store intent it starts.
 */
package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

public class RatingTest extends AppTestBase {

    private IntervalIActivity interval;

    private Dialog rating() {
        interval = start(IntervalIActivity.class);
        interval.findViewById(R.id.info).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLowRatingAsksForACommentAndSendsIt() {
        Dialog rating = rating();
        // Two stars bring up the comment field and the low-rating buttons, and keep the store
        // buttons hidden.
        rating.findViewById(R.id.star2).performClick();
        assertEquals(View.VISIBLE, rating.findViewById(R.id.edittext).getVisibility());
        assertEquals(View.VISIBLE, rating.findViewById(R.id.buttons_star1).getVisibility());
        assertEquals(View.GONE, rating.findViewById(R.id.buttons_star5).getVisibility());
        ((EditText) rating.findViewById(R.id.edittext)).setText(" too hot ");
        rating.findViewById(R.id.btn_send_msg).performClick();
        assertFalse(rating.isShowing());
        // The comment is trimmed before it is sent, and the dialog closes on send.
        assertEquals(Map.of("app_id", "217", "chosen_stars", "2", "msg", "too hot"), review());
    }

    @Test
    public void aHighRatingOffersTheStoreAndSendsNoComment() {
        Dialog rating = rating();
        Intent market = storeInstalled(interval);

        rating.findViewById(R.id.star4).performClick();
        assertEquals(View.GONE, rating.findViewById(R.id.edittext).getVisibility());
        assertEquals(View.VISIBLE, rating.findViewById(R.id.buttons_star5).getVisibility());
        // The chosen fourth star is drawn filled and the fifth left empty.
        assertEquals(R.drawable.star_y_i, shadowOf(((ImageView) rating.findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_i, shadowOf(((ImageView) rating.findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());
        rating.findViewById(R.id.btn_send_msg1).performClick();
        assertEquals(market.getData(), shadowOf(interval).getNextStartedActivity().getData());
        // A high rating posts no msg field.
        assertEquals(Map.of("app_id", "217", "chosen_stars", "4"), review());
    }

    @Test
    public void onlyTheFirstStarCountsAndABlankCommentIsLeftOut() {
        Dialog rating = rating();
        rating.findViewById(R.id.star1).performClick();
        // The second star is ignored: the five-star buttons stay hidden and the review still says
        // 1.
        rating.findViewById(R.id.star5).performClick();
        assertEquals(View.GONE, rating.findViewById(R.id.buttons_star5).getVisibility());
        ((EditText) rating.findViewById(R.id.edittext)).setText("   ");
        rating.findViewById(R.id.btn_send_msg).performClick();
        // A comment of only spaces trims to nothing and is left out of the review.
        assertEquals(Map.of("app_id", "217", "chosen_stars", "1"), review());
    }

    private static Map<String, String> review() {
        // Waits for the first review post and returns its form fields.
        waitFor(() -> !StubServer.received(REVIEW).isEmpty());
        return StubServer.received(REVIEW).get(0);
    }
}
