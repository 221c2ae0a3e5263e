/*
 * Completes a free-text challenge and an invitation challenge whose text must be an e-mail
 * address. An empty answer is refused on the screen with a toast. A malformed address gets past
 * the screen but fails once the claim is sent, and that failure shows on the topic screen; the
 * challenge is then reopened and retried with a valid address. Finally both completions must
 * appear in the activity feed under the signed-in player.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Normal (text) and invitation challenges: a typed answer, required, checked by the server. */
public class CompleteTextChallengeTest extends ClaimTestCase {

	@Test
	public void completeTextChallenges() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		ActivityController<TopicActivity> vTopic = openTopic(vHome);

		CompleteChallengeActivity vChallenge = openChallenge("321");
		submit(vChallenge);
		assertEquals("Please complete the challenge before submitting it.", ShadowToast.getTextOfLatestToast());
		((EditText) vChallenge.findViewById(R.id.etChallengeText)).setText("Win the league");
		submit(vChallenge);
		// With a non-empty answer, submit closes the challenge screen, and the claim is sent as a
		// separate step afterwards.
		assertTrue(vChallenge.isFinishing());
		sendClaim();
		assertTrue(ShadowToast.showedToast("+10 Points"));

		vChallenge = openChallenge("314");
		EditText vEmail = vChallenge.findViewById(R.id.etChallengeText);
		assertEquals("E-mail address of the person to invite", vEmail.getHint().toString());
		vEmail.setText("my friend");
		submit(vChallenge);
		sendClaim();
		// The bad address is caught only after sending, not by the challenge screen, so its
		// message is read from the topic controller kept since the start.
		assertEquals("Please enter a valid e-mail address", failureShown(vTopic));
		vChallenge = openChallenge("314");
		((EditText) vChallenge.findViewById(R.id.etChallengeText)).setText("friend@example.com");
		submit(vChallenge);
		sendClaim();
		assertTrue(ShadowToast.showedToast("+10 Points"));

		CompletionListActivity vFeed = tapHome(vHome, "activity", CompletionListActivity.class).get();
		ListView vList = ((ListFragment) vFeed.getSupportFragmentManager().findFragmentById(R.id.frgCompletionList)).getListView();
		assertTrue(visibleTexts(row(vList, "Win the league")).containsAll(Arrays.asList("Alice Archer", "completed Personal goals", "+10")));
		assertTrue(visibleTexts(row(vList, "completed Invite a friend")).contains("Alice Archer"));
	}
}
