/*
 * Checks searching as the system routes it. search reads the manifest metadata of the current
 * screen to find the searchable screen and builds the ACTION_SEARCH intent for it. The test
 * searches from home into the challenge list, then again from that list, then from the players
 * list. Each search must replace the earlier results, and a list's title becomes the latest query.
 */
package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zalvavik.whitelabel.ui.ChallengeListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.UserListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SystemSearchTest extends EntryTestCase {

	/** What the system's search UI sends for a query typed on a screen: ACTION_SEARCH to the screen its manifest entry names searchable. */
	private static Intent search(Activity aFrom, String aQuery) throws Exception {
		PackageManager vPm = aFrom.getPackageManager();
		ActivityInfo vFrom = vPm.getActivityInfo(aFrom.getComponentName(), PackageManager.GET_META_DATA);
		// A screen that is itself searchable takes its own searches; any other screen uses its
		// default_searchable entry.
		String vTarget = vFrom.metaData.containsKey("android.app.searchable") ? vFrom.name : vFrom.metaData.getString("android.app.default_searchable");
		// Manifest names that start with "." are relative to the package and get the package name
		// prefixed; full names are kept as they are.
		ComponentName vName = new ComponentName(aFrom.getPackageName(), vTarget.startsWith(".") ? aFrom.getPackageName() + vTarget : vTarget);
		// getInt returns 0 when the key is absent, so a nonzero value means the target declares a
		// searchable configuration resource.
		assertNotEquals(0, vPm.getActivityInfo(vName, PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
		boolean vTaken = false;
		// The target must also have an ACTION_SEARCH intent filter inside this package; vTaken
		// records whether any matching activity is the target.
		for (ResolveInfo v : vPm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH).setPackage(aFrom.getPackageName()), 0)) {
			vTaken |= v.activityInfo.name.equals(vName.getClassName());
		}
		assertTrue(vTaken);
		// The query goes in SearchManager.QUERY, where the system's search UI puts it.
		return new Intent(Intent.ACTION_SEARCH).setComponent(vName).putExtra(SearchManager.QUERY, aQuery);
	}

	@Test
	public void searchFromHomeAndFromAList() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		// The search intent becomes the launch intent of a fresh ChallengeListActivity.
		ActivityController<ChallengeListActivity> vChallenges = Robolectric.buildActivity(ChallengeListActivity.class, search(vHome, "quiz")).setup();
		waitForText(vChallenges.get(), "Muscle quiz");
		// The "quiz" results leave out unrelated challenges such as "Introduce yourself".
		assertNull(withText(vChallenges.get().getWindow().getDecorView(), "Introduce yourself"));
		// A search started from the list itself arrives through newIntent, on the same activity
		// instance.
		vChallenges.newIntent(search(vChallenges.get(), "field"));
		// The test waits for the old result to disappear first, so "Rules quiz" is known to come
		// from the new query.
		waitFor("the second search's result", () -> withText(vChallenges.get().getWindow().getDecorView(), "Muscle quiz") == null);
		waitForText(vChallenges.get(), "Rules quiz");
		// The action bar title now shows the latest query.
		assertEquals("field", vChallenges.get().getSupportActionBar().getTitle());

		tapHomeButton("players");
		ActivityController<UserListActivity> vPlayers = follow(UserListActivity.class);
		waitForText(vPlayers.get(), "Dave Dixon");
		// On the players list too, a new search arrives through newIntent; "Dave Dixon"
		// disappearing shows that the "bob" results replaced the list.
		vPlayers.newIntent(search(vPlayers.get(), "bob"));
		waitFor("the search result", () -> withText(vPlayers.get().getWindow().getDecorView(), "Dave Dixon") == null);
		waitForText(vPlayers.get(), "Bob Baker");
	}
}
