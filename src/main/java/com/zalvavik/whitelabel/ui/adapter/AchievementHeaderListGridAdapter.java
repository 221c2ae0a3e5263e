/*
 * Achievement grid adapter that always reports itself as not empty, so an AdapterView using it
 * never switches to its empty view, even when the item list has no entries.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

public class AchievementHeaderListGridAdapter extends AchievementGridAdapter {

    public AchievementHeaderListGridAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] fields,
                                            View.OnClickListener l, int bucketSize) {
        super(context, viewResourceId, items, fields, l, bucketSize);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
