/*
 * Launches Framework against the stub server's config and checks several outcomes: what it sends,
 * which promoted-app buttons and rows it shows, the share and store intents, the remote warning
 * and the icon size it asks for. Config variants are made by editing the text of fileConfig, the
 * config as the stub first held it. Each replace therefore depends on that text's exact layout.
 */
package com.misatia.bodytemperatureinterval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import stubserver.StubServer;

public class FrameworkTest extends AppTestBase {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Listed in slot order, so BUTTONS[slot] is the button for slot number slot + 1.
     */
    private static final int[] BUTTONS = {R.id.ib_app1, R.id.ib_app2, R.id.ib_app3, R.id.ib_app4};

    @Test
    public void startSendsTheAppKeyAndShowsTheButtonsAfterTheSpinner() {
        Framework framework = launch();
        String key = StubServer.received(CONFIG).get(0).get("app_key");
        // Only the ends and the length of the joined key are pinned, since ex concatenates five
        // parts.
        assertTrue(key, key.startsWith("6hjlf") && key.endsWith("iFujoGP9vev") && key.length() > 16);
        // Read right after launch returns, when the config has already been applied but the bar is
        // still hidden behind the spinner.
        assertEquals(View.GONE, framework.findViewById(R.id.buttonbar).getVisibility());
        waitFor(() -> framework.findViewById(R.id.buttonbar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, framework.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void promotedAppsShowAndATapReportsItAndOpensItsStorePage() {
        Framework framework = launch();
        ImageButton third = framework.findViewById(R.id.ib_app3);
        waitFor(() -> third.getDrawable() != null);
        // The fourth button stays hidden. Each icon is requested as /ic/size/name.png, with the
        // package's dots turned into underscores.
        assertEquals(View.GONE, framework.findViewById(R.id.ib_app4).getVisibility());
        assertTrue(StubServer.received(ICONS).contains(icon(128, "com_example_gamma")));

        third.performClick();
        Intent store = shadowOf(framework).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.gamma", store.getDataString());
        waitFor(() -> !StubServer.received(LOG).isEmpty());
        Map<String, String> click = StubServer.received(LOG).get(0);
        // Slots are reported counting from 1, so the third button sends "3".
        assertEquals("3", click.get("slot"));
        assertEquals("com.example.gamma", click.get("app"));
        assertEquals(framework.getPackageName(), click.get("package"));
    }

    @Test
    public void shareSendsTheTextWithTheStoreLink() {
        Framework framework = launch();
        framework.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(framework).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(framework.getString(R.string.share_text) + " " + STORE + framework.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRemoteWarningBlocksTheAppInsteadOfTheIcons() {
        // Depends on fileConfig holding an empty warning written exactly as "warning": "".
        StubServer.config = fileConfig.replace("\"warning\": \"\"", "\"warning\": \"Please update\"");
        Framework framework = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The warning dialog cannot be cancelled, and the icon area stays hidden behind it.
        assertFalse(shadowOf(warning).isCancelable());
        assertEquals("Please update", ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, framework.findViewById(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void rowsFollowTheNumberOfApps() {
        String[] apps = {"\"a.one\"", "\"a.two\"", "\"a.three\"", "\"a.four\""};
        for (int amount = 1; amount <= 4; amount++) {
            // The regex swaps the whole apps array, whatever it held, for the first amount entries
            // of apps.
            StubServer.config = fileConfig.replaceFirst("\"apps\": \\[[^]]*]",
                    "\"apps\": [" + String.join(", ", Arrays.copyOf(apps, amount)) + "]");
            // Reset before each launch because launch waits for iconsAmount to reach 0 or more.
            // The value left from the last round would otherwise end that wait at once.
            Framework.iconsAmount = -1;
            Framework framework = launch();
            waitFor(() -> framework.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, framework.findViewById(R.id.row1).getVisibility());
            // Row 1 shows for any number of apps and row 2 only from three apps on. Each button
            // shows only when its slot is below amount.
            assertEquals(amount >= 3 ? View.VISIBLE : View.GONE, framework.findViewById(R.id.row2).getVisibility());
            for (int slot = 0; slot < 4; slot++)
                assertEquals(slot < amount ? View.VISIBLE : View.GONE, framework.findViewById(BUTTONS[slot]).getVisibility());
        }
    }

    @Test
    public void iconSizeFollowsTheScreenAndWifiAndKeeps512() {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        // The relaunches run in this order: default wifi info gives 256, no wifi info 256,
        // connected wifi 512. The default info, which first gave 256, gives 512 the second time,
        // so 512 is kept once it has been chosen.
        iconsAskedAt(256);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        iconsAskedAt(256);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        iconsAskedAt(512);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        iconsAskedAt(512);
    }

    private static void iconsAskedAt(int size) {
        StubServer.received(ICONS).clear();
        Framework.iconsAmount = -1;
        launch();
        // Three icon requests, one per app in the stub's config, must arrive before alpha's size
        // is checked.
        waitFor(() -> StubServer.received(ICONS).size() == 3);
        assertTrue(StubServer.received(ICONS).contains(icon(size, "com_example_alpha")));
    }

    private static Map<String, String> icon(int size, String name) {
        // Matches the single path entry the stub records for each icon request.
        return Collections.singletonMap("path", "/ic/" + size + "/" + name + ".png");
    }
}
