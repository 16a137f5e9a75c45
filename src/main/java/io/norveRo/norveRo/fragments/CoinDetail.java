/*
 * Shows one coin's detail screen: a price-history line chart, market figures, an optional holding
 * panel, buttons that hand the coin to an external trading app, and dialogs that add the coin to
 * one of three altfolios or change the held amount. onCreateView reads the coin and the altfolio
 * flag from the arguments, wires the views and listeners, fills the figures from the coin, and
 * asks HttpRequests for a one-day history. The coin, the chart and most text views are static, so
 * the static entry points receiveOneDay and getTradeListen write into the screen built by the
 * latest onCreateView, and both need that call to have run first. isVisible is set in onResume and
 * cleared in onPause, and getTradeListen applies live updates only while it is true. Prices show
 * in dollars, or divided by MainActivity.btcPrice when the stored currency type is "btc".
 */
package io.norveRo.norveRo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.data.Coins;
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
 * Also serves as the chart's selection listener, so touching a point replaces the price text with
 * that point's value until the finger lifts.
 */
public class CoinDetail extends Fragment implements OnChartValueSelectedListener{
    /**
     * Coin shown by the latest onCreateView. It is static so the static update methods can compare
     * symbols and read its price. onCreateView and its listeners dereference it without a null
     * check, so it must be set from the arguments or by an earlier instance.
     */
    private static Coins coin;
    /**
     * Static so receiveOneDay can replace its data and getTradeListen can reset its highlight from
     * outside any instance.
     */
    private static LineChart graph;
    private static TextView marketText;
    private static TextView volumeText;
    private static TextView percentText;
    private static TextView highText;
    private static TextView lowText;
    /**
     * Holds the current price, or the price of the chart point being touched while the finger is
     * down.
     */
    private static TextView valueText;
    private static TextView percText;
    /**
     * Suffix text for the selected range, such as " today" or " past month", written by the range
     * buttons.
     */
    private static TextView percDay;
    private static TextView availableText;
    /**
     * Assigned only when altfolio is true; receiveOneDay touches it only under the same flag.
     */
    private static TextView altTotal;
    private ImageView coinImage;
    /**
     * Gate for getTradeListen: true between onResume and onPause, so live updates are skipped
     * while the screen is paused.
     */
    public static boolean isVisible;
    /**
     * Read from the "altfolio" argument. It is static so receiveOneDay knows whether altTotal
     * exists. When the arguments are null it keeps the value an earlier instance left.
     */
    public static boolean altfolio = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coin_detail, null);
        // Arguments are optional here; without them coin and altfolio keep whatever the static
        // fields already held.
        Bundle b = getArguments();

        if (b != null) {
            coin = b.getParcelable("coin");
            altfolio = b.getBoolean("altfolio");
        }

        // Drag and touch stay on so a finger can scrub along the line. Scaling and pinch zoom are
        // off, and the axes, legend, grid and description are hidden so only the line shows.
        graph = (LineChart)view.findViewById(R.id.graph);
        graph.setBorderWidth(0);
        graph.setDragEnabled(true);
        graph.setScaleEnabled(false);
        graph.setTouchEnabled(true);
        graph.setOnChartValueSelectedListener(this);

        graph.setPinchZoom(false);

        graph.setDescription("");

        graph.setDrawGridBackground(false);

        XAxis x = graph.getXAxis();
        x.setEnabled(false);

        YAxis y = graph.getAxisLeft();
        y.setEnabled(false);

        YAxis yRight = graph.getAxisRight();
        yRight.setEnabled(false);

        graph.getLegend().setEnabled(false);

        // When the finger lifts, the price text goes back to the coin's stored price, undoing the
        // value that onValueSelected showed while scrubbing. It returns false so the chart still
        // receives the event and dragging and selection keep working.
        graph.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Keeps at least two and at most eight decimals, for example 1234.5 becomes
                    // "1,234.50" before parseValue trims it.
                    DecimalFormat zeroesFormatter = new DecimalFormat("#,##0.00######");

                    graph.highlightValue(new Highlight(graph.getLineData().getXValCount(), graph.getLineData().getYValCount()));

                    // The "type" preference defaults to "us". A value other than "us" or "btc"
                    // leaves valueText unchanged.
                    String currencyType = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("type", "us");

                    if (currencyType.equals("us")) {
                            valueText.setText("$" + parseValue(zeroesFormatter.format(Double.valueOf(coin.getPrice()))));
                    }else if (currencyType.equals("btc")) {
                        // Worked case: price 0.00001 with btcPrice 10000 gives 0.000000001, which
                        // is below 0.00000001, so a fixed label replaces the number.
                        if ((Float.valueOf(coin.getPrice())/MainActivity.btcPrice) < .00000001) {
                            valueText.setText("< 1 Satoshi");
                        }else{
                            valueText.setText("฿" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getPrice()) / MainActivity.btcPrice)));
                        }
                    }
                }
                return false;
            }
        });

        // The title bar is changed only when both the activity and its action bar exist. The
        // custom view must contain the title, image, coin image and alert manager ids.
        if (getActivity() != null) {
            if(getActivity().getActionBar() != null) {
                View actionBar = getActivity().getActionBar().getCustomView();
                TextView title = (TextView) actionBar.findViewById(R.id.title_text);
                ImageView image = (ImageView) actionBar.findViewById(R.id.title_image);

                ImageView coinImage = (ImageView) actionBar.findViewById(R.id.coinImage);
                ImageView alertMgr = (ImageView) actionBar.findViewById(R.id.alertManager);
                // The alert icon is shown only while this screen is attached; onDetach hides it
                // again.
                alertMgr.setVisibility(View.VISIBLE);

                alertMgr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen is popped off the back stack first, so NewAlert
                        // replaces the placeholder in its place. commitAllowingStateLoss lets the
                        // swap go through even after the activity state was saved.
                        getActivity().getSupportFragmentManager().popBackStack();

                        NewAlert newAlert = new NewAlert();
                        newAlert.parcelCoin = coin;
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                                .replace(R.id.your_placeholder, newAlert, "newalert").commitAllowingStateLoss();
                    }
                });

                coinImage.setVisibility(View.GONE);
                ImageView actionCoinImage = (ImageView) actionBar.findViewById(R.id.coinImage);
                actionCoinImage.setVisibility(View.VISIBLE);

                // The image file name is the coin name with spaces removed and lower-cased, so "My
                // Coin" becomes "mycoin.png". Picasso shows the missing drawable when the load
                // fails.
                String urlString = "http://www.norvero.io/images/coins/" + coin.getName().replace(" ", "").toLowerCase() + ".png";

                Picasso.with(getActivity()).load(urlString)
                        .error(getActivity().getResources().getDrawable(R.drawable.missing))
                        .into(actionCoinImage);
                image.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);

                // The text title replaces the image title, and it uses the heavy font loaded from
                // assets.
                title.setText(coin.getName());

                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuseoSans_900.otf");
                title.setTypeface(bold);
            }
        }

        Button addToAlt = (Button) view.findViewById(R.id.addtoAlt);
        Button buy = (Button) view.findViewById(R.id.buyCoin);
        Button sell = (Button) view.findViewById(R.id.sellCoin);

        // Buy and sell appear only for coins the model flags. Otherwise they are set to GONE, so
        // they take no layout space.
        if(coin.isShapeshift()) {
            buy.setVisibility(View.VISIBLE);
            sell.setVisibility(View.VISIBLE);

            buy.setText("BUY " + coin.getName().toUpperCase());
            sell.setText("SELL " + coin.getName().toUpperCase());

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fixed package name finds the external app's launch intent; a null result
                    // means the app is not installed.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.shapeshift.droid_shapeshift");
                    if (intent != null) {
                        // We found the activity now start the activity
                        intent.putExtra("buy", coin.getSymbol());
                        // The symbol is sent under the "buy" extra. The launch intent is switched
                        // to ACTION_SEND, and CLEAR_TOP with NEW_TASK starts it in its own task.
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    } else {
                        // Bring user to the market
                        intent = new Intent(Intent.ACTION_VIEW);
                        // When the app is missing, a market: URI opens its store listing. NEW_TASK
                        // is added because the store runs outside this app's task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + "com.shapeshift.droid_shapeshift"));
                        getActivity().startActivity(intent);
                    }
                }
            });

            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as buy, except the symbol goes under the "sell" extra key.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.shapeshift.droid_shapeshift");
                    if (intent != null) {
                        // We found the activity now start the activity
                        intent.putExtra("sell", coin.getSymbol());
                        intent.setAction(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    } else {
                        // Bring user to the market
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + "com.shapeshift.droid_shapeshift"));
                        getActivity().startActivity(intent);
                    }
                }
            });
        }else{
            buy.setVisibility(View.GONE);
            sell.setVisibility(View.GONE);
        }

        // Opens the altfolio picker for the coin shown.
        addToAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCoin(coin);
            }
        });

        // The holding panel appears only when the screen was opened from an altfolio. It shows the
        // stored amount, its total value, and a tap target for editing the amount.
        if (altfolio) {
            DecimalFormat zeroesFormatter = new DecimalFormat("#,##0.00######");

            SharedPreferences sharedPreferencesCurrency = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            String currencyType = sharedPreferencesCurrency.getString("type", "us");

            RelativeLayout altfolioDetail = (RelativeLayout) view.findViewById(R.id.altfolioDetail);
            altfolioDetail.setVisibility(View.VISIBLE);

            TextView altAmountSym = (TextView) view.findViewById(R.id.altAmountSym);
            altTotal = (TextView) view.findViewById(R.id.total);

            // The amount is shown as stored, for example "2.5 ABC".
            altAmountSym.setText(coin.getAltAmount() + " " + coin.getSymbol());

            if (currencyType.equals("us")) {
                // Total equals amount times price. For example 2.5 × 40 = 100 shows "$100.00".
                // Float.valueOf throws when the amount or the price is empty or not numeric.
                altTotal.setText("$" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getAltAmount()) * Float.valueOf(coin.getPrice()))));
            }else if (currencyType.equals("btc")) {
                // In btc mode the same product is divided by MainActivity.btcPrice. For example
                // 100 / 20000 = 0.005 shows "฿0.005".
                altTotal.setText("฿" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getAltAmount()) * Float.valueOf(coin.getPrice()) / MainActivity.btcPrice)));
            }

            altfolioDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog lets the user enter a new amount for this holding and sends it as
                    // an update.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog);

                    TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
                    final EditText editText = (EditText) dialog.findViewById(R.id.editText);

                    // The dialog always quotes the price in dollars, whatever the currency type.
                    desc.setText("1 " + coin.getSymbol() + " is currently worth $" + parseValue(coin.getPrice()));
                    editText.setHint("New " + coin.getName() + " Amount");

                    // The window asks for the keyboard as it opens, and showSoftInput also
                    // requests it for the amount field.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                    Button cancel = (Button) dialog.findViewById(R.id.cancel);
                    Button contButton = (Button) dialog.findViewById(R.id.continueButton);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden before the dialog closes, so it does not stay
                            // over the detail screen.
                            imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                            dialog.cancel();
                        }
                    });

                    contButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The raw field text becomes the amount with no numeric check here, so
                            // an empty field sends an empty value.
                            coin.setAltAmount(editText.getText().toString());

                            // This local altfolio is the coin's own key and shadows the static
                            // flag. The branches below keep the key at one of alt1, alt2 or alt3
                            // when it already is one.
                            String altfolio = coin.getAltfolio();
                            if (altfolio.equals("alt1")) {
                                coin.setAltfolio("alt1");
                            } else if (altfolio.equals("alt2")) {
                                coin.setAltfolio("alt2");
                            } else if (altfolio.equals("alt3")) {
                                coin.setAltfolio("alt3");
                            }

                            HttpRequests httpRequests = new HttpRequests();

                            JsonObject jsonObject = new JsonObject();
                            // The payload holds the uuid with its double quotes stripped, type
                            // "update", an altfolio name mapped from the key (alt1 to altfolio1,
                            // and so on), the upper-cased symbol as param, and the amount as
                            // value. An unknown key adds no altfolio property.
                            jsonObject.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
                            jsonObject.addProperty("type", "update");

                            if (coin.getAltfolio().equals("alt1")) {
                                jsonObject.addProperty("altfolio", "altfolio1");
                            } else if (coin.getAltfolio().equals("alt2")) {
                                jsonObject.addProperty("altfolio", "altfolio2");
                            } else if (coin.getAltfolio().equals("alt3")) {
                                jsonObject.addProperty("altfolio", "altfolio3");
                            }

                            jsonObject.addProperty("param", coin.getSymbol().toUpperCase());
                            jsonObject.addProperty("value", coin.getAltAmount());

                            // HttpRequests.addCoin receives the activity, the payload and the
                            // updated coin.
                            httpRequests.addCoin(getActivity(), jsonObject, coin);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                            // The detail screen is popped and a fresh Altfolio screen replaces the
                            // placeholder, so the list shows the new amount. Here plain commit is
                            // used, unlike the alert path.
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                                    .replace(R.id.your_placeholder, new Altfolio(), "altfolio").commit();
                            dialog.cancel();
                        }
                    });

                    dialog.show();
                }
            });
        }

        // The first load always asks for the one-day history with the upper-cased symbol, matching
        // the green one-day label.
        HttpRequests httpRequests = new HttpRequests();
        httpRequests.getOneDayPrice(getActivity(), coin.getSymbol().toUpperCase());

        final TextView oneDay = (TextView) view.findViewById(R.id.oneDay);
        final TextView sevenDay = (TextView) view.findViewById(R.id.sevenDay);
        final TextView thirtyDay = (TextView) view.findViewById(R.id.thirtyDay);
        final TextView ninetyDay = (TextView) view.findViewById(R.id.ninetyDay);
        final TextView oneEightyDay = (TextView) view.findViewById(R.id.oneEightyDay);
        final TextView oneYear = (TextView) view.findViewById(R.id.oneYear);
        final TextView allDay = (TextView) view.findViewById(R.id.allDay);

        // These static views are reassigned on every onCreateView, so the static update methods
        // always write into the newest layout.
        marketText = (TextView) view.findViewById(R.id.mktText);
        volumeText = (TextView) view.findViewById(R.id.volumeText);
        availableText = (TextView) view.findViewById(R.id.availableText);
        percentText = (TextView) view.findViewById(R.id.percentText);
        highText = (TextView) view.findViewById(R.id.highText);
        lowText = (TextView) view.findViewById(R.id.lowText);
        valueText = (TextView) view.findViewById(R.id.priceText);
        percText = (TextView) view.findViewById(R.id.percentageText);
        percDay = (TextView) view.findViewById(R.id.percentageDay);


        // Keeps three to seven decimals, for example 1.5 becomes "1.500".
        DecimalFormat percFormatter = new DecimalFormat("#,###,##0.000####");
        // Rounds to whole numbers with grouping, for example 1234567.8 becomes "1,234,568".
        DecimalFormat mktFormatter = new DecimalFormat("#,##0");
        DecimalFormat zeroesFormatter = new DecimalFormat("#,##0.00######");
        DecimalFormat volFormatter = new DecimalFormat("#,##0");

        SharedPreferences sharedPreferencesCurrency = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String currencyType = sharedPreferencesCurrency.getString("type", "us");

        // Market cap and volume must be numeric strings; Double.valueOf throws on empty or other
        // text. Both are always shown with "$", whatever the currency type.
        marketText.setText("$" + parseValue(mktFormatter.format(Double.valueOf(coin.getMktcap()))));
        volumeText.setText("$" + parseValue(volFormatter.format(Double.valueOf(coin.getVolume()))));

        // Supply is the only figure guarded against null or empty. When it is missing, the
        // layout's default text stays.
        if (coin.getSupply() != null && !coin.getSupply().isEmpty())
            availableText.setText(parseValue(mktFormatter.format(Double.valueOf(coin.getSupply()))));

        // The 24-hour change is shown with the three-decimal formatter and a "%" suffix.
        percentText.setText(parseValue(percFormatter.format(Double.valueOf(coin.getCap24hrChange()))) + "%");

        // Same currency rule as the touch listener: dollars, a fixed label below 0.00000001 BTC,
        // or the price divided by btcPrice.
        if (currencyType.equals("us")) {
            valueText.setText("$" + parseValue(zeroesFormatter.format(Double.valueOf(coin.getPrice()))));
        }else if (currencyType.equals("btc")) {
            if ((Float.valueOf(coin.getPrice())/MainActivity.btcPrice) < .00000001) {
                valueText.setText("< 1 Satoshi");
            }else{
                valueText.setText("฿" + parseValue(zeroesFormatter.format(Float.valueOf(coin.getPrice()) / MainActivity.btcPrice)));
            }
        }
        // This starting percentage is overwritten by receiveOneDay once a history arrives.
        percText.setText(parseValue(percFormatter.format(Double.valueOf(coin.getPerc())))+ "%");

        // Each range button sets the suffix text, turns its own label green and the other six
        // black, and requests that range's history through the shared httpRequests.
        oneDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percDay.setText(" today");
                oneDay.setTextColor(getResources().getColor(R.color.mainGreen));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));

                httpRequests.getOneDayPrice(getActivity(), coin.getSymbol());
            }
        });

        sevenDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percDay.setText(" past 7 days");
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.mainGreen));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));

                httpRequests.get7DayPrice(getActivity(), coin.getSymbol());
            }
        });

        thirtyDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percDay.setText(" past month");
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.mainGreen));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));

                httpRequests.get30DayPrice(getActivity(), coin.getSymbol());
            }
        });

        ninetyDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percDay.setText(" past 3 months");
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.mainGreen));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));

                httpRequests.get90DayPrice(getActivity(), coin.getSymbol());
            }
        });

        oneEightyDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percDay.setText(" past 6 months");
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.mainGreen));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));

                httpRequests.get180DayPrice(getActivity(), coin.getSymbol());
            }
        });

        oneYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percDay.setText(" past year");
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.mainGreen));
                allDay.setTextColor(getResources().getColor(R.color.black));

                httpRequests.get365DayPrice(getActivity(), coin.getSymbol());
            }
        });

        allDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percDay.setText(" all time");
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.mainGreen));

                httpRequests.getAllDayPrice(getActivity(), coin.getSymbol());
            }
        });

        return view;
    }

    /**
     * Opens a bottom-anchored picker with one button per altfolio. A button is hidden when that
     * altfolio already holds a coin with the same name, so each remaining button leads to
     * continueAdd for a new entry.
     */
    public void addCoin(final Coins coins) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pick_altfolio);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText("Add " + coins.getSymbol().toUpperCase() + " to Altfolio");

        TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
        desc.setText("Below are the altfolios that don't contain " + coins.getName());

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Bottom gravity pins the picker to the lower edge of the screen.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        final Button alt1 = (Button) dialog.findViewById(R.id.alt1);
        final Button alt2 = (Button) dialog.findViewById(R.id.alt2);
        final Button alt3 = (Button) dialog.findViewById(R.id.alt3);

        // Custom altfolio names come from preferences. An empty name keeps the button's layout
        // text.
        SharedPreferences altfolioNames = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String alt1String = altfolioNames.getString("alt1", "");
        String alt2String = altfolioNames.getString("alt2", "");
        String alt3String = altfolioNames.getString("alt3", "");

        if (!alt1String.equals("")) {
            alt1.setText(alt1String);
        }
        if (!alt2String.equals("")) {
            alt2.setText(alt2String);
        }
        if (!alt3String.equals("")) {
            alt3.setText(alt3String);
        }

        // Each altfolio is queried separately by its key. Names are matched exactly with equals,
        // so a difference in case or spacing counts as absent.
        Realm realm = Realm.getInstance(getActivity());
        RealmQuery<AltCoin> query = realm.where(AltCoin.class)
                .equalTo("altfolio", "alt1");

        RealmResults<AltCoin> realmCoins = query.findAll();
        // Stop at the first match; one match is enough to hide the button.
        for(AltCoin coin:realmCoins) {
            if (coin.getName().equals(coins.getName())) {
                alt1.setVisibility(View.GONE);
                break;
            }
        }

        RealmQuery<AltCoin> query2 = realm.where(AltCoin.class)
                .equalTo("altfolio", "alt2");

        RealmResults<AltCoin> realmCoins2 = query2.findAll();
        for(AltCoin coin:realmCoins2) {
            if (coin.getName().equals(coins.getName())) {
                alt2.setVisibility(View.GONE);
                break;
            }
        }

        RealmQuery<AltCoin> query3 = realm.where(AltCoin.class)
                .equalTo("altfolio", "alt3");

        RealmResults<AltCoin> realmCoins3 = query3.findAll();
        for(AltCoin coin:realmCoins3) {
            if (coin.getName().equals(coins.getName())) {
                alt3.setVisibility(View.GONE);
                break;
            }
        }

        // Cancel closes the picker without adding anything.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Each button passes its local altfolio key. The picker closes right away, and
        // continueAdd may open a second dialog.
        alt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The picker shows even when all three buttons are hidden, leaving only cancel.
        dialog.show();
    }

    /**
     * Trims a formatted number right after the digit that follows the first non-zero digit after
     * the decimal point. For example "3.14159" becomes "3.14", "0.00012345" becomes "0.00012", and
     * "1,234.56" stays whole. A string with no point, or with only zeros after it, comes back
     * unchanged, and empty input returns empty.
     */
    public static String parseValue(String price) {
        StringBuilder newPrice = new StringBuilder();
        boolean decimalHit = false;
        boolean firstNonZero = false;

        for (char c: price.toCharArray()) {
            newPrice.append(c);
            // The check comes after the append, so the character that follows the first
            // significant decimal digit is kept before stopping.
            if (firstNonZero) {
                break;
            }

            switch(c) {
                // Zeros and grouping commas never trigger the cut, so leading decimal zeros such
                // as in "0.0005" are kept.
                case '0':
                case ',':
                    break;
                case '.':
                    decimalHit = true;
                    break;
                default:
                    // Digits before the point do not count; only one after the point sets the cut.
                    if (decimalHit) {
                        firstNonZero = true;
                    }
                    break;
            }
        }

        return newPrice.toString();
    }

    @Override
    public void onPause() {
        // Cleared before the superclass call, so live updates stop as soon as the screen pauses.
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        isVisible = true;
        super.onResume();
    }

    /**
     * Applies a live market message when the screen is visible. The work runs on the UI thread
     * because the views can only change there. The message needs a "msg" object and a "coin"
     * string, and it changes the screen only when the coin matches the one shown. Only the fields
     * present in "msg" are updated.
     */
    public static void getTradeListen(final JSONObject object, final Activity context) {
        if (isVisible) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getJSONObject and getString throw JSONException when the key is missing,
                        // which the catch below logs without updating.
                        JSONObject obj = object.getJSONObject("msg");
                        if (coin.getSymbol().equals(object.getString("coin"))) {
                            DecimalFormat mktFormatter = new DecimalFormat("#,##0");
                            DecimalFormat zeroesFormatter = new DecimalFormat("#,##0.00######");
                            DecimalFormat volFormatter = new DecimalFormat("#,##0");

                            String currencyType = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("type", "us");

                            // Each figure is optional, so a message carrying only "price" leaves
                            // the market cap, volume and supply as they were.
                            if (obj.has("mktcap")) {
                                marketText.setText("$" + parseValue(mktFormatter.format(Double.valueOf(obj.getString("mktcap")))));
                            }
                            if (obj.has("volume")) {
                                volumeText.setText("$" + parseValue(volFormatter.format(Double.valueOf(obj.getString("volume")))));
                            }
                            if (obj.has("supply")) {
                                availableText.setText(parseValue(mktFormatter.format(Double.valueOf(obj.getString("supply")))));
                            }
                            if (obj.has("price")) {
                                if (currencyType.equals("us")) {
                                    valueText.setText("$" + parseValue(zeroesFormatter.format(Double.valueOf(obj.getString("price")))));
                                }else if (currencyType.equals("btc")) {
                                    // The threshold test reads the coin's stored price, while the
                                    // number shown comes from the message's price.
                                    if ((Float.valueOf(coin.getPrice())/MainActivity.btcPrice) < .00000001) {
                                        valueText.setText("< 1 Satoshi");
                                    }else{
                                        valueText.setText("฿" + parseValue(zeroesFormatter.format(Float.valueOf(obj.getString("price")) / MainActivity.btcPrice)));
                                    }
                                }
                            }

                            // The chart and its data may be absent, so both are checked before the
                            // highlight is reset after a price change.
                            if (graph != null) {
                                if (graph.getLineData() != null) {
                                    graph.highlightValue(new Highlight(graph.getLineData().getXValCount(), graph.getLineData().getYValCount()));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Adds the coin to the chosen altfolio key. When the "alwaysAsk" preference is true, a dialog
     * asks for the amount first. Otherwise, and by default, the coin is added straight away with
     * amount "0".
     */
    public void continueAdd(final String altfolio, final Coins coins) {
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        boolean askChecked = sharedPreferences.getBoolean("alwaysAsk", false);

        if (askChecked) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
            final EditText editText = (EditText) dialog.findViewById(R.id.editText);

            // As in the edit dialog, the quoted price is always in dollars.
            desc.setText("1 " + coins.getSymbol() + " is currently worth $" + parseValue(coins.getPrice()));
            editText.setHint("New " + coins.getName() + " Amount");

            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            Button contButton = (Button) dialog.findViewById(R.id.continueButton);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                    dialog.cancel();
                }
            });

            contButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field text is stored unchecked as the amount, and the key passed in
                    // becomes the coin's altfolio.
                    coins.setAltAmount(editText.getText().toString());

                    if (altfolio.equals("alt1")) {
                        coins.setAltfolio("alt1");
                    }else if (altfolio.equals("alt2")) {
                        coins.setAltfolio("alt2");
                    }else if (altfolio.equals("alt3")){
                        coins.setAltfolio("alt3");
                    }

                    HttpRequests httpRequests = new HttpRequests();

                    JsonObject jsonObject = new JsonObject();
                    // Same payload as the edit dialog: the uuid without quotes, "update", the
                    // mapped altfolio name, the upper-cased symbol and the amount.
                    jsonObject.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
                    jsonObject.addProperty("type", "update");

                    if (coins.getAltfolio().equals("alt1")) {
                        jsonObject.addProperty("altfolio", "altfolio1");
                    }else if (coins.getAltfolio().equals("alt2")) {
                        jsonObject.addProperty("altfolio", "altfolio2");
                    }else if (coins.getAltfolio().equals("alt3")){
                        jsonObject.addProperty("altfolio", "altfolio3");
                    }

                    jsonObject.addProperty("param", coins.getSymbol().toUpperCase());
                    jsonObject.addProperty("value", coins.getAltAmount());

                    httpRequests.addCoin(getActivity(), jsonObject, coins);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                    // Unlike the edit path, this one stays on the detail screen and only closes
                    // the dialog.
                    dialog.cancel();
                }
            });

            dialog.show();
        }else{
            // Without the prompt the coin is added with amount "0", using the same payload and
            // request as the dialog path.
            coins.setAltAmount("0");

            if (altfolio.equals("alt1")) {
                coins.setAltfolio("alt1");
            }else if (altfolio.equals("alt2")) {
                coins.setAltfolio("alt2");
            }else if (altfolio.equals("alt3")){
                coins.setAltfolio("alt3");
            }

            HttpRequests httpRequests = new HttpRequests();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("uuid", MainActivity.uuid.replace("\"", ""));
            jsonObject.addProperty("type", "update");

            if (coins.getAltfolio().equals("alt1")) {
                jsonObject.addProperty("altfolio", "altfolio1");
            }else if (coins.getAltfolio().equals("alt2")) {
                jsonObject.addProperty("altfolio", "altfolio2");
            }else if (coins.getAltfolio().equals("alt3")){
                jsonObject.addProperty("altfolio", "altfolio3");
            }

            jsonObject.addProperty("param", coins.getSymbol().toUpperCase());
            jsonObject.addProperty("value", coins.getAltAmount());

            // The same HttpRequests.addCoin call as the dialog path, with no dialog to close
            // afterwards.
            httpRequests.addCoin(getActivity(), jsonObject, coins);
        }
    }

    /**
     * Rebuilds the chart from a history object whose "price" array holds pairs, with the label at
     * index 0 and the price at index 1. It also recolors the price, percentage and total by the
     * change from first to last point. A null object or a missing "price" key leaves the screen
     * unchanged.
     */
    public static void receiveOneDay(JsonObject jsonObject, Context context) {
        if (jsonObject != null && jsonObject.has("price")) {
            DecimalFormat percFormatter = new DecimalFormat("#,###,##0.00");
            JsonArray array = jsonObject.get("price").getAsJsonArray();

            ArrayList<String> xVals = new ArrayList<>();
            for (int z = 0; z < array.size(); z++) {
                // toString gives the raw JSON text of the first element, so a string label keeps
                // its quotes.
                xVals.add(array.get(z).getAsJsonArray().get(0).toString());
            }

            ArrayList<Entry> yVals = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // Each entry's x is its position in the array; parseFloat throws when the second
                // element is not numeric.
                Entry newEntry = new Entry(Float.parseFloat(array.get(i).getAsJsonArray().get(1).toString()), i);
                yVals.add(newEntry);
            }

            LineDataSet set1;

            // The set starts with the green styling; the change check below may switch it to red.
            set1 = new LineDataSet(yVals, "DataSet 1");
            set1.setFillColor(context.getResources().getColor(R.color.lightGreen));
            set1.setDrawFilled(true);
            set1.setColor(context.getResources().getColor(R.color.mainGreen));
            set1.setLineWidth(2);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            // Dots and value labels are off, and the highlight shows only a vertical line, so a
            // touched point is marked by that single line.
            set1.setFillAlpha(1000);
            set1.setDrawCubic(true);
            set1.setCubicIntensity(0.05f);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setHighlightLineWidth(2);
            set1.setHighLightColor(context.getResources().getColor(R.color.lineGray));

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(xVals, dataSets);

            // Change is the percentage from the first price to the last. For example 100 rising to
            // 110 gives (110 − 100) / 100 × 100 = 10, shown as "10.00%" in green.
            if (data.getDataSets().get(0).getEntryCount() != 0) {
                double newPercentage = (((yVals.get(yVals.size() - 1).getVal() - yVals.get(0).getVal()) / yVals.get(0).getVal()) * 100);

                // Only a strictly positive change is green. Zero, as in 100 to 100, and any fall
                // are shown in red.
                if (newPercentage > 0) {
                    percText.setTextColor(context.getResources().getColor(R.color.mainGreen));
                    valueText.setTextColor(context.getResources().getColor(R.color.mainGreen));

                    if (altfolio) {
                        altTotal.setTextColor(context.getResources().getColor(R.color.mainGreen));
                    }
                    set1.setFillColor(context.getResources().getColor(R.color.lightGreen));
                    set1.setColor(context.getResources().getColor(R.color.mainGreen));
                }else{
                    percText.setTextColor(context.getResources().getColor(R.color.mainRed));
                    valueText.setTextColor(context.getResources().getColor(R.color.mainRed));
                    if (altfolio) {
                        altTotal.setTextColor(context.getResources().getColor(R.color.mainRed));
                    }
                    set1.setFillColor(context.getResources().getColor(R.color.lightRed));
                    set1.setColor(context.getResources().getColor(R.color.mainRed));
                }

                // Two decimals without parseValue, so −2.5 shows as "-2.50%".
                percText.setText(percFormatter.format(newPercentage) + "%");
            }else{
                // An empty history shows "0.00%" and grey price text, and the chart gets the empty
                // data set.
                percText.setText("0.00%");
                valueText.setTextColor(context.getResources().getColor(R.color.textGray));
                if (altfolio) {
                    altTotal.setTextColor(context.getResources().getColor(R.color.textGray));
                }
            }

            // invalidate redraws the chart with the new data right away.
            graph.setData(data);
            graph.invalidate();
        }
    }

    /**
     * Hides the alert icon that onCreateView showed, so other screens keep their title bar without
     * it.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (getActivity().getActionBar() != null) {
            View actionBar = getActivity().getActionBar().getCustomView();

            ImageView alertMgr = (ImageView) actionBar.findViewById(R.id.alertManager);
            alertMgr.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the touched entry's value with up to ten decimals, for example 0.000123456789 becomes
     * "0.00012". In btc mode the threshold still uses the coin's stored price, while the value
     * shown is the entry divided by btcPrice.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        DecimalFormat formatter = new DecimalFormat("#,###,##0.00########");

        String currencyType = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("type", "us");
        if (currencyType.equals("us")) {
            valueText.setText("$" + parseValue(formatter.format(e.getVal())));
        }else if (currencyType.equals("btc")) {
            if ((Float.valueOf(coin.getPrice())/MainActivity.btcPrice) < .00000001) {
                valueText.setText("< 1 Satoshi");
            }else{
                valueText.setText("฿" + parseValue(formatter.format(e.getVal() / MainActivity.btcPrice)));
            }
        }
    }

    /**
     * Nothing is restored here; the touch listener puts the stored price back when the finger
     * lifts.
     */
    @Override
    public void onNothingSelected() {

    }
}
