/*
 * Completes three challenges that each need a photo: one with typed text, one with a picked option
 * and one with a field value, checking the points toast for each. Every one goes through
 * sendWithPhoto, which submits once with no image to get the refusal, then attaches a gallery
 * image and submits again. At the end the activity feed is opened, and the text answer's row must
 * show its photo wrapper.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Photo, confirmation (poll with a photo) and multi-field photo challenges: the photo goes as a file part. */
public class CompletePhotoChallengeTest extends ClaimTestCase {

	/**
	 * These are the image bytes handed to the gallery picker as photo.png on every attach, decoded
	 * once with flag 0, which is Base64.DEFAULT.
	 */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

	private void sendWithPhoto(CompleteChallengeActivity aChallenge) throws Exception {
		submit(aChallenge);
		assertEquals("Please complete the challenge before submitting it.", ShadowToast.getTextOfLatestToast());
		attachFromGallery(aChallenge, "photo.png", PNG);
		assertTrue(aChallenge.findViewById(R.id.imgChallengeAttachment).isShown());
		submit(aChallenge);
		sendClaim();
	}

	@Test
	public void completePhotoChallenges() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		openTopic(vHome);

		CompleteChallengeActivity vChallenge = openChallenge("302");
		((EditText) vChallenge.findViewById(R.id.etChallengeText)).setText("Our squad");
		sendWithPhoto(vChallenge);
		assertTrue(ShadowToast.showedToast("+20 Points"));
		// Claim row 708 is read right after the first claim, and its type is image/jpeg even
		// though the picked file is named photo.png, so the stored type does not follow the file
		// name.
		assertEquals("image/jpeg", server.row("claims", 708).getString("imageType"));

		vChallenge = openChallenge("308");
		vChallenge.findViewById(R.id.rgChallengeOptions).findViewById(1).performClick();
		sendWithPhoto(vChallenge);
		assertTrue(ShadowToast.showedToast("+10 Points"));

		vChallenge = openChallenge("317");
		((EditText) vChallenge.findViewById(R.id.etClaimFieldText)).setText("Pasta");
		sendWithPhoto(vChallenge);
		assertTrue(ShadowToast.showedToast("+10 Points"));

		CompletionListActivity vFeed = tapHome(vHome, "activity", CompletionListActivity.class).get();
		ListView vList = ((ListFragment) vFeed.getSupportFragmentManager().findFragmentById(R.id.frgCompletionList)).getListView();
		assertTrue(row(vList, "Our squad").findViewById(R.id.rltClaimPhotoWrapper).isShown());
	}
}
