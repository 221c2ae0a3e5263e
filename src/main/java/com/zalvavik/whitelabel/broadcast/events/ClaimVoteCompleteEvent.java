/*
 * Signals that a vote on a claim has completed, carrying the claim id. Like the other events, it
 * serializes itself into an Intent keyed by its own class name for delivery over the local bus.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class ClaimVoteCompleteEvent implements IEvent, Serializable {

    private static final long serialVersionUID = 1L;

    private String claimId;

    public ClaimVoteCompleteEvent(String claimId) {
        this.claimId = claimId;
    }

    @Override
    public Intent getIntent() {
        String className = ClaimVoteCompleteEvent.class.getName();
        Intent intent = new Intent(className);
        intent.putExtra("className", className);
        intent.putExtra(className, this);
        return intent;
    }

    public String getClaimId() {
        return claimId;
    }

    public void setClaimId(String claimId) {
        this.claimId = claimId;
    }

}
