/*
 * Shows a project's topics as a horizontally snapping card deck and as a vertical picker dialog,
 * and sends taps on cards, home buttons and menu items to other screens. getData asks the API for
 * the topic list using the scope and filters of the host TopicListActivity, and displayData turns
 * the response into a TopicRecyclerAdapter, scroll listeners and the static topics list. The
 * static field-name keys are filled in onActivityCreated from the projection order, so they must
 * be set before any data is read. Widget, notification, inbox and join requests report back
 * through PauseHandler subclasses, which onDestroy shuts down. The static scrollIndex and
 * widgetUpdated are shared by every instance and decide when the first card refreshes its widget
 * data.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.TopicRecyclerAdapter;
import com.zalvavik.whitelabel.ui.adapter.TopicVerticalAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.MenuUtil;
import com.zalvavik.whitelabel.util.ParseUtil;
import com.zalvavik.whitelabel.util.URLUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment for the topic list view. This will contain the list of topics
 * that are available within the scope of the requesting principal user.
 */

public class TopicListFragment extends GTDataFragment implements GTWidgetUpdatable, OptionMenuDialogFragment.OptionMenuListener {

    /* ****************************************************************************
     * Static Defaults
     * ****************************************************************************/
    public static final boolean SHOW_BTN_PLAYERS = App.getContext().getResources().getBoolean(R.bool.setting_home_show_players);
    /**
     * These flags, SHOW_BTN_PLAYERS above included, are read once when the class loads, through
     * App.getContext(), so App's context must already exist before this class is first touched.
     * setDefaultButtons uses them to decide which fallback home buttons to build.
     */
    public static final boolean SHOW_BTN_ACTIVITY = App.getContext().getResources().getBoolean(R.bool.setting_home_show_activity);
    public static final boolean SHOW_BTN_PHOTOS = App.getContext().getResources().getBoolean(R.bool.setting_home_show_photos);
    public static final boolean SHOW_BTN_SCORE = App.getContext().getResources().getBoolean(R.bool.setting_home_show_score);
    public static final boolean SHOW_BTN_REWARDS = App.getContext().getResources().getBoolean(R.bool.setting_home_show_rewards);
    /**
     * Bookmarks need both the allowBookmarks option on C.optionsMenu and the resource flag, so
     * either one being false hides the button.
     */
    public static final boolean SHOW_BTN_BOOKMARKS = C.optionsMenu.allowBookmarks && App.getContext().getResources().getBoolean(R.bool.setting_home_show_bookmarks);
    /**
     * Picks the default background drawable in displayData when the data gives no background URL:
     * home_bg when true, gamelist_bg when false.
     */
    public static final boolean USE_HOME_BG = App.getContext().getResources().getBoolean(R.bool.setting_gamelist_use_home_bg);
    /**
     * Static, so it holds the result of the last displayData call of any instance: true when that
     * call bound a background URL from the data.
     */
    public static boolean isCustomBackgroundImage = false;
    /**
     * Static guard that keeps fetchWidgetUpdate from running more than once per visit to the first
     * card. onResume, onOptionsItemSelected and filterByCategoryId clear it, and the paths that
     * fetch set it again.
     */
    public static boolean widgetUpdated = false;


    /* ****************************************************************************
     * Static Resource Bundle Values
     * ****************************************************************************/
    static String BUNDLE_DATA;
    /**
     * These keys, BUNDLE_DATA above included, are null until onActivityCreated reads them from the
     * projection. Because they are static, every instance shares them and the last
     * onActivityCreated call sets their values.
     */
    static String BUNDLE_TITLE;
    static String BUNDLE_DESCRIPTION;
    static String BUNDLE_CONTACT_EMAIL;
    static String BUNDLE_ID;
    static String BUNDLE_PRIVATE;
    static String BUNDLE_TEAM_ENABLED;
    static String BUNDLE_SEARCH_ENABLED;
    static String BUNDLE_CHALLENGE_SEARCH_ENABLED;
    static String BUNDLE_GUEST_LOGIN_ENABLED;
    static String BUNDLE_IMAGE;
    static String BUNDLE_BACKGROUND;
    static String BUNDLE_SHARE_LINK;
    static String PROJECT_REFERRAL;
    static String CATEGORIES;
    static String CATEGORIES_NAME;
    static String CATEGORIES_ID;
    static String CATEGORIES_SELECTED;
    static String CATEGORY;
    static String CATEGORY_NAME;
    static String CATEGORY_DESCRIPTION;
    static String CATEGORY_ID;
    static String CATEGORY_IMAGE;
    static String ALLOW_RESET;
    static String DESCRIPTION;
    static String TEAM;
    static String TEAM_ID;
    static String TEAM_IMAGE;
    static String TEAM_NAME;
    static String TEAM_DESC;
    static String LIST_DATA;
    static String ID;
    static String TITLE;
    static String EXPIRED_AT;
    static String CREATED_AT;
    static String BANNER;
    static String CHALLENGE_NO;
    static String PLAYER_NO;
    static String LIST_BUTTON;
    static String BUTTON_ID;
    static String BUTTON_TEXT;
    static String BUTTON_DEFAULT;
    static String BUTTON_TYPE;
    static String BUTTON_REF;
    static String LIST_SHOWCASE;
    static String SHOWCASE_IMAGE;
    static String SHOWCASE_TITLE;
    static String SHOWCASE_DESC;
    static String SHOWCASE_ID;
    static String ICON;
    static String CHALLENGE_COMPLETED;
    static String EXPIRED;
    static String UNLOCKABLE;
    static String PRIVATE;
    static String CLAIM_NO;
    static String JOINED;



    /* ****************************************************************************
     * Logging Tags
     * ****************************************************************************/
    private final static String mLogTag = "TopicListFragment";


    /* ****************************************************************************
     * Regular Fields
     * ****************************************************************************/
    protected boolean cardsLoaded;
    /**
     * Pixel sizes set once per instance by measureScreenDimensions. They stay 0 until it runs, and
     * those zeros are what createListGameView gives its first adapter.
     */
    protected int featureWidth;
    protected int screenWidth;
    protected int bufferOffset;
    /**
     * Set only after a successful measurement, so a failed lookup of svHomeScreen lets a later
     * call try again.
     */
    protected boolean screenMeasured;
    protected String projectReferral;
    protected int numAdditionalCards; // Number of non-topic cards placed before the topic cards in the deck
    protected TopicListActivity gameParent;
    /**
     * Cache for isShowCategoryCard. The flag is meaningful only once showCategoryCardFlagSet is
     * true.
     */
    protected boolean showCategoryCardFlag;
    protected boolean showCategoryCardFlagSet;
    protected Menu menu;
    /**
     * Static adapter position where the last scroll ended, so it survives view and fragment
     * recreation. displayData scrolls back to it, setProfilePicture ignores updates unless it is
     * 0, and onResume fetches widget data only at 0. onDestroy, the move-to-home button and the
     * showcase button reset it.
     */
    private static int scrollIndex = 0;
    /**
     * Set by filterByCategoryId and used once by scrollToFirstGame at the end of the next
     * displayData. handleAPIError clears it after a failed filter.
     */
    private boolean scrollToFirstGame;
    /**
     * Kept so onDestroy can stop the latest widget handler. Each fetchWidgetUpdate replaces it
     * with a new one.
     */
    private WidgetUpdateHandler wuh;
    protected boolean guestLoginEnabled;
    protected boolean challengeSearchEnabled;
    private InboxUpdateHandler iuh;
    private NotificationUpdateHandler nuh;
    private String projectTitle = null;
    private TopicJoin tjh = null;
    /**
     * Set when a widget fetch was requested before any session key existed. onSessionStateChange
     * clears it and runs the fetch again.
     */
    private boolean delayWidgetUpdate;
    /**
     * Shared list of seven-element rows built by loadTopicVerticalList: [0] id, [1] title, [2]
     * banner, [3] status "LOCKED", "EXPIRED" or empty, [4] allow-reset, [5] joined and [6]
     * private, with the last three held as "true" or "false". Both the vertical dialog and the
     * "topic" home button read it. It is replaced by an empty list in onResume and
     * forceRefreshCards.
     */
    public static List<String[]> topics = new ArrayList<String[]>();
    /**
     * Passed on to every TopicRecyclerAdapter that displayData builds.
     */
    public boolean customSwipe = false;


    /* ****************************************************************************
     * Private Fields
     * ****************************************************************************/
    private Map<String, String> filters;
    /**
     * Set by setFilters, after which the host's filter map is not loaded again, so cleared filters
     * stay cleared.
     */
    private boolean filtersSet;
    private final static String FILTERS = "gamelist.filters";



