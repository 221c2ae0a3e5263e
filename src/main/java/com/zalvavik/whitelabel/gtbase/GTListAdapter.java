/*
 * BaseAdapter for a ListView backed by a list of MultiMap rows, each found by a string id whose
 * key name comes from the key_id string resource. Rows are inflated from one layout resource and
 * passed once to the overridable setupView hook. Items can be looked up, appended, removed by
 * position or id, and marked with a DELETE_PROCESSING flag. Each change calls notifyDataSetChanged
 * so the list redraws.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;

import java.util.List;

public abstract class GTListAdapter extends BaseAdapter {

    protected List<MultiMap> items;
    protected Context context;
    protected int viewResourceId;
    protected LayoutInflater inflater;
    protected Resources res;
    /**
     * Only built when a projection array is passed to the constructor; otherwise it stays null.
     */
    protected ProjectionList fields;

    /**
     * Key put on an item's MultiMap while it is flagged for deletion; unflagging removes the key
     * instead of storing false.
     */
    public static final String DELETE_PROCESSING = "listItem.deleteProcessing";

    public GTListAdapter(Context context, int viewResourceId, List<MultiMap> items) {
        this(context, viewResourceId, items, null);
    }

    public GTListAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray) {
        this(context, viewResourceId, items, projectionArray, true);
    }

    public GTListAdapter(Context context, int viewResourceId, List<MultiMap> items, String[] projectionArray, boolean viewNeeds) {
        this.context = context;
        this.items = items;
        this.viewResourceId = viewResourceId;
        res = context.getResources();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(projectionArray != null) {
            fields = new ProjectionList(projectionArray, viewNeeds ? 1 : 0);
        }
    }

    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return items==null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items!=null && position < items.size() ? items.get(position) : null;
    }

    public long getItemId(int position) {
        MultiMap map = (MultiMap) getItem(position);
        // Positions at or past the end give -1; otherwise the id is the long stored under the
        // key_id resource name.
        if(items == null || position >= items.size())
            return -1;
        return map.getLong(res.getString(R.string.key_id));
    }

    /**
     *
     * @param id a string that matches MultiMap.getString(this.getIdKeyName())
     * @return the corresponding object
     */
    public MultiMap getItemById(String id) {
        if(id == null || items == null)
            return null;

        final String key = getIdKeyName();
        // Linear scan comparing string values: with duplicate ids the first match wins, and null
        // is returned when none matches.
        for(MultiMap map : items) {
            if(id.equals(map.getString(key)))
                return map;
        }
        return null;
    }

    public int getItemPositionById(String id) {
        if(id == null || items == null)
            return -1;

        final String key = getIdKeyName();
        for(int i=0; i<items.size(); ++i) {
            if(id.equals(items.get(i).getString(key)))
                return i;
        }
        return -1;
    }

    public MultiMap getItemMap(int i) {
        Object o = getItem(i);
        if(o instanceof MultiMap) {
            return (MultiMap) o;
        }
        return null;
    }

    public String getIdKeyName() {
        return res.getString(R.string.key_id);
    }

    public void addItems(List<MultiMap> newItems) {
        if(newItems != null) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public List<MultiMap> getItems() {
        return items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return newView(position, convertView, parent);
    }

    protected View newView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // A recycled convertView is returned as it is, so setupView runs only on freshly
            // inflated rows, with the position of the row that first needed them.
            convertView = inflater.inflate(viewResourceId, null);
            return setupView(position, convertView, parent);
        } else {
            return convertView;
        }
    }

    protected View setupView(int position, View v, ViewGroup parent) {
        return v;
    }

    public void deleteItem(int position) {
        // Out-of-range positions, negatives included, are ignored without notifying the list.
        if(items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     *
     * @param id string value that should match getString with this.getIdKeyName
     * @param flag whether to mark or unmark the item as being deleted
     */
    public void flagDelete(String id, boolean flag) {
        // An unknown id makes getItemById return null, so the call does nothing.
        flagDelete(getItemById(id), flag);
    }

    public void flagDelete(int position, boolean flag) {
        if(items != null && !items.isEmpty()) {
            flagDelete(items.get(position), flag);
        }
    }

    public void flagDelete(MultiMap item, boolean flag) {
        if(item == null) {
            return;
        }

        if (flag) {
            item.putBoolean(DELETE_PROCESSING, true);
        } else {
            item.remove(DELETE_PROCESSING);
        }
        notifyDataSetChanged();
    }

    /**
     *
     * @param id a string that matches MultiMap.getString(this.getIdKeyName())
     */
    public void deleteItemById(String id) {
        // Does nothing when no item has this id, because getItemPositionById then returns -1.
        int pos = getItemPositionById(id);
        if(pos >= 0) {
            deleteItem(pos);
        }
    }
}
