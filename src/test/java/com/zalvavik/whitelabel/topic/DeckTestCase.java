package com.zalvavik.whitelabel.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.AppTestCase;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Helpers for the topic card deck, its menus and the screens it opens. */
public abstract class DeckTestCase extends AppTestCase {

	/**
	 * Swipes (drags a little, then flings) the deck one card on at a time until the card at aPosition is in front; returns it.
	 * A swipe may be lost when the deck reloads its cards meanwhile (it may ask for them twice); then it swipes again.
	 */
	protected View swipeTo(Activity aActivity, int aPosition) throws Exception {
		RecyclerView vDeck = aActivity.findViewById(R.id.svHomeScreen);
		waitFor("the cards", () -> vDeck.isShown() && vDeck.getChildCount() > 0);
		for (int n = 0; current(vDeck) < aPosition; n++) {
			assertTrue("The deck does not move on to card " + aPosition, n < 4 * aPosition);
			vDeck.scrollBy(vDeck.getWidth() / 8, 0);
			vDeck.fling(2000, 0);
			waitFor("the deck to settle", () -> current(vDeck) >= 0);
		}
		return vDeck.findViewHolderForAdapterPosition(aPosition).itemView;
	}

	/** Logs Alice in and opens the topic of the home deck's first topic card (Week 1: Basics) from its button. */
	protected TopicActivity openTopicCard() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		swipeTo(vHome, 2).findViewById(R.id.btnGameListCta).performClick();
		return follow(vHome, TopicActivity.class);
	}

	private static int current(RecyclerView aDeck) {
		View vFront = aDeck.findChildViewUnder(aDeck.getWidth() / 2f, aDeck.getHeight() / 2f);
		return (vFront == null || aDeck.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) ? -1 : aDeck.getChildAdapterPosition(vFront);
	}

	/** Taps the entry of the open dialog list that shows aLabel. */
	protected void choose(String aLabel) throws Exception {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog vDialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView vList = vDialog.getListView();
		for (int i = 0; i < vList.getCount(); i++) {
			if (texts(vList.getAdapter().getView(i, null, vList)).contains(aLabel)) {
				vList.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("No entry " + aLabel);
	}

	private static String texts(View aView) {
		StringBuilder vTexts = new StringBuilder(aView instanceof TextView ? ((TextView) aView).getText() + "\n" : "");
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			vTexts.append(texts(((ViewGroup) aView).getChildAt(i)));
		}
		return vTexts.toString();
	}

	/** The row of the list that shows aText. */
	protected static View row(ListView aList, String aText) {
		for (int i = 0; i < aList.getChildCount(); i++) {
			if (visibleTexts(aList.getChildAt(i)).contains(aText)) return aList.getChildAt(i);
		}
		return null;
	}

	/** Taps the row of the list that shows aText. */
	protected static void tapRow(ListView aList, String aText) {
		View vRow = row(aList, aText);
		aList.performItemClick(vRow, aList.getPositionForView(vRow), 0);
	}

	/** Starts the screen the activity asked for, as the system does, after checking its class. */
	protected <T extends Activity> T follow(Activity aFrom, Class<T> aClass) throws Exception {
		Intent vIntent = started(aFrom);
		assertEquals(aClass.getName(), vIntent.getComponent().getClassName());
		T vActivity = Robolectric.buildActivity(aClass, vIntent).setup().get();
		idle();
		return vActivity;
	}

	protected Intent started(Activity aFrom) throws Exception {
		waitFor("a started screen", () -> shadowOf(aFrom).peekNextStartedActivity() != null);
		return shadowOf(aFrom).getNextStartedActivity();
	}

	/** What the stand-in answers the signed-in user for aPath (as the app would ask it). */
	protected JSONObject stand(String aPath) throws Exception {
		HttpURLConnection vConnection = (HttpURLConnection) new URL(server.apiBase() + aPath).openConnection();
		vConnection.setRequestProperty("Authorization", "Bearer " + AppSession.curSessionKey());
		try (java.io.InputStream vIn = vConnection.getInputStream()) {
			return new JSONObject(new String(vIn.readAllBytes(), "UTF-8"));
		}
	}

	/** The topic aId of the stand-in's topic list of project aBundle. */
	protected JSONObject topic(int aBundle, int aId) throws Exception {
		org.json.JSONArray vList = stand("bundles/" + aBundle + "/games").getJSONArray("list");
		for (int i = 0; i < vList.length(); i++) {
			if (vList.getJSONObject(i).getInt("id") == aId) return vList.getJSONObject(i);
		}
		return null;
	}
}
