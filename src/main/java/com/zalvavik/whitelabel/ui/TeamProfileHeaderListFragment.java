/*
 * Shows a team's profile header above a list of its members, loaded through api with the scope id
 * and optional search keywords of the hosting TeamProfileActivity. displayData hands each response
 * to the superclass for the list and to displayHeaderData, which fills the avatar, name,
 * description and points and stores the team id and the join/create flags in fields. Those flags
 * decide whether the overflow button appears and, in onClick, which options its dialog offers.
 * Join and leave requests report back to a TeamSettingHandler whose success path broadcasts the
 * new state and recreates the activity; onDestroy releases the last handler made.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.FollowerHeaderListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamProfileHeaderListFragment extends FollowerHeaderListFragment {

	/**
	 * These flags start false and are only written by displayHeaderData; onClick reads them to
	 * build the option list, so they must be set before the overflow button can do anything
	 * useful.
	 */
	boolean joined = false;
	boolean teamJoinedInProject = false;
	boolean teamCreator = false;
	boolean teamCreateEnabled = false;
	boolean teamJoinedEnabled = false;
	/**
	 * Stays 0 until a team map is shown; onClick puts it into web URLs and join or leave calls.
	 */
	long teamId = 0;

	/**
	 * Bundle key for the serialized MultiMap, which getHeaderListInitialData reads back.
	 */
	public static final String INITIAL_DATA = "listTeamPlayers.initialData"; 

	public static final String JOINED;
	public static final String TEAM_JOINED_IN_PROJECT;
	public static final String TEAM_CREATOR;
	public static final String GAME;
	public static final String TEAM_JOIN_ENABLED;
	public static final String TEAM_CREATE_ENABLED;
	public static final String TEAM;
	public static final String TEAM_ID;
	public static final String TEAM_IMAGE;
	public static final String TEAM_NAME;
	public static final String TEAM_DESC;
	public static final String TEAM_POINTS;
	public static final String USERS;
	public static final String USER_ID;
	public static final String USER_NAME; 
	public static final String USER_PHOTO_SML;
	public static final String USER_PHOTO_LRG; 
	public static final String USER_FOLLOWED; 

	static {
		// Each key comes from a successive getNext call, so the order of these assignments is tied
		// to the order of entries in the projection array resource; reordering either side changes
		// which key each constant holds.
		ProjectionList projection = new ProjectionList(R.array.projection_get_team_profile);
		JOINED = projection.getNext();
		TEAM_JOINED_IN_PROJECT = projection.getNext();
		TEAM_CREATOR = projection.getNext();
		GAME = projection.getNext();
		TEAM_JOIN_ENABLED = projection.getNext();
		TEAM_CREATE_ENABLED = projection.getNext();
		TEAM = projection.getNext();
		TEAM_ID = projection.getNext();
		TEAM_IMAGE = projection.getNext();
		TEAM_NAME = projection.getNext();
		TEAM_DESC = projection.getNext();
		TEAM_POINTS = projection.getNext();
		USERS = projection.getNext();
		USER_ID = projection.getNext();
		USER_NAME = projection.getNext();
		USER_PHOTO_SML = projection.getNext();
		USER_PHOTO_LRG = projection.getNext();
		USER_FOLLOWED = projection.getNext();	
	}

	public static TeamProfileHeaderListFragment newInstance(MultiMap initialData) {
		TeamProfileHeaderListFragment fragment = new TeamProfileHeaderListFragment();
		Bundle args = new Bundle(1);
		args.putSerializable(INITIAL_DATA, initialData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> list) {
		// Uses super.getDataProjectionArray() on purpose, because this class's override returns
		// the header projection and list rows need the superclass keys.
		return new FollowerHeaderListAdapter(parent , R.layout.follower_list_item, list, super.getDataProjectionArray(), this);
	}

	@Override
	protected String[] getDataProjectionArray() {
		// Any superclass code that calls getDataProjectionArray gets the header keys, while the
		// adapter above bypasses this override.
		return getHeaderDataProjectionArray();
	}

	@Override
	protected boolean getData() {		
		boolean succ = true;
		// When the api needs a session and nobody is logged in, no request is sent and false is
		// returned.
		if (api.isUseSession() && !AppSession.isLoggedIn()) {
			succ = false;
		}
		// Set whatever succ is, so errors are ignored even when no request follows.
		api.setIgnoreError(true);

		if (succ) {
			resetQueryView();
			// The cast assumes the host is a TeamProfileActivity; any other host throws
			// ClassCastException here.
			api.getTeam(listParent.getScopeId(), ((TeamProfileActivity) listParent).getKeywords());
			if (((TeamProfileActivity) listParent).getKeywords() != null)
				displayQuery(((TeamProfileActivity) listParent).getKeywords());
		}
		return succ;
	}

	/**
	 * Shows the search label with the query and hides the not-found text; the host's keywords are
	 * cleared only when the label view exists, so a later getData runs without them.
	 */
	private void displayQuery(String query) {
		final View v = getView();
		if (v == null) return;
		final TextView txtSearchQuery = (TextView) v.findViewById(R.id.txtSearchQuery);
		if (txtSearchQuery != null) {
			ComponentUtil.setVisibility(txtSearchQuery, TextView.VISIBLE);
			ComponentUtil.setText(txtSearchQuery, String.format(getString(R.string.txt_search_results), query));
			ComponentUtil.setVisibility(v, R.id.txtUserNotFound, TextView.GONE);
			((TeamProfileActivity) listParent).setKeywords(null);
		}
	}

	@Override
	public void displayData(final MultiMap data) {
		super.displayData(data);
		displayHeaderData(data);
	}

	/**
	 * Handles the reply to a join or leave request; isJoin picks the toast and the teamJoined
	 * extra, and a positive eventActionNameResId is sent as an analytics event on success.
	 */
	public class TeamSettingHandler extends PauseHandler {
		private int eventActionNameResId = -1;
		private boolean isJoin = false;
		
		public TeamSettingHandler(int eventActionNameResId, boolean isJoin){
			super();
			this.eventActionNameResId = eventActionNameResId;
			this.isJoin = isJoin;
		}
		
		@Override
		protected boolean storeMessage(final Message msg) {
			return false;
		}

		@Override
		protected void processMessage(Message msg) {
			if (msg == null || msg.getData() == null) return;

			// Error and result are read separately, so one message can both report an exception
			// and still go through the result branch.
			Exception e = (Exception) msg.getData().getSerializable("error");
			if (e != null) {
				App.resolveException(GTException.wrapException(e));
			}

			MultiMap result = (MultiMap) msg.getData().getSerializable("result");
			if (result != null) {
				final int code = result.getInt(C.api.keyName.code);
				// Only code 200 counts as success; any other code passes the error string, when
				// present, to logoutErrorCheck.
				if (code == 200) {
					if(eventActionNameResId>0){
						App.sendAnalyticsEventActionHit(eventActionNameResId);
					}
					Intent msgIntent = new Intent();
					msgIntent.setAction("com.zalvavik.TEAM_JOINED"); 
					msgIntent.putExtra("teamJoined", isJoin);
					if(isJoin)	App.toastMsg("Team Joined");
					else	App.toastMsg("Team UnJoined");
					// The activity may be gone when the reply arrives; then the broadcast and
					// recreate are skipped, though the analytics hit and toast have already run.
					if(getActivity() != null){
						getActivity().sendBroadcast(msgIntent);
						// Recreating reloads the screen so the header flags reflect the new
						// membership; the zero transition suppresses the animation.
						getActivity().recreate();
						getActivity().overridePendingTransition(0, 0);
					}
				} else {
					String error = result.getString(C.api.keyName.error);
					if(error!=null)	AppSession.logoutErrorCheck(error, true);
				}
			}
		}
	};
	
	/**
	 * Holds only the latest handler, so a second request replaces the reference and onDestroy
	 * releases just that one.
	 */
	private TeamSettingHandler tsh = null;
	
	@Override
	public void displayHeaderData(final MultiMap data) {
		if(data == null)	return;
		final View view = getView();
		if(view == null)	return;

		final ImageView imgTeamAvatar = (ImageView) view.findViewById(R.id.imgTeamAvatar);
		final TextView txtName = (TextView) view.findViewById(R.id.txtTeamName);
		final TextView txtDesc = (TextView) view.findViewById(R.id.txtTeamDesc);
		final TextView txtTeamPoints = (TextView) view.findViewById(R.id.txtTeamPoints);

		// Both the avatar and the name view must exist; otherwise teamId and all header text stay
		// unchanged.
		if(imgTeamAvatar != null && txtName != null){
			MultiMap team = data.getMap(TEAM);
			if(team!=null){
				teamId = team.getLong(TEAM_ID);
				
				String url = team.getString(TEAM_IMAGE);
				if(!TextUtils.isEmpty(url))	DisplayUtil.bindUrlImage(imgTeamAvatar, url, R.drawable.placeholder_user_avatar, getActivity());
				imgTeamAvatar.setClipToOutline(true);

				ComponentUtil.setText(txtName, team , TEAM_NAME);
				ComponentUtil.setText(txtDesc, team , TEAM_DESC);
				ComponentUtil.setText(txtTeamPoints, team , TEAM_POINTS);
			}
		}

		MultiMap game = data.getMap(GAME);

		if(game!=null){
			// Flags are refreshed only when the game map has at least one of the two keys; without
			// them the old values and button state remain.
			if(game.containsKey(TEAM_CREATE_ENABLED) || game.containsKey(TEAM_JOIN_ENABLED)){
				
				joined = data.getBoolean(JOINED);
				teamJoinedInProject = data.getBoolean(TEAM_JOINED_IN_PROJECT);
				
				teamCreateEnabled = game.getBoolean(TEAM_CREATE_ENABLED);
				teamJoinedEnabled = game.getBoolean(TEAM_JOIN_ENABLED);
				
				// teamCreator changes only when the key is present, so an earlier true survives a
				// response that lacks it.
				if(data.containsKey(TEAM_CREATOR)){
					teamCreator = data.getBoolean(TEAM_CREATOR);
				}
				
				// Matches the option rules in onClick, so the button shows only when at least one
				// option will be listed; e.g. join enabled, not joined, already in a team in the
				// project and not creator gives false and the button stays hidden. Once shown it
				// is never hidden again here.
				if((teamCreateEnabled && teamCreator) || (teamJoinedEnabled && (!teamJoinedInProject||joined))){
					ImageButton btnTeamSettings = (ImageButton) view.findViewById(R.id.btnTeamProfileOverflow);
					btnTeamSettings.setVisibility(View.VISIBLE);
					btnTeamSettings.setOnClickListener(this);	
				}
			}
		}
		
	}

	@Override
	public String[] getHeaderDataProjectionArray() {
		return getStringArray(R.array.projection_get_team_profile);
	}

	@Override
	public MultiMap getHeaderListInitialData() {
		Bundle args = getArguments();
		// With no arguments there is no initial data and null is returned.
		if (args == null) return null;
		return MultiMap.getMultiMapFromSerializable(args.getSerializable(INITIAL_DATA));
	}

	@Override
	public void handleAPIError(int status, String data) {
		super.handleAPIError(status, data);
		// A 500 status is shown like an empty list, so the not-found text appears.
		if (status == 500) onEmptyListRetrieved();
	}

	@Override
	protected void onEmptyListRetrieved() {
		final View v = getView();
		if (v == null) return;
		// The search label's visibility picks the message: hidden means an empty team, visible
		// means a search with no matches. The label view must exist, or this line throws.
		if (v.findViewById(R.id.txtSearchQuery).getVisibility() == TextView.GONE) {
			final TextView txtUserNotFound = (TextView) v.findViewById(R.id.txtUserNotFound);
			ComponentUtil.setVisibility(txtUserNotFound, TextView.VISIBLE);
			ComponentUtil.setText(txtUserNotFound, getString(R.string.txt_empty_team_members));
		} else {
			final TextView txtUserNotFound = (TextView) v.findViewById(R.id.txtUserNotFound);
			ComponentUtil.setVisibility(txtUserNotFound, TextView.VISIBLE);
			ComponentUtil.setText(txtUserNotFound, getString(R.string.txt_empty_search_users));
		}
	}

	private void resetQueryView() {
		final View v = getView();
		if (v == null) return;
		ComponentUtil.setVisibility(v.findViewById(R.id.txtSearchQuery), TextView.GONE);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		
		case R.id.btnTeamProfileOverflow: {
			final Context context = getContext();
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final ArrayList<String> teamProfileSettings = new ArrayList<>();
			
			// The update option needs both team creation enabled and the user being the creator.
			if(teamCreateEnabled && teamCreator)	teamProfileSettings.add(getResources().getString(R.string.option_update_team));
			
			if(teamJoinedEnabled){
				// Members get invite and leave; non-members get join only if they are not already
				// in a team within the project.
				if(joined){
					teamProfileSettings.add(getResources().getString(R.string.option_invite_player));
					teamProfileSettings.add(getResources().getString(R.string.option_leave_team));
				}
				else if(!teamJoinedInProject){
					teamProfileSettings.add(getResources().getString(R.string.option_join_team));
				}
			}
			
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(parent, R.layout.generic_list_item, teamProfileSettings);
			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					// The chosen row is matched by its text against the string resources, so two
					// options with the same text would both take the first matching branch.
					final String option = teamProfileSettings.get(position);
					final Bundle args = new Bundle();
					final HashMap<String, Object> params = new HashMap<>();
					if(option.equals(getResources().getString(R.string.option_update_team))) {
						args.putString("title", "Team Invitation");
						// The team id is the only URL parameter; the web page opens with the
						// authorization header flag set.
						params.put(getString(R.string.webapi_url_param_team_id), teamId);
						final String url = URLUtil.buildUrl(
								getString(R.string.web_url_https)
								, getString(R.string.web_url_domain)
								, getString(R.string.web_url_action_team_update)
								, params
								);
						args.putBoolean("useAuthorizationHeader", true);
						args.putString("url", url);
						LogUtil.log("Update Team Team URL", url);
						gotoActivity(PopupWebviewActivity.class, args);
					} 
					else if (option.equals(getResources().getString(R.string.option_invite_player))) {
						args.putString("title", "Team Invitation");
						params.put(getString(R.string.webapi_url_param_team_id), teamId);
						final String url = URLUtil.buildUrl(
								getString(R.string.web_url_https)
								, getString(R.string.web_url_domain)
								, getString(R.string.web_url_action_team_invite)
								, params
								);
						args.putBoolean("useAuthorizationHeader", true);
						args.putString("url", url);
						LogUtil.log("Invite Team URL", url);
						gotoActivity(PopupWebviewActivity.class, args);
					}
					else if (option.equals(getResources().getString(R.string.option_leave_team))) {
						App.sendAnalyticsEventActionHit(R.string.analytics_key_event_join_unjoin_team_start);	
						// The start event is sent before the request and the handler carries the
						// finish event; false marks a leave.
						tsh = new TeamSettingHandler(R.string.analytics_key_event_join_unjoin_team_finish,false);
						(new API(tsh)).doUnJoinTeam(String.valueOf(teamId));	
					}
					else if (option.equals(getResources().getString(R.string.option_join_team))) {
						App.sendAnalyticsEventActionHit(R.string.analytics_key_event_join_unjoin_team_start);
						// Same flow as leaving, with true so the handler reports a join.
						tsh = new TeamSettingHandler(R.string.analytics_key_event_join_unjoin_team_finish,true);
						(new API(tsh)).doJoinTeam(String.valueOf(teamId));	
					}
				}
			});
			builder.show();

			break;
		}
		// Clicks on any other view go to the superclass handler.
		default: super.onClick(v);
		}

	}
	
	@Override
	public void onDestroy() {
		// Releases the pending handler before the fragment is torn down, so late replies reach no
		// destroyed fragment.
		if(tsh!=null)	tsh.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public int getHeaderLayoutElementId() {
		// Id of the header element inside the layout returned by getHeaderLayoutId.
		return R.id.ltTeamProfileHeader;
	}

	@Override
	public int getHeaderLayoutId() {
		return R.layout.team_profile_header_list;
	}


}
