/*
 * Builds topic tiles from String[] entries that hold the id, title, icon URL and an availability
 * string at indices 0 to 3. Each row is inflated anew, shows the icon and title, and carries the
 * id and a clickable flag as view tags. LOCKED and EXPIRED entries get a status icon, a grey
 * title, a visible cover and a false clickable tag, while isEnabled separately disables any entry
 * whose availability is not empty.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class TopicVerticalAdapter extends BaseAdapter {

    private Context mContext;
    private List<String[]> topics;

    public TopicVerticalAdapter(Context c, List<String[]> t) {
        mContext = c;
        topics = t;
    }

    @Override
    public int getCount() {
        return topics.size();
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
        View gridView;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        gridView = inflater.inflate(R.layout.topic_vertical_list_item, parent, false);

        ImageView itemIcon = (ImageView) gridView.findViewById(R.id.rltBItemIcon);
        itemIcon.setClipToOutline(true);
        DisplayUtil.bindUrlImage(itemIcon, topics.get(position)[2], 0, mContext);

        TextView itemTitle = (TextView) gridView.findViewById(R.id.rltBItemTitle);
        itemTitle.setText(topics.get(position)[1]);

        gridView.setTag(R.string.key_id, topics.get(position)[0]);
        // Starts as true and is overwritten below for unavailable topics.
        gridView.setTag(R.string.clickable, true);

        // Handle locked and expired topics
        ImageView itemStatusIcon = (ImageView) gridView.findViewById(R.id.rltBItemStatus);
        String topicAvailability = topics.get(position)[3];
        boolean topicUnavailable = false;
        // Only the exact strings LOCKED and EXPIRED match here; any other non-empty value leaves
        // the tile looking and tagged as clickable, although isEnabled returns false for it. A
        // null value would throw NullPointerException, since a String switch calls hashCode.
        switch(topicAvailability) {
            case "LOCKED": DisplayUtil.bindResourceImage(itemStatusIcon,
                    R.drawable.home_topic_locked_icon, 0, mContext);
                topicUnavailable = true;
                break;
            case "EXPIRED": DisplayUtil.bindResourceImage(itemStatusIcon,
                    R.drawable.home_topic_expired_icon, 0, mContext);
                topicUnavailable = true;
                break;
        }
        if (topicUnavailable) {
            gridView.findViewById(R.id.rltBItemStatusCover).setClipToOutline(true);
            itemTitle.setTextColor(gridView.getResources().getColor(R.color.zalvavik_grey));
            gridView.findViewById(R.id.rltBItemStatusCover).setVisibility(View.VISIBLE);
            gridView.setTag(R.string.clickable, false);
        }

        return gridView;
    }

    @Override
    public boolean isEnabled(int position) {
        // An empty availability string is the only enabled case, for example "" is enabled and
        // "LOCKED" is not.
        return topics.get(position)[3].isEmpty();
    }
}
