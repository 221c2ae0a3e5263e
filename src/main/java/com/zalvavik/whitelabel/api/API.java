/*
 * Builds the server requests that the app's screens make, and passes them to the inherited
 * connector methods. Each public method puts its values into a map with params or pageParams.
 * Reads then go through get, and actions go through act. loadFromUrl builds its own web-page
 * request. currentPage and pageLimit are shared across list calls and read while each call builds
 * its parameters, so set them before calling a list method. To move on, call incrementCurrentPage
 * and then call the same list method again.
 */
package com.zalvavik.whitelabel.api;

import android.os.Handler;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The requests the screens make. Object reads go out as scope/parentId/object/objectId URLs,
 * actions as their ActionType path; list reads carry page (1-based) and limit. Values sent in a
 * query are URL-encoded here, POST values are encoded by HttpOutputMap.
 */
public class API extends APIConnector {

	/**
	 * Starts true and changes only through the two constructors that take aUseSession; callers
	 * read it through isUseSession.
	 */
	private boolean useSession = true;

	/**
	 * Starts at 1 and is copied into "page" each time pageParams runs, so the value at call time
	 * is the page requested.
	 */
	private int currentPage = 1;

	/**
	 * Starts at 0, and any value of zero or less leaves "limit" out of the request.
	 */
	private int pageLimit;

	/**
	 * Without projections only code and error are translated.
	 */
	public API(Handler aHandler) {
		super(aHandler, new String[0]);
	}

	/**
	 * The result is handed over untranslated, as the raw response text.
	 */
	public API(Handler aHandler, boolean aUseSession) {
		super(aHandler);
		useSession = aUseSession;
	}

	public API(Handler aHandler, String[] aProjections) {
		super(aHandler, aProjections);
	}

	public API(Handler aHandler, String[] aProjections, boolean aUseSession) {
		// A list without a header passes no projection (ChallengeListHeaderListFragment).
		super(aHandler, aProjections, aProjections != null);
		useSession = aUseSession;
	}

	public boolean isUseSession() {
		return useSession;
	}

	/**
	 * Lets a DataUpdateHandler display results whatever their code.
	 */
	public void setIgnoreError(boolean aIgnoreError) {
		// Other handler types ignore the flag without any error.
		if (getHandler() instanceof DataUpdateHandler)
			((DataUpdateHandler) getHandler()).setIgnoreError(aIgnoreError);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int aCurrentPage) {
		currentPage = aCurrentPage;
	}

	public int incrementCurrentPage() {
		// Pre-increment returns the new value, so a caller on page 1 gets 2, the page to request
		// next.
		return ++currentPage;
	}

	public void setPageLimit(int aPageLimit) {
		pageLimit = aPageLimit;
	}

	/**
	 * Delivers an error to the handler without a request.
	 */
	public void cascadeError(Exception aError) {
		sendError(aError);
	}

	/* Session */

	public void doEmailLogin(String aEmail, String aPassword) {
		act(ActionType.LOGIN, params("email", aEmail, "password", aPassword));
	}

	public void doOAuthLogin(String aToken, String aProvider) {
		// Only the exact string "facebook" selects Facebook; anything else, including null,
		// selects Google, and the literal-first equals cannot throw on null.
		act(("facebook".equals(aProvider))? ActionType.OAUTH_FACEBOOK : ActionType.OAUTH_GOOGLE, params("token", aToken));
	}

	public void doValidateSession() {
		act(ActionType.VALIDATE_SESSION, null);
	}

	public void doLogout() {
		act(ActionType.LOGOUT, null);
	}

	public void doExitApp() {
		act(ActionType.EXIT_APP, null);
	}

	public void doUpdateUser(Map<String, String> aParams) {
		act(ActionType.UPDATE_USER, aParams);
	}

	/* Home and counters */

	public void getWidget() {
		// A bundle id of 0 or less drops the scope but still passes its text, for example "0", as
		// the scope id.
		int vBundleId = App.getBundleId();
		get(ObjectType.WIDGET, (vBundleId > 0)? ListScope.BUNDLE : null, String.valueOf(vBundleId), null);
	}

