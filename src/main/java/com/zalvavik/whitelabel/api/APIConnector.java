/*
 * Builds API URLs from object, list-scope and action enums, starts an HttpTasker request, and
 * turns the string response into an Android Message posted to the caller's Handler. Callers go
 * through performAction or handleWithData, which build a URL with buildUrl and reach the static
 * httpRequest. The connector is the default response listener, so onHttpResponse and sendError
 * both route through createResultMessage. The projections and translate flag fixed at construction
 * decide whether the body becomes a parsed object or stays a string. A Progress set through with
 * is attached to each request started from an instance.
 */
package com.zalvavik.whitelabel.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.translation.JSONTranslator;
import com.zalvavik.whitelabel.translation.exception.TranslateException;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.HttpTasker;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.Map;

import org.json.JSONException;

public class APIConnector implements HttpTasker.HttpResponseListener<String> {

	/**
	 * Receives every result and error Message, and it must be set before a response arrives, since
	 * onHttpResponse and sendError call it without a null check.
	 */
	private Handler handler;

	private String[] projections;

	/**
	 * Only consulted together with translator, so turning it on after construction has no effect
	 * unless a translator already exists.
	 */
	private boolean translateJSON;

	/**
	 * Created only in the constructor, from the projections passed then; setProjections does not
	 * rebuild it.
	 */
	private JSONTranslator translator;

	/**
	 * Set by with(Progress) and passed to each request started through the instance httpRequest
	 * overloads; null means none is attached.
	 */
	private Progress progress;

	/**
	 * Path segment for the object a request targets; buildUrlFromObject places it after the list
	 * scope and parent id.
	 */
	public enum ObjectType {
		MASTER(C.connection.url.object.masters),
		BUNDLE(C.connection.url.object.bundles),
		GAME(C.connection.url.object.games),
		CATEGORY(C.connection.url.object.categories),
		CHALLENGE(C.connection.url.object.challenges),
		BONUS_CHALLENGE(C.connection.url.object.bonusChallenge),
		BOOKMARKS(C.connection.url.object.bookmarks),
		ACCEPTS(C.connection.url.object.accepts),
		CLAIM(C.connection.url.object.claims),
		USER(C.connection.url.object.users),
		REWARD(C.connection.url.object.rewards),
		STORE(C.connection.url.object.store),
		PURCHASES(C.connection.url.object.purchases),
		COMMENT(C.connection.url.object.comments),
		THREADS(C.connection.url.object.threads),
		SCORE(C.connection.url.object.score),
		TEAM(C.connection.url.object.teams),
		FOLLOWER(C.connection.url.object.followers),
		FOLLOWING(C.connection.url.object.following),
		FRIEND(C.connection.url.object.friends),
		VALIDATOR(C.connection.url.object.validator),
		NOTIFICATION(C.connection.url.object.notifications),
		UNREAD(C.connection.url.object.unread),
		ALERTS(C.connection.url.object.alerts),
		WIDGET(C.connection.url.object.widget),
		CATEGORIES_CHALLENGE_LATEST(C.connection.url.object.categoriesChallengeLatest);

		private String urlString;

		/**
		 * Linear scan in declaration order, so if two constants share a path the first one wins;
		 * null input or no match returns null.
		 */
		public static ObjectType fromString(String aUrlString) {
			if (aUrlString != null) {
				for (ObjectType vType : ObjectType.values()) {
					if (aUrlString.equals(vType.getUrlString())) {
						return vType;
					}
				}
			}

			return null;
		}

		private ObjectType(String aUrlString) {
			urlString = aUrlString;
		}

		public String getUrlString() {
			return urlString;
		}
	}

	/**
	 * Optional parent path segment that comes first in an object URL, followed by the parent
	 * object id.
	 */
	public enum ListScope {
		MASTER(C.connection.url.object.masters),
		BUNDLE(C.connection.url.object.bundles),
		GAME(C.connection.url.object.games),
		CHALLENGE(C.connection.url.object.challenges),
		CLAIM(C.connection.url.object.claims),
		USER(C.connection.url.object.users),
		TEAM(C.connection.url.object.teams),
		COMMENTS(C.connection.url.object.comments),
		NOTIFICATION(C.connection.url.object.notifications),
		INBOX(C.connection.url.object.inbox),
		BASE("");

		private String urlString;