    /* ****************************************************************************
     * Lifecycle Methods
     * ****************************************************************************/
    @Override
    protected String getAnalyticsScreenName() {
        // Reports no screen name when the host is not a TopicListActivity, or when its scope is
        // neither BUNDLE nor USER.
        if ( this.gameParent == null ) {
            return null;
        }

        switch ( this.gameParent.getScopeType() ) {
            case BUNDLE:
                return this.getString( R.string.analytics_key_view_list_topics );
            case USER:
                return this.getString( R.string.analytics_key_view_user_topics );
            default:
                return null;
        }
    }



    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Uses the default layout with the options menu turned on. Callers that need a different
        // layout call createListGameView directly.
        return this.createListGameView( R.layout.topic_list_fragment, true, inflater, container );
    }



    /**
     * Inflates the layout without attaching it and hides the deck. It installs a first adapter
     * built from whatever data the base class holds now and from the stored widths, which are
     * still 0 on a first creation. displayData later replaces this adapter and makes the deck
     * visible.
     */
    public View createListGameView( int layout, boolean hasOptionsMenu, LayoutInflater inflater, ViewGroup container ) {
        View v = inflater.inflate( layout, container, false );

        // To support the 'Refer Player' functionality, we have to support an
        // options menu which will contain an option for 'Refer Another Player'
        this.setHasOptionsMenu(hasOptionsMenu);

        // Set the card stack view as invisible (without any indication)
        DiscreteScrollView dsv = (DiscreteScrollView) v.findViewById( R.id.svHomeScreen );
        // The deck stays hidden until displayData has set the real adapter, so the placeholder
        // adapter is never seen.
        dsv.setVisibility( View.GONE );

        // Grab the card stack view and create an adapter for the scroll view
        dsv.setAdapter( new TopicRecyclerAdapter( this.getContext(), this.data, this.getStringArray( R.array.projection_get_game_list ), this, this.screenWidth, this.featureWidth, false, null ) );

        return v;
    }



    /**
     * Same as refreshDeck(true): the holder is cleared and the home view is added again.
     */
    public void refreshDeck() {
        this.refreshDeck(true);
    }



    /**
     * Empties ltGameCardDeck and adds the home view back only when scrollToTop is true, so false
     * leaves the holder empty. It does nothing when the fragment has no view yet, or when the
     * layout has no ltGameCardDeck.
     */
    public void refreshDeck(boolean scrollToTop) {
        View view = this.getView();
        if ( view == null ) {
            return;
        }

        ViewGroup deckHolder = (ViewGroup) view.findViewById( R.id.ltGameCardDeck );
        if ( deckHolder == null ) {
            return;
        }

        deckHolder.removeAllViews();
        if ( scrollToTop ) {
            this.addHomeViewToCardDeck( view, deckHolder );
        }
    }



    /**
     * Measures once per instance. For example, a width of 1080 gives featureWidth (int)(1080 *
     * 0.90) = 972 and bufferOffset (1080 - 972) / 2 = 54, which is the side margin that centres
     * the card. When csv is null it searches the fragment's root view, and it returns early
     * without marking itself done if that view has no svHomeScreen.
     */
    protected void measureScreenDimensions(View csv) {
        if ( this.screenMeasured ) {
            return;
        }

        View v = csv;
        if ( v == null ) {
            v = this.getView();
        }
        DiscreteScrollView scrollView = (DiscreteScrollView) v.findViewById( R.id.svHomeScreen );
        if ( scrollView == null ) {
            return;
        }

        // The width comes from the host activity's default display and not from the view, so the
        // view need not be laid out yet.
        int width = DisplayUtil.getScreenWidth( this.parent.getWindowManager().getDefaultDisplay() );
        this.screenWidth = width;
        this.featureWidth = (int) ( width * ( 0.90 ) ); // Feature width should use a percentage
        this.bufferOffset = ( width - this.featureWidth ) / 2;
        this.screenMeasured = true;
    }



    /**
     * Keeps a reference to the parent activity when it is a topic list activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // gameParent stays null under any other host, and the methods that use it then fall back
        // to App-wide values or skip the step.
        if ( this.parent instanceof TopicListActivity ) {
            this.gameParent = (TopicListActivity) this.parent;
        }
    }



    /* ****************************************************************************
     * Helper Methods
     * ****************************************************************************/
    protected View inflateHomeView( int width, LayoutInflater inflater ) {
        // Uses project_home as the home-card layout. The width argument is passed through to the
        // three-argument overload.
        return this.inflateHomeView( R.layout.project_home, width, inflater );
    }



    /**
     * Inflated with a null parent, so the root's layout params are not applied here. The caller
     * adds the result to the deck holder.
     */
    protected View inflateHomeView( int layoutResId, int width, LayoutInflater inflater ) {
        return inflater.inflate( layoutResId, null );
    }



    protected void addHomeViewToCardDeck( View view ) {
        this.addHomeViewToCardDeck( view, null, null );
    }



    protected void addHomeViewToCardDeck( View view, ViewGroup deckHolder ) {
        this.addHomeViewToCardDeck( view, deckHolder, null );
    }



    protected void addHomeViewToCardDeck( View view, LayoutInflater inflater ) {
        this.addHomeViewToCardDeck( view, null, inflater );
    }



    /**
     * Fills in any missing argument: the view from getView, the holder from ltGameCardDeck, and
     * the inflater from the host activity. It returns silently when no view or holder can be
     * found. The measurement runs before inflating so that featureWidth is set.
     */
    protected void addHomeViewToCardDeck( View view, ViewGroup deckHolder, LayoutInflater inflater ) {
        if ( view == null ) {
            view = this.getView();
        }
        if ( view == null ) {
            return;
        }

        if ( deckHolder == null ) {
            deckHolder = (ViewGroup) view.findViewById( R.id.ltGameCardDeck );
        }
        if ( deckHolder == null ) {
            return;
        }

        if ( inflater == null ) {
            inflater = LayoutInflater.from( this.parent );
        }

        this.measureScreenDimensions( view );

        // Inflate the home view using the feature width
        View hv = this.inflateHomeView( this.featureWidth, inflater );

        // Add the home view to the card deck
        deckHolder.addView( hv );

        // Clearing cardsLoaded means the next displayData rebuilds the deck and lets getData issue
        // its list request.
        this.cardsLoaded = false;
    }



    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        // When hosted by TopicListActivity, the scope and filter values are pushed into App so
        // other screens can read the current project and category.
        super.onActivityCreated( savedInstanceState );

        if ( this.gameParent != null ) {
            if ( this.gameParent.getScopeType() == APIConnector.ListScope.BUNDLE ) {
                LogUtil.logAndToast( mLogTag, "onActivityCreated", "Project ID: " + this.gameParent.getScopeId() );
                // Only a BUNDLE scope sets App's bundle id. A USER scope leaves the previous value
                // in place.
                App.setBundleId( ParseUtil.parseIntUnsigned( this.gameParent.getScopeId() ) );
            }

            Map<String, String> filters = this.getFilters();
            if ( filters != null && filters.containsKey( TopicListActivity.FILTER_CATEGORY ) ) {
                // The category filter value is parsed with parseIntUnsigned and stored as App's
                // category id.
                App.setCategoryId( ParseUtil.parseIntUnsigned( filters.get( TopicListActivity.FILTER_CATEGORY ) ) );
            }
        }

        // Read the field names in the order of the projection
        BUNDLE_DATA = this.fields.getNext();
        // Each getNext call takes the next entry of the projection, starting with BUNDLE_DATA just
        // above, so this sequence must match R.array.projection_get_game_list entry for entry.
        // Inserting or reordering a name on either side shifts every later key onto the wrong
        // field.
        BUNDLE_TITLE = this.fields.getNext();
        BUNDLE_DESCRIPTION = this.fields.getNext();
        BUNDLE_CONTACT_EMAIL = this.fields.getNext();
        BUNDLE_ID = this.fields.getNext();
        BUNDLE_IMAGE = this.fields.getNext();
        BUNDLE_BACKGROUND = this.fields.getNext();
        BUNDLE_PRIVATE = this.fields.getNext();
        BUNDLE_TEAM_ENABLED = this.fields.getNext();
        BUNDLE_SEARCH_ENABLED = this.fields.getNext();
        BUNDLE_CHALLENGE_SEARCH_ENABLED = this.fields.getNext();
        BUNDLE_GUEST_LOGIN_ENABLED = this.fields.getNext();
        BUNDLE_SHARE_LINK = this.fields.getNext();
        PROJECT_REFERRAL = this.fields.getNext();
        CATEGORIES = this.fields.getNext();
        CATEGORIES_NAME = this.fields.getNext();
        CATEGORIES_ID = this.fields.getNext();
        CATEGORIES_SELECTED = this.fields.getNext();
        CATEGORY = this.fields.getNext();
        CATEGORY_NAME = this.fields.getNext();
        CATEGORY_DESCRIPTION = this.fields.getNext();
        CATEGORY_ID = this.fields.getNext();
        CATEGORY_IMAGE = this.fields.getNext();
        // TEAM and the four keys after it describe the player's team. The leaderboard button reads
        // TEAM and TEAM_ID.
        TEAM = this.fields.getNext();
        TEAM_ID = this.fields.getNext();
        TEAM_IMAGE = this.fields.getNext();
        TEAM_NAME = this.fields.getNext();
        TEAM_DESC = this.fields.getNext();
        LIST_BUTTON = this.fields.getNext();
        BUTTON_ID = this.fields.getNext();
        BUTTON_TEXT = this.fields.getNext();
        BUTTON_DEFAULT = this.fields.getNext();
        BUTTON_TYPE = this.fields.getNext();
        BUTTON_REF = this.fields.getNext();
        LIST_SHOWCASE = this.fields.getNext();
        SHOWCASE_IMAGE = this.fields.getNext();
        SHOWCASE_TITLE = this.fields.getNext();
        SHOWCASE_DESC = this.fields.getNext();
        SHOWCASE_ID = this.fields.getNext();
        // From LIST_DATA on, the keys name the fields of each topic entry that
        // loadTopicVerticalList and the adapters read.
        LIST_DATA = this.fields.getNext();
        ID = this.fields.getNext();
        TITLE = this.fields.getNext();
        DESCRIPTION = this.fields.getNext();
        EXPIRED_AT = this.fields.getNext();
        CREATED_AT = this.fields.getNext();
        ALLOW_RESET = this.fields.getNext();
        BANNER = this.fields.getNext();
        ICON = this.fields.getNext();
        PRIVATE = this.fields.getNext();
        UNLOCKABLE = this.fields.getNext();
        EXPIRED = this.fields.getNext();
        CHALLENGE_NO = this.fields.getNext();
        CLAIM_NO = this.fields.getNext();
        PLAYER_NO = this.fields.getNext();
        JOINED = this.fields.getNext();
        CHALLENGE_COMPLETED = this.fields.getNext();

        LogUtil.logAndToast( mLogTag, "onActivityCreated", "Project ID (from API): " + BUNDLE_ID );
    }



    /* ****************************************************************************
     * Frontend Data Handling
     * ****************************************************************************/
    @Override
    protected String[] getDataProjectionArray() {
        // This array is the same one passed to every TopicRecyclerAdapter, so it and the reading
        // order in onActivityCreated must change together.
        return this.getStringArray( R.array.projection_get_game_list );
    }



    @Override
    protected boolean getData() {
        // The page limit is raised to the configured maximum before the base class runs its
        // request.
        this.api.setPageLimit( this.getResources().getInteger( R.integer.setting_itemlimit_max ) );
        boolean fetchData = super.getData();

        // A fresh list request is made only when the base call returned true and the deck has not
        // been marked loaded. With a host activity, the request carries its scope type and id plus
        // the current filters. Without one, only the filters are sent.
        if ( fetchData && !this.cardsLoaded ) {
            if ( this.gameParent != null ) {
                this.api.getGameList( this.gameParent.getScopeType(), this.gameParent.getScopeId(), this.getFilters() );
                LogUtil.logAndToast( mLogTag, "getData", "Project ID: " + gameParent.getScopeId() );
            }
            else {
                this.api.getGameList( this.getFilters() );
            }
        }

        return fetchData;
    }



    /**
     * Before requesting widget data, App's bundle id is brought into line with getBundleId when
     * that id is positive. For example, a scope id "42" sets App's bundle id to 42, while "0"
     * leaves the old value. A scope id that is not a number makes Integer.valueOf throw
     * NumberFormatException.
     */
    protected void fetchWidgetUpdate() {
        LogUtil.logAndToast( mLogTag, "fetchWidgetUpdate", "Project ID (Before): " + App.getBundleId() );

        int bundleId = Integer.valueOf( this.getBundleId() );
        if ( bundleId > 0 ) {
            App.setBundleId( bundleId );
        }
        LogUtil.logAndToast( mLogTag, "fetchWidgetUpdate", "Project ID (After): " + App.getBundleId() );

        // Update the home view data using the widget update handler and the
        // widget projection
        if ( AppSession.curSessionKey() != null ) {
            this.wuh  = new WidgetUpdateHandler( this );
            new API( this.wuh, WidgetUpdateHandler.PROJECTION ).getWidget();
            // Set here as well as by the callers, so any successful dispatch blocks repeat fetches
            // until something clears the flag.
            widgetUpdated = true;
        }
        else {
            this.delayWidgetUpdate = true;
        }
    }



    /**
     * Widget callback through GTWidgetUpdatable. The points are written into the home card's text
     * view held by the current adapter.
     */
    @Override
    public void setPoints( int points ) {
        this.setPoints( points, ( TextView ) null );
    }



    /**
     * Each lookup is checked in turn: view, scroll view, adapter and points view. If any is
     * missing the points are dropped, with no retry.
     */
    private void setPoints( int points, TextView txtView ) {
        LogUtil.logAndToast( mLogTag, "setPoints", "Project ID: " + getBundleId() + ", Points: " + points );

        if ( this.getView() != null ) {
            DiscreteScrollView dsv = ( DiscreteScrollView ) this.getView().findViewById( R.id.svHomeScreen );
            if ( dsv != null ) {
                TopicRecyclerAdapter tra = ( TopicRecyclerAdapter ) dsv.getAdapter();

                if ( tra != null ) {
                    if ( tra.getHomeUserPoints() != null ) {

                        // Set the points for the card in the adapter
                        tra.getHomeUserPoints().setText( String.valueOf( points ) );
                    }
                }
            }
        }
    }



    @Override
    public void onPause() {
        // The popup service bound in onResume is released before the base pause logic
        // runs.
        this.parent.unbindPopupService();
        super.onPause();
    }



    @Override
    public void setPointsRemaining( int pointsRemaining ) {
        //Not used
    }



    /**
     * Widget callback that stores the user's name in the session and shows it on the home card.
     */
    @Override
    public void setName( String name ) {
        this.setName( name, ( TextView ) null );
    }



    /**
     * A null name is ignored completely, so the session keeps its old name. A non-null name is
     * saved to the session even when the view is already gone.
     */
    private void setName( String name, TextView txtView ) {
        if ( name == null ) return;

        AppSession session = AppSession.getActiveSession();
        if ( session != null ) {
            session.setUserName( name );
        }

        View view = this.getView();
        if ( view == null ) return;

        // Set the user name
        if ( txtView == null ) {
            txtView = ( TextView ) view.findViewById( R.id.txtHomeUserName );
        }

        ComponentUtil.setText( txtView, name );
    }



    @Override
    public void setProfilePicture( String imageUrl ) {
        // To prevent instances of the delayed profile picture loading into the
        // team view card, use the current loaded topic index as a check
        if ( this.scrollIndex != 0 ) return;

        this.setProfilePicture( imageUrl, ( ImageView ) null );
    }



    /**
     * The photo URL is saved to the session before the view check, so the session stays current
     * while the fragment has no view. A null URL changes nothing.
     */
    private void setProfilePicture( String imageUrl, ImageView imgView ) {
        if ( imageUrl == null ) return;

        AppSession session = AppSession.getActiveSession();
        if ( session != null ) {
            session.setUserPhoto( imageUrl );
        }

        View view = this.getView();
        if ( view == null ) return;

        // Clip the user photo to its outline
        if (view.findViewById(R.id.imgHomeUserPhoto) != null) {
            // Clipping to the outline makes the photo take the shape of its background drawable.
            view.findViewById(R.id.imgHomeUserPhoto).setClipToOutline(true);
        }

        // Set the user photo using the provided image URL value
        if ( imgView == null ) {
            imgView = ( ImageView ) this.getView().findViewById( R.id.imgHomeUserPhoto );
        }
        if ( imgView != null ) {
            DisplayUtil.bindUrlImage( imgView, imageUrl, 0, this.getActivity() );
        }
    }



    /**
     * Callback from the base class. No custom home buttons are passed to the adapter.
     */
    @Override
    public void displayData( MultiMap data ) {
        this.displayData( data, ( TopicRecyclerAdapter.CustomHomeButtons[] ) null );
    }



    /**
     * Builds the whole deck from one response: title, referral link, background, a new adapter
     * with scroll listeners, a restored scroll position, the vertical topic rows, the contact
     * email, a menu refresh and the optional scroll to the first topic. The base class gets the
     * data first, and the steps after it need the fragment's view.
     */
    public void displayData( MultiMap data, TopicRecyclerAdapter.CustomHomeButtons[] buttons ) {
        super.displayData( data );

        // Check to see if the cards have already been loaded; if so, then
        // prevent the screen from being updated
        if ( this.cardsLoaded ) {
            // Nothing here sets cardsLoaded, but while it is true the deck is left as it is.
            return;
        }

        // Grab the fragment view so that the card stack view and data can be set
        View fragmentView = this.getView();
        // Without a view, the data is kept by the base class but nothing is drawn.
        if ( fragmentView == null ) {
            return;
        }

        // Allow the screen measurements to be obtained
        this.measureScreenDimensions( fragmentView );

        // Account for the 'category' card if the app is using categories as silos
        boolean categoryDetected = this.isShowCategoryCard();

        // Check to see if there is a map containing project information
        MultiMap bundleParent = data != null ? data.getMap( BUNDLE_DATA ) : null;

        // Set the background image and (potential) default value
        String backgroundImage = bundleParent != null ? bundleParent.getString( BUNDLE_BACKGROUND ) : null;

        // Set the title information
        projectTitle = bundleParent != null && bundleParent.get( BUNDLE_TITLE ) != null  ? bundleParent.getString( BUNDLE_TITLE ) : this.getResources().getString(R.string.title_topics);
        // Null when the project data has no referral field. The refer-player menu option sends
        // this value as its URL.
        projectReferral = bundleParent != null && bundleParent.get( PROJECT_REFERRAL ) != null  ? bundleParent.getString( PROJECT_REFERRAL ) : null;

        // Update the action bar title
        if (this.gameParent != null) {
            this.gameParent.setABTitle(projectTitle);
        }

        // Set the text into an existing view
        TextView titleView = ( TextView ) fragmentView.findViewById( R.id.txtGameListTitle );
        if ( titleView != null ) {
            titleView.setText( projectTitle );
        }

        // If there is no custom background set via the data, then set it to the
        // default from the resources
        int defaultBG = USE_HOME_BG ? R.drawable.home_bg : R.drawable.gamelist_bg;

        // Set the background image if an image is available
        ImageView bgImageView = ( ImageView ) fragmentView.findViewById( R.id.imgBackground );
        // Whether the background comes from a URL or the default drawable also sets the static
        // isCustomBackgroundImage.
        if ( bgImageView != null ) {
            if ( !TextUtils.isEmpty( backgroundImage ) ) {
                this.isCustomBackgroundImage = true;
                DisplayUtil.bindUrlImage( bgImageView, backgroundImage, 0, this.getActivity() );
            }
            else {
                this.isCustomBackgroundImage = false; 
                DisplayUtil.bindResourceImage( bgImageView, defaultBG, 0, this.getActivity() );
            }
        }

        // Grab the scroll view that holds the cards
        DiscreteScrollView dsv = ( DiscreteScrollView ) fragmentView.findViewById( R.id.svHomeScreen );

        // Captured by the scroll listener below, which shows or hides this button as the deck
        // moves.
        ImageButton moveToHome = ( ImageButton ) fragmentView.findViewById( R.id.imgMoveToHome );

        // Clear any existing views before setting the adapter
        if ( dsv != null ) {
            // Old card views are removed before the new adapter is set, so cards from the previous
            // data do not linger.
            dsv.removeAllViews();
        }

        // Create the adapter and also apply the data to the base for proper overall behavior
        TopicRecyclerAdapter tra = new TopicRecyclerAdapter( this.parent, data, getStringArray( R.array.projection_get_game_list ),
                this, this.screenWidth, this.featureWidth, categoryDetected, buttons );
        // The adapter is built from the full response. categoryDetected tells it to add the
        // category card, and buttons may be null.
        tra.setCustomSwipe( customSwipe );

        // Attach a state change listener
        dsv.addScrollStateChangeListener( new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            // A new listener is added on every displayData call, so each earlier listener also
            // keeps receiving scroll events.
            @Override
            public void onScrollStart( RecyclerView.ViewHolder currentItemHolder, int adapterPosition ) {

            }

            @Override
            public void onScrollEnd( RecyclerView.ViewHolder currentItemHolder, int adapterPosition ) {
                // The index is stored even for positions the user only passes through at the end
                // of a fling. This is what displayData and setProfilePicture read later.
                scrollIndex = adapterPosition;

                // Landing back on the first card refreshes the widget data, once until
                // widgetUpdated is cleared again.
                if (adapterPosition == 0 && !widgetUpdated) {
                    fetchWidgetUpdate();
                    widgetUpdated = true;
                }

                // Hide the move to home button on the first two items, show it otherwise
                if ( adapterPosition == 0 || adapterPosition == 1 ) {
                    // Positions 0 and 1 are treated as the home area. From position 2 on, the
                    // button is shown so the user can jump back.
                    moveToHome.setVisibility( View.GONE );
                }
                else {
                    moveToHome.setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void onScroll( float position, int currentIndex, int newIndex, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newCurrent ) {
                // Hide the move to home button when scrolling towards the first two items
                if ( newIndex < 2 ) {
                    // Only hides the button. Showing it again is left to onScrollEnd, so the
                    // button never flashes on while the deck is still moving.
                    moveToHome.setVisibility( View.GONE );
                }
            }
        } );

        // Enable the fling slide behavior and also set the threshold
        dsv.setSlideOnFling(true);
        // Slide-on-fling lets a fast fling move past more than one card. The value given is the
        // threshold DiscreteScrollView checks the fling against.
        dsv.setSlideOnFlingThreshold( 4000 );
        dsv.setAdapter( tra );
        // Made visible only now, after the real adapter has replaced the placeholder from
        // createListGameView.
        dsv.setVisibility( View.VISIBLE );
        // Restores the last position only when it is positive and the new adapter has items. For
        // example, a user who left on card 3 comes back to card 3.
        if ( scrollIndex > 0 ) {
            if ( dsv.getAdapter() != null && dsv.getAdapter().getItemCount() > 0 ) {
                dsv.scrollToPosition( scrollIndex );
            }
        }

        // The static topics rows are rebuilt from the same data, so the vertical dialog and the
        // "topic" buttons match the deck.
        this.loadTopicVerticalList(data);

        // Set the contact email (if one was obtained)
        if ( bundleParent != null ) {
            // App's contact email is updated whenever project data exists, even when that field is
            // absent from it.
            App.setContactEmail( bundleParent.getString( BUNDLE_CONTACT_EMAIL ) );
        }

        // Invalidate the options menu so that potential changes can be displayed
        ActivityCompat.invalidateOptionsMenu( this.parent );

        // Empty here. Subclasses override it to change the logo on the deck.
        customLogoToggle(fragmentView);

        ComponentUtil.setOnClickListener(moveToHome, this);

        LogUtil.logAndToast( mLogTag, "displayData", "Project ID: " +  getBundleId() );

        // Runs last so that it scrolls the adapter that was just set.
        this.scrollToFirstGame();
    }

    /**
     * Loads the topic list used by the vertical topic selection dialog
     *
     * @param data The downloaded data
     */
    protected void loadTopicVerticalList(MultiMap data) {
        // Obtain the list wrapper
        List<MultiMap> list = data != null ? data.getList(LIST_DATA) : null;

        // A missing list leaves the old rows in place. A present list replaces them.
        if (list != null) {
            if (topics.size() >= 1) {
                topics = new ArrayList<>(); //reset
            }
            for (int i = 0; i < list.size(); i++) {
                // Example: joined false, unlockable true, private false, expired false gives
                // private_project true and authorized false, so the status is "LOCKED". The same
                // topic with joined true gives authorized true and an empty status.
                boolean alreadyJoined = list.get(i).getBoolean(JOINED);
                boolean unlockable = list.get(i).getBoolean(UNLOCKABLE);
                boolean is_topic_private = list.get(i).getBoolean(PRIVATE);
                boolean is_expired = list.get(i).getBoolean(EXPIRED);

                // Retrieve the privacy status of the project
                boolean private_project = unlockable || is_topic_private;

                // Set the authorization status of the current user
                boolean authorized = !is_expired && (alreadyJoined || !private_project);

                // Each row is fixed at seven slots. Readers index it directly, so any new column
                // must be added at the end.
                String[] data1 = new String[7];
                data1[0] = list.get(i).getString(ID);
                data1[1] = list.get(i).getString(TITLE);
                data1[2] = list.get(i).getString(BANNER);
                // LOCKED is checked first. Since an expired topic is never authorized, an expired
                // topic that is also private or unlockable always shows "LOCKED", never "EXPIRED".
                if (private_project && !authorized) {
                    data1[3] = "LOCKED";
                } else if (is_expired) {
                    data1[3] = "EXPIRED";
                } else {
                    data1[3] = "";
                }
                // The booleans are stored as strings, so readers compare them with equals("true").
                data1[4] = list.get(i).getBoolean(ALLOW_RESET) ? "true" : "false";
                data1[5] = alreadyJoined ? "true" : "false";
                data1[6] = is_topic_private ? "true" : "false";

                this.topics.add(data1);
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handle the options menu item clicks
        switch ( item.getItemId() ) {

            // Opens the referral link in the popup web view with the authorization header. The
            // link is null when the project data had no referral field.
            case R.id.option_refer_player:
                Bundle referBundle = new Bundle();
                String referralLink = this.getProjectReferral();
                referBundle.putString( "title", this.getResources().getString( R.string.option_refer_friend ) );
                referBundle.putString( "url", referralLink );
                referBundle.putBoolean( "useAuthorizationHeader", true );
                referBundle.putBoolean( "showActionBar", true );
                gotoActivity( PopupWebviewActivity.class, referBundle );
                break;


            // Uses the categories from the current data. Nothing opens when there are none.
            case R.id.option_game_categories:
                this.showCategoriesDialog();
                break;

            // Calls the host activity's search. Only the host knows whether challenge search
            // applies.
            case R.id.option_search_challenges:
                this.gameParent.onSearchRequested();
                break;

            // Opens the same vertical topic dialog as the ltTopicListView tap.
            case R.id.option_select_topic:
                this.generateTopicList();
                break;

            default:
                return super.onOptionsItemSelected( item );

        }
        // Every handled item clears widgetUpdated, so returning to the first card fetches widget
        // data again.
        widgetUpdated = false;
        return true;
    }



    /**
     * Builds a category picker whose first option is a synthetic "all categories" entry with id 0,
     * followed by the categories in the data. The choice comes back through
     * onOptionMenuItemSelected. Choosing 0 clears the category filter and any other id sets it.
     * With no data or an empty category list, nothing is shown.
     */
    protected void showCategoriesDialog() {
        if ( this.data == null ) {
            return;
        }

        List<MultiMap> categories = this.data.getList( CATEGORIES );
        if ( categories == null || categories.isEmpty() ) {
            return;
        }

        String allCategoriesName = this.getString( R.string.txt_gamelist_categories_all );
        // Id 0 is the value setCategoryId treats as "remove the filter".
        MultiMap allCategories = new MultiMap();
        allCategories.putString( CATEGORIES_NAME, allCategoriesName );
        allCategories.putInt( CATEGORIES_ID, 0 );

        List<MultiMap> options = new ArrayList<>();
        options.add( allCategories );
        options.addAll( categories );

        StringBuilder title = new StringBuilder( this.getString( R.string.txt_gamelist_categories_selected ) );
        // The title names the category currently applied by the data, or the synthetic entry when
        // the data has none.
        MultiMap current = this.data.getMap( CATEGORY );
        if ( current == null ) {
            current = allCategories;
        }
        title.append( ' ' ).append( current.getString( CATEGORY_NAME ) );

        OptionMenuDialogFragment optionMenuDialogFragment = OptionMenuDialogFragment.newInstance(
                MenuUtil.getMenuBuilderForMultiMapIdList( title.toString(), options, CATEGORIES_ID, CATEGORIES_NAME ), 0 );
        // The target fragment is what routes the chosen option back to onOptionMenuItemSelected.
        optionMenuDialogFragment.setTargetFragment( this, 1 );
        this.parent.showDialog( optionMenuDialogFragment );
    }



    /**
     * optionsId is the CATEGORIES_ID of the chosen entry. The request code is not used.
     */
    @Override
    public void onOptionMenuItemSelected( int optionsId, int requestCode ) {
        this.filterByCategoryId( String.valueOf( optionsId ) );
    }



    @Override
    public void onClick(View v) {
        // Worked out once per tap. It is the host's scope id, or App's bundle id when there is no
        // host.
        String bundleId = this.getBundleId();

        switch ( v.getId() ) {

            // The tapped button's Integer tag is an index into this list. When the data has no
            // button list, the defaults built here must come out in the same order the home card
            // used.
            case R.id.btnHomeButtons:
                MultiMap data = this.data;

                // Retrieve the buttons supplied via the home screen data
                List<MultiMap> buttons = data.getList( LIST_BUTTON );

                // In the case that the button list is null, fall back to the
                // default buttons
                if ( buttons == null ) {
                    // Teams are added to the defaults only when the project data says teams are
                    // enabled.
                    boolean includeTeams = data != null && data.getMap( BUNDLE_DATA ) != null && data.getMap( BUNDLE_DATA ).getBoolean( BUNDLE_TEAM_ENABLED );
                    buttons = this.setDefaultButtons( includeTeams );
                }
                this.onClickHomeButton( buttons.get( ( Integer ) v.getTag() ), bundleId, v );
                break;


            // Jumps to the first card, resets the shared index, hides the button and fetches
            // widget data once.
            case R.id.imgMoveToHome:
                this.scrollTo( 0 );
                this.scrollIndex = 0;
                v.setVisibility( View.GONE );

                if (!widgetUpdated) {
                    fetchWidgetUpdate();
                    widgetUpdated = true;
                }
                break;


            // The tag holds a project id. Sharing and private-bundle state are reset, App switches
            // to that project, and this screen is finished before a new topic list opens for it. A
            // tag that is not a number makes Integer.parseInt throw.
            case R.id.btnShowcase:
                // Obtain the tag from the v (as it should be the project id)
                String pId = v.getTag().toString();
                App.setSharingEnabled(false);
                App.setIsInPrivateBundle(false);
                App.setBundleId( Integer.parseInt( pId ) );
                // Resetting the shared index makes the new list start on its first card and not on
                // a restored position.
                scrollIndex = 0;
                // On the home deck there is no topic list screen to close.
                if ( this.gameParent != null ) {
                    this.gameParent.finish();
                }

                // Open the topic list for the selected project
                this.gotoActivity( TopicListActivity.class, TopicListActivity.generateParameterBundle( APIConnector.ListScope.BUNDLE, pId ) );
                break;


            // The card's call-to-action button carries int tags for the topic id, the
            // authorization flag, its position and the private flag. Ids of 0 or less are ignored.
            case R.id.btnGameListCta:
                int objectId = ( int ) v.getTag( R.id.key_id );
                if (objectId <= 0) return;

                String gameId = String.valueOf( objectId );
                int authorized = ( int ) v.getTag( R.id.key_authorized );
                int position = ( int ) v.getTag( R.id.key_position );
                int private_topic = ( int ) v.getTag( R.id.key_private );

                // For a topic the user is not authorized for, a join request is sent. The
                // TopicJoin handler opens the topic when the server returns 200, and the button
                // label changes right away.
                if ( authorized <= 0 ) {
                    // ... send a join game request
                    App.sendAnalyticsEventActionHit( R.string.analytics_key_event_topic_join_start );
                    this.tjh = new TopicJoin( R.string.analytics_key_event_topic_join_finish, private_topic, gameId, v );
                    new API( this.tjh, new String[0] ).doJoinGame( gameId );
                    this.updateJoinStatus( position );
                }
                else {
                    // Check the private status of the game view card and non-private bundle
                    // to decide whether or not later challenge details are sharable
                    App.setSharingEnabled( !App.isSharingEnabled() || App.isInPrivateBundle() || this.data.getBoolean( BUNDLE_PRIVATE ) || private_topic != 0 ?
                            false : true);

                    // The title, id and reset flag are taken from the button's own tags, so the
                    // adapter must have set all three.
                    Bundle args = GTDetailActivity.generateParameterBundle( gameId );
                    args.putString( this.getString( R.string.tag_topic_title ), v.getTag( R.string.tag_topic_title ).toString() );
                    args.putString( this.getString( R.string.key_id ), v.getTag( R.string.key_id ).toString() );
                    args.putBoolean( this.getString( R.string.option_reset_topic ), (Boolean) v.getTag( R.string.option_reset_topic ) );
                    this.gotoActivity( TopicActivity.class, args );
                }
                break;


            // The photo and the details area both open the current user's profile within this
            // project.
            case R.id.imgHomeUserPhoto:
            case R.id.ltHomeUserDetails:
                // Open the profile of the current user
                String userId = AppSession.curUserId();
                this.gotoActivity( UserProfileActivity.class, UserProfileActivity.generateParameterBundle( userId, bundleId ) );
                break;


            // A team profile opens only when the tag is an Integer. Any other tag is ignored.
            case R.id.imgHomeTeamPhoto:
                // Obtain the tag from the v (as it should be the team id)
                Object tag = v.getTag( R.id.key_id );
                // Verify that the tag is a valid id (that was correctly set via tag)
                if (tag instanceof Integer)
                    this.gotoActivity( TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle( String.valueOf( tag ) ) );
                break;

            // The messaging URL gets the bundle id and single-project flag only when App's bundle
            // id is positive. The tab flags are always set. The same logic appears under the
            // "inbox" home button, so both need the same edits.
            case R.id.imgInbox:
                // Get the inbox URL, including the user ID and Auth headers
                Bundle inboxBundle = new Bundle();
                inboxBundle.putString( "title", "Messaging" );

                // Create the parameters map that will be used for the query/variable parameters
                HashMap<String, Object> parameters = new HashMap<>();
                if ( App.getBundleId() > 0 ) {
                    parameters.put( getString( R.string.web_url_param_bundle_id ), App.getBundleId() );
                    parameters.put( getString( R.string.web_url_param_single_project ), true );
                }

                // Set the values for the other messaging options
                parameters.put( this.getString( R.string.web_url_param_platform_announcement ), false);
                parameters.put( this.getString( R.string.web_url_param_news_tab ), true );
                parameters.put( this.getString( R.string.web_url_param_notifications_tab ), false );
                parameters.put( this.getString( R.string.web_url_param_chat_tab ), true );

                // Generate the inbox/message URL
                String inboxUrl = URLUtil.buildUrl(
                        this.getString( R.string.web_url_https ),
                        this.getString( R.string.web_url_domain ),
                        this.getString( R.string.web_url_action_enquiry ),
                        parameters
                                                  );
                inboxBundle.putBoolean( "useAuthorizationHeader", true );
                inboxBundle.putString( "url", inboxUrl );

                // Finally, go to the popup webview activity
                gotoActivity( PopupWebviewActivity.class, inboxBundle );
                break;


            case R.id.imgNotification:
                // Go to the notification list screen
                gotoActivity( NotificationListActivity.class );
                break;


            // Shares the tag's text through the system chooser as plain text.
            case R.id.btnShare:
                // Use the tag value to populate the sharing intent
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from( this.parent );
                builder.setType( "text/plain" )
                        .setChooserTitle( App.getContext().getString( R.string.txt_sharing_generic ) )
                        .setText( v.getTag().toString() )
                        .startChooser();
                break;

            case R.id.ltTopicListView:
                this.generateTopicList();
                break;

            // Jumps straight to position 2, the first position where the move-to-home button is
            // shown.
            case R.id.swipe:
                this.scrollTo( 2 );
                break;

            default:
                break;

        }

    }
    /**
     * Builds a dialog over the static topics rows, with a custom title view. Tapping a row opens
     * the topic only when its status slot is empty, so locked or expired rows do nothing beyond
     * the dialog closing.
     */
    protected void generateTopicList(){

        View titleView = View.inflate(this.parent, R.layout.topic_vertical_list_title,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TopicVerticalAdapter adapter = new TopicVerticalAdapter(getContext(), topics);
        builder.setCustomTitle(titleView);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            // Open the selected topic if it is neither locked nor expired
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list may have been cleared by onResume or forceRefreshCards while the dialog
                // was open, so it is checked before indexing.
                if(topics.size() > 0) {
                    if (topics.get(which)[3].isEmpty()) {
                        Bundle args = GTDetailActivity.generateParameterBundle(topics.get(which)[0]);
                        args.putString(TopicListFragment.this.getString(R.string.tag_topic_title), topics.get(which)[1]);
                        args.putString(TopicListFragment.this.getString(R.string.key_id), topics.get(which)[0]);
                        // The reset flag is rebuilt from the "true" or "false" string stored in
                        // slot 4.
                        args.putBoolean(TopicListFragment.this.getString(R.string.option_reset_topic), (topics.get(which)[4].equals("true")) ? true : false);
                        TopicListFragment.this.gotoActivity(TopicActivity.class, args);
                    }
                }
            }
        });
        builder.show();
    }


    /* ****************************************************************************
     * Context-specific Data Handling
     * ****************************************************************************/
    private MultiMap setButtonMap( String type ) {
        // Builds a fallback button whose text and type are both the type string, marked as
        // default. It has no BUTTON_REF.
        MultiMap button = new MultiMap();
        button.putString( BUTTON_TEXT, type );
        button.putString( BUTTON_TYPE, type );
        button.putBoolean( BUTTON_DEFAULT, true );
        return button;
    }



    /**
     * Builds the fallback list in a fixed order: teams, players, activity, photos, leaderboard,
     * rewards, bookmarks, each included only if its flag is on. For example, with teams off and
     * only the players and score flags on, the result is [players, leaderboard].
     */
    private List<MultiMap> setDefaultButtons( boolean teamEnabled ) {
        List<MultiMap> buttons = new ArrayList<>();

        // The teams option is only displayed if teams are enabled for the project
        if ( teamEnabled ) {
            buttons.add( this.setButtonMap( "teams" ) );
        }

        if ( SHOW_BTN_PLAYERS ) {
            buttons.add( this.setButtonMap( "players" ) );
        }

        if ( SHOW_BTN_ACTIVITY ) {
            buttons.add( this.setButtonMap( "activity" ) );
        }

        if ( SHOW_BTN_PHOTOS ) {
            buttons.add( this.setButtonMap( "photos" ) );
        }

        if ( SHOW_BTN_SCORE ) {
            buttons.add( this.setButtonMap( "leaderboard" ) );
        }

        if ( SHOW_BTN_REWARDS ) {
            buttons.add( this.setButtonMap( "rewards" ) );
        }

        if ( SHOW_BTN_BOOKMARKS ) {
            buttons.add( this.setButtonMap( "bookmarks" ) );
        }

        return buttons;
    }



    /**
     * Sends one home button to its screen according to its type. BUTTON_REF holds the target for
     * the web, category, challenge and topic types. A type that matches no case does nothing.
     */
    private void onClickHomeButton( MultiMap button, String bundleId, View v ) {
        String type = button.getString( BUTTON_TYPE );
        String btnRef = button.getString( BUTTON_REF );
        String btnTxt = button.getString( BUTTON_TEXT );

        switch ( type ) {

            case "teams":
                this.gotoActivity( TeamListActivity.class, TeamListActivity.generateParameterBundle( APIConnector.ListScope.BUNDLE, bundleId ) );
                break;


            case "players":
                this.gotoActivity( UserListActivity.class, UserListActivity.generateParameterBundle( APIConnector.ListScope.BUNDLE, bundleId ) );
                break;


            case "activity":
                this.gotoActivity( CompletionListActivity.class, CompletionListActivity.generateParameterBundle( APIConnector.ListScope.BUNDLE, bundleId ) );
                break;


            case "photos":
                this.gotoActivity( CompletionListActivity.class, CompletionListActivity.generateParameterBundle( APIConnector.ListScope.BUNDLE, bundleId, true ) );
                break;


            case "leaderboard":
                // Retrieve the team data to set the team if applicable
                boolean includeTeams = this.data != null && this.data.getMap( BUNDLE_DATA ) != null && this.data.getMap( BUNDLE_DATA ).getBoolean( BUNDLE_TEAM_ENABLED );
                // With teams disabled or no team in the data, team id 0 is passed to the
                // leaderboard.
                MultiMap teamParent = includeTeams ? this.data.getMap( TEAM ) : null;
                int teamId = teamParent != null ? teamParent.getInt( TEAM_ID ) : 0;
                this.gotoActivity( LeaderboardActivity.class, LeaderboardActivity.generateParameterBundle( APIConnector.ListScope.BUNDLE, bundleId, String.valueOf( teamId ), includeTeams ) );
                break;


            case "rewards":
                this.gotoActivity( RewardStoreActivity.class, RewardStoreActivity.generateParameterBundle( APIConnector.ListScope.BUNDLE, bundleId ) );
                break;


            case "bookmarks":
                this.gotoActivity( ChallengeListActivity.class, ChallengeListActivity.generateParameterBundleForBookmarks( APIConnector.ListScope.BUNDLE, bundleId ) );
                break;


            // Builds the same messaging URL as the imgInbox tap in onClick.
            case "inbox":
                // Get the inbox URL, including the user ID and Auth headers
                Bundle inboxBundle = new Bundle();
                inboxBundle.putString( "title", "Messaging" );

                // Create the parameters map that will be used for the query/variable parameters
                HashMap<String, Object> parameters = new HashMap<>();
                if ( App.getBundleId() > 0 ) {
                    parameters.put( getString( R.string.web_url_param_bundle_id ), App.getBundleId() );
                    parameters.put( getString( R.string.web_url_param_single_project ), true );
                }

                // Set the values for the other messaging options
                parameters.put( this.getString( R.string.web_url_param_platform_announcement ), false);
                parameters.put( this.getString( R.string.web_url_param_news_tab ), true );
                parameters.put( this.getString( R.string.web_url_param_notifications_tab ), false );
                parameters.put( this.getString( R.string.web_url_param_chat_tab ), true );

                // Generate the inbox/message URL
                String inboxUrl = URLUtil.buildUrl(
                        this.getString( R.string.web_url_https ),
                        this.getString( R.string.web_url_domain ),
                        this.getString( R.string.web_url_action_enquiry ),
                        parameters
                );
                inboxBundle.putString( "url", inboxUrl );
                inboxBundle.putBoolean( "useAuthorizationHeader", true );

                // Finally, go to the popup webview activity
                this.gotoActivity( PopupWebviewActivity.class, inboxBundle );
                break;


            case "notifications":
                this.gotoActivity( NotificationListActivity.class );
                break;


            // These web types open the button's reference URL with its text as the title and no
            // authorization header.
            case "web-url":
            case "web-image":
            case "web-video":
                // Create a standard bundle for the popup webview activity
                Bundle bundle = new Bundle();
                bundle.putString( "title", btnTxt );
                bundle.putString( "url", btnRef );
                bundle.putBoolean( "showActionBar", true );
                this.gotoActivity( PopupWebviewActivity.class, bundle );
                break;


            case "web-url-session":
                bundle = new Bundle();
                bundle.putString( "title", btnTxt );
                bundle.putBoolean( "showActionBar", true );

                // Check for an active session
                AppSession session = AppSession.getActiveSession();
                // Without an active session the page is not opened. Only a message is shown.
                if ( session == null ) {
                    // Toast an error message
                    App.toastMsg( "Session has expired, Please log in again." );
                }
                else {
                    bundle.putString( "url", btnRef );
                    bundle.putBoolean( "useAuthorizationHeader", true);
                    this.gotoActivity( PopupWebviewActivity.class, bundle );
                }
                break;


            // The reference is used as the category id. "0" clears the filter.
            case "topic-category":
                this.filterByCategoryId( btnRef );
                break;


            case "qr":
                this.gotoActivity( QrScannerActivity.class, QrScannerActivity.generateParameterBundle( -1 ), true, QrScannerActivity.CLAIM_INTENT );
                break;


            case "challenge-profile":
                // Open the challenge profile referenced by the button
                this.gotoActivity( ChallengeProfileActivity.class, GTDetailActivity.generateParameterBundle( btnRef ) );
                break;

            // Looks up the referenced topic in the static rows by id. The first match either joins
            // or opens it and ends the search. When the rows are empty, for example just after
            // onResume cleared them, nothing happens.
            case "topic":
                for (int i = 0; i < this.topics.size(); i++) {
                    if (this.topics.get(i)[0].equals(btnRef)) {
                        String alreadyJoined = this.topics.get(i)[5];
                        String private_topic = this.topics.get(i)[6];
                        // A topic not yet joined gets a join request and, on a 200 reply, is
                        // opened by TopicJoin. The card at that index gets its "continue" label
                        // right away.
                        if (alreadyJoined.equals("false")) {
                            // ... send a join game request
                            App.sendAnalyticsEventActionHit(R.string.analytics_key_event_topic_join_start);
                            new API(new TopicJoin(R.string.analytics_key_event_topic_join_finish, private_topic.equals("true") ? 1 : 0, btnRef, v), new String[0]).doJoinGame(btnRef);
                            this.updateJoinStatus(i);
                        } else {
                            // Check the private status of the game view card and non-private bundle
                            // to decide whether or not later challenge details are sharable
                            App.setSharingEnabled(App.isSharingEnabled() && !App.isInPrivateBundle() && !this.data.getBoolean(BUNDLE_PRIVATE) && private_topic.equals("false") ?
                                    true : false);

                            Bundle args = GTDetailActivity.generateParameterBundle(btnRef);
                            args.putString(this.getString(R.string.tag_topic_title), this.topics.get(i)[1]);
                            args.putString(this.getString(R.string.key_id), this.topics.get(i)[0]);
                            args.putBoolean(this.getString(R.string.option_reset_topic), (this.topics.get(i)[4].equals("true")) ? true : false);
                            this.gotoActivity(TopicActivity.class, args);
                        }
                        break;
                    }
                }
        }

    }

    /* ****************************************************************************
     * Helper Methods
     * ****************************************************************************/
    @Override
    public void onResume() {
        // widgetUpdated is cleared and topics emptied before the base resume logic runs, so any
        // data load it triggers starts from a clean state.
        widgetUpdated = false;
        topics = new ArrayList<>(); //reset
        super.onResume();
        // Bound on each resume, as onPause unbinds it on each pause.
        if (this.gameParent != null) {
            this.parent.bindPopupService();
        }
        // A fresh widget fetch happens on resume only when the deck was left on the first card.
        if (scrollIndex == 0) {
            fetchWidgetUpdate();
            widgetUpdated = true;
        }
    }



    /**
     * Hook for subclasses to toggle a custom logo on the card deck view.
     *
     * @param cardDeckView The view
     */
    public void customLogoToggle( View cardDeckView ) {
    }



    /**
     * Clearing cardsLoaded first lets getData request the list and the next displayData rebuild
     * the deck. The notification and inbox counts are refreshed along with the data.
     */
    public void forceRefreshCards() {
        this.cardsLoaded = false;
        
        this.topics = new ArrayList<>(); // reset code for Vertical View
        this.getData();
        LogUtil.logAndToast( mLogTag, "forceRefreshCards", "Project ID: " +  getBundleId() );
        this.updateNotification();
        this.updateInbox();
    }



    /* ****************************************************************************
     * Optional UI Update Delegates
     * ****************************************************************************/
    /**
     * Updates the join status for the game that has been joined.
     *
     * @param position The position within the canonical list of games
     */
    private void updateJoinStatus( int position ) {
        // Retrieve the fragment view so that it can be used to verify its
        // existence, as well as to access the view for the deck
        View fragmentView = this.getView();
        // Silently skips the label change when there is no view or no ltGameCardDeck holder.
        if ( fragmentView == null ) {
            return;
        }

        // Set the card deck view and also verify its existence before continuing
        ViewGroup gameDeck = ( ViewGroup ) fragmentView.findViewById( R.id.ltGameCardDeck );
        if ( gameDeck == null ) {
            return;
        }

        // Increment the position by the number of 'non-challenge' cards
        position += this.numAdditionalCards;

        // Verify that the position is below the last card position
        if ( position < gameDeck.getChildCount() - 1 ) {
            // The list position is shifted by numAdditionalCards and must be below the last child
            // index. For example, position 2 with one extra card and five children gives child 3,
            // which is below 4, so it is updated, while the last child is never updated.
            View pView = gameDeck.getChildAt( position );
            if ( pView != null ) {
                Button btnGameCta = ( Button ) pView.findViewById( R.id.btnGameListCta );
                if ( btnGameCta != null ) {
                    btnGameCta.setText( R.string.txt_topic_btn_continue );
                }
            }
        }
    }



    /* ****************************************************************************
     * Context Evaluation Methods
     * ****************************************************************************/
    private boolean isShowCategoryCard() {
        // Worked out once per instance from the host's filters, not the fragment's own filters.
        // Category changes made later through filterByCategoryId therefore do not change whether
        // the category card is shown.
        if ( !this.showCategoryCardFlagSet ) {
            Map<String, String> filters = this.gameParent != null ? this.gameParent.getFilters() : null;
            // The category card is shown only when App uses categories as silos and the host's
            // filters contain a category.
            this.showCategoryCardFlag = App.isUsingCategoriesAsSilos() && filters != null && filters.containsKey( TopicListActivity.FILTER_CATEGORY );
            this.showCategoryCardFlagSet = true;
        }

        return this.showCategoryCardFlag;
    }



    /* ****************************************************************************
     * Miscellaneous Methods
     * ****************************************************************************/
    // Falls back to the bundle ID cached in the App instance
    protected String getBundleId() {
        // Returns a string in both cases. For example, without a host and with App's bundle id 0,
        // the result is "0".
        return this.gameParent != null ? this.gameParent.getScopeId() : String.valueOf( App.getBundleId() );
    }



    @Override
    public void onSessionStateChange( AppSession.State state, Exception exception, AppSession.SessionType type ) {
        super.onSessionStateChange( state, exception, type );

        // Check to see whether or not an update was delayed
        if (this.delayWidgetUpdate) {
            // The flag is cleared before fetching. If there is still no session key,
            // fetchWidgetUpdate sets it again.
            this.delayWidgetUpdate = false;

            LogUtil.logAndToast( mLogTag, "onSessionStateChange", "Project ID: " + getBundleId() );
            this.fetchWidgetUpdate();
        }
    }



    /**
     * Any API error shows a toast whose text depends on whether filters are set. A failed filtered
     * load falls back to no filter, and a failed unfiltered load draws the deck from empty data.
     */
    @Override
    public void handleAPIError( int apiCode, String message ) {
        if ( this.getFilters() == null ) {
            App.toastMsg( this.getString( R.string.txt_empty_games ), Toast.LENGTH_LONG );
        }
        else {
            App.toastMsg( this.getString( R.string.txt_empty_categories_topics ), Toast.LENGTH_LONG );
        }

        // If a category filter is set, reset the list to no filters
        if ( this.getFilters() != null ) {
            // Clearing the category reloads the list. The scroll-to-first-game request that
            // filterByCategoryId just set is then cancelled, so the fallback list keeps its
            // position.
            this.filterByCategoryId( "0" );
            this.scrollToFirstGame = false;
        }
        else {
            // An empty map still goes through displayData, so the title falls back to the default
            // resource string and the background to the default drawable.
            MultiMap emptyData = new MultiMap();
            this.displayData( emptyData );
        }
    }



    /**
     * Moves the deck without animation. It uses getView directly, so it is only called while the
     * fragment has a view.
     */
    protected void scrollTo( int position ) {
        DiscreteScrollView svHomeScreen = (DiscreteScrollView) this.getView().findViewById( R.id.svHomeScreen );

        if ( svHomeScreen != null ) {
            svHomeScreen.scrollToPosition( position );
        }
    }



    /* ****************************************************************************
     * Filter Methods
     * ****************************************************************************/
    protected Map<String, String> getFilters() {
        // Loads the host's filter map on first use, before any setFilters, and keeps that same
        // reference. Without a host it stays null.
        if ( this.filters == null && !this.filtersSet && this.gameParent != null ) {
            this.filters = this.gameParent.getFilters();
        }
        return this.filters;
    }



    private void setFilters( Map<String, String> filters ) {
        this.filters = filters;
        this.filtersSet = true;
    }



    /**
     * "0" removes all filters. Any other id is put into the current map in place, or into a new
     * map when there is none.
     */
    private void setCategoryId( String categoryId ) {
        if ( "0".equals( categoryId ) ) {
            this.setFilters( null );
            return;
        }

        Map<String, String> filters = this.getFilters();
        if ( filters == null ) {
            filters = new HashMap<>();
        }

        filters.put( TopicListActivity.FILTER_CATEGORY, categoryId );
        this.setFilters( filters );
    }



    /**
     * The order matters. widgetUpdated is cleared and the filter set before the refresh, and the
     * scroll flag is set after it, so the next displayData jumps to the first topic of the
     * filtered list.
     */
    protected void filterByCategoryId( String categoryId ) {
        widgetUpdated = false;

        this.setCategoryId( categoryId );
        this.forceRefreshCards();
        this.scrollToFirstGame = true;
    }



    /**
     * Targets position 1 when the category card is shown, and position 2 when it is not. The flag
     * is cleared either way, so each request scrolls at most once.
     */
    private void scrollToFirstGame() {
        if ( this.scrollToFirstGame ) {
            int index = 1;
            // Scroll one card further when there is no category card
            if ( !this.isShowCategoryCard() ) {
                index += 1;
            }

            this.scrollTo( index );
        }
        this.scrollToFirstGame = false;
    }



    protected boolean isChallengeSearchEnabled() {
        // True when the project data turns on either challenge search or general search. The
        // result is also stored in challengeSearchEnabled.
        this.challengeSearchEnabled = this.data != null && this.data.getMap( BUNDLE_DATA ) != null &&
                ( this.data.getMap( BUNDLE_DATA ).getBoolean( BUNDLE_CHALLENGE_SEARCH_ENABLED ) ||
                                this.data.getMap( BUNDLE_DATA ).getBoolean( BUNDLE_SEARCH_ENABLED ) );
        return this.challengeSearchEnabled;
    }



    protected boolean isGuestLoginEnabled() {
        // Read fresh from the project data on every call and stored in guestLoginEnabled. It is
        // false when there is no data.
        this.guestLoginEnabled = this.data != null && this.data.getMap( BUNDLE_DATA ) != null &&
                        this.data.getMap( BUNDLE_DATA ).getBoolean( BUNDLE_GUEST_LOGIN_ENABLED );
        return this.guestLoginEnabled;
    }



    protected String getBundleContactEmail() {
        return this.data != null && this.data.getMap( BUNDLE_DATA ) != null ? this.data.getString( BUNDLE_CONTACT_EMAIL ) : "";
    }



    /**
     * False when there is no data, or when its category list is missing or empty.
     */
    protected boolean hasCategoriesList() {
        if ( this.data == null ) {
            return false;
        }

        List<MultiMap> categories = this.data != null ? this.data.getList( CATEGORIES ) : null;
        return categories != null && !categories.isEmpty();
    }

    public String getProjectReferral() {
        return this.projectReferral;
    }



    /* ****************************************************************************
     * Inbox and Notification Methods
     * ****************************************************************************/
    public void updateNotification() {
        // Each call replaces the handler. onDestroy stops only the latest one.
        this.nuh  = new NotificationUpdateHandler( this );
        new API( this.nuh, getStringArray( R.array.projection_get_notification_count ) ).getUserNotificationsCount();
    }



    public void updateInbox() {
        // The inbox count is requested only when the layout has an inbox icon to update.
        if ( getView().findViewById( R.id.imgInbox ) != null ) {
            this.iuh  = new InboxUpdateHandler( this );
            new API( this.iuh, getStringArray( R.array.projection_get_inbox_count ) ).getUserInboxCount();
        }
    }



    public void updateInboxCount(int inboxCount) {
        ImageView inbox = null;

        // In order to retrieve the view for the inbox count updating, the
        // fragment view must not be a null value
        if ( this.getView() != null ) {
            inbox = ( ImageView ) this.getView().findViewById( R.id.imgInbox );
        }

        if ( inbox != null ) {
            // Only the icon changes: the unread version for any positive count, the normal one for
            // 0 or less.
            if ( inboxCount > 0 ) {
                inbox.setImageDrawable( getResources().getDrawable( R.drawable.home_inbox_icon_unread ) );
            }
            else {
                inbox.setImageDrawable( getResources().getDrawable( R.drawable.home_inbox_icon ) );
            }
        }
    }



    /**
     * Updates the notification icon on the card when one exists. Otherwise it updates the
     * notification action view in the host's options menu. Counts above 0 use the unread or filled
     * drawable.
     */
    public void updateNotificationCount( int notificationCnt ) {
        // Attempt to retrieve the card-related components and then determine
        // whether they exist
        ImageView notification = null;

        if ( this.getView() != null ) {
            notification = ( ImageView ) this.getView().findViewById( R.id.imgNotification );
        }

        if ( notification != null ) {
            // Set the image based on the provided notification count
            if ( notificationCnt > 0 ) {
                notification.setImageDrawable( getResources().getDrawable( R.drawable.home_notification_icon_unread ) );
            }
            else {
                notification.setImageDrawable( getResources().getDrawable( R.drawable.home_notification_icon ) );
            }
        }
        else {
            // When the notification icon is not part of the card, fall back to
            // the notification action button of the options menu
            MenuItem notificationBtn = this.gameParent.menu != null && this.gameParent.menu.findItem( R.id.option_notification ) != null ? this.gameParent.menu.findItem( R.id.option_notification ) : null;
            // Falls back to the action view of the option_notification menu item. Nothing is
            // changed when the host menu, that item or its action view is missing.
            View notificationActionView = notificationBtn != null ? notificationBtn.getActionView() : null;
            notification = notificationActionView != null ? ( ImageButton ) notificationActionView.findViewById( R.id.btnHomeNotifications ) : null;
            // Only attempt to modify the inner components if the button is shown
            if ( notification != null ) {
                // Set the image based on the provided notification count
                if ( notificationCnt > 0 ) {
                    // The click listener is set here because the action view has none of its own.
                    // The count label is left empty when the count is 0.
                    notification.setImageDrawable( getResources().getDrawable( R.drawable.home_btn_notifications ) );
                }
                else {
                    notification.setImageDrawable( getResources().getDrawable( R.drawable.home_btn_notifications_blank ) );
                }

                // Set the tap listener for the button (as it wasn't initially)
                notification.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // Go to the notification list screen
                        TopicListFragment.this.gotoActivity( NotificationListActivity.class );
                    }
                } );

                // Now, set the value for the notification counting label
                ComponentUtil.setText( ( TextView ) notificationActionView.findViewById( R.id.txtHomeNotificationsCount ), ( notificationCnt > 0 ? String.valueOf( notificationCnt ) : "" ) );
            }
        }
    }



    /* ****************************************************************************
     * Lifecycle Methods
     * ****************************************************************************/
    @Override
    public void onDestroy() {
        // Reset the scroll index to 0
        scrollIndex = 0;

        // Clean-up any handlers that are listening for results
        if ( this.tjh != null ) {
            // Each stored handler is stopped, so results that arrive after destruction do not act
            // on this fragment. The reset of the shared scroll index above makes the next instance
            // start on the first card.
            this.tjh.onDestroy();
        }
        if ( this.nuh != null ) {
            this.nuh.onDestroy();
        }
        if ( this.iuh != null ) {
            this.iuh.onDestroy();
        }
        if ( this.wuh != null ) {
            this.wuh.onDestroy();
        }

        super.onDestroy();
    }



    /* ****************************************************************************
     * Handlers
     * ****************************************************************************/
    private static class NotificationUpdateHandler extends PauseHandler {
        /**
         * Static with a weak reference, so a pending reply does not keep a destroyed fragment
         * alive. A reply that arrives after the fragment is collected is dropped.
         */
        private final WeakReference<TopicListFragment> fragmentWR;


        NotificationUpdateHandler( TopicListFragment fragment ) {
            this.fragmentWR = new WeakReference<>( fragment );
        }


        /**
         * Reads the serialized "error" and "result" entries of the message data. An error goes to
         * the fragment's exception handling. A result with code 200 gives the unread count, which
         * is applied only while the fragment is visible.
         */
        @Override
        protected void processMessage( Message msg ) {
            // Verify the content of the bulk data transfer message
            if ( msg != null && msg.getData() != null && this.fragmentWR != null) {
                TopicListFragment fragment = this.fragmentWR.get();

                // Check to see if the current / parent fragment still exists
                if ( fragment != null ) {
                    // Process the repacked object (mapped values)
                    Exception exception = ( Exception ) msg.getData().getSerializable( "error" );
                    if ( exception != null ) {
                        fragment.handleException( exception );
                    }

                    // Process the results from pulling the notification count
                    MultiMap result = ( MultiMap ) msg.getData().getSerializable( "result" );
                    if ( result != null && result.getInt( C.api.keyName.code ) == 200 ) {
                        // Retrieve the count of unread notifications
                        int unreadCount = result.getInt( C.connection.url.object.unread );

                        // Update the current activity with the number of unread notifications
                        if ( fragment.isVisible() ) {
                            fragment.updateNotificationCount( unreadCount );
                        }
                    }
                }
            }
        }


        /**
         * Returns true for every message, unlike TopicJoin, which returns false.
         */
        @Override
        protected boolean storeMessage( Message msg ) {
            return true;
        }
    }



    private static class InboxUpdateHandler extends PauseHandler {
        /**
         * Same weak-reference pattern as the notification handler, so late replies never hold the
         * fragment.
         */
        private final WeakReference<TopicListFragment> fragmentWR;


        InboxUpdateHandler( TopicListFragment fragment ) {
            this.fragmentWR = new WeakReference<>( fragment );
        }


        @Override
        protected void processMessage( Message msg ) {
            // Verify the content of the bulk data transfer message
            if ( msg != null && msg.getData() != null && this.fragmentWR != null) {
                TopicListFragment fragment = this.fragmentWR.get();

                // Check to see if the current / parent fragment still exists
                if ( fragment != null ) {
                    // Process the repacked object (mapped values)
                    Exception exception = ( Exception ) msg.getData().getSerializable( "error" );
                    if ( exception != null ) {
                        fragment.handleException( exception );
                    }

                    // Process the results from pulling the inbox count
                    MultiMap result = ( MultiMap ) msg.getData().getSerializable( "result" );
                    // The unread count is read from the unread key with "Count" appended, which
                    // differs from the key the notification handler reads.
                    if ( result != null && result.getInt( C.api.keyName.code ) == 200 ) {
                        // Retrieve the count of unread messages
                        int unreadCount = result.getInt( C.connection.url.object.unread + "Count" );

                        // Update the current activity with the number of unread messages
                        if ( fragment.isVisible() ) {
                            fragment.updateInboxCount( unreadCount );
                        }
                    }
                }
            }
        }


        @Override
        protected boolean storeMessage( Message msg ) {
            return true;
        }

    }


    /**
     * Inner, non-static class, because a successful join uses the fragment's data, getString and
     * gotoActivity. It holds the tapped view to read the topic title from its tag.
     */
    public class TopicJoin extends PauseHandler {

        private int eventActionNameResId;
        private int gamePrivate = 0;
        private String objectIdString;
        private View view;

        public TopicJoin( int eventActionNameResId, int gamePrivate, String objectIdString, View view ) {
            this.eventActionNameResId = eventActionNameResId;
            this.gamePrivate = gamePrivate;
            this.objectIdString = objectIdString;
            this.view = view;
        }


        /**
         * On code 200 it logs the analytics event when a resource id is set, recomputes sharing
         * with the same rule as the card button, and opens the topic. Any other code passes the
         * error string, if present, to the logout error check.
         */
        @Override
        protected void processMessage( Message msg ) {
            // For the API calls, the internal thread will pack results as a map within
            // a bundle instance; check that both exist and continue
            if ( msg != null && msg.getData() != null ) {
                // Process the repacked object (mapped values)
                Exception exception = ( Exception ) msg.getData().getSerializable( "error" );
                if ( exception != null ) {
                    // An error is reported through App but does not stop processing, so a result
                    // in the same message is still handled.
                    App.resolveException( GTException.wrapException( exception ) );
                }

                // Process the results from updating the topic join status
                MultiMap result = ( MultiMap ) msg.getData().getSerializable( "result" );
                if ( result != null ) {
                    // Verify the success of the request
                    if ( result.getInt( C.api.keyName.code ) == 200 ) {
                        // Log the analytics event hit
                        if ( this.eventActionNameResId > 0 ) {
                            App.sendAnalyticsEventActionHit( this.eventActionNameResId );
                        }

                        App.setSharingEnabled( !App.isSharingEnabled() || App.isInPrivateBundle() || TopicListFragment.this.data.getBoolean( BUNDLE_PRIVATE ) || this.gamePrivate != 0 ?
                                false : true);

                        Bundle args = GTDetailActivity.generateParameterBundle( this.objectIdString );
                        // The title comes from the view's tag when present, and "Topic" otherwise.
                        // The "topic" home button passes a view that may not carry this tag.
                        args.putString( getString( R.string.tag_topic_title ), ( view.getTag( R.string.tag_topic_title ) != null ? view.getTag( R.string.tag_topic_title ).toString() : "Topic" ) );
                        args.putString( getString( R.string.key_id ), this.objectIdString );
                        gotoActivity( TopicActivity.class, args );
                    }
                    else {
                        String error = result.getString( C.api.keyName.error );
                        if ( error != null ) {
                            AppSession.logoutErrorCheck(error, true);
                        }
                    }
                }
            }
        }


        /**
         * Returns false for every message, unlike the two count handlers, which return true.
         */
        @Override
        protected boolean storeMessage( Message msg ) {
            return false;
        }
    }
}
