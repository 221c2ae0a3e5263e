/*
 * Lists the comments for the parent screen's scope and lets the user post a comment, delete one
 * through an overflow menu, open a reply thread, or open the author's profile. Posting and
 * deleting go through API calls whose replies land in PauseHandler subclasses that hold the
 * fragment only weakly; a success reply refreshes the list. A post reply that awards points shows
 * a "+N" popup and may open AchievementUnlockedActivity. The attemptRefresh flag makes onResume
 * reload the list after returning from a thread or achievement screen.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.CommentAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentListFragment extends GTListFragment {

	/**
	 * Set in onCreateView; onActivityCreated, onClick and updateComments all look up their child
	 * views through it.
	 */
	View rootView;
	/**
	 * Blocks a second post while set. It is set just before the post request and cleared by
	 * updateComments right after the request is issued.
	 */
	private boolean isCommenting = false;
	private DeleteCommentHandler dch = null;
	private CommentClaimHandler cch = null;
	private String scope = null;
	/**
	 * The three achievement fields are filled from the first achievement in a post reply and read
	 * by moveToAchievement.
	 */
	private String achievementDesc;
	private String achievementImg;
	/**
	 * When set, the next onResume refreshes the list once and clears the flag.
	 */
	private boolean attemptRefresh = false;
	private String achievementName;

	@Override
	protected String getAnalyticsScreenName() {
		// listParent may not be attached yet, or have no scope, in which case no screen name is
		// reported.
		if (listParent == null || listParent.getScopeType() == null) {
			return null;
		}
		switch (listParent.getScopeType()) {
			case CHALLENGE:
				return getString(R.string.analytics_key_view_challenge_comments);
			case CLAIM:
				return getString(R.string.analytics_key_view_completion_comments);
			default:
				return null;
		}
	}

	/**
	 * Always returns an empty bundle, whatever data is passed in.
	 */
	public static Bundle generateItemDisplayBundle(MultiMap data) {
		return new Bundle();
	}

	
	/**
	 * Receives the delete-comment reply. The fragment is held through a WeakReference, so a
	 * pending reply does not keep a destroyed fragment alive.
	 */
	public static class DeleteCommentHandler extends PauseHandler {

		private final WeakReference<CommentListFragment> fragmentWR;

		DeleteCommentHandler(CommentListFragment fragment) {
			fragmentWR = new WeakReference<>(fragment);
		}

		/**
		 * Reply handling: a serialized "error" goes to handleException, a result with code 200
		 * refreshes the list, and any other code passes its error text to
		 * AppSession.logoutErrorCheck.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void processMessage(Message msg) {

			CommentListFragment fragment = fragmentWR.get();

			if( msg == null || msg.getData() == null ||
					fragment == null)
				return;

			//failure to update, so we exit
			Exception e = (Exception) msg.getData().getSerializable("error");

			if (e != null) {
				fragment.handleException(e);
				return;
			} else if (msg.getData() == null ) {
				return;
			}

			MultiMap comment = (MultiMap) msg.getData().getSerializable("result");
			if (comment == null) return;
			
			if( comment.getInt(C.api.keyName.code ) == 200 )
				fragment.refresh();
			else {
				String errorMessage =  comment.getString(C.api.keyName.error);
				if( errorMessage != null)
					AppSession.logoutErrorCheck(errorMessage,true);

			}
				
		}

		@Override
		protected boolean storeMessage(Message msg) {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout includes the comment entry box and post button above the list.
		rootView = createListView( R.layout.comment_post_fragment, inflater, container );
		return rootView;
	}


	@Override
	public void onActivityCreated( Bundle state ) {
		// The post button shares onClick with the row views, since the adapter is created with
		// this fragment as its listener.
		rootView.findViewById(R.id.btPostComment).setOnClickListener(this);
		super.onActivityCreated( state );
	}
	
	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_comment_list);
	}

	@Override
	protected String getDefaultEmptyText() {
		return getString(R.string.txt_empty_comments);
	}

	@Override
	protected String getDefaultLoadingText() {
		return getString(R.string.txt_loading);
	}

	@Override
	protected int getDefaultItemLimit() {
		return getResources().getInteger(R.integer.setting_itemlimit_comments);
	}


	@Override
	protected boolean getData() {

		// The comment request is sent only if the base class accepts the fetch. It is scoped when
		// the parent has a scope type and unscoped otherwise.
		boolean success = super.getData();

		if(success){
			if( listParent.getScopeType() != null ) {
				api.getCommentList( listParent.getScopeType(), listParent.getScopeId() );
				scope = convertScope(listParent.getScopeType().name());
			}
			else {
				api.getCommentList();
			}
		}
		return success;
	}

	/**
	 * Maps enum names to API scope words, for example "CLAIM" to "completion". Any other name
	 * yields null.
	 */
	private String convertScope(String scopeName) {
		switch ( scopeName ) {
			case "CHALLENGE":	return "challenge";
			case "GAME": return "topic";
			case "CLAIM": return "completion";
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> dataList) {
		// The adapter receives the scope id and subscribes to events; onDestroy unsubscribes it.
		CommentAdapter commentAdapter = new CommentAdapter(this.parent,
				R.layout.comment_list_item,
				dataList, getDataProjectionArray(), this);
		commentAdapter.setScopeId(listParent.getScopeId());
		commentAdapter.subscribeToEvents();
		return commentAdapter;
	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		
		final int id = v.getId();

		// deal with item tags
		if( isListItem( v.getTag() ) ) {

			// Row views carry their list position as their tag, and the position is used to fetch
			// the row's MultiMap.
			int itemPosition = (Integer) v.getTag();

			//get the item selected 
			ListView lv = this.getListView();
			MultiMap selectedListItem 
			= (MultiMap) lv.getItemAtPosition(itemPosition);
			if ( selectedListItem == null )	return;

			if( id == R.id.txtCommentUserName || id == R.id.imgCommentUserPhoto ) {
				gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(selectedListItem.getString(CommentAdapter.USER_ID)));
				return;
			}
		}

		// Posting flow: guard against a second post, send a start event for the scope, reject
		// blank text with a toast, send the request, then hide the keyboard.
		if(id == R.id.btPostComment) {
			if (isCommenting)
				return;

			//fire off a comment button tag
			int eventId = 0;
			// A list without a scope type has no start event.
			if (listParent.getScopeType() != null) switch (listParent.getScopeType()) {
				// A scope with no matching case leaves eventId at 0, so no start event is sent.
				case CHALLENGE: eventId = R.string.analytics_key_event_challenge_comment_start;break;
				case CLAIM: eventId = R.string.analytics_key_event_completion_comment_start; break;
				case GAME: eventId = R.string.analytics_key_event_game_comment_start; break; }
			if (eventId > 0) {
				App.sendAnalyticsEventActionHit(eventId);
			}

			EditText commentFld = (EditText) rootView.findViewById(R.id.etTypeComment);
			String comment = commentFld.getText().toString();

			//make sure comment is not just empty spaces
			if(!comment.trim().equals("")) {
				// Text made only of whitespace never gets here, so the guard is set only for a
				// real request.
				isCommenting = true;

				// The handler keeps the root view and the posted text for the points popup and the
				// completion event.
				cch = new CommentClaimHandler(this, v.getRootView(), comment);
				// The scope is sent as the lower-cased enum name, for example CHALLENGE becomes
				// "challenge", or null when there is no scope.
				new API(cch, getStringArray(R.array.projection_do_comment))
						.doComment(listParent.getScopeType() == null ? null : listParent.getScopeType().name().toLowerCase(), listParent.getScopeId(), comment);
				// Clears the entry box and the guard as soon as the request is sent, without
				// waiting for the reply.
				updateComments();

			} else {
				App.toastMsg(getString(R.string.txt_error_blank_comment));
			}
		
			// The keyboard is hidden whether or not the comment was posted.
			InputMethodManager imm = (InputMethodManager)parent.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentFld.getWindowToken(), 0);

		}

		// Deleting takes two dialogs: a one-item menu, then a Yes/No confirmation whose Yes button
		// sends the delete request.
		if(id == R.id.btnCommentOverflow ) {
			final Context context = getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			Object commentIdObj = v.getTag( R.string.key_id );
			// A row without a comment id yet, such as a comment just posted, has nothing to delete.
			if (commentIdObj == null) return;
			String commentId = commentIdObj.toString();

			// The confirmation title is reused as the menu item with every "?" removed.
			builder.setItems(
					new String[]{
							getResources().getString(R.string.dialog_delete_comment)
									.replace("?","")
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								dialog.dismiss();

								AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(context);
								deleteConfirmation.setTitle(getResources().getString(R.string.dialog_delete_comment));
								deleteConfirmation.setMessage(getResources().getString(R.string.dialog_delete_comment_confirm));

								deleteConfirmation.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// Anything other than a challenge or completion scope, or no
										// scope, is deleted as a "topic" comment.
										String scope = "topic";

										// The scope word sent here is "completion" for CLAIM,
										// which differs from the lower-cased enum name used when
										// posting.
										if (listParent.getScopeType() != null) switch(listParent.getScopeType()){
											case CHALLENGE: scope = "challenge"; break;
											case CLAIM: scope = "completion"; break;
										}

										String commentId = v.getTag(R.string.key_id).toString();

										//Call API delete comment
										dch = new DeleteCommentHandler(CommentListFragment.this);

										// The delete request asks for no projection fields; only
										// the code and error of the reply are read.
										new API(dch, new String[]{}).doDeleteComment(commentId,scope);
									}
								});

								deleteConfirmation.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								AlertDialog confDialog = deleteConfirmation.create();
								confDialog.show();
							}
						}
					}
			);
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		// Opens the reply thread for the tapped comment, with the same scope type as this list.
		if(id == R.id.ltComment || id == R.id.txtCommentReplies){
			Object commentIdObj = v.getTag( R.string.key_id ); 
			String commentId = commentIdObj.toString();
			// Set before leaving, so onResume reloads the list when the user comes back.
			attemptRefresh = true;
			gotoActivity(CommentThreadListActivity.class, CommentThreadListActivity.generateParameterBundle(this.listParent.getScopeType(), commentId));
		}

	}

	/**
	 * Resets the entry box and lifts the posting guard. It is called right after a post request is
	 * issued.
	 */
	public void updateComments(){
		EditText etTypeComment = (EditText) rootView.findViewById(R.id.etTypeComment);
		etTypeComment.setText("");
		
		isCommenting = false;
	}

	/**
	 * Announces the finished comment on the app-wide local event bus, tagged with the parent's
	 * scope id.
	 */
	private void raiseCommentCompleteEvent(String commentId)
	{
		CommentCompleteEvent newEvent = new CommentCompleteEvent(listParent.getScopeId(), commentId);
		LocalEventBus eventBus = LocalEventBus.getInstance(getActivity().getApplicationContext());
		eventBus.raiseEvent(newEvent);
	}



	/**
	 * Unsubscribes the adapter and calls onDestroy on any handler created by a post or delete,
	 * before the base teardown.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onDestroy() {
		
		CommentAdapter adapter = (CommentAdapter) getTypedListAdapter();
		if (adapter != null) {
			adapter.unsubscribeFromEvents();
		}
		
		if( dch != null ) dch.onDestroy();
		if( cch != null ) cch.onDestroy();
		
		super.onDestroy();
	}

	/**
	 * Refreshes at most once per set attemptRefresh, then clears the flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(attemptRefresh){
			this.refresh();
			attemptRefresh = false;
		}
	}
	
	@Override
	protected void onListItemSelected(MultiMap data) {
	}

	/**
	 * Receives the post-comment reply, holding the fragment weakly along with the root view and
	 * the posted text.
	 */
	private static class CommentClaimHandler extends PauseHandler {

		private final WeakReference<CommentListFragment> fragmentWR;

		private final View view;

		private final String comment;

		CommentClaimHandler(CommentListFragment fragment,
				View view, String comment
				) {
			fragmentWR = new WeakReference<CommentListFragment>(
					fragment );

			this.view = view;
			this.comment = comment;
		}

		/**
		 * The success paths depend on actionPoints and the "items" list. With points and an
		 * achievement, the popup shows, the list refreshes, and the achievement screen opens two
		 * seconds later. With points only, the popup shows and the list refreshes. With no points
		 * and an achievement, the achievement screen opens at once and the list refreshes on
		 * return. Otherwise the list refreshes unless the fragment is detached.
		 */
		@SuppressWarnings("unchecked")
		
		@Override
		protected void processMessage(Message msg) {

			CommentListFragment fragment = fragmentWR.get();

			if( msg == null || msg.getData() == null ||
					fragment == null)
				return;

			//failure to update, so we exit
			Exception e = (Exception) msg.getData().getSerializable("error");

			if (e != null) {
				fragment.handleException(e);
				return;
			}

			MultiMap claim = (MultiMap) msg.getData().getSerializable("result");
			if (claim == null) return;

			if( claim.getInt(C.api.keyName.code ) == 200 ) {
				App.sendAnalyticsEventActionHit(R.string.analytics_key_event_completion_vote_finish);
				fragment.raiseCommentCompleteEvent(comment);
				int actionPoints = claim.getInt( "actionPoints");
				List<MultiMap> achievements = claim.getList( "items");
				// Example: actionPoints 5 with one item shows "+5" and takes the first item's
				// name, large image and post-award description.
				if( actionPoints > 0 ) {
					if(achievements!=null && achievements.size() > 0){

						fragment.setAchievementName( achievements.get(0).getString("name"));
						fragment.setAchievementImg(  achievements.get(0).getString("imageLarge"));
						fragment.setAchievementDesc( achievements.get(0).getString("descriptionAfter"));
						fragment.showPoints( view, actionPoints, true);
					} else
						fragment.showPoints( view, actionPoints, false );

				}
				// With zero points the popup is skipped, so this is the only route to the
				// achievement screen; the refresh is deferred to onResume.
				if( actionPoints == 0 && achievements != null && achievements.size() > 0){
					fragment.attemptRefresh = true;
					fragment.setAchievementName( achievements.get(0).getString("name"));
					fragment.setAchievementImg(  achievements.get(0).getString("imageLarge"));
					fragment.setAchievementDesc( achievements.get(0).getString("descriptionAfter"));
					fragment.moveToAchievement();
				}
				else if( !fragment.isDetached() )
					fragment.refresh();

			} else {
				String errorMessage =  claim.getString(C.api.keyName.error);
				if( errorMessage != null)
					AppSession.logoutErrorCheck(errorMessage,true);

			}
		}

		@Override
		protected boolean storeMessage(Message msg) {
			return true;
		}

	}
	/**
	 * Passes the stored achievement to AchievementUnlockedActivity, using the same key names the
	 * reply used.
	 */
	protected void moveToAchievement() {
		Bundle b = new Bundle();
    	b.putString("name", achievementName);
    	b.putString("imageLarge", achievementImg);
    	b.putString("descriptionAfter", achievementDesc);
		gotoActivity(AchievementUnlockedActivity.class, b);
		
	}
	
	/**
	 * The view must be a ViewGroup, since the popup is inflated into it and later removed from it;
	 * the post reply supplies the clicked button's root view.
	 */
	protected void showPoints(
			View view,
			final int points,
			final boolean hasAchievement) {
		
		// Removes any earlier popup first, so repeated posts never stack popups.
		if (view.findViewById(R.id.popupActionPoints) != null) {
			((ViewGroup) view).removeView(view.findViewById(R.id.popupActionPoints));
		}

		LayoutInflater layoutInflater = LayoutInflater.from(App.getContext());
		// The popup's text is the points with a plus sign, for example "+5".
		layoutInflater.inflate(R.layout.view_earned_action_points, (ViewGroup)view);

		final RelativeLayout popupActionPoints = (RelativeLayout) view.findViewById(R.id.popupActionPoints);
		TextView txtActionPoints = (TextView) popupActionPoints.findViewById(R.id.txtActionPoints);
		txtActionPoints.setText("+"+points);

		// The Handler is bound to the calling thread's looper, so the removal runs on that thread
		// 2000 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				// Any exception during the delayed removal or navigation is printed, not thrown.
				try {
					popupActionPoints.setVisibility(View.GONE);
					((ViewGroup) view).removeView(popupActionPoints);

					if( hasAchievement)	moveToAchievement();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, 2000);
	}

	public String getAchievementDesc() {
		return achievementDesc;
	}

	public String getAchievementImg() {
		return achievementImg;
	}

	public String getAchievementName() {
		return achievementName;
	}

	public void setAchievementDesc(String achievementDesc) {
		this.achievementDesc = achievementDesc;
	}

	public void setAchievementImg(String achievementImg) {
		this.achievementImg = achievementImg;
	}

	public void setAchievementName(String achievementName) {
		this.achievementName = achievementName;
	}


}
