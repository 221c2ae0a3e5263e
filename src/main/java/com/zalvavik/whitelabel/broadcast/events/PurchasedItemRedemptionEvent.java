/*
 * Reports that a purchased item was redeemed, identified by its purchase id. The event serializes
 * itself into an Intent whose action and payload key are this class's name, so subscribers to this
 * class receive it.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class PurchasedItemRedemptionEvent implements IEvent, Serializable {

    private static final long serialVersionUID = 1L;

    private String purchaseId;

    public PurchasedItemRedemptionEvent(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    @Override
    public Intent getIntent() {
        String className = PurchasedItemRedemptionEvent.class.getName();
        Intent intent = new Intent(className);
        intent.putExtra("className", className);
        intent.putExtra(className, this);
        return intent;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

}
