/*
 * Lists topic titles for a leaderboard, one row per String[] entry: index 1 is the shown title and
 * index 0 is the id, stored as the row's key_id tag.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;

import java.util.List;

public class TopicLeaderboardAdapter extends BaseAdapter{

    private Context mContext;
    private List<String[]> topics;

    public TopicLeaderboardAdapter(Context c, List<String[]> t) {
        mContext = c;
        topics = t;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; a row's id is read from its key_id tag
        // instead.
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
        // convertView is ignored, so each call inflates a new row.
        gridView = inflater.inflate(R.layout.topic_leaderboard_list_item, parent, false);

        TextView itemTitle = (TextView) gridView.findViewById(R.id.rltBItemTitle);

        itemTitle.setText(topics.get(position)[1]);

        gridView.setTag(R.string.key_id, topics.get(position)[0]);

        return gridView;
    }
}
