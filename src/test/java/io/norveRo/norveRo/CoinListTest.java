/*
 * Exercises the home screen's coin list against the back end's five coins. It checks a row in
 * dollars and bitcoin, refresh, search, each sort key in both directions, hiding low volume, live
 * trades and the first-run user setup. Rows are usually read through the adapter, which builds a
 * fresh view. waitForValue instead reads the child view actually on screen, since trades change
 * those rows. Trades are sent with post to /trade, and the currency is switched through the "type"
 * preference.
 */
package io.norveRo.norveRo;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.parse.ParseInstallation;

import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.Coins;
import io.norveRo.norveRo.fragments.ViewCoins;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 8: the coin list, search, sort, low volume, live prices, the first start. */
public class CoinListTest extends AppCase {

    private ListView list() {
        return (ListView) controller.get().findViewById(R.id.coinList);
    }

    private String symbolAt(int position) {
        // Items are Coins, so the symbol comes from data, not from a row view.
        return ((Coins) list().getAdapter().getItem(position)).getSymbol();
    }

    /** Waits until the row of symbol that is on screen shows value. */
    private void waitForValue(final String symbol, final String value) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                for (int i = 0; i < list().getCount(); i++) {
                    if (symbolAt(i).equals(symbol)) {
                        // A child's index is its position minus the first visible position; the
                        // row is null when scrolled off, and the wait keeps polling.
                        View row = list().getChildAt(i - list().getFirstVisiblePosition());
                        return row != null && text(row, R.id.coinValue).equals(value);
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void listShowsFrontPageInEitherCurrencyAndRefreshFetchesAgain() throws Exception {
        MainActivity activity = launch();
        assertEquals(5, list().getCount());
        // Row 0 is Bitcoin at $1,000.00, which is also the stored bitcoin price.
        assertEquals("1", text(row(activity, R.id.coinList, 0), R.id.pos));
        assertEquals("Bitcoin", text(row(activity, R.id.coinList, 0), R.id.coinName));
        assertEquals("BTC", text(row(activity, R.id.coinList, 0), R.id.coinSym));
        assertEquals("$1,000.00", text(row(activity, R.id.coinList, 0), R.id.coinValue));
        assertEquals(1000f, MainActivity.btcPrice, 0);

        prefs().edit().putString("type", "btc").commit();
        // Row 1, ETH at $10, reads 10 / 1000 = ฿0.01 in bitcoin units.
        assertEquals("฿0.01", text(row(activity, R.id.coinList, 1), R.id.coinValue));
        prefs().edit().putString("type", "us").commit();

        // With updates off, LTC's $4.00 is expected to arrive only through the refreshed front
        // page.
        MainActivity.turnOffUpdates();
        post("/trade", "{\"coin\":\"LTC\",\"price\":\"4\",\"perc\":\"1\"}");
        refresh();
        waitForValue("LTC", "$4.00");
    }

    /** Pulls the list to refresh and waits for the new front page. */
    private void refresh() {
        // A refresh installs a new adapter, so the wait compares by identity with the old one.
        final ListAdapter before = list().getAdapter();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) controller.get().findViewById(R.id.swiperefresh);
        // mListener is SwipeRefreshLayout's non-public listener field; calling onRefresh runs the
        // app's handler without a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list().getAdapter() != before;
            }
        });
    }

    @Test
    public void searchMatchesNameOrSymbolPrefix() {
        MainActivity activity = launch();
        EditText search = (EditText) activity.findViewById(R.id.searchEditText);
        // "bt" matches only BTC; "LI" then matches LTC even though its symbol starts with LT, so
        // names count too, ignoring case.
        search.setText("bt");
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list().getCount() == 1;
            }
        });
        assertEquals("BTC", symbolAt(0));
        search.setText("LI");
        idle();
        assertEquals(1, list().getCount());
        assertEquals("LTC", symbolAt(0));
        search.setText("x");
        idle();
        assertEquals(0, list().getCount());
        search.setText("");
        idle();
        assertEquals(5, list().getCount());
    }

    @Test
    public void sortByPriceFromTheOptionsThenTheArrowReverses() {
        MainActivity activity = launch();
        TextView filterBy = (TextView) activity.findViewById(R.id.filterBy);
        filterBy.performClick();
        // Price sorts descending first; each arrow tap flips the order.
        activity.findViewById(R.id.price).performClick();
        idle();
        assertEquals("Price", filterBy.getText().toString());
        assertEquals("BTC,ETH,LTC,TINY,DOGE", order());
        activity.findViewById(R.id.filterArrow).performClick();
        assertEquals("DOGE,TINY,LTC,ETH,BTC", order());
        activity.findViewById(R.id.filterArrow).performClick();
        assertEquals("BTC,ETH,LTC,TINY,DOGE", order());
    }

    private String order() {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++) {
            order.append(i == 0 ? "" : ",").append(symbolAt(i));
        }
        return order.toString();
    }

    @Test
    public void eachSortKeyDescendsAndAscends() {
        MainActivity activity = launch();
        String[][] cases = {
                {"availSupply", "DOGE", "TINY", "1,000,000,000"},
                {"changePercent", "DOGE", "TINY", "5%"},
                {"coinName", "TINY", "BTC", "Tinycoin"},
                {"marketCap", "BTC", "TINY", "$16,000,000,000"},
                {"price", "BTC", "DOGE", "$1,000.00"},
                {"priceByMarket", "BTC", "TINY", "$1,000.00"},
                {"volumeTraded", "BTC", "TINY", "$500,000,000"}};
        for (String[] c : cases) {
            // The third column is what row 0 shows under that key; false sorts numbers high to low
            // and names Z to A, and true reverses both.
            ViewCoins.sortCoins(c[0], false);
            assertEquals(c[0], c[1], symbolAt(0));
            assertEquals(c[0], c[2], symbolAt(4));
            assertEquals(c[0], c[3], text(row(activity, R.id.coinList, 0), R.id.coinValue));
            ViewCoins.sortCoins(c[0], true);
            assertEquals(c[0], c[2], symbolAt(0));
            assertEquals(c[0], c[1], symbolAt(4));
        }
        // An unknown key still sorts; reversed, BTC ends last as it does under price.
        ViewCoins.sortCoins("unknown", true);
        assertEquals("BTC", symbolAt(4));

        // A coin of no change, and a name in lower case, which sorts among the others.
        for (int i = 0; i < list().getCount(); i++) {
            Coins coin = (Coins) list().getAdapter().getItem(i);
            if (coin.getSymbol().equals("LTC")) {
                // The coins are changed in place, and the next sort reads the new values.
                coin.setPerc("0");
            } else if (coin.getSymbol().equals("DOGE")) {
                coin.setName("dogecoin");
            }
        }
        ViewCoins.sortCoins("changePercent", false);
        // A zero change sorts third and its row reads NO CHANGE instead of a percentage.
        assertEquals("LTC", symbolAt(2));
        assertEquals("NO CHANGE", text(row(activity, R.id.coinList, 2), R.id.coinValue));
        ViewCoins.sortCoins("coinName", true);
        // Lower-case "dogecoin" falls between BTC and ETH, so name order ignores case.
        assertEquals("BTC,DOGE,ETH,LTC,TINY", order());
    }

    @Test
    public void lowVolumeIsHiddenBelow100AndShownAgain() {
        MainActivity activity = launch();
        activity.findViewById(R.id.filterBy).performClick();
        // Sorting by name before hiding checks that the chosen key survives a screen change and a
        // refresh.
        activity.findViewById(R.id.coinNamePick).performClick();
        idle();
        // Menu position 4 holds the hide switch; position 1 returns to the coin list.
        menu(activity, 4);
        ((Switch) activity.findViewById(R.id.hideonHPSwitch)).setChecked(true);
        menu(activity, 1);
        // TINY is hidden and the other four stay in descending name order.
        assertEquals("LTC,ETH,DOGE,BTC", order());
        // The chosen key holds through a refresh.
        refresh();
        assertEquals("LTC,ETH,DOGE,BTC", order());
        assertEquals("Coin Name", text(activity, R.id.filterBy));
        menu(activity, 4);
        ((Switch) activity.findViewById(R.id.hideonHPSwitch)).setChecked(false);
        menu(activity, 1);
        assertEquals(5, list().getCount());
    }

    @Test
    public void tradesUpdateTheRowAndABitcoinTradeRepricesEveryRow() throws Exception {
        MainActivity activity = launch();
        waitForFeed();
        waitForValue("ETH", "$10.00");
        post("/trade", "{\"coin\":\"ETH\",\"price\":\"12\",\"perc\":\"3\"}");
        waitForValue("ETH", "$12.00");
        // ETH is row 1 in the default order.
        int eth = 1;
        // A rise colors the value green and a fall, below, red.
        assertEquals(activity.getResources().getColor(R.color.mainGreen),
                ((TextView) row(activity, R.id.coinList, eth).findViewById(R.id.coinValue)).getCurrentTextColor());

        post("/trade", "{\"coin\":\"ETH\",\"price\":\"11\"}");
        waitForValue("ETH", "$11.00");
        assertEquals(activity.getResources().getColor(R.color.mainRed),
                ((TextView) row(activity, R.id.coinList, eth).findViewById(R.id.coinValue)).getCurrentTextColor());
        // A price that comes back (12, the previous one) is taken.
        post("/trade", "{\"coin\":\"ETH\",\"price\":\"12\"}");
        waitForValue("ETH", "$12.00");

        // Rows with no trade yet (LTC) are re-priced too.
        prefs().edit().putString("type", "btc").commit();
        post("/trade", "{\"coin\":\"BTC\",\"price\":\"2000\"}");
        // ETH at $12 with bitcoin at $2000 is 12 / 2000 = ฿0.006.
        waitForValue("ETH", "฿0.006");
        waitForValue("LTC", "฿0.0017");
        assertEquals(2000f, MainActivity.btcPrice, 0);
    }

    @Test
    public void firstStartCreatesTheUserAndKeepsItOnlyOnSuccess() throws Exception {
        launch();
        String uuid = prefs().getString("uuid", null);
        assertEquals(MainActivity.uuid, uuid);
        assertTrue(prefs().getBoolean("alwaysAsk", false));
        assertEquals("on", prefs().getString("flashPrice", null));
        assertEquals("us", prefs().getString("type", null));
        // The new uuid is also stored on the Parse installation.
        assertEquals(uuid, ParseInstallation.getCurrentInstallation().getString("NorveRoUUID"));
        // The back end accepts an update for this uuid, which shows the user was created there.
        assertEquals("{\"success\":true}", post("/user", "{\"uuid\":\"" + uuid
                + "\",\"type\":\"update\",\"altfolio\":\"altfolio1\",\"param\":\"BTC\",\"value\":\"1\"}"));
        controller.pause().stop().destroy();

        // Clearing the preferences makes the next start a first run, and nothing listens on
        // loopback port 1, so creating the user fails.
        prefs().edit().clear().putString("serverUrl", "http://127.0.0.1:1").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No condition will become true here, so the looper runs a fixed 20 rounds with 50 ms
        // sleeps.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        // After the failure first_time is still unset and no uuid is stored, though the static
        // uuid was replaced.
        assertTrue(prefs().getBoolean("first_time", true));
        assertNull(prefs().getString("uuid", null));
        assertFalse(MainActivity.uuid.equals(uuid));
    }
}
