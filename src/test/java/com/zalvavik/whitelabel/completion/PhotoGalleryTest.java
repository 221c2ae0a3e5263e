/*
 * Opens the photos feed, which must hold exactly one gallery entry, and taps its image to open the
 * completion profile. It then waits until the player, the challenge and the caption have loaded
 * there.
 */
package com.zalvavik.whitelabel.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.challenge.ClaimTestCase;
import com.zalvavik.whitelabel.ui.CompletionProfileActivity;

import org.junit.Test;

import java.util.Arrays;

/** The gallery shows the photo completions; a photo opens that completion (E2, E3). */
public class PhotoGalleryTest extends ClaimTestCase {

	@Test
	public void browsePhotoGalleryAndOpenCompletion() throws Exception {
		ListView vGallery = feed(logIn("alice@example.com", "secret1"), "photos");
		// Waits until the adapter has items and the first child view exists, because getChildAt(0)
		// is read next.
		waitFor("the photos", () -> vGallery.getCount() > 0 && vGallery.getChildAt(0) != null);
		assertEquals(1, vGallery.getAdapter().getCount());
		View vPhoto = vGallery.getChildAt(0).findViewById(R.id.imgGalleryItem);
		assertTrue(vPhoto.isShown());

		vPhoto.performClick();
		CompletionProfileActivity vCompletion = follow(CompletionProfileActivity.class).get();
		waitFor("the completion", () -> texts(vCompletion).containsAll(Arrays.asList("Bob Baker", "completed Take a team selfie", "Squad selfie!")));
	}
}
