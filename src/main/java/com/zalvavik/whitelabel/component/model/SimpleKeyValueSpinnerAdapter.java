/*
 * Adapts an ordered key-to-label map for an Android spinner, giving each key a position in the
 * map's iteration order and showing its label as the row text. The constructor builds two lookups:
 * an array from position to key and a map from key back to position. getItemIdObj and
 * getPositionFromId read these lookups, while getItem and getView go from position to key to
 * label. Keys not in the map resolve to the default position, which is 0 unless one is given.
 */
package com.zalvavik.whitelabel.component.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleKeyValueSpinnerAdapter<E> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater vi;
    protected Resources res;

    protected LinkedHashMap<E, String> keyValueMap;
    /**
     * Position-to-key lookup; null when the map is null.
     */
    protected E[] keyIndex;
    protected Class<E> keyClass;
    protected Map<E, Integer> positionMap = new HashMap<>();
    /**
     * Position returned by getPositionFromId for keys that are not in the map.
     */
    protected int defaultPosition;

    public SimpleKeyValueSpinnerAdapter(Context context, LinkedHashMap<E, String> keyValueMap, Class<E> keyClass) {
        this(context, keyValueMap, keyClass, 0);
    }

    @SuppressWarnings("unchecked")
    public SimpleKeyValueSpinnerAdapter(Context context, LinkedHashMap<E, String> keyValueMap, Class<E> keyClass, int defaultPosition) {
        this.context = context;
        this.defaultPosition = defaultPosition;
        res = context.getResources();
        vi = LayoutInflater.from(context);
        initializeMap(keyValueMap, keyClass);
    }

    @SuppressWarnings("unchecked")
    private void initializeMap(LinkedHashMap<E, String> keyValueMap, Class<E> keyClass) {
        positionMap.clear();

        this.keyValueMap = keyValueMap;
        this.keyClass = keyClass;

        if (keyValueMap == null) {
            keyIndex = null;
        } else {
            // Array.newInstance with keyClass is needed because a generic E[] cannot be created
            // directly.
            keyIndex = (E[]) Array.newInstance(keyClass, keyValueMap.size());

            int currentIndex = 0;
            // LinkedHashMap keeps insertion order, so with keys A, B, C inserted in that order, A
            // gets position 0 and C gets position 2.
            for (E key : keyValueMap.keySet()) {
                keyIndex[currentIndex] = key;
                positionMap.put(key, currentIndex);

                currentIndex++;
            }
        }
    }

    @Override
    public int getCount() {
        return keyValueMap == null ? 0 : keyValueMap.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || keyValueMap == null || position > keyValueMap.size()) {
            return null;
        }

        return keyValueMap.get(getItemIdObj(position));
    }

    @Override
    public long getItemId(int position) {
        E itemIdObj = getItemIdObj(position);
        if (itemIdObj instanceof Number) {
            return ((Number) itemIdObj).longValue();
        } else {
            // Non-numeric keys yield the character code of the first character of toString(), so
            // the key "Red" gives id 82 and keys sharing a first letter share an id.
            return itemIdObj.toString().charAt(0);
        }
    }

    public E getItemIdObj(int position) {
        if (keyIndex == null || position < 0 || position >= keyIndex.length) {
            return null;
        }

        return keyIndex[position];
    }

    /**
     * With keys A, B, C, B returns 1, and an unknown key returns defaultPosition.
     */
    public int getPositionFromId(E id) {
        if (positionMap.containsKey(id)) {
            return positionMap.get(id);
        }
        return defaultPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (keyValueMap == null || keyIndex == null) {
            return null;
        }

        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in; recycled rows just get
            // their text replaced.
            convertView = vi.inflate(R.layout.simple_spinner_dropdown_item_fixed_height, null);
        }

        if (convertView == null) {
            return null;
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        ComponentUtil.setText(textView, (String) getItem(position));

        return convertView;
    }
}
