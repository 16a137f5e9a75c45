/*
 * Unlike the library's adapter, no item manager tracks open rows.
 */
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Stand-in for daimajia's ArraySwipeAdapter (not served by any registry here): an ArrayAdapter,
 * raw as the original, whose rows are SwipeLayouts.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter {

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public abstract int getSwipeLayoutResourceId(int position);
}
