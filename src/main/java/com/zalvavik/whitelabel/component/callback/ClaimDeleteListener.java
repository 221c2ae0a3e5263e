package com.zalvavik.whitelabel.component.callback;

/**
 * Interface for objects that follow the deletion of a claim
 */
public interface ClaimDeleteListener
{
    /**
     * Called when the deletion has been requested
     * @param claimId id of the claim
     */
    public void onClaimDeleteStarted(String claimId);

    /**
     * Called when the claim has been deleted
     * @param claimId id of the claim
     */
    public void onClaimDeleted(String claimId);

    /**
     * Called when the deletion failed
     * @param claimId id of the claim
     */
    public void onClaimDeleteFailed(String claimId);
}