		public static ListScope fromString(String aUrlString) {
			if (aUrlString != null) {
				for (ListScope vType : ListScope.values()) {
					if (aUrlString.equals(vType.getUrlString())) {
						return vType;
					}
				}
			}

			return null;
		}

		private ListScope(String aUrlString) {
			urlString = aUrlString;
		}

		public String getUrlString() {
			return urlString;
		}
	}

	/**
	 * Each action's path plus whether it is POST and multipart; CLAIM is the only multipart
	 * action.
	 */
	public enum ActionType {
		LOGIN(C.connection.url.action.login, true),
		API_LOGIN(C.connection.url.action.apiLogin, true),
		UPDATE_USER(C.connection.url.action.updateUser, true),
		VALIDATE_SESSION(C.connection.url.action.validateSession, true),
		LOGOUT(C.connection.url.action.logout, false),
		JOIN(C.connection.url.action.join),
		ACCEPT(C.connection.url.action.accept),
		BOOKMARK(C.connection.url.action.bookmark),
		CLAIM(C.connection.url.action.claim, true, true),
		DELETE_CLAIM(C.connection.url.action.deleteClaim),
		SAVE(C.connection.url.action.save),
		RATE(C.connection.url.action.rate),
		FOLLOW(C.connection.url.action.follow),
		COMMENT(C.connection.url.action.comment, true),
		COMMENT_THREAD(C.connection.url.action.comment_thread, true),
		REGISTER(C.connection.url.action.register, true),
		SETTINGS(C.connection.url.action.settings, true),
		PURCHASE(C.connection.url.action.purchaseItem, true),
		REDEEM(C.connection.url.action.redeemItem),
		UNJOIN(C.connection.url.action.unjoinProject),
		OAUTH_FACEBOOK(C.connection.url.oauth.facebookLogin, true),
		OAUTH_GOOGLE(C.connection.url.oauth.googleLogin, true),
		JOIN_TEAM(C.connection.url.action.joinTeam),
		UNJOIN_TEAM(C.connection.url.action.unjoinTeam),
		RESET_TOPIC(C.connection.url.action.resetTopic),
		DELETE_COMMENT(C.connection.url.action.deleteComment),
		DELETE_COMMENT_THREAD(C.connection.url.action.deleteCommentThread),
		EXIT_APP(C.connection.url.action.exitApp, true);

		private String urlString;
		private boolean isPost;
		private boolean isMultipart;

		public static ActionType fromString(String aUrlString) {
			if (aUrlString != null) {
				for (ActionType vType : ActionType.values()) {
					if (aUrlString.equals(vType.getUrlString())) {
						return vType;
					}
				}
			}

			return null;
		}

		/**
		 * The one-argument form defaults to a non-POST, non-multipart action.
		 */
		@Deprecated
		private ActionType(String aUrlString) {
			this(aUrlString, false);
		}

		/**
		 * The two-argument form keeps multipart off.
		 */
		@Deprecated
		private ActionType(String aUrlString, boolean aIsPost) {
			this(aUrlString, aIsPost, false);
		}

		private ActionType(String aUrlString, boolean aIsPost, boolean aIsMultipart) {
			urlString = aUrlString;
			isPost = aIsPost;
			isMultipart = aIsMultipart;
		}

		public String getUrlString() {
			return urlString;
		}

		public boolean isPost() {
			return isPost;
		}

		public boolean isMultipart() {
			return isMultipart;
		}
	}

	/**
	 * Raw-string mode: with no projections and no translation, results arrive as the plain string
	 * under "result".
	 */
	public APIConnector(Handler aHandler) {
		this(aHandler, null, false);
	}

	/**
	 * Giving projections always enables JSON translation.
	 */
	public APIConnector(Handler aHandler, String[] aProjections) {
		this(aHandler, aProjections, true);
	}

	public APIConnector(Handler aHandler, String[] aProjections, boolean aTranslateJSON) {
		handler = aHandler;
		projections = aProjections;
		translateJSON = aTranslateJSON;

		// translator stays null when translation is off, which createResultMessage checks.
		if (translateJSON)
			translator = new JSONTranslator(projections);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler aHandler) {
		handler = aHandler;
	}

	public String[] getProjections() {
		return projections;
	}

	public void setProjections(String[] aProjections) {
		projections = aProjections;
	}

	public boolean isTranslateJSON() {
		return translateJSON;
	}

