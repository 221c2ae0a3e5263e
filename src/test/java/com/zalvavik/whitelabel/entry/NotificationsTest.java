package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.NotificationListActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

public class NotificationsTest extends EntryTestCase {

	@Test
	public void readMyNotifications() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		waitFor("the unread badge", () -> drawableRes(vHome.findViewById(R.id.imgNotification)) == R.drawable.home_notification_icon_unread);

		vHome.findViewById(R.id.btnHomeNotifications).performClick();
		NotificationListActivity vList = follow(NotificationListActivity.class).get();

		tapRow(vList, "Bob Baker is now following you");
		waitForText(follow(UserProfileActivity.class).get(), "Bob Baker");

		tapRow(vList, "Bob Baker posted in Week 1: Basics");
		assertEquals("21", started(TopicActivity.class).getStringExtra("activity.objectId"));
	}
}