	public void getUserInboxCount() {
		get(ObjectType.UNREAD, ListScope.INBOX, null, null);
	}

	public void getUserNotificationsCount() {
		get(ObjectType.UNREAD, ListScope.NOTIFICATION, null, null);
	}

	public void getUserNotifications() {
		get(ObjectType.NOTIFICATION, null, null, pageParams());
	}

	public void getAlerts() {
		get(ObjectType.ALERTS, null, null, null);
	}

	/* Topics and projects */

	public void getGameList(Map<String, String> aFilters) {
		// Lists games within the bundle currently held by App.
		getGameList(ListScope.BUNDLE, String.valueOf(App.getBundleId()), aFilters);
	}

	public void getGameList(ListScope aScope, String aScopeId, Map<String, String> aFilters) {
		// Filters are added after the page values, so a filter keyed "page" or "limit" replaces
		// them.
		Map<String, String> vParams = pageParams();
		if (aFilters != null)
			vParams.putAll(aFilters);
		get(ObjectType.GAME, aScope, aScopeId, vParams);
	}

	public void getChallengeList(ListScope aScope, String aScopeId, String aKeywords, Map<String, String> aFilters) {
		// Null keywords are left out by params, so an unfiltered search sends only the paging
		// values.
		Map<String, String> vParams = pageParams("keywords", aKeywords);
		if (aFilters != null)
			vParams.putAll(aFilters);
		get(ObjectType.CHALLENGE, aScope, aScopeId, vParams);
	}

	public void getAcceptList(ListScope aScope, String aScopeId) {
		get(ObjectType.ACCEPTS, aScope, aScopeId, pageParams());
	}

	public void getBookmarkList(ListScope aScope, String aScopeId) {
		get(ObjectType.BOOKMARKS, aScope, aScopeId, pageParams());
	}

	public void doJoinGame(String aGameId) {
		act(ActionType.JOIN, params(C.connection.url.param.gameId, aGameId));
	}

	public void doResetTopic(String aGameId) {
		act(ActionType.RESET_TOPIC, params(C.connection.url.param.gameId, aGameId));
	}

	public void getBundleList(ListScope aScope, String aScopeId, String aKeywords) {
		get(ObjectType.BUNDLE, aScope, aScopeId, pageParams("keywords", aKeywords));
	}

	public void getAllBundlesList() {
		getAllBundlesList(null);
	}

	public void getAllBundlesList(String aType) {
		get(ObjectType.BUNDLE, null, null, pageParams("type", aType));
	}

	public void getProjectSearchList(String aMasterId, String aKeywords) {
		// With no master id, both scope and id are null, and the search is sent without a scope.
		getBundleList((aMasterId != null)? ListScope.MASTER : null, aMasterId, aKeywords);
	}

	public void doUnJoinProject(String aBundleId) {
		act(ActionType.UNJOIN, params("bundleId", aBundleId));
	}

	/* Teams and users */

	public void getTeamList(ListScope aScope, String aScopeId, String aKeywords) {
		get(ObjectType.TEAM, aScope, aScopeId, pageParams("keywords", aKeywords));
	}

	public void getTeam(String aTeamId, String aKeywords) {
		// Calls handleWithData directly rather than through get, so the values are encoded here.
		handleWithData(ObjectType.TEAM, aTeamId, encode(pageParams("keywords", aKeywords)));
	}

	public void doJoinTeam(String aTeamId) {
		act(ActionType.JOIN_TEAM, params(C.connection.url.param.teamId, aTeamId));
	}

	public void doUnJoinTeam(String aTeamId) {
		act(ActionType.UNJOIN_TEAM, params(C.connection.url.param.teamId, aTeamId));
	}

	public void getUserList(ListScope aScope, String aScopeId, String aKeywords) {
		get(ObjectType.USER, aScope, aScopeId, pageParams("keywords", aKeywords));
	}

