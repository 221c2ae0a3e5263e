/*
 * Fills challenge 304's six fields in order, one of each field type. The first submit carries an
 * integer beyond range and must be refused with a toast, without a claim. After correcting it, the
 * claim goes through the service and earns points. The completion feed's row, found by its
 * duration text, must then show every answer along with the person's name.
 */
package com.zalvavik.whitelabel.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.ListFragment;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.CompleteChallengeActivity;
import com.zalvavik.whitelabel.ui.CompletionListActivity;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A form with one field of each MultiFieldType: text, integer, float, option, calendar date and duration. */
public class CompleteMultiFieldChallengeTest extends ClaimTestCase {

	@Test
	public void completeMultiFieldChallenge() throws Exception {
		MainActivity vHome = logIn("alice@example.com", "secret1");
		openTopic(vHome);
		CompleteChallengeActivity vChallenge = openChallenge("304");
		ViewGroup vFields = vChallenge.findViewById(R.id.ltChallengeFields);
		// The fields are the first six children of ltChallengeFields, in the field order the class
		// comment gives.
		View[] vField = new View[6];
		for (int i = 0; i < 6; i++) {
			vField[i] = vFields.getChildAt(i);
		}
		((EditText) vField[0].findViewById(R.id.etClaimFieldText)).setText("Squats");
		((EditText) vField[1].findViewById(R.id.etClaimFieldText)).setText("99999999999");
		((EditText) vField[2].findViewById(R.id.etClaimFieldText)).setText("1.5");
		((Spinner) vField[3].findViewById(R.id.spnClaimFieldOptions)).setSelection(3);
		// Opening the date dialog and pressing its positive button accepts the date it shows.
		vField[4].findViewById(R.id.btnClaimField).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		vField[5].findViewById(R.id.btnClaimField).performClick();
		// Confirms the duration dialog without changing it; the field then shows "5 minutes".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_duration_confirm).performClick();
		idle();
		assertTrue(visibleTexts(vField[5]).contains("5 minutes"));

		// The repetitions are beyond an integer's range.
		submit(vChallenge);
		// 99999999999 is above an int's maximum of 2147483647, so the form refuses the submit and
		// shows this toast.
		assertEquals("Please complete the challenge before submitting it.", ShadowToast.getTextOfLatestToast());
		((EditText) vField[1].findViewById(R.id.etClaimFieldText)).setText("20");
		submit(vChallenge);
		// Only the corrected submit hands a claim over, so sendClaim finds exactly that one.
		sendClaim();
		assertTrue(ShadowToast.showedToast("+30 Points"));

		CompletionListActivity vFeed = tapHome(vHome, "activity", CompletionListActivity.class).get();
		ListView vList = ((ListFragment) vFeed.getSupportFragmentManager().findFragmentById(R.id.frgCompletionList)).getListView();
		// The row is found by "5 minutes", and it must also show the text, integer, float and
		// option answers.
		assertTrue(visibleTexts(row(vList, "5 minutes")).containsAll(Arrays.asList("Alice Archer", "Squats", "20", "1.5", "High")));
	}
}
