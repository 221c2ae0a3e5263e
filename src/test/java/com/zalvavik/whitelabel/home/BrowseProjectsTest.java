/*
 * Checks the projects list in MASTER scope. It loads both projects, and tapping one starts the
 * topics list for that project, setting the app-wide bundle id to the project's id. The topics
 * screen is built from the intent the projects screen started. It is then cycled away and back to
 * check that it asks for alerts again.
 */
package com.zalvavik.whitelabel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.service.PopupService;
import com.zalvavik.whitelabel.topic.DeckTestCase;
import com.zalvavik.whitelabel.ui.ProjectListActivity;
import com.zalvavik.whitelabel.ui.TopicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BrowseProjectsTest extends DeckTestCase {

	@Test
	public void browseProjects() throws Exception {
		logIn("alice@example.com", "secret1");
		// Opened as a master build's "select quest" menu entry and topic up-navigation open it (this build has no master).
		Intent vIntent = new Intent(App.getContext(), ProjectListActivity.class)
				.putExtras(ProjectListActivity.generateParameterBundle(APIConnector.ListScope.MASTER, "1"));
		// generateParameterBundle packs the scope and id as extras, the same way the opening menu
		// would.
		ProjectListActivity vProjects = Robolectric.buildActivity(ProjectListActivity.class, vIntent).setup().get();
		ListView vList = vProjects.findViewById(android.R.id.list);
		// Both names must be visible together, so a list that has only partly loaded does not
		// pass.
		waitFor("the projects", () -> visibleTexts(vList).contains("Performance Academy") && visibleTexts(vList).contains("Coaching Lab"));

		tapRow(vList, "Coaching Lab");
		// Building from the intent that vProjects started gives the topics screen the real extras
		// from the tap.
		ActivityController<TopicListActivity> vTopics = Robolectric.buildActivity(TopicListActivity.class, started(vProjects)).setup();
		// The tap on "Coaching Lab" set the app-wide bundle id to 13, which the topics list then
		// uses as its scope id.
		assertEquals(13, App.getBundleId());
		assertEquals("13", vTopics.get().getScopeId());
		// Back on the topics after another screen, they ask for server alerts again.
		vTopics.pause().stop().start().resume();
		// After the resume, PopupService reports that it is bound again.
		assertTrue(PopupService.isServiceBinded());
	}
}
