package com.zalvavik.whitelabel.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;

/** Helpers for the account jobs: a new start of the app and of the stand-in server. */
abstract class AccountTestCase extends AppTestCase {


	/** Starts the app and sends the e-mail login form from its login screen, as a user does. */
	protected ActivityController<MainActivity> signIn(String aEmail, String aPassword) throws Exception {
		ActivityController<MainActivity> vController = launch();
		MainActivity vActivity = vController.get();
		waitFor("the login screen", () -> shown(vActivity, R.id.btnLoginEmail));
		logInOn(vActivity, aEmail, aPassword);
		return vController;
	}

	/** Opens the e-mail login form on the login screen showing and sends it. */
	protected static void logInOn(MainActivity aActivity, String aEmail, String aPassword) {
		aActivity.findViewById(R.id.btnLoginEmail).performClick();
		((EditText) aActivity.findViewById(R.id.etLoginFormEmail)).setText(aEmail);
		((EditText) aActivity.findViewById(R.id.etLoginFormPassword)).setText(aPassword);
		aActivity.findViewById(R.id.btnLoginEmailForm).performClick();
	}

	/**
	 * Closes the app and starts it again from its launcher, as after the OS ended its process: the AccountManager and
	 * preferences keep what was saved, the in-memory session, the logout trigger's state and the activities' listeners are gone.
	 */
	protected ActivityController<MainActivity> restart(ActivityController<MainActivity> aController) {
		aController.pause().stop().destroy();
		App.setActiveSession(null);
		App.setOnActualResume(true);
		AppSession.logout = false;
		AppSession.logoutTrigger.setLogoutTriggerListener(null);
		AppSession.logoutTrigger.resetLogoutStatus();
		return launch();
	}

	/** The server starts anew from its seed on the same port, so the session keys it gave out are unknown to it. */
	protected void restartServer() throws Exception {
		int vPort = server.port();
		server.stop();
		server = ApiServer.start(vPort);
	}

	/** Taps a button that opens a web screen; returns the page the screen got from the stand-in, as its web view shows it. */
	@SuppressWarnings("unchecked")
	protected String openPage(Activity aFrom, int aButton) throws Exception {
		aFrom.findViewById(aButton).performClick();
		Intent vIntent = shadowOf(aFrom).getNextStartedActivity();
		Class<? extends Activity> vClass = (Class<? extends Activity>) Class.forName(vIntent.getComponent().getClassName());
		return page(Robolectric.buildActivity(vClass, vIntent).setup().get());
	}

	/** The page a web screen shows once it got it from the stand-in. */
	protected String page(Activity aWebScreen) throws Exception {
		WebView vView = webView(aWebScreen.getWindow().getDecorView());
		waitFor("the page", () -> shadowOf(vView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(vView).getLastLoadDataWithBaseURL().data;
	}

	/** The web view on a screen (a web fragment's view takes the id of its fragment tag). */
	protected static WebView webView(View aView) {
		if (aView instanceof WebView) {
			return (WebView) aView;
		}
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			WebView vFound = webView(((ViewGroup) aView).getChildAt(i));
			if (vFound != null) {
				return vFound;
			}
		}
		return null;
	}

	/** Sends a form to the stand-in's web pages as the web view does when the user submits it; returns the reply page. */
	protected String submit(String aPage, String aForm) throws Exception {
		HttpURLConnection vConnection = (HttpURLConnection) new URL(server.webBase() + aPage).openConnection();
		vConnection.setDoOutput(true);
		vConnection.getOutputStream().write(aForm.getBytes(StandardCharsets.UTF_8));
		return new String(vConnection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Picks the option with this text in the latest list dialog, as a user taps it. */
	protected static void choose(String aOption) {
		AlertDialog vDialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] vItems = shadowOf(vDialog).getItems();
		for (int i = 0; i < vItems.length; i++) {
			if (vItems[i].toString().equals(aOption)) {
				shadowOf(vDialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(aOption + " is not among " + java.util.Arrays.toString(vItems));
	}

	protected static boolean shown(MainActivity aActivity, int aId) {
		return aActivity.findViewById(aId) != null && aActivity.findViewById(aId).isShown();
	}

	/** The login screen, with its options or with the e-mail form a user opened. */
	protected static boolean onLogin(MainActivity aActivity) {
		return shown(aActivity, R.id.btnLoginEmail) || shown(aActivity, R.id.btnLoginEmailForm);
	}

	protected static boolean onHome(MainActivity aActivity) {
		return AppSession.isLoggedIn() && shown(aActivity, R.id.txtHomeUserName);
	}

	/** The home screen with its topic cards, i.e. with the project's data (which its overflow menu reads) loaded. */
	protected static boolean withCards(MainActivity aActivity) {
		return onHome(aActivity) && ((ViewGroup) aActivity.findViewById(R.id.svHomeScreen)).getChildCount() > 0;
	}
}
