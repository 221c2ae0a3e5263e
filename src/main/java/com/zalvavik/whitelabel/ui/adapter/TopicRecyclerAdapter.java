/*
 * Turns one game list reply into fixed-width cards. The constructor resolves the reply keys from
 * the projection by position and pulls out the topic list; getItemViewType maps each position to
 * one of four card kinds; onBindViewHolder hands the card to a bind method that fills texts and
 * images and sets the ids and tags the click listener reads. The home and project cards rebuild
 * their button rows on every bind. The host can set the swipe flag and read the home points view,
 * both kept as adapter state.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.TopicListFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The card deck of the topic list (game list reply, projection_get_game_list): [0] the home card
 * (user, points, inbox and notification icons, home buttons), [1] the project card (project, team,
 * share, showcase, topic picker) or, when a category is shown, the category card, then one card
 * per topic. All clicks go to the listener, which reads the views' ids and tags.
 */
public class TopicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A home button label given by the host in place of the project's own button list.
     */
    public static class CustomHomeButtons {
        public String text;
    }

    private static final int CARD_HOME = 0;
    private static final int CARD_PROJECT = 1;
    private static final int CARD_CATEGORY = 2;
    private static final int CARD_TOPIC = 3;
    /**
     * Number of fixed cards before the topics; the card at position 5 shows topics.get(3).
     */
    private static final int TOPIC_OFFSET = 2;

    // Keys of the reply by their place in projection_get_game_list (the order TopicListFragment
    // reads them in).
    private final String BUNDLE_DATA, BUNDLE_TITLE, BUNDLE_DESCRIPTION, BUNDLE_IMAGE, BUNDLE_TEAM_ENABLED, BUNDLE_SHARE_LINK,
            CATEGORY, CATEGORY_NAME, CATEGORY_DESCRIPTION, CATEGORY_IMAGE, TEAM, TEAM_ID, TEAM_IMAGE, TEAM_NAME,
            LIST_BUTTON, BUTTON_TEXT, LIST_SHOWCASE, SHOWCASE_TITLE, SHOWCASE_ID, LIST_DATA, ID, TITLE, DESCRIPTION,
            ALLOW_RESET, BANNER, PRIVATE, UNLOCKABLE, EXPIRED, CHALLENGE_NO, JOINED, CHALLENGE_COMPLETED;

    private final Context context;
    private final MultiMap data;
    private final View.OnClickListener listener;
    private final int featureWidth;
    private final boolean categoryDetected;
    private final CustomHomeButtons[] buttons;
    private final List<MultiMap> topics;
    private boolean customSwipe;
    private TextView homeUserPoints;

    public TopicRecyclerAdapter(Context context, MultiMap data, String[] projection, View.OnClickListener listener,
                                int screenWidth, int featureWidth, boolean categoryDetected, CustomHomeButtons[] buttons) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        // A non-positive feature width falls back to the screen width; if that is also not
        // positive, cards get MATCH_PARENT when created.
        this.featureWidth = (featureWidth > 0) ? featureWidth : screenWidth;
        this.categoryDetected = categoryDetected;
        this.buttons = buttons;

        // Keys are taken by index, so these indices must match the order of the projection array;
        // a reordered array would bind the wrong values.
        ProjectionList p = new ProjectionList(projection);
        BUNDLE_DATA = p.get(0);
        BUNDLE_TITLE = p.get(1);
        BUNDLE_DESCRIPTION = p.get(2);
        BUNDLE_IMAGE = p.get(5);
        BUNDLE_TEAM_ENABLED = p.get(8);
        BUNDLE_SHARE_LINK = p.get(12);
        CATEGORY = p.get(18);
        CATEGORY_NAME = p.get(19);
        CATEGORY_DESCRIPTION = p.get(20);
        CATEGORY_IMAGE = p.get(22);
        TEAM = p.get(23);
        TEAM_ID = p.get(24);
        TEAM_IMAGE = p.get(25);
        TEAM_NAME = p.get(26);
        LIST_BUTTON = p.get(28);
        BUTTON_TEXT = p.get(30);
        LIST_SHOWCASE = p.get(34);
        SHOWCASE_TITLE = p.get(36);
        SHOWCASE_ID = p.get(38);
        LIST_DATA = p.get(39);
        ID = p.get(40);
        TITLE = p.get(41);
        DESCRIPTION = p.get(42);
        ALLOW_RESET = p.get(45);
        BANNER = p.get(46);
        PRIVATE = p.get(48);
        UNLOCKABLE = p.get(49);
        EXPIRED = p.get(50);
        CHALLENGE_NO = p.get(51);
        JOINED = p.get(54);
        CHALLENGE_COMPLETED = p.get(55);

        // A missing data map or topic list leaves an empty list, so topic binding never sees null;
        // getItemCount still returns zero when data is null.
        List<MultiMap> list = (data != null) ? data.getList(LIST_DATA) : null;
        topics = (list != null) ? list : new ArrayList<MultiMap>();
    }

    /**
     * The points view of the home card, null until that card is shown.
     */
    public TextView getHomeUserPoints() {
        return homeUserPoints;
    }

    /**
     * Shows the swipe control on the home card, which jumps to the first topic.
     */
    public void setCustomSwipe(boolean customSwipe) {
        this.customSwipe = customSwipe;
        // Rebinds only the home card, which reads customSwipe when bound.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // Two fixed cards plus one per topic, e.g. three topics give five items; a reply with no
        // topics still shows the two fixed cards.
        return (data == null) ? 0 : TOPIC_OFFSET + topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return CARD_HOME;
        // The second slot shows the category card in place of the project card when the host found
        // a category.
        if (position == 1) return categoryDetected ? CARD_CATEGORY : CARD_PROJECT;
        return CARD_TOPIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int layout = (viewType == CARD_HOME) ? R.layout.card_home
                : (viewType == CARD_PROJECT) ? R.layout.card_project
                : (viewType == CARD_CATEGORY) ? R.layout.card_category : R.layout.card_topic;
        View card = LayoutInflater.from(context).inflate(layout, parent, false);
        // Every card gets the feature width and the parent's full height.
        card.setLayoutParams(new RecyclerView.LayoutParams((featureWidth > 0) ? featureWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The same id list is used for all four layouts, and the matching views of each card share
        // the one listener.
        for (int id : new int[]{R.id.ltHomeUserDetails, R.id.imgHomeUserPhoto, R.id.imgInbox, R.id.imgNotification, R.id.swipe,
                R.id.imgHomeTeamPhoto, R.id.btnShare, R.id.ltTopicListView, R.id.btnGameListCta}) {
            ComponentUtil.setOnClickListener(card.findViewById(id), listener);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just holds the card.
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final View card = holder.itemView;
        switch (getItemViewType(position)) {
            case CARD_HOME:
                bindHome(card);
                break;
            case CARD_PROJECT:
                bindProject(card);
                break;
            case CARD_CATEGORY:
                bindCategory(card);
                break;
            default:
                // Positions past the fixed cards map to topic indices by subtracting TOPIC_OFFSET.
                bindTopic(card, position - TOPIC_OFFSET);
        }
    }

    private void bindHome(View card) {
        AppSession session = AppSession.getActiveSession();
        // Without an active session the name and photo views keep what they showed.
        if (session != null) {
            ComponentUtil.setText((TextView) card.findViewById(R.id.txtHomeUserName), session.getUserName());
            DisplayUtil.bindUrlImage((ImageView) card.findViewById(R.id.imgHomeUserPhoto), session.getUserPhoto(), 0, context);
        }
        // Kept so the host can update the points later; replaced on every home bind.
        homeUserPoints = (TextView) card.findViewById(R.id.txtHomeUserPoints);
        card.findViewById(R.id.swipe).setVisibility(customSwipe ? View.VISIBLE : View.GONE);
        // The inbox icon is on this card, so its count is asked for once the card is in the deck.
        card.post(((TopicListFragment) listener)::updateInbox);

        // Same list and order as TopicListFragment resolves a btnHomeButtons tag against: the
        // project's buttons, else the default ones.
        List<String> labels = new ArrayList<>();
        // Host-given buttons win over the reply's list, which wins over the default set; only the
        // first source found is used.
        if (buttons != null) {
            for (CustomHomeButtons button : buttons) labels.add(button.text);
        } else if (data.getList(LIST_BUTTON) != null) {
            for (MultiMap button : data.getList(LIST_BUTTON)) labels.add(button.getString(BUTTON_TEXT));
        } else {
            MultiMap bundle = data.getMap(BUNDLE_DATA);
            // The teams entry needs the project map with teams enabled; the others follow the
            // static flags of TopicListFragment.
            if (bundle != null && bundle.getBoolean(BUNDLE_TEAM_ENABLED)) labels.add("teams");
            if (TopicListFragment.SHOW_BTN_PLAYERS) labels.add("players");
            if (TopicListFragment.SHOW_BTN_ACTIVITY) labels.add("activity");
            if (TopicListFragment.SHOW_BTN_PHOTOS) labels.add("photos");
            if (TopicListFragment.SHOW_BTN_SCORE) labels.add("leaderboard");
            if (TopicListFragment.SHOW_BTN_REWARDS) labels.add("rewards");
            if (TopicListFragment.SHOW_BTN_BOOKMARKS) labels.add("bookmarks");
        }
        ViewGroup ltButtons = (ViewGroup) card.findViewById(R.id.ltHomeButtons);
        // Cleared first, so rebinding the home card does not add a second row of buttons.
        ltButtons.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            Button button = new Button(context);
            // All home buttons share one id and differ by tag, the index into labels; e.g. with
            // only the players and photos flags set, tag 0 is players and tag 1 is photos.
            button.setId(R.id.btnHomeButtons);
            button.setTag(i);
            button.setText(labels.get(i));
            button.setOnClickListener(listener);
            ltButtons.addView(button);
        }
    }

    private void bindProject(View card) {
        MultiMap bundle = data.getMap(BUNDLE_DATA);
        // Without the project map, title, description and image stay as the recycled card had
        // them.
        if (bundle != null) {
            ComponentUtil.setText((TextView) card.findViewById(R.id.txtProjectTitle), bundle, BUNDLE_TITLE);
            ComponentUtil.setText((TextView) card.findViewById(R.id.txtProjectDescription), bundle, BUNDLE_DESCRIPTION);
            DisplayUtil.bindUrlImage((ImageView) card.findViewById(R.id.imgProjectImage), bundle.getString(BUNDLE_IMAGE), 0, context);
        }

        String shareLink = (bundle != null) ? bundle.getString(BUNDLE_SHARE_LINK) : null;
        View btnShare = card.findViewById(R.id.btnShare);
        btnShare.setTag(shareLink);
        // The link rides on the button's tag; an empty or missing link hides the button.
        btnShare.setVisibility(TextUtils.isEmpty(shareLink) ? View.GONE : View.VISIBLE);

        MultiMap team = data.getMap(TEAM);
        ImageView imgTeam = (ImageView) card.findViewById(R.id.imgHomeTeamPhoto);
        // The team block shows only when the reply has a team map.
        ComponentUtil.setVisibility(card, R.id.ltHomeTeam, (team != null) ? View.VISIBLE : View.GONE);
        if (team != null) {
            // The team id goes under key_id for the click handler.
            imgTeam.setTag(R.id.key_id, team.getInt(TEAM_ID));
            ComponentUtil.setText((TextView) card.findViewById(R.id.txtHomeTeamName), team, TEAM_NAME);
            DisplayUtil.bindUrlImage(imgTeam, team.getString(TEAM_IMAGE), 0, context);
        }

        ViewGroup ltShowcase = (ViewGroup) card.findViewById(R.id.ltShowcase);
        // Cleared so a rebind does not duplicate the showcase buttons.
        ltShowcase.removeAllViews();
        List<MultiMap> showcase = data.getList(LIST_SHOWCASE);
        if (showcase != null) {
            for (MultiMap project : showcase) {
                Button button = new Button(context);
                button.setId(R.id.btnShowcase);
                // Each showcase button carries its project id as its tag and shares btnShowcase as
                // its id.
                button.setTag(project.getString(SHOWCASE_ID));
                button.setText(project.getString(SHOWCASE_TITLE));
                button.setOnClickListener(listener);
                ltShowcase.addView(button);
            }
        }
    }

    private void bindCategory(View card) {
        MultiMap category = data.getMap(CATEGORY);
        // With no category map the card keeps its layout's or its previous contents.
        if (category == null) return;
        ComponentUtil.setText((TextView) card.findViewById(R.id.txtCategoryName), category, CATEGORY_NAME);
        ComponentUtil.setText((TextView) card.findViewById(R.id.txtCategoryDescription), category, CATEGORY_DESCRIPTION);
        DisplayUtil.bindUrlImage((ImageView) card.findViewById(R.id.imgCategoryImage), category.getString(CATEGORY_IMAGE), 0, context);
    }

    /**
     * The call-to-action carries the tags TopicListFragment reads: an authorized topic (open or
     * joined, not expired) opens, any other is joined first.
     */
    private void bindTopic(View card, int index) {
        // index is already offset, so it runs from 0 to topics.size() - 1.
        MultiMap topic = topics.get(index);
        boolean joined = topic.getBoolean(JOINED);
        boolean isPrivate = topic.getBoolean(PRIVATE);
        boolean expired = topic.getBoolean(EXPIRED);
        boolean privateTopic = topic.getBoolean(UNLOCKABLE) || isPrivate;
        // Expired topics are never authorized; otherwise being joined, or a topic that is neither
        // private nor unlockable, is enough. E.g. unexpired, not joined and unlockable gives
        // false, so the button reads locked.
        boolean authorized = !expired && (joined || !privateTopic);
        int challengeNo = topic.getInt(CHALLENGE_NO);
        int completed = topic.getInt(CHALLENGE_COMPLETED);

        ComponentUtil.setText((TextView) card.findViewById(R.id.txtTopicTitle), topic, TITLE);
        ComponentUtil.setText((TextView) card.findViewById(R.id.txtTopicDescription), topic, DESCRIPTION);
        // Completed count over total, e.g. 2 of 5 gives 2/5 followed by the challenges label.
        ComponentUtil.setText((TextView) card.findViewById(R.id.txtTopicProgress),
                completed + "/" + challengeNo + " " + context.getString(R.string.txt_topic_kpi_challenges));
        ImageView imgBanner = (ImageView) card.findViewById(R.id.imgTopicBanner);
        // The placeholder is set before the URL load, so a recycled card does not show the
        // previous topic's banner in the meantime.
        imgBanner.setImageResource(R.drawable.placeholder_game_banner);
        DisplayUtil.bindUrlImage(imgBanner, topic.getString(BANNER), 0, context);

        Button btnCta = (Button) card.findViewById(R.id.btnGameListCta);
        // The id is stored twice: parsed to an int under key_id and as the raw string under the
        // string key.
        btnCta.setTag(R.id.key_id, ParseUtil.parseIntUnsigned(topic.getString(ID)));
        // Flags are stored as the ints 1 or 0, not as booleans.
        btnCta.setTag(R.id.key_authorized, authorized ? 1 : 0);
        btnCta.setTag(R.id.key_position, index);
        btnCta.setTag(R.id.key_private, isPrivate ? 1 : 0);
        btnCta.setTag(R.string.tag_topic_title, topic.getString(TITLE));
        btnCta.setTag(R.string.key_id, topic.getString(ID));
        btnCta.setTag(R.string.option_reset_topic, topic.getBoolean(ALLOW_RESET));
        // An expired topic's button is disabled, so its tags are not read through a click.
        btnCta.setEnabled(!expired);
        if (expired) {
            btnCta.setText(R.string.txt_topic_btn_expired);
        } else if (joined) {
            // A joined topic counts as completed only with at least one challenge and all of them
            // done; zero challenges shows continue.
            btnCta.setText((challengeNo > 0 && completed >= challengeNo) ? R.string.txt_topic_btn_completed : R.string.txt_topic_btn_continue);
        } else {
            // Not joined: start when authorized, locked otherwise.
            btnCta.setText(authorized ? R.string.txt_topic_btn_start : R.string.txt_topic_btn_locked);
        }
    }
}
