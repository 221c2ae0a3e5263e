/*
 * Signals that a vote on a challenge has finished and carries only the challenge id. getIntent
 * uses this class's name as the action and as the key of the serialized event, so only receivers
 * subscribed to this class get it.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class ChallengeVoteCompleteEvent implements IEvent, Serializable {

    private static final long serialVersionUID = 1L;

    private String challengeId;

    public ChallengeVoteCompleteEvent(String challengeId) {
        this.challengeId = challengeId;
    }

    @Override
    public Intent getIntent() {
        String className = ChallengeVoteCompleteEvent.class.getName();
        Intent intent = new Intent(className);
        intent.putExtra("className", className);
        intent.putExtra(className, this);
        return intent;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

}
