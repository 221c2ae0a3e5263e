/*
 * Checks Alice's notifications. The home screen shows the unread badge, and the list opens from
 * the home button. A row view reused for a read notification loses its unread style. Tapping rows
 * opens the follower's profile and a topic. Rows are found by their text, so the same strings pick
 * both the views to reuse and the rows to tap.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.provider.TypefaceProvider;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.NotificationListActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

public class NotificationsTest extends EntryTestCase {

	@Test
	public void readMyNotifications() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		// The badge is read as the drawable's resource id; the test waits because the unread state
		// appears some time after login.
		waitFor("the unread badge", () -> drawableRes(vHome.findViewById(R.id.imgNotification)) == R.drawable.home_notification_icon_unread);

		vHome.findViewById(R.id.btnHomeNotifications).performClick();
		NotificationListActivity vList = follow(NotificationListActivity.class).get();

		// The list reuses the unread row's view for the read notification: its text is no longer bold.
		View vUnread = rowOf(vList, "Bob Baker is now following you");
		// The row's parent is the ListView, which supplies both the positions and the adapter.
		ListView vRows = (ListView) vUnread.getParent();
		int vUnreadPosition = vRows.getPositionForView(vUnread);
		// The unread row's view is passed as convertView for the read notification's position, so
		// the adapter must reset the style when it reuses a view.
		View vReused = vRows.getAdapter().getView(vRows.getPositionForView(rowOf(vList, "Bob Baker posted in Week 1: Basics")), vUnread, vRows);
		// assertSame holds only if the provider returns the same Typeface instance for the default
		// font name.
		assertSame(TypefaceProvider.getTypeface(vList, vList.getString(R.string.font_default)),
				((TextView) vReused.findViewById(R.id.txtNotificationContent)).getTypeface());
		// Rebinding the unread view to its own position restores its row before that row is
		// tapped.
		vRows.getAdapter().getView(vUnreadPosition, vUnread, vRows);

		tapRow(vList, "Bob Baker is now following you");
		// The follow notification opens the follower's profile, which is confirmed by his name
		// appearing.
		waitForText(follow(UserProfileActivity.class).get(), "Bob Baker");

		tapRow(vList, "Bob Baker posted in Week 1: Basics");
		// The post notification opens topic 21.
		assertEquals("21", started(TopicActivity.class).getStringExtra("activity.objectId"));
	}
}
