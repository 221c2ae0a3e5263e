/*
 * Caches child views per parent in a SparseArray stored as the parent's tag, so each id goes
 * through findViewById only once.
 */
package com.zalvavik.whitelabel.component.model;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        // Assumes the tag is either unset or already holds this cache.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;

    }
}
