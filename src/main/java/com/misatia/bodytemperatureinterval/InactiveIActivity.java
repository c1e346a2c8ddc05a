/*
 * Runs a press-and-hold reading screen: holding the button slides an image down the layout one
 * pixel every 20 ms, with a vibration and a sound while Container.sound_i_on_off is false.
 * Releasing early stops the slide and the sound and puts the image back. When the image reaches
 * its end while Container.sound_i_ok is set, random Celsius, Fahrenheit and heart-rate values are
 * written to Container and the activity restarts itself, so onCreate shows them. The slide
 * positions sit in static fields shared by all instances, and onCreate clears the initialized flag
 * so the first press of each new instance measures them again.
 */
package com.misatia.bodytemperatureinterval;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;

import java.util.Random;

public class InactiveIActivity extends AppCompatActivity {

    private ImageView touchButton;
    private Vibrator vibrator;
    /**
     * A single static Handler runs moveRunnable. Both a release and onDestroy remove its pending
     * posts.
     */
    private static final Handler handler = new Handler();
    /**
     * These are pixel positions. startY and endY are taken on the first press after onCreate,
     * currentY moves one step per frame, and travelDistance is measured again on every press.
     */
    private static int startY, endY, currentY, travelDistance;
    private static boolean initialized = false;
    private ImageView movingImage;
    private Typeface typeface;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_inactive_i);

        context = this;

        AudienceNetworkAds.initialize(this);
        // onDestroy clears this shared reference only if it still points to this instance.
        Container.currentActivity = this;
        Ads.showInterstitial(this);
        Ads.showBanner(this);

        // Every new instance, including one started by its own restart, must measure the slide
        // again on its first press.
        initialized = false;

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        touchButton = findViewById(R.id.touchButton);
        movingImage = findViewById(R.id.movingImage);

        ImageView muteButton = findViewById(R.id.muteButton);
        // When sound_i_on_off is true, presses play no sound and give no vibration, and the button
        // shows R.drawable.off_i.
        if (Container.sound_i_on_off==true)
            muteButton.setImageResource(R.drawable.off_i);
        else
            muteButton.setImageResource(R.drawable.on_i);

        TextView txtCel = findViewById(R.id.celsiusText);
        TextView txtFar = findViewById(R.id.fahrenheitText);
        TextView txtHea = findViewById(R.id.valueField);

        // Without sound_i_ok, no touch listener is attached and the result texts are not filled
        // in.
        if (Container.sound_i_ok) {

            muteButton.setVisibility(View.VISIBLE);
            touchButton.setOnTouchListener(touchListener);

            TextView txtMess = findViewById(R.id.messageText);
            RelativeLayout layout = findViewById(R.id.resultLayout);
            ImageView imgAlarm = findViewById(R.id.alarmImage);

            touchButton.setVisibility(View.VISIBLE);
            movingImage.setVisibility(View.INVISIBLE);
            txtMess.setVisibility(View.VISIBLE);
            imgAlarm.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);

            // If the font asset fails to load, typeface stays null and is passed on as null.
            try {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/ifont_i.ttf");
            } catch (Exception e) {}

            try {
                txtCel.setTypeface(typeface);
            } catch (Exception e) {}

            try {
                txtFar.setTypeface(typeface);
            } catch (Exception e) {}

            try {
                txtHea.setTypeface(typeface);
            } catch (Exception e) {}

            // A zero reading shows as "0" rather than "0.0", which String.valueOf gives for zero.
            // InactiveIIActivity zeros these fields before it opens this screen.
            if (Container.fahrenheit==0) {
                txtFar.setText("0");
            } else {
                txtFar.setText(String.valueOf(Container.fahrenheit));
            }

            if (Container.celsius==0) {
                txtCel.setText("0");
            } else {
                txtCel.setText(String.valueOf(Container.celsius));
            }

            txtHea.setText(String.valueOf(Container.heartRate));
        }

    }


    /**
     * The OK handler is empty; the builder's default dismiss closes the dialog.
     */
    public void showInfoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_info1title));
        builder.setMessage(getString(R.string.app_info3msg));

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * Flips the mute flag and restarts the activity with its own intent, so onCreate redraws the
     * icon. The Container readings are left alone and show again unchanged.
     */
    public void toggleSound(View v) {

        if (Container.sound_i_on_off==true)
            Container.sound_i_on_off=false;
        else
            Container.sound_i_on_off=true;

        Intent in = getIntent();
        finish();
        startActivity(in);
    }


    /**
     * Shows MessageI on the first tap and the standard info dialog after that. The WMGIT flag in
     * the WMGI preferences is shared with openMarket and IntervalIActivity.
     */
    public void onInfoClick(View v) {

        try {
            SharedPreferences settings = context.getSharedPreferences("WMGI", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            if (settings.getInt("WMGIT", 0) != 1) {

                // commit writes synchronously, so the next tap already sees 1 and goes to
                // showInfoDialog.
                editor.putInt("WMGIT", 1).commit();

                MessageI customDialog = new MessageI(InactiveIActivity.this, context);
                // The transparent window background leaves only the dialog's own layout visible.
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // A touch outside the dialog does not cancel it.
                customDialog.setCanceledOnTouchOutside(false);
                customDialog.show();

            } else {

                showInfoDialog();

            }

        } catch (Exception e) {

        }

    }

    /**
     * Opens this package's store page only while WMGIT is not 1. Once onInfoClick has stored the
     * flag, it shows the info dialog instead.
     */
    public void openMarket(View v) {

        try {
            SharedPreferences settings = context.getSharedPreferences("WMGI", Context.MODE_PRIVATE);

            if (settings.getInt("WMGIT", 0) != 1) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                // resolveActivity returns null when no installed app handles market: links, and
                // then nothing is started.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            } else {
                showInfoDialog();
            }
        } catch (Exception e) {

        }

    }

    /**
     * A press starts the slide, and a release or cancel ends it. Other actions, such as
     * ACTION_MOVE, only reach v.onTouchEvent.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The view still gets its normal touch handling. Returning true keeps the ACTION_UP
            // or ACTION_CANCEL for this gesture coming to this listener.
            v.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Stopping moveRunnable here means a release before the end produces no new
                // reading.
                handler.removeCallbacks(moveRunnable);
                touchButton.setImageResource(R.drawable.fi_i);
                movingImage.setVisibility(View.INVISIBLE);
                // The image returns to the startY measured on the first press.
                movingImage.setY(startY);

                try {
                    // The sound object is created lazily and kept in Container, so later presses
                    // and later instances reuse it.
                    if (Container.sound_i == null)
                        Container.sound_i = new SoundI(R.raw.sound_i, context);
                    if (Container.sound_i_on_off==false)
                        Container.sound_i.stopPlaying();
                } catch (Exception e) {}

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                touchButton.setImageResource(R.drawable.fi_i_c);
                movingImage.setVisibility(View.VISIBLE);

                // getTop is the layout position, which setY does not change, so each press starts
                // the slide from the layout top even after an earlier release.
                currentY = movingImage.getTop();
                // For example, a button bottom of 900 px and an image 100 px high give 800, so the
                // slide ends once currentY reaches 800.
                travelDistance = touchButton.getBottom() - movingImage.getHeight();

                // endY and startY are fixed on the first press only, and later presses reuse them.
                if (!initialized) {

                    endY = travelDistance;
                    initialized = true;
                    startY = currentY;
                }

                // The first step runs after 1 ms, and moveRunnable then reposts itself every 20
                // ms.
                handler.postDelayed(moveRunnable, 1);

                try {
                    if (Container.sound_i == null)
                        Container.sound_i = new SoundI(R.raw.sound_i, context);
                    if (Container.sound_i_on_off==false)
                        Container.sound_i.playNote();
                } catch (Exception e) {}

                if (Container.sound_i_on_off==false)
                vibrator.vibrate(100);


            }
            return true;
        }
    };


    /**
     * Moves the image down one pixel per run until currentY reaches endY. For example, going from
     * 300 to 800 px takes 500 runs, about 10 seconds at 20 ms each.
     */
    private final Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {

            currentY++;

            if (currentY >= endY) {

                if (Container.sound_i_on_off==false)
                vibrator.vibrate(100);

                try {
                    if (Container.sound_i == null)
                        Container.sound_i = new SoundI(R.raw.sound_i, context);
                    if (Container.sound_i_on_off==false)
                        Container.sound_i.stopPlaying();
                } catch (Exception e) {}


                // Celsius is 36.8 plus a random amount below 0.3, rounded to one decimal, giving
                // 36.8 to 37.1. Fahrenheit is derived from the rounded value and rounded again, so
                // 37.0 gives 98.6.
                if (Container.sound_i_ok==true) {
                    Random random = new Random();
                    float factor = random.nextFloat() * 0.3f;
                    Container.celsius = 36.8f + factor;
                    Container.celsius = Math.round(Container.celsius * 10.f) / 10.f;
                    Container.fahrenheit = (Container.celsius*1.8f)+32.0f;
                    Container.fahrenheit = Math.round(Container.fahrenheit * 10.f) / 10.f;
                    // Math.round gives 0 to 1000, and integer division by 100 gives 0 to 10, so
                    // the rate is 66 to 76. For example, 0.537 becomes 537, then 5, then 71.
                    Container.heartRate = (int)( Math.round( Math.random() * 1000 ) / 100) + 66;
                }


                // The restarted instance runs onCreate, which shows the new Container values.
                Intent i = getIntent();
                finish();
                startActivity(i);

            } else {
                movingImage.setY(currentY);
                handler.postDelayed(this, 20);
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();

        // R.anim.nothing is used in both directions, which also applies to this activity's own
        // restarts after a reading or a sound toggle.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);


        try {

            // doHC runs only while Container.hc is non-empty, and only when the resumed class
            // differs from the last one recorded. A restart of this same screen therefore skips
            // it.
            if (!Container.hc.equals("")) {

                if (Container.lastActivity.equals(this.getClass().getSimpleName()))
                    return;
                else
                    Container.lastActivity = this.getClass().getSimpleName();

                Container.doHC(Container.lastActivity);
            }

        } catch (Exception e) {

        }

    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onBackPressed(){

        Ads.showReturnInterstitial(this);

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // The banner is released and a slide still under way is stopped before the activity is
        // torn down.
        Ads.destroyBanner(this);
        handler.removeCallbacks(moveRunnable);
        // After a self-restart, the new instance may already have registered itself, so the
        // reference is cleared only if it is still this one.
        if (Container.currentActivity == this) Container.currentActivity = null;

        super.onDestroy();
    }



}
