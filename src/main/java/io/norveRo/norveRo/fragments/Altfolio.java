/*
 * Shows up to three coin portfolios stored in Realm as a list with sorting, text filtering and
 * pull-to-refresh, above a line chart of portfolio value over a chosen time range. onCreateView
 * builds every view and fills the static fields (adapter, list, chart, header texts, selected
 * portfolio, query result). The static callbacks receiveOneDay, receiveCreateAltCoin,
 * receiveDeleteCoin and getTradeListen reach the screen through those fields, so they need
 * onCreateView to have run first. Switching portfolio re-queries Realm, re-sorts, resets the range
 * tabs and requests a one-day series through HttpRequests. receiveOneDay draws the series and
 * stores its first point in firstGraphVal, and setGraphHeight turns the current holdings into the
 * header total and percentage change. Touching the chart shows the touched point's value through
 * onValueSelected until the finger lifts.
 */
package io.norveRo.norveRo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.activities.MainActivity;
import io.norveRo.norveRo.adapters.AltfolioAdapter;
import io.norveRo.norveRo.data.AltCoin;
import io.norveRo.norveRo.data.Coins;
import io.norveRo.norveRo.service.HttpRequests;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the chart's selection listener so onValueSelected can put a touched point's
 * value in the header. The same instance is kept in chartValueSelectedListener so the static chart
 * rebuild can reattach it.
 */
public class Altfolio extends Fragment implements OnChartValueSelectedListener {
    private ScrollView scrollView;
    /**
     * Sort options panel. Its height is measured once after the first layout pass, and then it is
     * hidden until the sort header is tapped.
     */
    private static LinearLayout filterLayout;
    /**
     * Measured height of the sort panel in pixels, taken in the first layout pass. While the panel
     * is shown, it is applied as a negative top margin on the swipe layout. It stays 0 until that
     * pass runs.
     */
    private int filterHeight;
    private TextView filterText;
    private boolean isAnimating = false;
    /**
     * Sort direction shared by all three portfolios; false means descending in sortCoins. It is
     * static and never reset in onCreateView, so it keeps its value when the view is rebuilt and
     * when another portfolio is selected.
     */
    private static boolean reversed = false;
    /**
     * Plain list copied from the selected portfolio's Realm results and handed to the adapter. It
     * is cleared and refilled on each portfolio switch and after a delete, so that realmCoins and
     * the rows agree.
     */
    private static ArrayList<AltCoin> coinsArrayList;
    /**
     * Adapter shared with the static callbacks. Its type field holds the active sort key, which
     * portfolio switches and the direction arrow reuse.
     */
    private static AltfolioAdapter mAdapter;
    private static ListView listView;
    /**
     * True for the 500 ms between a sort choice and closeBox's delayed click. While it is set,
     * taps on the sort header are ignored.
     */
    private boolean isLoading = false;
    private EditText searchEditText;
    /**
     * First value of the last series drawn, multiplied by 100000000 like the point values in
     * onValueSelected. setGraphHeight uses it as the baseline for the percentage; 0 means there is
     * no baseline and shows "-.--%".
     */
    private static float firstGraphVal = 0;
    private static LineChart graph;
    /**
     * This fragment as a chart listener, kept statically so receiveOneDay, which has no instance,
     * can reattach it each time it rebuilds the chart data.
     */
    private static OnChartValueSelectedListener chartValueSelectedListener;
    private static TextView percText, valueText, percDay;
    /**
     * Selected portfolio as "altfolio1" to "altfolio3". It is passed to every series request and
     * picks the line colors in receiveOneDay. Only its last character is compared with a coin's
     * altfolio value, such as "alt1".
     */
    private static String altSelected;
    private static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Realm query result for the selected portfolio. receiveDeleteCoin searches it and rebuilds
     * coinsArrayList from it.
     */
    private static RealmResults<AltCoin> realmCoins;
    /**
     * Set in onResume and cleared in onPause. getTradeListen drops incoming row updates while it
     * is false.
     */
    private static boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        final View rootView = inflater.inflate(R.layout.fragment_altfolio, null);

        View footerView = null;
        TextView textView;

        // The action bar is restyled only when the activity has one. It expects a custom view
        // holding the title text and both images, hides the images and shows only the bold
        // "ALTFOLIO" title.
        if (getActivity().getActionBar() != null) {
            View actionBar = getActivity().getActionBar().getCustomView();
            TextView title = (TextView) actionBar.findViewById(R.id.title_text);
            ImageView image = (ImageView) actionBar.findViewById(R.id.title_image);
            ImageView coinImage = (ImageView) actionBar.findViewById(R.id.coinImage);
            coinImage.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText("ALTFOLIO");

            Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/MuseoSans_900.otf");
            title.setTypeface(bold);
        }
        // The statics are refreshed here so that callbacks arriving later act on this view. The
        // default portfolio "altfolio1" matches the "alt1" query below.
        chartValueSelectedListener = this;
        altSelected = "altfolio1";
        valueText = (TextView) rootView.findViewById(R.id.priceText);
        percText = (TextView) rootView.findViewById(R.id.percentageText);
        percDay = (TextView) rootView.findViewById(R.id.percentageDay);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // The footer row is inflated without a parent and becomes the "Add A Coin" entry at the
        // end of the list.
        LayoutInflater inflaterEmpty = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflaterEmpty.inflate(R.layout.alert_footer, null, false);

        // The footer is added before setAdapter, which older platform versions require for footers
        // to show.
        listView.addFooterView(footerView);
        textView = (TextView) footerView.findViewById(R.id.textView);

