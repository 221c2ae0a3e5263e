/*
 * Lists the current user's notifications and routes a tapped row to a screen chosen by its type
 * and id. getData asks the API for notifications when the base class allows a request, and
 * getNewAdapter wraps the rows in a NotificationAdapter using the same projection. The TYPE_
 * strings are static and are filled from string resources in onCreate, so onListItemSelected can
 * match them only after an instance has been created. For game, challenge and claim rows, content
 * that mentions "comment" leads to a comment list instead of the profile screen.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.NotificationAdapter;

import java.util.List;

/**
 * Fragment containing the view for the notification list
 */
public class NotificationListFragment extends GTListFragment {

    /* Notification types handled by this class.
	 *  Each new type will need a string, string key, and handling in onListItemSelected.
	 * @see NotificationAdapter
	 */
	public static String TYPE_USER;
	/**
	 * These static fields are shared by all instances and are rewritten from the same resources on
	 * each onCreate.
	 */
	public static String TYPE_CLAIM;
	public static String TYPE_CHALLENGE;
	public static String TYPE_GAME;
	public static String TYPE_TEAM;
	public static String TYPE_THREAD_TOPIC;
	public static String TYPE_THREAD_CHALLENGE;
	public static String TYPE_THREAD_COMPLETION;

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_notifications);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting "type shortcodes" for all notification types so that we don't
		// have to call getString all the time.
		TYPE_USER = getString(R.string.type_user);
		TYPE_CLAIM = getString(R.string.type_claim);
		TYPE_CHALLENGE = getString(R.string.type_challenge);
		TYPE_GAME = getString(R.string.type_game);
		TYPE_TEAM = getString(R.string.type_team);
		TYPE_THREAD_TOPIC = getString(R.string.type_thread_topic);
		TYPE_THREAD_CHALLENGE = getString(R.string.type_thread_challenge);
		TYPE_THREAD_COMPLETION = getString(R.string.type_thread_completion);
	}

	@Override
    protected String[] getDataProjectionArray() {
    	// The projection comes from a resource array and is handed to the adapter as well.
    	return getStringArray(R.array.projection_get_notification_list);
    }

	@Override
    protected String getDefaultEmptyText() {
    	return getString(R.string.txt_empty_notifications);
    }

	@Override
    protected String getDefaultLoadingText() {
    	return getString(R.string.txt_loading);
    }

	@Override
	protected int getDefaultItemLimit() {
		// The page size is read from an integer resource.
		return getResources().getInteger(R.integer.setting_itemlimit_notifications);
	}

	@Override
    protected boolean getData() {
    	// Only request notifications when the base class allows a request
    	boolean retval = super.getData();
        if (
        	retval
        ) {
        	// The request is fired only when the base class returns true, and that same result is
        	// passed back.
        	api.getUserNotifications();
        }

        return retval;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> mmlData) {
        return new NotificationAdapter(parent, R.layout.notification_list_item, mmlData, getDataProjectionArray(), this);
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onListItemSelected(MultiMap mmRow) {
		String id = mmRow.getString(NotificationAdapter.ID);
		String type = mmRow.getString(NotificationAdapter.TYPE);

		// Rows with no type are ignored.
		if (
			type == null
		) {
			return;
		}

		// Determine whether this is a comment notification
		boolean isComment = false;
		String content = mmRow.getString(NotificationAdapter.CONTENT);
		// The match is a case-sensitive substring test. For example, a claim row with content "new
		// comment on your claim" opens CommentListActivity with ListScope.CLAIM.
		if (
			content != null
			&& content.contains("comment")
		) {
			isComment = true;
		}

		// Determine the type of notification and then route to the correct activity with the correct id
		if (
			type.equals(TYPE_GAME)
		) {
			if (
				isComment
			) {
				gotoActivity(CommentListActivity.class, GTListActivity.generateParameterBundle(APIConnector.ListScope.GAME, id));
			} else {
				gotoActivity(TopicActivity.class, GTDetailActivity.generateParameterBundle(id));
			}
		} else if (
			type.equals(TYPE_CHALLENGE)
		) {
			if (
				isComment
			) {
				gotoActivity(CommentListActivity.class, GTListActivity.generateParameterBundle(APIConnector.ListScope.CHALLENGE, id));
			} else {
				gotoActivity(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(id));
			}
		} else if (
			type.equals(TYPE_CLAIM)
		) {
			if (
				isComment
			) {
				gotoActivity(CommentListActivity.class, GTListActivity.generateParameterBundle(APIConnector.ListScope.CLAIM, id));
			} else {
				gotoActivity(CompletionProfileActivity.class, CompletionProfileActivity.generateParameterBundle(id));
			}
		} else if (
			type.equals(TYPE_USER)
		) {
			// User rows ignore isComment and always open the profile.
			gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(id));
		} else if (
			type.equals(TYPE_TEAM)
		) {
			// Sets the app-wide bundle id from the row before the team profile opens.
			App.setBundleId(mmRow.getInt(NotificationAdapter.BUNDLE_ID));
			gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(id));
		} else if (
			type.equals(TYPE_THREAD_TOPIC)
		) {
			// Thread rows ignore isComment and open the thread list in the matching scope. A type
			// that matches none of the branches does nothing.
			gotoActivity(CommentThreadListActivity.class, CommentThreadListActivity.generateParameterBundle(APIConnector.ListScope.GAME, id));
		} else if (
			type.equals(TYPE_THREAD_CHALLENGE)
		) {
			gotoActivity(CommentThreadListActivity.class, CommentThreadListActivity.generateParameterBundle(APIConnector.ListScope.CHALLENGE, id));
		} else if (
			type.equals(TYPE_THREAD_COMPLETION)
		) {
			gotoActivity(CommentThreadListActivity.class, CommentThreadListActivity.generateParameterBundle(APIConnector.ListScope.CLAIM, id));
		}
	}

}
