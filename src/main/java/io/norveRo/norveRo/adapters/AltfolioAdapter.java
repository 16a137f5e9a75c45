/*
 * Swipe-enabled list adapter over AltCoin holdings that keeps two lists: coinsArrayList, the full
 * data, and mDisplayedValues, which is what the rows show and which getFilter swaps for a
 * prefix-matched subset. getView draws each row from mDisplayedValues and wires its buttons.
 * Update and delete build a request body and hand it to HttpRequests, whose answers Altfolio
 * handles. updateRow applies live prices to the full list, and because both lists hold the same
 * AltCoin objects, the shown rows pick up the new prices on the redraw.
 */
package io.norveRo.norveRo.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.JsonObject;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.fragments.Altfolio;
import io.norveRo.norveRo.service.HttpRequests;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The holdings of an altfolio, built like CoinsAdapter: a row shows the coin, the amount held and
 * its value; swiped open, it offers a new amount or deleting the holding, both through the back end.
 */
public class AltfolioAdapter extends ArraySwipeAdapter<AltCoin> {
    /**
     * The full, unfiltered holdings; filtering and updateRow always read this list.
     */
    ArrayList<AltCoin> coinsArrayList;

    private ArrayList<AltCoin> mDisplayedValues;
    FragmentActivity mContext;
    public String type = "priceByMarket";

    public AltfolioAdapter(FragmentActivity mContext, int layoutResourceId, ArrayList<AltCoin> data) {
        super(mContext, layoutResourceId, data);
        this.coinsArrayList = data;
        // Both fields start as the same list instance, so until a filter runs the adapter shows
        // exactly the data passed in.
        this.mDisplayedValues = data;
        this.mContext = mContext;
    }

    /**
     * Positions past the end of the shown list return null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position < mDisplayedValues.size()) {
            return mDisplayedValues.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Taken once when the row is drawn; the row click instead calls getItem at click time, so
        // it reads whatever list is displayed then.
        final AltCoin coin = (AltCoin) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.altfolio_row, parent, false);
        }
        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Altfolio.openDetail((AltCoin) getItem(position), mContext);
            }
        });

        ((TextView) convertView.findViewById(R.id.pos)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.coinName)).setText(coin.getName());
        ((TextView) convertView.findViewById(R.id.coinSym)).setText(coin.getSymbol());
        ((TextView) convertView.findViewById(R.id.altAmountSym)).setText(coin.getAltAmount() + " " + coin.getSymbol());

        TextView coinValue = (TextView) convertView.findViewById(R.id.coinValue);
        // At least two and at most eight decimals, with thousands grouping: 1234.5 becomes
        // "1,234.50" and 0.000123456 becomes "0.00012346".
        DecimalFormat zeroesFormatter = new DecimalFormat("#,##0.00######");
        // Currency comes from the "type" key of "Prefs", default "us"; any value other than "us"
        // or "btc" leaves coinValue's text as it was.
        String currencyType = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("type", "us");
        try {
            // The holding's value is amount times price, both parsed from strings: amount "2.5" at
            // price "400" gives 1000.0, formatted "1,000.00". A non-numeric string throws
            // NumberFormatException, caught below, so the value text is not set.
            float value = Float.valueOf(coin.getAltAmount()) * Float.valueOf(coin.getPrice());
            if (currencyType.equals("us")) {
                coinValue.setText("$" + Altfolio.parseValue(zeroesFormatter.format(value)));
            } else if (currencyType.equals("btc")) {
                // Converts the dollar value to bitcoin with the btcPrice that updateRow keeps
                // current: 1000.0 at a btcPrice of 500 gives 2.0, formatted "2.00".
                coinValue.setText("฿" + Altfolio.parseValue(zeroesFormatter.format(value / MainActivity.btcPrice)));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        convertView.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAmount(coin);
            }
        });
        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete sends the holding with type "delete"; nothing is removed here, and the
                // answer goes to Altfolio.receiveDeleteCoin.
                JsonObject object = request(coin, "delete");
                new HttpRequests().deleteCoin(mContext, object, coin);
            }
        });
        return convertView;
    }

    /**
     * The request body the back end takes for a holding: the stored "altN" is sent as "altfolioN".
     */
    private JsonObject request(AltCoin coin, String type) {
        JsonObject object = new JsonObject();
        // Every double quote is removed from MainActivity.uuid before it is sent.
        object.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
        object.addProperty("type", type);
        // replace rewrites every "alt" in the name, so "alt2" is sent as "altfolio2".
        object.addProperty("altfolio", coin.getAltfolio().replace("alt", "altfolio"));
        // The symbol is upper-cased, so "btc" goes as "BTC".
        object.addProperty("param", coin.getSymbol().toUpperCase());
        return object;
    }

