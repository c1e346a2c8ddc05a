/*
 * A screen opened by Framework's start button; it shows an interstitial and a banner when created
 * and another interstitial on back. On destroy it removes the banner and clears
 * Container.frameworkActivity. When Container.sound_i_ok is set, it adds a button below the view
 * fwejofhwa, and the click opens InactiveIIActivity or IntervalIActivity depending on that flag at
 * click time.
 */
package com.misatia.bodytemperatureinterval;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AudienceNetworkAds;

public class FrameworkIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_framework_i);
        AudienceNetworkAds.initialize(this);
        Container.frameworkActivity = this;
        Ads.showInterstitial(this);
        Ads.showBanner(this);
        RelativeLayout rel = findViewById(R.id.root);
        // Converts dp to pixels with truncation: at density 2.0, dp50 is 100 px and dp10 is 20 px.
        float scale = getResources().getDisplayMetrics().density;
        int dp10 = (int) (10 * scale);
        int dp40 = (int) (40 * scale);
        int dp50 = (int) (50 * scale);
        //noinspection ConstantConditions
        if(Container.sound_i_ok)
        try{
            Button btn = new Button(this);
            btn.setText(getResources().getString(R.string.dhoiwhwe));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp50);
            params.addRule(RelativeLayout.BELOW, R.id.fwejofhwa);
            params.setMargins(dp40, dp10, dp40, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            try{
                // setBackground exists from API 16; older devices take the deprecated setter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    btn.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_ii) );
                }else {
                    btn.setBackground(ContextCompat.getDrawable(this, R.drawable.button_ii));
                }
            }catch (Exception e){}
            try{
                btn.setTextColor(getResources().getColor(R.color.colorfgreuha));
            }catch (Exception e){}
            try{
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            }catch (Exception e){
                // The fallback size is still read as sp, so the text ends up the same size.
                btn.setTextSize(18);
            }
            btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // The flag is read again at click time, so a change after creation decides the
                    // destination.
                    if(Container.sound_i_ok) {
                        Intent i = new Intent(FrameworkIActivity.this, InactiveIIActivity.class);
                        startActivity(i);
                    }else {
                        Intent i = new Intent(FrameworkIActivity.this, IntervalIActivity.class);
                        startActivity(i);
                    }
                }
            });
            rel.addView(btn, params);
        }catch (Exception err){}
    }

    /**
     * A public method taking a View, as a layout onClick handler needs, that opens
     * IntervalIActivity.
     */
    public void hufwehuf(View v){
        Intent i = new Intent(this, IntervalIActivity.class);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            //noinspection PointlessBooleanExpression
            if(!Container.hc.equals("") && !Container.lastActivity.equals(this.getClass().getSimpleName())){
                Container.lastActivity = this.getClass().getSimpleName();
                Container.doHC(Container.lastActivity);
            }
        }catch (Exception err){}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Ads.showReturnInterstitial(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Ads.destroyBanner(this);
        // Clears the shared reference only if it still points here, since another screen may have
        // replaced it already.
        if (Container.frameworkActivity == this) Container.frameworkActivity = null;
        super.onDestroy();
    }
}
