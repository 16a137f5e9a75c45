/*
 * Checks that each control on the settings screen stores its preference and changes the app at
 * once. The effects checked are the window's keep-screen-on flag, the live socket, the altfolio
 * labels, the currency and the coin list's rows. The share rows are checked through the intents
 * the activity starts. Settings is opened with menu(activity, 4), and later screens read back what
 * was set there.
 */
package io.norveRo.norveRo;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import io.norveRo.norveRo.activities.MainActivity;
import io.socket.client.Socket;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: settings and sharing. */
public class SettingsTest extends AppCase {

    /**
     * Tests one bit of the window flags, so other flags on the window do not change the result.
     */
    private static boolean screenKeptOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Reads MainActivity's private static socket once by reflection, then waits until its
     * connected state equals the expected value.
     */
    private static void waitForFeed(final boolean connected) {
        final Socket socket = ReflectionHelpers.getStaticField(MainActivity.class, "socket");
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return socket.connected() == connected;
            }
        });
    }

    @Test
    public void eachSettingStoresItsValueAndActs() {
        MainActivity activity = launch();
        menu(activity, 4);
        assertEquals("SETTINGS", text(activity.getActionBar().getCustomView(), R.id.title_text));
        // "Always ask" is on by default; with "keep the screen on" off the screen is not kept on.
        assertTrue(((Switch) activity.findViewById(R.id.alwaysAskSwitch)).isChecked());
        assertFalse(screenKeptOn(activity));
        ((Switch) activity.findViewById(R.id.alwaysAskSwitch)).setChecked(false);
        assertFalse(prefs().getBoolean("alwaysAsk", true));
        assertFalse(screenKeptOn(activity));

        ((Switch) activity.findViewById(R.id.displayDimmingSwitch)).setChecked(true);
        // Keep-screen-on follows its switch both ways and is stored under "screenOn".
        assertTrue(prefs().getBoolean("screenOn", false));
        assertTrue(screenKeptOn(activity));
        ((Switch) activity.findViewById(R.id.displayDimmingSwitch)).setChecked(false);
        assertFalse(screenKeptOn(activity));

        // The feed is connected first. Spinner position 2 stores "off" and disconnects the socket;
        // position 0 stores "on" and connects it again.
        waitForFeed(true);
        Spinner flash = (Spinner) activity.findViewById(R.id.flashPriceSwitch);
        flash.setSelection(2);
        idle();
        assertEquals("off", prefs().getString("flashPrice", null));
        waitForFeed(false);
        flash.setSelection(0);
        idle();
        assertEquals("on", prefs().getString("flashPrice", null));
        waitForFeed(true);

        // Tapping the first altfolio's label opens a rename dialog. The new name is shown and
        // stored under "alt1".
        activity.findViewById(R.id.alt1).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("Long term");
        dialog().findViewById(R.id.continueButton).performClick();
        assertEquals("Long term", text(activity, R.id.alt1Custom));
        assertEquals("Long term", prefs().getString("alt1", null));

        ((Switch) activity.findViewById(R.id.hideonHPSwitch)).setChecked(true);
        assertTrue(prefs().getBoolean("hideOnHP", false));
        ((Spinner) activity.findViewById(R.id.defaultCurrencySpinner)).setSelection(1);
        // idle lets the spinner's selection listener run before the stored "btc" is read.
        idle();
        assertEquals("btc", prefs().getString("type", null));

        // Back on the coin list, four rows remain once hideOnHP is on, against five at start in
        // StartTest. With BTC as the currency, Bitcoin's value shows as ฿1.00.
        menu(activity, 1);
        ListView coins = (ListView) activity.findViewById(R.id.coinList);
        assertEquals(4, coins.getCount());
        assertEquals("฿1.00", text(row(activity, R.id.coinList, 0), R.id.coinValue));
        row(activity, R.id.coinList, 0).findViewById(R.id.add).performClick();
        // The add dialog uses the renamed first altfolio.
        assertEquals("Long term", text(dialog().getWindow().getDecorView(), R.id.alt1));
    }

    @Test
    public void eachShareRowStartsWhatItShould() {
        MainActivity activity = launch();
        menu(activity, 4);
        activity.findViewById(R.id.sendLinkText).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Hey, since you're into cryptocurrencies"));

        activity.findViewById(R.id.sendLinkEmail).performClick();
        // The email row wraps its message in a chooser, so the mail intent is read from the
        // EXTRA_INTENT extra.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("NorveRo", email.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.shareTwitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("text/plain", tweet.getType());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey, since you're into cryptocurrencies"));

        // Android grants the manifest's INTERNET permission at install.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        activity.findViewById(R.id.shareFacebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        activity.findViewById(R.id.sendSupportEmail).performClick();
        // The support row goes through a chooser too.
        Intent support = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
