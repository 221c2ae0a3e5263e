/*
 * Stand-in for the app's backend API server (an outside service, not part of this code): a plain HTTP server on
 * 127.0.0.1 answering the calls of api.APIConnector under /api/, the web pages under /web/ and uploaded files under
 * /media/, from in-memory state seeded by /standin/seed.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {

	private static final String[] TYPES = {"normal", "normal", "quiz", "prediction", "noninteractive", "video", "api", "qr", "code", "key", "quizrepeat", "poll", "invitation", "multifield", "personalityQuiz"};
	private static final String[] TABLES = {"users", "bundles", "games", "challenges", "claims", "comments", "teams", "rewards", "store", "purchases", "notifications", "alerts"};
	private static final byte[] PIXEL = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	private static final long DAY = 86400000L;

	private final HttpServer server;
	private final String base;
	private final Map<String, Map<Integer, JSONObject>> db = new HashMap<>();
	/** Relations "kind:a:b" (member, join, follow, team, like, likec, bookmark, accept, unlock, seen, code) with their time. */
	private final Map<String, Long> rel = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, byte[]> media = new HashMap<>();
	private final Map<String, String> mediaTypes = new HashMap<>();
	private int defaultBundle;

	private static class Req {
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		Map<String, String> types = new HashMap<>();
		String key;
		JSONObject me;

		String get(String... aNames) {
			for (String vName : aNames) {
				String v = p.get(vName);
				if (v != null && !v.isEmpty()) return v;
			}
			return null;
		}
	}

	/** Port 0 picks any free port; port() tells which. */
	public static ApiServer start(int aPort) throws Exception {
		return new ApiServer(aPort);
	}

	private ApiServer(int aPort) throws Exception {
		load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), aPort), 0);
		server.createContext("/", this);
		base = "http://127.0.0.1:" + port() + "/";
		// Started from a daemon thread so that the dispatcher thread it creates is a daemon too.
		Thread vStarter = new Thread(server::start);
		vStarter.setDaemon(true);
		vStarter.start();
		vStarter.join();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String apiBase() {
		return base + "api/";
	}

	public String webBase() {
		return base + "web/";
	}

	public void stop() {
		server.stop(0);
	}

	/** A row as the server holds it now, for tests to check what a job left behind. */
	public synchronized JSONObject row(String aTable, int aId) {
		return get(aTable, aId);
	}

	private void load() throws Exception {
		JSONObject vSeed;
		try (InputStream vIn = ApiServer.class.getResourceAsStream("/standin/seed.json")) {
			vSeed = new JSONObject(new String(vIn.readAllBytes(), StandardCharsets.UTF_8));
		}
		long vNow = System.currentTimeMillis();
		defaultBundle = vSeed.getInt("defaultBundle");
		JSONObject vRel = vSeed.getJSONObject("rel");
		for (Iterator<String> k = vRel.keys(); k.hasNext(); ) {
			String vKey = k.next();
			rel.put(vKey, vNow - vRel.getLong(vKey) * 60000);
		}
		for (String vTable : TABLES) {
			Map<Integer, JSONObject> vRows = new LinkedHashMap<>();
			JSONArray vArr = vSeed.getJSONArray(vTable);
			for (int i = 0; i < vArr.length(); i++) {
				JSONObject vRow = vArr.getJSONObject(i);
				vRow.put("at", vNow - vRow.optLong("ago") * 60000);
				vRows.put(vRow.getInt("id"), vRow);
			}
			db.put(vTable, vRows);
		}
		for (JSONObject vUser : all("users"))
			for (JSONObject vBundle : all("bundles"))
				unlock(vUser, vBundle.getInt("id"));
	}

	// ------------------------------------------------------------------ HTTP

	@Override
	public void handle(HttpExchange aEx) throws IOException {
		byte[] vOut;
		String vType = "application/json; charset=UTF-8";
		int vStatus = 200;
		try {
			synchronized (this) {
				Req r = parse(aEx);
				String vPath = aEx.getRequestURI().getPath();
				if (vPath.startsWith("/api/")) {
					vOut = api(r, vPath.substring(5)).toString().getBytes(StandardCharsets.UTF_8);
				} else if (vPath.startsWith("/web/")) {
					vOut = web(r, vPath.substring(5)).getBytes(StandardCharsets.UTF_8);
					vType = "text/html; charset=UTF-8";
				} else if (vPath.startsWith("/media/")) {
					String vName = vPath.substring(7);
					vOut = media.getOrDefault(vName, PIXEL);
					vType = mediaTypes.getOrDefault(vName, "image/png");
				} else {
					vStatus = 404;
					vOut = "Not found".getBytes(StandardCharsets.UTF_8);
					vType = "text/plain";
				}
			}
		} catch (Exception e) {
			vOut = ("{\"code\":500,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		if (Boolean.getBoolean("standin.log"))
			System.out.println(aEx.getRequestMethod() + " " + aEx.getRequestURI() + " -> " + new String(vOut, 0, Math.min(vOut.length, 300), StandardCharsets.UTF_8));
		aEx.getResponseHeaders().set("Content-Type", vType);
		aEx.getResponseHeaders().set("Connection", "close");
		aEx.sendResponseHeaders(vStatus, vOut.length);
		aEx.getResponseBody().write(vOut);
		aEx.close();
	}

	private Req parse(HttpExchange aEx) throws IOException {
		Req r = new Req();
		form(r.p, aEx.getRequestURI().getRawQuery());
		byte[] vBody = aEx.getRequestBody().readAllBytes();
		String vType = aEx.getRequestHeaders().getFirst("Content-Type");
		if (vType != null && vType.contains("multipart/form-data") && vType.contains("boundary="))
			multipart(r, vBody, vType.substring(vType.indexOf("boundary=") + 9).replace("\"", "").trim());
		else
			form(r.p, new String(vBody, StandardCharsets.UTF_8));
		String vAuth = aEx.getRequestHeaders().getFirst("Authorization");
		r.key = (vAuth != null && vAuth.startsWith("Bearer ")) ? vAuth.substring(7).trim() : r.p.get("sessionKey");
		Integer vUser = (r.key == null) ? null : sessions.get(r.key);
		r.me = (vUser == null) ? null : get("users", vUser);
		return r;
	}

	private static void form(Map<String, String> aMap, String aText) {
		if (aText == null || aText.isEmpty()) return;
		for (String vPair : aText.split("&")) {
			int i = vPair.indexOf('=');
			String k = (i < 0) ? vPair : vPair.substring(0, i), v = (i < 0) ? "" : vPair.substring(i + 1);
			try {
				aMap.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				aMap.put(k, v);
			}
		}
	}

	/** Splits on the boundary, so empty parts, a leading CRLF and character-counted part lengths do no harm. */
	private static void multipart(Req r, byte[] aBody, String aBoundary) {
		String vBody = new String(aBody, StandardCharsets.ISO_8859_1);
		for (String vPart : vBody.split(Pattern.quote("--" + aBoundary))) {
			int h = vPart.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String vHead = vPart.substring(0, h), vValue = vPart.substring(h + 4);
			Matcher vName = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(vHead);
			if (!vName.find()) continue;
			if (vValue.endsWith("\r\n")) vValue = vValue.substring(0, vValue.length() - 2);
			byte[] vBytes = vValue.getBytes(StandardCharsets.ISO_8859_1);
			if (vHead.contains("filename=")) {
				Matcher vType = Pattern.compile("(?i)Content-Type:\\s*([^\\s;]+)").matcher(vHead);
				r.files.put(vName.group(1), vBytes);
				r.types.put(vName.group(1), vType.find() ? vType.group(1) : "application/octet-stream");
			} else {
				r.p.put(vName.group(1), new String(vBytes, StandardCharsets.UTF_8));
			}
		}
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject o(Object... aKeyValues) throws JSONException {
		JSONObject v = new JSONObject();
		for (int i = 0; i < aKeyValues.length; i += 2)
			if (aKeyValues[i + 1] != null) v.put((String) aKeyValues[i], aKeyValues[i + 1]);
		return v;
	}

	private static JSONObject ok(Object... aKeyValues) throws JSONException {
		return o(aKeyValues).put("code", 200);
	}

	private static JSONObject err(int aCode, String aError) throws JSONException {
		return o("code", aCode, "error", aError);
	}

	private static int num(String aText) {
		try {
			return Integer.parseInt(aText.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static String fmt(long aTime) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(aTime));
	}

	private String abs(String aUrl) {
		return (aUrl != null && (aUrl.startsWith("media/") || aUrl.startsWith("web/"))) ? base + aUrl : aUrl;
	}

	private JSONObject pick(JSONObject aSource, String... aKeys) throws JSONException {
		JSONObject v = new JSONObject();
		for (String k : aKeys) {
			Object vValue = aSource.opt(k);
			if (vValue != null && vValue != JSONObject.NULL) v.put(k, deep(vValue));
		}
		return v;
	}

	/** A copy with the seed's relative "media/" and "web/" links made absolute. */
	private Object deep(Object aValue) throws JSONException {
		if (aValue instanceof String) return abs((String) aValue);
		if (aValue instanceof JSONArray) {
			JSONArray v = new JSONArray();
			for (int i = 0; i < ((JSONArray) aValue).length(); i++) v.put(deep(((JSONArray) aValue).get(i)));
			return v;
		}
		if (aValue instanceof JSONObject) {
			JSONObject v = new JSONObject();
			for (Iterator<String> k = ((JSONObject) aValue).keys(); k.hasNext(); ) {
				String vKey = k.next();
				v.put(vKey, deep(((JSONObject) aValue).get(vKey)));
			}
			return v;
		}
		return aValue;
	}

	private List<JSONObject> all(String aTable) {
		return new ArrayList<>(db.get(aTable).values());
	}

	private JSONObject get(String aTable, int aId) {
		return db.get(aTable).get(aId);
	}

	private JSONObject get(String aTable, String aId) {
		return (aId == null) ? null : get(aTable, num(aId));
	}

	private int insert(String aTable, JSONObject aRow) throws JSONException {
		int vId = 1;
		for (int k : db.get(aTable).keySet()) vId = Math.max(vId, k + 1);
		aRow.put("id", vId).put("at", now());
		db.get(aTable).put(vId, aRow);
		return vId;
	}

	private boolean has(String aKind, int aA, int aB) {
		return rel.containsKey(aKind + ":" + aA + ":" + aB);
	}

	private boolean toggle(String aKind, int aA, int aB) {
		String vKey = aKind + ":" + aA + ":" + aB;
		if (rel.remove(vKey) != null) return false;
		rel.put(vKey, now());
		return true;
	}

	/** The a's related to aId (aLeft) or the b's that aId relates to. */
	private List<Integer> side(String aKind, int aId, boolean aLeft) {
		List<Integer> v = new ArrayList<>();
		for (String vKey : rel.keySet()) {
			String[] p = vKey.split(":");
			if (p[0].equals(aKind) && num(p[aLeft ? 2 : 1]) == aId) v.add(num(p[aLeft ? 1 : 2]));
		}
		v.sort(null);
		return v;
	}

	private boolean match(Req r, JSONObject aRow, String... aKeys) {
		String vWords = r.get("keywords");
		if (vWords == null) return true;
		for (String k : aKeys)
			if (aRow.optString(k).toLowerCase(Locale.ROOT).contains(vWords.toLowerCase(Locale.ROOT))) return true;
		return false;
	}

	private int[] range(Req r, int aSize) {
		int vLimit = num(r.get("limit"));
		if (vLimit <= 0) vLimit = 20;
		int vFrom = Math.min(aSize, (Math.max(1, num(r.get("page"))) - 1) * vLimit);
		return new int[]{vFrom, Math.min(aSize, vFrom + vLimit)};
	}

	private JSONObject page(Req r, List<JSONObject> aItems) throws JSONException {
		int[] x = range(r, aItems.size());
		return ok("list", new JSONArray(aItems.subList(x[0], x[1])), "more", x[1] < aItems.size());
	}

	private int gameOfChallenge(int aChallenge) {
		JSONObject vChallenge = get("challenges", aChallenge);
		return (vChallenge == null) ? 0 : vChallenge.optInt("gameId");
	}

	private int gameOfClaim(JSONObject aClaim) {
		return gameOfChallenge(aClaim.optInt("challengeId"));
	}

	private int gameOfComment(JSONObject aComment) {
		int t = aComment.optInt("target");
		switch (aComment.optString("scope")) {
			case "game": return t;
			case "challenge": return gameOfChallenge(t);
			default:
				JSONObject vClaim = get("claims", t);
				return (vClaim == null) ? 0 : gameOfClaim(vClaim);
		}
	}

	private int bundleOfGame(int aGame) {
		JSONObject vGame = get("games", aGame);
		return (vGame == null) ? 0 : vGame.optInt("bundleId");
	}

	/** (user, game, points, time) for every claim, like given or received, and comment. */
	private List<long[]> ledger() {
		List<long[]> v = new ArrayList<>();
		for (JSONObject c : all("claims"))
			v.add(new long[]{c.optInt("userId"), gameOfClaim(c), c.optInt("points"), c.optLong("at")});
		for (Map.Entry<String, Long> e : rel.entrySet()) {
			String[] p = e.getKey().split(":");
			JSONObject c = p[0].equals("like") ? get("claims", num(p[2])) : null;
			if (c == null) continue;
			v.add(new long[]{c.optInt("userId"), gameOfClaim(c), 1, e.getValue()});
			v.add(new long[]{num(p[1]), gameOfClaim(c), 1, e.getValue()});
		}
		for (JSONObject m : all("comments"))
			v.add(new long[]{m.optInt("userId"), gameOfComment(m), 2, m.optLong("at")});
		return v;
	}

	private int points(int aUser, int aBundle, int aGame, long aSince) {
		int s = 0;
		for (long[] e : ledger())
			if (e[0] == aUser && e[3] >= aSince && ((aGame > 0) ? e[1] == aGame : (aBundle <= 0 || bundleOfGame((int) e[1]) == aBundle)))
				s += e[2];
		return s;
	}

	private int available(int aUser, int aBundle) {
		int s = points(aUser, aBundle, 0, 0);
		for (JSONObject p : all("purchases"))
			if (p.optInt("userId") == aUser && (aBundle <= 0 || p.optInt("bundleId") == aBundle)) s -= p.optInt("price");
		return s;
	}

	/** Unlocks the rewards of the bundle whose rule the user now meets and returns them. */
	private JSONArray unlock(JSONObject aUser, int aBundle) throws JSONException {
		JSONArray vNew = new JSONArray();
		int u = aUser.getInt("id");
		for (JSONObject vReward : all("rewards")) {
			int vId = vReward.getInt("id"), n = 0;
			if (vReward.optInt("bundleId") != aBundle || has("unlock", u, vId)) continue;
			switch (vReward.optString("rule")) {
				case "points":
					n = points(u, aBundle, 0, 0);
					break;
				case "claims":
					for (JSONObject c : all("claims"))
						if (c.optInt("userId") == u && bundleOfGame(gameOfClaim(c)) == aBundle) n++;
					break;
				case "comments":
					for (JSONObject m : all("comments"))
						if (m.optInt("userId") == u && bundleOfGame(gameOfComment(m)) == aBundle) n++;
					break;
				case "likes":
					for (int c : side("like", u, false))
						if (get("claims", c) != null && bundleOfGame(gameOfClaim(get("claims", c))) == aBundle) n++;
					break;
			}
			if (n >= vReward.optInt("count")) {
				rel.put("unlock:" + u + ":" + vId, now());
				vNew.put(pick(vReward, "id", "name", "imageLarge", "descriptionAfter"));
			}
		}
		return vNew;
	}

	private void notify(int aTo, int aActor, String aType, int aObject, String aContent, int aBundle) throws JSONException {
		if (aTo != aActor)
			insert("notifications", o("userId", aTo, "actorId", aActor, "type", aType, "objectId", aObject, "content", aContent, "bundleId", aBundle, "read", false));
	}

	private boolean expired(JSONObject aGame) {
		try {
			String vAt = aGame.optString("expiredAt", null);
			return vAt != null && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(vAt).getTime() < now();
		} catch (Exception e) {
			return false;
		}
	}

	/** A topic with unlockAfter stays locked until the user has a completion in that other topic. */
	private boolean locked(JSONObject aGame, int aUser) {
		int vAfter = aGame.optInt("unlockAfter");
		if (vAfter == 0 || has("join", aUser, aGame.optInt("id"))) return false;
		for (JSONObject c : all("claims"))
			if (c.optInt("userId") == aUser && gameOfClaim(c) == vAfter) return false;
		return true;
	}

	private void enter(JSONObject aUser, JSONObject aGame) throws JSONException {
		int u = aUser.getInt("id"), b = aGame.optInt("bundleId");
		rel.putIfAbsent("join:" + u + ":" + aGame.getInt("id"), now());
		rel.putIfAbsent("member:" + u + ":" + b, now());
		aUser.put("bundleId", b);
	}

	private JSONObject teamOf(int aUser, int aBundle) {
		for (JSONObject t : all("teams"))
			if (t.optInt("bundleId") == aBundle && has("team", aUser, t.optInt("id"))) return t;
		return null;
	}

	private static String type(JSONObject aChallenge) {
		int t = aChallenge.optInt("typeId");
		if (t == 1 && aChallenge.optBoolean("photoOnly")) return "photo";
		if (t == 11 && aChallenge.optBoolean("confirmation")) return "confirmation";
		return (t > 0 && t < TYPES.length) ? TYPES[t] : "normal";
	}

	private static String scope(String aText) {
		String s = (aText == null) ? "" : aText.toLowerCase(Locale.ROOT);
		return s.startsWith("challenge") ? "challenge" : (s.startsWith("claim") || s.startsWith("completion")) ? "claim"
				: (s.startsWith("game") || s.startsWith("topic")) ? "game" : null;
	}

	private int count(String aTable, String aKey, int aValue) {
		int n = 0;
		for (JSONObject vRow : all(aTable)) if (vRow.optInt(aKey) == aValue) n++;
		return n;
	}

	private int commentCount(String aScope, int aTarget) {
		int n = 0;
		for (JSONObject m : all("comments"))
			if (m.optInt("parent") == 0 && m.optString("scope").equals(aScope) && m.optInt("target") == aTarget) n++;
		return n;
	}

	// ------------------------------------------------------------------ JSON of objects

	private JSONObject userJson(JSONObject aUser, int aMe, int aBundle) throws JSONException {
		int vId = aUser.getInt("id");
		String vPhoto = abs(aUser.optString("photo", null));
		return o("id", vId, "name", aUser.optString("name"), "photoSmall", vPhoto, "photoLarge", vPhoto,
				"followed", (vId == aMe) ? null : has("follow", aMe, vId), "points", points(vId, aBundle, 0, 0));
	}

	private JSONObject gameJson(JSONObject aGame, int aMe) throws JSONException {
		int vId = aGame.getInt("id"), vDone = 0, vCount = 0, vClaims = 0;
		for (JSONObject vChallenge : all("challenges")) {
			if (vChallenge.optInt("gameId") != vId) continue;
			vCount++;
			boolean vMine = false;
			for (JSONObject c : all("claims")) {
				if (c.optInt("challengeId") != vChallenge.getInt("id")) continue;
				vClaims++;
				vMine |= c.optInt("userId") == aMe;
			}
			if (vMine) vDone++;
		}
		return pick(aGame, "id", "title", "description", "expiredAt", "createdAt", "allowReset", "banner", "icon", "private")
				.put("unlockable", locked(aGame, aMe)).put("expired", expired(aGame)).put("challengeNo", vCount).put("claimNo", vClaims)
				.put("playerNo", side("join", vId, true).size()).put("joined", has("join", aMe, vId)).put("challengeCompleted", vDone);
	}

	private JSONObject challengeJson(JSONObject aChallenge, int aMe) throws JSONException {
		int vId = aChallenge.getInt("id"), vClaims = 0;
		boolean vDone = false;
		for (JSONObject c : all("claims")) {
			if (c.optInt("challengeId") != vId) continue;
			vClaims++;
			vDone |= c.optInt("userId") == aMe;
		}
		JSONObject v = pick(aChallenge, "id", "title", "description", "image", "typeId", "points", "gameId", "categoryId", "photoOnly",
				"confirmation", "locationOnly", "privateClaim", "fields")
				.put("type", type(aChallenge)).put("completed", vDone).put("claimNo", vClaims).put("commentNo", commentCount("challenge", vId))
				.put("likeNo", side("likec", vId, true).size()).put("ratedLike", has("likec", aMe, vId))
				.put("bookmarked", has("bookmark", aMe, vId)).put("accepted", has("accept", aMe, vId));
		JSONArray vOptions = aChallenge.optJSONArray("options");
		if (vOptions != null) {
			JSONArray vOut = new JSONArray();
			for (int i = 0; i < vOptions.length(); i++) vOut.put(pick(vOptions.getJSONObject(i), "id", "title"));
			v.put("options", vOut);
		}
		return v;
	}

	private JSONObject claimJson(JSONObject aClaim, int aMe) throws JSONException {
		JSONObject vChallenge = get("challenges", aClaim.optInt("challengeId")), vUser = get("users", aClaim.optInt("userId"));
		int vId = aClaim.getInt("id"), vLikes = side("like", vId, true).size();
		String vImage = abs(aClaim.optString("image", null)), vPhoto = abs(vUser.optString("photo", null));
		return pick(aClaim, "imageType", "text", "correct", "entries")
				.put("id", vId).put("challenge", pick(vChallenge, "typeId", "id", "locationOnly", "photoOnly", "confirmation", "title", "privateClaim").put("type", type(vChallenge)))
				.put("claimType", type(vChallenge)).put("commentNo", commentCount("claim", vId)).put("createdAt", fmt(aClaim.optLong("at")))
				.put("likeNo", vLikes).put("points", aClaim.optInt("points") + vLikes).put("ratedLike", has("like", aMe, vId))
				.put("imageSml", vImage).put("imageMed", vImage).put("imageLrg", vImage).put("videoUrl", abs(aClaim.optString("video", null)))
				.put("userId", String.valueOf(vUser.getInt("id"))).put("userName", vUser.optString("name")).put("userPhotoSml", vPhoto).put("userPhotoLrg", vPhoto);
	}

	private JSONObject commentJson(JSONObject aComment, boolean aTopLevel) throws JSONException {
		JSONObject vUser = get("users", aComment.optInt("userId"));
		String vPhoto = abs(vUser.optString("photo", null));
		return o("createdAt", fmt(aComment.optLong("at")), "id", aComment.getInt("id"), "message", aComment.optString("message"),
				"photoLrg", vPhoto, "photoSml", vPhoto, "userAlias", vUser.optString("alias", vUser.optString("name")),
				"userId", String.valueOf(vUser.getInt("id")), "userName", vUser.optString("name"),
				"commentThreadCount", aTopLevel ? count("comments", "parent", aComment.getInt("id")) : null);
	}

	private JSONObject scoreRow(String aId, String aName, String aAlias, String aImage, int aPoints) throws JSONException {
		return o("id", num(aId), "userId", aId, "name", aName, "alias", aAlias, "image", abs(aImage), "photoSml", abs(aImage), "photoLrg", abs(aImage), "points", aPoints);
	}

	// ------------------------------------------------------------------ /api/

	private JSONObject api(Req r, String aPath) throws Exception {
		if (aPath.endsWith("/")) aPath = aPath.substring(0, aPath.length() - 1);
		switch (aPath) {
			case "login":
			case "api_login":
				String vEmail = r.get("email", "username"), vPassword = r.get("password");
				for (JSONObject v : all("users"))
					if (v.optString("email").equalsIgnoreCase(vEmail) && v.optString("password").equals(vPassword)) return session(v);
				return err(401, "Wrong email or password");
			case "oauth/facebook":
				return oauth(r, "facebook");
			case "oauth/google":
				return oauth(r, "google");
		}
		if (r.me == null) return err(401, "Invalid session key");
		JSONObject me = r.me;
		int u = me.getInt("id");
		switch (aPath) {
			case "validate_session":
				return ok("bundleId", me.optInt("bundleId"), "masterId", 0, "userId", String.valueOf(u));
			case "logout":
				sessions.remove(r.key);
				return ok();
			case "exit_app":
				return ok();
			case "update_user":
				if (r.get("deviceToken") != null) me.put("deviceToken", r.get("deviceToken"));
				if (get("bundles", r.get("gameId")) != null) me.put("bundleId", num(r.get("gameId")));
				return ok();
			case "join": {
				JSONObject g = get("games", r.get("gameId", "id"));
				if (g == null) return err(404, "Topic not found");
				if (expired(g)) return err(400, "This topic has expired");
				if (locked(g, u)) return err(400, "This topic is locked");
				enter(me, g);
				return ok();
			}
			case "reset_topic": {
				JSONObject g = get("games", r.get("gameId", "id"));
				if (g == null) return err(404, "Topic not found");
				if (!g.optBoolean("allowReset")) return err(400, "This topic cannot be reset");
				for (JSONObject c : all("claims"))
					if (c.optInt("userId") == u && gameOfClaim(c) == g.getInt("id")) deleteClaim(c);
				return ok();
			}
			case "unjoin_project": {
				int b = num(r.get("bundleId", "id"));
				if (rel.remove("member:" + u + ":" + b) == null) return err(400, "You are not a member of this project");
				for (JSONObject g : all("games"))
					if (g.optInt("bundleId") == b) rel.remove("join:" + u + ":" + g.getInt("id"));
				if (me.optInt("bundleId") == b) {
					List<Integer> vLeft = side("member", u, false);
					me.put("bundleId", vLeft.isEmpty() ? 0 : vLeft.get(0));
				}
				return ok();
			}
			case "join_team":
			case "unjoin_team": {
				JSONObject t = get("teams", r.get("teamId", "id"));
				if (t == null) return err(404, "Team not found");
				int vTeam = t.getInt("id"), b = t.optInt("bundleId");
				JSONObject vBundle = get("bundles", b);
				if (aPath.equals("unjoin_team")) {
					if (rel.remove("team:" + u + ":" + vTeam) == null) return err(400, "You are not in this team");
					return ok();
				}
				if (!vBundle.optBoolean("teamEnabled") || !vBundle.optBoolean("teamJoinEnabled")) return err(400, "Teams cannot be joined in this project");
				if (has("team", u, vTeam)) return err(400, "You are already in this team");
				if (teamOf(u, b) != null) return err(400, "You are already in a team in this project");
				for (int vMember : side("team", vTeam, true))
					notify(vMember, u, "team", vTeam, me.optString("name") + " joined your team " + t.optString("name"), b);
				rel.put("team:" + u + ":" + vTeam, now());
				rel.putIfAbsent("member:" + u + ":" + b, now());
				return ok();
			}
			case "follow": {
				JSONObject v = get("users", r.get("userId", "id"));
				if (v == null) return err(404, "User not found");
				if (v.getInt("id") == u) return err(400, "You cannot follow yourself");
				boolean vFollowed = toggle("follow", u, v.getInt("id"));
				if (vFollowed) notify(v.getInt("id"), u, "user", u, me.optString("name") + " is now following you", num(r.get("bundleId")));
				return ok("followed", vFollowed);
			}
			case "comment":
			case "comment_thread": {
				String vMessage = r.get("message", "text");
				if (vMessage == null || vMessage.trim().isEmpty()) return err(400, "Please enter a message");
				JSONObject m;
				if (aPath.equals("comment") && !"comments".equals(r.get("scope"))) {
					String s = scope(r.get("scope"));
					JSONObject vTarget = (s == null) ? null : get(s + "s", r.get("id", s + "Id"));
					if (vTarget == null) return err(404, "Nothing to comment on");
					m = o("userId", u, "scope", s, "target", vTarget.getInt("id"), "parent", 0, "message", vMessage);
					if (s.equals("claim"))
						notify(vTarget.optInt("userId"), u, "claim", vTarget.getInt("id"), me.optString("name") + " left a comment on your completion", bundleOfGame(gameOfClaim(vTarget)));
				} else {
					JSONObject vParent = get("comments", r.get("commentId", "id"));
					if (vParent == null) return err(404, "Comment not found");
					m = o("userId", u, "scope", vParent.optString("scope"), "target", vParent.optInt("target"), "parent", vParent.getInt("id"), "message", vMessage);
					String vKind = vParent.optString("scope").equals("game") ? "topic" : vParent.optString("scope").equals("claim") ? "completion" : "challenge";
					notify(vParent.optInt("userId"), u, "thread_" + vKind, vParent.getInt("id"), me.optString("name") + " replied to your comment", bundleOfGame(gameOfComment(vParent)));
				}
				int vId = insert("comments", m);
				return ok("id", vId, "actionPoints", 2, "items", unlock(me, bundleOfGame(gameOfComment(m))));
			}
			case "delete_comment":
			case "delete_comment_thread": {
				JSONObject m = get("comments", r.get("commentId", "id"));
				if (m == null) return err(404, "Comment not found");
				if (m.optInt("userId") != u) return err(403, "You can only delete your own comments");
				int vId = m.getInt("id");
				db.get("comments").values().removeIf(x -> x.optInt("id") == vId || x.optInt("parent") == vId);
				return ok();
			}
			case "rate": {
				if ("challenge".equals(scope(r.get("type")))) {
					JSONObject vChallenge = get("challenges", r.get("id", "challengeId"));
					if (vChallenge == null) return err(404, "Challenge not found");
					boolean vLiked = toggle("likec", u, vChallenge.getInt("id"));
					return ok("actionPoints", 0, "items", new JSONArray(), "likeNo", side("likec", vChallenge.getInt("id"), true).size(), "points", vChallenge.optInt("points"), "ratedLike", vLiked);
				}
				JSONObject c = get("claims", r.get("id", "claimId"));
				if (c == null) return err(404, "Completion not found");
				if (c.optInt("userId") == u) return err(400, "You cannot vote for your own completion");
				int vId = c.getInt("id"), b = bundleOfGame(gameOfClaim(c));
				boolean vLiked = toggle("like", u, vId);
				if (vLiked) notify(c.optInt("userId"), u, "claim", vId, me.optString("name") + " liked your completion", b);
				int vLikes = side("like", vId, true).size();
				return ok("actionPoints", vLiked ? 1 : 0, "items", vLiked ? unlock(me, b) : new JSONArray(), "likeNo", vLikes, "points", c.optInt("points") + vLikes, "ratedLike", vLiked);
			}
			case "delete_claim": {
				JSONObject c = get("claims", r.get("claimId", "id"));
				if (c == null) return err(404, "Completion not found");
				if (c.optInt("userId") != u) return err(403, "You can only delete your own completions");
				int t = get("challenges", c.optInt("challengeId")).optInt("typeId");
				if (t != 1 && t != 5 && t != 13) return err(400, "This completion cannot be deleted");
				deleteClaim(c);
				return ok();
			}
			case "claim":
				return claim(r, me);
			case "bookmark":
			case "accept": {
				JSONObject vChallenge = get("challenges", r.get("challengeId", "id"));
				if (vChallenge == null) return err(404, "Challenge not found");
				return ok(aPath.equals("bookmark") ? "bookmarked" : "accepted", toggle(aPath, u, vChallenge.getInt("id")));
			}
			case "purchase_item": {
				JSONObject vItem = get("store", r.get("itemId", "id"));
				if (vItem == null) return err(404, "Item not found");
				int vId = vItem.getInt("id"), b = vItem.optInt("bundleId"), vPrice = vItem.optInt("price"), vOwned = 0;
				for (JSONObject p : all("purchases")) if (p.optInt("userId") == u && p.optInt("itemId") == vId) vOwned++;
				if (vItem.optBoolean("adminToAward")) return err(400, "This item can only be awarded by an admin");
				if (vItem.has("qtyAvailable") && vItem.getInt("qtyAvailable") <= 0) return err(400, "This item is out of stock");
				if (vItem.has("qtyOwnedLimit") && vOwned >= vItem.getInt("qtyOwnedLimit")) return err(400, "You already own the maximum number of this item");
				int vLeft = available(u, b) - vPrice;
				if (vLeft < 0) return err(400, "Not enough points");
				if (vItem.has("qtyAvailable")) vItem.put("qtyAvailable", vItem.getInt("qtyAvailable") - 1);
				int vPurchase = insert("purchases", o("userId", u, "itemId", vId, "bundleId", b, "price", vPrice));
				get("purchases", vPurchase).put("transactionId", "T-" + vPurchase);
				return ok("transactionId", "T-" + vPurchase, "pointsLeft", vLeft, "purchaseId", vPurchase);
			}
			case "redeem_item": {
				JSONObject p = get("purchases", r.get("purchaseId", "id"));
				if (p == null || p.optInt("userId") != u) return err(404, "Purchase not found");
				if (p.has("usedAt")) return err(400, "This item has already been redeemed");
				p.put("usedAt", fmt(now()));
				return ok();
			}
		}
		return objects(r, me, aPath.split("/"));
	}

	private JSONObject session(JSONObject aUser) throws JSONException {
		String vKey = UUID.randomUUID().toString().replace("-", "");
		int vId = aUser.getInt("id"), vLogins = aUser.optInt("logins");
		sessions.put(vKey, vId);
		aUser.put("logins", vLogins + 1);
		String vPhoto = abs(aUser.optString("photo", null));
		return ok("completedRegistration", aUser.optBoolean("completedRegistration", true), "sessionKey", vKey, "projectId", aUser.optInt("bundleId"),
				"user", o("id", String.valueOf(vId), "name", aUser.optString("name"), "photo", vPhoto), "firstLogin", vLogins == 0,
				"loginIntercept", aUser.optBoolean("loginIntercept"), "loginInterceptUrl", abs(aUser.optString("loginInterceptUrl", null)),
				"email", aUser.optString("email", null));
	}

	/** Maps a token to the user holding it, or (a JWT such as a Google ID token) to the user with its e-mail; else a new user. */
	private JSONObject oauth(Req r, String aProvider) throws JSONException {
		String vToken = r.get("token", "access_token", "id_token"), vEmail = null, vName = null;
		if (vToken == null) return err(401, "Missing token");
		String[] vJwt = vToken.split("\\.");
		if (vJwt.length == 3) {
			try {
				JSONObject vClaims = new JSONObject(new String(Base64.getUrlDecoder().decode(vJwt[1]), StandardCharsets.UTF_8));
				vEmail = vClaims.optString("email", null);
				vName = vClaims.optString("name", null);
			} catch (Exception e) {
				// not a JWT after all
			}
		}
		for (JSONObject v : all("users")) {
			JSONObject vTokens = v.optJSONObject("oauth");
			if ((vTokens != null && vToken.equals(vTokens.optString(aProvider))) || (vEmail != null && vEmail.equalsIgnoreCase(v.optString("email"))))
				return session(v);
		}
		JSONObject v = o("name", (vName != null) ? vName : (aProvider.equals("facebook") ? "Facebook" : "Google") + " user", "email", vEmail,
				"oauth", o(aProvider, vToken), "bundleId", defaultBundle, "photo", "media/new-user.png");
		rel.put("member:" + insert("users", v) + ":" + defaultBundle, now());
		return session(v);
	}

	private void deleteClaim(JSONObject aClaim) {
		int vId = aClaim.optInt("id");
		db.get("claims").remove(vId);
		rel.keySet().removeIf(k -> k.startsWith("like:") && k.endsWith(":" + vId));
	}

	/** A claim (multipart): challengeId, text, optionId, claimUrl, field_<id> per form field, latitude/longitude, files. */
	private JSONObject claim(Req r, JSONObject me) throws Exception {
		int u = me.getInt("id");
		String vUrl = r.get("claimUrl", "url"), vText = r.get("text", "message", "answer", "code", "key"), vImage = null, vVideo = null;
		JSONObject ch = get("challenges", r.get("challengeId", "id"));
		if (ch == null && vUrl != null)
			for (JSONObject x : all("challenges")) if (x.has("qr") && vUrl.contains(x.getString("qr"))) ch = x;
		if (ch == null) return err(404, "Challenge not found");
		int t = ch.getInt("typeId"), vId = ch.getInt("id"), vPoints = ch.optInt("points");
		JSONObject g = get("games", ch.optInt("gameId"));
		if (expired(g)) return err(400, "This topic has expired");
		if (locked(g, u)) return err(400, "This topic is locked");
		for (JSONObject c : all("claims"))
			if (c.optInt("userId") == u && c.optInt("challengeId") == vId && (t != 10 || c.optBoolean("correct")))
				return err(400, "You have already completed this challenge");
		for (String k : r.files.keySet()) {
			if (r.types.get(k).startsWith("video")) vVideo = k;
			else vImage = k;
		}
		if (ch.optBoolean("locationOnly") && (r.get("latitude", "lat") == null || r.get("longitude", "lng") == null))
			return err(400, "Your location is required for this challenge");
		if ((ch.optBoolean("photoOnly") || ch.optBoolean("confirmation")) && vImage == null) return err(400, "A photo is required for this challenge");
		if (t == 5 && vVideo == null) return err(400, "A video is required for this challenge");
		JSONObject c = o("userId", u, "challengeId", vId, "text", vText), vPersonality = null;
		Boolean vCorrect = null;
		JSONArray vOptions = ch.optJSONArray("options"), vFields = ch.optJSONArray("fields");
		if (vOptions != null) {
			JSONObject vOption = null;
			boolean vKnown = false;
			for (int i = 0; i < vOptions.length(); i++) {
				vKnown |= vOptions.getJSONObject(i).has("correct");
				if (vOptions.getJSONObject(i).getInt("id") == num(r.get("optionId", "option"))) vOption = vOptions.getJSONObject(i);
			}
			if (vOption == null) return err(400, "Please choose an option");
			c.put("optionId", vOption.getInt("id")).put("text", vOption.optString("title"));
			if (vKnown) {
				vCorrect = vOption.optBoolean("correct");
				if (!vCorrect) vPoints = 0;
			} else if (t == 3) {
				vPoints = 0;
			}
			if (t == 14) vPersonality = pick(ch.getJSONArray("personalities").getJSONObject(vOption.optInt("personality")), "name", "description", "image");
		} else if (vFields != null) {
			JSONArray vEntries = new JSONArray();
			for (int i = 0; i < vFields.length(); i++) {
				JSONObject f = vFields.getJSONObject(i);
				String v = r.get("field_" + f.getInt("id")), vTitle = f.optString("title"), vType = f.optString("type");
				if (v == null) return err(400, "Please fill in " + vTitle);
				JSONObject e = o("fieldTitle", vTitle, "fieldId", f.getInt("id"), "fieldType", vType, "text", v);
				try {
					if (vType.equals("INTEGER")) Long.parseLong(v.trim());
					if (vType.equals("FLOAT")) Double.parseDouble(v.trim());
					if (vType.equals("CALENDAR")) e.put("dateTime", v).put("text", fmt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(v).getTime()));
				} catch (Exception x) {
					return err(400, "Please enter a valid value for " + vTitle);
				}
				if (vType.equals("OPTION")) {
					JSONArray vChoices = f.getJSONArray("options");
					for (int k = 0; k < vChoices.length(); k++)
						if (vChoices.getJSONObject(k).getInt("id") == num(v)) e.put("optionId", num(v)).put("text", vChoices.getJSONObject(k).optString("title"));
					if (!e.has("optionId")) return err(400, "Please choose an option for " + vTitle);
				}
				vEntries.put(e);
			}
			c.put("entries", vEntries);
		} else if (t == 7) {
			if (vUrl == null || !vUrl.contains(ch.getString("qr"))) return err(400, "This QR code does not belong to this challenge");
		} else if (t == 9) {
			if (vText == null || !vText.trim().equalsIgnoreCase(ch.getString("key"))) return err(400, "Wrong key");
		} else if (t == 8) {
			String vCode = (vText == null) ? "" : vText.trim().toUpperCase(Locale.ROOT);
			JSONArray vCodes = ch.getJSONArray("codes");
			boolean vValid = false;
			for (int i = 0; i < vCodes.length(); i++) vValid |= vCodes.getString(i).equals(vCode);
			if (!vValid) return err(400, "Invalid code");
			if (rel.putIfAbsent("code:0:" + vCode, now()) != null) return err(400, "This code has already been used");
		} else if (t == 12) {
			if (vText == null || !vText.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(400, "Please enter a valid e-mail address");
		} else if (t != 4 && t != 6 && vText == null && vImage == null && vVideo == null) {
			return err(400, "Please enter a text");
		}
		c.put("points", vPoints).put("correct", vCorrect);
		int vClaim = insert("claims", c);
		if (vImage != null) c.put("image", store(r, vClaim, vImage)).put("imageType", r.types.get(vImage));
		if (vVideo != null) c.put("video", store(r, vClaim, vVideo));
		enter(me, g);
		return ok("id", vClaim, "points", vPoints, "actionPoints", vPoints, "correct", vCorrect, "items", unlock(me, g.optInt("bundleId")), "personality", vPersonality);
	}

	private String store(Req r, int aClaim, String aKey) {
		String vName = "c" + aClaim + "-" + aKey;
		media.put(vName, r.files.get(aKey));
		mediaTypes.put(vName, r.types.get(aKey));
		return "media/" + vName;
	}

	/** Object reads: [scope, parentId,] object[, objectId]. */
	private JSONObject objects(Req r, JSONObject me, String[] a) throws Exception {
		String vScope = null, vParent = null, vObject, vId = null;
		boolean vSecondIsId = a.length > 1 && a[1].matches("-?\\d+");
		if (a.length == 1) {
			vObject = a[0];
		} else if (a.length == 2) {
			if (vSecondIsId) vId = a[1];
			else vScope = a[0];
			vObject = vSecondIsId ? a[0] : a[1];
		} else if (a.length == 3) {
			vScope = a[0];
			vParent = vSecondIsId ? a[1] : null;
			vObject = vSecondIsId ? a[2] : a[1];
			vId = vSecondIsId ? null : a[2];
		} else {
			vScope = a[0];
			vParent = a[1];
			vObject = a[2];
			vId = a[3];
		}
		int u = me.getInt("id"), p = (vParent != null) ? num(vParent) : 0;
		int b = ("bundles".equals(vScope) && vParent != null) ? p : me.optInt("bundleId");
		List<JSONObject> vItems = new ArrayList<>();
		switch (vObject) {
			case "widget":
				if (vScope == null) b = 0;
				return ok("name", me.optString("name"), "photoSml", abs(me.optString("photo", null)), "points", points(u, b, 0, 0), "pointsAvailable", available(u, b));
			case "unread":
				if ("inbox".equals(vScope)) return ok("unread", me.optInt("inbox"), "unreadCount", me.optInt("inbox"));
				int n = 0;
				for (JSONObject vNote : all("notifications")) if (vNote.optInt("userId") == u && !vNote.optBoolean("read")) n++;
				return ok("unread", n);
			case "notifications": {
				List<JSONObject> vRows = new ArrayList<>();
				for (JSONObject vNote : all("notifications")) if (vNote.optInt("userId") == u) vRows.add(vNote);
				vRows.sort(Comparator.comparingLong(x -> -x.optLong("at")));
				int[] x = range(r, vRows.size());
				for (JSONObject vNote : vRows.subList(x[0], x[1])) {
					JSONObject vActor = get("users", vNote.optInt("actorId"));
					vItems.add(pick(vNote, "content", "read", "type", "bundleId").put("id", vNote.optInt("objectId")).put("createdAt", fmt(vNote.optLong("at")))
							.put("userId", String.valueOf(vNote.optInt("actorId"))).put("photoSmall", (vActor == null) ? null : abs(vActor.optString("photo", null))));
					vNote.put("read", true);
				}
				return ok("list", new JSONArray(vItems), "more", x[1] < vRows.size());
			}
			case "alerts":
				for (JSONObject vAlert : all("alerts")) {
					int vAlertUser = vAlert.optInt("userId");
					if ((vAlertUser == 0 || vAlertUser == u) && rel.putIfAbsent("seen:" + u + ":" + vAlert.getInt("id"), now()) == null)
						return ok().put("title", vAlert.optString("title")).put("image", abs(vAlert.optString("image", null)))
								.put("url", abs(vAlert.optString("url", null))).put("alertType", vAlert.optString("alertType", null));
				}
				return err(404, "No alert");
			case "games": {
				if (vId != null) return (get("games", vId) == null) ? err(404, "Topic not found") : gameJson(get("games", vId), u).put("code", 200);
				int vCategory = num(r.get("category"));
				for (JSONObject g : all("games"))
					if (("users".equals(vScope) ? has("join", (p > 0) ? p : u, g.getInt("id")) : g.optInt("bundleId") == b)
							&& (vCategory == 0 || g.optInt("categoryId") == vCategory) && match(r, g, "title", "description"))
						vItems.add(gameJson(g, u));
				JSONObject vResult = page(r, vItems), vBundle = get("bundles", b);
				if (vBundle == null) return vResult;
				vResult.put("bundle", pick(vBundle, "id", "title", "description", "contactEmail", "image", "background", "private", "teamEnabled",
						"searchEnabled", "challengeSearchEnabled", "guestLoginEnabled", "shareLink", "referral"));
				JSONArray vCategories = new JSONArray(), vAll = vBundle.optJSONArray("categories");
				for (int i = 0; vAll != null && i < vAll.length(); i++) {
					JSONObject vCat = vAll.getJSONObject(i);
					vCategories.put(pick(vCat, "id", "name").put("selected", vCat.getInt("id") == vCategory));
					if (vCat.getInt("id") == vCategory) vResult.put("category", pick(vCat, "id", "name", "description", "image"));
				}
				JSONObject vTeam = teamOf(u, b);
				return vResult.put("categories", vCategories).put("team", (vTeam == null) ? null : pick(vTeam, "id", "image", "name", "description"))
						.put("buttons", deep(vBundle.opt("buttons"))).put("showcase", deep(vBundle.opt("showcase")));
			}
			case "bundles":
				if (vId != null) return (get("bundles", vId) == null) ? err(404, "Project not found") : pick(get("bundles", vId), "id", "title", "description", "icon", "private", "shareLink").put("code", 200);
				for (JSONObject vBundle : all("bundles")) {
					int vB = vBundle.getInt("id");
					if (("masters".equals(vScope) && vBundle.optInt("masterId") != p) || ("users".equals(vScope) && !has("member", (p > 0) ? p : u, vB))
							|| (r.get("type") != null && !r.get("type").equals(vBundle.optString("type"))) || !match(r, vBundle, "title", "description"))
						continue;
					vItems.add(pick(vBundle, "id", "title", "description", "shareLink", "icon", "private").put("user", o("points", points(u, vB, 0, 0))));
				}
				return page(r, vItems);
			case "teams": {
				if (vId != null) return team(r, me, get("teams", vId));
				boolean vCreated = false;
				for (JSONObject t : all("teams")) {
					vCreated |= t.optInt("bundleId") == b && t.optInt("creatorId") == u;
					if (("users".equals(vScope) ? has("team", (p > 0) ? p : u, t.getInt("id")) : t.optInt("bundleId") == b) && match(r, t, "name", "description"))
						vItems.add(pick(t, "id", "image", "name", "description"));
				}
				JSONObject vBundle = get("bundles", b);
				return page(r, vItems).put("teamCreatedInProject", vCreated).put("game", o("teamCreateEnabled", vBundle != null && vBundle.optBoolean("teamCreateEnabled")));
			}
			case "users":
			case "followers":
			case "following":
			case "friends": {
				if (vId != null && vScope == null) return profile(me, get("users", vId), num(r.get("bundleId")));
				int vWho = (p > 0) ? p : u;
				List<Integer> vIds;
				if (vObject.equals("followers")) {
					vIds = side("follow", vWho, true);
				} else if (vObject.equals("following") || "users".equals(vScope)) {
					vIds = side("follow", vWho, false);
				} else if (vObject.equals("friends")) {
					vIds = side("follow", vWho, false);
					vIds.retainAll(side("follow", vWho, true));
				} else if ("teams".equals(vScope)) {
					vIds = side("team", p, true);
					b = (get("teams", p) == null) ? b : get("teams", p).optInt("bundleId");
				} else if ("games".equals(vScope)) {
					vIds = side("join", p, true);
					b = bundleOfGame(p);
				} else {
					vIds = side("member", b, true);
				}
				for (int vUser : vIds)
					if (get("users", vUser) != null && match(r, get("users", vUser), "name")) vItems.add(userJson(get("users", vUser), u, b));
				return page(r, vItems);
			}
			case "comments":
			case "threads": {
				boolean vThreads = vObject.equals("threads") || "comments".equals(vScope);
				int vTarget = (vParent != null) ? p : num(vId);
				String s = scope(vScope);
				List<JSONObject> vRows = new ArrayList<>();
				for (JSONObject m : all("comments"))
					if (vThreads ? m.optInt("parent") == vTarget
							: m.optInt("parent") == 0 && ((s == null) ? bundleOfGame(gameOfComment(m)) == b : s.equals(m.optString("scope")) && m.optInt("target") == vTarget))
						vRows.add(m);
				vRows.sort(Comparator.comparingLong(x -> (vThreads ? 1 : -1) * x.optLong("at")));
				for (JSONObject m : vRows) vItems.add(commentJson(m, !vThreads));
				return page(r, vItems);
			}
			case "claims": {
				if (vId != null) return (get("claims", vId) == null) ? err(404, "Completion not found") : claimJson(get("claims", vId), u).put("code", 200);
				String vSub = r.get("subscope");
				boolean vPhotos = "true".equals(r.get("photos"));
				List<JSONObject> vRows = new ArrayList<>();
				for (JSONObject c : all("claims"))
					if (inScope(c, vScope, (vParent != null) ? p : b) && (vSub == null || inScope(c, vSub, num(r.get("subscopeId")))) && (!vPhotos || c.has("image")))
						vRows.add(c);
				vRows.sort(Comparator.comparingLong(x -> -x.optLong("at")));
				for (JSONObject c : vRows) vItems.add(claimJson(c, u));
				return page(r, vItems);
			}
			case "challenges":
			case "bookmarks":
			case "accepts": {
				if (vId != null && vObject.equals("challenges"))
					return (get("challenges", vId) == null) ? err(404, "Challenge not found") : challengeJson(get("challenges", vId), u).put("code", 200);
				int vWho = ("users".equals(vScope) && p > 0) ? p : u, vCategory = num(r.get("category"));
				for (JSONObject ch : all("challenges")) {
					int vC = ch.getInt("id");
					boolean vIn;
					if (vObject.equals("bookmarks")) vIn = has("bookmark", vWho, vC);
					else if (vObject.equals("accepts")) vIn = has("accept", vWho, vC);
					else if ("games".equals(vScope)) vIn = ch.optInt("gameId") == p;
					else if ("users".equals(vScope)) vIn = inScope(ch, vWho);
					else vIn = bundleOfGame(ch.optInt("gameId")) == b;
					if (vIn && (vCategory == 0 || ch.optInt("categoryId") == vCategory) && match(r, ch, "title", "description")) vItems.add(challengeJson(ch, u));
				}
				JSONObject vGame = "games".equals(vScope) ? get("games", p) : null, vBundle = (vGame == null) ? null : get("bundles", vGame.optInt("bundleId"));
				if (vGame == null) return page(r, vItems);
				return page(r, vItems).put("game", pick(vGame, "id", "title", "description", "banner")).put("categories", (vBundle == null) ? null : deep(vBundle.opt("categories")));
			}
			case "categories": {
				JSONArray vAll = (get("bundles", b) == null) ? null : get("bundles", b).optJSONArray("categories");
				for (int i = 0; vAll != null && i < vAll.length(); i++) vItems.add(pick(vAll.getJSONObject(i), "id", "name", "description", "image"));
				return page(r, vItems);
			}
			case "rewards": {
				if (vId != null) {
					JSONObject vReward = get("rewards", vId);
					if (vReward == null) return err(404, "Achievement not found");
					Long vAt = rel.get("unlock:" + u + ":" + vReward.getInt("id"));
					return pick(vReward, "id", "name", "imageLarge", "descriptionBefore", "descriptionAfter")
							.put("unlocked", vAt != null).put("unlockedAt", (vAt == null) ? null : fmt(vAt)).put("code", 200);
				}
				int vWho = ("users".equals(vScope) && p > 0) ? p : u;
				for (JSONObject vReward : all("rewards"))
					if (vReward.optInt("bundleId") == b)
						vItems.add(pick(vReward, "id", "imageLarge", "imageSmall", "name").put("earned", has("unlock", vWho, vReward.getInt("id"))));
				return page(r, vItems);
			}
			case "store": {
				if (vId != null) {
					JSONObject vItem = get("store", vId);
					if (vItem == null) return err(404, "Item not found");
					int vOwned = 0;
					for (JSONObject x : all("purchases")) if (x.optInt("userId") == u && x.optInt("itemId") == vItem.getInt("id")) vOwned++;
					return pick(vItem, "id", "name", "imageLarge", "description", "price", "qtyAvailable", "qtyOwnedLimit", "adminToAward").put("qtyOwned", vOwned).put("code", 200);
				}
				for (JSONObject vItem : all("store"))
					if (vItem.optInt("bundleId") == b && match(r, vItem, "name", "description"))
						vItems.add(pick(vItem, "id", "imageLarge", "imageSmall", "name", "price", "qtyAvailable", "adminToAward"));
				return page(r, vItems);
			}
			case "purchases": {
				if (vId != null) {
					JSONObject vItem = get("store", vId);
					return (vItem == null) ? err(404, "Item not found") : pick(vItem, "id", "name", "imageLarge", "description").put("code", 200);
				}
				int vWho = ("users".equals(vScope) && p > 0) ? p : u;
				List<JSONObject> vRows = new ArrayList<>();
				for (JSONObject x : all("purchases")) if (x.optInt("userId") == vWho) vRows.add(x);
				vRows.sort(Comparator.comparingLong(x -> -x.optLong("at")));
				for (JSONObject x : vRows)
					vItems.add(pick(get("store", x.optInt("itemId")), "imageLarge", "imageSmall", "name").put("purchaseId", x.getInt("id"))
							.put("itemId", x.optInt("itemId")).put("usedAt", x.optString("usedAt", null)));
				return page(r, vItems);
			}
			case "score":
				return score(r, me, vScope, p, b);
			case "bonus_challenge":
			case "validator":
			case "categories_challenge_latest":
				return page(r, vItems);
		}
		return err(404, "Unknown endpoint");
	}

	private boolean inScope(JSONObject aClaim, String aScope, int aId) {
		switch ((aScope == null) ? "bundles" : aScope) {
			case "bundles": return bundleOfGame(gameOfClaim(aClaim)) == aId;
			case "games": return gameOfClaim(aClaim) == aId;
			case "users": return aClaim.optInt("userId") == aId;
			case "challenges": return aClaim.optInt("challengeId") == aId;
			case "teams": return has("team", aClaim.optInt("userId"), aId);
			default: return true;
		}
	}

	/** Whether the user has completed the challenge. */
	private boolean inScope(JSONObject aChallenge, int aUser) {
		for (JSONObject c : all("claims"))
			if (c.optInt("userId") == aUser && c.optInt("challengeId") == aChallenge.optInt("id")) return true;
		return false;
	}

	private JSONObject profile(JSONObject me, JSONObject aUser, int aBundle) throws JSONException {
		if (aUser == null) return err(404, "User not found");
		int vId = aUser.getInt("id"), b = (aBundle > 0) ? aBundle : me.optInt("bundleId");
		JSONObject vTeam = teamOf(vId, b);
		return userJson(aUser, me.getInt("id"), b).put("code", 200).put("followerNo", side("follow", vId, true).size())
				.put("followingNo", side("follow", vId, false).size()).put("claimNo", count("claims", "userId", vId))
				.put("rewardNo", side("unlock", vId, false).size()).put("team", (vTeam == null) ? null : pick(vTeam, "id", "name", "image"));
	}

	private JSONObject team(Req r, JSONObject me, JSONObject aTeam) throws JSONException {
		if (aTeam == null) return err(404, "Team not found");
		int u = me.getInt("id"), vTeam = aTeam.getInt("id"), b = aTeam.optInt("bundleId"), vPoints = 0;
		List<JSONObject> vMembers = new ArrayList<>();
		for (int vUser : side("team", vTeam, true)) {
			vPoints += points(vUser, b, 0, 0);
			if (match(r, get("users", vUser), "name")) vMembers.add(userJson(get("users", vUser), u, b));
		}
		JSONObject vBundle = get("bundles", b);
		return page(r, vMembers).put("joined", has("team", u, vTeam)).put("teamJoinedInProject", teamOf(u, b) != null).put("teamCreator", aTeam.optInt("creatorId") == u)
				.put("game", o("teamJoinEnabled", vBundle.optBoolean("teamJoinEnabled"), "teamCreateEnabled", vBundle.optBoolean("teamCreateEnabled")))
				.put("team", pick(aTeam, "id", "image", "name", "description").put("points", String.valueOf(vPoints)));
	}

	/** Leaderboards ranked from the points held: all time, "monthly" (30 days) or "daily" (24 hours); users, teams (team=true) or a team's members (group=true); my own row (or my team's) again as my position. */
	private JSONObject score(Req r, JSONObject me, String aScope, int aParent, int b) throws JSONException {
		int g = "games".equals(aScope) ? aParent : 0, vLimit = num(r.get("limit"));
		if (g > 0) b = bundleOfGame(g);
		long vSince = "monthly".equals(r.get("filter")) ? now() - 30 * DAY : "daily".equals(r.get("filter")) ? now() - DAY : 0;
		boolean vTeams = "true".equals(r.get("team")), vGroup = "true".equals(r.get("group"));
		int vTeamId = num(r.get("teamId"));
		String vMine;
		List<JSONObject> vRows = new ArrayList<>();
		if (vTeams && !vGroup) {
			JSONObject vMyTeam = (vTeamId > 0) ? get("teams", vTeamId) : teamOf(me.getInt("id"), b);
			vMine = (vMyTeam == null) ? null : String.valueOf(vMyTeam.getInt("id"));
			for (JSONObject t : all("teams")) {
				if (t.optInt("bundleId") != b) continue;
				int s = 0;
				for (int vUser : side("team", t.getInt("id"), true)) s += points(vUser, b, g, vSince);
				vRows.add(scoreRow(String.valueOf(t.getInt("id")), t.optString("name"), t.optString("name"), t.optString("image", null), s));
			}
		} else {
			vMine = (r.get("userId") != null) ? r.get("userId") : String.valueOf(me.getInt("id"));
			List<Integer> vIds = vGroup ? side("team", (vTeamId > 0) ? vTeamId : (teamOf(me.getInt("id"), b) == null ? 0 : teamOf(me.getInt("id"), b).getInt("id")), true)
					: (g > 0) ? side("join", g, true) : side("member", b, true);
			for (int vUser : vIds) {
				JSONObject v = get("users", vUser);
				if (v != null) vRows.add(scoreRow(String.valueOf(vUser), v.optString("name"), v.optString("alias", v.optString("name")), v.optString("photo", null), points(vUser, b, g, vSince)));
			}
		}
		vRows.sort(Comparator.comparingInt((JSONObject x) -> -x.optInt("points")).thenComparing(x -> x.optString("name")));
		JSONArray vMain = new JSONArray(), vOwn = new JSONArray(), vTopics = new JSONArray();
		if (vLimit <= 0) vLimit = 20;
		for (int i = 0; i < vRows.size(); i++) {
			JSONObject x = vRows.get(i);
			x.put("rank", (i > 0 && x.optInt("points") == vRows.get(i - 1).optInt("points")) ? vRows.get(i - 1).optInt("rank") : i + 1);
			if (i < vLimit) vMain.put(x);
			if (x.optString("userId").equals(vMine)) vOwn.put(x);
		}
		for (JSONObject vGame : all("games"))
			if (vGame.optInt("bundleId") == b) vTopics.put(pick(vGame, "id", "title"));
		return ok("mainBoard", vMain, "topics", vTopics, (vTeams || vGroup) ? "teamBoard" : "userBoard", (vOwn.length() > 0) ? vOwn : null);
	}

	// ------------------------------------------------------------------ /web/

	private String web(Req r, String aPage) throws JSONException {
		JSONObject me = r.me;
		String vTitle = aPage.isEmpty() ? "Home" : Character.toUpperCase(aPage.charAt(0)) + aPage.substring(1).replace('_', ' ').replace('/', ' ');
		String vCallback = r.get("callback_url"), vBody;
		switch (aPage) {
			case "register":
				if (me == null) {
					// Without a session this is the sign-up form, which makes a new account.
					String vEmail = r.get("email"), vPassword = r.get("password");
					boolean vTaken = false;
					for (JSONObject v : all("users")) vTaken |= v.optString("email").equalsIgnoreCase(vEmail);
					if (vEmail == null || vPassword == null) {
						vBody = "<form method=\"post\" action=\"" + base + "web/register\"><label>Name <input name=\"name\"></label><label>E-mail <input name=\"email\" type=\"email\"></label>"
								+ "<label>Password <input name=\"password\" type=\"password\"></label><button type=\"submit\">Sign up</button></form>";
					} else if (vTaken) {
						vBody = "<p>An account for " + esc(vEmail) + " exists already.</p>";
					} else {
						rel.put("member:" + insert("users", o("name", r.get("name"), "email", vEmail, "password", vPassword, "bundleId", defaultBundle, "photo", "media/new-user.png")) + ":" + defaultBundle, now());
						vBody = "<p>Account created for " + esc(vEmail) + ". You can log in now.</p>";
					}
				} else if ("1".equals(r.get("confirm"))) {
					me.put("completedRegistration", true);
					if (r.get("name") != null) me.put("name", r.get("name"));
					String vDone = (vCallback == null) ? "" : esc(vCallback) + "?completed=true";
					vBody = "<p>Registration complete.</p>" + (vCallback == null ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + vDone + "\"><a href=\"" + vDone + "\">Continue</a>");
				} else {
					vBody = "<form method=\"post\" action=\"" + base + "web/register\"><input type=\"hidden\" name=\"sessionKey\" value=\"" + esc(r.key)
							+ "\"><input type=\"hidden\" name=\"callback_url\" value=\"" + esc(vCallback) + "\"><input type=\"hidden\" name=\"confirm\" value=\"1\">"
							+ "<label>Name <input name=\"name\" value=\"" + esc(me.optString("name")) + "\"></label><button type=\"submit\">Complete registration</button></form>"
							+ (vCallback == null ? "" : "<a href=\"" + esc(vCallback) + "?completed=false\">Cancel</a>");
				}
				break;
			case "login": {
				// A web (SAML-style) sign-in: success goes on to this page with the new session in the query.
				JSONObject vUser = null;
				for (JSONObject v : all("users"))
					if (v.optString("email").equalsIgnoreCase(r.get("email")) && v.optString("password").equals(r.get("password"))) vUser = v;
				if (vUser == null) {
					vBody = "<form method=\"post\" action=\"" + base + "web/login\"><input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button></form>";
				} else {
					JSONObject vSession = session(vUser);
					String vDone = base + "web/login?success=true&sessionKey=" + vSession.getString("sessionKey") + "&projectId=" + vSession.optInt("projectId")
							+ "&userId=" + vUser.getInt("id") + "&userName=" + URLEncoder.encode(vUser.optString("name"), StandardCharsets.UTF_8);
					vBody = "<meta http-equiv=\"refresh\" content=\"0;url=" + vDone + "\"><a href=\"" + vDone + "\">Continue</a>";
				}
				break;
			}
			case "settings":
				vBody = (me == null) ? "<p>Please sign in first.</p>" : "<p>Signed in as " + esc(me.optString("name")) + " (" + esc(me.optString("email")) + ")</p>";
				break;
			case "forgot_password":
				String vEmail = r.get("email");
				boolean vKnown = false;
				for (JSONObject v : all("users")) vKnown |= v.optString("email").equalsIgnoreCase(vEmail);
				vBody = (vEmail == null) ? "<form method=\"post\" action=\"" + base + "web/forgot_password\"><input name=\"email\" type=\"email\"><button type=\"submit\">Send reset link</button></form>"
						: vKnown ? "<p>A reset link has been sent to " + esc(vEmail) + ".</p>" : "<p>No account found for " + esc(vEmail) + ".</p>";
				break;
			default:
				vBody = "<p>" + esc(vTitle) + "</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(vTitle) + "</title></head><body><h1>" + esc(vTitle) + "</h1>" + vBody + "</body></html>";
	}

	private static String esc(String aText) {
		return (aText == null) ? "" : aText.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
