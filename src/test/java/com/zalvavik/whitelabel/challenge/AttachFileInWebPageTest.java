package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.SettingsWebActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A file input on a web page (here the profile settings) opens the picker and hands the picked file back to the page.
 * The page itself is drawn by the WebView, an outside renderer: the test taps its file input by calling its chooser.
 */
public class AttachFileInWebPageTest extends ClaimTestCase {

	/** Takes the attach dialog's choice (0 camera, 1 gallery) for the page's photo input; returns the screen asked for. */
	private Intent attach(SettingsWebActivity aSettings, List<Uri[]> aAnswers, int aChoice) {
		aSettings.selectAttachPhotoMethod(null, aAnswers::add);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(aChoice);
		return shadowOf(aSettings).getNextStartedActivityForResult().intent;
	}

	@Test
	public void attachFileInWebPage() throws Exception {
		logIn("alice@example.com", "secret1").findViewById(R.id.imgHomeUserPhoto).performClick();
		UserProfileActivity vProfile = follow(UserProfileActivity.class).get();
		waitFor("the settings button", () -> vProfile.findViewById(R.id.btnUserProfileSettings).isShown());
		vProfile.findViewById(R.id.btnUserProfileSettings).performClick();
		ActivityController<SettingsWebActivity> vController = follow(SettingsWebActivity.class);
		SettingsWebActivity vSettings = vController.get();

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

		// The screen's own file inputs (GTWebParent, as a page's chrome client calls them) answer the page once each.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		List<Uri[]> vAnswers = new ArrayList<>();
		vSettings.openFileInput(null, vAnswers::add, false);
		vPicker = shadowOf(vSettings).getNextStartedActivityForResult().intent;
		shadowOf(vSettings).receiveResult(vPicker, Activity.RESULT_OK, new Intent().setData(vPhoto));
		assertArrayEquals(new Uri[] {vPhoto}, vAnswers.get(0));

		// A photo from the gallery, then cropped: the person leaves the crop screen, then crops it next time.
		shadowOf(vSettings).receiveResult(attach(vSettings, vAnswers, 1), Activity.RESULT_OK, new Intent().setData(vPhoto));
		Intent vCrop = shadowOf(vSettings).getNextStartedActivityForResult().intent;
		shadowOf(vSettings).receiveResult(vCrop, Activity.RESULT_CANCELED, null);
		assertEquals(2, vAnswers.size());
		assertNull(vAnswers.get(1));
		shadowOf(vSettings).receiveResult(attach(vSettings, vAnswers, 1), Activity.RESULT_OK, new Intent().setData(vPhoto));
		vCrop = shadowOf(vSettings).getNextStartedActivityForResult().intent;
		Uri vCropped = Uri.parse("file:///cache/cropped_1.jpg");
		shadowOf(vSettings).receiveResult(vCrop, Activity.RESULT_OK, new Intent().setData(vCropped));
		assertArrayEquals(new Uri[] {vCropped}, vAnswers.get(2));

		// A photo from the camera, during which the screen is made anew (its process ended): the photo still goes to the crop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(vSettings.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ComponentName vCamera = new ComponentName("camera.app", "camera.app.Capture");
		shadowOf(vSettings.getPackageManager()).addActivityIfNotPresent(vCamera);
		IntentFilter vCapture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		vCapture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(vSettings.getPackageManager()).addIntentFilterForActivity(vCamera, vCapture);
		Intent vShot = attach(vSettings, vAnswers, 0);
		Uri vFile = ((Intent) vShot.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		SettingsWebActivity vAgain = vController.recreate().get();
		shadowOf(vAgain).receiveResult(vShot, Activity.RESULT_OK, null);
		assertEquals(vFile, shadowOf(vAgain).getNextStartedActivityForResult().intent.getData());
	}
}
