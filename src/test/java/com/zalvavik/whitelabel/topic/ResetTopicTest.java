/*
 * Opens a topic and waits until a listed challenge shows its completed mark. It then resets
 * progress from the menu and confirms the dialog, and checks that the marks disappear and the
 * topic's challengeCompleted value drops from 2 to 0.
 */
package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tall screen, so that the topic's challenge list shows whole below its header. */
@Config(qualifiers = "h2000dp")
public class ResetTopicTest extends DeckTestCase {

	@Test
	public void resetMyProgressInTopic() throws Exception {
		TopicActivity vTopic = openTopicCard();
		ListView vList = vTopic.findViewById(android.R.id.list);
		waitFor("my completed challenge", () -> vList.getChildCount() > 1 && done(vList));
		assertEquals(2, topic(12, 21).getInt("challengeCompleted"));

		shadowOf(vTopic).clickMenuItem(R.id.option_reset_topic);
		AlertDialog vConfirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(vTopic.getString(R.string.dialog_reset_topic_confirm), shadowOf(vConfirm).getMessage().toString());
		vConfirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The child-count guard matters here: with no rows, done returns false, so without the
		// guard the wait could end before the reloaded list is drawn.
		waitFor("the list without my completions", () -> vList.getChildCount() > 1 && !done(vList));
		assertEquals(0, topic(12, 21).getInt("challengeCompleted"));
	}

	/**
	 * Looks only at rows the ListView currently has as children, so a challenge scrolled off
	 * screen is not seen. A row lacking the mark view counts as not completed.
	 */
	private static boolean done(ListView aList) {
		for (int i = 0; i < aList.getChildCount(); i++) {
			View vMark = aList.getChildAt(i).findViewById(R.id.imgChallengeCompleted);
			if (vMark != null && vMark.getVisibility() == View.VISIBLE) return true;
		}
		return false;
	}
}
