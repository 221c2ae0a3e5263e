package com.zalvavik.whitelabel.ui;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The challenges tab of TopicActivity (frgChallenges): the topic's challenges under a header with
 * the topic's banner and description, both from one reply that also lists the challenge
 * categories. It adds the topic menu (QR scanner, categories, reset, activity) that TopicActivity
 * handles; picking a category in showCategoriesDialog reloads the list filtered by it.
 */
public class TopicHeaderListFragment extends ChallengeHeaderListFragment implements OptionMenuDialogFragment.OptionMenuListener {

	public static final String GAME;
	public static final String GAME_DESCRIPTION;
	public static final String GAME_BANNER;
	public static final String CATEGORIES;
	public static final String CATEGORY_NAME;
	public static final String CATEGORY_ID;

	static {
		// Read in the order of R.array.projection_get_topic_challenge_list.
		ProjectionList projection = new ProjectionList(R.array.projection_get_topic_challenge_list);
		GAME = projection.getNext();
		GAME_DESCRIPTION = projection.getNext();
		GAME_BANNER = projection.getNext();
		CATEGORIES = projection.getNext();
		CATEGORY_NAME = projection.getNext();
		CATEGORY_ID = projection.getNext();
	}

	private List<MultiMap> categories;
	/**
	 * Null for all challenges, otherwise the category filter sent with the request.
	 */
	private Map<String, String> filters;

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_topic_challenge_list);
	}

	@Override
	protected Map<String, String> getFilters() {
		return filters;
	}

	@Override
	public void displayData(MultiMap data) {
		super.displayData(data);
		displayHeaderData(data);
	}

	/**
	 * Replies without the topic map (e.g. restored list pages) leave the header and the categories
	 * as they are.
	 */
	@Override
	public void displayHeaderData(MultiMap data) {
		if (data == null || data.getMap(GAME) == null) return;
		categories = data.getList(CATEGORIES);
		parent.invalidateOptionsMenu();

		final View view = getView();
		if (view == null) return;
		final MultiMap game = data.getMap(GAME);
		ComponentUtil.setText((TextView) view.findViewById(R.id.txtTopicHeaderDescription), game, GAME_DESCRIPTION);
		final String banner = game.getString(GAME_BANNER);
		if (!TextUtils.isEmpty(banner)) {
			DisplayUtil.bindUrlImage((ImageView) view.findViewById(R.id.imgTopicHeaderBanner), banner, 0, parent);
		}
	}

	@Override
	public String[] getHeaderDataProjectionArray() {
		return getDataProjectionArray();
	}

	@Override
	public MultiMap getHeaderListInitialData() {
		return null;
	}

	@Override
	public int getHeaderLayoutId() {
		return R.layout.topic_header;
	}

	@Override
	public int getHeaderLayoutElementId() {
		return R.id.ltTopicHeader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_topic, menu);
		final TopicActivity topicParent = (TopicActivity) parent;
		menu.findItem(R.id.option_reset_topic).setVisible(topicParent.isResetEnabled() && topicParent.isAllowReset());
		menu.findItem(R.id.option_challenge_categories).setVisible(categories != null && !categories.isEmpty());
	}

	/**
	 * Options are "all" (id 0) and the categories of the last reply; nothing opens without any.
	 */
	public void showCategoriesDialog() {
		if (categories == null || categories.isEmpty()) return;

		final MultiMap allCategories = new MultiMap();
		allCategories.putString(CATEGORY_NAME, getString(R.string.txt_gamelist_categories_all));
		allCategories.putInt(CATEGORY_ID, 0);
		final List<MultiMap> options = new ArrayList<>();
		options.add(allCategories);
		options.addAll(categories);

		final OptionMenuDialogFragment dialog = OptionMenuDialogFragment.newInstance(
				MenuUtil.getMenuBuilderForMultiMapIdList(getString(R.string.option_topic_categories), options, CATEGORY_ID, CATEGORY_NAME), 0);
		dialog.setTargetFragment(this, 1);
		parent.showDialog(dialog);
	}

	@Override
	public void onOptionMenuItemSelected(int categoryId, int position) {
		filters = (categoryId == 0) ? null : Collections.singletonMap(TopicListActivity.FILTER_CATEGORY, String.valueOf(categoryId));
		refresh();
	}
}