	public void getUser(String aUserId, String aBundleId) {
		// A null bundle id gives an empty map, not null, so an empty parameter set is still passed
		// on.
		handleWithData(ObjectType.USER, aUserId, encode(params("bundleId", aBundleId)));
	}

	public void doFollow(String aUserId, String aBundleId) {
		act(ActionType.FOLLOW, params(C.connection.url.param.userId, aUserId, "bundleId", aBundleId));
	}

	/* Comments */

	public void getCommentList() {
		getCommentList(null, null);
	}

	public void getCommentList(ListScope aScope, String aScopeId) {
		get(ObjectType.COMMENT, aScope, aScopeId, pageParams());
	}

	public void doComment(String aScope, String aId, String aMessage) {
		act(ActionType.COMMENT, params("scope", aScope, "id", aId, "message", aMessage));
	}

	public void doDeleteComment(String aCommentId, String aScope) {
		act(ActionType.DELETE_COMMENT, params("commentId", aCommentId, "scope", aScope));
	}

	/* Claims */

	public void getClaimList() {
		getClaimList(null, null);
	}

	public void getClaimList(ListScope aScope, String aScopeId) {
		get(ObjectType.CLAIM, aScope, aScopeId, pageParams());
	}

	public void getClaimListWithSubscope(ListScope aScope, String aScopeId, ListScope aSubscope, String aSubscopeId, boolean aPhotos) {
		// The subscope must not be null, because its URL string is read before any request is
		// made.
		Map<String, String> vParams = pageParams("subscope", aSubscope.getUrlString());
		vParams.put("subscopeId", aSubscopeId);
		// The flag is sent as the text "true" or "false".
		vParams.put("photos", String.valueOf(aPhotos));
		get(ObjectType.CLAIM, aScope, aScopeId, vParams);
	}

	public void getClaim(String aClaimId) {
		handleWithData(ObjectType.CLAIM, aClaimId, null);
	}

	public void doVote(String aType, String aClaimId) {
		act(ActionType.RATE, params("type", aType, "id", aClaimId));
	}

	public void doDeleteClaim(String aClaimId) {
		act(ActionType.DELETE_CLAIM, params("claimId", aClaimId));
	}

	/* Rewards, store and purchases */

	public void getRewardList() {
		getRewardList(null, null);
	}

	public void getRewardList(ListScope aScope, String aScopeId) {
		get(ObjectType.REWARD, aScope, aScopeId, pageParams());
	}

	public void getReward(String aRewardId) {
		handleWithData(ObjectType.REWARD, aRewardId, null);
	}

	public void getStoreList(ListScope aScope, String aScopeId, String aKeywords) {
		get(ObjectType.STORE, aScope, aScopeId, pageParams("keywords", aKeywords));
	}

	public void getStoreItem(String aItemId) {
		handleWithData(ObjectType.STORE, aItemId, null);
	}

	public void doPurchaseItem(String aItemId) {
		act(ActionType.PURCHASE, params("itemId", aItemId));
	}

	public void getPurchasesList(ListScope aScope, String aScopeId) {
		get(ObjectType.PURCHASES, aScope, aScopeId, pageParams());
	}

	public void getPurchasedItem(String aItemId) {
		handleWithData(ObjectType.PURCHASES, aItemId, null);
	}

	public void doRedeemItem(String aPurchaseId) {
		act(ActionType.REDEEM, params("purchaseId", aPurchaseId));
	}

	/* Leaderboard */

	public void getScoreList(String aFilter, Map<String, String> aParams) {
		getScoreList(ListScope.BUNDLE, String.valueOf(App.getBundleId()), aFilter, aParams);
	}

	public void getScoreList(ListScope aScope, String aScopeId, String aFilter, Map<String, String> aParams) {
		// Score lists are not paged: params adds no "page" or "limit" here.
		Map<String, String> vParams = params("filter", aFilter);
		// Caller values added after "filter" replace a caller entry with that key.
		if (aParams != null)
			vParams.putAll(aParams);
		get(ObjectType.SCORE, aScope, aScopeId, vParams);
	}

