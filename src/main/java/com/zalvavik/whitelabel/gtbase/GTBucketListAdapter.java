package com.zalvavik.whitelabel.gtbase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

/**
 * List adapter that puts bucketSize items side by side in each list row, e.g. 7 items in buckets
 * of 3 give the rows [0,1,2], [3,4,5], [6]. Each element is inflated from the row layout id and
 * bound by the subclass; a row is not an item, so getItem gives null for it.
 */
public abstract class GTBucketListAdapter extends GTListAdapter {

    protected int bucketSize;

    public GTBucketListAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray, int bucketSize) {
        super(context, viewResourceId, items, projectionArray);
        this.bucketSize = bucketSize;
    }

    /**
     * Binds the item at the list index position into its element view; runs on every redraw.
     */
    protected abstract View newBucketElement(int position, MultiMap item, View element);

    /**
     * Runs once when an element view is inflated, for the index it is first made for.
     */
    protected abstract View setupBucketElement(int position, View element);

    @Override
    public int getCount() {
        return (super.getCount() + bucketSize - 1) / bucketSize;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < bucketSize; i++) {
                View element = setupBucketElement(position * bucketSize + i, inflater.inflate(viewResourceId, row, false));
                row.addView(element, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        for (int i = 0; i < bucketSize; i++) {
            int index = position * bucketSize + i;
            View element = row.getChildAt(i);
            if (index < items.size()) {
                element.setVisibility(View.VISIBLE);
                newBucketElement(index, items.get(index), element);
            } else {
                element.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
