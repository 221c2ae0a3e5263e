package com.zalvavik.whitelabel.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** What a person does on the social screens: read texts, tap them, follow the screen a tap opens. */
abstract class SocialTestCase extends AppTestCase {

	private Intent started;



	/** The list row showing the text. */
	static View row(View aView, String aText) {
		View vRow = withText(aView, aText);
		while (!(vRow.getParent() instanceof ListView)) {
			vRow = (View) vRow.getParent();
		}
		return vRow;
	}

	/** The home card's button opening the topic. */
	static View topicButton(Activity aHome, String aTopicId) {
		return find(screen(aHome), v -> v.getId() == R.id.btnGameListCta && aTopicId.equals(v.getTag(R.string.key_id)));
	}

	static View screen(Activity aActivity) {
		return aActivity.getWindow().getDecorView();
	}

	void waitForText(Activity aActivity, String aText) throws Exception {
		waitFor("\"" + aText + "\"", () -> withText(screen(aActivity), aText) != null);
	}

	void tap(Activity aActivity, String aText) throws Exception {
		waitForText(aActivity, aText);
		withText(screen(aActivity), aText).performClick();
		idle();
	}

	/** Taps the list row showing the text. */
	void tapRow(Activity aActivity, String aText) throws Exception {
		waitForText(aActivity, aText);
		View vRow = row(screen(aActivity), aText);
		ListView vList = (ListView) vRow.getParent();
		int vPosition = vList.getPositionForView(vRow);
		vList.performItemClick(vRow, vPosition, vList.getItemIdAtPosition(vPosition));
		idle();
	}

	/** What the stand-in answers the signed-in user for the path. */
	String standin(String aPath) throws Exception {
		URLConnection vConnection = new URL(server.apiBase() + aPath).openConnection();
		vConnection.setRequestProperty("Authorization", "Bearer " + AppSession.curSessionKey());
		try (InputStream vIn = vConnection.getInputStream()) {
			return new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits for the app to start the screen and starts it, as the system does. */
	<T extends Activity> ActivityController<T> follow(Class<T> aClass) throws Exception {
		waitFor(aClass.getSimpleName() + " to start", () -> {
			for (Intent vNext; (vNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				started = aClass.getName().equals(vNext.getComponent().getClassName()) ? vNext : started;
			}
			return started != null;
		});
		Intent vIntent = started;
		started = null;
		return Robolectric.buildActivity(aClass, vIntent).setup();
	}

	/** Swipes the home deck along until the topic's card shows, opens the topic and swipes back. */
	TopicActivity openTopic(Activity aHome, String aTopicId) throws Exception {
		RecyclerView vDeck = aHome.findViewById(R.id.svHomeScreen);
		int[] vAt = {0};
		waitFor("the topic's card", () -> {
			if (topicButton(aHome, aTopicId) != null) {
				return true;
			}
			vDeck.scrollToPosition(vAt[0]++ % Math.max(1, (vDeck.getAdapter() == null) ? 1 : vDeck.getAdapter().getItemCount()));
			return false;
		});
		topicButton(aHome, aTopicId).performClick();
		vDeck.scrollToPosition(0);
		return follow(TopicActivity.class).get();
	}

	/** Opens topic 21 from home and shows its chat. */
	TopicActivity openTopicChat(Activity aHome) throws Exception {
		TopicActivity vTopic = openTopic(aHome, "21");
		tap(vTopic, vTopic.getString(R.string.sidemenu_chat));
		waitForText(vTopic, "Welcome to week 1, everyone!");
		return vTopic;
	}

	/** Posts the comment from the screen's box; its row, once the server lists it (with its id). */
	View post(Activity aActivity, String aText) throws Exception {
		((EditText) aActivity.findViewById(R.id.etTypeComment)).setText(aText);
		tap(aActivity, "Post");
		return listed(aActivity, aText);
	}

	/** The posted comment's row, once the server lists it (with its id). */
	View listed(Activity aActivity, String aText) throws Exception {
		waitFor("the comment as the server lists it", () -> withText(screen(aActivity), aText) != null
				&& row(screen(aActivity), aText).findViewById(R.id.btnCommentOverflow).getTag(R.string.key_id) != null);
		return row(screen(aActivity), aText);
	}

	/** The dialog item or button showing the text, tapped. */
	void tapInDialog(String aText) throws Exception {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog vDialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter vItems = (vDialog.getListView() == null) ? null : vDialog.getListView().getAdapter();
		for (int i = 0; vItems != null && i < vItems.getCount(); i++) {
			if (aText.equals(String.valueOf(vItems.getItem(i)))) {
				shadowOf(vDialog).clickOnItem(i);
				idle();
				return;
			}
		}
		for (int vButton : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			if (aText.equals(vDialog.getButton(vButton).getText().toString())) {
				vDialog.getButton(vButton).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("No \"" + aText + "\" in the dialog");
	}
}
