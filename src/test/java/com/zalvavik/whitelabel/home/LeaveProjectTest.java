/*
 * Checks Alice's own project list in USER scope with id 5. The list loads, and a reused row shows
 * its share button. The share carries the project's web link. Leaving "Coaching Lab" removes its
 * row on screen and on the server, where the users/5/bundles list goes from 2 entries to 1.
 */
package com.zalvavik.whitelabel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.topic.DeckTestCase;
import com.zalvavik.whitelabel.ui.ProjectListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LeaveProjectTest extends DeckTestCase {

	@Test
	public void leaveProjectAndShareItsLink() throws Exception {
		logIn("alice@example.com", "secret1");
		// No screen of this build opens the user's own project list; it is opened as declared.
		Intent vIntent = new Intent(App.getContext(), ProjectListActivity.class)
				.putExtras(ProjectListActivity.generateParameterBundle(APIConnector.ListScope.USER, "5"));
		ProjectListActivity vMine = Robolectric.buildActivity(ProjectListActivity.class, vIntent).setup().get();
		ListView vList = vMine.findViewById(android.R.id.list);
		waitFor("my projects", () -> visibleTexts(vList).contains("Coaching Lab"));
		// The server holds 2 projects for user 5 before leaving.
		assertEquals(2, stand("users/5/bundles").getJSONArray("list").length());
		// The list reuses the row of Coaching Lab (no share link) for Performance Academy: its share button shows.
		View vLab = row(vList, "Coaching Lab");
		// The position is kept so the "Coaching Lab" view can be bound back to its own row
		// afterward.
		int vLabPosition = vList.getPositionForView(vLab);
		// The "Coaching Lab" view is passed as convertView for "Performance Academy", and the
		// share button must become visible on it.
		assertTrue(vList.getAdapter().getView(vList.getPositionForView(row(vList, "Performance Academy")), vLab, vList).findViewById(R.id.rltBItemShare).isShown());
		// Binding back restores the "Coaching Lab" row before its buttons are used.
		vList.getAdapter().getView(vLabPosition, vLab, vList);

		row(vList, "Performance Academy").findViewById(R.id.rltBItemShare).performClick();
		// The share is wrapped in a chooser, and the real share intent sits in its EXTRA_INTENT.
		Intent vShare = started(vMine).getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the web base plus play/project?id=12.
		assertEquals(server.webBase() + "play/project?id=12", vShare.getStringExtra(Intent.EXTRA_TEXT));

		row(vList, "Coaching Lab").findViewById(R.id.btnRemoveUser).performClick();
		// The choice given is the confirm title with its question mark removed.
		choose(vMine.getString(R.string.txt_confirm_unjoin_project_title).replace("?", ""));
		// The positive button confirms leaving the project.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the row gone", () -> !visibleTexts(vList).contains("Coaching Lab"));
		// The server list is down to 1 project.
		assertEquals(1, stand("users/5/bundles").getJSONArray("list").length());
	}
}
