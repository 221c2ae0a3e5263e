package com.zalvavik.whitelabel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import standin.ApiServer;

/**
 * Runs the app as its launcher starts it (App, then MainActivity) against a fresh stand-in server on this machine;
 * C's API and web base point at it through their system properties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static int port;
	protected ApiServer server;
	private final Queue<Runnable> background = new ConcurrentLinkedQueue<>();
	private Thread running;

	@Before
	public void startServer() throws Exception {
		// A device creates the providers the manifest declares when the app starts; Robolectric leaves that to its host.
		Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalvavik.whitelabel.FacebookInitProvider");
		server = ApiServer.start(port);
		port = server.port();
		System.setProperty("whitelabel.apibase", server.apiBase());
		System.setProperty("whitelabel.webbase", server.webBase());
		// The app's requests run as AsyncTasks; idle() lets them out one at a time.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> vController = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return vController;
	}

	/** Starts the app and logs in by e-mail from its login screen, as a user does; returns on the home screen. */
	protected MainActivity logIn(String aEmail, String aPassword) throws Exception {
		MainActivity vActivity = launch().get();
		waitFor("the login screen", () -> vActivity.findViewById(R.id.btnLoginEmail).isShown());
		vActivity.findViewById(R.id.btnLoginEmail).performClick();
		((EditText) vActivity.findViewById(R.id.etLoginFormEmail)).setText(aEmail);
		((EditText) vActivity.findViewById(R.id.etLoginFormPassword)).setText(aPassword);
		vActivity.findViewById(R.id.btnLoginEmailForm).performClick();
		waitFor("the home screen", () -> AppSession.isLoggedIn() && vActivity.findViewById(R.id.txtHomeUserName).isShown());
		return vActivity;
	}

	/** The shown view whose text is aText, or null. */
	protected static View withText(View aView, String aText) {
		return find(aView, v -> v instanceof TextView && aText.equals(((TextView) v).getText().toString()));
	}

	/** The first shown view that passes the test, or null. */
	protected static View find(View aView, Predicate<View> aTest) {
		if (aView.isShown() && aTest.test(aView)) {
			return aView;
		}
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			View vFound = find(((ViewGroup) aView).getChildAt(i), aTest);
			if (vFound != null) {
				return vFound;
			}
		}
		return null;
	}

	/** The texts a person sees on the screen, in layout order. */
	protected static List<String> visibleTexts(View aView) {
		List<String> vTexts = new ArrayList<>();
		if (aView.isShown() && aView instanceof TextView && ((TextView) aView).getText().length() > 0) {
			vTexts.add(((TextView) aView).getText().toString());
		}
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				vTexts.addAll(visibleTexts(((ViewGroup) aView).getChildAt(i)));
			}
		}
		return vTexts;
	}

	/**
	 * Lets the main looper run what is due and what the network threads posted to it, with the clock going on. As on a
	 * device, whose main thread handles a reply and draws the frame it asks for long before the next reply comes back,
	 * the next piece of background work starts only after the last one's reply has had such a turn (here the main thread
	 * is slower than the stand-in server, and replies would otherwise pile up and be handled back to back before a frame).
	 */
	protected void idle() {
		boolean vReplied = running == null || !running.isAlive();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		if (vReplied && !background.isEmpty()) {
			running = new Thread(background.poll());
			running.start();
		}
	}

	/** Runs the main looper until the condition holds, as requests answer on their own threads; up to a minute, as a busy machine answers slowly. */
	protected void waitFor(String aWhat, Callable<Boolean> aCondition) throws Exception {
		long vEnd = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < vEnd) {
			idle();
			if (aCondition.call()) {
				return;
			}
			Thread.sleep(2);
		}
		fail("Timed out waiting for " + aWhat);
	}
}
