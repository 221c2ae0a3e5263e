package com.zalvavik.whitelabel.reward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTPagerFragment;
import com.zalvavik.whitelabel.ui.AchievementListActivity;
import com.zalvavik.whitelabel.ui.LeaderboardActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a person does on the leaderboard, store and achievement screens: tap what shows a text, follow the screen it opens. */
public abstract class RewardTestCase extends AppTestCase {

	protected static View screen(Activity aActivity) {
		return aActivity.getWindow().getDecorView();
	}


	protected static String shown(View aView) {
		return (aView == null) ? "" : String.join(" ", visibleTexts(aView));
	}

	protected static String shown(Fragment aFragment) {
		return (aFragment == null) ? "" : shown(aFragment.getView());
	}

	/** The period tabs of the leaderboard fragment aId. */
	protected static LeaderboardPagerAdapter tabs(LeaderboardActivity aBoard, int aId) {
		return (LeaderboardPagerAdapter) ((GTPagerFragment) aBoard.getSupportFragmentManager().findFragmentById(aId)).getmPagerAdapter();
	}

	protected void tap(View aRoot, String aText) throws Exception {
		waitFor("\"" + aText + "\"", () -> withText(aRoot, aText) != null);
		View vView = withText(aRoot, aText);
		while (!vView.isClickable() && !(vView.getParent() instanceof ListView)) {
			vView = (View) vView.getParent();
		}
		if (vView.getParent() instanceof ListView) {
			ListView vList = (ListView) vView.getParent();
			int vPosition = vList.getPositionForView(vView);
			vList.performItemClick(vView, vPosition, vList.getItemIdAtPosition(vPosition));
		} else {
			vView.performClick();
		}
		idle();
	}

	/** Waits for the app to ask for the screen; the request. */
	protected Intent started(Class<? extends Activity> aClass) throws Exception {
		Intent[] vStarted = new Intent[1];
		waitFor(aClass.getSimpleName() + " to start", () -> {
			for (Intent vNext; (vNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (aClass.getName().equals(vNext.getComponent().getClassName())) {
					vStarted[0] = vNext;
				}
			}
			return vStarted[0] != null;
		});
		return vStarted[0];
	}

	/** Waits for the app to ask for the screen and starts it, as the system does. */
	protected <T extends Activity> ActivityController<T> follow(Class<T> aClass) throws Exception {
		ActivityController<T> vController = Robolectric.buildActivity(aClass, started(aClass)).setup();
		idle();
		return vController;
	}

	/** Logs in and taps the home card's button. */
	protected <T extends Activity> ActivityController<T> fromHome(String aEmail, String aPassword, String aButton, Class<T> aClass) throws Exception {
		tap(screen(logIn(aEmail, aPassword)), aButton);
		return follow(aClass);
	}

	/** Confirms the open dialog, as its positive button does. */
	/** Logs Alice in and opens her achievements from her profile. */
	protected AchievementListActivity myAchievements() throws Exception {
		logIn("alice@example.com", "secret1").findViewById(R.id.ltHomeUserDetails).performClick();
		tap(screen(follow(UserProfileActivity.class).get()), "Achievements");
		return follow(AchievementListActivity.class).get();
	}

	protected void confirm() throws Exception {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The message of the alert dialog shown last, once one shows. */
	protected String alert() throws Exception {
		waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
