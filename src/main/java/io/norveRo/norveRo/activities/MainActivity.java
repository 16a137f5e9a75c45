/*
 * Hosts one fragment placeholder and a sliding side menu, and owns a Socket.IO connection whose
 * "trades" messages are pushed to the coin list, portfolio and coin detail screens. onCreate
 * builds the menu and registers the socket listeners, then shows either the coin list or Settings
 * depending on the launching intent. After that, menu rows and the back button swap fragments in
 * the same placeholder. The socket and menu are static so fragments can toggle the menu and start
 * or stop updates through the static helpers. onResume and onPause connect and disconnect the
 * socket according to the stored flashPrice preference. onResume also sends the user to Login when
 * a password is stored and the intent lacks the loggedIn flag.
 */
package io.norveRo.norveRo.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.adapters.SlidingListAdapter;
import io.norveRo.norveRo.fragments.AlertManager;
import io.norveRo.norveRo.fragments.Altfolio;
import io.norveRo.norveRo.fragments.CoinDetail;
import io.norveRo.norveRo.fragments.NewAlert;
import io.norveRo.norveRo.fragments.Settings;
import io.norveRo.norveRo.fragments.ViewCoins;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends FragmentActivity {

    /**
     * Shared with other screens through the static field; nothing in this class assigns it, so it
     * stays 0.0 until other code does.
     */
    public static Float btcPrice = 0.0f;

    private View headerView;
    private ListView lv;

    public static String uuid;

    /**
     * One socket per process, replaced on every onCreate; the static helpers act on whichever
     * instance was created last, so they need onCreate to have run at least once.
     */
    private static Socket socket = null;

    /**
     * A single coin list instance is reused: menu row 1 and the back button put this same object
     * back instead of building a new one.
     */
    public static ViewCoins coinFrag;

    /**
     * Static so fragments can open and close the menu through smToggle without holding a reference
     * to the activity.
     */
    public static SlidingMenu sm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        View view = getLayoutInflater().inflate(R.layout.sliding_list, null, true);
        lv = (ListView)view.findViewById(R.id.listView);
        headerView = getLayoutInflater().inflate(R.layout.sliding_header, null);

        // Sets the default font that the Calligraphy wrapper installed in attachBaseContext
        // applies to text views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/MuseoSans_100.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // The dialog closes the activity only when OK is tapped; setup below still runs, so the
        // screen is built behind the dialog.
        if (!isOnline()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("No Network");
            alertDialog.setMessage("Please connect to the internet to use this app");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            return;
                        }
                    });

            alertDialog.show();
        }

        //custom action bar
        showActionBar();

        sm = new SlidingMenu(this);
        sm.setShadowWidth(0x0f);
        sm.setShadowDrawable(R.drawable.shadow_line);
        sm.setBehindOffset(260);
        sm.setBackgroundColor(getResources().getColor(R.color.white));
        sm.setFadeDegree(0.35f);
        sm.setMode(1);
        sm.setTouchModeAbove(0);
        sm.setSlidingEnabled(false);
        sm.attachToActivity(this, 0);
        // The inflated list becomes the menu content; the menu rows and the back button close it
        // again through toggle().
        sm.setMenu(view);
        // Hides the soft keyboard when the secondary menu opens, using the menu's window token, so
        // a keyboard raised by a fragment field does not stay over the menu.
        sm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sm.getWindowToken(), 0);
            }
        });

        // Each "trades" event carries a JSON object whose "message" object is handed to the three
        // screens' static handlers in this order. If "message" is missing, the JSONException is
        // only logged and null is passed on to all three handlers.
        tradeListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                JSONObject jsonObj = null;

                try {
                    jsonObj = ((JSONObject)args[0]).getJSONObject("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ViewCoins.getTradeListen(jsonObj, MainActivity.this);
                Altfolio.getTradeListen(jsonObj, MainActivity.this);
                CoinDetail.getTradeListen(jsonObj, MainActivity.this);
            }
        };

        try {
            // The endpoint comes from the socketUrl preference and falls back to a built-in
            // default when none is stored.
            socket = IO.socket(getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("socketUrl", "http://socket.pricefeed.example"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Listeners are only registered here; no connect() is issued, so the connection first
        // opens in onResume through turnOnUpdates. The connect and disconnect handlers only log.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SOCKET", "called");
            }
        }).on("trades", tradeListener).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SOCKET", "dc");
            }
        });

        SlidingListAdapter adapter = new SlidingListAdapter(this);
        lv.setAdapter(adapter);

        // Size the menu header to the action bar and wire up the menu button
        if (getActionBar() != null) {
            View cView = getActionBar().getCustomView();

            TextView textView = (TextView)headerView.findViewById(R.id.textHeader);

            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                ViewGroup.LayoutParams p = textView.getLayoutParams();
                p.height = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
                textView.setLayoutParams(p);
                lv.addHeaderView(headerView);
            }

            // cView is the custom layout set in showActionBar, so that method has to run before
            // this lookup.
            ImageButton imgBtn = (ImageButton)cView.findViewById(R.id.sliding_menu);
            imgBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sm.toggle();
                }

            });
        }

        coinFrag = new ViewCoins();
        // Marks the fresh instance made on each onCreate so the coin list can tell its first
        // display apart.
        coinFrag.firstRun = true;

        String nextActivity = getIntent().getStringExtra("nextActivity");

        // A nextActivity extra equal to "settings" opens Settings first and passes the turnOff
        // extra through to it (false when absent). Any other value, or none, shows the coin list.
        if (nextActivity != null && nextActivity.equals("settings")) {
            Settings settings = new Settings();
            settings.turnOffPasscode = getIntent().getBooleanExtra("turnOff", false);
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
            transaction.replace(R.id.your_placeholder, settings, "settings").commit();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
            transaction.replace(R.id.your_placeholder, coinFrag, "coin").commit();
        }

        // With the header at position 0, rows 1 to 4 open the coin list, portfolio, alert manager
        // and settings; any other position does nothing. Each case first clears the back stack
        // entries tagged "fragback", so the new screen does not sit on top of pushed screens. Each
        // case then closes the menu.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                FragmentTransaction transaction;
                switch (position) {
                    case 1:

                        popBackStack();
                        transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out);

                        transaction.replace(R.id.your_placeholder, coinFrag, "coin").commit();
                        sm.toggle();

                        break;
                    case 2:

                        popBackStack();
                        transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
                        transaction.replace(R.id.your_placeholder, new Altfolio(), "altfolio").commit();
                        sm.toggle();

                        break;
                    case 3:

                        popBackStack();
                        transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
                        transaction.replace(R.id.your_placeholder, new AlertManager(), "alertmgr").commit();
                        sm.toggle();

                        break;
                    case 4:

                        popBackStack();
                        transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
                        transaction.replace(R.id.your_placeholder, new Settings(), "settings").commit();
                        sm.toggle();

                        break;
                    default:

                        break;
                }
            }

        });
    }

    /**
     * Returns true while the active network is connected or still connecting. When there is no
     * active network at all, the null check returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Requires onCreate to have created sm; until then, sm is null.
     */
    public static void smToggle() {
        sm.toggle();
    }

    /**
     * Adds the keep-screen-on flag to this window only; keepScreenOff clears the same flag.
     */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stops trade events until turnOnUpdates connects the shared socket again.
     */
    public static void turnOffUpdates() {
        socket.disconnect();
    }

    /**
     * With wifi true, connects only when the Wi-Fi network reports connected; otherwise the socket
     * is left as it is, and an open connection is not closed here. For example, flashPrice "wifi"
     * on mobile data stays disconnected after onPause. With wifi false, it connects on any
     * network.
     */
    public static void turnOnUpdates(boolean wifi, Activity activity) {
        if(wifi) {
            ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                socket.connect();
            }
        } else {
            //no wifi check
            socket.connect();
        }
    }

    /**
     * setIntent is not called, so getIntent() in onResume still returns the original intent and
     * its loggedIn extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("push", "received");
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested first because showSoftInput works on a view that holds focus.
     */
    public static void showSoftKeyboard(final View view, Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Pops every entry down to and including the one named "fragback", and skips the call on an
     * empty stack. The pop is queued rather than run at once, so a replace committed right after
     * runs behind it.
     */
    public void popBackStack(){
        int count = getSupportFragmentManager().getBackStackEntryCount();

        if(count != 0){
            getSupportFragmentManager().popBackStack("fragback", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Checks run in this order: an open menu is closed first; a coin detail opened from the
     * portfolio returns to the portfolio; a new alert returns to the alert manager; any other
     * screen but the coin list returns to the coin list. Only on the coin list does the default
     * back run and close the activity. Screen state is read from static isVisible flags on the
     * fragment classes.
     */
    @Override
    public void onBackPressed() {

        if (sm.isMenuShowing()) {
            sm.toggle();
        } else if (CoinDetail.isVisible && CoinDetail.altfolio) {
            popBackStack();

            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
            transaction.replace(R.id.your_placeholder, new Altfolio(), "altfolio").commit();
        } else if (NewAlert.isVisible) {
            popBackStack();
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
            transaction.replace(R.id.your_placeholder, new AlertManager(), "alertmgr").commit();
        } else if (!ViewCoins.isVisible) {
            popBackStack();
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
            transaction.replace(R.id.your_placeholder, coinFrag, "coin").commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onResume() {
        // flashPrice defaults to "on", which connects on any network. "wifi" connects only on
        // Wi-Fi and "off" disconnects. Any other value leaves the socket untouched.
        SharedPreferences getPrefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        String flashPrice = getPrefs.getString("flashPrice", "on");

        if (flashPrice.equals("on")) {
            turnOnUpdates(false, this);
        } else if (flashPrice.equals("wifi")) {
            turnOnUpdates(true, this);
        } else if (flashPrice.equals("off")) {
            turnOffUpdates();
        }

        // Without a true loggedIn extra and with a stored password, Login is started with
        // registration set to false, and this activity finishes. Any failure in doing so is
        // swallowed and the main screen stays. When the flag is true, it is reset to false on the
        // intent, so the next resume, for example after returning from the background, asks for
        // the password again.
        if (!getIntent().getBooleanExtra("loggedIn", false)) {
            if (getPrefs.getString("password", null) != null) {
                try {
                    Intent i = new Intent(getBaseContext(), Login.class);
                    i.putExtra("registration", false);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                }
            }
        } else {
            getIntent().putExtra("loggedIn", false);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Disconnects while in the background so no trade events reach the screens; onResume
        // reconnects according to the preference.
        socket.disconnect();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        socket.disconnect();
        // Removes this instance's listener from the static socket; the listener refers to this
        // activity through MainActivity.this.
        socket.off("trades", tradeListener);
    }

    /**
     * Swaps the default title and home icon for the custom menu layout, whose sliding_menu button
     * onCreate wires to the menu. The bar background is cleared.
     */
    private void showActionBar() {
        if (getActionBar() != null) {
            ActionBar actionbar = getActionBar();
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setCustomView(R.layout.menu);
            actionbar.setBackgroundDrawable(null);
        }
    }

    /**
     * Kept as a field so onDestroy can unregister the same listener object that was passed to
     * on().
     */
    private Emitter.Listener tradeListener;
}
