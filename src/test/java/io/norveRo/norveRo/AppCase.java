/*
 * Base for the app's Robolectric tests. Before each test it resets the static fields the screens
 * keep and starts a Backend serving stubs/coins.json. It then writes that back end's server and
 * socket URLs into the "Prefs" preferences. After each test it ends the activity, stops the back
 * end and clears Parse. Tests call launch first, then drive the UI with menu, openDetail, hold and
 * dialog. waitFor and idle run the main looper, since network replies come from other threads and
 * land as queued tasks.
 */
package io.norveRo.norveRo;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseReset;

import io.norveRo.backend.Backend;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.data.Coins;
import io.norveRo.norveRo.fragments.CoinDetail;
import io.norveRo.norveRo.fragments.NewAlert;
import io.norveRo.norveRo.fragments.ViewCoins;

import io.realm.Realm;
import io.socket.client.Socket;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in back end for each test, the app's settings pointed at it, and
 * MainActivity started as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /**
     * A new back end per test, so events and holdings never carry over.
     */
    protected Backend backend;
    /**
     * Stays null until launch; tearDown only ends an activity that was started.
     */
    protected ActivityController<MainActivity> controller;

    @Before
    public void startBackend() throws Exception {
        // The app's screens keep static state; a new process starts with these.
        ViewCoins.type = "priceByMarket";
        // reversed is not public, so it is set by reflection.
        ReflectionHelpers.setStaticField(ViewCoins.class, "reversed", false);
        ViewCoins.isVisible = false;
        CoinDetail.isVisible = false;
        CoinDetail.altfolio = false;
        NewAlert.isVisible = false;
        backend = new Backend(Paths.get("stubs/coins.json"));
        backend.start();
        // commit writes synchronously, so the URLs are stored before any activity starts.
        prefs().edit().putString("serverUrl", backend.getServerUrl()).putString("socketUrl", backend.getSocketUrl()).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        ParseReset.reset();
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0);
    }

    /** Starts MainActivity on the stand-in and waits for the coin list and the first-run user. */
    protected MainActivity launch() {
        // setup runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.coinList);
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // first_time defaults to true, so the wait ends only once the app has stored false
                // for it.
                return list.getCount() > 0 && !prefs().getBoolean("first_time", true);
            }
        });
        return controller.get();
    }

    /** Runs the UI thread, its delayed tasks and layout included, until condition holds (about 10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        // The condition is checked once before looping, so a met condition returns without idling;
        // 500 rounds of idle plus a 20 ms sleep give the rough 10 s cap.
        for (int i = 0; i < 500 && !met; i++) {
            idle();
            try {
                // The sleep gives background network threads time to post their results to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    protected static void idle() {
        // Advances the paused main looper's clock by 600 ms, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits until the app's price feed is connected: the feed reaches only connected clients. */
    protected static void waitForFeed() {
        // socket is a non-public static field of MainActivity, read by reflection.
        final Socket socket = ReflectionHelpers.getStaticField(MainActivity.class, "socket");
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return socket.connected();
            }
        });
    }

    /** Taps the coin list's row of symbol, which opens its detail. */
    protected static void openDetail(Activity activity, String symbol) {
        ListView list = (ListView) activity.findViewById(R.id.coinList);
        // Every row whose symbol matches is clicked, and the looper runs once after the loop.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Coins) list.getAdapter().getItem(i)).getSymbol().equals(symbol)) {
                row(activity, R.id.coinList, i).findViewById(R.id.relativeLayout).performClick();
            }
        }
        idle();
    }

    /** Opens the sliding menu from the action bar and taps the row at position (1 is Coins). */
    protected static void menu(Activity activity, int position) {
        activity.getActionBar().getCustomView().findViewById(R.id.sliding_menu).performClick();
        // The menu list is the first child of sm's last child.
        ViewGroup behind = (ViewGroup) MainActivity.sm.getChildAt(MainActivity.sm.getChildCount() - 1);
        ListView menu = (ListView) behind.getChildAt(0);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    /** Adds amount of symbol to the altfolio of button altId from the coin's detail, and goes back. */
    protected static void hold(final Activity activity, String symbol, int altId, String amount) {
        // Counting holdings first lets the wait detect the new AltCoin row.
        final int before = Realm.getInstance(activity).where(AltCoin.class).findAll().size();
        openDetail(activity, symbol);
        activity.findViewById(R.id.addtoAlt).performClick();
        // dialog() is read again at each step because it returns whichever dialog was shown last.
        dialog().findViewById(altId).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText(amount);
        dialog().findViewById(R.id.continueButton).performClick();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return Realm.getInstance(activity).where(AltCoin.class).findAll().size() == before + 1;
            }
        });
        activity.onBackPressed();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String post(String path, String json) throws Exception {
        // setDoOutput makes the request a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getServerUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed request fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
