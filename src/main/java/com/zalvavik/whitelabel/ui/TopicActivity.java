/*
 * Hosts a topic screen with two tabs, challenges and chat, each backed by a fragment from the
 * layout, and switches between them with two bottom buttons. The chosen tab index lives in
 * selectedFragment, which drives the title and button state and is saved and restored across
 * recreation. Intent extras supply the topic title, id and reset option, and claim results
 * arriving through onNewIntent may open a failure dialog. Menu actions cover up-navigation, QR
 * scanning, category filtering, topic reset and the completion list; a reset answers through
 * ResetTopicHandler, which refreshes the challenges fragment on success.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTListParent;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTDataActivity;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TopicActivity extends
		GTDataActivity implements GTListParent {

	public static final int CHALLENGES;
	public static final int CHAT;

	public static final int FRAGMENT_COUNT;

	private static int fragmentIdx = 0;

	static {
		CHALLENGES = fragmentIdx++;
		CHAT = fragmentIdx++;
		FRAGMENT_COUNT = fragmentIdx++;
	}

	private static final String SELECTED_FRAGMENT_KEY = "selectedFragment";

	private int selectedFragment = CHALLENGES;

	private String topicTitle;
	private String topicId;
	private boolean allowReset;
	private boolean claimFailed = false;
	private String error;
	private boolean passcodeClaim;
	private boolean keyClaim;

	protected boolean resetEnabled = false;

	private boolean showCategoryAtStart = false;

	@Override
	protected void setupFragments(FragmentManager fm) {
		// The layout is set here rather than through getContentViewResourceId, which returns 0.
		setContentView(R.layout.topic_activity);

		fragments = new Fragment[FRAGMENT_COUNT];

		fragments[CHALLENGES] = fm.findFragmentById(R.id.frgChallenges);
		fragments[CHAT] = fm.findFragmentById(R.id.frgChat);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ComponentUtil.setOnClickListener(this.findViewById(R.id.btnShowChallenges), this);
		ComponentUtil.setOnClickListener(this.findViewById(R.id.btnShowChat), this);

		// Flips the enabled and selected state of the current tab's button; onClick flips it back
		// when the other tab is chosen.
		toggleBottomButton(getBottomButtonResIdFromSelectedFragmentIdx(selectedFragment));

		// A default tab title is set first and replaced below when the launching intent carries a
		// topic title.
		int strId = 0;
		if (selectedFragment == CHALLENGES) {
			strId = R.string.sidemenu_challenges;
		} else if (selectedFragment == CHAT) {
			strId = R.string.sidemenu_chat;
		}
		if (strId != 0) {
			setABTitle(getString(strId));
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Id and reset flag are read only when a title extra is present, so without one
			// topicId stays null.
			if (bundle.getString(getString(R.string.tag_topic_title)) != null) {
				topicTitle = bundle.getString(getString(R.string.tag_topic_title));
				topicId = bundle.getString(getString(R.string.key_id));
				allowReset = bundle.getBoolean(getString(R.string.option_reset_topic));
				setABTitle(topicTitle);
			}
		}

		resetEnabled = getResources().getBoolean(R.bool.setting_enable_reset_topic);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// reset claim failed boolean
		claimFailed = intent.getBooleanExtra(ClaimChallengeService.CLAIM_FAILED, false);
		passcodeClaim = intent.getBooleanExtra(ClaimChallengeService.IS_PASSCODE_CLAIM, false);
		keyClaim=intent.getBooleanExtra(ClaimChallengeService.IS_KEY_CLAIM,false);
		error = intent.getStringExtra(ClaimChallengeService.ERROR_MSG);

		if (claimFailed) {
			showDialog();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back by restoreFromSavedState, so the same tab is shown after the activity is
		// recreated.
		outState.putInt(SELECTED_FRAGMENT_KEY, selectedFragment);
   }

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected boolean restoreFromSavedState(Bundle savedInstanceState) {
		if (super.restoreFromSavedState(savedInstanceState)) {
			// Only taken when the base class accepts the saved bundle; otherwise selectedFragment
			// keeps its default, CHALLENGES.
			selectedFragment = savedInstanceState.getInt(SELECTED_FRAGMENT_KEY);
			return true;
		}
		return false;
	}

	@Override
	protected int getContentViewResourceId() {
		return 0;
	}

	@Override
	protected String[] getDataProjectionArray() {
		return new String[] {};
	}

	@Override
	public void onClick(View v) {
		// The tapped button is marked selected and disabled so it can't be tapped again, then the
		// button of the tab shown until now is flipped back to enabled and unselected; this must
		// run before selectedFragment is changed in the second switch.
		switch (v.getId()) {
		case R.id.btnShowChallenges:
		case R.id.btnShowChat:
			v.setSelected(true);
			v.setEnabled(false);
			toggleBottomButton(getBottomButtonResIdFromSelectedFragmentIdx(selectedFragment));
			break;
		}

		switch (v.getId()) {
		case R.id.btnShowChallenges:
			App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_topic));
			showFragment(selectedFragment = CHALLENGES);
			// The challenges tab prefers the topic title from the intent and falls back to the
			// generic label.
			if(topicTitle!=null) {
				setABTitle(topicTitle);
			}
			else {
				setABTitle(getString(R.string.sidemenu_challenges));
			}
			break;
		case R.id.btnShowChat:
			App.sendAnalyticsScreenNameHit(getString(R.string.analytics_key_view_topic_comments));
			showFragment(selectedFragment = CHAT);
			setABTitle(getString(R.string.sidemenu_chat));
			break;
		}
	}

	private void toggleBottomButton(int bottomButtonResId) {
		View bottomButton = this.findViewById(bottomButtonResId);
		if (bottomButton != null) {
			bottomButton.setEnabled(!bottomButton.isEnabled());
			bottomButton.setSelected(!bottomButton.isSelected());
		}
	}

	private int getBottomButtonResIdFromSelectedFragmentIdx(int selectedFragment) {
		// Maps a tab index to its button id, or 0 for any other index.
		return (selectedFragment == CHALLENGES ? R.id.btnShowChallenges : (selectedFragment == CHAT ? R.id.btnShowChat
				: 0));
	}

	public void showDialog() {
        CompletionFailedDialogFragment.newInstance().show(getSupportFragmentManager(), "claim_failed_dialog");
    }

	/**
	 * The claim getters expose what the last onNewIntent stored.
	 */
	public String getNotGenericError() {
		return error;
	}

	public boolean isKeyClaim()
	{
		return keyClaim;
	}

	public boolean isPasscodeClaim() { return passcodeClaim; }

	public boolean isClaimFailed() { return claimFailed; }

	@Override
	public APIConnector.ListScope getScopeType() {
		return APIConnector.ListScope.GAME;
	}

	@Override
	public String getScopeId() {
		// The list scope is always GAME, identified by this activity's object id.
		return getObjectId();
	}

	@Override
	public void onListItemSelected(MultiMap item) throws NegligentParentException {
		// Selections from child lists aren't handled here; any that are forwarded raise
		// NegligentParentException.
		throw new NegligentParentException();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
				Bundle bundle = null;
				Intent upIntent;

				int masterId = -1, bundleId = -1, categoryId = -1;
				Class<?> activityClass = null;

				// Up target is chosen by priority: a bundle id above 0 leads to TopicListActivity,
				// filtered by category when the category id is also above 0; otherwise a master id
				// above 0 leads to ProjectListActivity, but only when App.isMaster() is true;
				// anything else leads to MainActivity. For example, bundle id 5 with category id 0
				// opens TopicListActivity with no extras.
				if ((bundleId = App.getBundleId()) > 0) {
					if ((categoryId = App.getCategoryId()) > 0) {
						Map<String, String> options = new HashMap<String, String>();
						options.put(TopicListActivity.FILTER_CATEGORY, String.valueOf(categoryId));
						bundle = TopicListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, String.valueOf(bundleId), options);
					}
					activityClass = TopicListActivity.class;
				} else if ((masterId = App.getMasterId()) > 0) {
					if (App.isMaster()) {
						bundle = ProjectListActivity.generateParameterBundle(APIConnector.ListScope.MASTER, String.valueOf(masterId));
						activityClass = ProjectListActivity.class;
					}
				}
				if (activityClass != null) {
					upIntent = new Intent(this, activityClass);
					if (bundle != null) {
						upIntent.putExtras(bundle);
					}
				} else {
					upIntent = new Intent(this, MainActivity.class);
				}
				NavUtils.navigateUpTo(this, upIntent);
			break;

            case R.id.option_qrscanner:
                startActivity(new Intent(this, QrScannerActivity.class));
                break;

			case R.id.option_challenge_categories:
				// The cast assumes the challenges slot holds a TopicHeaderListFragment; a null
				// slot is skipped.
				TopicHeaderListFragment challengesFragment = (TopicHeaderListFragment) fragments[CHALLENGES];
				if (challengesFragment != null) {
					challengesFragment.showCategoriesDialog();
				}
				break;

			case R.id.option_reset_topic:
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.dialog_reset_topic_title))
						.setMessage(getResources().getString(R.string.dialog_reset_topic_confirm))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The handler is kept in rth so onDestroy can release it, and it
								// holds the challenges fragment to refresh once the reset
								// completes.
								rth = new ResetTopicHandler(
										(TopicHeaderListFragment) fragments[CHALLENGES]);

								new API(rth).doResetTopic(topicId);
							}
						})
						.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				break;

			case R.id.option_topic_activity:
				gotoActivity(CompletionListActivity.class, CompletionListActivity.generateParameterBundle(APIConnector.ListScope.GAME, topicId, false));
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Stays null until a reset is confirmed; each confirmation replaces it.
	 */
	private ResetTopicHandler rth = null;

	public class ResetTopicHandler extends PauseHandler {
		/**
		 * Held weakly so a pending reset reply doesn't keep the fragment alive.
		 */
		private WeakReference<TopicHeaderListFragment> wrFragment;

		public ResetTopicHandler(TopicHeaderListFragment f) {
			wrFragment = new WeakReference<TopicHeaderListFragment>(f);
		}

		@Override
		protected void processMessage(Message msg) {
			if (msg == null || msg.getData() == null) {
				return;
			}

			// A reported error is passed to App.resolveException, but the result is still examined
			// afterwards.
			Exception e = (Exception) msg.getData().getSerializable("error");

			if (e != null) {
				App.resolveException(GTException.wrapException(e));
			}

			Object r = msg.getData().getSerializable("result");

			if (null != r)
			{
				MultiMap resp = (MultiMap) r;
				int code = resp.getInt(C.api.keyName.code);

				// Only code 200 triggers a refresh; any other code passes its error text, when
				// present, to AppSession.logoutErrorCheck.
				if (code == 200)
				{
					if (wrFragment != null)
						wrFragment.get().refresh();
				}
				else
				{
					String errorMessage = resp.getString(C.api.keyName.error);
					if (errorMessage != null)
					{
						AppSession.logoutErrorCheck(errorMessage, true);
					}
				}
			}
		}

		@Override
		protected boolean storeMessage(Message msg) {
			return false;
		}

	}

	public boolean isAllowReset() {
		return allowReset;
	}

	public boolean isResetEnabled() {
		return resetEnabled;
	}

	public String getTopicId() {
		return topicId;
	}

	@Override
	public void onDestroy() {

		// Passes destruction on to a pending reset handler before the activity goes away.
		if (rth != null)
			rth.onDestroy();

		super.onDestroy();
	}
}
