package com.zalvavik.whitelabel.social;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.adapter.CommentAdapter;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;

public class DeleteCommentTest extends SocialTestCase {

	@Test
	public void deleteMyComment() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		TopicActivity vTopic = openTopicChat(vHome);
		View vBobs = row(screen(vTopic), "Welcome to week 1, everyone!");
		ListView vList = (ListView) vBobs.getParent();
		((EditText) vTopic.findViewById(R.id.etTypeComment)).setText("Training moved to six.");
		tap(vTopic, "Post");
		// Mine shows at once at the top, before the server lists it: it takes no replies, so Bob's row (caret, "1 reply")
		// reused for it shows neither and opens no thread.
		waitFor("my comment before the server lists it", () -> ((MultiMap) vList.getAdapter().getItem(0)).getString(CommentAdapter.ID) == null);
		View vReused = vList.getAdapter().getView(0, vBobs, vList);
		assertFalse(vReused.findViewById(R.id.imgCommentCaret).isShown() || vReused.findViewById(R.id.txtCommentReplies).isShown());
		assertFalse(vReused.findViewById(R.id.ltComment).hasOnClickListeners());
		View vMine = listed(vTopic, "Training moved to six.");

		// The list reuses my row's view for Bob's comment: it offers no menu there; and Bob's for mine: no reply count.
		int vMinePosition = vList.getPositionForView(vMine);
		int vBobsPosition = vList.getPositionForView(vBobs = row(screen(vTopic), "Welcome to week 1, everyone!"));
		assertFalse(vList.getAdapter().getView(vBobsPosition, vMine, vList).findViewById(R.id.btnCommentOverflow).isShown());
		assertFalse(vList.getAdapter().getView(vMinePosition, vBobs, vList).findViewById(R.id.txtCommentReplies).isShown());
		vList.getAdapter().getView(vMinePosition, vMine, vList);
		vList.getAdapter().getView(vBobsPosition, vBobs, vList);

		vMine.findViewById(R.id.btnCommentOverflow).performClick();
		tapInDialog("Delete comment");
		tapInDialog("Yes");
		waitFor("my comment deleted", () -> withText(screen(vTopic), "Training moved to six.") == null);
		waitForText(vTopic, "Welcome to week 1, everyone!");
	}
}
