/*
 * Signs in frank, whose first login starts the tour, and checks two things: the tour's start
 * button navigates up to MainActivity, and the home overflow menu's "About" choice opens the tour
 * again. The tour helper checks that a started intent targets TourActivity, builds the screen from
 * that intent, and asserts that its item scroller is shown. ShadowActivityClient stands in for the
 * system side of navigateUpTo and keeps the intent in a static field, which the test reads after
 * the click.
 */
package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TourActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A18: the tour opens on a first login (frank) and from the home menu's "About"; its start button leads home. */
@Config(shadows = TourTest.ShadowActivityClient.class)
public class TourTest extends AccountTestCase {

	@Test
	public void seeTheTour() throws Exception {
		MainActivity vHome = signIn("frank@example.com", "secret6").get();
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
		// next line can still take it.
		waitFor("the tour", () -> withCards(vHome) && shadowOf(vHome).peekNextStartedActivity() != null);
		TourActivity vTour = tour(shadowOf(vHome).getNextStartedActivity());
		vTour.findViewById(R.id.btnTourStartGame).performClick();
		// The start button's up navigation reaches the shadow's navigateUpTo, which stored its
		// intent in up, so the class name shows where the button leads.
		assertEquals(MainActivity.class.getName(), ShadowActivityClient.up.getComponent().getClassName());

		vHome.findViewById(R.id.btnHomeOverflow).performClick();
		// Lets the overflow menu dialog appear before choose looks for it.
		idle();
		choose(vHome.getString(R.string.option_about));
		tour(shadowOf(vHome).getNextStartedActivity());
	}

	private TourActivity tour(Intent aIntent) {
		assertEquals(TourActivity.class.getName(), aIntent.getComponent().getClassName());
		// setup creates, starts and resumes the screen; the idle after it runs posted work before
		// the visibility check.
		TourActivity vTour = Robolectric.buildActivity(TourActivity.class, aIntent).setup().get();
		idle();
		assertTrue(vTour.findViewById(R.id.svTourItems).isShown());
		return vTour;
	}

	/** The system side of Activity.navigateUpTo, which Robolectric leaves out: keeps the intent the screen moved up to. */
	@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
	public static class ShadowActivityClient {
		/**
		 * Static, so the test reads it through the class; each navigateUpTo call overwrites it
		 * with the latest intent.
		 */
		static Intent up;

		@Implementation
		protected boolean navigateUpTo(IBinder aToken, Intent aIntent, String aType, int aCode, Intent aData) {
			up = aIntent;
			// Returning true reports the up navigation as done.
			return true;
		}
	}
}
