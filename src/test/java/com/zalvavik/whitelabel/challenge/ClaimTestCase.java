package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.ui.ChallengeProfileActivity;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a person does on the challenge and completion screens, and the system's part between them. */
public abstract class ClaimTestCase extends AppTestCase {


	/** The next screen of that class the app asked for, passing over the others; null if none. */
	protected static Intent started(Class<?> aClass) {
		Intent v;
		while ((v = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (v.getComponent() != null && aClass.getName().equals(v.getComponent().getClassName())) {
				return v;
			}
		}
		return null;
	}

	/** Starts the screen of that class the app asked for, as the system does. */
	protected <T extends Activity> ActivityController<T> follow(Class<T> aClass) {
		Intent vIntent = started(aClass);
		assertNotNull(aClass.getSimpleName() + " was not started", vIntent);
		ActivityController<T> vController = Robolectric.buildActivity(aClass, vIntent).setup();
		idle();
		return vController;
	}


	protected static List<String> texts(Activity aActivity) {
		return visibleTexts(aActivity.getWindow().getDecorView());
	}

	/** Taps a home button by its text and starts the screen it opens. */
	protected <T extends Activity> ActivityController<T> tapHome(MainActivity aHome, String aText, Class<T> aClass) throws Exception {
		waitFor("the " + aText + " button", () -> withText(aHome.getWindow().getDecorView(), aText) != null);
		withText(aHome.getWindow().getDecorView(), aText).performClick();
		return follow(aClass);
	}

	/** Opens the project's feed (or gallery) from its home button; returns the list it shows. */
	protected ListView feed(MainActivity aHome, String aButton) throws Exception {
		CompletionListActivity vFeed = tapHome(aHome, aButton, CompletionListActivity.class).get();
		return ((ListFragment) vFeed.getSupportFragmentManager().findFragmentById(
				aButton.equals("photos") ? R.id.frgCompletionGallery : R.id.frgCompletionList)).getListView();
	}

	/** Taps the choice with that text in the open menu dialog. */
	protected void choose(String aText) {
		idle();
		AlertDialog vMenu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(vMenu).clickOnItem(Arrays.asList(shadowOf(vMenu).getItems()).indexOf(aText));
		idle();
	}

	/** Opens the first topic from the home screen's topic list. */
	protected ActivityController<TopicActivity> openTopic(MainActivity aHome) throws Exception {
		waitFor("the topics", () -> withText(aHome.getWindow().getDecorView(), "Topics") != null);
		withText(aHome.getWindow().getDecorView(), "Topics").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return follow(TopicActivity.class);
	}

	/** Scrolls the list to the row showing aText and returns that row. */
	protected View row(ListView aList, String aText) throws Exception {
		waitFor("a row with " + aText, () -> position(aList, aText) >= 0);
		int vPosition = position(aList, aText);
		aList.setSelection(vPosition);
		waitFor("the row on screen", () -> aList.getChildAt(vPosition - aList.getFirstVisiblePosition()) != null);
		return aList.getChildAt(vPosition - aList.getFirstVisiblePosition());
	}

	/** The list position of the row showing aText, or -1. */
	protected static int position(ListView aList, String aText) {
		for (int i = 0; aList.getAdapter() != null && i < aList.getCount(); i++) {
			View vRow = aList.getAdapter().getView(i, null, aList);
			if (vRow != null && rowTexts(vRow).contains(aText)) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> rowTexts(View aView) {
		List<String> vTexts = new ArrayList<>();
		if (aView.getVisibility() != View.VISIBLE) {
			return vTexts;
		}
		if (aView instanceof TextView) {
			vTexts.add(((TextView) aView).getText().toString());
		}
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			vTexts.addAll(rowTexts(((ViewGroup) aView).getChildAt(i)));
		}
		return vTexts;
	}

	/** Taps the list row showing aText. */
	protected void tapRow(ListView aList, String aText) throws Exception {
		View vRow = row(aList, aText);
		int vPosition = aList.getPositionForView(vRow);
		aList.performItemClick(vRow, vPosition, aList.getItemIdAtPosition(vPosition));
	}

	/** Opens a challenge's screen as a challenge row does, and from it the completion screen. */
	protected CompleteChallengeActivity openChallenge(String aId) throws Exception {
		Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), ChallengeProfileActivity.class)
				.putExtras(ChallengeProfileActivity.generateParameterBundle(aId));
		ChallengeProfileActivity vProfile = Robolectric.buildActivity(ChallengeProfileActivity.class, vIntent).setup().get();
		waitFor("the challenge", () -> ((TextView) vProfile.findViewById(R.id.txtChallengePoints)).length() > 0);
		vProfile.findViewById(R.id.btnChallengeProfileComplete).performClick();
		CompleteChallengeActivity vActivity = follow(CompleteChallengeActivity.class).get();
		waitFor("the challenge form", () -> vActivity.findViewById(R.id.btnChallengeSubmit).isShown());
		return vActivity;
	}

	/** Taps submit; the screen closes once it has handed the claim over. */
	protected static void submit(CompleteChallengeActivity aActivity) {
		ShadowToast.reset();
		aActivity.findViewById(R.id.btnChallengeSubmit).performClick();
	}

	/** Attaches a file from the gallery: the attach dialog's second choice; the picker, an outside app, returns it from the media store. */
	protected void attachFromGallery(CompleteChallengeActivity aActivity, String aName, byte[] aContent) {
		// A device has its shared storage mounted; the copy is made there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		aActivity.findViewById(R.id.btnChallengeAttach).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent vPick = shadowOf(aActivity).getNextStartedActivityForResult().intent;
		ContentValues vFile = new ContentValues();
		vFile.put(MediaStore.MediaColumns.DISPLAY_NAME, aName);
		vFile.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(aName));
		Uri vUri = aActivity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), vFile);
		shadowOf(aActivity.getContentResolver()).registerInputStream(vUri, new ByteArrayInputStream(aContent));
		shadowOf(aActivity).receiveResult(vPick, Activity.RESULT_OK, new Intent().setData(vUri));
		idle();
	}

	/** Runs ClaimChallengeService on the claim handed to it, as the system does, until it has the reply. */
	protected void sendClaim() throws Exception {
		Intent vIntent;
		do {
			vIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("no claim was handed over", vIntent);
		} while (vIntent.getComponent() == null || !ClaimChallengeService.class.getName().equals(vIntent.getComponent().getClassName()));
		ServiceController<ClaimChallengeService> vService = Robolectric.buildService(ClaimChallengeService.class, vIntent).create().startCommand(0, 1);
		waitFor("the claim reply", () -> shadowOf(vService.get()).isStoppedBySelf());
	}

	/** Hands the failure the service reports to the topic screen, as the system does, and returns the dialog's message. */
	protected String failureShown(ActivityController<TopicActivity> aTopic) {
		Intent vIntent = started(TopicActivity.class);
		assertNotNull("no failure reported", vIntent);
		aTopic.newIntent(vIntent);
		idle();
		AlertDialog vDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String vMessage = shadowOf(vDialog).getMessage().toString();
		vDialog.dismiss();
		return vMessage;
	}
}
