/*
 * Carries the outcome of finishing a challenge: its id, the ids of challenges it unlocked, and
 * whether it had expired. The object is serializable and packs itself into an Intent. A sender
 * creates it directly or through the nested Builder and passes it to LocalEventBus.raiseEvent. A
 * receiver subscribed to this class reads the same object back out of the Intent.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class ChallengeCompleteEvent implements IEvent, Serializable {

    /**
     * Fixed version id for Java serialization, so the object written into the Intent reads back as
     * the same class.
     */
    private static final long serialVersionUID = 1L;

    private String challengeId;
    private String[] unlockedChallengeIds;
    private boolean challengeExpired;

    public ChallengeCompleteEvent(String challengeId, String[] unlockedChallengeIds,
                                  boolean challengeExpired) {
        this.challengeId = challengeId;
        this.unlockedChallengeIds = unlockedChallengeIds;
        this.challengeExpired = challengeExpired;
    }

    /**
     * The fully qualified class name serves as both the Intent action and the extra key. The
     * "className" extra records that key, so LocalEventReceiver can find the payload without
     * knowing the concrete type.
     */
    @Override
    public Intent getIntent() {
        String className = ChallengeCompleteEvent.class.getName();
        Intent intent = new Intent(className);
        intent.putExtra("className", className);
        // Because the event travels as a Serializable extra, every field must stay serializable;
        // String and String[] are.
        intent.putExtra(className, this);
        return intent;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String[] getUnlockedChallengeIds() {
        return unlockedChallengeIds;
    }

    public boolean isChallengeExpired() {
        return challengeExpired;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setUnlockedChallengeIds(String[] unlockedChallengeIds) {
        this.unlockedChallengeIds = unlockedChallengeIds;
    }

    public void setChallengeExpired(boolean challengeExpired) {
        this.challengeExpired = challengeExpired;
    }

    /**
     * Only challengeId is required. If the setters are not called, unlockedChallengeIds stays null
     * and challengeExpired stays false in the built event.
     */
    public static class Builder {

        private String challengeId;
        private String[] unlockedChallengeIds;
        private boolean challengeExpired;

        public Builder(String challengeId) {
            this.challengeId = challengeId;
        }

        public Builder unlockedChallengeIds(String[] unlockedChallengeIds) {
            this.unlockedChallengeIds = unlockedChallengeIds;
            return this;
        }

        public Builder challengeExpired(boolean challengeExpired) {
            this.challengeExpired = challengeExpired;
            return this;
        }

        public ChallengeCompleteEvent build() {
            return new ChallengeCompleteEvent(challengeId, unlockedChallengeIds, challengeExpired);
        }

    }

}