        textView.setText("Add A Coin");

        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        // While a finger is down on the list, the enclosing views are asked not to take over the
        // gesture, so the list scrolls itself. After ACTION_UP they may intercept again. The event
        // is passed to the list directly and reported as consumed.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the range tabs to one day and reloads that series for the selected
                // portfolio; receiveOneDay stops the spinner.
                altfolioClicked(rootView);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, int before, int count) {
                // Jumps the list back to its first row before filtering, so the filtered rows
                // start at the top.
                listView.setSelectionAfterHeaderView();
                // Filtering is posted through runOnUiThread. Text callbacks already run on the UI
                // thread, so the filter call runs at once.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.getFilter().filter(s.toString());
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both slide animations are loaded once and reused by every open and close of the sort
        // panel.
        final Animation slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        final Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        // The first load always shows portfolio "alt1". Each portfolio button repeats this query
        // for its own portfolio.
        Realm realm = Realm.getInstance(getActivity());
        RealmQuery<AltCoin> query = realm.where(AltCoin.class).equalTo("altfolio", "alt1");
        realmCoins = query.findAll();
        // setup array
        coinsArrayList = new ArrayList<AltCoin>();
        // Copies the query results into a plain list that is handed to the adapter below.
        coinsArrayList.addAll(realmCoins);
        mAdapter = new AltfolioAdapter(getActivity(), R.layout.altfolio_row, coinsArrayList);

        listView.setAdapter(mAdapter);

        // Pops the top back stack entry, then swaps in MainActivity.coinFrag tagged "coins" with
        // slide animations. This transaction is not added to the back stack.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                        .replace(R.id.your_placeholder, MainActivity.coinFrag, "coins")
                        .commit();
            }
        });

        filterText = (TextView) rootView.findViewById(R.id.filterBy);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.optionsLayout);
        final RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.topLayout);
        final ImageView filterArrow = (ImageView) rootView.findViewById(R.id.filterArrow);
        filterArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The arrow's drawable is the only record of its state: if it matches the up
                // arrow's constant state, it is up now. Up switches to down with descending order
                // (reversed false); anything else switches to up with ascending order. Either way
                // the list is re-sorted by the adapter's current type.
                if (filterArrow.getDrawable().getConstantState().equals(
                        getActivity().getResources().getDrawable(R.drawable.filter_up_arrow).getConstantState())) {
                    filterArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_down_arrow));
                    reversed = false;
                    sortCoins(mAdapter.type, reversed);
                } else {
                    filterArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_up_arrow));
                    reversed = true;
                    sortCoins(mAdapter.type, reversed);
                }
            }
        });

        ViewTreeObserver vto = filterLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs only once, because the listener removes itself first. It records the
                // panel's laid-out height and then hides the panel, so the height is known before
                // the panel is ever opened.
                ViewTreeObserver obs = filterLayout.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                filterHeight = filterLayout.getMeasuredHeight();

                filterLayout.setVisibility(View.GONE);
            }

        });
        filterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // move filter layout to front for animation effect
                topLayout.bringToFront();
                // Taps are ignored while closeBox's 500 ms delay is pending. An open panel gets
                // the swipe layout's margin reset to 0, slides up and hides. A closed panel is
                // shown, the swipe layout is pulled up by filterHeight, and the panel slides down.
                if (filterLayout.getVisibility() == View.VISIBLE && !isAnimating && !isLoading) {
                    isAnimating = true;
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
                    mlp.setMargins(0, 0, 0, 0);
                    filterLayout.startAnimation(slide_up);
                    filterLayout.setVisibility(View.GONE);
                    isAnimating = false;
                } else if (!isAnimating && !isLoading) {
                    isAnimating = true;
                    filterLayout.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
                    mlp.setMargins(0, -filterHeight, 0, 0);
                    filterLayout.startAnimation(slide_down);
                    isAnimating = false;

                }
            }
        });

        // Axes, grid background, legend and description are all turned off, so only the filled
        // line shows. Dragging is on and zooming is off.
        graph = (LineChart) rootView.findViewById(R.id.graph);
        graph.setBorderWidth(0);
        // enable touch gestures
        graph.setDragEnabled(true);
        graph.setScaleEnabled(false);
        graph.setTouchEnabled(true);
        graph.setOnChartValueSelectedListener(this);

        // if disabled, scaling can be done on x- and y-axis separately
        graph.setPinchZoom(false);

        graph.setDescription("");

        graph.setDrawGridBackground(false);

        XAxis x = graph.getXAxis();
        x.setEnabled(false);

        YAxis y = graph.getAxisLeft();
        y.setEnabled(false);

        YAxis rightAxis = graph.getAxisRight();
        rightAxis.setEnabled(false);

        graph.getLegend().setEnabled(false);


        // individual altfolio buttons
        final Button alt1 = (Button) rootView.findViewById(R.id.alt1);
        final Button alt2 = (Button) rootView.findViewById(R.id.alt2);
        final Button alt3 = (Button) rootView.findViewById(R.id.alt3);

        // get alt names
        SharedPreferences sharedPreferencesAlt = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Custom portfolio names come from the "Prefs" preferences. An empty or missing name
        // leaves the button's layout text.
        String alt1String = sharedPreferencesAlt.getString("alt1", "");
        String alt2String = sharedPreferencesAlt.getString("alt2", "");
        String alt3String = sharedPreferencesAlt.getString("alt3", "");

        if (!alt1String.equals("")) {
            alt1.setText(alt1String);
        }
        if (!alt2String.equals("")) {
            alt2.setText(alt2String);
        }
        if (!alt3String.equals("")) {
            alt3.setText(alt3String);
        }

        // highlight border and change text color
        alt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters here. The list is refilled and sorted first. altSelected is set
                // before altfolioClicked so the one-day request uses the new portfolio.
                // setGraphHeight runs last, over the refilled list. Only the chosen button is
                // filled with white text.
                Realm realm = Realm.getInstance(getActivity());
                RealmQuery<AltCoin> query = realm.where(AltCoin.class).equalTo("altfolio", "alt1");
                realmCoins = query.findAll();
                // setup array
                coinsArrayList.clear();
                coinsArrayList.addAll(realmCoins);

                sortCoins(mAdapter.type, reversed);

                altSelected = "altfolio1";

                altfolioClicked(rootView);

                alt1.setTextColor(getResources().getColor(R.color.white));
                alt1.setBackground(getResources().getDrawable(R.drawable.text_border_blue_filled));
                alt2.setTextColor(getResources().getColor(R.color.mainGreen));
                alt2.setBackground(getResources().getDrawable(R.drawable.text_border_green));
                alt3.setTextColor(getResources().getColor(R.color.orange));
                alt3.setBackground(getResources().getDrawable(R.drawable.text_border_orange));
                setGraphHeight(getActivity());
            }
        });
        alt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the first button, for portfolio "alt2" with altSelected
                // "altfolio2". Its button is filled green and the other two revert to bordered.
                Realm realm = Realm.getInstance(getActivity());
                RealmQuery<AltCoin> query = realm.where(AltCoin.class).equalTo("altfolio", "alt2");
                realmCoins = query.findAll();
                // setup array
                coinsArrayList.clear();
                coinsArrayList.addAll(realmCoins);

                sortCoins(mAdapter.type, reversed);

                altSelected = "altfolio2";

                altfolioClicked(rootView);

                alt1.setTextColor(getResources().getColor(R.color.lightBlue));
                alt1.setBackground(getResources().getDrawable(R.drawable.text_border_blue));
                alt2.setTextColor(getResources().getColor(R.color.white));
                alt2.setBackground(getResources().getDrawable(R.drawable.text_border_green_filled));
                alt3.setTextColor(getResources().getColor(R.color.orange));
                alt3.setBackground(getResources().getDrawable(R.drawable.text_border_orange));
                setGraphHeight(getActivity());

            }
        });
        alt3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence for portfolio "alt3" with altSelected "altfolio3". Its button is
                // filled orange and the other two revert to bordered.
                Realm realm = Realm.getInstance(getActivity());
                RealmQuery<AltCoin> query = realm.where(AltCoin.class).equalTo("altfolio", "alt3");
                realmCoins = query.findAll();
                // setup array
                coinsArrayList.clear();
                coinsArrayList.addAll(realmCoins);

                sortCoins(mAdapter.type, reversed);

                altSelected = "altfolio3";

                altfolioClicked(rootView);

                alt1.setTextColor(getResources().getColor(R.color.lightBlue));
                alt1.setBackground(getResources().getDrawable(R.drawable.text_border_blue));
                alt2.setTextColor(getResources().getColor(R.color.mainGreen));
                alt2.setBackground(getResources().getDrawable(R.drawable.text_border_green));
                alt3.setTextColor(getResources().getColor(R.color.white));
                alt3.setBackground(getResources().getDrawable(R.drawable.text_border_orange_filled));
                setGraphHeight(getActivity());
            }
        });

        // One request helper serves the first load and every range tab. The initial series is for
        // the default portfolio.
        final HttpRequests httpRequests = new HttpRequests();
        // load the one-day graph initially
        httpRequests.getOneDayAlt(getActivity(), altSelected);

        final TextView oneDay = (TextView) rootView.findViewById(R.id.oneDay);
        final TextView sevenDay = (TextView) rootView.findViewById(R.id.sevenDay);
        final TextView thirtyDay = (TextView) rootView.findViewById(R.id.thirtyDay);
        final TextView ninetyDay = (TextView) rootView.findViewById(R.id.ninetyDay);
        final TextView oneEightyDay = (TextView) rootView.findViewById(R.id.oneEightyDay);
        final TextView oneYear = (TextView) rootView.findViewById(R.id.oneYear);
        final TextView allDay = (TextView) rootView.findViewById(R.id.allDay);

        oneDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each range tab marks itself green and the rest black, sets the wording shown
                // after the percentage, and requests its range for whichever portfolio is selected
                // at click time. This tab asks for one day, with " today".
                oneDay.setTextColor(getResources().getColor(R.color.mainGreen));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                percDay.setText(" today");
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));
                httpRequests.getOneDayAlt(getActivity(), altSelected);
            }
        });

        sevenDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seven-day range, labelled " past week".
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.mainGreen));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                percDay.setText(" past week");
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));
                httpRequests.get7DayAlt(getActivity(), altSelected);
            }
        });

        thirtyDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thirty-day range, labelled " past month".
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.mainGreen));
                percDay.setText(" past month");
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));
                httpRequests.get30DayAlt(getActivity(), altSelected);
            }
        });


        ninetyDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ninety-day range, labelled " past 3 months".
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                percDay.setText(" past 3 months");
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.mainGreen));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));
                httpRequests.get90DayAlt(getActivity(), altSelected);
            }
        });

        oneEightyDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 180-day range, labelled " past 6 months".
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                percDay.setText(" past 6 months");
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.mainGreen));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.black));
                httpRequests.get180DayAlt(getActivity(), altSelected);
            }
        });


        oneYear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 365-day range, labelled " past year".
                oneDay.setTextColor(getResources().getColor(R.color.black));
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                percDay.setText(" past year");
                oneYear.setTextColor(getResources().getColor(R.color.mainGreen));
                allDay.setTextColor(getResources().getColor(R.color.black));
                httpRequests.get365DayAlt(getActivity(), altSelected);
            }
        });
        allDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Full history, labelled " all time".
                oneDay.setTextColor(getResources().getColor(R.color.black));
                percDay.setText(" all time");
                sevenDay.setTextColor(getResources().getColor(R.color.black));
                thirtyDay.setTextColor(getResources().getColor(R.color.black));
                ninetyDay.setTextColor(getResources().getColor(R.color.black));
                oneEightyDay.setTextColor(getResources().getColor(R.color.black));
                oneYear.setTextColor(getResources().getColor(R.color.black));
                allDay.setTextColor(getResources().getColor(R.color.mainGreen));
                httpRequests.getAllDayAlt(getActivity(), altSelected);
            }
        });

        // The sort option listeners are attached last; they use the views and adapter created
        // above.
        setupClickListeners(rootView);

        return rootView;
    }

    /**
     * Recomputes the header from the current holdings by summing amount times price over the coins
     * whose portfolio ends in the same character as altSelected. For example, 2 coins at 4.0 plus
     * 10 at 0.5 give 13.00. The sum is shown in dollars, or divided by MainActivity.btcPrice when
     * the "type" preference is "btc" (the default is "us"). Any other type leaves the value text
     * unchanged. The sum is then compared with firstGraphVal.
     */
    public static void setGraphHeight(Context context) {
        float totalValue = 0.0f;
        DecimalFormat percFormatter = new DecimalFormat("#,###,##0.00");

        SharedPreferences sharedPreferencesCurrency = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String currencyType = sharedPreferencesCurrency.getString("type", "us");

        // Walks coinsArrayList and the adapter by the same index, and skips a null adapter item.
        // Float.valueOf throws NumberFormatException on an amount or price that is not a number.
        for (int i = 0; i < coinsArrayList.size(); i++) {
            AltCoin coin = (AltCoin) mAdapter.getItem(i);
            if (coin != null) {
                // altSelected "altfolio2" ends in "2", so only coins whose altfolio ends in "2",
                // such as "alt2", are counted.
                if (altSelected.substring(altSelected.length() - 1).equals(
                        coinsArrayList.get(i).getAltfolio().substring(coinsArrayList.get(i).getAltfolio().length() - 1))) {
                    float coinValue = Float.valueOf(coin.getAltAmount()) * Float.valueOf(coin.getPrice());
                    totalValue += coinValue;
                }
            }
        }

        DecimalFormat formatter;
        // At least two and up to ten decimals; parseValue then trims the tail.
        formatter = new DecimalFormat("#,###,##0.00########");
        if (currencyType.equals("us")) {
            valueText.setText("$" + parseValue(formatter.format(totalValue)));
        } else if (currencyType.equals("btc")) {
            // If the value times 100000000 divided by btcPrice is below 1, the total is worth less
            // than one hundred-millionth of a bitcoin. It is then shown as "< 1 Satoshi" instead
            // of a long run of zeros.
            if (totalValue * 100000000f / MainActivity.btcPrice < 1) {
                valueText.setText("< 1 Satoshi");
            } else {
                valueText.setText("฿" + parseValue(formatter.format(totalValue / MainActivity.btcPrice)));
            }
        }
        // Example: firstGraphVal 200 and total 250 give (250 - 200) / 200 * 100 = 25.00%. A zero
        // baseline or a zero total shows the placeholder instead of dividing.
        if (firstGraphVal != 0 && totalValue != 0) {
            float newPercentage = (totalValue - firstGraphVal) / firstGraphVal * 100;
            percText.setText(percFormatter.format(newPercentage) + "%");
        } else {
            percText.setText("-.--%");
        }
    }

    /**
     * Scales by screen density relative to the 160 dpi baseline: 10 dp at 480 dpi gives 10 * 3 =
     * 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Blocks sort header taps for 500 ms, then clears the flag and clicks the header itself. That
     * click runs the panel toggle, which closes the open panel. The Handler posts to the thread
     * that calls this method, which is the UI thread when it is called from a click.
     */
    public void closeBox() {
        isLoading = true;
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                isLoading = false;
                filterText.performClick();
            }
        }, 500);
    }

    /**
     * Resets all seven sort option labels to the regular weight, so that after a choice only the
     * newly bolded label stands out. A new Typeface is loaded from assets on each call.
     */
    public void clearFonts(View view) {
        final TextView availSupply = (TextView) view.findViewById(R.id.availSupply);
        final TextView changePercent = (TextView) view.findViewById(R.id.changePerc);
        final TextView coinName = (TextView) view.findViewById(R.id.coinName);
        final TextView marketCap = (TextView) view.findViewById(R.id.marketCapPick);
        final TextView price = (TextView) view.findViewById(R.id.price);
        final TextView priceByMarket = (TextView) view.findViewById(R.id.priceByMarket);
        final TextView volumeTraded = (TextView) view.findViewById(R.id.volumeTraded);

        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/MuseoSans_500.otf");

        availSupply.setTypeface(regular);
        changePercent.setTypeface(regular);
        coinName.setTypeface(regular);
        marketCap.setTypeface(regular);
        price.setTypeface(regular);
        priceByMarket.setTypeface(regular);
        volumeTraded.setTypeface(regular);
    }

    /**
     * isReverse false sorts descending: largest first, and names from Z to A ignoring case. True
     * sorts ascending, with names compared case-sensitively. Each case also records the type on
     * the adapter and refreshes it; an unknown type changes nothing. An empty supply or market cap
     * sorts last; fields read with Float.parseFloat throw NumberFormatException on other text
     * that is not a number.
     */
    public void sortCoins(String type, boolean isReverse) {
        if (!isReverse) {
            switch (type) {
                case "availSupply":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            // If both values are filled, they are compared as numbers with right
                            // before left, so 7 sorts ahead of 3. If one is empty,
                            // Boolean.compare(true, false) = 1 puts the empty side after. If both
                            // are empty, the result is 0.
                            if ((!rhs.getSupply().equals("") && !lhs.getSupply().equals(""))) {
                                return Float.compare(Float.parseFloat(rhs.getSupply()), Float.parseFloat(lhs.getSupply()));

                            } else {
                                return Boolean.compare(lhs.getSupply().equals(""), rhs.getSupply().equals(""));
                            }
                        }
                    });
                    // Every case ends by recording its key on the adapter and redrawing the rows.
                    mAdapter.changeType("availSupply");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "changePercent":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            return Float.compare(Float.parseFloat(rhs.getPerc()), Float.parseFloat(lhs.getPerc()));
                        }
                    });
                    mAdapter.changeType("changePercent");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "coinName":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            // Lower-casing before compareTo makes "abc" and "ABC" compare equal
                            // here; comparing right before left gives Z to A.
                            return rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());

                        }
                    });
                    mAdapter.changeType("coinName");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "marketCap":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            if ((!rhs.getMktcap().equals("") && !lhs.getMktcap().equals(""))) {
                                return Float.compare(Float.parseFloat(rhs.getMktcap()), Float.parseFloat(lhs.getMktcap()));

                            } else {
                                return Boolean.compare(lhs.getMktcap().equals(""), rhs.getMktcap().equals(""));
                            }
                        }
                    });
                    mAdapter.changeType("marketCap");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "price":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            return Float.compare(Float.parseFloat(rhs.getPrice()), Float.parseFloat(lhs.getPrice()));
                        }
                    });
                    mAdapter.changeType("price");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "priceByMarket":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            // Price by market cap orders by the market cap field, exactly as
                            // marketCap does; only the type recorded on the adapter differs.
                            if ((!rhs.getMktcap().equals("") && !lhs.getMktcap().equals(""))) {
                                return Float.compare(Float.parseFloat(rhs.getMktcap()), Float.parseFloat(lhs.getMktcap()));

                            } else {
                                return Boolean.compare(lhs.getMktcap().equals(""), rhs.getMktcap().equals(""));
                            }
                        }
                    });
                    mAdapter.changeType("priceByMarket");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "volumeTraded":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            return Float.compare(Float.parseFloat(rhs.getVolume()), Float.parseFloat(lhs.getVolume()));
                        }
                    });
                    mAdapter.changeType("volumeTraded");
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            switch (type) {
                case "availSupply":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            if ((!rhs.getSupply().equals("") && !lhs.getSupply().equals(""))) {
                                // Ascending: left before right, so 3 sorts ahead of 7. Empty
                                // values still go last, because the Boolean.compare step keeps the
                                // same argument order as in the descending branch.
                                return Float.compare(Float.parseFloat(lhs.getSupply()), Float.parseFloat(rhs.getSupply()));

                            } else {
                                return Boolean.compare(lhs.getSupply().equals(""), rhs.getSupply().equals(""));
                            }
                        }
                    });
                    mAdapter.changeType("availSupply");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "changePercent":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            return Float.compare(Float.parseFloat(lhs.getPerc()), Float.parseFloat(rhs.getPerc()));
                        }
                    });
                    mAdapter.changeType("changePercent");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "coinName":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            // Plain compareTo orders by character code, so a name starting with an
                            // uppercase letter sorts before one starting with a lowercase letter,
                            // e.g. "Zeta" before "alpha".
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    mAdapter.changeType("coinName");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "marketCap":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            if ((!rhs.getMktcap().equals("") && !lhs.getMktcap().equals(""))) {
                                return Float.compare(Float.parseFloat(lhs.getMktcap()), Float.parseFloat(rhs.getMktcap()));

                            } else {
                                return Boolean.compare(lhs.getMktcap().equals(""), rhs.getMktcap().equals(""));
                            }
                        }
                    });
                    mAdapter.changeType("marketCap");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "price":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            return Float.compare(Float.parseFloat(lhs.getPrice()), Float.parseFloat(rhs.getPrice()));
                        }
                    });
                    mAdapter.changeType("price");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "priceByMarket":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            if ((!rhs.getMktcap().equals("") && !lhs.getMktcap().equals(""))) {
                                return Float.compare(Float.parseFloat(lhs.getMktcap()), Float.parseFloat(rhs.getMktcap()));

                            } else {
                                return Boolean.compare(lhs.getMktcap().equals(""), rhs.getMktcap().equals(""));
                            }
                        }
                    });
                    mAdapter.changeType("priceByMarket");
                    mAdapter.notifyDataSetChanged();
                    break;
                case "volumeTraded":
                    mAdapter.sort(new Comparator<AltCoin>() {
                        @Override
                        public int compare(AltCoin lhs, AltCoin rhs) {
                            return Float.compare(Float.parseFloat(lhs.getVolume()), Float.parseFloat(rhs.getVolume()));
                        }
                    });
                    mAdapter.changeType("volumeTraded");
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Copies the portfolio coin field by field into a Coins object. It is put in the arguments as
     * a Parcelable under "coin", with "altfolio" set to true. The main placeholder is then
     * replaced with a CoinDetail tagged "detail". The transaction is not added to the back stack
     * here.
     */
    public static void openDetail(AltCoin coins, FragmentActivity context) {
        Coins coinDetail = new Coins();
        coinDetail.setName(coins.getName());
        coinDetail.setSymbol(coins.getSymbol());
        coinDetail.setShapeshift(coins.isShapeshift());
        coinDetail.setAltfolio(coins.getAltfolio());
        coinDetail.setAltAmount(coins.getAltAmount());
        coinDetail.setPrice(coins.getPrice());
        coinDetail.setPerc(coins.getPerc());
        coinDetail.setSupply(coins.getSupply());
        coinDetail.setMktcap(coins.getMktcap());
        coinDetail.setVolume(coins.getVolume());
        coinDetail.setUsdVolume(coins.getUsdVolume());
        coinDetail.setCap24hrChange(coins.getCap24hrChange());
        coinDetail.setCap24hrChangePercent(coins.getCap24hrChangePercent());
        coinDetail.setPosition(coins.getPosition());

        Fragment detailFrag = new CoinDetail();
        Bundle args = new Bundle();
        args.putParcelable("coin", coinDetail);
        args.putBoolean("altfolio", true);
        detailFrag.setArguments(args);

        context.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                .replace(R.id.your_placeholder, detailFrag, "detail")
                .commit();
    }

    /**
     * Wires the seven sort options. Each option unbolds the others through clearFonts, bolds
     * itself, sorts in the current direction, records its type on the adapter, names the choice in
     * the sort header and schedules closeBox. closeBox only delays its click, so the last two
     * options calling it first has the same effect.
     */
    public void setupClickListeners(final View view) {
        final TextView availSupply = (TextView) view.findViewById(R.id.availSupply);
        final TextView changePercent = (TextView) view.findViewById(R.id.changePerc);
        final TextView coinName = (TextView) view.findViewById(R.id.coinName);
        final TextView marketCap = (TextView) view.findViewById(R.id.marketCapPick);
        final TextView price = (TextView) view.findViewById(R.id.price);
        final TextView priceByMarket = (TextView) view.findViewById(R.id.priceByMarket);
        final TextView volumeTraded = (TextView) view.findViewById(R.id.volumeTraded);
        final TextView titleSort = (TextView) view.findViewById(R.id.filterBy);

        availSupply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFonts(view);
                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/MuseoSans_900.otf");
                availSupply.setTypeface(bold);
                sortCoins("availSupply", reversed);
                mAdapter.changeType("availSupply");
                titleSort.setText("Available Supply");
                closeBox();
            }
        });
        changePercent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFonts(view);
                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/MuseoSans_900.otf");
                changePercent.setTypeface(bold);
                sortCoins("changePercent", reversed);
                mAdapter.changeType("changePercent");
                titleSort.setText("Change % 24hr");
                closeBox();
            }
        });
        coinName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFonts(view);
                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/MuseoSans_900.otf");
                coinName.setTypeface(bold);
                sortCoins("coinName", reversed);
                mAdapter.changeType("coinName");
                titleSort.setText("Coin Name");
                closeBox();
            }
        });
        marketCap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFonts(view);
                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/MuseoSans_900.otf");
                marketCap.setTypeface(bold);
                sortCoins("marketCap", reversed);
                mAdapter.changeType("marketCap");
                titleSort.setText("Market Cap");
                closeBox();
            }
        });
        price.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFonts(view);
                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/MuseoSans_900.otf");
                price.setTypeface(bold);
                sortCoins("price", reversed);
                mAdapter.changeType("price");
                titleSort.setText("Price");
                closeBox();
            }
        });
        priceByMarket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBox();
                clearFonts(view);
                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/MuseoSans_900.otf");
                priceByMarket.setTypeface(bold);
                sortCoins("priceByMarket", reversed);
                mAdapter.changeType("priceByMarket");
                titleSort.setText("Price by Market Cap");
            }
        });
        volumeTraded.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBox();
                clearFonts(view);
                Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/MuseoSans_900.otf");
                volumeTraded.setTypeface(bold);
                sortCoins("volumeTraded", reversed);
                mAdapter.changeType("volumeTraded");
                titleSort.setText("Volume Trading 24hr");
            }
        });
    }

    /**
     * Puts the range tabs back to one day and requests that series for altSelected. Until the data
     * arrives, the header is greyed with a "-.--%" placeholder; receiveOneDay and setGraphHeight
     * refill and recolor it. altSelected must already name the new portfolio when this is called.
     */
    public void altfolioClicked(View view) {
        final TextView oneDay = (TextView) view.findViewById(R.id.oneDay);
        final TextView sevenDay = (TextView) view.findViewById(R.id.sevenDay);
        final TextView thirtyDay = (TextView) view.findViewById(R.id.thirtyDay);
        final TextView ninetyDay = (TextView) view.findViewById(R.id.ninetyDay);
        final TextView oneEightyDay = (TextView) view.findViewById(R.id.oneEightyDay);
        final TextView oneYear = (TextView) view.findViewById(R.id.oneYear);
        final TextView allDay = (TextView) view.findViewById(R.id.allDay);

        oneDay.setTextColor(getResources().getColor(R.color.mainGreen));
        percDay.setText(" today");
        sevenDay.setTextColor(getResources().getColor(R.color.black));
        thirtyDay.setTextColor(getResources().getColor(R.color.black));
        ninetyDay.setTextColor(getResources().getColor(R.color.black));
        oneEightyDay.setTextColor(getResources().getColor(R.color.black));
        oneYear.setTextColor(getResources().getColor(R.color.black));
        allDay.setTextColor(getResources().getColor(R.color.black));
        HttpRequests httpRequests = new HttpRequests();
        // reset to the one-day graph
        httpRequests.getOneDayAlt(getActivity(), altSelected);
        percText.setText("-.--%");
        percText.setTextColor(getResources().getColor(R.color.textGray));
        valueText.setTextColor(getResources().getColor(R.color.textGray));
    }

    // cut the formatted value off one digit after the first non-zero decimal digit
    public static String parseValue(String price) {
        // Examples: "12.3456" gives "12.34", "0.00012345" gives "0.00012", and "1,234.0056" stays
        // whole. A string with only zeros after the point, such as "0.00", is returned whole.
        StringBuilder newPrice = new StringBuilder();
        boolean parseCharacters = false;
        boolean decimalReached = false;

        for (char c : price.toCharArray()) {
            newPrice.append(c);
            // The check comes after the append, so one more character is kept after the digit that
            // set the flag.
            if (parseCharacters) {
                break;
            }
            switch (c) {
                case '.':
                    decimalReached = true;
                    break;
                case '0':
                    break;
                case ',':
                    break;
                // first non-zero digit after the decimal point
                default:
                    // Digits before the point never trigger the cut; only a non-zero character
                    // after it does.
                    if (decimalReached) {
                        parseCharacters = true;
                    }
                    break;
            }
        }
        return newPrice.toString();
    }

    // receive graph data and set up the chart
    public static void receiveOneDay(JsonObject jsonObject, final Context context) {
        // The pull-to-refresh spinner is stopped first, so it also ends when the response is null
        // or has no "data". In those cases the chart is left unchanged.
        swipeRefreshLayout.setRefreshing(false);
        if (jsonObject != null) {
            if (jsonObject.has("data")) {
                // get data array
                JsonArray array = jsonObject.get("data").getAsJsonArray();
                // This fragment is reattached as the selection listener each time the data is
                // rebuilt.
                graph.setOnChartValueSelectedListener(chartValueSelectedListener);
                ArrayList<String> xVals = new ArrayList<String>();

                // input dates
                for (int i = 0; i < array.size(); i++) {
                    // Each data element is an array, with index 1 as the label and index 0 as the
                    // value. toString keeps the JSON form, so string labels keep their quotes,
                    // while values have their quotes stripped before parsing.
                    xVals.add(array.get(i).getAsJsonArray().get(1).toString());
                }

                ArrayList<Entry> yVals = new ArrayList<Entry>();
                for (int i = 0; i < array.size(); i++) {
                    if (i == 0) {
                        // The first point times 100000000 becomes the percentage baseline. An
                        // empty array never reaches this line; the else branch below handles that
                        // case by zeroing the baseline.
                        firstGraphVal = Float.valueOf(array.get(0).getAsJsonArray().get(0).toString().replace("\"", "")) * 100000000f;
                    }
                    // The x index is the position in the array, so labels and values line up by
                    // position.
                    Entry newEntry = new Entry(Float.parseFloat(array.get(i).getAsJsonArray().get(0).toString().replace("\"", "")), i);
                    yVals.add(newEntry);
                }

                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
                // Line and fill colors follow the selected portfolio: blue, green or orange. Any
                // other altSelected keeps the library's default colors.
                if (altSelected.equals("altfolio1")) {
                    set1.setFillColor(context.getResources().getColor(R.color.graphBlueLight));
                    set1.setColor(context.getResources().getColor(R.color.graphBlueDark));

                } else if (altSelected.equals("altfolio2")) {
                    set1.setFillColor(context.getResources().getColor(R.color.lightGreen));
                    set1.setColor(context.getResources().getColor(R.color.mainGreen));

                } else if (altSelected.equals("altfolio3")) {
                    set1.setFillColor(context.getResources().getColor(R.color.lightOrange));
                    set1.setColor(context.getResources().getColor(R.color.orange));

                }
                set1.setDrawFilled(true);
                set1.setLineWidth(2f);
                set1.setDrawCircles(false);
                set1.setDrawValues(false);
                set1.setFillAlpha(1000);
                set1.setDrawCubic(true);
                set1.setCubicIntensity(0.05f);
                set1.setDrawHorizontalHighlightIndicator(false);
                set1.setHighlightLineWidth(2f);
                set1.setHighLightColor(context.getResources().getColor(R.color.lineGray));
                // create a data object with the datasets
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

                dataSets.add(set1);

                LineData data = new LineData(xVals, dataSets);

                // set data
                graph.setData(data);

                graph.invalidate();


                // When there are points, the holdings are totalled the same way setGraphHeight
                // does, to choose the header color.
                if (data.getDataSets().get(0).getEntryCount() != 0) {
                    float totalValue = 0.0f;
                    for (int i = 0; i < coinsArrayList.size(); i++) {
                        AltCoin coin = (AltCoin) mAdapter.getItem(i);
                        if (coin != null) {
                            if (altSelected.substring(altSelected.length() - 1).equals(
                                    coinsArrayList.get(i).getAltfolio().substring(coinsArrayList.get(i).getAltfolio().length() - 1))) {
                                float coinValue = Float.valueOf(coin.getAltAmount()) * Float.valueOf(coin.getPrice());
                                totalValue += coinValue;
                            }
                        }
                    }
                    float newPercentage = (totalValue - firstGraphVal) / firstGraphVal * 100;

                    // When the finger lifts, this highlights using the chart's x and y value
                    // counts and calls setGraphHeight. That replaces the touched point's value
                    // from onValueSelected with the live total. Returning false lets the chart
                    // still handle the gesture.
                    graph.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                graph.highlightValue(new Highlight(graph.getLineData().getXValCount(), graph.getLineData().getYValCount()));

                                setGraphHeight(context);
                            }
                            return false;
                        }
                    });
                    setGraphHeight(context);

                    // Above the first point is green; a change of exactly 0 or below is red.
                    if (newPercentage > 0) {
                        percText.setTextColor(context.getResources().getColor(R.color.mainGreen));
                        valueText.setTextColor(context.getResources().getColor(R.color.mainGreen));
                    } else {
                        percText.setTextColor(context.getResources().getColor(R.color.mainRed));
                        valueText.setTextColor(context.getResources().getColor(R.color.mainRed));
                    }
                } else {
                    // With no points, clearing the baseline makes setGraphHeight show "-.--%". A
                    // listener that does nothing replaces the previous one, so lifting a finger no
                    // longer recomputes the header.
                    firstGraphVal = 0;
                    setGraphHeight(context);
                    graph.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                }
            }
        }
    }

    // size the list view to fit all of its rows
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the list's height is left alone.
        if (listAdapter == null) {
            return;
        }

        // Rows are measured against the list's current width in UNSPECIFIED mode, so each row
        // reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the reusable view, so only one row view is
            // measured at a time. The first row gets explicit layout params before measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100 px with 2 px dividers give 300 + 2 * 2 = 304 px. With no rows,
        // the sum is 0 and the divider term is minus one divider height. A list with a footer
        // returns its wrapping adapter here, so the footer counts as a row.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    // add new coin to altfolio
    public static void receiveCreateAltCoin(JSONObject jsonObject, Context context, AltCoin coins, String newValue) {
        boolean success = false;
        try {
            // A missing or non-boolean "success" prints the JSONException and leaves success
            // false, so nothing is saved.
            success = jsonObject.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success) {
            Realm realm = Realm.getInstance(context);
            AltCoin realmCoin = new AltCoin();
            // The id joins portfolio and symbol, e.g. "alt2" and "XYZ" give "alt2XYZ".
            // copyToRealmOrUpdate then overwrites an existing coin with that id, replacing its
            // amount with newValue rather than adding a second record.
            realmCoin.setId(coins.getAltfolio() + coins.getSymbol());
            realmCoin.setName(coins.getName());
            realmCoin.setSymbol(coins.getSymbol());
            realmCoin.setShapeshift(coins.isShapeshift());
            realmCoin.setAltfolio(coins.getAltfolio());
            realmCoin.setAltAmount(newValue);
            realmCoin.setPrice(coins.getPrice());
            realmCoin.setPerc(coins.getPerc());
            realmCoin.setSupply(coins.getSupply());
            realmCoin.setMktcap(coins.getMktcap());
            realmCoin.setVolume(coins.getVolume());
            realmCoin.setUsdVolume(coins.getUsdVolume());
            realmCoin.setCap24hrChange(coins.getCap24hrChange());
            realmCoin.setCap24hrChangePercent(coins.getCap24hrChangePercent());
            realmCoin.setPosition(coins.getPosition());
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realmCoin);
            realm.commitTransaction();

            // coinsArrayList is not rebuilt here, so the total and the rows cover only the coins
            // already in it.
            setGraphHeight(context);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        isVisible = true;
        super.onResume();
    }

    public static void getTradeListen(final JSONObject object, Activity context) {
        // Live row updates are applied only while the fragment is resumed. updateRow receives the
        // list view, so it is run on the UI thread.
        if (isVisible) {
            context.runOnUiThread(new Runnable() {
                public void run() {
                    mAdapter.updateRow(object, listView);
                }
            });
        }
    }

    // delete altcoin off altfolio
    public static void receiveDeleteCoin(JSONObject jsonObject, Context mContext, AltCoin coin) {
        // A null response is ignored. A missing "success" prints the exception and deletes
        // nothing.
        if (jsonObject != null) {
            boolean success = false;
            try {
                success = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success) {
                // Only the selected portfolio's results are searched, matching on portfolio and
                // name, so a coin from another portfolio is not found. The loop stops at the first
                // match, so it never reads realmCoins again after removing from it.
                for (int i = 0; i < realmCoins.size(); i++) {
                    if (coin.getAltfolio().equals(realmCoins.get(i).getAltfolio()) &&
                            coin.getName().equals(realmCoins.get(i).getName())) {
                        Realm realm = Realm.getInstance(mContext);
                        realm.beginTransaction();
                        AltCoin altCoin = realmCoins.get(i);
                        altCoin.removeFromRealm();
                        realm.commitTransaction();
                        // The list is rebuilt from realmCoins only after the commit, so it is read
                        // once the deletion is written. The header total is then recomputed and
                        // the rows are redrawn.
                        coinsArrayList.clear();
                        coinsArrayList.addAll(realmCoins);
                        setGraphHeight(mContext);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the touched point's value in the header: the entry value times 100000000, formatted
     * like setGraphHeight's total. For "btc", totalValue / btcPrice below 0.00000001 is the same
     * test as setGraphHeight's, written without the multiplication. The percentage text is left as
     * it was.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        DecimalFormat formatter = new DecimalFormat("#,###,##0.00########");

        SharedPreferences sharedPreferencesCurrency = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        String currencyType = sharedPreferencesCurrency.getString("type", "us");

        float totalValue = e.getVal() * 100000000f;
        if (currencyType.equals("us")) {
            valueText.setText("$" + parseValue(formatter.format(totalValue)));
        } else if (currencyType.equals("btc")) {
            if (totalValue / MainActivity.btcPrice < 0.00000001) {
                valueText.setText("< 1 Satoshi");

            } else {
                valueText.setText("฿" + parseValue(formatter.format(totalValue / MainActivity.btcPrice)));
            }

        }
    }

    /**
     * Nothing is reset when the highlight clears; the ACTION_UP listener set in receiveOneDay
     * restores the header when the finger lifts.
     */
    @Override
    public void onNothingSelected() {

    }

}