    /**
     * Asks for the new amount as CoinsAdapter does, and sends it as an update.
     */
    public void changeAmount(final AltCoin coin) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText);
        // The price in this hint is always in dollars, whatever currency the rows use.
        desc.setText("1 " + coin.getSymbol() + " is currently worth $" + Altfolio.parseValue(coin.getPrice()));
        editText.setHint("New " + coin.getName() + " Amount");

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text goes out as a string, and the same string is passed to
                // HttpRequests so the receiver gets the value that was sent.
                String newValue = editText.getText().toString();
                JsonObject object = request(coin, "update");
                object.addProperty("value", newValue);
                new HttpRequests().updateAltCoin(mContext, object, coin, newValue);
                // The dialog closes at once; it does not wait for the back end's answer.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, which Filter runs on a worker
                // thread; only then does the shown list change.
                mDisplayedValues = (ArrayList<AltCoin>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // No text restores the full list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.count = coinsArrayList.size();
                    results.values = coinsArrayList;
                } else {
                    // Case-insensitive prefix match on name or symbol: "et" keeps "Ethereum" and
                    // any coin whose symbol starts with "ETH".
                    String prefix = constraint.toString().toLowerCase();
                    ArrayList<AltCoin> filtered = new ArrayList<AltCoin>();
                    for (AltCoin coin : coinsArrayList) {
                        if (coin.getName().toLowerCase().startsWith(prefix) || coin.getSymbol().toLowerCase().startsWith(prefix)) {
                            filtered.add(coin);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                }
                return results;
            }
        };
    }

    public void changeType(String type) {
        this.type = type;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.layout.altfolio_row;
    }

    /**
     * A live trade: every coin of the whole list with that symbol takes the new price (and perc),
     * then the rows and the altfolio's total are redrawn.
     */
    public void updateRow(JSONObject obj, ListView mListView) {
        if (obj != null) {
            // Walks the full list, so holdings hidden by a filter also get the new price; the
            // shown rows share these same objects.
            for (AltCoin coin : coinsArrayList) {
                try {
                    // obj's "coin" must equal the symbol exactly, case included; every holding
                    // with that symbol, in any altfolio, is updated.
                    if (coin.getSymbol().equals(obj.get("coin"))) {
                        JSONObject coinObj = obj.getJSONObject("msg");
                        if (coinObj.has("price")) {
                            coin.setPrice(coinObj.getString("price"));
                            // As in CoinsAdapter: bitcoin values of every holding follow btcPrice.
                            if (coin.getName().toLowerCase().equals("bitcoin")) {
                                MainActivity.btcPrice = Float.valueOf(coin.getPrice());
                            }
                        }
                        if (coinObj.has("perc")) {
                            coin.setPerc(coinObj.getString("perc"));
                        }
                    }
                } catch (JSONException e) {
                    // A missing or malformed "msg" skips only this coin; the loop goes on.
                    e.printStackTrace();
                }
            }
            // Redraws once after the whole pass, then lets Altfolio resize its graph for the new
            // values.
            notifyDataSetChanged();
            Altfolio.setGraphHeight(mContext);
        }
    }
}
