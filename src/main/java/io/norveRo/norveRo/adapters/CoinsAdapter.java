/*
 * Backs a swipeable coin list in which each row shows a coin's rank, icon, name, symbol and one
 * value picked by the type mode, colored by whether the latest price rose or fell. A Filter swaps
 * the shown list for name or symbol prefix matches. updateRow applies pushed price messages to the
 * full list in place, then repaints matching visible rows through getViewByPosition and flashes
 * them green or red. The add action opens a dialog over three altfolios kept in shared preferences
 * and Realm, and continueAdd sends an update request through HttpRequests, optionally after asking
 * for an amount. setCoinValue is the one formatter used by getView, updateVisible and searchCells,
 * and it reads the shared static MainActivity.btcPrice for BTC display.
 */
package io.norveRo.norveRo.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.data.Coins;
import io.norveRo.norveRo.fragments.ViewCoins;
import io.norveRo.norveRo.service.HttpRequests;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row data lives in two lists: the full list used by filtering and by pushed updates, and the list
 * currently shown. getCount and getItem read only the shown one.
 */
public class CoinsAdapter extends ArraySwipeAdapter<Coins> {
    /**
     * Full list of coins. It starts as the very list passed to the constructor, and updateRow
     * edits its items in place.
     */
    ArrayList<Coins> coinsArrayList = new ArrayList<Coins>();

    /**
     * Rows currently shown. This is the same list object as the full one until a filter publishes
     * a different result.
     */
    private ArrayList<Coins> mDisplayedValues=new ArrayList<Coins>();
    int id;
    FragmentActivity mContext;
    int amountGone = 0;
    /**
     * Selects what the value column shows in setCoinValue: "availSupply", "changePercent",
     * "coinName", "marketCap", "price", "priceByMarket" or "volumeTraded". Any other string leaves
     * the value text untouched. It is set through changeType.
     */
    public String type = "priceByMarket";

    public CoinsAdapter(FragmentActivity mContext, int layoutResourceId,
                        ArrayList<Coins> data) {
        super(mContext, layoutResourceId, data);
        this.coinsArrayList = data;
        // Both fields point at the same list here, so an unfiltered adapter shows exactly the
        // caller's list.
        this.mDisplayedValues = data;
        this.id = layoutResourceId;
        this.mContext = mContext;
    }

