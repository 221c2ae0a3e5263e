/*
 * Follower adapter whose isEmpty always reports false, so an AdapterView never treats it as empty
 * and does not switch to its empty view, even when there are no items.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

public class FollowerHeaderListAdapter extends FollowerAdapter {

    public FollowerHeaderListAdapter(Context context, int layoutList, List<MultiMap> items,
                                   String[] projection, View.OnClickListener callback) {
        super(context, layoutList, items, projection, callback);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
