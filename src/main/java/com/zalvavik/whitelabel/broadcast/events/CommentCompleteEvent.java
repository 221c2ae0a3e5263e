/*
 * Reports that a comment was posted on some object, carrying that object's id and the latest
 * comment text. getIntent packs the event under this class's name, so subscribers can read both
 * values from the received object.
 */
package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

import java.io.Serializable;

public class CommentCompleteEvent implements IEvent, Serializable {

    private static final long serialVersionUID = 1L;

    private String objectId;
    private String latestComment;

    /**
     * Either argument may be null; nothing here checks them, and whatever is stored is what
     * receivers will read.
     */
    public CommentCompleteEvent(String objectId, String latestComment) {
        this.objectId = objectId;
        this.latestComment = latestComment;
    }

    @Override
    public Intent getIntent() {
        String className = CommentCompleteEvent.class.getName();
        Intent intent = new Intent(className);
        intent.putExtra("className", className);
        intent.putExtra(className, this);
        return intent;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLatestComment() {
        return latestComment;
    }

    public void setLatestComment(String latestComment) {
        this.latestComment = latestComment;
    }
}
