/*
 * Builds the side menu for the game screens and maps taps on it to actions. Each entry is a
 * MultiMap tagged with an entry type, a label and usually an icon. The MENU_ constants serve both
 * as the index each entry is added at and as the position selectListItem switches on, so the list
 * order and the switch must stay aligned. A tap goes from onListItemClick to selectListItem.
 * Challenges and chat ask the parent to show a fragment and retitle the action bar, while quest
 * selection and home navigate up to another activity.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.NavUtils;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTMenuAdapter;
import com.zalvavik.whitelabel.gtbase.GTMenuFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuGameFragment extends GTMenuFragment {

    /**
     * Positions 0 to 5 in the menu list. The two subheader positions have no action in
     * selectListItem.
     */
    public static final int MENU_SELECT_QUEST = 0;

    public static final int MENU_SUBHEADER_MENU = 1;

    public static final int MENU_CHALLENGES = 2;

    public static final int MENU_CHAT = 3;

    public static final int MENU_SUBHEADER_MISC = 4;

    public static final int MENU_HOME = 5;

	@Override
	protected List<MultiMap> constructMenuItemList() {
	    List<MultiMap> mmlMenu = new ArrayList<MultiMap>();

	    // Select a different quest
        MultiMap mmQuestSelect = new MultiMap();
        mmQuestSelect.put("menuAdapter.entryType", GTMenuAdapter.MenuEntryType.LINK);
        mmQuestSelect.putString("menuAdapter.itemName", getString(R.string.sidemenu_select_quest));
        mmQuestSelect.putInt("menuAdapter.itemIcon", R.drawable.slide_menu_icon_quest);
        // add(index, item) needs index <= size, so entries must be added in ascending constant
        // order. For example, adding MENU_CHAT (3) while only two entries exist throws
        // IndexOutOfBoundsException.
        mmlMenu.add(MENU_SELECT_QUEST, mmQuestSelect);

        // Menu subheader
        MultiMap mmSubheaderMenu = new MultiMap();
        mmSubheaderMenu.put("menuAdapter.entryType", GTMenuAdapter.MenuEntryType.HEADER);
        mmSubheaderMenu.putString("menuAdapter.itemName", getString(R.string.sidemenu_subheader_menu));
        mmlMenu.add(MENU_SUBHEADER_MENU, mmSubheaderMenu);

        // Challenges
        MultiMap mmChallenges = new MultiMap();
        mmChallenges.put("menuAdapter.entryType", GTMenuAdapter.MenuEntryType.ITEM);
        mmChallenges.putString("menuAdapter.itemName", getString(R.string.sidemenu_challenges));
        mmChallenges.putInt("menuAdapter.itemIcon", R.drawable.slide_menu_icon_challenges);
        mmlMenu.add(MENU_CHALLENGES, mmChallenges);

        // Chat
        MultiMap mmChat = new MultiMap();
        mmChat.put("menuAdapter.entryType", GTMenuAdapter.MenuEntryType.ITEM);
        mmChat.putString("menuAdapter.itemName", getString(R.string.sidemenu_chat));
        mmChat.putInt("menuAdapter.itemIcon", R.drawable.slide_menu_icon_chat);
        mmlMenu.add(MENU_CHAT, mmChat);

        // Misc
        MultiMap mmSubheaderMisc = new MultiMap();
        mmSubheaderMisc.put("menuAdapter.entryType", GTMenuAdapter.MenuEntryType.HEADER);
        // This header has no itemName, so it carries only its entry type.
        mmlMenu.add(MENU_SUBHEADER_MISC, mmSubheaderMisc);

        // Home
        MultiMap mmExit = new MultiMap();
        mmExit.put("menuAdapter.entryType", GTMenuAdapter.MenuEntryType.LINK);
        mmExit.putString("menuAdapter.itemName", getString(R.string.sidemenu_home));
        mmExit.putInt("menuAdapter.itemIcon", R.drawable.action_bar_icon_home);
        mmlMenu.add(MENU_HOME, mmExit);

        return mmlMenu;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        selectListItem(position);
    }

    @Override
    public void selectListItem(int position) {
        super.selectListItem(position);

        // Subheader positions 1 and 4 match no case, so tapping them does nothing beyond the base
        // class call.
        switch (position) {
            case MENU_SELECT_QUEST:
                selectTopic();
                break;

            case MENU_CHALLENGES:
                // The analytics hit is sent before the fragment switch.
                App.sendAnalyticsScreenNameHit(
                    getString(R.string.analytics_key_view_topic)
                );
                parent.showFragment(TopicActivity.CHALLENGES);
                slidingParent.setABTitle(getString(R.string.sidemenu_challenges));
                break;

            case MENU_CHAT:
                App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_topic_comments));
                parent.showFragment(TopicActivity.CHAT);
                slidingParent.setABTitle(getString(R.string.sidemenu_chat));
                break;

            case MENU_HOME:
                // Go to the application home
                Intent mainIntent = new Intent(parent, MainActivity.class);
                // navigateUpTo goes back up the stack to MainActivity rather than pushing a new
                // screen.
                NavUtils.navigateUpTo(parent, mainIntent);
                break;
        }
    }

    /**
     * Picks the quest list screen in priority order: the current bundle first, then a master
     * account, then MainActivity as the fallback.
     */
    private void selectTopic() {
        Intent list = null;
        Class<? extends Activity> activity = null;
        Bundle b = null;

        if (
            App.getBundleId() > 0
        ) {
            // Check if the selected bundle is split by categories
            int categoryId = App.getCategoryId();

            // When categories act as silos and none is chosen yet, a category list comes first.
            // For example, bundle 12 with category 0 opens TopicCategoryListActivity with "12".
            if (App.isUsingCategoriesAsSilos() && categoryId <= 0){
                // Valid Bundle, need to decide if we're using categories as a second step
                activity = TopicCategoryListActivity.class;
                b = TopicCategoryListActivity.generateParameterBundle(String.valueOf(App.getBundleId()));
            } else {
                // Generate a topic filter, if necessary
                HashMap<String, String> filters = null;
                // A filter is built only for a positive category id. Otherwise filters stays null
                // and the topic list covers the whole bundle.
                if (categoryId > 0) {
                    filters = new HashMap<String, String>();
                    filters.put(TopicListActivity.FILTER_CATEGORY, String.valueOf(categoryId));
                }

                activity = TopicListActivity.class;
                b = TopicListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, String.valueOf(App.getBundleId()), filters);
            }

        } else if (
            App.isMaster()
            && App.getMasterId() > 0
        ) {
            // Valid Master account
            activity = ProjectListActivity.class;
            // This branch needs both the master flag and a positive master id.
            b = ProjectListActivity.generateParameterBundle(APIConnector.ListScope.MASTER, String.valueOf(App.getMasterId()));

        } else {
            // No bundle and no valid master account
            activity = MainActivity.class;
        }

        // In the MainActivity fallback b stays null, so the intent carries no extras.
        list = new Intent(parent, activity);

        if (
            b != null
        ) {
            list.putExtras(b);
        }

        // Replace the current activity and traverse the hierarchy
        NavUtils.navigateUpTo(parent, list);
    }
}
