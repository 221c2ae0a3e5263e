package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.SettingsWebActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;

/**
 * A file input on a web page (here the profile settings) opens the picker and hands the picked file back to the page.
 * The page itself is drawn by the WebView, an outside renderer: the test taps its file input by calling its chooser.
 */
public class AttachFileInWebPageTest extends ClaimTestCase {

	@Test
	public void attachFileInWebPage() throws Exception {
		logIn("alice@example.com", "secret1").findViewById(R.id.imgHomeUserPhoto).performClick();
		UserProfileActivity vProfile = follow(UserProfileActivity.class).get();
		waitFor("the settings button", () -> vProfile.findViewById(R.id.btnUserProfileSettings).isShown());
		vProfile.findViewById(R.id.btnUserProfileSettings).performClick();
		SettingsWebActivity vSettings = follow(SettingsWebActivity.class).get();

		// The <fragment> tag gives the page's web view its own id.
		WebView vPage = vSettings.findViewById(R.id.fragment);
		Uri[][] vReceived = new Uri[1][];
		shadowOf(vPage).getWebChromeClient().onShowFileChooser(vPage, aUris -> vReceived[0] = aUris, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] {"image/*"}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
		});
		Intent vPicker = shadowOf(vSettings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, vPicker.getAction());
		Uri vPhoto = Uri.parse("content://media/external/images/media/7");
		shadowOf(vSettings).receiveResult(vPicker, Activity.RESULT_OK, new Intent().setData(vPhoto));
		assertArrayEquals(new Uri[] {vPhoto}, vReceived[0]);
	}
}
