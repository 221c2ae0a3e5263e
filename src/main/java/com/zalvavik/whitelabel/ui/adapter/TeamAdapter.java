/*
 * Binds team rows: the team image, with an avatar placeholder when no URL is given, and the team
 * name through ComponentUtil. Key names are read in the constructor from successive getNext calls
 * and stored in static fields shared by every instance.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

@SuppressWarnings("all")
public class TeamAdapter extends GTListAdapter {
    public static String TEAM; public static String ID; public static String GAME; public static String IMAGE; public static String NAME;
	public static String DESC; public static String TEAM_CREATE_ENABLED;

	private View.OnClickListener onClickListener;

	public TeamAdapter(Context context, int rowLytId, List<MultiMap> items, String[] projection, View.OnClickListener onClickListener) {
		super(context, rowLytId, items, projection);
		// Stored on the instance. getView does not read it.
		this.onClickListener = onClickListener;

		TeamAdapter.ID = this.fields.getNext();
		TeamAdapter.IMAGE = this.fields.getNext();
        TeamAdapter.NAME = this.fields.getNext();
		TeamAdapter.DESC = this.fields.getNext();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		convertView = super.getView(pos, convertView, parent);
		if (convertView == null) return null;

		MultiMap item = this.items.get(pos);

        ImageView imgTeam = (ImageView) ViewHolder.get(convertView, R.id.imgTeamImage);
        TextView txtTeamName = (TextView) ViewHolder.get(convertView, R.id.txtTeamName);

		if (imgTeam != null) {
			// Clips the image to its outline shape before binding.
			imgTeam.setClipToOutline(true);

			String imageUrl = item.getString(IMAGE);
			// An empty IMAGE binds the placeholder resource, so a recycled row never keeps another
			// team's picture.
			if (!TextUtils.isEmpty(imageUrl))
				DisplayUtil.bindUrlImage(imgTeam, imageUrl, R.drawable.placeholder_user_avatar, context);
			else
				DisplayUtil.bindResourceImage(imgTeam, R.drawable.placeholder_user_avatar, 0, context);
		}

        ComponentUtil.setText(txtTeamName, item, NAME);
		
		return convertView;
	}
	
}
