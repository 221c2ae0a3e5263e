/*
 * The launch bundle may mark the challenge as a bonus challenge, and that flag is carried through
 * saved instance state. The layout is set directly in onCreate, and setupFragments is left empty.
 * A broadcast receiver is registered in onCreate and the same instance is unregistered in
 * onDestroy.
 */
package com.zalvavik.whitelabel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * Challenge detail screen that also closes itself when the "com.zalvavik.FINISH_ACTIVITY"
 * broadcast arrives.
 */
public class ChallengeProfileActivity extends GTDetailActivity {

	/**
	 * The same key is used in the launch bundle and in saved instance state.
	 */
	private static final String BONUS_CHALLENGE = "challenge.bonusChallenge"; 
	private ChallengeProfileActivity.finishActivity finishActivity;
	private boolean bonusChallenge;
	
	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.analytics_key_view_challenge_profile);
	}

	public static Bundle generateParameterBundleForBonusChallenge() {
		// A bonus challenge bundle carries the literal id "0" rather than a specific challenge id.
		Bundle b = GTDetailActivity.generateParameterBundle("0");
		b.putBoolean(BONUS_CHALLENGE, true);
		return b;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.challenge_profile_activity);
		// The receiver is kept in a field because onDestroy must unregister this exact object.
		finishActivity = new finishActivity();
		IntentFilter filter = new IntentFilter("com.zalvavik.FINISH_ACTIVITY");
		registerReceiver(finishActivity, filter);

	}

	@Override
	protected boolean unpackParamBundle(Bundle b){
		if(!super.unpackParamBundle(b)) return false;
		
		// Reads false when the key is absent, so ordinary challenge bundles are not treated as
		// bonus challenges.
		bonusChallenge = b.getBoolean(BONUS_CHALLENGE);
		return true;
	}
	
	/**
	 * Left empty without calling super, so the base class fragment setup never runs for this
	 * screen.
	 */
	@Override
	protected void setupFragments(FragmentManager fragMgr) {
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState ) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(BONUS_CHALLENGE,	bonusChallenge);
	}

	public boolean isBonusChallenge() {
		return bonusChallenge;
	}

	public void setBonusChallenge(boolean bonusChallenge) {
		this.bonusChallenge = bonusChallenge;
	}
	

	private class finishActivity extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast closes the screen, so every open instance finishes at once.
			finish();
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown, pairing with the registration in onCreate.
		unregisterReceiver(finishActivity);
		super.onDestroy();
	}

}
