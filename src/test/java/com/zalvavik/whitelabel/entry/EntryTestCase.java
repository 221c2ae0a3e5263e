package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.URLHandlerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the OS and a person do at the app's entry points: hand it intents and services, read and tap what shows. */
abstract class EntryTestCase extends AppTestCase {

	/** The launcher activity of this run, to take it through pauses and resumes. */
	ActivityController<MainActivity> main;

	@Override
	protected ActivityController<MainActivity> launch() {
		return main = super.launch();
	}


	void waitForText(Activity aActivity, String aText) throws Exception {
		waitFor("\"" + aText + "\"", () -> withText(aActivity.getWindow().getDecorView(), aText) != null);
	}

	/** The list row showing the text. */
	View rowOf(Activity aActivity, String aText) throws Exception {
		waitForText(aActivity, aText);
		View vRow = withText(aActivity.getWindow().getDecorView(), aText);
		while (!(vRow.getParent() instanceof ListView)) {
			vRow = (View) vRow.getParent();
		}
		return vRow;
	}

	/** Taps the list row showing the text. */
	void tapRow(Activity aActivity, String aText) throws Exception {
		View vRow = rowOf(aActivity, aText);
		ListView vList = (ListView) vRow.getParent();
		int vPosition = vList.getPositionForView(vRow);
		vList.performItemClick(vRow, vPosition, vList.getItemIdAtPosition(vPosition));
		idle();
	}

	/** Taps the home card button with this text. */
	void tapHomeButton(String aText) throws Exception {
		waitFor("the \"" + aText + "\" button", () -> withText(main.get().getWindow().getDecorView(), aText) != null);
		withText(main.get().getWindow().getDecorView(), aText).performClick();
	}

	/** Taps the option with this text in the list dialog showing, then confirms the question that follows. */
	void chooseAndConfirm(String aOption) {
		AlertDialog vOptions = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < vOptions.getListView().getCount(); i++) {
			if (aOption.equals(String.valueOf(vOptions.getListView().getItemAtPosition(i)))) {
				shadowOf(vOptions).clickOnItem(i);
			}
		}
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static int drawableRes(View aImage) {
		return (((ImageView) aImage).getDrawable() == null) ? 0 : shadowOf(((ImageView) aImage).getDrawable()).getCreatedFromResId();
	}

	/** The intent of the screen the app asks for, once it has asked. */
	Intent started(Class<? extends Activity> aClass) throws Exception {
		Intent[] vLast = {null};
		waitFor(aClass.getSimpleName() + " to start", () -> {
			for (Intent v; (v = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				vLast[0] = v;
			}
			return vLast[0] != null && vLast[0].getComponent() != null && aClass.getName().equals(vLast[0].getComponent().getClassName());
		});
		return vLast[0];
	}

	/** Starts the screen the app asks for, as the system does. */
	<T extends Activity> ActivityController<T> follow(Class<T> aClass) throws Exception {
		return Robolectric.buildActivity(aClass, started(aClass)).setup();
	}

	/** Runs the service the app started last, as the system does. */
	static <T extends Service> ServiceController<T> followService(Class<T> aClass) {
		Intent vIntent = null, vNext;
		while ((vNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (vNext.getComponent() != null && vNext.getComponent().getClassName().equals(aClass.getName())) {
				vIntent = vNext;
			}
		}
		assertEquals(aClass.getName(), (vIntent == null) ? null : vIntent.getComponent().getClassName());
		return Robolectric.buildService(aClass, vIntent).create().startCommand(0, 1);
	}

	/** Hands a link to the app as the system does: to the activity whose intent filter takes it (null if none). */
	static URLHandlerActivity openLink(String aUri) {
		Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUri)).addCategory(Intent.CATEGORY_BROWSABLE);
		List<ResolveInfo> vTakers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(vIntent, 0);
		if (vTakers.isEmpty()) {
			return null;
		}
		assertEquals(URLHandlerActivity.class.getName(), vTakers.get(0).activityInfo.name);
		vIntent.setClass(RuntimeEnvironment.getApplication(), URLHandlerActivity.class);
		return Robolectric.buildActivity(URLHandlerActivity.class, vIntent).setup().get();
	}
}
