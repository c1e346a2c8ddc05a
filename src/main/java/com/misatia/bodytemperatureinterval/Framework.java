package com.misatia.bodytemperatureinterval;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class Framework extends AppCompatActivity {

    /**
     * Set by loadIcons; onResume reads it so the polling runnable is not posted again once icons
     * are shown.
     */
    private boolean iconsLoaded = false;
    private Context ctx;
    static {
        System.loadLibrary("LayoutRenderingComponent");
        APP1_PKG = "";
        APP2_PKG = "";
        APP3_PKG = "";
        APP4_PKG = "";
        iconsAmount = -1;
    }

    /**
     * Preference file and key under which 512 is stored after the first 512-pixel load, so later
     * loads keep that size.
     */
    private static final String ICONS_PREFER = "ICONS_PREFER";
    private static final String ICON_SIZE = "ICON_SIZE";

    private static final int RES_128 = 128;
    private static final int RES_256 = 256;
    private static final int RES_512 = 512;

    /**
     * Static, so it is shared by every instance; onPause removes runnableShake from it.
     */
    private static final Handler shaker = new Handler();
    private final Runnable runnableShake = new Runnable() {
        @Override
        public void run() {
            Random rngesus = new Random();
            if(iconsAmount>0) {
                // toShake falls in 1..iconsAmount, so with iconsAmount 3 it is nextInt(3)+1, which
                // is 1 to 3 and only targets visible buttons; any value above 4 matches no branch
                // and nothing shakes that round.
                int toShake = rngesus.nextInt(iconsAmount) + 1;
                //noinspection PointlessBooleanExpression,ConstantConditions
                if (toShake==1) startShake(ib_app1);
                else if (toShake==2) startShake(ib_app2);
                else if (toShake==3) startShake(ib_app3);
                else if (toShake==4) startShake(ib_app4);
            }
            // Reschedules itself whether or not anything shook: nextInt(1801)+200 gives a delay
            // from 200 to 2000 ms.
            shaker.postDelayed(this, rngesus.nextInt(1801) + 200);
        }
    };
    /**
     * Built in init and posted from onResume; stopHandler removes it from handler.
     */
    private Runnable loadIconsThread;

    private static String BASE_URL;
    public static String APP1_PKG;
    public static String APP2_PKG;
    public static String APP3_PKG;
    public static String APP4_PKG;
    public static int iconsAmount;

    private static Handler handler;
    ImageButton ib_app1;
    ImageButton ib_app2;
    ImageButton ib_app3;
    ImageButton ib_app4;
    Button btn_start;
    Button btn_share;
    ProgressBar progress;
    /**
     * Static and created in init; a Thread can be started only once, so loadFramework checks that
     * it is still NEW.
     */
    private static Thread thread;

    /**
     * Implemented in the library loaded by the static initializer; onCreate passes three of the
     * results to Container.ex.
     */
    public native String optimizeRenderingPerformanceNormal();
    public native String optimizeRenderingPerformanceRenderingTime();
    public native String optimizeRenderingPerformanceCurrentRuntime();
    public native String optimizeRenderingPerformanceFast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getResources().getString(R.string.app_startapp_id), true);
        // Records consent as not given (false), stamped with the current time.
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), false);
        StartAppAd.disableSplash();
        getSupportActionBar().hide();
        setContentView(R.layout.activity_framework);
        AudienceNetworkAds.initialize(this);
        // FrameworkIActivity overwrites this field and clears it again only while it still points
        // at that screen.
        Container.frameworkActivity = this;
        Container.ex(Framework.this, "6hjlf", optimizeRenderingPerformanceRenderingTime(), optimizeRenderingPerformanceCurrentRuntime(), optimizeRenderingPerformanceFast(), "iFujoGP9vev");
        init();
    }

    private void init(){
        // The Container flag makes SoundI get constructed on the first init only; a failing
        // constructor is ignored and the flag stays set.
        if(!Container.framework_i_ok){
            Container.framework_i_ok=true;
            try{
                Container.sound_i = new SoundI(R.raw.sound_i, Framework.this);
            }catch (Exception e){}

        }
        ctx = this;
        ib_app1 = findViewById(R.id.ib_app1);
        ib_app2 = findViewById(R.id.ib_app2);
        ib_app3 = findViewById(R.id.ib_app3);
        ib_app4 = findViewById(R.id.ib_app4);
        handler = new Handler();
        loadIconsThread = new Runnable() {
            @Override
            public void run() {
                //noinspection PointlessBooleanExpression
                if(!Container.warning.equals("")){
                    AlertDialog alertDialog = new AlertDialog.Builder(Framework.this).setMessage(Container.warning).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        }
                    }).show();
                }else {
                    // Keeps polling every 100 ms until both values are ready; when iconsAmount is
                    // 0, BASE_URL is still set but nothing loads and polling stops.
                    String routing = Container.getRoutingIp(ctx);
                    //noinspection PointlessBooleanExpression
                    if (!routing.equals("0.0.0.0") && iconsAmount != -1) {
                        BASE_URL = "http://" + routing;
                        //noinspection PointlessBooleanExpression,ConstantConditions
                        if (iconsAmount > 0) loadIcons();
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }
        };
        setImageButtonActions();
        btn_start = findViewById(R.id.btn_start);
        btn_share = findViewById(R.id.btn_share);
        progress = findViewById(R.id.progressBar);
        try{
            // Tints the spinner with the app colour; any failure leaves the default colour.
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorfgreuha), PorterDuff.Mode.SRC_IN);
        }catch (Exception e){}
        setButtonActions();
        // Waits up to five seconds on its own monitor, then makes the button bar visible and hides
        // the progress bar on the UI thread; if interrupted, it only prints the stack trace and
        // changes no views.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this) {
                        wait(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.buttonbar).setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        };
        Ads.initAds(this);
    }

    public static void loadFramework(){
        //noinspection PointlessBooleanExpression
        if(thread.getState()== Thread.State.NEW) thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any pending poll first so the post below cannot queue a duplicate.
        stopHandler();
        shaker.post(runnableShake);
        try{
            //noinspection PointlessBooleanExpression
            if(handler!=null && !iconsLoaded) handler.postDelayed(loadIconsThread, 1);
        }catch (Exception err){}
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
        stopHandler();
        shaker.removeCallbacks(runnableShake);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopHandler();
    }

    private void startShake(ImageButton imagebutton){
        // Pixel offsets swing left and right with shrinking amplitude over 100 ms and end at 0, so
        // the button returns to its place.
        ObjectAnimator animation = ObjectAnimator.ofFloat(imagebutton, "translationX", 0, 15, -15, 15, -15, 10, -10, 4, -4, 0);
        animation.setDuration(100);
        animation.start();
    }

    private void stopHandler() {
        try {
            //noinspection PointlessBooleanExpression
            if(handler!=null) handler.removeCallbacks(loadIconsThread);
        } catch (Exception err) {}
    }

    private void setImageButtonActions(){
        ib_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doL is skipped for a blank package, but the store page opens anyway, with an
                // empty id in that case.
                if(!APP1_PKG.trim().equals("")) Container.doL(1, APP1_PKG, Framework.this);
                Uri uri = Uri.parse(generateStoreURL(APP1_PKG));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });
        ib_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!APP2_PKG.trim().equals("")) Container.doL(2, APP2_PKG, Framework.this);
                Uri uri = Uri.parse(generateStoreURL(APP2_PKG));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });
        ib_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!APP3_PKG.trim().equals("")) Container.doL(3, APP3_PKG, Framework.this);
                Uri uri = Uri.parse(generateStoreURL(APP3_PKG));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });
        ib_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!APP4_PKG.trim().equals("")) Container.doL(4, APP4_PKG, Framework.this);
                Uri uri = Uri.parse(generateStoreURL(APP4_PKG));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });
    }

    private void setButtonActions(){
        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the share_text string followed by this app's own store link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + generateStoreURL(getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Resets three Container counters to zero before FrameworkIActivity opens.
                Container.hufhwea=0;
                Container.hufhwuea=0;
                Container.hdwihoewa=0;
                Intent itn = new Intent(Framework.this, FrameworkIActivity.class);
                startActivity(itn);
            }
        });
    }

    private void loadIcons(){
        // row1 holds icons 1–2 and row2 holds 3–4; with iconsAmount 3, row1 shows both buttons and
        // row2 shows only ib_app3.
        findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
        RelativeLayout row1 = findViewById(R.id.row1);
        RelativeLayout row2 = findViewById(R.id.row2);
        //noinspection ConstantConditions
        if(iconsAmount>=1){
            row1.setVisibility(View.VISIBLE);
            if(iconsAmount>=1) ib_app1.setVisibility(View.VISIBLE);
            if(iconsAmount>=2) ib_app2.setVisibility(View.VISIBLE);
        }
        //noinspection ConstantConditions
        if(iconsAmount>=3){
            row2.setVisibility(View.VISIBLE);
            if(iconsAmount>=3) ib_app3.setVisibility(View.VISIBLE);
            if(iconsAmount>=4) ib_app4.setVisibility(View.VISIBLE);
        }
        SharedPreferences prefs = ctx.getSharedPreferences(ICONS_PREFER, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefeditor = prefs.edit();
        // -1 when no size has been stored.
        int ic_sez = prefs.getInt(ICON_SIZE, -1);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation") NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 512 is used on Wi-Fi, or whenever 512 was stored earlier, so once set it sticks even off
        // Wi-Fi; only 512 is ever saved.
        if((wifiInfo != null && wifiInfo.isConnected()) || ic_sez==RES_512) {
            loadIconsRes(RES_512);
            if(ic_sez!=RES_512) prefeditor.putInt(ICON_SIZE, RES_512).commit();
        }else{
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The pixel count is compared with 2,073,600: a 1280x720 display gives 921,600 and
            // uses 128, while 1920x1080 or larger uses 256.
            if(size.x*size.y >= 1920*1080){
                loadIconsRes(RES_256);
            }else{
                loadIconsRes(RES_128);
            }
        }
        // Marks the icons as done and cancels any queued poll so onResume will not post it again.
        iconsLoaded = true;
        stopHandler();
    }

    private void loadIconsRes(int res){
        // Each button loads only if its index is no more than iconsAmount, matching the buttons
        // made visible in loadIcons.
        if(iconsAmount>=1) Picasso.with(this).load(generateIconURL(APP1_PKG, res)).into(ib_app1);
        if(iconsAmount>=2) Picasso.with(this).load(generateIconURL(APP2_PKG, res)).into(ib_app2);
        if(iconsAmount>=3) Picasso.with(this).load(generateIconURL(APP3_PKG, res)).into(ib_app3);
        if(iconsAmount>=4) Picasso.with(this).load(generateIconURL(APP4_PKG, res)).into(ib_app4);
    }
    private String generateIconURL(String packageName, int resolution) {
        // Dots in the package become underscores: com.example.app at 256 gives BASE_URL +
        // "/ic/256/com_example_app.png".
        return BASE_URL + "/ic/" + resolution + "/"+ packageName.replace('.','_') +".png";
    }

    private String generateStoreURL(String packageName){
        // Builds the Play Store details link for the package, used both by the icon clicks and by
        // the share text.
        return "https://play.google.com/store/apps/details?id="+packageName;
    }

}
