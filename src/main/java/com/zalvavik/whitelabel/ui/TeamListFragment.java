/*
 * Shows a list of teams for the scope given by the hosting list activity, optionally filtered by
 * search keywords. getData asks the API for the list, and the API replies through TeamHandler.
 * processMessage hands errors to handleException and results to displayData, which fills the list
 * through the base class and may broadcast that team creation is allowed. A receiver registered in
 * onCreate reloads the list when a team-created broadcast reports success, and onDestroy
 * unregisters it and shuts down the handler.
 */
package com.zalvavik.whitelabel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.TeamAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class TeamListFragment extends GTListFragment {

    public static final String TEAM_CREATED_IN_PROJECT; 
    public static final String GAME;
    public static final String TEAM_CREATE_ENABLED;

    static {
    	// Each getNext takes the next entry of the projection array, so the three keys are bound
    	// by position; swapping these assignments or reordering the array resource would mix up
    	// the keys.
    	ProjectionList pl = new ProjectionList(R.array.projection_get_team_create_enabled);
    	
        TEAM_CREATED_IN_PROJECT = pl.getNext();
    	GAME = pl.getNext();
    	TEAM_CREATE_ENABLED = pl.getNext();
    }
    
	private TeamHandler teamHandler = new TeamHandler(this);
	private TeamCreated teamCreated;	

	/**
	 * Receives API replies for this fragment through a weak reference, so a queued message does
	 * not keep a destroyed fragment reachable, and the message is dropped once the fragment is
	 * gone.
	 */
	public class TeamHandler extends PauseHandler {
		private final WeakReference<TeamListFragment> wrFragment;
		
		public TeamHandler( TeamListFragment fragment ) {
			wrFragment = new WeakReference<>( fragment );
		}
		
		/**
		 * Returns true for every message, whatever its contents.
		 */
		protected boolean storeMessage(Message message) {
			return true;
		}
		
		protected void processMessage(Message msg) {
			TeamListFragment fragment = wrFragment.get();
		    if (msg != null && msg.getData() != null && fragment != null) {
		    	
		        // An error and a result may arrive in the same bundle; the error is reported first
		        // and the result is still processed afterwards.
		        Exception e = ( Exception ) msg.getData().getSerializable( "error" );
		        
		        if( e != null ) {
		        	fragment.handleException( e );
		        }
		        
			    MultiMap result = ( MultiMap ) msg.getData().getSerializable( "result" );
			    
			    if( result != null ) {
			        // Any code other than 200 is passed to the logout check with its error text,
			        // yet the result is still displayed below.
			        if( result.getInt( C.api.keyName.code ) != 200 ) {
			    	    AppSession.logoutErrorCheck( result.getString( C.api.keyName.error ), false );
			        }
	
			        fragment.displayData( result );				        	
			    }
		    }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamCreated = new TeamCreated();
		// The API is given teamHandler, so replies to getTeamList come back through
		// TeamHandler.processMessage rather than as a return value.
		api = new API( teamHandler, getDataProjectionArray() );
		IntentFilter intentFilter = new IntentFilter("com.zalvavik.TEAM_CREATED");
		// The receiver is registered only while an activity is attached; onDestroy unregisters it
		// under the same check.
		if( getActivity() != null ) {
			getActivity().registerReceiver(teamCreated, intentFilter);
		}
	}
	
	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray( R.array.projection_get_team_list_extra );
	}
	
	@Override
	protected String getDefaultEmptyText() {
		// The search-specific empty text is used only when the parent is a TeamListActivity
		// holding non-null keywords; any other parent gets the plain text.
		if (parent != null && parent instanceof TeamListActivity && ((TeamListActivity)parent).getKeywords() != null) {
			return getString(R.string.txt_empty_search_teams);
		} else {
			return getString(R.string.txt_empty_teams);
		}
	}

	@Override
	protected String getDefaultLoadingText() {
		return getString( R.string.txt_loading );
	}

	@Override
	protected int getDefaultItemLimit() {
		return getResources().getInteger( R.integer.setting_itemlimit_default );
	}
	
	@Override
	protected boolean getData() {
		// The base class decides whether a fetch should happen; when it returns false nothing here
		// runs and the search banner is left as it is.
		boolean shouldRetrieve = super.getData();
		if(shouldRetrieve) {
			// Hides the search banner first, so it reappears only if this fetch carries keywords.
			resetQueryView();
			// No request is sent when the parent or its scope type is missing, though the banner
			// logic below still runs.
			if( listParent != null && listParent.getScopeType() != null ) {
				String keywords = null;
				if( listParent instanceof TeamListActivity ) {
					keywords = ((TeamListActivity)listParent).getKeywords();
				}
				api.setIgnoreError( true );
				api.getTeamList( listParent.getScopeType(), listParent.getScopeId(), keywords );
			}
			
			// Only a TeamListActivity has keywords; displayQuery later clears them, so the query
			// banner shows once per search.
			if (listParent instanceof TeamListActivity && ((TeamListActivity)listParent).getKeywords() != null) {
				displayQuery(((TeamListActivity)listParent).getKeywords());
			}
		}
		return shouldRetrieve;
	}

	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> itemData) {
		if( getView() != null ) {
			getView().setBackgroundColor( getResources().getColor( R.color.team_list_bg_color ));
		}
		// Rows are bound with the narrower team-list projection, while the API request uses the
		// extra projection from getDataProjectionArray.
		return new TeamAdapter( parent, R.layout.team_list_item, itemData, getStringArray( R.array.projection_get_team_list ), this );
	}

	@Override
	public void displayData( MultiMap returnData ) {
		super.displayData( returnData );
		MultiMap game = returnData.getMap( GAME );
		
		if( game != null ) {
			// A missing flag counts as false, so the broadcast goes out only when the game map is
			// present, creation is enabled and no team has been created in this project yet; the
			// extra sent is then always true.
			boolean teamCreatedInProject = returnData.containsKey(TEAM_CREATED_IN_PROJECT) ? returnData.getBoolean(TEAM_CREATED_IN_PROJECT) : false;
			
			boolean teamCreateEnabled = game.containsKey(TEAM_CREATE_ENABLED) ? game.getBoolean(TEAM_CREATE_ENABLED) : false;
	    	if( teamCreateEnabled && !teamCreatedInProject && getActivity() != null ) {
	    		Intent intent = new Intent();
	            intent.setAction("com.zalvavik.TEAM_CREATE_ENABLED");
	            intent.putExtra("addTeamEnabled", game.getBoolean( TEAM_CREATE_ENABLED ));
	            getActivity().sendBroadcast(intent);
	    	}
		}
	}

	@Override
	protected void onListItemSelected( MultiMap selected ) {
		//Show team profile
		gotoActivity( TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle( selected.getString( TeamAdapter.ID )));
	}
	private void resetQueryView()  {
		// The search banner lives in the parent of this fragment's view; without a parent both
		// banner methods return without changing anything.
		View filterView =(View)getView().getParent();
		if (filterView == null) return;
		View displayQuery = filterView.findViewById(R.id.txtSearchQuery);

		ComponentUtil.setVisibility(displayQuery, View.GONE);
	}

	private void displayQuery(String query)  {
		View filterView =(View)getView().getParent();
		if (filterView == null) return;
		TextView displayQuery = (TextView) filterView.findViewById(R.id.txtSearchQuery);
		if (displayQuery == null) return;
		ComponentUtil.setVisibility(displayQuery, View.VISIBLE);
		String text = String.format(getString(R.string.txt_search_results), query);
		ComponentUtil.setText(displayQuery, text);
		((TeamListActivity)listParent).setKeywords(null);
	}

	private class TeamCreated extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Only an extra of true triggers a reload; any other team-created broadcast is
			// ignored.
			boolean created = extras.getBoolean("teamCreated");
			if (created) {
				refresh();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered and the handler shut down before the base class tears the
		// fragment down.
		if( getActivity() != null && teamCreated != null ) {
			getActivity().unregisterReceiver(teamCreated);
		}
		if( teamHandler != null ) {
		    teamHandler.onDestroy();
		}
		super.onDestroy();
	}
}
