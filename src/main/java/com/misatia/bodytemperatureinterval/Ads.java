/*
 * Chooses and shows ads from AdMob, StartApp, Facebook Audience Network and Unity, with all state
 * held in static fields shared across activities. Setup starts at initAds. It resolves GDPR
 * consent through the Google consent SDK and passes the result to StartApp and Unity. Only then
 * does it construct an Ads instance, whose constructor loads the ad unit ids and prepares the
 * interstitials. showInterstitial and showBanner both turn per-network weights into consecutive
 * integer ranges, draw a random number and try the network whose range holds it; a failed network
 * is marked unused and the draw repeats among the rest. Banner state is keyed by the activity's
 * simple class name, and destroyBanner releases the banner stored under that key.
 */
package com.misatia.bodytemperatureinterval;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public class Ads
{
        /**
         * Ad unit ids read from string resources by the constructor; the interstitial ids are used
         * again whenever an ad object is rebuilt.
         */
        private static String admob_id;
        private static String admob_interstitial;
        private static String admob_video;
        private static String facebook_banner;
        private static String facebook_interstitial;

    /**
     * Number of ad types that calculateSumForValue walks over. Index i of each weight list stands
     * for ad type i+1: 1 AdMob, 2 StartApp, 3 Audience Network, 4 Unity.
     */
    public static int adCount;
    /**
     * A weight of 0 keeps that type out of the draw. calculateSumForValue reads this list and the
     * next two at every non-excluded index below adCount, so each must hold at least adCount
     * entries.
     */
    public static ArrayList<Integer> interstitialWeights = new ArrayList<>();
    public static ArrayList<Integer> admobWeights = new ArrayList<>();
        /**
         * Banners draw with this list, because doShowBanner passes start = 2; admobWeights only
         * becomes the active list when start is 1.
         */
        public static ArrayList<Integer> startAppWeights = new ArrayList<>();

    /**
     * Ranges for the current interstitial draw, each {low, high, type} with inclusive bounds;
     * rebuilt on every pass of the loop in showInterstitial.
     */
    private static ArrayList<int[]> d_interstitial = new ArrayList<>();
    /**
     * The same kind of range list for banners, one list per activity simple class name.
     */
    private static HashMap<String, ArrayList<int[]>> d_banner_list = new HashMap<>();

    /**
     * Types that failed during the current interstitial attempt; calculateSumForValue skips them,
     * so a retry draws only among the rest.
     */
    private static HashSet<Integer> unused_interstitial = new HashSet<>();
    /**
     * Types that failed during the current banner attempt, one set per activity simple class name.
     */
    private static HashMap<String, HashSet<Integer>> unused_banner_list = new HashMap<>();

    /**
     * Banner currently shown per activity simple class name: an AdMob AdView, a StartApp Banner or
     * an Audience Network AdView.
     */
    private static HashMap<String, Object> banner_objects = new HashMap<>();

    private static InterstitialAd admob_interstitial_ad;
    private static com.facebook.ads.InterstitialAd facebook_interstitial_ad;
        /**
         * Latest status from the consent SDK and the form built in requestConsent; the form
         * listener reads form only after build() has assigned it.
         */
        private static ConsentStatus consStatus;
        private static ConsentForm form;
        private static IUnityMonetizationListener unityMonetizationListener;

    /**
     * Sets interstitial frequency in interstitialCanBeShowed: below 0 never shows, 0 shows on
     * every call, above 0 skips a random number of calls between shows.
     */
    public static int ad_max = 3;
    /**
     * Calls still to skip before the next interstitial; 0 means the next call shows and draws a
     * new skip count.
     */
    private static int ad_counter = 0;
    /**
     * Only the value 1 makes showReturnInterstitial do anything.
     */
    public static int returnAdType = 0;

    /**
     * Guard that makes a repeated or nested showInterstitial call return at once while a selection
     * is running; reset at the end of each call.
     */
    private static boolean interstitial_can_be_loaded = true;
    /**
     * A key present for an activity class means a banner is being chosen or loaded. It is removed
     * when a banner loads or no type is left, which lets showBanner run again.
     */
    private static HashMap<String, Integer> banner_can_be_loaded_list = new HashMap<>();
        /**
         * True when ad requests may be personalized. It must be set before the constructor runs,
         * because the constructor requests the first AdMob interstitial at once.
         */
        private static boolean personalized = false;
        /**
         * Set after a consent lookup fails with the preflight error, which switches the lookup to
         * the example publisher id; it also stops checkConsent from retrying that way more than
         * once.
         */
        private static boolean noAdmob = false;

        //Consent für startApp, Admob, Unity
        public static void checkConsent(final Activity activity)
        {
            // Asks the consent SDK for the current status. Each outcome sets personalized, tells
            // StartApp and Unity, and constructs Ads; the only exception is the path that shows a
            // consent form. Any exception thrown here falls back to non-personalized setup.
            try
            {
                final Context baseCtx = activity.getBaseContext();
                ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
                // With noAdmob set, the lookup uses the example publisher id from resources
                // instead of the app's own.
                String[] publisherIds = new String[]{noAdmob ? activity.getResources().getString(R.string.app_admob_pub_id_example) : activity.getResources().getString(R.string.app_admob_pub_id)};
                consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener()
                {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus)
                    {
                        consStatus = consentStatus;
                        // Personalized consent enables personalized ads for every SDK and starts
                        // setup.
                        if (consStatus == ConsentStatus.PERSONALIZED)
                        {
                            Ads.personalized = true;
                            StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), true);
                            unityPersonalized(activity, true);
                            new Ads(activity);
                        }
                        else
                        {
                            // Any other status inside the EEA, or at an unknown location, needs an
                            // explicit choice. The form is shown and setup waits for its result.
                            if (ConsentInformation.getInstance(baseCtx).isRequestLocationInEeaOrUnknown())
                            {
                                Ads.personalized = false;
                                StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), false);
                                unityPersonalized(activity, false);
                                Ads.requestConsent(activity);
                            }
                            else
                            {
                                // Outside the EEA, a status other than PERSONALIZED is still
                                // treated as personalized.
                                Ads.personalized = true;
                                StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), true);
                                unityPersonalized(activity, true);
                                new Ads(activity);
                            }
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription)
                    {
                        // On the preflight error the whole lookup runs again once with the example
                        // publisher id; the !noAdmob check prevents a second retry. Any other
                        // failure sets up non-personalized ads.
                        if (errorDescription.contains("Event FE preflight") && !noAdmob)
                        {
                            Ads.noAdmob = true;
                            checkConsent(activity);
                        }
                        else
                        {
                            Ads.personalized = false;
                            StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), false);
                            unityPersonalized(activity, false);
                            new Ads(activity);
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                // If the lookup itself throws, setup goes ahead as non-personalized.
                Ads.personalized = false;
                StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), false);
                unityPersonalized(activity, false);
                new Ads(activity);
            }
        }

        private static void requestConsent(final Activity activity)
        {
            try
            {
                // If the privacy URL resource is malformed, privacyUrl stays null and is still
                // passed to the builder.
                URL privacyUrl = null;
                try
                {
                    privacyUrl = new URL(activity.getResources().getString(R.string.app_privacy));
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                // The form offers both personalized and non-personalized choices. load() works
                // asynchronously, and the form is shown from onConsentFormLoaded.
                form = new ConsentForm.Builder(activity, privacyUrl)
                        .withListener(new ConsentFormListener()
                        {
                            @Override
                            public void onConsentFormLoaded()
                            {
                                // form is assigned before load() is called, so it is normally set
                                // here; if show() throws, setup falls back to non-personalized.
                                if (form != null)
                                    try
                                    {
                                        form.show();
                                    }
                                    catch (Exception ex)
                                    {
                                        Ads.personalized = false;
                                        StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), false);
                                        unityPersonalized(activity, false);
                                        new Ads(activity);
                                    }
                            }

                            @Override
                            public void onConsentFormOpened()
                            {
                            }

                            @Override
                            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
                            {
                                // When the user picks the ad-free option, neither branch below
                                // runs, so no SDK setup happens on this path.
                                if (!userPrefersAdFree)
                                {
                                    consStatus = consentStatus;
                                    // Any status other than PERSONALIZED coming back from the form
                                    // counts as non-personalized.
                                    if (consStatus == ConsentStatus.PERSONALIZED)
                                    {
                                        Ads.personalized = true;
                                        StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), true);
                                        unityPersonalized(activity, true);
                                        new Ads(activity);
                                    }
                                    else
                                    {
                                        Ads.personalized = false;
                                        StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), false);
                                        unityPersonalized(activity, false);
                                        new Ads(activity);
                                    }
                                }
                            }

                            @Override
                            public void onConsentFormError(String errorDescription)
                            {
                                // A form error is handled like a refusal: non-personalized setup.
                                Ads.personalized = false;
                                StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), false);
                                unityPersonalized(activity, false);
                                new Ads(activity);
                            }
                        })
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .build();
                form.load();
            }
            catch (Exception ex)
            {
                Ads.personalized = false;
                StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), false);
                unityPersonalized(activity, false);
                new Ads(activity);
            }
        }

        private static Bundle getNonPersonalizedAdsBundle()
        {
            // AdMob network extras with npa set to 1 ask for non-personalized ads; they are
            // attached to every AdMob request while personalized is false.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return extras;
        }

        private static void unityPersonalized(Activity activity, boolean consent)
        {
            // Writes the consent flag under the gdpr.consent key into Unity metadata; commit()
            // applies it.
            final MetaData gdprMetaData = new MetaData(activity);
            gdprMetaData.set("gdpr.consent", consent);
            gdprMetaData.commit();
        }

        public static void initAds(Activity activity)
        {
            // The consent lookup finishes through callbacks, so SDK setup may complete after this
            // method returns.
            checkConsent(activity);
        }

        /**
         * Does all its setup in static fields, so the instance holds nothing of its own and
         * callers discard it. Each call replaces both interstitial ad objects.
         */
        public Ads(Activity activity)
        {
            Framework.loadFramework();
            admob_id = activity.getResources().getString(R.string.app_admob_id);
            admob_interstitial = activity.getResources().getString(R.string.app_admob_interstitial);
            admob_video = activity.getResources().getString(R.string.app_admob_video);
            facebook_banner = activity.getResources().getString(R.string.app_facebook_banner);
            facebook_interstitial = activity.getResources().getString(R.string.app_facebook_interstitial);

            MobileAds.initialize(activity.getApplicationContext());
            // Uses the application context so the interstitial is not tied to the calling
            // activity. The close listener requests the next ad so that one is ready for the
            // following show.
            admob_interstitial_ad = new InterstitialAd(activity.getApplicationContext());
            admob_interstitial_ad.setAdUnitId(admob_interstitial);
            admob_interstitial_ad.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    requestNewInterstitialAdmob();
                }
            });
            requestNewInterstitialAdmob();

            // The Audience Network interstitial follows the same pattern: dismissing it requests
            // the next ad, and the other callbacks only print.
            facebook_interstitial_ad = new com.facebook.ads.InterstitialAd(activity.getApplicationContext(), facebook_interstitial);
            facebook_interstitial_ad.setAdListener(new InterstitialAdListener()
            {
                @Override
                public void onInterstitialDisplayed(Ad ad)
                {
                    // Interstitial ad displayed callback
                    System.out.println("fAd displayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad)
                {
                    // Interstitial dismissed callback
                    requestNewInterstitialFacebook();
                    System.out.println("fAd dismissed");
                }

                @Override
                public void onError(Ad ad, AdError adError)
                {
                    // Ad error callback
                    System.out.println("fAd error");
                    System.out.println(adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    // Interstitial ad is loaded and ready to be displayed
                    System.out.println("fAd loaded");
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                    // Ad clicked callback
                    System.out.println("fAd clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad)
                {
                    // Ad impression logged callback
                    System.out.println("fAd impression");
                }
            });
            requestNewInterstitialFacebook();

            unityMonetizationListener = new UnityMonetizationListener();
            // The final false argument turns Unity test mode off, and every callback of the
            // listener is empty.
            UnityMonetization.initialize(activity, activity.getResources().getString(R.string.app_unity_game_id), unityMonetizationListener, false);
        }

        private static void requestNewInterstitialAdmob()
        {
            // personalized is read at request time, so every reload after a show follows the
            // consent result.
            if (personalized)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                admob_interstitial_ad.loadAd(adRequest);
            }
            else
            {
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                admob_interstitial_ad.loadAd(adRequest);
            }
        }

        private static void requestNewInterstitialFacebook()
        {
            // Loads into whichever Facebook object is current, including one rebuilt by
            // reloadFacebook.
            facebook_interstitial_ad.loadAd();
        }

        private static void reloadAdmob(Activity activity)
        {
            // Replaces the AdMob interstitial after an exception during show. It uses the same
            // close listener as the constructor and requests an ad at once.
            admob_interstitial_ad = new InterstitialAd(activity.getApplicationContext());
            admob_interstitial_ad.setAdUnitId(admob_interstitial);
            admob_interstitial_ad.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    requestNewInterstitialAdmob();
                }
            });
            requestNewInterstitialAdmob();
        }

        private static void reloadFacebook(Activity activity)
        {
            // Replaces the Audience Network interstitial after an exception during show; the
            // listener matches the one set in the constructor.
            facebook_interstitial_ad = new com.facebook.ads.InterstitialAd(activity.getApplicationContext(), facebook_interstitial);
            facebook_interstitial_ad.setAdListener(new InterstitialAdListener()
            {
                @Override
                public void onInterstitialDisplayed(Ad ad)
                {
                    // Interstitial ad displayed callback
                    System.out.println("fAd displayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad)
                {
                    // Interstitial dismissed callback
                    requestNewInterstitialFacebook();
                    System.out.println("fAd dismissed");
                }

                @Override
                public void onError(Ad ad, AdError adError)
                {
                    // Ad error callback
                    System.out.println("fAd error");
                    System.out.println(adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    // Interstitial ad is loaded and ready to be displayed
                    System.out.println("fAd loaded");
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                    // Ad clicked callback
                    System.out.println("fAd clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad)
                {
                    // Ad impression logged callback
                    System.out.println("fAd impression");
                }
            });
            requestNewInterstitialFacebook();
        }

        public static void showReturnInterstitial(Activity activity)
        {
                // Type 1 maps to the StartApp back-press ad; any other value shows nothing.
                if(returnAdType == 1)
                    showStartAppReturn(activity);
        }

        private static void showStartAppReturn(Activity activity)
        {
            try
            {
                // Exceptions are swallowed, so a back press never fails because of the ad.
                StartAppAd.onBackPressed(activity.getApplicationContext());
            }
            catch (Exception ex)
            {
            }
        }

    public static void showInterstitial(Activity activity)
    {
        if (!interstitial_can_be_loaded)
            return;
        interstitial_can_be_loaded = false;

        // interstitialCanBeShowed also advances the skip counter, so it must run exactly once per
        // call.
        if (interstitialCanBeShowed())
        {
            int sum;
            int lucky;
            // Cleared once per call so that earlier failures don't exclude networks now; within
            // the loop the set only grows.
            unused_interstitial.clear();
            // Each pass rebuilds ranges from the types not yet failed, draws one and tries it. A
            // failed show adds its type to unused_interstitial, so the next pass has one fewer
            // candidate. Once sum is 0, interstitialShow(-1) returns true and the loop ends.
            // Example: weights {2,0,3,1} give ranges 0..1→1, 2..4→3 and 5..5→4, with sum 6; lucky
            // 3 picks type 3.
            do
            {
                d_interstitial.clear();
                sum = calculateSumForValue(0, 0, activity);
                if (sum == 0)
                    lucky = -1;
                else
                    lucky = new Random().nextInt(sum);
            }
            while (!interstitialShow(sum == 0 ? -1 : calculateUsing(lucky, 0, activity), activity));
        }
        // Reopens the guard only after the loop has finished.
        interstitial_can_be_loaded = true;
    }

    private static boolean interstitialShow(int ad_type, Activity activity)
        {
        // Maps types 1 to 4 to AdMob, StartApp, Audience Network and Unity. -1 or any other type
        // returns true, which ends the retry loop without showing anything.
        if (ad_type == 1)
            return interstitialShowAdmob(activity);
        else if (ad_type == 2)
                return interstitialShowStartapp(activity);
            else if (ad_type == 3)
                    return interstitialShowFacebook(activity);
                else if (ad_type == 4)
                    return interstitialShowUnity(activity);
        return true;
    }

        private static boolean interstitialShowFacebook(Activity activity)
        {
            try
            {
                // Shows only an ad that is loaded and still valid. Otherwise it requests a fresh
                // ad and excludes type 3 from this attempt.
                if (facebook_interstitial_ad != null && facebook_interstitial_ad.isAdLoaded() && !facebook_interstitial_ad.isAdInvalidated())
                {
                    if (facebook_interstitial_ad.show())
                        return true;
                    else
                    {
                        requestNewInterstitialFacebook();
                        unused_interstitial.add(3);
                    }
                }
                else
                {
                    requestNewInterstitialFacebook();
                    unused_interstitial.add(3);
                }
            }
            catch (Exception e)
            {
                // An exception marks type 3 unused and rebuilds the ad object from scratch; errors
                // while rebuilding are ignored.
                try
                {
                    unused_interstitial.add(3);
                    reloadFacebook(activity);
                }
                catch (Exception _e)
                {
                }
            }
            return false;
        }

    private static boolean interstitialShowStartapp(Activity activity)
        {
            try
            {
                // showAd reports whether an ad was shown; a false result excludes StartApp from
                // this attempt without any reload.
                if (StartAppAd.showAd(activity.getApplicationContext()))
                    return true;
                else
                    unused_interstitial.add(2);
            }
            catch (Exception e)
            {
                try
                {
                    unused_interstitial.add(2);
                }
                catch (Exception _e)
                {
                }
            }
            return false;
        }

        private static boolean interstitialShowUnity(Activity activity)
        {
            try
            {
                // The placement id comes from resources; only ready content of type SHOW_AD is
                // shown.
                if (UnityMonetization.isReady(activity.getResources().getString(R.string.app_unity_interstitial)))
                {
                    PlacementContent placementContent = UnityMonetization.getPlacementContent(activity.getResources().getString(R.string.app_unity_interstitial));
                    if (placementContent.getType().equalsIgnoreCase("SHOW_AD"))
                    {
                        ((ShowAdPlacementContent) placementContent).show(activity, new UnityShowAdListener());
                        return true;
                    }
                    // content that cannot be shown as an ad must not be picked again
                    unused_interstitial.add(4);
                }
                else
                    unused_interstitial.add(4);
            }
            catch (Exception e)
            {
                try
                {
                    unused_interstitial.add(4);
                }
                catch (Exception _e)
                {
                }
            }
            return false;
        }

    private static boolean interstitialShowAdmob(Activity activity)
        {
            try
            {
                // If the ad is not loaded yet, a load starts for next time and AdMob is excluded
                // from this attempt.
                if (admob_interstitial_ad.isLoaded())
                {
                    admob_interstitial_ad.show();
                    return true;
                }
                else
                {
                    requestNewInterstitialAdmob();
                    unused_interstitial.add(1);
                }
            }
            catch (Exception e)
            {
                try
                {
                    // An exception marks AdMob unused and rebuilds the interstitial object with a
                    // new request.
                    unused_interstitial.add(1);
                    reloadAdmob(activity);
                }
                catch (Exception _e)
                {
                }
            }
            return false;
        }

    private static boolean interstitialCanBeShowed()
    {
        // Example with ad_max 3: when ad_counter is 0 the ad shows and nextInt(3) gives 0, 1 or 2,
        // with 0 raised to 1. The next 1 or 2 calls then decrement and return false before the
        // following show.
        if (ad_max < 0)
            return false;
        else if (ad_max == 0)
            return true;
        else if (ad_counter == 0)
        {
            ad_counter = new Random().nextInt(ad_max);
            if (ad_counter == 0)
                ad_counter = 1;
            return true;
        }

        ad_counter--;

        return false;
    }

    private static int calculateUsing(int k, int interstitial, Activity activity)
    {
        // Returns the type of the range that holds k, or -1 when no range matches, as for k = -1.
        // Example: with ranges 0..1→1 and 2..4→3, k = 2 returns 3.
        if (interstitial == 0)
        {
            for (int i = 0; i < d_interstitial.size(); ++i)
                if (d_interstitial.get(i)[0] <= k && d_interstitial.get(i)[1] >= k)
                    return d_interstitial.get(i)[2];
        }
        else
        {
            ArrayList<int[]> tmp = null;
            try
            {
                // Banner ranges are looked up by the activity's simple class name.
                tmp = d_banner_list.get(activity.getClass().getSimpleName());
            }
            catch (Exception e)
            {
            }
            if (tmp != null)
                for (int i = 0; i < tmp.size(); ++i)
                    if (tmp.get(i)[0] <= k && tmp.get(i)[1] >= k)
                        return tmp.get(i)[2];
        }
        return -1;
    }

    /**
     * Builds the ranges for one draw and returns their total weight. start picks the weight list:
     * 0 interstitial, 1 AdMob, 2 StartApp. interstitial picks the target: 0 for d_interstitial,
     * anything else for this activity's banner list. Ranges are appended, so callers clear the
     * target first.
     */
    private static int calculateSumForValue(int start, int interstitial, Activity activity)
    {
        int counter = 0;
        int tmp;
        for (int i = 0; i < Ads.adCount; ++i)
        {
            HashSet<Integer> hashSet = null;
            if (interstitial == 0)
            {
                hashSet = unused_interstitial;
                // i + 1 is the ad type, matching the numbers that the show methods add to the
                // unused sets.
                if (hashSet.contains(i + 1))
                    continue;
            }
            else
            {
                try
                {
                    hashSet = unused_banner_list.get(activity.getClass().getSimpleName());
                }
                catch (Exception e)
                {
                }
                if (hashSet != null && hashSet.contains(i + 1))
                    continue;
            }
            // All three lists are read at each non-excluded index, whichever start is used.
            tmp = interstitialWeights.get(i);
            int admob = admobWeights.get(i);
            int startapp = startAppWeights.get(i);
            // A zero weight in the active list leaves the type out. If all weights are zero the
            // sum is 0 and callers draw nothing.
            if (start == 0 && tmp == 0)
                continue;
            if (start == 1 && admob == 0)
                continue;
            if(start == 2 && startapp == 0)
                continue;

            // Range {counter, counter + weight - 1, type}: with counter 2 and weight 3 it covers
            // 2..4, and counter becomes 5.
            int[] arr = new int[3];
            arr[0] = counter;
            if (start == 0)
                counter += tmp;
            else if (start == 1)
                counter += admob;
            else if (start == 2)
                counter += startapp;
            arr[1] = counter - 1;
            arr[2] = i + 1;
            if (interstitial == 0)
                d_interstitial.add(arr);
            else
            {
                // put is repeated after each add; it stores the list when the map had none for
                // this key.
                ArrayList<int[]> tmpList = null;
                try
                {
                    tmpList = d_banner_list.get(activity.getClass().getSimpleName());
                }
                catch (Exception e)
                {
                }
                if (tmpList == null)
                    tmpList = new ArrayList<>();
                tmpList.add(arr);
                d_banner_list.put(activity.getClass().getSimpleName(), tmpList);
            }
        }
        // The total is the exclusive upper bound for nextInt in the callers.
        return counter;
    }

    public static void showBanner(Activity activity)
    {
        boolean can_be_loaded = true;
        try
        {
            // A key already present means a banner for this activity class is being chosen or
            // loaded, so the call returns.
            can_be_loaded = banner_can_be_loaded_list.get(activity.getClass().getSimpleName()) == null;
        }
        catch (Exception e)
        {
        }
        if (!can_be_loaded)
            return;
        else
            banner_can_be_loaded_list.put(activity.getClass().getSimpleName(), 1);

        HashSet<Integer> elements = null;
        try
        {
            elements = unused_banner_list.get(activity.getClass().getSimpleName());
        }
        catch (Exception e)
        {
        }
        // A new showBanner call starts with no excluded networks for this activity class.
        if (elements != null)
            elements.clear();
        else
            unused_banner_list.put(activity.getClass().getSimpleName(), new HashSet<Integer>());

        doShowBanner(activity);
    }

    private static void doShowBanner(Activity activity)
    {
        // Clears old ranges before calculateSumForValue appends new ones. Every failure callback
        // calls this again, so the ranges are rebuilt without the types that failed.
        ArrayList<int[]> tmp = null;
        try
        {
            tmp = d_banner_list.get(activity.getClass().getSimpleName());
        }
        catch (Exception e)
        {
        }
        if (tmp != null)
            tmp.clear();
        else
            d_banner_list.put(activity.getClass().getSimpleName(), new ArrayList<int[]>());

        // Each failed network is excluded before the next draw, so the chain ends after at most
        // adCount tries, when sum reaches 0 or a type without a banner is drawn.
        int sum = calculateSumForValue(2, 1, activity);
        int lucky;
        if (sum == 0)
            lucky = -1;
        else
            lucky = new Random().nextInt(sum);
        bannerShow(sum == 0 ? -1 : calculateUsing(lucky, 1, activity), activity);
    }

    private static void bannerShow(int ad_type, Activity activity)
    {
        // Only types 1 to 3 have banners. -1 or any other type ends the attempt by clearing the
        // guard, so showBanner can run again.
        if (ad_type == 1)
            showBannerAdmob(activity);
        else if (ad_type == 2)
            showBannerStartapp(activity);
                else if (ad_type == 3)
                    showBannerFacebook(activity);
        else
            banner_can_be_loaded_list.remove(activity.getClass().getSimpleName());
    }

    private static void showBannerAdmob(Activity activity)
    {
        // Reuses the AdView already in the layout under aAdView, so the activity's layout must
        // contain that view.
        AdView mAdView = activity.findViewById(R.id.aAdView);
        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                try
                {
                    // The old banner is destroyed before the new one is stored. destroyBanner
                    // removes the map entry for this key, so doing it after put would drop the new
                    // banner.
                    if (banner_objects.get(activity.getClass().getSimpleName()) != null)
                        destroyBanner(activity);
                    banner_objects.put(activity.getClass().getSimpleName(), mAdView);
                    banner_can_be_loaded_list.remove(activity.getClass().getSimpleName());
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Marks AdMob unused for this activity class and draws again among the remaining
                // networks.
                HashSet<Integer> unused_banner = null;
                try
                {
                    unused_banner = unused_banner_list.get(activity.getClass().getSimpleName());
                }
                catch (Exception e)
                {
                }
                if (unused_banner == null)
                    unused_banner = new HashSet<>();
                unused_banner.add(1);
                unused_banner_list.put(activity.getClass().getSimpleName(), unused_banner);
                doShowBanner(activity);
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdLeftApplication()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });

        mAdView.setVisibility(View.VISIBLE);
        // The banner request follows the consent result, like the interstitial requests.
        if (personalized)
            mAdView.loadAd(new AdRequest.Builder().build());
        else
            mAdView.loadAd(new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build());
    }

    private static void showBannerStartapp(Activity activity)
    {
        // The StartApp banner is added to the RelativeLayout with id root, centered at the bottom;
        // a new one is created on each attempt.
        RelativeLayout layout = activity.findViewById(R.id.root);
        final Banner startAppBanner = new Banner(activity);
        startAppBanner.setBannerListener(new BannerListener()
        {
            @Override
            public void onReceiveAd(View view)
            {
                try
                {
                    if (banner_objects.get(activity.getClass().getSimpleName()) != null)
                        destroyBanner(activity);
                    banner_objects.put(activity.getClass().getSimpleName(), startAppBanner);
                    banner_can_be_loaded_list.remove(activity.getClass().getSimpleName());
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void onFailedToReceiveAd(View view)
            {
                HashSet<Integer> unused_banner = null;
                try
                {
                    unused_banner = unused_banner_list.get(activity.getClass().getSimpleName());
                }
                catch (Exception e)
                {
                }
                if (unused_banner == null)
                    unused_banner = new HashSet<>();
                unused_banner.add(2);
                unused_banner_list.put(activity.getClass().getSimpleName(), unused_banner);
                // The failed banner is detached before the next draw, so failed attempts don't
                // leave views behind.
                layout.removeView(startAppBanner);
                doShowBanner(activity);
            }

            @Override
            public void onClick(View view)
            {

            }
        });
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(startAppBanner, bannerParameters);
    }

        private static void showBannerFacebook(Activity activity)
        {
            // A new 50 dp high Audience Network banner is created on each attempt and placed in
            // the LinearLayout fAdView.
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, facebook_banner, AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                    HashSet<Integer> unused_banner = null;
                    try
                    {
                        unused_banner = unused_banner_list.get(activity.getClass().getSimpleName());
                    }
                    catch (Exception e)
                    {
                    }
                    if (unused_banner == null)
                        unused_banner = new HashSet<>();
                    unused_banner.add(3);
                    unused_banner_list.put(activity.getClass().getSimpleName(), unused_banner);
                    ((LinearLayout) activity.findViewById(R.id.fAdView)).removeView(adView);
                    // On error the view is removed and destroyed before the retry, so only a
                    // loaded banner stays in the layout.
                    adView.destroy();
                    doShowBanner(activity);
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    try
                    {
                        // Same order as the other banners: release the stored banner first, then
                        // store this one and clear the guard.
                        if (banner_objects.get(activity.getClass().getSimpleName()) != null)
                            destroyBanner(activity);
                        banner_objects.put(activity.getClass().getSimpleName(), adView);
                        banner_can_be_loaded_list.remove(activity.getClass().getSimpleName());
                    }
                    catch (Exception e)
                    {
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            LinearLayout layout = activity.findViewById(R.id.fAdView);
            layout.setVisibility(View.VISIBLE);
            layout.addView(adView);
            adView.loadAd();
        }

    public static void destroyBanner(Activity activity)
    {
        try
        {
            // What is released depends on the stored type. An Audience Network AdView is
            // destroyed, a StartApp Banner is removed from root, and for an AdMob AdView only the
            // map entry is dropped.
            Object tmp = banner_objects.get(activity.getClass().getSimpleName());
            if(tmp instanceof com.facebook.ads.AdView)
                ((com.facebook.ads.AdView)tmp).destroy();
            if(tmp instanceof Banner)
            {
                Banner banner = (Banner) tmp;
                RelativeLayout layout = activity.findViewById(R.id.root);
                layout.removeView(banner);
            }
            banner_objects.remove(activity.getClass().getSimpleName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

        /**
         * Show callback for Unity interstitials; both methods are empty, so showing a Unity ad
         * changes no state here.
         */
        private static class UnityShowAdListener implements IShowAdListener
        {
            @Override
            public void onAdStarted(String placementId)
            {
            }

            @Override
            public void onAdFinished(String placementId, UnityAds.FinishState finishState)
            {
            }
        }

        /**
         * Listener passed to UnityMonetization.initialize. Every callback is empty; readiness is
         * checked with isReady at show time instead.
         */
        private static class UnityMonetizationListener implements IUnityMonetizationListener
        {
            @Override
            public void onPlacementContentReady(String placementId, PlacementContent placementContent)
            {
            }

            @Override
            public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState)
            {
            }

            @Override
            public void onUnityServicesError(UnityServices.UnityServicesError error, String message)
            {

            }
        }
}
