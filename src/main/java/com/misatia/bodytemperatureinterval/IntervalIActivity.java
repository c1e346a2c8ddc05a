/*
 * Shows three read-only segmented bars that follow three input fields. The Celsius and Fahrenheit
 * fields both map onto one 180-unit scale that starts at 91.4 °F, and a whole-number time field
 * maps onto a 200-unit scale. seekBarInit turns each value table into colored segments once in
 * onCreate. Each text change then animates its bar from its current progress to the new target
 * over 200 ms. The info and store buttons share the WMGIT preference flag with InactiveIActivity.
 */
package com.misatia.bodytemperatureinterval;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;

public class IntervalIActivity extends AppCompatActivity{

    private SeekbarSpecial firstSeekbar, secondSeekbar, thirdSeekbar;
    private ArrayList<SeekbarItem> firstItems, secondItems, thirdItems;
    /**
     * Element 0 is the scale total, and the rest are segment widths in the same units. Here
     * 36+27+6+6+6+14.4+84.6 = 180, so the segments fill the bar. Both temperature bars use this
     * table and cap their targets at element 0.
     */
    private float[] firstValues = {180.0f,
            36.0f,
            27.0f,
            6.0f,
            6.0f,
            6.0f,
            14.4f,
            84.6f
    };
    /**
     * The time bar uses the same layout: a total of 200, and segments 35+15+20+20+110 = 200.
     */
    private float[] thirdValues = {200.0f,
            35.0f,
            15.0f,
            20.0f,
            20.0f,
            110.0f
    };
    /**
     * Each segment has one color, so this array has one entry fewer than its value table.
     * seekBarInit pairs v[i] with c[i-1].
     */
    private int[] firstColors = {R.color.colorSevere,
            R.color.colorModerate,
            R.color.colorMild,
            R.color.colorNormal,
            R.color.colorMild,
            R.color.colorModerate,
            R.color.colorSevere
    };
    private int[] thirdColors = {R.color.colorSevere,
            R.color.colorNormal,
            R.color.colorMild,
            R.color.colorModerate,
            R.color.colorSevere
    };

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_intervall_i);

        context = this;

        AudienceNetworkAds.initialize(this);
        Container.currentActivity = this;
        Ads.showInterstitial(this);
        Ads.showBanner(this);

        firstSeekbar = findViewById(R.id.firstSeekbar);
        // The bar is disabled here, and in this class only the text watchers set its progress.
        firstSeekbar.setEnabled(false);
        firstSeekbar.setProgress(0);
        seekBarInit(firstValues, firstColors, 0);

        secondSeekbar = findViewById(R.id.secondSeekbar);
        secondSeekbar.setEnabled(false);
        secondSeekbar.setProgress(0);
        // The second bar reuses the first table because both temperature inputs share the same
        // scale.
        seekBarInit(firstValues, firstColors, 1);

        thirdSeekbar = findViewById(R.id.thirdSeekbar);
        thirdSeekbar.setEnabled(false);
        thirdSeekbar.setProgress(0);
        seekBarInit(thirdValues, thirdColors, 2);


        EditText inCel = findViewById(R.id.valueField);
        inCel.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // end is in scale units, and the progress is end times 10, so 7.2 units becomes
                // 72.
                float end;

                try {
                    float input=0;
                    // An empty field counts as 0, because Float.parseFloat would throw on it.
                    if (!s.toString().equals("")) {
                        input = Float.parseFloat(s.toString());
                    }
                    float factor = 1.8f;
                    float term = 32f;
                    // Converts Celsius to Fahrenheit, then subtracts 91.4 so that 91.4 °F maps to
                    // 0. For example, 37.0 gives 98.6, then 7.2, then a target progress of 72.
                    // Above 271.4 °F the target is capped at 180, or progress 1800.
                    float output = (input*factor) + term - 91.4f;
                    if (output>firstValues[0]) {
                        end = (int)firstValues[0];
                    } else {
                        end = output;
                    }
                } catch (Exception e) {
                    // Text that parseFloat rejects, such as a lone "-", sets the target to 0.
                    end = 0;
                }

                // Each change starts a new 200 ms animation from wherever the bar is now, which
                // can be partway through an earlier animation.
                ValueAnimator animator = ValueAnimator.ofInt(firstSeekbar.getProgress(), (int)(end*10));
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofInt produces Integer values, and the cast unboxes each frame's value.
                        int animProgress = (int) animation.getAnimatedValue();
                        firstSeekbar.setProgress(animProgress);
                    }
                });
                animator.start();

            }   //onTextChanged

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


        EditText inFar = findViewById(R.id.fahrenheitInput);
        inFar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float end = 0;

                try {
                    float input=0;
                    if (!s.toString().equals("")) {
                        input = Float.parseFloat(s.toString());
                    }
                    // Fahrenheit is used directly, so 98.6 gives 7.2 and progress 72. Readings at
                    // or below 91.4 give 0, and readings above 271.4 give 180.
                    float output = input - 91.4f;
                    if (output>firstValues[0]) {
                        end = (int)firstValues[0];
                    } else if (output<=0) {
                        end = 0;
                    } else {
                        end = output;
                    }

                } catch (Exception e) {
                    end = 0;
                }

                ValueAnimator animator = ValueAnimator.ofInt(secondSeekbar.getProgress(), (int)(end*10));
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animProgress = (int) animation.getAnimatedValue();
                        secondSeekbar.setProgress(animProgress);
                    }
                });
                animator.start();


            }   //onTextChanged

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


        EditText inTim = findViewById(R.id.timeInput);
        inTim.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int end = 0;

                try {
                    float input=0;
                    if (!s.toString().equals("")) {
                        // Only whole numbers parse. Text such as "1.5" throws and sets the target
                        // to 0.
                        input = Integer.parseInt(s.toString());
                    }
                    // The value is clamped to 0..200 and used as progress without the factor of
                    // 10, so 45 gives 45 and 250 gives 200.
                    float output = input;
                    if (output>thirdValues[0]) {
                        end = (int)thirdValues[0];
                    } else if (output<=0) {
                        end = 0;
                    } else {
                        end = (int)output;
                    }
                } catch (Exception e) {
                    end = 0;
                }

                // The target is already in progress units here, unlike the temperature bars.
                ValueAnimator animator = ValueAnimator.ofInt(thirdSeekbar.getProgress(), end);
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animProgress = (int) animation.getAnimatedValue();
                        thirdSeekbar.setProgress(animProgress);
                    }
                });
                animator.start();


            }   //onTextChanged

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


    }

    /**
     * Builds the item list for bar nr (0, 1 or 2; any other value builds nothing) and passes it to
     * that bar. Each item is its value as a percent of v[0], so 36 of 180 becomes 20% and 84.6
     * becomes 47%.
     */
    private void seekBarInit(float[] v, int[] c, int nr) {

        if (nr==0) {
            firstItems = new ArrayList<>();
        } else if (nr==1) {
            secondItems = new ArrayList<>();
        } else if (nr==2) {
            thirdItems = new ArrayList<>();
        }

        // The loop starts at 1 because v[0] is the total, not a segment. c must hold at least
        // v.length-1 colors.
        for (int i=1; i<v.length; i++) {
            SeekbarItem item = new SeekbarItem();
            item.percent = (v[i]/v[0])*100.0f;
            item.colorRes = c[i-1];

            if (nr==0) {
                firstItems.add(item);
            } else if (nr==1) {
                secondItems.add(item);
            } else if (nr==2) {
                thirdItems.add(item);
            }

        }


        if (nr==0) {
            firstSeekbar.initData(firstItems);
            // invalidate requests a redraw so the new segments appear.
            firstSeekbar.invalidate();
        } else if (nr==1) {
            secondSeekbar.initData(secondItems);
            secondSeekbar.invalidate();
        } else if (nr==2) {
            thirdSeekbar.initData(thirdItems);
            thirdSeekbar.invalidate();
        }

    }

    /**
     * The first tap stores WMGIT = 1 and shows MessageI, and later taps show the standard dialog.
     */
    public void onInfoClick(View v) {

        try {
            SharedPreferences settings = context.getSharedPreferences("WMGI", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            if (settings.getInt("WMGIT", 0) != 1) {

                // commit is synchronous, so the next tap already sees the stored flag.
                editor.putInt("WMGIT", 1).commit();

                MessageI customDialog = new MessageI(IntervalIActivity.this, context);
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.setCanceledOnTouchOutside(false);
                customDialog.show();

            } else {

                showInfoDialog();

            }

        } catch (Exception e) {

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
     * While WMGIT is unset, opens this package's store page, and does nothing if no app handles
     * market: links. Once onInfoClick has stored the flag, it shows the info dialog instead.
     */
    public void openMarket(View v) {

        try {
            SharedPreferences settings = context.getSharedPreferences("WMGI", Context.MODE_PRIVATE);

            if (settings.getInt("WMGIT", 0) != 1) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            } else {
                showInfoDialog();
            }
        } catch (Exception e) {

        }

    }




    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();


        // The transition is replaced with R.anim.nothing in both directions.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);

        try {

            // doHC is called once per change of the resumed activity class and only while
            // Container.hc is non-empty. Resuming the same class again returns early.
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
    public void onBackPressed(){

        // The return interstitial is requested before super.onBackPressed finishes this screen.
        Ads.showReturnInterstitial(this);

        super.onBackPressed();

    }


    @Override
    protected void onDestroy() {
        Ads.destroyBanner(this);
        // The shared reference is cleared only if no other screen has registered itself since.
        if (Container.currentActivity == this) Container.currentActivity = null;

        super.onDestroy();
    }




}
