/*
 * Intermediate screen whose Next button leads to IntervalIActivity, or to a fresh
 * InactiveIActivity reading when Container.sound_i_ok is set. Like the other screens, it registers
 * in Container.currentActivity and shows ads.
 */
package com.misatia.bodytemperatureinterval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;

public class InactiveIIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_inactive_i_i);

        AudienceNetworkAds.initialize(this);
        Container.currentActivity = this;
        Ads.showInterstitial(this);
        Ads.showBanner(this);

    }

    public void onNextClick(View v) {

        // With sound_i_ok set, the readings are zeroed first, so InactiveIActivity shows "0" in
        // each field until a slide completes.
        if (Container.sound_i_ok==false) {
            Intent a = new Intent(InactiveIIActivity.this, IntervalIActivity.class);
            startActivity(a);
        } else {

            Container.fahrenheit = 0;
            Container.heartRate = 0;
            Container.celsius = 0;

            Intent a = new Intent(InactiveIIActivity.this, InactiveIActivity.class);
            startActivity(a);

        }
    }


    @Override
    public void onResume(){
        super.onResume();


        try {

            // doHC runs once per change of the resumed activity class, and only while hc is
            // non-empty.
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
        Ads.destroyBanner(this);
        // The reference is cleared only if no other screen has registered since this one did.
        if (Container.currentActivity == this) Container.currentActivity = null;

        super.onDestroy();
    }
}
