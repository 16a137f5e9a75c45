/*
 * Fragment that lists the stored alerts and holds the helpers the other alert screens use.
 * onCreateView loads every Alerts object from Realm into an ArrayAdapter whose rows show the text
 * that describe builds, and the footer swaps this screen for NewAlert. receiveCreateEvent is the
 * end of the create path: once the back end confirms, it copies the alert into Realm and, if a
 * list has been built, tells the adapter to redraw. showTitle is shared with CoinPicker.
 */
package io.norveRo.norveRo.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.data.Alerts;
import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The alerts kept on the device, a row each telling what it watches and when, with a footer that
 * opens NewAlert. The adapter is static so receiveCreateEvent can show a new alert.
 */
public class AlertManager extends Fragment {

    /**
     * Static so receiveCreateEvent can reach it without a fragment; it stays null until the first
     * onCreateView and afterwards holds the last adapter built.
     */
    private static ArrayAdapter<Alerts> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_list, null);

        showTitle(getActivity(), "ALERT MANAGER");

        ListView listView = (ListView) view.findViewById(R.id.listView);
        View footerView = inflater.inflate(R.layout.alert_footer, null, false);
        // Added before setAdapter, the order ListView requires on older Android versions.
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack first; the replace that follows is not itself added to the
                // back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                        .replace(R.id.your_placeholder, new NewAlert(), "newalert").commit();
            }
        });

        // The results are live, so a stored alert shows on the next notifyDataSetChanged.
        adapter = new ArrayAdapter<Alerts>(getActivity(), android.R.layout.simple_list_item_1,
                Realm.getInstance(getActivity()).where(Alerts.class).findAll()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1's root is a TextView, so the cast holds; its default toString
                // text is replaced by describe.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(describe(getItem(position)));
                return row;
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    /** Titles the action bar as the other screens do: the text alone, in the bold font. */
    static void showTitle(Activity activity, String text) {
        // Without an action bar nothing is changed; the custom view must hold title_text,
        // title_image and coinImage.
        if (activity.getActionBar() != null) {
            View actionBar = activity.getActionBar().getCustomView();
            TextView title = (TextView) actionBar.findViewById(R.id.title_text);
            ImageView image = (ImageView) actionBar.findViewById(R.id.title_image);
            ImageView coinImage = (ImageView) actionBar.findViewById(R.id.coinImage);
            coinImage.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setText(text);
            // The font asset is loaded again on every call.
            Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/MuseoSans_900.otf");
            title.setTypeface(bold);
        }
    }

    /**
     * What the alert watches, then when: "BTC: Weekly on Monday at 9:05PM" or
     * "altfolio2: High $1,234.50, Low $1,000.00".
     */
    public static String describe(Alerts alert) {
        String watched;
        // A coin takes precedence over altfolio; when coin is null, altfolio must be set, since
        // equals is called on it.
        if (alert.getCoin() != null) {
            watched = alert.getCoin().getSymbol().toUpperCase();
        } else if (alert.getAltfolio().equals("allaltfolios")) {
            watched = "All Altfolios";
        } else {
            watched = alert.getAltfolio();
        }
        // A null freq marks a high/low alert.
        if (alert.getFreq() == null) {
            return watched + ": High " + alert.getHigh() + ", Low " + alert.getLow();
        }
        // day is added only when set: freq "Daily", time "9:05PM" and no day give "BTC: Daily at
        // 9:05PM".
        return watched + ": " + alert.getFreq() + (alert.getDay() != null ? " on " + alert.getDay() : "")
                + " at " + alert.getTime();
    }

    /**
     * Stores the alert on the device once the back end answers success; a null or failed answer
     * stores nothing.
     */
    public static void receiveCreateEvent(JSONObject jsonObject, Context context, Alerts alert) {
        if (jsonObject != null) {
            boolean success = false;
            try {
                // A missing or non-boolean "success" leaves success false, so nothing is stored.
                success = jsonObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {
                Realm realm = Realm.getInstance(context);
                realm.beginTransaction();
                // copyToRealm must run inside the transaction; it stores a copy, so the alert
                // passed in is not itself the stored object.
                realm.copyToRealm(alert);
                realm.commitTransaction();
                // Null until AlertManager has built its list once; the live query results already
                // include the new alert, so the redraw shows it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