    @Override
    public Object getItem(int position){
        // Positions past the end of the shown list give null instead of an exception.
        if(position<mDisplayedValues.size()) {
            return mDisplayedValues.get(position);
        }
        else
        {
            return null;
        }
    }
    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they change whenever the filter changes the shown list.
        return position;
    }

    public boolean reversed = false;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Items come from the shown list, so positions are relative to the filtered result.
        final Coins coin = (Coins) getItem(position);

        // Recycled rows are reused as they are, so every view below is reset for the new coin
        // rather than set once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.swipe_row, parent, false);
        }
        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
        // The listener reads the item again at click time instead of capturing coin. It passes
        // whatever item sits at that position when tapped to ViewCoins.openDetail.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RELATIVE", "CLICKED");
                ViewCoins.openDetail((Coins) getItem(position), (FragmentActivity)getContext());
            }
        });
        ImageView coinImage = (ImageView) convertView.findViewById(R.id.coinImage);
        // The icon URL is built from the coin name with spaces removed and lower-cased. Both
        // loading and a failed load show the same missing drawable.
        String urlString = "http://www.norvero.io/images/coins/" + coin.getName().replace(" ", "").toLowerCase() + ".png";
        Picasso.with(mContext)
                .load(urlString)
                .placeholder(mContext.getResources().getDrawable(R.drawable.missing))   // optional
                .error(mContext.getResources().getDrawable(R.drawable.missing))      // optional
                .into(coinImage);


        TextView coinName = (TextView) convertView.findViewById(R.id.coinName);
        TextView coinPos = (TextView) convertView.findViewById(R.id.pos);

        TextView coinSym = (TextView) convertView.findViewById(R.id.coinSym);
        TextView coinValue = (TextView) convertView.findViewById(R.id.coinValue);

        // The rank is the 1-based position in the shown list, so it renumbers after filtering.
        coinPos.setText(String.valueOf(position + 1));
        coinName.setText(coin.getName());
        coinSym.setText(coin.getSymbol());

        final Button buy = (Button) convertView.findViewById(R.id.buy);
        final Button sell = (Button) convertView.findViewById(R.id.sell);
        final Button add = (Button) convertView.findViewById(R.id.add);

        // Only coins for which isShapeshift is true get the buy and sell buttons. Both launch the
        // same external package with the symbol under a "buy" or "sell" extra, or open its store
        // page when it isn't installed.
        if(coin.isShapeshift()){
            buy.setVisibility(View.VISIBLE);
            sell.setVisibility(View.VISIBLE);

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLaunchIntentForPackage gives null when the package isn't installed, which
                    // selects the store branch.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.shapeshift.droid_shapeshift");
                    if (intent != null) {
                // We found the activity now start the activity
                        intent.putExtra("buy", coin.getSymbol());
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                // Bring user to the market
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + "com.shapeshift.droid_shapeshift"));
                        mContext.startActivity(intent);
            }
                }
            });

            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.shapeshift.droid_shapeshift");
                    if (intent != null) {
                        // We found the activity now start the activity
                        intent.putExtra("sell", coin.getSymbol());
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        // Bring user to the market
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + "com.shapeshift.droid_shapeshift"));
                        mContext.startActivity(intent);
                    }
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCoin(coin);
                }
            });

        } else {
            // The buttons are hidden here because a recycled row may still show them from a coin
            // that had them.
            buy.setVisibility(View.GONE);
            sell.setVisibility(View.GONE);

            // The add listener is set in both branches, so a recycled row never keeps the previous
            // coin's handler.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("single", "add");
                    addCoin(coin);
                }
            });
        }

        // All value text and coloring goes through setCoinValue, which updateVisible and
        // searchCells also call to refresh rows without rebinding them.
        setCoinValue(coinValue, coinName, coin);
        return convertView;
    }

    /**
     * Colors the value by comparing the price with the stored previous price, then writes the text
     * for the current type mode. Prices are strings parsed here. A parse failure lands in the
     * NumberFormatException catch, and whatever was not yet set keeps its old state.
     */
    public void setCoinValue(TextView coinValue, TextView coinName, Coins coin) {
        // formatter and zeroesFormatter keep up to eight decimals, and zeroesFormatter always
        // shows at least two. mktFormatter and volFormatter drop decimals. parseValue then trims
        // the decimal strings.
        NumberFormat formatter = new DecimalFormat("#,##0.########");
        NumberFormat mktFormatter = new DecimalFormat("#,##0");
        NumberFormat zeroesFormatter = new DecimalFormat("#,##0.00######");
        NumberFormat volFormatter = new DecimalFormat("#,##0");

        try {


            // No previous price means no move yet, so the value stays gray with a plain border.
            if (coin.getPrevious() == null) {
                coinValue.setTextColor(mContext.getResources().getColor(R.color.textGray));
                coinValue.setBackground(mContext.getResources().getDrawable(R.drawable.text_border));
            }
            else {
                // Equal prices count as a rise and get the green style.
                if (Double.valueOf(coin.getPrice()) >= Double.valueOf(coin.getPrevious())) {
                    coinValue.setTextColor(mContext.getResources().getColor(R.color.mainGreen));
                    coinValue.setBackground(mContext.getResources().getDrawable(R.drawable.text_border_green));
                } else if (Double.valueOf(coin.getPrice()) < Double.valueOf(coin.getPrevious())) {
                    coinValue.setTextColor(mContext.getResources().getColor(R.color.mainRed));
                    coinValue.setBackground(mContext.getResources().getDrawable(R.drawable.text_border_red));
                }
            }

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            // The currency preference defaults to "us". In the price modes only "us" and "btc"
            // write a value, so any other stored value leaves the price text unchanged.
            String currencyType = sharedPreferences.getString("type", "us");

            // Only "availSupply" hides the name view; the other modes set it visible again, since
            // a recycled row may come from supply mode.
            if (type.equals("availSupply")) {
                coinValue.setText(mktFormatter.format(Float.valueOf(coin.getSupply())));
                coinName.setVisibility(View.GONE);
            } else if (type.equals("changePercent")) {
                // A percent that formats with only zeros after the point shows "NO CHANGE"; for
                // example 0.000000001 becomes "0.00". By contrast 0.001 formats to "0.001" and is
                // shown as a percent.
                if(parseValue(zeroesFormatter.format(Float.valueOf(coin.getPerc()))).equals("0.00")) {
                    coinValue.setText("NO CHANGE");
                } else {
                    coinValue.setText(parseValue(formatter.format(Float.valueOf(coin.getPerc()))) + "%");
                }
                coinName.setVisibility(View.VISIBLE);
            } else if (type.equals("coinName")) {
                coinValue.setText(coin.getName());
                coinName.setVisibility(View.VISIBLE);
            } else if (type.equals("marketCap")) {
                // Market cap is rounded to whole units and comma grouped, so 1234567.8 gives
                // "$1,234,568". parseValue leaves strings without a decimal point as they are.
                coinValue.setText("$" + parseValue(mktFormatter.format(Float.valueOf(coin.getMktcap()))));
                coinName.setVisibility(View.VISIBLE);
            } else if (type.equals("price")) {
                if (currencyType.equals("us")) {
                    coinValue.setText("$" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getPrice()))));
                } else if (currencyType.equals("btc")) {
                    // BTC display divides the dollar price by the shared bitcoin price. For
                    // example 50 / 10000 gives 0.005, shown as "฿0.005". Results below 0.00000001
                    // show the text "< 1 Satoshi" instead.
                    if((Float.valueOf(coin.getPrice()) / MainActivity.btcPrice) < 0.00000001){
                        coinValue.setText("< 1 Satoshi");
                    } else {
                        coinValue.setText("฿" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getPrice()) / MainActivity.btcPrice)));
                    }

                }
                coinName.setVisibility(View.VISIBLE);
            } else if (type.equals("priceByMarket")) {
                if (currencyType.equals("us")) {
                    coinValue.setText("$" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getPrice()))));
                } else if (currencyType.equals("btc")) {
                    if((Float.valueOf(coin.getPrice()) / MainActivity.btcPrice) < 0.00000001 ){
                        coinValue.setText("< 1 Satoshi");
                    } else {
                        coinValue.setText("฿" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getPrice()) / MainActivity.btcPrice.floatValue())));
                    }

                }
                coinName.setVisibility(View.VISIBLE);
            } else if (type.equals("volumeTraded")) {

                // Volume is tested for zero with the decimal formatter but printed with the
                // whole-number one. So a volume of 0.4 gives "0.40" for the test and is shown as
                // "$0", not "ZERO VOLUME".
                if(parseValue(zeroesFormatter.format(Float.valueOf(coin.getVolume()))).equals("0.00")) {
                    coinValue.setText("ZERO VOLUME");
                } else {
                    coinValue.setText("$" + parseValue(volFormatter.format(Float.valueOf(coin.getVolume()))));
                }
                coinName.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Filter on each call. Matching is a case-insensitive prefix test on name or
     * symbol, and the result replaces the shown list.
     */
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,FilterResults results)
            {
                // Swapping the shown list and then notifying is what makes getCount, getItem and
                // the ranks follow the filter.
                mDisplayedValues =(ArrayList<Coins>)results.values;
                notifyDataSetChanged();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();
                ArrayList<Coins> FilteredArrList = new ArrayList<Coins>();
                if (coinsArrayList == null)
                {
                    coinsArrayList = new ArrayList<Coins>(mDisplayedValues); // saves the original data in coinsArrayList
                }
                // A null or empty query restores the full list object itself, not a copy.
                if (constraint == null || constraint.length() == 0)
                {
                    results.count = coinsArrayList.size();
                    results.values = coinsArrayList;
                }
                else
                {
                    constraint=constraint.toString().toLowerCase();
                    for (int i = 0; i < coinsArrayList.size(); i++)
                    {
                        String data = coinsArrayList.get(i).getName();
                        String symData = coinsArrayList.get(i).getSymbol();
                        // This is a prefix test, not a substring test: "bit" matches a name
                        // starting with "Bit" but not one that has "bit" only later.
                        if (data.toLowerCase().startsWith(constraint.toString()) || symData.toLowerCase().startsWith(constraint.toString()))
                        {
                            FilteredArrList.add(coinsArrayList.get(i));
                        }
                    }
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
    @Override
    public int getCount() {
        return mDisplayedValues.size();
    }

    /**
     * Reports whether any visible row has its add button shown, which this adapter treats as a
     * swiped-open row. The loop stops at the first such row.
     */
    public boolean detectIfOpen(ListView mListView){
        boolean isOpen = false;

        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastVisibleItem = mListView.getLastVisiblePosition();

        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            View rowView = getViewByPosition(i, mListView);

            Button add = (Button) rowView.findViewById(R.id.add);
            if(add.isShown() == true)
            {
                isOpen = true;
                break;
            }
        }
        return isOpen;
    }

    /**
     * Keeps the adapter's mode and the static ViewCoins.type equal. No redraw is triggered here,
     * so rows show the new mode only when they are next bound or refreshed.
     */
    public void changeType(String type){
        this.type = type;
        ViewCoins.type = type;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // This is the same layout getView inflates, so the swipe base class and getView agree on
        // the row view.
        return R.layout.swipe_row;
    }

    /**
     * Cuts a formatted number two digits after the first non-zero decimal digit, while integer
     * parts and commas pass through unchanged. For example "0.00012345" becomes "0.00012",
     * "1,234.5678" becomes "1,234.56", and "0.00" stays "0.00".
     */
    public String parseValue(String price){
        boolean decimalHit = false;
        boolean firstNonZero = false;
        StringBuilder newPrice = new StringBuilder();

        char[] split = price.toCharArray();
        // Each char is appended before the stop check, so the digit after the first non-zero
        // decimal digit is kept too.
        for(char x : split)
        {
            newPrice.append(x);
            if(firstNonZero) {
                break;
            }
            switch(x)
            {
                case '.':
                    decimalHit = true;
                    break;
                case ',':
                    break;
                case '0':
                    break;
                default:
                    // Non-zero digits before the point, and a leading minus, don't start the cut.
                    if(decimalHit) {
                        firstNonZero = true;
                    }
                    break;
            }
        }
        return  newPrice.toString();
    }


    /**
     * Offers up to three altfolios and hides each one that already holds a coin of this name.
     * Choosing one hands off to continueAdd and closes this dialog.
     */
    public void addCoin(final Coins coins){

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pick_altfolio);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText("Add " + coins.getSymbol().toUpperCase() + " to Altfolio");

        TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
        desc.setText("Below are the altfolios that don't contain " + coins.getName());

        Window window = dialog.getWindow();

        final WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the dialog to the bottom of the screen.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        final Button cancel = (Button) dialog.findViewById(R.id.cancel);
        final Button alt1 = (Button) dialog.findViewById(R.id.alt1);
        final Button alt2 = (Button) dialog.findViewById(R.id.alt2);
        final Button alt3 = (Button) dialog.findViewById(R.id.alt3);


        SharedPreferences sharedPreferencesAlt = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        String alt1String = sharedPreferencesAlt.getString("alt1", "");
        String alt2String = sharedPreferencesAlt.getString("alt2", "");
        String alt3String = sharedPreferencesAlt.getString("alt3", "");

        // Button labels come from the "alt1" to "alt3" preferences. An empty stored name keeps the
        // layout's own label.
        if(!alt1String.equals(""))
            alt1.setText(alt1String);

        if(!alt2String.equals(""))
            alt2.setText(alt2String);

        if(!alt3String.equals(""))
            alt3.setText(alt3String);

        // Each altfolio's stored entries are queried by their altfolio key and compared by coin
        // name, not by symbol.
        Realm realm = Realm.getInstance(mContext);
        RealmQuery<AltCoin> realmQuery = realm.where(AltCoin.class)
                .equalTo("altfolio", "alt1");
        // Execute the query:
        RealmResults<AltCoin> realmCoins = realmQuery.findAll();

        for(AltCoin realmCoin : realmCoins)
        {
            if(realmCoin.getName().equals(coins.getName()))
            {
                alt1.setVisibility(View.GONE);
                break;
            }
        }

        realmQuery = realm.where(AltCoin.class)
                .equalTo("altfolio", "alt2");
        realmCoins = realmQuery.findAll();

        for(AltCoin realmCoin : realmCoins)
        {
            if(realmCoin.getName().equals(coins.getName()))
            {
                alt2.setVisibility(View.GONE);
                break;
            }
        }

        realmQuery = realm.where(AltCoin.class)
                .equalTo("altfolio", "alt3");
        realmCoins = realmQuery.findAll();

        for(AltCoin realmCoin : realmCoins)
        {
            if(realmCoin.getName().equals(coins.getName()))
            {
                alt3.setVisibility(View.GONE);
                break;
            }
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        alt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // continueAdd runs before this dialog is cancelled, and it may open its own amount
                // dialog.
                continueAdd("alt1", coins);
                dialog.cancel();
            }
        });

        alt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAdd("alt2", coins);
                dialog.cancel();
            }
        });

        alt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAdd("alt3", coins);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Adds the coin to the chosen altfolio through HttpRequests.addCoin. With the "alwaysAsk"
     * preference set, a second dialog asks for the amount first. Otherwise the amount is "0" and
     * the request goes out at once.
     */
    public void continueAdd(final String altfolio, final Coins coins){

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        boolean askChecked = sharedPreferences.getBoolean("alwaysAsk", false);

        if(askChecked) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
            final EditText editText = (EditText) dialog.findViewById(R.id.editText);
            // The raw price string goes through parseValue without formatting, so it keeps its own
            // digits up to two past the first non-zero decimal digit; for example "0.0001234"
            // shows as "0.00012".
            desc.setText("1 " + coins.getSymbol() + " is currently worth $" + parseValue(coins.getPrice()));
            editText.setHint("New " + coins.getName() + " Amount");

            // The keyboard is requested both through the window's input mode and through the input
            // manager.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            Button contButton = (Button) dialog.findViewById(R.id.continueButton);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                    dialog.cancel();
                }
            });

            contButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The amount is the typed text as it stands, so an empty field gives an empty
                    // string.
                    coins.setAltAmount(editText.getText().toString());

                    // Only the three known names set the altfolio. addCoin passes only these
                    // three.
                    if (altfolio.equals("alt1")) {
                        coins.setAltfolio("alt1");
                    } else if (altfolio.equals("alt2")) {
                        coins.setAltfolio("alt2");
                    } else if (altfolio.equals("alt3")) {
                        coins.setAltfolio("alt3");
                    }

                    HttpRequests httpRequests = new HttpRequests();
                    JsonObject object = new JsonObject();
                    // The request body carries the stored uuid with quote characters removed, type
                    // "update", the altfolio mapped from "altN" to "altfolioN", the upper-cased
                    // symbol as param and the amount as value.
                    object.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
                    object.addProperty("type", "update");

                    if (coins.getAltfolio().equals("alt1")) {
                        object.addProperty("altfolio", "altfolio1");
                    } else if (coins.getAltfolio().equals("alt2")) {
                        object.addProperty("altfolio", "altfolio2");
                    } else if (coins.getAltfolio().equals("alt3")) {
                        object.addProperty("altfolio", "altfolio3");
                    }

                    object.addProperty("param", coins.getSymbol().toUpperCase());
                    object.addProperty("value", coins.getAltAmount());

                    httpRequests.addCoin(mContext, object, coins);

                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            // Skipping the prompt records an amount of "0" before the same request is built.
            coins.setAltAmount("0");

            if (altfolio.equals("alt1")) {
                coins.setAltfolio("alt1");
            } else if (altfolio.equals("alt2")) {
                coins.setAltfolio("alt2");
            } else if (altfolio.equals("alt3")) {
                coins.setAltfolio("alt3");
            }

            HttpRequests httpRequests = new HttpRequests();
            JsonObject object = new JsonObject();
            object.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
            object.addProperty("type", "update");

            if (coins.getAltfolio().equals("alt1")) {
                object.addProperty("altfolio", "altfolio1");
            } else if (coins.getAltfolio().equals("alt2")) {
                object.addProperty("altfolio", "altfolio2");
            } else if (coins.getAltfolio().equals("alt3")) {
                object.addProperty("altfolio", "altfolio3");
            }

            object.addProperty("param", coins.getSymbol().toUpperCase());
            object.addProperty("value", coins.getAltAmount());
            httpRequests.addCoin(mContext, object, coins);
        }
    }

    /**
     * Returns the on-screen row for a visible position. Otherwise it returns a fresh view from the
     * adapter that is not attached to the list, so edits to it never appear. For example, with the
     * first visible position at 10 and 8 children, rows 10 to 17 are covered and position 12 maps
     * to child index 2.
     */
    public View getViewByPosition(int pos, ListView mListView) {
        int firstListItemPosition = mListView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return mListView.getAdapter().getView(pos, null, mListView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return mListView.getChildAt(childIndex);
        }
    }

    /**
     * Refreshes the value text and color of every visible row in place, without notifying the
     * adapter. updateRow calls it after the bitcoin price changes because BTC values depend on
     * that price.
     */
    public void updateVisible(final ListView mListView){
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastVisibleItem = mListView.getLastVisiblePosition();

        for(int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            final Coins rowCoin = (Coins) mListView.getItemAtPosition(i);
            try {
                final int pos = i;
                final View rowview = getViewByPosition(pos, mListView);
                final RelativeLayout relativeLayout = (RelativeLayout) rowview.findViewById(R.id.relativeLayout);
                final TextView value = (TextView) rowview.findViewById(R.id.coinValue);
                final TextView name = (TextView) rowview.findViewById(R.id.coinName);
                // Posting to the row's view queues the update on the UI thread, so the add button
                // is checked when the runnable runs, not when the loop does.
                relativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        Button add = (Button) rowview.findViewById(R.id.add);
                        // A row whose add button is shown counts as swiped open and is left
                        // untouched. setCoinValue keeps rows with no previous price gray.
                        if(add.isShown() == false) {
                            if(rowCoin == null){
                            } else {
                                setCoinValue(value, name, rowCoin);
                            }
                        }
                    }
                });
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes only visible rows whose symbol equals the given one, then flashes the row
     * background from a faded green or red to white over 750 ms. It uses the same rise-or-fall
     * rule as setCoinValue.
     */
    public void searchCells(final ListView mListView, final String coin){
        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int lastVisibleItem = mListView.getLastVisiblePosition();

        for(int i = firstVisibleItem; i <= lastVisibleItem; i++) {

            // The visible range can include positions past the adapter's count; those are skipped
            // before getItemAtPosition is called.
            if(i < mListView.getAdapter().getCount()) {
                final Coins rowCoin = (Coins) mListView.getItemAtPosition(i);

                if (rowCoin.getSymbol().equals(coin)) {
                    try {
                        final int pos = i;
                        final View rowview = getViewByPosition(pos, mListView);
                        final RelativeLayout relativeLayout = (RelativeLayout) rowview.findViewById(R.id.relativeLayout);
                        final TextView value = (TextView) rowview.findViewById(R.id.coinValue);
                        final TextView name = (TextView) rowview.findViewById(R.id.coinName);
                        relativeLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                Button add = (Button) rowview.findViewById(R.id.add);
                                if (add.isShown() == false) {
                                    // Rows with no previous price are neither refreshed nor
                                    // flashed here.
                                    if (rowCoin.getPrevious() != null) {
                                        if (Double.valueOf(rowCoin.getPrice()) >= Double.valueOf(rowCoin.getPrevious())) {
                                            setCoinValue(value, name, rowCoin);

                                            int colorFrom = getContext().getResources().getColor(R.color.fadeGreen);
                                            int colorTo = getContext().getResources().getColor(R.color.white);

                                            // ArgbEvaluator blends the two colors channel by
                                            // channel, and each frame sets the blended color as
                                            // the row background.
                                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                                            colorAnimation.setDuration(750);

                                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animator) {
                                                    relativeLayout.setBackgroundColor((int) animator.getAnimatedValue());
                                                }

                                            });
                                            colorAnimation.start();
                                        } else if (Double.valueOf(rowCoin.getPrice()) < Double.valueOf(rowCoin.getPrevious())) {
                                            setCoinValue(value, name, rowCoin);

                                            int colorFrom = getContext().getResources().getColor(R.color.fadeRed);
                                            int colorTo = getContext().getResources().getColor(R.color.white);

                                            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                                            colorAnimation.setDuration(750);

                                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animator) {
                                                    relativeLayout.setBackgroundColor((int) animator.getAnimatedValue());
                                                }
                                            });
                                            colorAnimation.start();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Applies one pushed update. It finds items in the full list whose symbol equals the message's
     * "coin", stores the new price and percent, and repaints matching visible rows. A null message
     * is ignored, and a JSONException skips only the current item.
     */
    public void updateRow(JSONObject obj, ListView mListView) {
        if(obj != null) {
            for (int i = 0; i < coinsArrayList.size(); i++) {
                try {
                    // Matching runs over the full list, so coins hidden by a filter still get
                    // updated prices.
                    if (coinsArrayList.get(i).getSymbol().equals(obj.get("coin"))) {
                        coinsArrayList.get(i).setAnimating(false);

                        JSONObject coinObj = obj.getJSONObject("msg");

                        if (coinObj.has("price")) {
                            // The stored previous price takes the current one before the new price
                            // is written, so setCoinValue and searchCells color the row by the
                            // latest move. An incoming price equal to the current one leaves both
                            // fields unchanged.
                            if (!coinObj.getString("price").equals(coinsArrayList.get(i).getPrice())) {
                                coinsArrayList.get(i).setPrevious(coinsArrayList.get(i).getPrice());
                                coinsArrayList.get(i).setPrice(coinObj.getString("price"));
                            }

                            // A bitcoin update, matched by the name "bitcoin" ignoring case, also
                            // changes the shared btcPrice. It then repaints every visible row
                            // because BTC display divides by that price.
                            if(coinsArrayList.get(i).getName().toLowerCase().equals("bitcoin")) {
                                MainActivity.btcPrice = Float.valueOf(coinsArrayList.get(i).getPrice());
                                updateVisible(mListView);
                            }
                            // The cells are searched by the message's "short" field, not by its
                            // "coin" field.
                            searchCells(mListView, coinObj.getString("short"));
                        }

                        // The percent is only stored here; this step queues no repaint for it.
                        if (coinObj.has("perc")) {
                            coinsArrayList.get(i).setPerc(coinObj.getString("perc"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
