/*
 * Builds option menus for the option dialog. One is a home-screen menu whose entries depend on
 * flags and an app-wide tour setting; the other has one entry per map in a list. Each method
 * returns the builder itself rather than a dialog.
 */
package com.zalvavik.whitelabel.util;

import android.content.res.Resources;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment.OptionMenuBuilder;

import java.util.List;

public class MenuUtil {

	public static OptionMenuBuilder getMenuBuilderForHomeScreen(Resources resources) {
		// Turns logout on and refer-player off; the next overload then turns both topic entries
		// off.
		return getMenuBuilderForHomeScreen(resources, true, true,  false);
	}

	public static OptionMenuBuilder getMenuBuilderForHomeScreen(Resources resources, boolean enableAbout, boolean enableLogout,
																boolean enableReferPlayer){
		return getMenuBuilderForHomeScreen(resources, enableAbout, enableLogout, false, false, enableReferPlayer);
	}

	public static OptionMenuBuilder getMenuBuilderForHomeScreen(Resources resources, boolean enableAbout, boolean enableLogout,
                                                                boolean enableTopicCategories, boolean showSelectTopicButton,
                                                                boolean enableReferPlayer) {
		final OptionMenuBuilder OPTION_MENU_BUILDER = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();

		// Entries are added in the order of these checks, so the menu reads about, select topic,
		// categories, refer, logout for whichever are enabled. The about entry is governed by
		// App.HAS_TOUR.
		if (App.HAS_TOUR) {
			OPTION_MENU_BUILDER.addOption(R.id.option_about, resources.getString(R.string.option_about));
		}
		if(showSelectTopicButton){
			OPTION_MENU_BUILDER.addOption(R.id.option_select_topic, resources.getString(R.string.title_topics));
		}
		if (enableTopicCategories) {
			OPTION_MENU_BUILDER.addOption(R.id.option_game_categories, resources.getString(R.string.option_topic_categories));
		}
		if (enableReferPlayer) {
			OPTION_MENU_BUILDER.addOption(R.id.option_refer_player, resources.getString(R.string.option_refer_friend));
		}

		if (enableLogout) {
			OPTION_MENU_BUILDER.addOption(R.id.option_logout, resources.getString(R.string.option_logout));
		}

		return OPTION_MENU_BUILDER;
	}

	/**
	 * Builds an option menu with one option per map entry, using the value under idKey as the option id
	 * and the value under labelKey as its label.
	 *
	 * @param mapDataList
	 * @param labelKey
	 * @return
	 */
	public static OptionMenuBuilder getMenuBuilderForMultiMapIdList(String title, List<MultiMap> mapDataList,
	                                                                String idKey, String labelKey) {
		final OptionMenuBuilder OPTION_MENU_BUILDER = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();

		// A null title leaves the builder's title unset.
		if (title != null) {
			OPTION_MENU_BUILDER.title(title);
		}

		// Options follow list order. Each map must hold an int under idKey and a string under
		// labelKey. A null list throws; an empty one yields a menu with no options.
		for (MultiMap mapData : mapDataList) {
			OPTION_MENU_BUILDER.addOption(mapData.getInt(idKey), mapData.getString(labelKey));
		}

		return OPTION_MENU_BUILDER;
	}

}
