/*
 * Binds claim rows, each held as a MultiMap, into list item views for a claims feed, and keeps
 * those rows in step with voting, commenting and deleting. The constructor copies the adapter's
 * dynamic field names, in a fixed order, into static keys. setupView attaches the shared click
 * listener to a row's tappable views, and getView fills them from the row map. Receivers
 * registered on the local event bus update rows when a comment completes or a delete starts,
 * finishes or fails. Vote state uses a processing flag that hideVoteButton sets and failVote or
 * setVotedFromHandler clear, each followed by notifyDataSetChanged so the list redraws.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteFailedEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteStartedEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimVoteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteCompleteEventReceiver;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteFailedEventReceiver;
import com.zalvavik.whitelabel.broadcast.receivers.ClaimDeleteStartedEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ShareUtil;
import com.zalvavik.whitelabel.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class CompletionAdapter extends GTListAdapter implements ClaimDeleteListener {

    /**
     * Raises the comment count of the claim named by each CommentCompleteEvent. The adapter is
     * held through a weak reference, so the event bus's hold on this receiver does not keep the
     * adapter reachable.
     */
    private static class ClaimCommentCompleteEventReceiver extends
            LocalEventReceiver<CommentCompleteEvent> {

        private WeakReference<CompletionAdapter> adapterWeakReference;

        /*package*/ ClaimCommentCompleteEventReceiver(CompletionAdapter adapter) {
            adapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onEvent(CommentCompleteEvent event) {
            // Once the adapter has been collected, get returns null and the event is dropped
            // without effect.
            CompletionAdapter adapter = adapterWeakReference.get();
            if (adapter != null) {
                adapter.setCommentCount(event.getObjectId());
            }
        }
    }

    /**
     * Key names for the row maps, assigned by every constructor call. Because they are static,
     * building a second adapter overwrites the keys that every existing instance reads.
     */
    public static String CHALLENGE;
    public static String CHALLENGE_TYPE;
    public static String CHALLENGE_TYPE_ID;
    public static String CHALLENGE_ID;
    public static String LOCATION_ONLY;
    public static String PHOTO_ONLY;
    public static String CONFIRMATION;
    public static String CHALLENGE_TITLE;
    public static String PRIVATE_CLAIM;
    public static String IMG_SML;
    public static String IMG_MED;
    public static String IMG_LRG;
    public static String IMG_TYPE;
    public static String VIDEO_URL;
    public static String VIDEO_CONTAINER_URL;
    public static String VIDEO_THUMBNAIL;
    public static String CLAIM_TYPE;
    public static String COMMENT_NO;
    public static String CORRECT;
    public static String CREATED_AT;
    public static String ID;
    public static String LIKE_NO;
    public static String CLAIM_TEXT;
    public static String POINTS;
    public static String RATED_LIKE;
    public static String ENTRIES;
    public static String ENTRY_FIELD_TITLE;
    public static String ENTRY_FIELD_ID;
    public static String ENTRY_FIELD_TYPE;
    public static String ENTRY_TEXT;
    public static String ENTRY_OPTION_ID;
    public static String ENTRY_DATE_TIME;
    public static String USER_ID;
    public static String USER_NAME;
    public static String USER_PHOTO_SML;
    public static String USER_PHOTO_LRG;

    public static final String LIKE_PERFORMED = "likePerformed";

    /**
     * Set on a row while its vote request is pending; getView makes the vote button invisible for
     * as long as it is present.
     */
    private static final String LIKE_PROCESSING = "likeProcessing";
    /**
     * Key under which getView caches the row's ChallengeType. isItemDeletable reads it too, so a
     * row that was never bound has no cached type and counts as not deletable.
     */
    private static final String CHALLENGE_TYPE_KEY = "challengeTypeEnum";

    /**
     * Each delete receiver is given this adapter as its ClaimDeleteListener, and the onClaimDelete
     * callbacks at the end of the class handle its events.
     */
    private ClaimDeleteStartedEventReceiver claimDeleteStartedEventReceiver;
    private ClaimDeleteCompleteEventReceiver claimDeleteCompleteEventReceiver;
    private ClaimDeleteFailedEventReceiver claimDeleteFailedEventReceiver;
    private ClaimCommentCompleteEventReceiver claimCommentCompleteEventReceiver;
    private View.OnClickListener onClickListener;
    private int placeholderClaimResId;
    private int placeholderProfileResId;

    /**
     * Constructor with <b>Dynamic Fields</b>.
     */
    public CompletionAdapter(Context context, int resourceId, List<MultiMap> source,
            String[] structure, boolean hasConstantStructure, View.OnClickListener onClickListener) {
        super(context, resourceId, source, structure, hasConstantStructure);

        this.onClickListener = onClickListener;

        // The receivers are created once here so that subscribeToEvents and unsubscribeFromEvents
        // pass the same instances to the bus.
        this.claimCommentCompleteEventReceiver = new ClaimCommentCompleteEventReceiver(this);
        this.claimDeleteStartedEventReceiver = new ClaimDeleteStartedEventReceiver(this);
        this.claimDeleteCompleteEventReceiver = new ClaimDeleteCompleteEventReceiver(this);
        this.claimDeleteFailedEventReceiver = new ClaimDeleteFailedEventReceiver(this);

        placeholderClaimResId = R.drawable.placeholder_banner_image_loading;
        placeholderProfileResId = R.drawable.placeholder_user_avatar;

        /// Initialising dynamic fields
        // Challenge
        CHALLENGE = this.fields.getNext();
        // Each key takes the next name from this.fields, so a key's meaning depends only on its
        // position in this call sequence, not on the declaration order above.
        CHALLENGE_TYPE = this.fields.getNext();
        CHALLENGE_TYPE_ID = this.fields.getNext();
        CHALLENGE_ID = this.fields.getNext();
        LOCATION_ONLY = this.fields.getNext();
        PHOTO_ONLY = this.fields.getNext();
        CONFIRMATION = this.fields.getNext();
        CHALLENGE_TITLE = this.fields.getNext();
        PRIVATE_CLAIM = this.fields.getNext();
        // Image
        IMG_SML = this.fields.getNext();
        IMG_MED = this.fields.getNext();
        IMG_LRG = this.fields.getNext();
        IMG_TYPE = this.fields.getNext();
        VIDEO_URL = this.fields.getNext();
        // VIDEO_THUMBNAIL takes its name before VIDEO_CONTAINER_URL, the reverse of their
        // declaration order; the order of these calls is the one that counts.
        VIDEO_THUMBNAIL = this.fields.getNext();
        VIDEO_CONTAINER_URL = this.fields.getNext();
        // Claim
        CLAIM_TYPE = this.fields.getNext();
        COMMENT_NO = this.fields.getNext();
        CORRECT = this.fields.getNext();
        CREATED_AT = this.fields.getNext();
        ID = this.fields.getNext();
        LIKE_NO = this.fields.getNext();
        CLAIM_TEXT = this.fields.getNext();
        POINTS = this.fields.getNext();
        RATED_LIKE = this.fields.getNext();
        // Multifields
        ENTRIES = this.fields.getNext();
        ENTRY_FIELD_TITLE = this.fields.getNext();
        ENTRY_FIELD_ID = this.fields.getNext();
        ENTRY_FIELD_TYPE = this.fields.getNext();
        ENTRY_TEXT = this.fields.getNext();
        ENTRY_OPTION_ID = this.fields.getNext();
        ENTRY_DATE_TIME = this.fields.getNext();
        // User
        USER_ID = this.fields.getNext();
        USER_NAME = this.fields.getNext();
        USER_PHOTO_SML = this.fields.getNext();
        USER_PHOTO_LRG = this.fields.getNext();
    }

    @Override
    protected View setupView(int position, View view, ViewGroup parent) {
        // The superclass builds or reuses the view first; this method then attaches the one click
        // listener to every tappable child that the layout contains.
        view = super.setupView(position, view, parent);

        // Clips the photo container to its outline, so the user photo is cut to the container's
        // shape.
        view.findViewById(R.id.rltClaimUserPhoto).setClipToOutline(true);

        // A layout may lack any of these children, so each lookup result is checked for null
        // before the listener is attached.
        ImageView imgClaimUserPhoto = (ImageView) ViewHolder.get(view, R.id.imgClaimUserPhoto);
        if (imgClaimUserPhoto != null) {
            imgClaimUserPhoto.setOnClickListener(onClickListener);
        }

        TextView txtClaimUserName = (TextView) ViewHolder.get(view, R.id.txtClaimUserName);
        if (txtClaimUserName != null) {
            txtClaimUserName.setOnClickListener(onClickListener);
        }

        TextView txtClaimChallengeTitle = (TextView) ViewHolder.get(view, R.id.txtClaimChallengeTitle);
        if (txtClaimChallengeTitle != null) {
            txtClaimChallengeTitle.setOnClickListener(onClickListener);
        }

        ImageView imgClaimChallengePhoto = (ImageView) ViewHolder.get(view, R.id.imgClaimChallengePhoto);
        if (imgClaimChallengePhoto != null) {
            imgClaimChallengePhoto.setOnClickListener(onClickListener);
        }

        ImageButton btClaimVote = (ImageButton) ViewHolder.get(view, R.id.btClaimVote);
        if (btClaimVote != null) {
            btClaimVote.setOnClickListener(onClickListener);
        }

        ImageButton btClaimComment = (ImageButton) ViewHolder.get(view, R.id.btClaimComment);
        if (btClaimComment != null) {
            btClaimComment.setOnClickListener(onClickListener);
        }

        View btClaimOverflow = ViewHolder.get(view, R.id.btClaimOverflow);
        ComponentUtil.setOnClickListener(btClaimOverflow, onClickListener);

        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view from the superclass ends the bind early and is passed straight back to the
        // list.
        view = super.getView(position, view, parent);
        if (view == null) {
            return null;
        }
        MultiMap claim = items.get(position);

        /// User Info Section
        ImageView imgClaimUserPhoto = (ImageView) ViewHolder.get(view, R.id.imgClaimUserPhoto);
        TextView txtClaimUserName = (TextView) ViewHolder.get(view, R.id.txtClaimUserName);
        TextView txtClaimTime = (TextView) ViewHolder.get(view, R.id.txtClaimTime);
        TextView txtClaimPoints = (TextView) ViewHolder.get(view, R.id.txtClaimPoints);


        if (imgClaimUserPhoto != null) {
             /* initial/neutral state */
            imgClaimUserPhoto.setImageDrawable(res.getDrawable(placeholderProfileResId));
            String uri = claim.getString(USER_PHOTO_SML);
            if (!TextUtils.isEmpty(uri)) {
                DisplayUtil.bindUrlImage(imgClaimUserPhoto, uri, placeholderProfileResId, context);
            }
            // The row position is stored as a tag so the shared click listener can tell which row
            // was tapped; the other clickable views get the same tag below.
            imgClaimUserPhoto.setTag(position);
        }
        if (txtClaimUserName != null) {
            txtClaimUserName.setText(claim.getString(USER_NAME));
            txtClaimUserName.setTag(position);
        }
        if (txtClaimTime != null) {
            txtClaimTime.setText(claim.getString(CREATED_AT));
        }

        /// Challenge Info Section
        MultiMap challenge = claim.getMap(CHALLENGE);

        // Getting the type of the challenge
        int challengeTypeId = challenge.getInt(CHALLENGE_TYPE_ID);
        // The ChallengeType is built from the type id and the photo-only and confirmation flags on
        // the first bind, then cached in the row map for later binds and for isItemDeletable.
        ChallengeType challengeType = (ChallengeType) claim.get(CHALLENGE_TYPE_KEY);
        if (challengeType == null) {
            challengeType = ChallengeType.from(challengeTypeId, challenge.getBoolean(PHOTO_ONLY), challenge.getBoolean(CONFIRMATION));
            claim.put(CHALLENGE_TYPE_KEY, challengeType);
        }

        // Challenge Type Icon
        ImageView imgClaimChallengeTypeIcon = (ImageView) ViewHolder.get(view, R.id.imgClaimChallengeTypeIcon);
        if (imgClaimChallengeTypeIcon != null) {
            imgClaimChallengeTypeIcon.setImageResource(challengeType.getClaimListIconResourceId());
        }

        // Challenge Name
        TextView txtClaimChallengeTitle = (TextView) ViewHolder.get(view, R.id.txtClaimChallengeTitle);

        if (txtClaimChallengeTitle != null) {
            String txtClaim = challenge.getString(CHALLENGE_TITLE);
            // The challenge title is placed into the txt_claims_activity format string.
            txtClaimChallengeTitle.setText(String.format(res.getString(R.string.txt_claims_activity), txtClaim));
            txtClaimChallengeTitle.setTag(position);
        }

        boolean privateClaim = challenge.getBoolean(PRIVATE_CLAIM);
        boolean ownClaim = AppSession.curUserId(true).equals(claim.getString(USER_ID));
        // A claim is hidden only when it is private and the signed-in user is not its author. For
        // example, a private claim with USER_ID "42" viewed by user "7" shows the private section
        // and no points.
        boolean hideClaim = privateClaim && !ownClaim;

        // Points
        if (txtClaimPoints != null) {
            // The text is always set, with a plus sign, for example POINTS 15 gives "+15", but it
            // is shown only for a visible claim with more than zero points.
            boolean showPoints = !hideClaim && claim.getInt(POINTS) > 0;
            txtClaimPoints.setText(String.format("+%s", claim.getString(POINTS)));
            txtClaimPoints.setVisibility(showPoints ? View.VISIBLE : View.GONE);
        }

        // Private Challenge Section
        View rtlClaimChallengePrivate = ViewHolder.get(view, R.id.ltClaimChallengePrivate);
        View lltClaimNormalChallenge = ViewHolder.get(view, R.id.rltClaimChallengeNormal);
        View lltClaimPredictionChallenge = ViewHolder.get(view, R.id.rltClaimChallengePrediction);
        // All three sections start hidden because views are recycled; the branches below then show
        // at most one of them, and quiz claims show none.
        ComponentUtil.setVisibility(rtlClaimChallengePrivate, View.GONE);
        if (lltClaimNormalChallenge != null) {
            lltClaimNormalChallenge.setVisibility(View.GONE);
        }
        if (lltClaimPredictionChallenge != null) {
            lltClaimPredictionChallenge.setVisibility(View.GONE);
        }

        if (hideClaim) {
            rtlClaimChallengePrivate.setVisibility(View.VISIBLE);
        } else {
            // Normal, multifield and video claims share the normal section, which holds the text,
            // the multifield entries and the image.
            if (challengeTypeId == C.challengeType.normal ||
                    challengeTypeId == C.challengeType.multifield ||
                    challengeTypeId == C.challengeType.video) {
                // Normal Challenge Section
                if (lltClaimNormalChallenge == null) return null;
                lltClaimNormalChallenge.setVisibility(View.VISIBLE);
                ImageView imgClaimChallengePhoto = (ImageView) ViewHolder.get(view, R.id.imgClaimChallengePhoto);
                TextView txtClaimText = (TextView) ViewHolder.get(view, R.id.txtClaimText);
                // The text is shown whenever CLAIM_TEXT is non-null, even if it is empty, and
                // hidden only when it is null.
                if (txtClaimText != null) {
                    String txtClaim = claim.getString(CLAIM_TEXT);
                    if (txtClaim != null) {
                        TextUtil.setLinkableText(txtClaimText, txtClaim);
                        txtClaimText.setVisibility(View.VISIBLE);
                    } else {
                        txtClaimText.setVisibility(View.GONE);
                    }
                }

                ViewGroup ltClaimMultifield = (ViewGroup) ViewHolder.get(view, R.id.ltClaimMultifield);
                ComponentUtil.setVisibility(ltClaimMultifield, View.GONE);
                // Old entries are removed on every bind, so a recycled view does not keep the
                // fields of the row it showed before.
                ltClaimMultifield.removeAllViews();
                if (claim.containsKey(ENTRIES)) {
                    List<MultiMap> entries = claim.getList(ENTRIES);
                    if (entries != null && !entries.isEmpty()) {
                        ComponentUtil.setVisibility(ltClaimMultifield, View.VISIBLE);
                        // One sublayout is inflated and added per entry. A claim with three
                        // entries gets three title and content pairs, in list order.
                        for (MultiMap entry : entries) {
                            ViewGroup sublayout = (ViewGroup) inflater.inflate(
                                    R.layout.sublayout_claim_field_output_text, null);
                            if (sublayout != null) {
                                TextView txtClaimFieldTitle = (TextView) sublayout.findViewById(R.id.txtClaimFieldTitle);
                                ComponentUtil.setText(txtClaimFieldTitle, entry.getString(ENTRY_FIELD_TITLE, true));
                                TextView txtClaimFieldContent = (TextView) sublayout.findViewById(R.id.txtClaimFieldContent);
                                TextUtil.setLinkableText(txtClaimFieldContent, entry.getString(ENTRY_TEXT, true));
                                ltClaimMultifield.addView(sublayout);
                            }
                        }
                    }
                }

                if (imgClaimChallengePhoto != null) {
                    String imgUrl = null;
                    // A row that has a VIDEO_THUMBNAIL key uses it even when its value is empty,
                    // and never falls back to IMG_LRG. A video claim with an empty thumbnail then
                    // gets the play-button image, while a normal claim with no URL hides the photo
                    // wrapper.
                    if (claim.containsKey(VIDEO_THUMBNAIL)) {
                        imgUrl = claim.getString(VIDEO_THUMBNAIL, true);
                    } else {
                        imgUrl = claim.getString(IMG_LRG, true);
                    }
                    if (!TextUtils.isEmpty(imgUrl)) {
                        DisplayUtil.bindUrlImage(imgClaimChallengePhoto, imgUrl, placeholderClaimResId, context);
                        imgClaimChallengePhoto.setTag(position);
                        ComponentUtil.setVisibility(ViewHolder.get(view, R.id.rltClaimPhotoWrapper), View.VISIBLE);
                    } else if (challengeTypeId == C.challengeType.video) {
                        DisplayUtil.bindResourceImage(imgClaimChallengePhoto, R.drawable.claim_video_play_button, R.drawable.claim_video_play_button, context);
                        imgClaimChallengePhoto.setTag(position);
                        ComponentUtil.setVisibility(ViewHolder.get(view, R.id.rltClaimPhotoWrapper), View.VISIBLE);
                    } else {
                        ComponentUtil.setVisibility(ViewHolder.get(view, R.id.rltClaimPhotoWrapper), View.GONE);
                    }

                    imgClaimChallengePhoto.setOnClickListener(onClickListener);
                }
            } else if (challengeTypeId == C.challengeType.quiz ||
                    challengeTypeId == C.challengeType.quizrepeat) {
                // Quiz Challenge

                if (claim.getBoolean(CORRECT)) {
                    txtClaimChallengeTitle.setText(txtClaimChallengeTitle.getText().toString() + " " +
                            res.getString(R.string.txt_claims_quiz_correct));
                } else {
                    txtClaimChallengeTitle.setText(txtClaimChallengeTitle.getText().toString() + " " +
                            res.getString(R.string.txt_claims_quiz_wrong));
                }
            }
        }

        View btClaimMenu = ViewHolder.get(view, R.id.btClaimOverflow);

        if (btClaimMenu != null) {
            btClaimMenu.setTag(position);

            // The overflow menu is shown if sharing is allowed or the claim can be deleted.
            // Failing both, it is still shown when reporting is enabled, meaning getReportOption
            // is non-zero, and the claim belongs to another user.
            boolean deletable = ShareUtil.isSharingAllowed() || isItemDeletable(claim);
            // Check if the report feature is enabled
            if (!deletable)
                deletable = App.getReportOption() != 0 &&
                        !claim.getString(USER_ID).equals(AppSession.getActiveSession().getUserId());

            ComponentUtil.setVisibility(btClaimMenu, deletable ? View.VISIBLE : View.GONE);
        }

        ViewGroup lltClaimBtmBar = (ViewGroup) ViewHolder.get(view, R.id.lltClaimBtmBar);
        // Always made visible on bind, whatever state a recycled view was left in.
        lltClaimBtmBar.setVisibility(View.VISIBLE); // make sure the KPI view is visible

        TextView txtClaimVotes = (TextView) ViewHolder.get(view, R.id.txtClaimVotes);
        TextView txtClaimChats = (TextView) ViewHolder.get(view, R.id.txtClaimChats);

        if (txtClaimVotes != null && txtClaimChats != null) {
            int votesNo = claim.getInt(LIKE_NO);
            int chatsNo = claim.getInt(COMMENT_NO);
            // The count both selects the plural form and fills the number into the text, so 1 vote
            // and 5 votes use different forms.
            txtClaimVotes.setText(res.getQuantityString(R.plurals.txt_claims_kpi_votes, votesNo, votesNo));
            txtClaimChats.setText(res.getQuantityString(R.plurals.txt_claims_kpi_comments, chatsNo, chatsNo));
        }

        // Vote and comment buttons

        ImageButton btClaimVote = (ImageButton) ViewHolder.get(view, R.id.btClaimVote);
        ImageButton btClaimComment = (ImageButton) ViewHolder.get(view, R.id.btClaimComment);

        if (btClaimVote != null && btClaimComment != null) {
            // The button background reflects whether the current user has already liked this
            // claim.
            if (claim.getBoolean(RATED_LIKE)) {
                btClaimVote.setBackgroundDrawable(res.getDrawable(R.drawable.challenge_btn_voted));
            } else {
                btClaimVote.setBackgroundDrawable(res.getDrawable(R.drawable.challenge_btn_vote));
            }

            // INVISIBLE keeps the button's space in the layout, so the row does not shift while a
            // vote is pending.
            if (claim.getBoolean(LIKE_PROCESSING)) {
                btClaimVote.setVisibility(View.INVISIBLE);
            } else {
                btClaimVote.setVisibility(View.VISIBLE);
            }

            btClaimVote.setTag(position);
            btClaimComment.setTag(position);
        }

        // While a delete is under way, the row is disabled and the removing label is shown in its
        // place.
        boolean deleting = claim != null && claim.getBoolean(DELETE_PROCESSING);
        view.setEnabled(!deleting);

        ComponentUtil.setVisibility(view, R.id.txtRemoving, deleting ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Checks if a claim can be deleted by looking at the ownership and the challenge type.
     */
    public boolean isItemDeletable(MultiMap claim) {
        // Deletable only when the signed-in user owns the claim and the cached challenge type
        // allows deletion; a null row returns false.
        if (claim == null) return false;

        boolean isOwner = AppSession.curUserId().equals(claim.getString(USER_ID));
        ChallengeType type = (ChallengeType) claim.get(CHALLENGE_TYPE_KEY);

        return isOwner && type != null && type.isDeletable();
    }

    /**
     * An id that matches no row gives a null row, and the call does nothing.
     */
    public void setCommentCount(String claimId) {
        setCommentCount(getItemById(claimId));
    }

    public void setCommentCount(final MultiMap row) {
        if (row == null) {
            return;
        }
        // Adds exactly one to the stored count per completed comment, for example 4 becomes 5, and
        // then redraws the list.
        Integer cnt = row.getInt(COMMENT_NO);

        row.putInt(COMMENT_NO, ++cnt);
        notifyDataSetChanged();
    }

    public void subscribeToEvents() {
        // The bus is fetched with the application context, so this method and
        // unsubscribeFromEvents reach the same bus instance.
        LocalEventBus eventBus = LocalEventBus.getInstance(context.getApplicationContext());
        eventBus.subscribe(CommentCompleteEvent.class, claimCommentCompleteEventReceiver);
        eventBus.subscribe(ClaimDeleteStartedEvent.class, claimDeleteStartedEventReceiver);
        eventBus.subscribe(ClaimDeleteCompleteEvent.class, claimDeleteCompleteEventReceiver);
        eventBus.subscribe(ClaimDeleteFailedEvent.class, claimDeleteFailedEventReceiver);
    }

    public void unsubscribeFromEvents() {
        LocalEventBus eventBus = LocalEventBus.getInstance(context.getApplicationContext());
        eventBus.unsubscribe(claimCommentCompleteEventReceiver);
        eventBus.unsubscribe(claimDeleteStartedEventReceiver);
        eventBus.unsubscribe(claimDeleteCompleteEventReceiver);
        eventBus.unsubscribe(claimDeleteFailedEventReceiver);
    }

    /**
     * Flags the row as having a vote in progress; the redraw then hides its vote button until
     * failVote or setVotedFromHandler removes the flag.
     */
    public void hideVoteButton(int position) {
        MultiMap row = (MultiMap) getItem(position);
        row.putBoolean(LIKE_PROCESSING, true);

        notifyDataSetChanged();
    }

    /**
     * A position past the end of the list, left stale after a change, is ignored. Otherwise only
     * the flag is removed, so the button comes back with the like state and counts unchanged.
     */
    public void failVote(int position) {
        if (items.size() <= position) {
            return;
        }
        MultiMap row = items.get(position);

        row.remove(LIKE_PROCESSING);
        notifyDataSetChanged();
    }

    /**
     * A negative likeNumber or newPoints means the value is left unchanged; the liked flag is
     * toggled and the processing flag cleared, then other listeners are told which claim was
     * voted.
     */
    public void setVotedFromHandler(int position, int likeNumber, int newPoints) {
        // A position made stale by a changed list is ignored, as in failVote, and so is a row
        // that is not the one waiting for its vote.
        if (items.size() <= position || !items.get(position).getBoolean(LIKE_PROCESSING)) {
            return;
        }
        MultiMap row = items.get(position);
        if (likeNumber >= 0) {
            row.putInt(LIKE_NO, likeNumber);
        }
        if (newPoints >= 0) {
            row.putInt(POINTS, newPoints);
        }

        // Toggling lets one handler serve both voting and unvoting: a row whose RATED_LIKE was
        // true becomes false, and the reverse.
        row.putBoolean(RATED_LIKE, !row.getBoolean(RATED_LIKE));
        // Removing the flag makes the vote button visible again on the redraw below.
        row.remove(LIKE_PROCESSING);

        // Other listeners learn the claim id before the list is redrawn.
        raiseVoteCompleteEvent(row.getString(ID));
        notifyDataSetChanged();
    }

    /**
     * Raised on the application-wide local bus so that other screens showing the same claim can
     * react to the vote.
     */
    private void raiseVoteCompleteEvent(String claimId) {
        ClaimVoteCompleteEvent event = new ClaimVoteCompleteEvent(claimId);
        LocalEventBus.getInstance(context.getApplicationContext()).raiseEvent(event);
    }

    @Override
    public void onClaimDeleteStarted(String claimId) {
        // Delete start and delete failure both call flagDelete for the same claim id, with true
        // and with false, and a completed delete removes the row by its id.
        flagDelete(claimId, true);
    }

    @Override
    public void onClaimDeleted(String claimId) {
        deleteItemById(claimId);
    }

    @Override
    public void onClaimDeleteFailed(String claimId) {
        flagDelete(claimId, false);
    }
}
