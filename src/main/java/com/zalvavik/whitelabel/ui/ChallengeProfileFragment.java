/*
 * Shows one challenge inside ChallengeProfileActivity and offers the step that completes it.
 * getData asks the API for the challenge with the parent's object id. displayData fills the title,
 * type, description, points and done mark, and also sets the action-bar title. A tap on the
 * complete button opens CompleteChallengeActivity for the same challenge.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;

/**
 * The content of ChallengeProfileActivity's layout: the challenge (title, type, description,
 * points, done mark) and the button that goes on to complete it.
 */
public class ChallengeProfileFragment extends GTDataFragment {

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle savedState) {
		super.onCreateView(inf, vg, savedState);
		View v = inf.inflate(R.layout.challenge_profile_fragment, vg, false);
		// The fragment itself is the click listener, so clicks arrive in onClick.
		v.findViewById(R.id.btnChallengeProfileComplete).setOnClickListener(this);
		return v;
	}

	@Override
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_challenge_profile);
	}

	@Override
	protected boolean getData() {
		boolean success = super.getData();
		if (success) {
			// Requested only when the base getData succeeded, using the object id held by the
			// detail parent.
			api.handleWithData(APIConnector.ObjectType.CHALLENGE, detailParent.getObjectId(), null);
		}
		return success;
	}

	@Override
	public void displayData(MultiMap data) {
		super.displayData(data);
		View v = getView();
		// Returns with nothing shown when no data has come back or the view no longer exists.
		if (data == null || v == null) return;

		// The getNext order follows projection_get_challenge_profile.
		fields.getNext(); // ID field is not displayed
		final String TITLE = fields.getNext();
		final String DESCRIPTION = fields.getNext();
		final String TYPE_ID = fields.getNext();
		final String PHOTO_ONLY = fields.getNext();
		final String CONFIRMATION = fields.getNext();
		final String POINTS = fields.getNext();
		final String COMPLETED = fields.getNext();
		// The type is built the same way as in the challenge list rows, from the type id and the
		// two flags.
		ChallengeType type = ChallengeType.from(data.getInt(TYPE_ID), data.getBoolean(PHOTO_ONLY), data.getBoolean(CONFIRMATION));

		// The title appears both in the action bar and in the layout.
		detailParent.setABTitle(data.getString(TITLE));
		((TextView) v.findViewById(R.id.txtChallengeTitle)).setText(data.getString(TITLE));
		((TextView) v.findViewById(R.id.txtChallengeType)).setText(type.getTextResourceId());
		((TextView) v.findViewById(R.id.txtChallengeDescription)).setText(data.getString(DESCRIPTION));
		((TextView) v.findViewById(R.id.txtChallengePoints)).setText(getQuantityString(R.plurals.txt_points, data.getInt(POINTS), data.getInt(POINTS)));
		v.findViewById(R.id.imgChallengeCompleted).setVisibility(data.getBoolean(COMPLETED) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The click's view is not checked, because the complete button is the only view given this
		// listener.
		gotoActivity(CompleteChallengeActivity.class,
				new CompleteChallengeActivity.BundleBuilder(String.valueOf(App.getBundleId()), detailParent.getObjectId(), -1).build());
	}
}
