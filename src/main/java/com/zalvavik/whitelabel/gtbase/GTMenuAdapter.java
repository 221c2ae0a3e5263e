/*
 * Binds menu entries stored as MultiMaps to rows whose layout, clickability and selectability come
 * from the MenuEntryType found under ENTRY_TYPE, with ITEM used when none is set. newView reuses a
 * recycled row only when it holds the identifier view of the entry's type. getView then fills in
 * the header title, or the item name, icon and highlight. Selection is kept to one position:
 * setSelected clears SELECTED at currentlySelectedPos before setting it on the new position, and
 * only for selectable types.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

public class GTMenuAdapter extends GTListAdapter {

	public static final String ITEM_NAME = "menuAdapter.itemName";
	public static final String ITEM_ICON = "menuAdapter.itemIcon";
	public static final String ENTRY_TYPE = "menuAdapter.entryType";
	public static final String NOTIFICATION_COUNT = "menuAdapter.notification.count";
    public static final String SELECTED = "menuAdapter.selected";

    /**
     * Position 0 is cleared on the first selection even if it was never set.
     */
    private int currentlySelectedPos = 0; // Default to first element.

	public enum MenuEntryType {
		/*
		 * LINK entries look like ITEM entries and are clickable, but never
		 * stay selected. HEADER entries are neither selectable nor clickable.
		 */
		ITEM(R.id.ltVanillaMenuItem, R.layout.menu_item),
		/**
		 * Headers are neither selectable nor clickable, so isEnabled disables their rows and
		 * setSelected ignores them.
		 */
		HEADER(R.id.ltHeaderMenuItem, R.layout.menu_header_item, false, false),
		/**
		 * LINK entries are clickable but not selectable, so selecting one leaves the current
		 * highlight in place.
		 */
		LINK(R.id.ltVanillaMenuItem, R.layout.menu_item, false),
		NOTIFICATION(R.id.ltNotificationMenuItem, R.layout.menu_notification_item);
		
		private int identifierResourceId;
		private int viewResourceId;
		private boolean selectable;
		private boolean clickable;
		
		MenuEntryType(int identifierResourceId, int viewResourceId) {
			// The shorter constructors default both selectable and clickable to true.
			this(identifierResourceId, viewResourceId, true);
		}
		MenuEntryType(int identifierResourceId, int viewResourceId, boolean selectable) {
			this(identifierResourceId, viewResourceId, selectable, true);
		}
		MenuEntryType(int identifierResourceId, int viewResourceId, boolean selectable, boolean clickable) {
			this.selectable = selectable;
			this.clickable = clickable;
			this.identifierResourceId = identifierResourceId;
			this.viewResourceId = viewResourceId;
		}
		
		public int getIdentifierResourceId() {
			return this.identifierResourceId;
		}
		
		public int getViewResourceId() {
			return this.viewResourceId;
		}
		
		public boolean isClickable() {
			return this.clickable;
		}
        public boolean isSelectable() {
            return this.selectable;
        }
	}
	
	public GTMenuAdapter(Context parent, List<MultiMap> items) {
		super(parent, R.layout.menu_item, items);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View result = super.getView(position, convertView, container);
        if (result == null) {
            return null;
        }

        MultiMap entry = items.get(position);

        MenuEntryType entryType = getEntryType(entry);
        switch(entryType) {
            case HEADER:
                TextView txtSectionTitle =
                        (TextView)result.findViewById(R.id.txtMenuHeaderName);
                String sectionTitle = entry.getString(ITEM_NAME, true);
                if (txtSectionTitle != null) {
                    txtSectionTitle.setText(sectionTitle);
                }
                View sectionDivider = result.findViewById(R.id.menuSeparator);
                if (sectionDivider != null) {
                    sectionDivider.setVisibility(View.VISIBLE);
                    // Hide the divider when the section has no title.
                    if (sectionTitle.equals("")) {
                        sectionDivider.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            case ITEM: case LINK:
                TextView txtMenuItemName = (TextView)result.findViewById(R.id.txtMenuItemName);
                if (txtMenuItemName != null) {
                    txtMenuItemName.setText(entry.getString(ITEM_NAME, true));
                    // The icon resource is drawn to the left of the name; an id of 0 draws no
                    // icon.
                    txtMenuItemName.setCompoundDrawablesWithIntrinsicBounds(
                        entry.getInt(ITEM_ICON), 0, 0, 0
                    );
                }

                // HIGHLIGHT IF SELECTED
                if (entry.getBoolean(SELECTED)) {
                    // The background is set in both branches because recycled rows may still show
                    // a previous entry's highlight.
                    result.setBackgroundResource(R.color.slidingmenu_selected_colour);
                }
                else {
                    result.setBackgroundResource(android.R.color.transparent);
                }
                break;
            // Notification rows get no extra binding here beyond what super.getView does.
            case NOTIFICATION:

                break;
        }

        return result;
    }

    @Override
    protected View newView(int pos, View vw, ViewGroup container) {
		boolean needsNewView = vw == null;

		MenuEntryType entryType = this.getEntryType(pos);
		if(!needsNewView) {
			// A recycled row may have been built for another entry type; if it lacks
			// the layout this entry type expects, inflate a new one.
			needsNewView = (vw.findViewById(entryType.getIdentifierResourceId()) == null);
		}
		
		// New rows are inflated from the entry type's own layout and prepared through setupView.
		return (needsNewView ? this.setupView(pos, inflater.inflate(entryType.getViewResourceId(), null), container) : vw);
	}

	@Override
	public boolean isEnabled(int position) {
		// Only clickable types are enabled, so header rows do not react to taps.
		return this.getEntryType(position).isClickable();
	}
	
	protected MenuEntryType getEntryType(int position) {
		
		MultiMap item = items.get(position);
		if(item == null) {
			// A null entry falls back to ITEM, the same default used for entries without a type.
			return MenuEntryType.ITEM;
		}
		return this.getEntryType(item);
	}
	
	protected MenuEntryType getEntryType(MultiMap entry) {

        MenuEntryType entryType =
                (MenuEntryType)entry.get(ENTRY_TYPE);
        if (entryType == null) {
            return MenuEntryType.ITEM;
        }
        return entryType;
    }

    public void setSelected(int pos) {
        setSelected(pos, true);
    }
    public void setSelected(int pos, boolean selected) {
        MultiMap item = items.get(pos);
        // For a non-selectable entry nothing changes, but the list is still notified.
        if (this.getEntryType(item).isSelectable()) {
            if (selected) {
                // The old position is cleared first; selecting 5 while 2 is current sets SELECTED
                // false on entry 2, moves the position to 5, then sets SELECTED true on entry 5.
                setSelected(currentlySelectedPos, false);
                currentlySelectedPos = pos;
            }
            item.putBoolean(SELECTED, selected);
        }
        this.notifyDataSetChanged();
    }

    public int getCurrentlySelectedPos() {
        return currentlySelectedPos;
    }
}