	public void setTranslateJSON(boolean aTranslateJSON) {
		translateJSON = aTranslateJSON;
	}

	public void performAction(ActionType aActionType, Map<String, String> aParams) {
		performAction(aActionType, aParams, null);
	}

	public void performAction(ActionType aActionType, HttpOutputMap aPayload) {
		performAction(aActionType, null, aPayload);
	}

	/**
	 * For POST actions the params map takes precedence over an explicit payload and is wrapped in
	 * an HttpOutputMap with the action's multipart flag; a POST with neither sends a null payload.
	 * For non-POST actions no payload is sent and the params go into the query string instead. The
	 * request runs with immediate mode off.
	 */
	private void performAction(ActionType aActionType, Map<String, String> aParams, HttpOutputMap aPayload) {
		boolean vPayloadNeeded = aActionType.isPost();
		String vUrl = buildUrlFromAction(aActionType, aParams);
		HttpOutputMap vPayload = null;

		if (vPayloadNeeded) {
			if (aParams != null) {
				vPayload = new HttpOutputMap(aActionType.isMultipart(), aParams);
			} else if (aPayload != null) {
				vPayload = aPayload;
			}
		}

		httpRequest(vUrl, vPayload);
	}

	public void handleWithData(ObjectType aObjectType, String aObjectId, Map<String, String> aParams) {
		handleWithData(aObjectType, aObjectId, null, null, aParams);
	}

	/**
	 * The parent id is dropped when no scope is given, so it never appears in the URL without its
	 * scope segment.
	 */
	public void handleWithData(ObjectType aObjectType, ListScope aListScope, String aParentObjectId, Map<String, String> aParams) {
		handleWithData(aObjectType, null, aListScope, ((aListScope == null)? null : aParentObjectId), aParams);
	}

	/**
	 * Object requests always go through httpRequest(url), which uses immediate mode and no
	 * payload.
	 */
	private void handleWithData(ObjectType aObjectType, String aObjectId, ListScope aListScope, String aParentObjectId, Map<String, String> aParams) {
		String vUrl = buildUrlFromObject(aObjectType, aObjectId, aListScope, aParentObjectId, aParams);

		httpRequest(vUrl);
	}

	/**
	 * Passing isPost as the website-rules flag keeps params out of the query string for POST
	 * actions, since performAction sends them as the body.
	 */
	public static String buildUrlFromAction(ActionType aActionType, Map<String, String> aParams) {
		return buildUrl(aActionType.isPost(), aParams, aActionType.getUrlString());
	}

	/**
	 * Segment order is scope, parent id, object type, then object id, and null or empty segments
	 * are skipped. For example, a type path "t" with id "7" and no scope gives apibase + "t/7" +
	 * extension.
	 */
	public static String buildUrlFromObject(ObjectType aObjectType, String aObjectId, ListScope aListScope, String aParentObjectId, Map<String, String> aParams) {
		return buildUrl(aParams, ((aListScope == null)? null : aListScope.getUrlString()), aParentObjectId, ((aObjectType != null)? aObjectType.getUrlString() : null), aObjectId);
	}

	public void httpRequest(String aUrl) {
		httpRequest(aUrl, true);
	}
	
	public void httpRequest(String aUrl, HttpOutputMap aPayload) {
		httpRequest(aUrl, aPayload, false);
	}
	
	public void httpRequest(String aUrl, boolean aImmediateMode) {
		httpRequest(aUrl, null, aImmediateMode);
	}
	
	public void httpRequest(String aUrl, HttpOutputMap aPayload, boolean aImmediateMode) {
		httpRequest(aUrl, aPayload, aImmediateMode, this);
	}
	
	/**
	 * The listener receives the response in its declared type; passing a listener other than this
	 * means the handler gets no Message.
	 */
	public <T> void httpRequest(String aUrl, HttpOutputMap aPayload, boolean aImmediateMode, HttpTasker.HttpResponseListener<T> aListener) {
		LogUtil.log("APIConnector", "CALLING API URL: "+aUrl);

		httpRequest(aUrl, aPayload, aImmediateMode, aListener, progress);
	}
	
