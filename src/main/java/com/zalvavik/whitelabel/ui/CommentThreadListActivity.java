package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.api.APIConnector;

/**
 * Replies to one comment, shown and posted by the same CommentListFragment as a comment list.
 * It is opened with the comment's own scope and the comment id (generateParameterBundle inherited
 * from GTListActivity); the list itself is scoped to that comment, so the fragment reads and
 * posts under comments/{commentId}, and Up closes the thread.
 */
public class CommentThreadListActivity extends CommentListActivity {

	@Override
	public APIConnector.ListScope getScopeType() {
		return APIConnector.ListScope.COMMENTS;
	}
}