	/* Web pages */

	/**
	 * Fetches a page as it is: the handler receives the raw text with its content type. A page
	 * named by a path (the setting_url_* pages) lies at the web base.
	 */
	public void loadFromUrl(String aUrl, Map<String, String> aParams, boolean aIsPost) {
		// Turned off before both branches, so GET and POST page loads alike skip JSON translation.
		setTranslateJSON(false);
		try {
			// Resolution follows java.net.URL rules: an absolute aUrl keeps its own host. With a
			// base path ending "/web/", "terms" becomes ".../web/terms", but "/terms" replaces the
			// base path.
			aUrl = new URL(new URL(C.connection.url.webbase), aUrl).toString();
		} catch (MalformedURLException e) {
			// Requested as it is, so the request reports the error.
		}
		if (aIsPost) {
			// The map goes in with its values as they are, because this branch skips encode.
			httpRequest(aUrl, new HttpOutputMap(false, aParams));
		} else {
			StringBuilder vUrl = new StringBuilder(aUrl);
			if (aParams != null) {
				for (Map.Entry<String, String> vParam : encode(aParams).entrySet()) {
					// The first value opens the query with '?' unless the URL already has one. For
					// example, "page?x=1" with {a=b} gives "page?x=1&a=b". Only values are
					// encoded, not keys, and the parameter order follows the HashMap.
					vUrl.append((vUrl.indexOf("?") < 0)? '?' : '&').append(vParam.getKey()).append('=').append(vParam.getValue());
				}
			}
			httpRequest(vUrl.toString());
		}
	}

	/* Helpers */

	private void act(ActionType aActionType, Map<String, String> aParams) {
		// POST actions pass raw values and other actions pass encoded ones. A null map stays null
		// either way.
		performAction(aActionType, (aActionType.isPost())? aParams : encode(aParams));
	}

	private void get(ObjectType aObjectType, ListScope aScope, String aScopeId, Map<String, String> aParams) {
		// Values are encoded because object reads send them in the URL.
		handleWithData(aObjectType, aScope, aScopeId, encode(aParams));
	}

	/**
	 * Pairs of key and value; a null value leaves its key out.
	 */
	private static Map<String, String> params(String... aPairs) {
		Map<String, String> vParams = new HashMap<>();
		// The loop stops before an unpaired last key. For example, ("a","1","b") gives {a=1}, and
		// a repeated key keeps its later value.
		for (int i = 0; i + 1 < aPairs.length; i += 2) {
			if (aPairs[i + 1] != null)
				vParams.put(aPairs[i], aPairs[i + 1]);
		}
		return vParams;
	}

	private Map<String, String> pageParams(String... aPairs) {
		Map<String, String> vParams = params(aPairs);
		// Added after the pairs, so it overrides any pair named "page".
		vParams.put("page", String.valueOf(currentPage));
		if (pageLimit > 0)
			vParams.put("limit", String.valueOf(pageLimit));
		return vParams;
	}

	private static Map<String, String> encode(Map<String, String> aParams) {
		// A null map gives null, letting callers send no parameters at all.
		if (aParams == null)
			return null;

		Map<String, String> vEncoded = new HashMap<>();
		for (Map.Entry<String, String> vParam : aParams.entrySet()) {
			// Entries with null values are dropped. A map whose values are all null gives an empty
			// map, not null.
			if (vParam.getValue() != null) {
				try {
					// URLEncoder uses form encoding, so a space becomes '+' and reserved
					// characters such as '&' become percent escapes.
					vEncoded.put(vParam.getKey(), URLEncoder.encode(vParam.getValue(), C.connection.setting.characterEncoding));
				} catch (UnsupportedEncodingException vException) {
					// If the configured character set is unknown, the value is sent unencoded.
					vEncoded.put(vParam.getKey(), vParam.getValue());
				}
			}
		}
		return vEncoded;
	}
}