	/**
	 * A null listener is rejected before any task is created, and immediate mode is passed
	 * inverted as the queue flag.
	 */
	public static <T> void httpRequest(String aUrl, HttpOutputMap aPayload, boolean aImmediateMode, HttpTasker.HttpResponseListener<T> aListener, Progress aProgress) {
		if (aListener == null)
			throw new IllegalArgumentException("[APIConnector.httpRequest] listener is required");

		new HttpTasker<T>(aUrl, aListener, aPayload)
			.with(aProgress)
			.enforceQueue(!aImmediateMode)
			.execute();
	}

	private static String buildUrl(Map<String, String> aParams, String... aNodes) {
		return buildUrl(false, aParams, aNodes);
	}

	/**
	 * Segments are joined with '/' with no slash before the first, then the extension is appended;
	 * if every segment is empty the result is apibase + extension. Unless aWebsiteRules is set,
	 * params follow in the map's iteration order, so {a=1, b=2} appends "?a=1&b=2".
	 */
	private static String buildUrl(boolean aWebsiteRules, Map<String, String> aParams, String... aNodes) {
		StringBuilder vBuilder = new StringBuilder(C.connection.url.apibase);
		boolean vFirst = true;
		boolean vFirstParam = true;

		for (String vPath : aNodes) {
			if (vPath != null && !vPath.equals("")) {
				vBuilder.append((vFirst) ? ("") : ('/'));
				vBuilder.append(vPath);
				vFirst = false;
			}
		}

		vBuilder.append(C.connection.url.extension);

		if (!aWebsiteRules && aParams != null && !aParams.isEmpty()) {
			for (Map.Entry<String, String> vParam : aParams.entrySet()) {
				vBuilder.append((vFirstParam) ? ('?') : ('&'));
				vBuilder.append(vParam.getKey());
				vBuilder.append('=');
				vBuilder.append(vParam.getValue());

				vFirstParam = false;
			}
		}

		return vBuilder.toString();
	}

	@Override
	public void onHttpResponse(String aResult, Exception aError) {
		// On error the body is discarded, so the Message carries only the error.
		Message vMessage = createResultMessage((aError == null)? aResult : null, aError);
		handler.sendMessage(vMessage);
	}

	@Override
	public Class<String> getResponseType() {
		return String.class;
	}

	/**
	 * Bundle keys are "result" (parsed object or string), "contentType", "encoding" and "error". A
	 * null or empty result adds only the error, if there is one.
	 */
	private Message createResultMessage(String aResult, Exception aError) {
		Message vMessage = Message.obtain();
		if (vMessage != null) {
			Bundle vData = new Bundle();
	
			if (aResult != null && !aResult.equals("")) {
				// The response carries body, content type and encoding separated by the boundary delimiter
				String[] vMultipartDataLayer = aResult.split(C.connection.delimiter.boundaryPart);
				// String.split treats the delimiter as a regular expression and drops trailing
				// empty parts, so a body without the delimiter gives one part and leaves content
				// type and encoding null.
				String vResult = (vMultipartDataLayer.length > 0)? vMultipartDataLayer[0] : "";
				String vContentType = (vMultipartDataLayer.length > 1)? vMultipartDataLayer[1] : null;
				String vEncoding = (vMultipartDataLayer.length > 2)? vMultipartDataLayer[2] : null;
	
				// On JSONException, aError is replaced with a TranslateException and no "result"
				// is stored, so the handler sees an error even though the request returned data;
				// contentType and encoding are still added.
				if (translateJSON && translator != null) {
					try {
						vData.putSerializable("result", translator.parseJSONString(vResult));
					} catch (JSONException vException) {
						aError = new TranslateException(C.exception.translate.msg.detail.incompleteSource.internet, vException)
							.makeNoise().surface();
					}
				} else {
					vData.putString("result", vResult);
				}
				
				if (vContentType != null)
					vData.putString("contentType", vContentType);
				
				if (vEncoding != null)
					vData.putString("encoding", vEncoding);
			}
	
			if (aError != null)
				vData.putSerializable("error", aError);
	
			vMessage.setData(vData);
		}

		return vMessage;
	}

	/**
	 * Reports a local failure through the same Message path as a network error, with no result.
	 */
	public void sendError(Exception aError) {
		Message vMessage = createResultMessage(null, aError);
		handler.sendMessage(vMessage);
	}

	/**
	 * Returns this so it can be chained before a request call.
	 */
	public APIConnector with(Progress aProgress) {
		progress = aProgress;
		return this;
	}
}
