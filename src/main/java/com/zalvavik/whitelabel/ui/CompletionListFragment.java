/*
 * Shows completions (claims) either as a scoped feed or as the single claim on a completion
 * profile, and handles taps on each row's user, media, challenge, vote, comment and overflow
 * controls. getData picks the request from the host activity, and displayData wraps a single-claim
 * reply into a one-item list so the shared list code can render it. A vote goes out as an API call
 * whose reply reaches VoteClaimHandler, which updates the adapter, shows earned points and may
 * open the achievement screen from the achievement fields kept on the fragment. Deletion passes
 * through an option menu and a confirm dialog, with deleteClaimItem carrying the row between them;
 * in profile mode a delete-complete event closes the host.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteCompleteEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.CompletionAdapter;
import com.zalvavik.whitelabel.ui.dialog.ConfirmDialogFragment;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.ShareUtil;
import com.zalvavik.whitelabel.util.URLUtil;
import com.zalvavik.whitelabel.util.zalvavik.ClaimUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompletionListFragment extends GTListFragment implements OptionMenuDialogFragment.OptionMenuListener, ConfirmDialogFragment.ConfirmDialogListener, ClaimDeleteListener {
	/**
	 * Receives the vote reply as a Message whose data holds an "error" and/or a "result"
	 * serializable. The fragment is held weakly so a late reply does not keep a destroyed fragment
	 * alive. position is the voted row and view is the root view that the points popup is added
	 * to.
	 */
	private static class VoteClaimHandler extends PauseHandler {

		private final WeakReference<CompletionListFragment> fragmentWR;
		private final int position;
		private final View view;

		VoteClaimHandler(CompletionListFragment completionListFragment, int pos, View v) {
			fragmentWR = new WeakReference<>(completionListFragment);
			position = pos;
			view = v;
		}

		@Override
		protected boolean storeMessage(Message msg) {
			return true;
		}

		@Override
		protected void processMessage(Message msg) {
			CompletionListFragment fragment = fragmentWR.get();

			// skip processing if message is null or if the fragment is gone
			if (msg == null || msg.getData() == null || fragment == null) {
				return;
			}

			// The error branch does not return, so a message carrying both an error and a result
			// still goes on to the result handling below.
			Exception e = (Exception) msg.getData().getSerializable("error");
			if (e != null) {
				fragment.handleException(e);
				fragment.failVote(position);
			}

			MultiMap result = (MultiMap) msg.getData().getSerializable("result");
			if (result != null) {
				// Only code 200 counts as success. Any other code goes to the else branch, where
				// failVote runs only if the result carries an error string.
				if (result.getInt(C.api.keyName.code) == 200) {

					App.sendAnalyticsEventActionHit(R.string.analytics_key_event_completion_vote_finish);

					int actionPoints = result.getInt("actionPoints");
					List<MultiMap> resultItems = result.getList("items");

					if (actionPoints > 0) {
						if (resultItems != null && resultItems.size() > 0) {
							fragment.setAchievementName(resultItems.get(0).getString("name"));
							fragment.setAchievementImg(resultItems.get(0).getString("imageLarge"));
							fragment.setAchievementDesc(resultItems.get(0).getString("descriptionAfter"));
							fragment.showPoints(view, actionPoints, true);
						} else {
							fragment.showPoints(view, actionPoints, false);
						}
					}

					if (actionPoints == 0 && resultItems != null && resultItems.size() > 0) {
						fragment.setAchievementName(resultItems.get(0).getString("name"));
						fragment.setAchievementImg(resultItems.get(0).getString("imageLarge"));
						fragment.setAchievementDesc(resultItems.get(0).getString("descriptionAfter"));
						fragment.moveToAchievement();
					}

					// On every success the adapter gets the new like count and points, after any
					// popup or navigation has already been started.
					fragment.setVotedFromHandler(position, result);

				} else {
					String errorData = result.getString(C.api.keyName.error);
					if (errorData != null) {
						fragment.failVote(position);
						// The server's error string is passed to the session logout check.
						AppSession.logoutErrorCheck(errorData, true);
					}
				}
			}
		}
	}

	/**
	 * Set in onAttach only when the host is a CompletionProfileActivity. Being non-null switches
	 * the whole class into single-claim profile mode: a different projection and request,
	 * subscription to delete events, and closing on delete.
	 */
	private CompletionProfileActivity profileParent;
	private static final String DELETE_CLAIM_ITEM = "listClaim.deleteClaimItem";
	/**
	 * Row chosen for deletion, held from the option menu until the confirm dialog answers;
	 * dialogConfirm clears it after acting.
	 */
	private MultiMap deleteClaimItem;
	/**
	 * These three are filled from the first unlocked item of a vote reply and read back by
	 * moveToAchievement.
	 */
	private String achievementName;
	private String achievementImg;
	private String achievementDesc;
	/**
	 * Created only in profile mode.
	 */
	private ClaimDeleteCompleteEventReceiver claimDeleteCompleteEventReceiver;

	@Override
	protected String getAnalyticsScreenName() {
		// Returns null when neither host kind applies, or when the list scope is neither CHALLENGE
		// nor USER.
		if (listParent == null) {
			if (profileParent != null) {
				return getString(R.string.analytics_key_view_completion_profile);
			}
		} else if (listParent.getScopeType() != null) {
			switch (listParent.getScopeType()) {
				case CHALLENGE:
					return getString(R.string.analytics_key_view_challenge_completions);
				case USER:
					return getString(R.string.analytics_key_view_user_claims);
			}
		}
		return null;
	}

	// fragment callbacks

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver must exist before subscribeToEvents registers it, so it is created first,
		// and only for the profile host.
		if (profileParent != null) {
			claimDeleteCompleteEventReceiver = new ClaimDeleteCompleteEventReceiver(this);
			subscribeToEvents();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (parent instanceof CompletionProfileActivity) {
			profileParent = (CompletionProfileActivity) parent;
		}
	}

	/**
	 * Repacks the stored achievement fields under the same keys the vote reply used and opens
	 * AchievementUnlockedActivity.
	 */
	protected void moveToAchievement() {
		Bundle b = new Bundle();
		b.putString("name", achievementName);
		b.putString("imageLarge", achievementImg);
		b.putString("descriptionAfter", achievementDesc);
		gotoActivity(AchievementUnlockedActivity.class, b);
	}

	protected void showPoints(final View view, final int actionPoints, final boolean unlockAchievement) {

		// A popup left by an earlier vote on the same view is removed first, so only one copy
		// exists. view must be a ViewGroup for the removal and inflate casts.
		if (view.findViewById(R.id.popupActionPoints) != null) {
			((ViewGroup) view).removeView(view.findViewById(R.id.popupActionPoints));
		}
		// Inflating with the view as root attaches the layout to it, which is why the findViewById
		// on the next line finds the new popup.
		LayoutInflater.from(App.getContext()).inflate(R.layout.view_earned_action_points, ((ViewGroup) view));
		final RelativeLayout popupActionPoints = (RelativeLayout) view.findViewById(R.id.popupActionPoints);
		TextView txtActionPoints = (TextView) popupActionPoints.findViewById(R.id.txtActionPoints);
		txtActionPoints.setText("+" + actionPoints);

		// After 2000 ms the popup is hidden and removed, and only then does an achievement unlock
		// navigate, so the points are seen first. Exceptions in this delayed work are caught and
		// printed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					popupActionPoints.setVisibility(View.GONE);
					((ViewGroup) view).removeView(popupActionPoints);
					if (unlockAchievement) {
						moveToAchievement();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);

	}

	// data functions

	@Override
	protected String[] getDataProjectionArray() {
		// Profile mode requests a different field projection from list mode.
		return getStringArray((profileParent != null) ? R.array.projection_get_claim_profile : R.array.projection_get_claim_list);
	}

	@Override
	protected String getDefaultEmptyText() {
		if (listParent != null && listParent.getScopeType() == APIConnector.ListScope.USER) {
			return getString(R.string.txt_empty_claim_user);
		}
		return getString(R.string.txt_empty_claim);
	}

	@Override
	protected String getDefaultLoadingText() {
		return getString(R.string.txt_loading);
	}

	@Override
	protected int getDefaultItemLimit() {
		return getResources().getInteger(R.integer.setting_itemlimit_claims);
	}

	@Override
	protected boolean getData() {
		// No request is made when the base class returns false. Request choice: a
		// CompletionListActivity with both a subscope type and a subscope id uses the subscoped
		// call and returns early. Otherwise a list host asks for a scoped or unscoped list, and a
		// profile host fetches one claim by its object id.
		boolean doApiCall = super.getData();
		if (doApiCall) {

			if (parent instanceof CompletionListActivity) {
				CompletionListActivity cListParent = (CompletionListActivity) parent;
				APIConnector.ListScope subscopeType = cListParent.getSubscopeType();
				String subscopeId = cListParent.getSubscopeId();
				if (subscopeType != null && subscopeId != null) {
					api.getClaimListWithSubscope(cListParent.getScopeType(), cListParent.getScopeId(), subscopeType, subscopeId, false);
					return doApiCall;
				}
			}

			if (listParent != null) {
				if (listParent.getScopeType() != null) {
					api.getClaimList(listParent.getScopeType(), listParent.getScopeId());
				} else {
					api.getClaimList();
				}
			} else if (profileParent != null) {
				api.getClaim(profileParent.getObjectId());
			}
		}
		return doApiCall;

	}

	@Override
	public void displayData(MultiMap rData) {
		// A reply with the list key passes straight through. Otherwise it is one claim: for
		// example a claim map becomes {list: [claim], more: false}, so the base class renders one
		// row and requests no further pages.
		if (listParent != null || rData.containsKey(getString(R.string.key_list))) { // Claim list
			super.displayData(rData);
		} else { // Single claim
			List<MultiMap> claimList = new ArrayList<>();
			claimList.add(rData);
			MultiMap listData = new MultiMap();
			listData.putList(getString(R.string.key_list), claimList);
			listData.putBoolean(getString(R.string.key_more), false);
			super.displayData(listData);
		}
	}

	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> dataList) {
		// The adapter is told whether the fragment is in list mode and gets this fragment as
		// listener. It subscribes to events at once and is unsubscribed in onDestroy.
		CompletionAdapter adapter = new CompletionAdapter(parent, R.layout.completion_list_item, dataList, getDataProjectionArray(), (listParent != null), this);
		adapter.subscribeToEvents();
		return adapter;
	}

	@Override
	protected void onListItemSelected(MultiMap listItem) {
		// Do nothing
	}

	// interaction functions

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		Object vTag = v.getTag();
		// Row controls carry their list position as the view tag. Views whose tag is not a list
		// item are left to other listeners after super.onClick.
		if (!isListItem(vTag)) { // View is not a list item, return for other listeners to deal with
			return;
		}

		ListView lv = getListView();
		int pos = (Integer) vTag;
		MultiMap listItem = (MultiMap) lv.getItemAtPosition(pos); // List view item click

		if (listItem == null) {
			return;
		}

		switch (id) { // Other view click, handle id...
			case R.id.txtClaimUserName:
			case R.id.imgClaimUserPhoto: // User profile
				if (null != listItem.getString(CompletionAdapter.USER_ID)) {
					gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(listItem.getString(CompletionAdapter.USER_ID)));
				}
				break;
			case R.id.btClaimOverflow:
				OptionMenuDialogFragment.OptionMenuBuilder menuBuilder = OptionMenuDialogFragment.OptionMenuBuilder.newInstance();
				// The overflow menu is shown only if at least one option was added. Delete and
				// report exclude each other: a deletable item gets delete, otherwise report is
				// added unless reporting is disabled. pos is given to the dialog, which returns it
				// as position in onOptionMenuItemSelected.
				boolean showMenu = false;

				if (ShareUtil.isSharingAllowed()) {
					menuBuilder.addOption(R.id.option_claim_share, getString(R.string.option_claim_share));
					showMenu = true;
				}

				CompletionAdapter adapter = (CompletionAdapter) getTypedListAdapter();
				if (adapter != null && adapter.isItemDeletable(listItem)) {
					menuBuilder.addOption(R.id.option_claim_delete, getString(R.string.option_claim_delete));
					showMenu = true;
				} else if (App.getReportOption() != getResources().getInteger(R.integer.report_disabled)) {
					menuBuilder.addOption(R.id.option_claim_report, getString(R.string.report_completion));
					showMenu = true;
				}

				if (showMenu) {
					OptionMenuDialogFragment odFragment = OptionMenuDialogFragment.newInstance(menuBuilder, pos);
					odFragment.setTargetFragment(this, 1);
					parent.showDialog(odFragment);
				}
				break;
			case R.id.imgClaimChallengePhoto: // Challenge Photo
				// Video challenges open the video URL in the preview; every other challenge type
				// opens the large image.
				if (listItem.getMap(CompletionAdapter.CHALLENGE).getInt(CompletionAdapter.CHALLENGE_TYPE_ID) == C.challengeType.video)
					gotoActivity(MediaPreviewActivity.class,
							new MediaPreviewActivity.ParameterBundleBuilder(listItem.getString(CompletionAdapter.VIDEO_URL)).mediaType(MediaPreviewActivity.MediaPreviewType.VIDEO).build());
				else
					gotoActivity(MediaPreviewActivity.class, new MediaPreviewActivity.ParameterBundleBuilder(listItem.getString(CompletionAdapter.IMG_LRG)).mediaType(MediaPreviewActivity.MediaPreviewType.IMAGE).build());
				break;
			case R.id.txtClaimChallengeTitle: // Challenge profile
				gotoActivity(ChallengeProfileActivity.class, GTDetailActivity.generateParameterBundle(listItem.getMap(CompletionAdapter.CHALLENGE).getString(CompletionAdapter.CHALLENGE_ID)));
				break;
			// The vote button is hidden before the request is sent. If the vote fails, the handler
			// calls failVote for the same position. The root view is passed so the points popup
			// can be added to it.
			case R.id.btClaimVote: // Vote
				if (null != listItem.getString(CompletionAdapter.ID)) {
					App.sendAnalyticsEventActionHit(R.string.analytics_key_event_completion_vote_start);
					((CompletionAdapter) getTypedListAdapter()).hideVoteButton(pos);
					new API(new VoteClaimHandler(this, pos, v.getRootView()), getStringArray(R.array.projection_vote)).doVote(getString(R.string.type_claim), listItem.getString(CompletionAdapter.ID));
				}
				break;
			case R.id.btClaimComment: // Visit comment list
				if (null != listItem.getString(CompletionAdapter.ID)) {
					gotoActivity(CommentListActivity.class, CommentListActivity.generateParameterBundle(APIConnector.ListScope.CLAIM, listItem.getString(CompletionAdapter.ID)));
				}
				break;
		}
	}

	@Override
	public void onOptionMenuItemSelected(int itemId, int position) {
		CompletionAdapter lvAdapter = (CompletionAdapter) getTypedListAdapter();

		if (lvAdapter == null) {
			return;
		}

		// position is the row position that was passed to the option menu when it was
		// created.
		MultiMap claimData = lvAdapter.getItemMap(position);
		switch (itemId) {
			case R.id.option_claim_report:
				enquiryCheck(claimData.getString("id"));
				break;
			case R.id.option_claim_delete:
				// Deletability is checked here and again in dialogConfirm before anything is
				// deleted.
				if (lvAdapter.isItemDeletable(claimData)) {
					deleteClaimItem = claimData;
					String message = getString(R.string.txt_claims_dialog_confirm_delete_claim);
					ConfirmDialogFragment cFragment = ConfirmDialogFragment.newInstance(message, R.id.dialog_confirm_default);
					cFragment.setTargetFragment(this, 1);
					parent.showDialog(cFragment);
				}
				break;
			case R.id.option_claim_share:
				ClaimUtil.shareClaim(claimData, parent);
				break;
		}
	}

	/**
	 * The report path depends on App.getReportOption. The inbox value opens an in-app web form
	 * with the enquiry type, bundle id and claim id as URL parameters, shown with the action bar
	 * and an authorization header. The email value opens a mail chooser addressed to the app
	 * contact email, or to the default address, with the claim id formatted into the subject. Any
	 * other value does nothing.
	 */
	public void enquiryCheck(String claim_id) {

		int inboxEnquiry = getResources().getInteger(R.integer.report_via_inbox);
		int emailEnquiry = getResources().getInteger(R.integer.report_via_email);

		if (inboxEnquiry == App.getReportOption()) {
			Bundle b = new Bundle();
			b.putString("title", "New Enquiry");

			HashMap<String, Object> params = new HashMap<>();
			params.put(getString(R.string.web_url_param_enquiry_type), getString(R.string.web_report_completion_enquiry_type));
			params.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
			params.put(getString(R.string.web_url_param_object_id), claim_id);

			String url = URLUtil.buildUrl(getString(R.string.web_url_scheme), getString(R.string.web_url_domain), getString(R.string.web_url_action_new_enquiry), params);

			b.putBoolean("showActionBar", true);
			b.putBoolean("useAuthorizationHeader", true);
			b.putString("url", url);
			LogUtil.log("Report URL", url);
			gotoActivity(PopupWebviewActivity.class, b);
		} else if (emailEnquiry == App.getReportOption()) {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse(getString(R.string.report_send_mail_uri)));
			if (App.getContactEmail() != null) {
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getContactEmail()});
			} else {
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.report_default_email)});
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.report_completion_subject), claim_id));
			try {
				// If no app can take the chooser, a toast is shown instead of letting
				// ActivityNotFoundException escape.
				startActivity(Intent.createChooser(intent, getString(R.string.report_send_mail)));
			} catch (ActivityNotFoundException ex) {
				App.toastMsg(getString(R.string.report_no_email_apps));
			}
		}
	}

	@Override
	public void dialogConfirm(int id) {
		// Acts only for the default confirm id and only with a pending item. The pending item is
		// cleared only when the adapter exists.
		if (id == R.id.dialog_confirm_default && deleteClaimItem != null) {

			CompletionAdapter lvAdapter = (CompletionAdapter) getTypedListAdapter();

			if (lvAdapter != null) {

				// retrieve claim data
				String itemId = deleteClaimItem.getString(CompletionAdapter.ID);

				// delete if (still) deletable
				if (lvAdapter.isItemDeletable(deleteClaimItem)) {
					// The delete runs through ClaimUtil with the application context; its outcome
					// arrives later through the onClaimDelete callbacks.
					ClaimUtil.deleteClaim(itemId, parent.getApplicationContext());
				}

				deleteClaimItem = null;
			}

		}
	}

	// menu functions

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The feed menu is added only in list mode.
		if (listParent != null) {
			inflater.inflate(R.menu.menu_list_claim_feed, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.option_photos:
				// option_photos switches the host to fragment index 1.
				parent.showFragment(1);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// API Callback functions (for vote)

	private void setVotedFromHandler(int pos, MultiMap result) {
		CompletionAdapter cAdapter = (CompletionAdapter) getTypedListAdapter();
		if (result != null) {
			// The adapter's like count and points for the row come from the vote reply.
			cAdapter.setVotedFromHandler(pos, result.getInt(CompletionAdapter.LIKE_NO), result.getInt(CompletionAdapter.POINTS));
		}
	}

	private void failVote(int pos) {
		CompletionAdapter cAdapter = (CompletionAdapter) getTypedListAdapter();
		cAdapter.failVote(pos);
	}

	// lifecycle

	@Override
	public void onDestroy() {
		// Both the adapter and the fragment unsubscribe before super.onDestroy.
		CompletionAdapter completionAdapter = (CompletionAdapter) getTypedListAdapter();
		if (completionAdapter != null) {
			completionAdapter.unsubscribeFromEvents();
		}
		unsubscribeFromEvents();
		super.onDestroy();
	}

	@Override
	public void onClaimDeleteStarted(String id) {
	}

	@Override
	public void onClaimDeleted(String id) {
		// In profile mode the deleted claim was the only one shown, so the host activity is
		// closed. The toast is shown in both modes.
		if (profileParent != null) {
			profileParent.finish();
		}
		App.toastMsg("Completion deleted");
	}

	@Override
	public void onClaimDeleteFailed(String id) {
	}

	/**
	 * Needs claimDeleteCompleteEventReceiver to be created first, as onActivityCreated does.
	 */
	public void subscribeToEvents() {
		LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(ClaimDeleteCompleteEvent.class, claimDeleteCompleteEventReceiver);
	}

	public void unsubscribeFromEvents() {
		LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(claimDeleteCompleteEventReceiver);
	}

	// getters and setters

	public String getAchievementName() {
		return achievementName;
	}

	public String getAchievementImg() {
		return achievementImg;
	}

	public String getAchievementDesc() {
		return achievementDesc;
	}

	public void setAchievementName(String achievementName) {
		this.achievementName = achievementName;
	}

	public void setAchievementImg(String achievementImg) {
		this.achievementImg = achievementImg;
	}

	public void setAchievementDesc(String achievementDesc) {
		this.achievementDesc = achievementDesc;
	}
}
