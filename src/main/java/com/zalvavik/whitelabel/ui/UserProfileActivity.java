/*
 * Requests the profile through api.getUser with the user id and the optional project id, then
 * fills the header from the reply held in data, which the follow button reads and flips. Clicks go
 * through onClick to the list screens, to settings or to the follow call. The project id arrives
 * in the parameter bundle, is kept in bundleId and is written into the saved state.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.EventTrackingHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTDataActivity;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.FollowerAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * A user's profile (object id = user id): photo, name and points, a follow button for other users,
 * and the user's lists: achievements, completions (within the project when one is given) and the
 * players the user follows. The own profile also opens the profile settings page. The project id,
 * when given, is sent with the profile request and the follow.
 */
public class UserProfileActivity extends GTDataActivity {

	/**
	 * Key for the project id in both the parameter bundle and the saved state.
	 */
	private static final String BUNDLE_ID = "userProfile.bundleId";

	public static final String NAME;
	public static final String PHOTO_LARGE;
	public static final String POINTS;
	public static final String FOLLOWED;

	static {
		// Read in the order of R.array.projection_get_user_profile.
		ProjectionList projection = new ProjectionList(R.array.projection_get_user_profile);
		NAME = projection.getNext();
		PHOTO_LARGE = projection.getNext();
		POINTS = projection.getNext();
		FOLLOWED = projection.getNext();
	}

	/**
	 * Null when no project id was given: the profile request then goes without one, the follow
	 * falls back to App.getBundleId() and the completions list is scoped to the user only.
	 */
	protected String bundleId;

	/**
	 * Adds the project id to the detail bundle, which carries the user id as object id; a null
	 * bundleId still stores the key, and unpacking then reads it back as null.
	 */
	public static Bundle generateParameterBundle(String userId, String bundleId) {
		Bundle params = GTDetailActivity.generateParameterBundle(userId);
		params.putString(BUNDLE_ID, bundleId);
		return params;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ComponentUtil.setOnClickListener(findViewById(R.id.btnUserProfileFollow), this);
		ComponentUtil.setOnClickListener(findViewById(R.id.btnUserProfileAchievements), this);
		ComponentUtil.setOnClickListener(findViewById(R.id.btnUserProfileCompletions), this);
		ComponentUtil.setOnClickListener(findViewById(R.id.btnUserProfileFollowing), this);
		ComponentUtil.setOnClickListener(findViewById(R.id.btnUserProfileSettings), this);
		ComponentUtil.setVisibility(findViewById(R.id.btnUserProfileSettings), isOwnProfile() ? View.VISIBLE : View.GONE);
	}

