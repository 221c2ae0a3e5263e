/*
 * Binds one project row of a list: the icon, title, description, a share button, and an optional
 * title header on the first row. Row data comes from each MultiMap through key names that
 * initSettings copies into static fields, and getView reads them back. When the adapter's scope is
 * USER, a remove button opens a menu that can share the project or leave it. Leaving always goes
 * through a Yes/No confirmation before the API unjoin call runs. The share actions and dialogs
 * need the adapter's context to be an Activity.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.RemoveProjectHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

@SuppressWarnings("all")
public class ProjectAdapter extends GTListAdapter {
	
	/**
	 * Drawable shown when a row has no ICON value; it is also the placeholder passed to
	 * bindUrlImage.
	 */
	private int placeholderProfileResId;

	/**
	 * These keys are static, so every instance overwrites them; the last adapter built decides the
	 * keys all instances read. The scope is each adapter's own.
	 */
	public static String USER; public static String USER_POINTS; public static String ID; public static String TITLE;
	public static String DESCRIPTION; public static String SHARE_LINK; public static String ICON; public static String PRIVATE;
	/**
	 * The two header flags are shared by every instance and read only in getView. scopeType
	 * belongs to this adapter, and the value USER is what turns on the remove button.
	 */
	public static boolean showHeader; public static boolean showSearchHeader; public APIConnector.ListScope scopeType;
	
	public ProjectAdapter(Context context, int rowLytId, List<MultiMap> items, String[] projection, APIConnector.ListScope scopeType) {
		super(context, rowLytId, items, projection);
		// Runs right after the base constructor, because the keys below come from the fields set
		// up there.
		initSettings(scopeType);
	}
	
	public void initSettings(APIConnector.ListScope scopeType) {
		this.placeholderProfileResId = R.drawable.default_game_icon;
		
		// Each constant receives the result of the next getNext call on this adapter's fields.
		// Reordering these lines changes which key each constant holds.
		ProjectAdapter.USER = this.fields.getNext();
		ProjectAdapter.USER_POINTS = this.fields.getNext();
		ProjectAdapter.ID = this.fields.getNext();
		ProjectAdapter.TITLE = this.fields.getNext();
		ProjectAdapter.DESCRIPTION = this.fields.getNext();
		ProjectAdapter.SHARE_LINK = this.fields.getNext();
		ProjectAdapter.ICON = this.fields.getNext();
		ProjectAdapter.PRIVATE = this.fields.getNext();
		this.scopeType = scopeType;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		int visibility = View.VISIBLE;
		// The base class creates or recycles the row view. A null result is passed straight back,
		// and no binding happens.
		convertView = super.getView(pos, convertView, parent);
		if (convertView == null) return null;
		
		MultiMap item = items.get(pos);
		
        // The header block shows only on row 0, and only when showHeader is set and
        // showSearchHeader is not. Every other case hides it, so a recycled row does not keep a
        // visible header.
        if(ProjectAdapter.showHeader && !ProjectAdapter.showSearchHeader && pos == 0){
        	ViewHolder.get(convertView, R.id.lltTitle).setVisibility(visibility);
        }else{
        	visibility = View.GONE;
        	ViewHolder.get(convertView, R.id.lltTitle).setVisibility(visibility);
        }
		
        ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.rltBItemIcon);
        TextView title = (TextView) ViewHolder.get(convertView, R.id.rltBItemTitle);
        TextView desc = (TextView) ViewHolder.get(convertView, R.id.rltBItemDescription);
        View container = ViewHolder.get(convertView, R.id.ltProjectItemContent);
        ImageButton shareButton = (ImageButton) ViewHolder.get(convertView, R.id.rltBItemShare);

        if (container != null) {
			// Clips the row content to its outline so children follow the background shape.
			container.setClipToOutline(true);
		}
        // Icon
		if (icon != null) {
			icon.setClipToOutline(true);
			// An empty or missing ICON binds the placeholder resource instead, so a recycled row
			// never keeps an earlier project's image.
			String iconName = item.getString(ProjectAdapter.ICON);
			if(!TextUtils.isEmpty(iconName))
				DisplayUtil.bindUrlImage(icon, iconName, this.placeholderProfileResId, context);
			else {
				DisplayUtil.bindResourceImage(icon, this.placeholderProfileResId, 0, context);
			}
			
			// The position is stored as the view tag so click code elsewhere can find which row
			// was tapped.
			icon.setTag(pos);
		}
        
        // Title
        if (title != null) {
        	title.setText(item.getString(ProjectAdapter.TITLE));
        	title.setTag(pos);
        }

        // Remove User
        if(this.scopeType == APIConnector.ListScope.USER){
        	ImageButton removeButton = (ImageButton) ViewHolder.get(convertView, R.id.btnRemoveUser);
        	// In USER scope the button is made visible and non-focusable, so the row itself can
        	// still take focus and clicks.
        	removeButton.setVisibility(View.VISIBLE);
        	removeButton.setFocusable(false);
        	removeButton.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					String[] options;
					// A share link gives a two-entry menu: share first, then leave. Without one,
					// the menu has only the leave entry. The confirm title is reused as the option
					// label with its "?" removed.
					if(items.get(pos).getString(ProjectAdapter.SHARE_LINK) != null){
						 options = new String[]{App.getContext().getString(R.string.txt_sharing_generic), App.getContext().getString(R.string.txt_confirm_unjoin_project_title).replace("?", "")};
					}else{
						options = new String[]{App.getContext().getString(R.string.txt_confirm_unjoin_project_title).replace("?", "")};
					}
					
					builder.setItems(options, new android.content.DialogInterface.OnClickListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The share-link check is repeated here to map which to an action. For
							// example, with a link, which 0 shares and which 1 leaves. Without a
							// link, every choice leads to the confirmation.
							if(items.get(pos).getString(ProjectAdapter.SHARE_LINK) != null){
								switch (which) {
									case 0:// Share
										// Casts the context to Activity, so this adapter must be
										// built with an Activity context. The link is read again
										// from the item at pos at tap time.
										ShareCompat.IntentBuilder.from((Activity) context).setType("text/plain").setChooserTitle(App.getContext().getString(R.string.txt_sharing_generic)).setText(items.get(pos).getString(ProjectAdapter.SHARE_LINK)).startChooser();
										break;
									case 1: // UnJoin
										dialog.dismiss();
										AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
										confirmBuilder.setTitle(App.getContext().getString(R.string.txt_confirm_unjoin_project_title));
										confirmBuilder.setMessage(App.getContext().getString(R.string.txt_confirm_unjoin_project));
										confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									
											@SuppressLint("NewApi")
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
										
									        	// The start event is logged before the request. The
									        	// handler is given the finish key, so it can log
									        	// completion.
									        	App.sendAnalyticsEventActionHit(R.string.analytics_key_event_unjoin_start);
												
												// The handler receives the remove button's parent
												// view. The unjoin call sends the item's ID value.
												RemoveProjectHandler removeProjectHandler = new RemoveProjectHandler(R.string.analytics_key_event_unjoin_finish, (View) view.getParent());
												API api = new API(removeProjectHandler);
												api.doUnJoinProject(items.get(pos).getString(ProjectAdapter.ID));
											}
									
										});
										confirmBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
									
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
									
										});
										AlertDialog confirmDialog = confirmBuilder.create();
										confirmDialog.show();
										break;
								}
							}else{
								// With no share link the only option is leave, so the menu closes
								// and the same confirmation flow as the which 1 case runs.
								dialog.dismiss();
								AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(context);
								confirmBuilder.setTitle(App.getContext().getString(R.string.txt_confirm_unjoin_project_title));
								confirmBuilder.setMessage(App.getContext().getString(R.string.txt_confirm_unjoin_project));
								confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							
									@SuppressLint("NewApi")
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										App.sendAnalyticsEventActionHit(R.string.analytics_key_event_unjoin_start);
										
										RemoveProjectHandler removeProjectHandler = new RemoveProjectHandler(R.string.analytics_key_event_unjoin_finish, (View) view.getParent());
										API api = new API(removeProjectHandler);
										api.doUnJoinProject(items.get(pos).getString(ProjectAdapter.ID));
									}
							
								});
								confirmBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
							
								});
								AlertDialog confirmDialog = confirmBuilder.create();
								confirmDialog.show();
							}
						}
					});
					
					// This is the options menu. It is built and shown on each tap of the remove
					// button.
					AlertDialog dialog = builder.create();
					dialog.show();
				}
        		
        	});
        }
        
        
        // Description
        if (desc != null) {
        	desc.setText(item.getString(ProjectAdapter.DESCRIPTION));
        	desc.setTag(pos);
        }
        
        if (shareButton != null) {
            // Without a share link the button is hidden; with one it is shown again, so a recycled
            // row hidden earlier shows it.
            if (item.getString(ProjectAdapter.SHARE_LINK) != null) {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setClipToOutline(true);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	ShareCompat.IntentBuilder.from((Activity) context).setType("text/plain").setChooserTitle(App.getContext().getString(R.string.txt_sharing_generic)).setText(items.get(pos).getString(ProjectAdapter.SHARE_LINK)).startChooser();
                    }
                });
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
	
}
