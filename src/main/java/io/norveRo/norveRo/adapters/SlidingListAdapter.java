/*
 * Fixed four-label list: each string fills R.id.textView in an inflated sliding_row, so a label's
 * position is its menu index.
 */
package io.norveRo.norveRo.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import io.norveRo.norveRo.R;

/**
 * The sliding menu's rows, in the order MainActivity's onItemClick handles them below the header.
 */
public class SlidingListAdapter extends ArrayAdapter<String> {

    public SlidingListAdapter(Activity activity) {
        super(activity, R.layout.sliding_row, R.id.textView,
                new String[]{"Coins", "Altfolio", "Alert Manager", "Settings"});
    }
}
