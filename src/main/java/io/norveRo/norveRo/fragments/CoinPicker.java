/*
 * Fragment that lists every coin as "Name (SYM)" and, on a tap, replaces itself with a NewAlert
 * that carries that coin in its arguments.
 */
package io.norveRo.norveRo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.norveRo.norveRo.R;
import io.norveRo.norveRo.data.Coins;

import java.util.ArrayList;

/**
 * Picks the coin of a new alert from the coins the coin list holds; a tap opens NewAlert with that
 * coin as "coin".
 */
public class CoinPicker extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_list, null);

        AlertManager.showTitle(getActivity(), "SELECT COIN");

        // A copy of ViewCoins.coinsArray taken when the view is built, so row positions keep
        // matching coins even if that list changes later.
        final ArrayList<Coins> coins = new ArrayList<Coins>(ViewCoins.coinsArray);
        ArrayList<String> rows = new ArrayList<String>();
        for (Coins coin : coins) {
            // Row text such as "Bitcoin (BTC)"; rows and coins share indexes.
            rows.add(coin.getName() + " (" + coin.getSymbol() + ")");
        }
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                NewAlert newAlert = new NewAlert();
                Bundle args = new Bundle();
                // Coins is Parcelable, so it rides in the arguments Bundle, which the fragment
                // keeps if it is recreated.
                args.putParcelable("coin", coins.get(position));
                newAlert.setArguments(args);
                // Not added to the back stack; the picker is replaced outright.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                        .replace(R.id.your_placeholder, newAlert, "newalert").commit();
            }
        });
        return view;
    }
}
