package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A12: a saved session the server no longer knows ("Invalid session key") logs the user out with a dialog. */
public class SessionExpiredTest extends AccountTestCase {

	@Test
	public void beLoggedOutWhenTheSessionIsInvalid() throws Exception {
		ActivityController<MainActivity> vController = signIn("alice@example.com", "secret1");
		waitFor("the home screen", () -> onHome(vController.get()));

		// The screen turns (a new activity takes its place), then the session expires while the app is in the background.
		vController.recreate();
		waitFor("the turned home screen", () -> onHome(vController.get()));
		restartServer();
		vController.pause().stop();
		waitFor("the app in the background", App::isOnActualResume);
		vController.restart().resume();
		waitFor("the session expired dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the login screen on the turned screen", () -> onLogin(vController.get()));
		// logInOn, not signIn, because the recreated activity is still running and signIn would
		// launch another one.
		logInOn(vController.get(), "alice@example.com", "secret1");
		waitFor("the home screen again", () -> onHome(vController.get()));

		restartServer();
		// restart also clears the in-memory session, so this launch can only go by what was saved,
		// whose key the restarted server no longer knows.
		MainActivity vActivity = restart(vController).get();
		waitFor("the session expired dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog vDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Session expired. Please login again", shadowOf(vDialog).getMessage().toString());

		vDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the login screen", () -> onLogin(vActivity));
		assertFalse(AppSession.isLoggedIn());
	}
}
