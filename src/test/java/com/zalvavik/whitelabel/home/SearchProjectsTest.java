package com.zalvavik.whitelabel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.topic.DeckTestCase;
import com.zalvavik.whitelabel.ui.ProjectListActivity;
import com.zalvavik.whitelabel.ui.ProjectSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchProjectsTest extends DeckTestCase {

	@Test
	public void searchProjects() throws Exception {
		logIn("alice@example.com", "secret1");
		// No screen of this build opens the user's own project list or the search screen; they are opened as declared.
		Intent vIntent = new Intent(App.getContext(), ProjectListActivity.class)
				.putExtras(ProjectListActivity.generateParameterBundle(APIConnector.ListScope.USER, "5"));
		ActivityController<ProjectListActivity> vMine = Robolectric.buildActivity(ProjectListActivity.class, vIntent).setup();
		ListView vList = vMine.get().findViewById(android.R.id.list);
		waitFor("my projects", () -> visibleTexts(vList).contains("Performance Academy"));
		shadowOf(vMine.get()).clickMenuItem(R.id.option_search_projects);
		// The system search box ends here; it hands the typed words back to this searchable screen.
		vMine.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lab"));
		TextView vBanner = vMine.get().findViewById(R.id.txtSearchQuery);
		waitFor("the found project", () -> visibleTexts(vList).contains("Coaching Lab") && vBanner.isShown());
		assertFalse(visibleTexts(vList).contains("Performance Academy"));
		assertEquals(String.format(vMine.get().getString(R.string.txt_search_results), "lab"), vBanner.getText().toString());

		ProjectSearchActivity vSearch = Robolectric.buildActivity(ProjectSearchActivity.class).setup().get();
		ListView vFound = vSearch.findViewById(android.R.id.list);
		waitFor("all projects", () -> visibleTexts(vFound).contains("Coaching Lab"));
		((EditText) vSearch.findViewById(R.id.etProjectSearch)).setText("academy");
		vSearch.findViewById(R.id.btnProjectSearch).performClick();
		waitFor("the found project", () -> visibleTexts(vFound).contains("Performance Academy") && !visibleTexts(vFound).contains("Coaching Lab"));
		// A new row of my list, made after the search screen's list, still has its remove button.
		View vNew = vList.getAdapter().getView(vList.getPositionForView(row(vList, "Coaching Lab")), null, vList);
		assertEquals(View.VISIBLE, vNew.findViewById(R.id.btnRemoveUser).getVisibility());
	}
}
