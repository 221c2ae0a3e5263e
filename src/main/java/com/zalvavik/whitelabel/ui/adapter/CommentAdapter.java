package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentAdapter extends GTListAdapter {

    private View.OnClickListener onClickListener;

    // References for Subscribing events.
    private ClaimCommentCompleteEventReceiver claimCommentCompleteEventReceiver;

    // Data

    public static String ID;
    public static String USER_ID;

    public static String USER_NAME;
    public static String MESSAGE;
    public static String PHOTO_SML;
    public static String PHOTO_LRG;
    public static String USER_ALIAS;
    public static String CREATED_AT;

    public static String COMMENT_THREAD_COUNT;

    private int placeholderProfileResId;
    private boolean enable_reply = true;
    // The id of the object whose comments this list shows; only its comment events are taken.
    private String scopeId;


    public CommentAdapter(Context context, int resId, List<MultiMap> objects, String[] fieldNames, View.OnClickListener onClickListener) {
        super(context, resId, objects, fieldNames);
        this.onClickListener = onClickListener;
        claimCommentCompleteEventReceiver = new ClaimCommentCompleteEventReceiver(this);
        placeholderProfileResId = R.drawable.placeholder_user_avatar;



        // Field keys are taken in the order the superclass provides them
        CREATED_AT = fields.getNext();
        // The key order must match the order the superclass yields its field names; reordering
        // these assignments binds each constant to another column. Since the keys are static, the
        // latest constructed adapter sets them for every instance.
        ID = fields.getNext();
        MESSAGE = fields.getNext();
        PHOTO_LRG = fields.getNext();
        PHOTO_SML = fields.getNext();
        USER_ALIAS = fields.getNext();
        USER_ID = fields.getNext();
        USER_NAME = fields.getNext();
        COMMENT_THREAD_COUNT = fields.getNext();
    }


    @Override
    protected View setupView(int position, View convertView, ViewGroup parent) {
        View layout = super.setupView(position, convertView, parent);
        // Comment User Name
        TextView txtUserName = (TextView) ViewHolder.get(layout, R.id.txtCommentUserName);
        if (txtUserName != null) {
            txtUserName.setOnClickListener(onClickListener);
        }

        // Comment User Photo
        ImageView imgUserPhoto = (ImageView) ViewHolder.get(layout, R.id.imgCommentUserPhoto);
        if (imgUserPhoto != null) {
            imgUserPhoto.setClipToOutline(true);
            imgUserPhoto.setOnClickListener(onClickListener);
        }


        return layout;
    }

    /* *
     * This method is overriding the superclass getView method and
     * creates a new type of view with handlers for clicks on
     * different components of a comment item - like user/thread/overflow.
     *
     * @param  position position of the view
     * @param  convertView view to reuse, if any
     * @param  parent parent view group
     * @return  View containing the comment view item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = super.getView(position, convertView, parent);
        // The superclass may return no view; callers then get null too, so nothing below runs
        // against a missing layout.
        if (layout == null) {
            return null;
        }

        MultiMap comment = items.get(position);

        // Comment User Photo
        String photoSml;
        ImageView imgUserPhoto = (ImageView) ViewHolder.get(layout, R.id.imgCommentUserPhoto);
        // Comment User Name
        TextView txtUserName = (TextView) ViewHolder.get(layout, R.id.txtCommentUserName);
        // Comment Message
        TextView txtMessage = (TextView) ViewHolder.get(layout, R.id.txtCommentText);
        // Comment Date
        TextView txtTime = (TextView) ViewHolder.get(layout, R.id.txtCommentTime);
        // Comment Options Icon
        ImageButton btnOverflow = (ImageButton) ViewHolder.get(layout, R.id.btnCommentOverflow);

        TextView txtReplies = (TextView) ViewHolder.get(layout, R.id.txtCommentReplies);
        ImageView caret = (ImageView) ViewHolder.get(layout, R.id.imgCommentCaret);
        RelativeLayout ltComment = (RelativeLayout) ViewHolder.get(layout, R.id.ltComment);

        // Comment User Name
        if (txtUserName != null) {
            txtUserName.setText(comment.getString(USER_NAME));
            // The position tag lets the shared click listener find which row's user was tapped;
            // the photo gets the same tag.
            txtUserName.setTag(position);
        }

        // Comment Date
        if (txtTime != null) {
            txtTime.setText(comment.getString(CREATED_AT));
        }

        // Comment User Photo
        if (imgUserPhoto != null) {
            // The placeholder is set first so a recycled view never shows the previous row's photo
            // while the new one loads, or at all when there is no small photo URL.
            imgUserPhoto.setImageDrawable(res.getDrawable(placeholderProfileResId));
            photoSml = comment.getString(PHOTO_SML);
            if (!TextUtils.isEmpty(photoSml)) {
                DisplayUtil.bindUrlImage(imgUserPhoto, photoSml, placeholderProfileResId, context);
            }
            imgUserPhoto.setTag(position);
        }

        // Comment Message
        if (txtMessage != null) {
            TextUtil.setLinkableText(txtMessage, comment.getString(MESSAGE));
        }

        // checking if this MultiMap obj has commentThreadCount key.
        // if not we are setting this comment to not be replyable.
        boolean replyable = enable_reply;
        // A comment without the literal "commentThreadCount" key, such as one added by
        // setLatestComment, is never replyable, even when replies are enabled.
        if(!comment.containsKey("commentThreadCount")){
            replyable = false;
        }

        // Secondary Menu, shown for own comments or comments without a user id
        if (btnOverflow != null && (comment.getString(USER_ID) == null || comment.getString(USER_ID).equals(AppSession.curUserId()))) {
            btnOverflow.setVisibility(View.VISIBLE);
            btnOverflow.setTag(R.string.key_id, comment.getString(ID));
            ComponentUtil.setOnClickListener(btnOverflow, onClickListener);
        } else if (btnOverflow != null) {
            // A reused row may still show the button of the comment it held before.
            btnOverflow.setVisibility(View.GONE);
        }

        // The caret, reply count and thread link are set up only for replyable comments and hidden
        // for the rest; ltComment and caret are used without null checks here, so a replyable
        // layout must contain both.
        if(replyable){
            ComponentUtil.setOnClickListener(ltComment, onClickListener);
            ltComment.setTag(R.string.key_id, comment.getString(ID));

        // Show the caret and, if there are replies, the reply count with a click handler
        caret.setVisibility(View.VISIBLE);
        // A missing or zero count hides the reply text, but the caret still shows.
        int replyCounter = comment.getInt(COMMENT_THREAD_COUNT);
        if(replyCounter > 0){
            String txt = "";
            int thread = comment.getInt(COMMENT_THREAD_COUNT);
            // Exactly one reply uses the singular string; zero never gets here and two or more use
            // the plural, e.g. 3 formats replies_text with 3.
            if(thread == 1){
                txt = String.format(parent.getResources().getString(R.string.reply_text), thread);
            }
            else{
                txt = String.format(parent.getResources().getString(R.string.replies_text), thread);
            }
            if (txtReplies != null){
                if(replyable) {
                    txtReplies.setText(txt);
                    txtReplies.setVisibility(View.VISIBLE);
                    txtReplies.setTag(R.string.key_id, comment.getString(ID));
                    ComponentUtil.setOnClickListener(txtReplies, onClickListener);
                }
            }
        } else {
            // A reused row may still show the reply count of the comment it held before.
            ComponentUtil.setVisibility(txtReplies, View.GONE);
        }

        } else {
            // A reused row may still show the caret, reply count and thread link of a replyable
            // comment.
            ComponentUtil.setVisibility(caret, View.GONE);
            ComponentUtil.setVisibility(txtReplies, View.GONE);
            if (ltComment != null) ltComment.setOnClickListener(null);
        }


        return layout;
    }

    /**
     * Puts a local copy of the current user's new comment at the top of the list. The map has no
     * ID, USER_ID or thread count, so it shows the overflow button with a null id tag and takes no
     * replies.
     */
    public void setLatestComment(String latestComment) {
        // Ignore empty comments
        if (TextUtils.isEmpty(latestComment)) return;

        // Make new MultiMap
        MultiMap map = new MultiMap();
        map.putString(USER_NAME, AppSession.curUserName());
        map.putString(PHOTO_SML, AppSession.curUserPhoto());
        map.putString(CREATED_AT, App.getContext().getResources().getString(R.string.txt_latest_comment_timestamp));
        map.putString(MESSAGE, latestComment);

        // Add the new comment to items
        items.add(0, map);
        notifyDataSetChanged();
    }

    /**
     * Pair each subscribe with unsubscribeFromEvents; the bus is fetched from the application
     * context so it does not hold an activity.
     */
    public void subscribeToEvents() {
        LocalEventBus bus = LocalEventBus.getInstance(context.getApplicationContext());
        bus.subscribe(CommentCompleteEvent.class, claimCommentCompleteEventReceiver);
    }

    public void unsubscribeFromEvents() {
        LocalEventBus bus = LocalEventBus.getInstance(context.getApplicationContext());
        bus.unsubscribe(claimCommentCompleteEventReceiver);
    }

    /**
     * Holds the adapter weakly so a subscription left in place does not keep the adapter and its
     * context alive; events arriving after the adapter is collected are dropped, and so are events
     * on another object's comments.
     */
    private static class ClaimCommentCompleteEventReceiver extends LocalEventReceiver<CommentCompleteEvent> {
        private WeakReference<CommentAdapter> adapterWeakReference;

        ClaimCommentCompleteEventReceiver(CommentAdapter adapter) {
            this.adapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onEvent(CommentCompleteEvent event) {
            CommentAdapter adapter = adapterWeakReference.get();
            if (adapter != null && TextUtils.equals(adapter.scopeId, event.getObjectId())) {
                adapter.setLatestComment(event.getLatestComment());
            }
        }
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    /**
     * Takes effect on the next getView; call notifyDataSetChanged to refresh rows already shown.
     */
    public void setEnable_reply(boolean enable_reply) {
        this.enable_reply = enable_reply;
    }
}
