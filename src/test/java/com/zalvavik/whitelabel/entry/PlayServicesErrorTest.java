package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.googleplayservices.GTGooglePlayServicesErrorActivity;
import com.zalvavik.whitelabel.service.location.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Play services are missing on this host; the location service (started for a location challenge) finds that out. */
public class PlayServicesErrorTest extends EntryTestCase {

	@Test
	public void fixGooglePlayServices() throws Exception {
		Robolectric.buildService(LocationService.class).create();
		GTGooglePlayServicesErrorActivity vError = follow(GTGooglePlayServicesErrorActivity.class).get();
		Dialog vDialog = ShadowDialog.getLatestDialog();
		assertTrue(vDialog.isShowing());

		// The person turns the offer down with the back key.
		vDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		vDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(App.isCancelledOnGooglePlayServicesError());
		assertTrue(vError.isFinishing());

		// The next location challenge starts the service again: the screen closes at once, showing nothing.
		Robolectric.buildService(LocationService.class).create();
		assertTrue(follow(GTGooglePlayServicesErrorActivity.class).get().isFinishing());
		assertSame(vDialog, ShadowDialog.getLatestDialog());

		// In a later run the person takes the dialog's button instead: the screen closes as well.
		App.setCancelledOnGooglePlayServicesError(false);
		Robolectric.buildService(LocationService.class).create();
		vError = follow(GTGooglePlayServicesErrorActivity.class).get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(App.isCancelledOnGooglePlayServicesError());
		assertTrue(vError.isFinishing());
	}
}
