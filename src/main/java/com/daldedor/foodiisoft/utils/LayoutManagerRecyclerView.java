package com.daldedor.foodiisoft.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The linear layout manager used by the lists inside dialogs.
 */
public class LayoutManagerRecyclerView extends LinearLayoutManager {

    public LayoutManagerRecyclerView(Context context) {
        super(context);
    }
}
