package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.ui.dialog.ConfirmDialogFragment;

/**
 * Shows one store item and runs its purchase only after the user confirms in a dialog.
 */
public class RewardStoreProfileActivity extends GTDetailActivity implements ConfirmDialogFragment.ConfirmDialogListener {
    // Handler for temporarily storing the handler in between asking for user confirmation of
    // purchase and actually performing said purchase
    private Handler tempHandler;

    // Key name for the purchase handler
    private static final String HANDLER = "storeItemProfile.purchaseHandler";

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_store_profile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load layout for inventory item profile.
        setContentView(R.layout.reward_store_profile_activity);
    }

    /**
     * Triggers a confirmation dialog window to display, asking the user to confirm their
     * decision to purchase the item.
     *
     * @param textMessage The text to be included in the dialog box.
     * @param numberOfPontsRemaining The number of points shown in the dialog box, which is also
     *                               used for determining the proper plural treatment of points.
     * @param handler The handler for the {@link API} call which will perform the actual
     *                purchase, in case the user confirms it.
     */
    public void confirmItemPurchase(Handler handler, String textMessage, int numberOfPontsRemaining) {
        //remember the handler
        tempHandler = handler;

        // Builds the message as the item text, a space, then the points sentence, e.g. "... 1
        // point" or "... 5 points".
        StringBuilder confirmMessage = new StringBuilder(getString(R.string.txt_confirm_purchase_1,
                textMessage)).append(" ").append(getString(R.string.txt_confirm_purchase_2,
                getQuantityString(R.plurals.txt_points_lowercase, numberOfPontsRemaining, numberOfPontsRemaining)));

        // Bring up dialog box to confirm whether the user really wants to make the purchase
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(confirmMessage.toString());
        // The dialog's class name is used as its fragment tag.
        confirmDialog.show(getSupportFragmentManager(), confirmDialog.getClass().getName());
    }

    @Override
    protected void setupFragments(FragmentManager fragmentManager) {
        // Do nothing
    }

    @Override
    public void dialogConfirm(int dialogId) {
        // Without a stored handler, as when no purchase was asked for, confirming does nothing.
        if (tempHandler == null) {
            return;
        }

        // The purchase result is delivered to the handler supplied by confirmItemPurchase.
        new API(tempHandler, getStringArray(R.array.projection_purchase_item)).doPurchaseItem(getObjectId());
    }
}
