package com.misatia.bodytemperatureinterval;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * State shared by the screens, and the app's link to the maker's server: the config that ex
 * fetches, the screen reports (doHC) and the clicks on promoted apps (doL).
 */
public class Container {

    private static final String skriptUrlConfig = "http://apps.example/u/scripts/get_config.php";
    private static final String skriptUrlLog = "http://apps.example/u/scripts/send_log.php";
    private static final String ROUTING_PREFER = "ROUTING_PREFER";
    private static final String ROUTING = "ROUTING";

    public static Activity frameworkActivity, currentActivity;
    public static boolean framework_i_ok, sound_i_ok, sound_i_on_off;
    public static SoundI sound_i;
    public static float celsius, fahrenheit;
    public static int heartRate, hufhwea, hufhwuea, hdwihoewa;
    public static String warning = "", hc = "", lastActivity = "";

    private static String app_key = "";

    /**
     * Joins the five parts of the app's key unchanged and fetches the config in the background.
     * Its answer is applied on the UI thread; without an answer nothing changes.
     */
    public static void ex(Activity activity, String a, String b, String c, String d, String e) {
        // Each call replaces the key. Reports sent before the first call carry an empty app_key.
        app_key = a + b + c + d + e;
        // The task keeps only the application context, so the calling activity is not held while
        // the request runs.
        new Post(skriptUrlConfig, field("app_key", app_key), activity.getApplicationContext()).execute();
    }

    /**
     * The server that serves the promoted apps' icons, as the last config gave it, or "0.0.0.0"
     * while no config has arrived.
     */
    public static String getRoutingIp(Context context) {
        return context.getSharedPreferences(ROUTING_PREFER, Context.MODE_PRIVATE).getString(ROUTING, "0.0.0.0");
    }

    /**
     * No context is passed, so the answer to a report is dropped. hc is the last config's value,
     * empty until one arrives.
     */
    public static void doHC(String screen) {
        new Post(skriptUrlLog, field("app_key", app_key) + "&" + field("hc", hc) + "&" + field("screen", screen), null).execute();
    }

    public static void doL(int slot, String pkg, Context context) {
        new Post(skriptUrlLog, field("app_key", app_key) + "&" + field("slot", String.valueOf(slot))
                + "&" + field("app", pkg) + "&" + field("package", context.getPackageName()), null).execute();
    }

    /**
     * Form-encodes both sides in UTF-8, e.g. ("app", "a b&c") gives "app=a+b%26c". UTF-8 is always
     * supported, so the catch is not reached.
     */
    private static String field(String name, String value) {
        try {
            return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Up to four apps become the promoted icons. The other keys keep their current value when the
     * config leaves them out.
     */
    private static void applyConfig(Context context, JSONObject config) throws JSONException {
        // commit writes synchronously, so getRoutingIp sees the new value as soon as this returns.
        if (config.has("routing"))
            context.getSharedPreferences(ROUTING_PREFER, Context.MODE_PRIVATE).edit().putString(ROUTING, config.getString("routing")).commit();
        JSONArray apps = config.optJSONArray("apps");
        String[] pkgs = {"", "", "", ""};
        // With no "apps", amount is 0 and all four packages are empty. With more than four, only
        // the first four are kept.
        int amount = apps == null ? 0 : Math.min(apps.length(), pkgs.length);
        for (int i = 0; i < amount; i++) pkgs[i] = apps.getString(i);
        Framework.APP1_PKG = pkgs[0];
        Framework.APP2_PKG = pkgs[1];
        Framework.APP3_PKG = pkgs[2];
        Framework.APP4_PKG = pkgs[3];
        // Set on every applied config, even one without apps. The tests take iconsAmount >= 0 as
        // the sign that a config has been applied.
        Framework.iconsAmount = amount;
        warning = config.optString("warning", warning);
        hc = config.optString("hc", hc);
        sound_i_ok = config.optBoolean("sound", sound_i_ok);
        Ads.ad_max = config.optInt("ad_max", Ads.ad_max);
        Ads.returnAdType = config.optInt("return_ad", Ads.returnAdType);
        // "interstitial" brings "admob" and "startapp" with it. If either is missing, getJSONArray
        // throws, and the lists after it and adCount keep their old values.
        if (config.has("interstitial")) {
            fill(Ads.interstitialWeights, config.getJSONArray("interstitial"));
            fill(Ads.admobWeights, config.getJSONArray("admob"));
            fill(Ads.startAppWeights, config.getJSONArray("startapp"));
            // adCount follows the length of the interstitial list only.
            Ads.adCount = Ads.interstitialWeights.size();
        }
    }

    /**
     * Refills the list in place, so code holding the same list sees the new weights.
     */
    private static void fill(ArrayList<Integer> weights, JSONArray values) throws JSONException {
        weights.clear();
        for (int i = 0; i < values.length(); i++) weights.add(values.getInt(i));
    }

    /**
     * Posts a form to one of the server's scripts. With a context, the answer is the config and is
     * applied; IOExceptions leave everything as it was.
     */
    private static class Post extends AsyncTask<Void, Void, String> {

        private final String url, data;
        private final Context context;

        Post(String url, String data, Context context) {
            this.url = url;
            this.data = data;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // A plain http URL, so the http.proxyHost and http.proxyPort system properties
                // apply to it.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                Writer writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                writer.write(data);
                // Closing the writer sends the body before the response is read.
                writer.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line).append('\n');
                reader.close();
                conn.disconnect();
                return sb.toString();
            } catch (IOException e) {
                // Covers refused connections and, through getInputStream, HTTP error statuses. The
                // caller sees null in both cases.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String answer) {
            if (context == null || answer == null) return;
            try {
                applyConfig(context, new JSONObject(answer));
            } catch (JSONException e) {
                // A malformed config is only logged. Fields assigned before the failure keep their
                // new values, and an already committed routing stays.
                Log.d("Container", "config: " + e.getMessage());
            }
        }
    }
}
