/*
 * Checks that tapping the user photo on home opens Alice's profile with her name and a visible
 * settings button.
 */
package com.zalvavik.whitelabel.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.topic.DeckTestCase;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

public class OpenMyProfileTest extends DeckTestCase {

	@Test
	public void openMyProfileFromHome() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		vHome.findViewById(R.id.imgHomeUserPhoto).performClick();
		// This form of follow takes the starting activity and returns the started activity itself.
		UserProfileActivity vProfile = follow(vHome, UserProfileActivity.class);
		TextView vName = vProfile.findViewById(R.id.txtUserProfileName);
		// The name is filled in after the screen opens, so the test waits for it.
		waitFor("my profile", () -> "Alice Archer".equals(vName.getText().toString()));
		assertEquals(View.VISIBLE, vProfile.findViewById(R.id.btnUserProfileSettings).getVisibility());
	}
}