	/**
	 * No fragments are added to this screen.
	 */
	@Override
	protected void setupFragments(FragmentManager fm) {
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.user_profile_activity;
	}

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_user_profile);
	}

	@Override
	protected boolean unpackParamBundle(Bundle param) {
		// A rejected bundle stops here, before the project id is read.
		if (!super.unpackParamBundle(param)) {
			return false;
		}
		// Without the key, bundleId keeps the value it already has.
		if (param.containsKey(BUNDLE_ID)) {
			bundleId = param.getString(BUNDLE_ID);
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written only when set, so the saved state of a profile opened without a project id has
		// no such key.
		if (bundleId != null) {
			outState.putString(BUNDLE_ID, bundleId);
		}
	}

	@Override
	protected boolean getData() {
		// The superclass decides whether a request is due; only then is the profile asked for,
		// with bundleId possibly null.
		boolean run = super.getData();
		if (run) {
			api.getUser(getObjectId(), bundleId);
		}
		return run;
	}

	@Override
	public void displayData(MultiMap dataMap) {
		super.displayData(dataMap);
		// Without data nothing is rebound, so the previous texts and image stay.
		if (dataMap == null) return;

		String name = dataMap.getString(NAME);
		// A null name leaves the action bar title unchanged, while the name view is still set.
		if (name != null) {
			setABTitle(name);
		}
		ComponentUtil.setText((TextView) findViewById(R.id.txtUserProfileName), name);
		// The points value both picks the locale's quantity form and is that form's format
		// argument.
		ComponentUtil.setText((TextView) findViewById(R.id.txtUserProfilePoints),
				getQuantityString(R.plurals.txt_points, dataMap.getInt(POINTS), dataMap.getInt(POINTS)));

		ImageView imgPhoto = (ImageView) findViewById(R.id.imgUserProfilePhoto);
		String photo = dataMap.getString(PHOTO_LARGE);
		// Clipping to the outline lets the view's shape cut the photo; an empty photo value keeps
		// the current image, with no placeholder set.
		imgPhoto.setClipToOutline(true);
		if (!TextUtils.isEmpty(photo)) {
			DisplayUtil.bindUrlImage(imgPhoto, photo, R.drawable.placeholder_user_avatar, this);
		}

		showFollowButton();
	}

	/**
	 * The button is offered as in the player lists: following enabled and allowed, a followed
	 * value in the reply (none is sent for the own profile) and not the own profile.
	 */
	private void showFollowButton() {
		TextView btnFollow = (TextView) findViewById(R.id.btnUserProfileFollow);
		// A reply without FOLLOWED hides the button even on another user's profile.
		if (!FollowerAdapter.FOLLOWER_ENABLED || !FollowerAdapter.SHOW_FOLLOW_BTN || !data.containsKey(FOLLOWED) || isOwnProfile()) {
			btnFollow.setVisibility(View.GONE);
			return;
		}
		// Text and background both follow the followed state, so one toggle in onClick updates
		// both.
		boolean followed = data.getBoolean(FOLLOWED);
		btnFollow.setText(followed ? R.string.txt_userprofile_btn_following : R.string.txt_userprofile_btn_follow);
		btnFollow.setBackgroundResource(followed ? R.drawable.btn_cta_down_rounded : R.drawable.btn_cta_rounded);
		btnFollow.setVisibility(View.VISIBLE);
	}

	/**
	 * False when no object id was unpacked.
	 */
	private boolean isOwnProfile() {
		return getObjectId() != null && getObjectId().equals(AppSession.curUserId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnUserProfileFollow:
				// The follow toggles on the server; the button and other screens' rows switch at
				// once, before the reply.
				data.putBoolean(FOLLOWED, !data.getBoolean(FOLLOWED));
				showFollowButton();
				// The project id falls back to the app-wide one when the profile was opened
				// without one.
				new API(new EventTrackingHandler(0)).doFollow(getObjectId(), (bundleId != null) ? bundleId : String.valueOf(App.getBundleId()));
				// Receivers match on this action string and read the user id from the userId
				// extra.
				Intent followed = new Intent("com.zalvavik.USER_FOLLOWED");
				followed.putExtra("userId", getObjectId());
				sendBroadcast(followed);
				break;
			case R.id.btnUserProfileAchievements:
				gotoActivity(AchievementListActivity.class, GTListActivity.generateParameterBundle(APIConnector.ListScope.USER, getObjectId()));
				break;
			case R.id.btnUserProfileCompletions:
				// With a project id the completions are scoped to both the user and that project;
				// otherwise to the user only.
				gotoActivity(CompletionListActivity.class, (bundleId != null)
						? CompletionListActivity.generateParameterBundle(APIConnector.ListScope.USER, getObjectId(), APIConnector.ListScope.BUNDLE, bundleId)
						: GTListActivity.generateParameterBundle(APIConnector.ListScope.USER, getObjectId()));
				break;
			case R.id.btnUserProfileFollowing:
				gotoActivity(UserListActivity.class, UserListActivity.generateParameterBundle(APIConnector.ListScope.USER, getObjectId(), null));
				break;
			case R.id.btnUserProfileSettings:
				// The settings page gets the current session key and the resources.
				gotoActivity(SettingsWebActivity.class, SettingsWebActivity.generateParameterBundle(AppSession.curSessionKey(), getResources()));
				break;
		}
	}

	/**
	 * Opened from a link (extra "isURLEntry"), Up leads to the main screen instead of closing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item, or Up without the link extra, goes to the default handling.
		if (item.getItemId() == android.R.id.home && getIntent().getBooleanExtra("isURLEntry", false)) {
			NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
