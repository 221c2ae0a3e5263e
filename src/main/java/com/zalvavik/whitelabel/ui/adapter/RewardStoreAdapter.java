/*
 * Binds reward-store rows: the item's large image, its name, and a price line. The price line is
 * either a fixed admin-only text or a pluralized points price, with a quantity-left suffix when
 * the item carries QTY_AVAILABLE. Key names come from the projection in the constructor and are
 * stored in static fields, so the last adapter built sets them for every instance.
 */
package com.zalvavik.whitelabel.ui.adapter;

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
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

@SuppressWarnings("all")
public class RewardStoreAdapter extends GTListAdapter {

    private int placeholderStoreItemResId;

    public static String ID; public static String IMAGE_LRG; public static String IMAGE_SML; public static String NAME;
    public static String PRICE; public static String QTY_AVAILABLE; public static String ADMIN_TO_AWARD;
    
    
    public RewardStoreAdapter(Context context, int rowLytId, List<MultiMap> items, String[] projection, View.OnClickListener onClickListener) {
        super(context, rowLytId, items, projection);

        this.placeholderStoreItemResId = R.drawable.placeholder_reward_loading;

        // Each constant takes the next getNext result in turn, so the line order decides which key
        // it holds.
        RewardStoreAdapter.ID = this.fields.getNext();
        RewardStoreAdapter.IMAGE_LRG = this.fields.getNext();
        RewardStoreAdapter.IMAGE_SML = this.fields.getNext();
        RewardStoreAdapter.NAME = this.fields.getNext();
        RewardStoreAdapter.PRICE = this.fields.getNext();
        RewardStoreAdapter.QTY_AVAILABLE = this.fields.getNext();
        RewardStoreAdapter.ADMIN_TO_AWARD = this.fields.getNext();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        convertView = super.getView(pos, convertView, parent);
        if (convertView == null) return null;

        ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.imgStoreItem);
        TextView name = (TextView) ViewHolder.get(convertView, R.id.txtStoreItemName);
        TextView priceQty = (TextView) ViewHolder.get(convertView, R.id.txtStoreItemPriceQty);

        icon.setClipToOutline(true);

        MultiMap item = this.items.get(pos);

        // Icon
		if (icon != null) {
            String iconUrl = item.getString(RewardStoreAdapter.IMAGE_LRG);

            // Without a URL the placeholder drawable is set directly, so a recycled row does not
            // keep an earlier reward's image.
            if (!TextUtils.isEmpty(iconUrl)) {
                DisplayUtil.bindUrlImage(icon, iconUrl, this.placeholderStoreItemResId, this.context);
            }
			else {
				icon.setImageDrawable(this.res.getDrawable(this.placeholderStoreItemResId));
			}
		}

        // Name
        if (name != null) {
        	String iconName = item.getString(RewardStoreAdapter.NAME);
        	if (!TextUtils.isEmpty(iconName))
        	    name.setText(iconName);
        }
        
     // Price and qty
        if (priceQty != null) {
        	String priceQtyStr = null;
        	// Admin-awarded items show only the admin-only text. Price and quantity are not read
        	// for them.
        	boolean isAdminOnly = item.getBoolean(RewardStoreAdapter.ADMIN_TO_AWARD);
        	if (isAdminOnly) {
        		priceQtyStr = this.res.getString(R.string.txt_store_list_adminonly_reward);
        	}
        	else {
            	int price = item.getInt(RewardStoreAdapter.PRICE);
            	// The price picks the plural form and also fills the number. For example, a price
            	// of 1 selects the "one" form and a price of 5 the "other" form in English
            	// resources.
            	priceQtyStr = this.res.getQuantityString(R.plurals.txt_points_lowercase, price, price);
            	
            	// The quantity text is appended after a space only when the key exists. For
            	// example, "5 points" plus the quantity text gives "5 points " followed by that
            	// text.
            	if(item.containsKey(RewardStoreAdapter.QTY_AVAILABLE)) {
            		// If qty is limited
            		priceQtyStr += " " + this.res.getString(R.string.txt_store_list_qty_left, item.getString(RewardStoreAdapter.QTY_AVAILABLE));
            	}
        	}
        	priceQty.setText(priceQtyStr);
        }
        
       
        return convertView;
    }
}
