package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

public class DeleteCommentTest extends SocialTestCase {

	@Test
	public void deleteMyComment() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		TopicActivity vTopic = openTopicChat(vHome);
		View vMine = post(vTopic, "Training moved to six.");

		// The list reuses my row's view for Bob's comment: it offers no menu there.
		ListView vList = (ListView) vMine.getParent();
		int vMinePosition = vList.getPositionForView(vMine);
		int vBobsPosition = vList.getPositionForView(row(screen(vTopic), "Welcome to week 1, everyone!"));
		assertFalse(vList.getAdapter().getView(vBobsPosition, vMine, vList).findViewById(R.id.btnCommentOverflow).isShown());
		vList.getAdapter().getView(vMinePosition, vMine, vList);

		vMine.findViewById(R.id.btnCommentOverflow).performClick();
		tapInDialog("Delete comment");
		tapInDialog("Yes");
		waitFor("my comment deleted", () -> withText(screen(vTopic), "Training moved to six.") == null);
		waitForText(vTopic, "Welcome to week 1, everyone!");
	}
}
