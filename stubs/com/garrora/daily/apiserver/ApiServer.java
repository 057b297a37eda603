/*
 * Stands in for the app's REST server (the API at SPUtil.getMainUrl()), which is not available: a small working
 * replacement on com.sun.net.httpserver, bound on 127.0.0.1. It loads stubs/apiserver/data.json (paths relative to
 * the project directory) into memory and answers every request from its inputs and that state: filters, paging,
 * per-user likes, comments, feedback, user fields and tickets really change. Paths, params and reply shapes follow
 * ../shared/DESIGN.md ("The API server stand-in"); JSON keys are the field names of the app's main.entry classes.
 * Files under stubs/apiserver/files/ are served at files/NAME (and at /NAME); data values "files/NAME" are answered
 * as http://<request Host>/files/NAME. In the data file, an article's time is days_ago + time (local), a course's
 * stage is 0 (every stage), 1 (senior) or 2 (junior), and feedback is the conversation every new user starts with
 * (ago = seconds before the account is made). Tests read the state through the public fields and methods.
 * Standalone: java -cp <classes>:<gson.jar> com.garrora.daily.apiserver.ApiServer [port, default 8080]
 */
package com.garrora.daily.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
	public static final String DATA_FILE = "stubs/apiserver/data.json", FILES_DIR = "stubs/apiserver/files";
	/** Page size of the article and comment lists. */
	public static final int PAGE = 5;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, String> METHODS = Map.ofEntries(Map.entry("user/login", "POST"),
			Map.entry("baseinfo/context", "GET"), Map.entry("user/info", "POST"), Map.entry("user", "POST"),
			Map.entry("dailyimage", "GET"), Map.entry("recommendation/list", "GET"), Map.entry("recommendation", "GET"),
			Map.entry("user/comment_list", "GET"), Map.entry("user/like", "POST"), Map.entry("user/unlike", "POST"),
			Map.entry("user/comment_pub", "POST"), Map.entry("author/info", "GET"), Map.entry("feedback/list", "GET"),
			Map.entry("feedback", "POST"), Map.entry("feedback/read", "POST"));

	/** A user, made by user/login: one per device (deviceid header) and one per third-party account. */
	public static class Account {
		public String uid, ticket, deviceid, authSite, authUid, nickname = "", sex = "";
		public int sid;
	}

	public static class Article {
		public String drid, title, category;
		public int cid, stage, auid, likesBase;
		public long enableTime;
		/** uids of the users who like it. */
		public final Set<String> likedBy = new LinkedHashSet<>();
		/** Newest first. */
		public final List<Comment> comments = new ArrayList<>();
		JsonObject json;

		public int likedNumber() {
			return likesBase + likedBy.size();
		}

		int id() {
			return Integer.parseInt(drid);
		}
	}

	public static class Comment {
		public int id;
		public String avator, nickname, province, title, dt, content;
	}

	public static class Feedback {
		public int fid;
		public long created;
		public boolean fromUser, read;
		public String uid, content, qid, responder, question, course, linkUrl, linkText, phoneName, osVersion, screenInfo;
	}

	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	private final List<Account> accounts = new ArrayList<>();
	/** Newest first (enable_time, then drid, descending). */
	private final Map<String, Article> articles = new LinkedHashMap<>();
	/** Every user's feedback messages, in fid order. */
	public final List<Feedback> feedback = new ArrayList<>();
	private final JsonObject data;
	private final HttpServer server;
	private int nextUid = 10001, nextCommentId = 9001, nextFid = 1;
	private String base; // http://<Host>/ of the request being answered

	private ApiServer(int port) throws IOException {
		try (Reader r = Files.newBufferedReader(new File(DATA_FILE).toPath(), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		List<Article> list = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("articles")) {
			JsonObject o = e.getAsJsonObject();
			Article a = new Article();
			a.json = o;
			a.drid = s(o, "drid");
			a.title = s(o, "title");
			a.category = s(o, "category");
			a.cid = o.get("cid").getAsInt();
			a.stage = o.get("stage").getAsInt();
			a.auid = o.get("auid").getAsInt();
			a.likesBase = o.has("liked_number") ? o.get("liked_number").getAsInt() : 0;
			a.enableTime = LocalDate.now().minusDays(o.get("days_ago").getAsInt()).atTime(LocalTime.parse(s(o, "time")))
					.atZone(ZoneId.systemDefault()).toEpochSecond();
			list.add(a);
		}
		list.sort(Comparator.comparingLong((Article a) -> a.enableTime).thenComparingInt(Article::id).reversed());
		for (Article a : list) articles.put(a.drid, a);
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject o = e.getAsJsonObject();
			Comment c = GSON.fromJson(o, Comment.class);
			articles.get(s(o, "destid")).comments.add(c);
		}
		for (Article a : articles.values()) a.comments.sort(Comparator.comparingInt((Comment c) -> c.id).reversed());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
	}

	/** Starts a server with fresh state from the data file; port 0 takes a free port. */
	public static ApiServer start(int port) {
		try {
			ApiServer s = new ApiServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("ApiServer: " + e, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The base URL to give the app, e.g. http://127.0.0.1:8080/ */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ApiServer answering on " + s.url() + " (data " + new File(DATA_FILE).getAbsolutePath() + ")");
	}

	// ---- state, for tests ----

	public synchronized Account accountByTicket(String ticket) {
		for (Account a : accounts) if (a.ticket.equals(ticket)) return a;
		return null;
	}

	public synchronized Article article(String drid) {
		return articles.get(drid);
	}

	public synchronized List<Feedback> feedbackOf(String uid) {
		List<Feedback> l = new ArrayList<>();
		for (Feedback f : feedback) if (f.uid.equals(uid)) l.add(f);
		return l;
	}

	public synchronized int unreadOf(String uid) {
		int n = 0;
		for (Feedback f : feedbackOf(uid)) if (!f.fromUser && !f.read) n++;
		return n;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		String name = path.startsWith("files/") ? path.substring(6) : path;
		File file = new File(FILES_DIR, name);
		if (!name.isEmpty() && !name.contains("/") && !name.startsWith(".") && file.isFile()) {
			String n = name.toLowerCase();
			ex.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".wav") ? "audio/wav"
					: n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
			send(ex, 200, Files.readAllBytes(file.toPath()));
			return;
		}
		Map<String, String> p = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		JsonObject reply = new JsonObject();
		int code = 200;
		String method = METHODS.get(path);
		if (method == null || !method.equals(ex.getRequestMethod())) {
			code = method == null ? 404 : 405;
			reply.addProperty("status", 0);
			reply.addProperty("msg", method == null ? "no such path: " + path : path + " takes " + method);
		} else synchronized (this) {
			Headers h = ex.getRequestHeaders();
			base = "http://" + h.getFirst("Host") + "/";
			try {
				JsonElement d = answer(path, p, h);
				reply.addProperty("status", 1);
				reply.addProperty("msg", "success");
				reply.add("data", d);
			} catch (Refused r) {
				reply.addProperty("status", 0);
				reply.addProperty("msg", r.getMessage());
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, code, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] b) throws IOException {
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private JsonElement answer(String path, Map<String, String> p, Headers h) {
		String ticket = h.getFirst("ticket");
		Account u = ticket == null || ticket.isEmpty() ? null : accountByTicket(ticket);
		switch (path) {
		case "user/login":
			return login(p.get("auth_site"), p.get("auth_uid"), h.getFirst("deviceid"));
		case "baseinfo/context":
			return baseInfo(u, p.containsKey("stage") ? num(p, "stage") : u != null ? u.sid : 0);
		case "dailyimage":
			return obj("today_image", url(s(data, "today_image")));
		case "recommendation/list":
			return list(p);
		case "recommendation":
			return detail(find(need(p, "drid")), u);
		case "user/comment_list":
			return comments(find(need(p, "destid")), num(p, "fromid"));
		case "author/info":
			return author(Integer.parseInt(numeric(p, "auid")));
		}
		if (u == null) throw new Refused("not signed in: no valid ticket");
		switch (path) {
		case "user/info":
			return obj("nickname", u.nickname, "sex", u.sex, "sid", u.sid);
		case "user":
			return updateUser(u, p);
		case "user/like":
		case "user/unlike": {
			Article a = find(need(p, "destid"));
			if (path.equals("user/like")) a.likedBy.add(u.uid);
			else a.likedBy.remove(u.uid);
			return new JsonObject();
		}
		case "user/comment_pub": {
			Article a = find(need(p, "destid"));
			Comment c = new Comment();
			c.content = need(p, "content").trim();
			if (c.content.isEmpty()) throw new Refused("empty content");
			c.id = nextCommentId++;
			c.avator = "";
			c.nickname = u.nickname.isEmpty() ? "用户" + u.uid : u.nickname;
			c.province = "";
			c.title = u.sid == 2 ? "初中" : u.sid == 1 ? "高中" : "";
			c.dt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
			a.comments.add(0, c);
			return new JsonObject();
		}
		case "feedback/list":
			return feedbackList(u, p);
		case "feedback": {
			Feedback f = new Feedback();
			f.content = need(p, "data");
			f.uid = u.uid;
			f.fid = nextFid++;
			f.created = System.currentTimeMillis() / 1000;
			f.fromUser = f.read = true;
			f.phoneName = p.get("phone_name");
			f.osVersion = p.get("os_version");
			f.screenInfo = p.get("screen_info");
			feedback.add(f);
			return new JsonObject();
		}
		case "feedback/read": {
			int fid = Integer.parseInt(numeric(p, "fid"));
			List<Feedback> mine = feedbackOf(u.uid);
			if (mine.stream().noneMatch(f -> f.fid == fid)) throw new Refused("no such message: " + fid);
			for (Feedback f : mine) if (f.fid <= fid) f.read = true;
			return new JsonObject();
		}
		}
		throw new Refused("no such path: " + path);
	}

	private JsonElement login(String site, String authUid, String deviceid) {
		Account a = null;
		if (site == null || site.isEmpty()) {
			if (deviceid == null || deviceid.isEmpty()) throw new Refused("device login needs the deviceid header");
			for (Account x : accounts) if (x.authSite == null && deviceid.equals(x.deviceid)) a = x;
		} else {
			if (!Set.of("qq", "wx", "wb").contains(site)) throw new Refused("unknown auth_site: " + site);
			if (authUid == null || authUid.isEmpty()) throw new Refused("missing parameter: auth_uid");
			for (Account x : accounts) if (site.equals(x.authSite) && authUid.equals(x.authUid)) a = x;
		}
		if (a == null) {
			a = new Account();
			a.uid = String.valueOf(nextUid++);
			a.ticket = UUID.randomUUID().toString().replace("-", "");
			a.deviceid = deviceid;
			if (site != null && !site.isEmpty()) {
				a.authSite = site;
				a.authUid = authUid;
			}
			accounts.add(a);
			long now = System.currentTimeMillis() / 1000;
			for (JsonElement e : data.getAsJsonArray("feedback")) { // the conversation every new user starts with
				JsonObject o = e.getAsJsonObject();
				Feedback f = GSON.fromJson(o, Feedback.class);
				f.uid = a.uid;
				f.fid = nextFid++;
				f.fromUser = o.get("from_user").getAsBoolean();
				f.read = f.fromUser || o.has("read") && o.get("read").getAsBoolean();
				f.created = now - o.get("ago").getAsLong();
				if (o.has("link")) {
					f.linkUrl = s(o.getAsJsonObject("link"), "url");
					f.linkText = s(o.getAsJsonObject("link"), "text");
				}
				feedback.add(f);
			}
		}
		return obj("ticket", a.ticket, "uid", a.uid);
	}

	private JsonElement baseInfo(Account u, int stage) {
		JsonArray courses = new JsonArray(), categories = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("courses")) {
			int st = e.getAsJsonObject().get("stage").getAsInt();
			if (st == 0 || st == (stage == 2 ? 2 : 1))
				courses.add(obj("cid", e.getAsJsonObject().get("cid"), "title", e.getAsJsonObject().get("title")));
		}
		for (JsonElement e : data.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("icon_default", url(s(c, "icon_default")));
			c.addProperty("icon_focus", url(s(c, "icon_focus")));
			categories.add(c);
		}
		return obj("user", u == null ? null : obj("uid", u.uid, "avatar", "", "nickname", u.nickname, "sid", u.sid),
				"courses", courses, "categories", categories,
				"baseNumber", obj("unread_feedback_num", u == null ? 0 : unreadOf(u.uid)));
	}

	private JsonElement updateUser(Account u, Map<String, String> p) {
		String nick = p.get("nickname"), sex = p.get("sex"), sid = p.get("sid");
		if (nick == null && sex == null && sid == null) throw new Refused("missing parameter: nickname, sex or sid");
		if (nick != null && nick.trim().isEmpty()) throw new Refused("empty nickname");
		if (sex != null && !sex.equals("M") && !sex.equals("F")) throw new Refused("sex must be M or F");
		if (sid != null && !sid.equals("1") && !sid.equals("2")) throw new Refused("sid must be 1 or 2");
		if (nick != null) u.nickname = nick.trim();
		if (sex != null) u.sex = sex;
		if (sid != null) u.sid = Integer.parseInt(sid);
		return new JsonObject();
	}

	/** By auid (author column); else by category id, or by cid (0 = all), and by stage 1/2 (else all). */
	private JsonElement list(Map<String, String> p) {
		String auid = p.get("auid"), category = p.get("category");
		int cid = num(p, "cid"), stage = num(p, "stage"), fromid = num(p, "fromid");
		long last = p.get("last_enable_time") == null ? 0 : Long.parseLong(numeric(p, "last_enable_time"));
		List<Article> all = new ArrayList<>();
		for (Article a : articles.values()) {
			if (auid != null && !auid.isEmpty()) {
				if (!auid.equals(String.valueOf(a.auid))) continue;
			} else {
				if (category != null && !category.isEmpty() && !category.equals("course")) {
					if (!category.equals(a.category)) continue;
				} else if (cid > 0 && a.cid != cid) continue;
				if ((stage == 1 || stage == 2) && a.stage != stage) continue;
			}
			all.add(a);
		}
		int start = 0; // with fromid, the page starts after (last_enable_time, fromid) in the list's order
		while (fromid > 0 && start < all.size()
				&& (all.get(start).enableTime > last || all.get(start).enableTime == last && all.get(start).id() >= fromid)) start++;
		List<Article> page = all.subList(start, Math.min(all.size(), start + PAGE));
		JsonArray items = new JsonArray();
		for (Article a : page) items.add(homeItem(a));
		Article end = page.isEmpty() ? null : page.get(page.size() - 1);
		return obj("cid", cid, "has_more", start + page.size() < all.size(), "lastid", end == null ? fromid : end.id(),
				"last_enable_time", end == null ? last : end.enableTime, "item", items);
	}

	private JsonObject homeItem(Article a) {
		return obj("cid", a.cid, "drid", a.drid, "title", a.title, "enable_time", a.enableTime, "approval_no", a.likedNumber(),
				"anthor", authorOf(a.auid).get("author"), "thumbnail", url(s(a.json, "thumbnail")));
	}

	private JsonElement detail(Article a, Account u) {
		JsonObject au = authorOf(a.auid);
		JsonArray items = a.json.getAsJsonArray("items").deepCopy();
		for (JsonElement e : items) if (!e.getAsJsonObject().has("options")) e.getAsJsonObject().add("options", new JsonArray());
		return obj("cid", a.cid, "drid", a.drid, "title", a.title, "author", au.get("author"), "author_title", au.get("author_title"),
				"auid", a.auid, "avatar", url(s(au, "avatar")), "audio_src", a.json.has("audio_src") ? url(s(a.json, "audio_src")) : "",
				"enable_time", a.enableTime, "liked", u != null && a.likedBy.contains(u.uid), "liked_number", a.likedNumber(),
				"themeMeta", a.json.get("themeMeta"), "items", items);
	}

	private JsonElement comments(Article a, int fromid) {
		List<Comment> all = a.comments;
		int start = 0;
		while (fromid > 0 && start < all.size() && all.get(start).id >= fromid) start++;
		List<Comment> page = all.subList(start, Math.min(all.size(), start + PAGE));
		JsonArray items = new JsonArray();
		for (Comment c : page) items.add(commentJson(c));
		return obj("has_more", start + page.size() < all.size(), "lastid", page.isEmpty() ? fromid : page.get(page.size() - 1).id,
				"total", all.size(), "item", items);
	}

	private JsonObject commentJson(Comment c) {
		return obj("avator", url(c.avator), "nickname", c.nickname, "province", c.province, "title", c.title, "dt", c.dt, "content", c.content);
	}

	/** The author's 10 newest works; itemcount counts them all. */
	private JsonElement author(int auid) {
		JsonObject au = authorOf(auid);
		if (au == null) throw new Refused("no such author: " + auid);
		JsonArray items = new JsonArray();
		int like = 0, count = 0;
		for (Article a : articles.values()) {
			if (a.auid != auid) continue;
			like += a.likedNumber();
			if (count++ < 10) items.add(homeItem(a));
		}
		return obj("author", au.get("author"), "avatar", url(s(au, "avatar")), "like", like, "author_title", au.get("author_title"),
				"intro", au.get("intro"), "itemcount", count, "items", items);
	}

	private JsonObject authorOf(int auid) {
		for (JsonElement e : data.getAsJsonArray("authors")) if (e.getAsJsonObject().get("auid").getAsInt() == auid) return e.getAsJsonObject();
		return null;
	}

	/** length (default 10), prev_fid (exclusive cursor; empty = from the newest or oldest end), order_dir desc|asc. */
	private JsonElement feedbackList(Account u, Map<String, String> p) {
		int length = p.get("length") == null || p.get("length").isEmpty() ? 10 : Integer.parseInt(numeric(p, "length"));
		int prev = num(p, "prev_fid");
		boolean asc = "asc".equals(p.get("order_dir"));
		List<Feedback> mine = feedbackOf(u.uid), page = new ArrayList<>();
		for (int i = 0; i < mine.size() && page.size() < length; i++) {
			Feedback f = mine.get(asc ? i : mine.size() - 1 - i);
			if (prev <= 0 || (asc ? f.fid > prev : f.fid < prev)) page.add(f);
		}
		JsonArray list = new JsonArray();
		for (Feedback f : page) list.add(chatJson(f));
		return obj("data", list, "min_id", mine.isEmpty() ? 0 : mine.get(0).fid);
	}

	private JsonObject chatJson(Feedback f) {
		return obj("fid", String.valueOf(f.fid), "created", f.created, "from_user", f.fromUser, "content", f.content, "qid", f.qid,
				"responder", f.responder, "question", f.question, "course", f.course,
				"link", f.linkUrl == null ? null : obj("url", url(f.linkUrl), "text", f.linkText));
	}

	// ---- helpers ----

	private Article find(String drid) {
		Article a = articles.get(drid);
		if (a == null) throw new Refused("no such article: " + drid);
		return a;
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) throw new Refused("missing parameter: " + key);
		return v;
	}

	private static String numeric(Map<String, String> p, String key) {
		String v = need(p, key);
		if (!v.matches("-?\\d+")) throw new Refused("not a number: " + key + "=" + v);
		return v;
	}

	/** An optional int parameter, 0 when absent or empty. */
	private static int num(Map<String, String> p, String key) {
		return p.get(key) == null || p.get(key).isEmpty() ? 0 : Integer.parseInt(numeric(p, key));
	}

	private static String s(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	/** "files/NAME" as an absolute URL on the requested host; other values as they are. */
	private String url(String v) {
		return v != null && v.startsWith("files/") ? base + v : v;
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
					: new JsonPrimitive(v.toString()));
		}
		return o;
	}
}
