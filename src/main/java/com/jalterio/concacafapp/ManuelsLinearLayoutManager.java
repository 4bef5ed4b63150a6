package com.jalterio.concacafapp;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager for lists nested in list rows with wrap_content height: with
 * auto-measure on, the RecyclerView lays its children out while measuring and takes their full
 * height, so every row of the nested list shows.
 */
public class ManuelsLinearLayoutManager extends LinearLayoutManager {

    public ManuelsLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Set in the constructor, so it is already on at the first measure pass.
        setAutoMeasureEnabled(true);
    }
}
