/*
 * Checks the altfolio screen against the test back end. Each test first buys holdings through coin
 * detail with hold, then opens the altfolio from menu position 2. It reads row values, the total,
 * the change percentage and the chart. Trades are pushed with post to /trade once the socket feed
 * is connected, and the test waits for the screen to reprice; writing the "type" preference
 * switches the currency. Row buttons and dialogs change or delete holdings, checked in both Realm
 * and the back end.
 */
package io.norveRo.norveRo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;

import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.AltCoin;
import io.realm.Realm;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Jobs 12 and 13: the altfolio screen and its rows. */
public class AltfolioTest extends AppCase {

    /**
     * Uses the same placeholder list id as the alert screens.
     */
    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.your_placeholder).findViewById(R.id.listView);
    }

    private static View rowOf(MainActivity activity, String symbol) {
        ListView list = list(activity);
        // Stops before the last position, which is the footer row; an absent symbol returns null,
        // so callers pass a symbol that is held.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.coinSym).equals(symbol)) {
                return row;
            }
        }
        return null;
    }

    private static String valueOf(MainActivity activity, String symbol) {
        return text(rowOf(activity, symbol), R.id.coinValue);
    }

    private static void waitForText(final MainActivity activity, final int id, final String value) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text(activity, id).equals(value);
            }
        });
    }

    private static void waitForPoints(final LineChart graph, final int points) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // getLineData is null until the first data set is plotted, so it is checked before
                // counting x values.
                return graph.getLineData() != null && graph.getLineData().getXValCount() == points;
            }
        });
    }

    @Test
    public void altfolioShowsHoldingsTotalChartAndLeadsToDetailAndTheCoinList() throws Exception {
        final MainActivity activity = launch();
        // alt1 gets ETH and BTC, alt2 gets LTC; the alt1 list then shows two rows plus the footer,
        // a count of 3.
        hold(activity, "ETH", R.id.alt1, "2");
        hold(activity, "BTC", R.id.alt1, "0.5");
        hold(activity, "LTC", R.id.alt2, "10");
        menu(activity, 2);
        assertEquals("ALTFOLIO", text(activity.getActionBar().getCustomView(), R.id.title_text));
        assertEquals(3, list(activity).getAdapter().getCount());
        // $20.00 for 2 ETH and $500.00 for 0.5 BTC put ETH at $10 and BTC at $1000.
        assertEquals("$20.00", valueOf(activity, "ETH"));
        assertEquals("$500.00", valueOf(activity, "BTC"));
        assertEquals("2 ETH", text(rowOf(activity, "ETH"), R.id.altAmountSym));
        // The day's values: 505.40 then 515.20; now 520.
        waitForText(activity, R.id.percentageText, "2.89%");
        // The total is 20 + 500 = $520.00; the 2.89% waited for above is (520 - 505.40) / 505.40 =
        // 0.0289.
        assertEquals("$520.00", text(activity, R.id.priceText));
        LineChart graph = (LineChart) activity.findViewById(R.id.graph);
        // The default range plots 2 points, seven-day 3 and all 9; each range loads after the tap,
        // so every count is waited for.
        waitForPoints(graph, 2);
        activity.findViewById(R.id.sevenDay).performClick();
        waitForPoints(graph, 3);
        activity.findViewById(R.id.allDay).performClick();
        waitForPoints(graph, 9);
        // Pressing at x 0 selects the first point and shows its value in the price text; lifting
        // the finger brings back the current total.
        graph.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 10, 0));
        // 420 days ago: 2 x 1 + 0.5 x 380.
        assertEquals("$192.00", text(activity, R.id.priceText));
        graph.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 10, 0));
        assertEquals("$520.00", text(activity, R.id.priceText));

        // Trades reach only connected clients, so the socket must be up before posting.
        waitForFeed();
        post("/trade", "{\"coin\":\"ETH\",\"price\":\"12\"}");
        // ETH at $12 gives 2 x 12 + 500 = $524.00 and an ETH row of $24.00.
        waitForText(activity, R.id.priceText, "$524.00");
        assertEquals("$24.00", valueOf(activity, "ETH"));

        activity.findViewById(R.id.alt2).performClick();
        // alt2 holds only LTC, so one row plus the footer; $35.00 for 10 LTC puts LTC at $3.50.
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("$35.00", text(activity, R.id.priceText));
        activity.findViewById(R.id.alt1).performClick();

        // In bitcoin units each value is divided by the bitcoin price, which the BTC trade below
        // sets to 2000.
        prefs().edit().putString("type", "btc").commit();
        post("/trade", "{\"coin\":\"BTC\",\"price\":\"2000\"}");
        // 2 ETH at $12 and 0.5 BTC at $2000, with bitcoin at $2000: ฿0.512.
        waitForText(activity, R.id.priceText, "฿0.51");
        // 0.5 BTC stays ฿0.50 whatever the bitcoin price: 0.5 x 2000 / 2000.
        assertEquals("฿0.50", valueOf(activity, "BTC"));
        // The row's relativeLayout is its tap target and opens the holding's detail.
        rowOf(activity, "ETH").findViewById(R.id.relativeLayout).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.altfolioDetail).getVisibility());
        assertEquals("2 ETH", text(activity, R.id.altAmountSym));
        // 2 ETH at $12 with bitcoin at $2000.
        assertEquals("฿0.012", text(activity, R.id.total));
        // Tapping the detail opens an amount dialog; the wait then polls Realm, whose id joins the
        // altfolio button name and symbol, until the stored amount reads "3".
        activity.findViewById(R.id.altfolioDetail).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("3");
        dialog().findViewById(R.id.continueButton).performClick();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "3".equals(Realm.getInstance(activity).where(AltCoin.class).equalTo("id", "alt1ETH").findAll().get(0).getAltAmount());
            }
        });
        prefs().edit().putString("type", "us").commit();
        // Back in dollars, 3 ETH at $12 is $36.00.
        assertEquals("$36.00", valueOf(activity, "ETH"));

        ListView altList = list(activity);
        // The footer row opens the coin list.
        altList.getAdapter().getView(altList.getAdapter().getCount() - 1, null, altList).performClick();
        idle();
        assertNotNull(activity.findViewById(R.id.coinList));
    }

    @Test
    public void anEmptyAltfolioShowsNoChangeAndSearchAndSortWorkOnHoldings() {
        MainActivity activity = launch();
        hold(activity, "ETH", R.id.alt1, "2");
        hold(activity, "BTC", R.id.alt1, "0.5");
        hold(activity, "DOGE", R.id.alt1, "1000");
        // A holding stored without a market cap sorts after the others.
        Realm realm = Realm.getInstance(activity);
        realm.beginTransaction();
        // The ETH holding's market cap is emptied in place inside a write transaction.
        realm.where(AltCoin.class).equalTo("id", "alt1ETH").findAll().get(0).setMktcap("");
        realm.commitTransaction();
        menu(activity, 2);
        activity.findViewById(R.id.alt3).performClick();
        // alt3 holds nothing, so the chart gets zero points, the change reads -.--% and the total
        // $0.00.
        waitForPoints((LineChart) activity.findViewById(R.id.graph), 0);
        assertEquals("-.--%", text(activity, R.id.percentageText));
        assertEquals("$0.00", text(activity, R.id.priceText));

        activity.findViewById(R.id.alt1).performClick();
        activity.findViewById(R.id.filterBy).performClick();
        // Price sorts descending first: BTC, ETH, DOGE.
        activity.findViewById(R.id.price).performClick();
        assertEquals("BTC,ETH,DOGE", order(activity));
        // By market cap, ETH, with its emptied cap, ends last.
        activity.findViewById(R.id.marketCapPick).performClick();
        assertEquals("BTC,DOGE,ETH", order(activity));
        activity.findViewById(R.id.price).performClick();
        // Choosing price again and then the arrow gives ascending order.
        activity.findViewById(R.id.filterArrow).performClick();
        assertEquals("DOGE,ETH,BTC", order(activity));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("do");
        idle();
        // The search matches regardless of case: "do" keeps only DOGE and "b" only BTC.
        assertEquals("DOGE", order(activity));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("b");
        idle();
        assertEquals("BTC", order(activity));
    }

    private static String order(MainActivity activity) {
        ListView list = list(activity);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            // Items are AltCoin holdings; the loop skips the footer at the last position.
            order.append(i == 0 ? "" : ",").append(((AltCoin) list.getAdapter().getItem(i)).getSymbol());
        }
        return order.toString();
    }

    @Test
    public void aRowChangesItsAmountOrIsDeletedThroughTheBackEnd() throws Exception {
        final MainActivity activity = launch();
        hold(activity, "ETH", R.id.alt1, "2");
        menu(activity, 2);
        ListView list = list(activity);
        // Row 0's update button opens an amount dialog; 5 ETH at $10 gives $50.00.
        list.getAdapter().getView(0, null, list).findViewById(R.id.update).performClick();
        ((EditText) dialog().findViewById(R.id.editText)).setText("5");
        dialog().findViewById(R.id.continueButton).performClick();
        waitForText(activity, R.id.priceText, "$50.00");
        assertEquals("$50.00", valueOf(activity, "ETH"));
        assertEquals("5", Realm.getInstance(activity).where(AltCoin.class).findAll().get(0).getAltAmount());

        // Deleting leaves only the footer, a count of 1, and the total drops to $0.00.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        final ListView altList = list;
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return altList.getAdapter().getCount() == 1;
            }
        });
        assertEquals("$0.00", text(activity, R.id.priceText));
        assertEquals(0, Realm.getInstance(activity).where(AltCoin.class).findAll().size());
        // Deleting the same holding again through /user fails, which shows the app already removed
        // it on the back end.
        assertEquals("{\"success\":false}", post("/user", "{\"uuid\":\"" + MainActivity.uuid
                + "\",\"type\":\"delete\",\"altfolio\":\"altfolio1\",\"param\":\"ETH\"}"));
    }
}
