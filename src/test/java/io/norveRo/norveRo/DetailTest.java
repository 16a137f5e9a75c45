/*
 * Drives the coin list and detail screen of MainActivity through the AppCase helpers, then reads
 * views, preferences and the Realm store to check each result. Each test starts from launch().
 * openDetail switches to a coin's detail and dialog() returns the dialog on screen. waitFor is
 * handed a condition that re-reads state each time it is evaluated, so work finished off the main
 * thread can be seen. Swipes and chart presses go through touch as raw MotionEvents, and the
 * ShapeShift test registers a launcher activity in Robolectric's package manager to switch Buy and
 * Sell between the store page and the app.
 */
package io.norveRo.norveRo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.github.mikephil.charting.charts.LineChart;

import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.AltCoin;
import io.realm.Realm;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 11: the coin detail, adding a coin to an altfolio, ShapeShift. */
public class DetailTest extends AppCase {

    /**
     * The text is looked up anew on every evaluation, so a value a background load writes later is
     * seen rather than a copy taken when the wait began.
     */
    private void waitForText(final Activity activity, final int id, final String value) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text(activity, id).equals(value);
            }
        });
    }

    /**
     * Down time and event time are the same, and y is always 10, so only the action and x differ
     * between calls. A gesture needs ACTION_DOWN first, then MOVE or UP at the chosen x.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void detailShowsStatsChartOverEachRangeAndTouchedValues() throws Exception {
        MainActivity activity = launch();
        openDetail(activity, "BTC");
        // The coin name sits in the action bar's custom view, not in the activity's own layout.
        assertEquals("Bitcoin", text(activity.getActionBar().getCustomView(), R.id.title_text));
        // The market cap matches the supply times the price: 16,000,000 × $1,000.00 =
        // $16,000,000,000.
        assertEquals("$16,000,000,000", text(activity, R.id.mktText));
        assertEquals("$500,000,000", text(activity, R.id.volumeText));
        assertEquals("16,000,000", text(activity, R.id.availableText));
        assertEquals("2.50%", text(activity, R.id.percentText));
        assertEquals("$1,000.00", text(activity, R.id.priceText));
        // 1 day: 970 then 990.
        waitForText(activity, R.id.percentageText, "2.06%");
        // The 2.06% above is (990 − 970) / 970, and those two points are the whole one-day series,
        // hence an x count of 2.
        LineChart graph = (LineChart) activity.findViewById(R.id.graph);
        assertEquals(2, graph.getLineData().getXValCount());
        // Each pair holds a range button and the x count its chart must reach. The list ends on
        // oneDay at 2, which shows that going back to a shorter range replaces the longer series
        // instead of keeping it.
        int[][] ranges = {{R.id.sevenDay, 3}, {R.id.thirtyDay, 4}, {R.id.ninetyDay, 5}, {R.id.oneEightyDay, 6},
                {R.id.oneYear, 8}, {R.id.allDay, 9}, {R.id.oneDay, 2}};
        for (int[] range : ranges) {
            activity.findViewById(range[0]).performClick();
            // These are final locals that the anonymous supplier captures, so the condition checks
            // this pass's count.
            final LineChart chart = graph;
            final int points = range[1];
            waitFor(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return chart.getLineData().getXValCount() == points;
                }
            });
        }
        activity.findViewById(R.id.allDay).performClick();
        // 160.53% fits a first point of 380, the price shown below when x = 0 is pressed, and a
        // last point of 990: (990 − 380) / 380 = 1.6053.
        waitForText(activity, R.id.percentageText, "160.53%");
        assertEquals(" all time", text(activity, R.id.percentageDay));

        // Pressing the chart's left edge puts that point's value in the header price, and lifting
        // the finger brings back the current price.
        touch(graph, MotionEvent.ACTION_DOWN, 0);
        assertEquals("$380.00", text(activity, R.id.priceText));
        touch(graph, MotionEvent.ACTION_UP, 0);
        assertEquals("$1,000.00", text(activity, R.id.priceText));

        // Waits for the live feed before posting a trade of 1100 to the back end, so the new price
        // can reach the header through that feed.
        waitForFeed();
        post("/trade", "{\"coin\":\"BTC\",\"price\":\"1100\"}");
        waitForText(activity, R.id.priceText, "$1,100.00");
    }

    @Test
    public void addFromASwipedRowAsksTheAmountAndFromTheDetailHidesHoldingAltfolios() {
        final MainActivity activity = launch();
        // Names the second altfolio; the add dialog must show this label in place of a default
        // one.
        prefs().edit().putString("alt2", "Savings").commit();
        // Row 1 is ETH, as the dialog title below confirms.
        View row = row(activity, R.id.coinList, 1);
        SwipeLayout swipe = (SwipeLayout) row.findViewById(R.id.swipe_layout);
        View buttons = row.findViewById(R.id.bottom_wrapper);
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        // Dragging right from x 10 to x 200 opens the swipe layout and shows the row's hidden
        // buttons.
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 200);
        touch(swipe, MotionEvent.ACTION_UP, 200);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        buttons.findViewById(R.id.add).performClick();
        assertEquals("Add ETH to Altfolio", text(dialog().getWindow().getDecorView(), R.id.dialog_title));
        assertEquals("Savings", text(dialog().getWindow().getDecorView(), R.id.alt2));
        // Picks the first altfolio and an amount of 2. The stored id joins the altfolio key and
        // the symbol, hence "alt1ETH".
        dialog().findViewById(R.id.alt1).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("2");
        dialog().findViewById(R.id.continueButton).performClick();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return Realm.getInstance(activity).where(AltCoin.class).equalTo("id", "alt1ETH").findAll().size() == 1;
            }
        });
        assertEquals("2", Realm.getInstance(activity).where(AltCoin.class).equalTo("id", "alt1ETH").findAll().get(0).getAltAmount());

        openDetail(activity, "ETH");
        // With alwaysAsk off, picking an altfolio stores the coin at once with amount "0" and asks
        // no amount.
        prefs().edit().putBoolean("alwaysAsk", false).commit();
        activity.findViewById(R.id.addtoAlt).performClick();
        // alt1 is hidden because ETH is already held there from the swiped-row add above.
        assertEquals(View.GONE, dialog().findViewById(R.id.alt1).getVisibility());
        dialog().findViewById(R.id.alt2).performClick();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return Realm.getInstance(activity).where(AltCoin.class).equalTo("altfolio", "alt2").findAll().size() == 1;
            }
        });
        assertEquals("0", Realm.getInstance(activity).where(AltCoin.class).equalTo("id", "alt2ETH").findAll().get(0).getAltAmount());
    }

    @Test
    public void anAmountTheBackEndRefusesIsNotStored() throws Exception {
        MainActivity activity = launch();
        openDetail(activity, "LTC");
        activity.findViewById(R.id.addtoAlt).performClick();
        dialog().findViewById(R.id.alt3).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("");
        dialog().findViewById(R.id.continueButton).performClick();
        // There is no condition to wait on for something that must not happen. Instead the main
        // looper is run twenty times with 50 ms pauses, about a second, before the test checks
        // that no altfolio holds anything.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(0, Realm.getInstance(activity).where(AltCoin.class).findAll().size());
    }

    @Test
    public void shapeShiftOpensTheStoreOrTheAppForCoinsThatAllowIt() {
        MainActivity activity = launch();
        // Row 2 is LTC, which shows neither ShapeShift button.
        View litecoin = row(activity, R.id.coinList, 2);
        assertEquals("LTC", text(litecoin, R.id.coinSym));
        assertEquals(View.GONE, litecoin.findViewById(R.id.buy).getVisibility());
        assertEquals(View.GONE, litecoin.findViewById(R.id.sell).getVisibility());

        View bitcoin = row(activity, R.id.coinList, 0);
        // With no ShapeShift app installed, Buy opens its store page. getNextStartedActivity
        // removes the intent it returns, so each later call sees only newer starts.
        bitcoin.findViewById(R.id.buy).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.shapeshift.droid_shapeshift", store.getDataString());

        // Adds a launcher activity for the ShapeShift package so the app counts as installed; Sell
        // then starts it directly, with the symbol in a "sell" extra.
        ComponentName shapeShift = new ComponentName("com.shapeshift.droid_shapeshift", "com.shapeshift.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(shapeShift);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(shapeShift, launcher);
        bitcoin.findViewById(R.id.sell).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(shapeShift, app.getComponent());
        assertEquals("BTC", app.getStringExtra("sell"));

        // The detail's button names the coin in capitals and sends ACTION_SEND carrying only a
        // "buy" extra.
        openDetail(activity, "BTC");
        assertEquals("BUY BITCOIN", ((TextView) activity.findViewById(R.id.buyCoin)).getText().toString());
        activity.findViewById(R.id.buyCoin).performClick();
        app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertEquals("BTC", app.getStringExtra("buy"));
        assertNull(app.getStringExtra("sell"));

        // Returns to the list before opening LTC's detail, where the buy button is gone.
        activity.onBackPressed();
        idle();
        openDetail(activity, "LTC");
        assertEquals(View.GONE, activity.findViewById(R.id.buyCoin).getVisibility());
    }
}
