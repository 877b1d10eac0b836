package stubservice;

/*
 * A stand-in for the association's web service, which cannot be had here: an HTTP server on 127.0.0.1 that
 * answers the app's calls (request format: README.md, "Stand-ins") from the made-up association in
 * association.xml. The master service (/Service.svc/GetOrgInfo) points the app at the organisation's service
 * (/Org/Service.svc), whose JSON calls (GetData and friends, InsertUpdateRecord and friends, LoginGetProfile,
 * AppVersionInfo, UploadPhoto, GetLatLong, Twitter feeds...) and SOAP calls (GetAttendees, GetDirectory,
 * GetHome, InsertConnectProfile, APP_GET_PENDING_PN...) read and change the records in memory; /files/NAME
 * serves uploaded photos and placeholder images, PDFs, pages and RSS feeds for the names in the seed data.
 * Tests start it in-process with StubWebService.start(0) and set Constants.WsMainURL to masterUrl().
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class StubWebService {
	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final AtomicInteger uploadCount = new AtomicInteger();

	/** Starts the service on 127.0.0.1:port (0 = a free port). */
	public static StubWebService start(int port) {
		try {
			return new StubWebService(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StubWebService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		InputStream seed = StubWebService.class.getResourceAsStream("/association.xml");
		try (InputStream in = seed != null ? seed : new FileInputStream("stubs/server/association.xml")) {
			store = new Store(in, baseUrl());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("association.xml: " + e.getMessage(), e);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-web-service");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** What Constants.WsMainURL is set to. */
	public String masterUrl() {
		return baseUrl() + "/Service.svc";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubWebService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(s.masterUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				file(ex, path.substring(7));
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			String name = path.substring(path.lastIndexOf('/') + 1);
			String answer;
			if (action != null || body.trim().startsWith("<"))
				answer = soap(action, body);
			else {
				JSONObject json;
				try {
					json = new JSONObject(body);
				} catch (JSONException e) {
					send(ex, 400, "text/plain", ("Bad JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
					return;
				}
				answer = json(name, json);
			}
			send(ex, 200, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	// ---- JSON calls ----

	/** Calls are told apart by the last path segment; at the service root (WSRequest posts names it does not know there) by the body. */
	private String json(String name, JSONObject body) {
		Map<String, String> p = Store.params(body.optString("Parameters"));
		for (Iterator<String> it = body.keys(); it.hasNext(); ) {
			String k = it.next();
			if (body.opt(k) instanceof String)
				p.putIfAbsent(k, body.optString(k));
		}
		String proc = body.optString("ProcedureName");
		String user = body.optString("UserID");
		// a procedure the endpoint answers in its own way (GetPersonInfo.GetDataConnect) goes before the plain one
		if (!proc.isEmpty() && store.proc(proc + "." + name) != null)
			proc = proc + "." + name;
		if (name.endsWith(".svc") || name.isEmpty())
			name = body.has("Platform") ? "AppVersionInfo" : body.has("Module") ? (firstValue(body).startsWith("@") ? "TwitterTimelineFeeds" : "TwitterNameFeeds")
					: proc.isEmpty() && (p.containsKey("USER_ID") || p.containsKey("USER_NAME") || p.containsKey("PASSWORD")) ? "LoginGetProfile" : "GetData";
		switch (name.toUpperCase(Locale.ROOT)) {
		case "LOGINAUTH":
		case "LOGINGETPROFILE":
			return login(p);
		case "GETVERSIONINFO":
		case "APPVERSIONINFO":
			return version(body);
		case "GETTWITTERFEEDSTIME":
		case "TWITTERTIMELINEFEEDS":
			return twitter(firstValue(body), true);
		case "GETTWITTERFEEDSHASH":
		case "TWITTERNAMEFEEDS":
			return twitter(firstValue(body), false);
		case "UPLOADPHOTO":
			return upload(body);
		case "EDITUSERPROFILE":
			return editProfile(body, user);
		case "GETLATLONG":
			return place(p, false);
		case "GETADDRESSFROMLATLONG":
			return place(p, true);
		case "INSERTUPDATERECORD":
		case "INSERTUPDATECONNECT":
		case "INSERTUPDATEFORUM":
			return write(proc, body, user);
		default:
			return read(proc.isEmpty() ? name : proc, p, body, user);
		}
	}

	/** GetData and the other reads: the records of the procedure, filtered, sorted and paged. */
	private String read(String name, Map<String, String> p, JSONObject body, String user) {
		if (name.equalsIgnoreCase("ValidateAttendee"))
			return validateAttendee(p);
		if (name.equalsIgnoreCase("HandoutValidation"))
			return handoutValidation(p, user);
		if (name.equalsIgnoreCase("EvalValidation"))
			return evalValidation(p, user);
		Store.Proc pr = store.proc(name);
		if (pr == null)
			return ok("");
		String extra = "";
		if (!pr.attr("write").isEmpty()) {
			String data = body.optString("Data");
			List<Map<String, String>> stored = store.write(pr, needed(pr, Store.records(data.trim().isEmpty() ? body.optString("Parameters") : data)), user);
			store.sync(pr, p, stored, user);
			extra = "<RESPONSE>success|" + points(pr, stored) + "</RESPONSE><MESSAGE>SUCCESS</MESSAGE>";
		}
		if (name.equalsIgnoreCase("GetMembers") || name.equalsIgnoreCase("GetMBRSWithinRadius"))
			return members(pr, p, body, user);
		if (name.equalsIgnoreCase("GetLocEventInfo"))
			return eventsNear(pr, p, body, user);
		List<Map<String, String>> rows = store.select(pr, p, body.optString("SearchText"), user);
		if (!pr.attr("count").isEmpty())
			return ok(extra + "<" + pr.attr("count") + ">" + rows.size() + "</" + pr.attr("count") + ">");
		// refuse="CODE": records found refuse the request with the message code CODE
		if (!pr.attr("refuse").isEmpty())
			return rows.isEmpty() ? ok(extra) : wrap("<ERROR_CODE>1</ERROR_CODE><ERROR_MSG>" + Store.esc(pr.attr("refuse")) + "</ERROR_MSG>");
		if (name.equalsIgnoreCase("GetSmartSync"))
			for (Map<String, String> r : rows)
				r.put("REFRESH_DATE", store.latest(r.getOrDefault("PROCEDURE", ""), Store.param(p, "MEETING_CODE")));
		if ("true".equals(pr.attr("once")))
			store.remove(pr, rows);
		return ok(extra + Store.xml(page(rows, body), pr.tag()));
	}

	/** PageIndex (1-based) and PageSize; paged records carry ROW_NUM, SUB_ROW_NUM and TOTAL_COUNT. */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, JSONObject body) {
		int size = (int) Store.number(body.optString("PageSize"), 0);
		if (size <= 0)
			return rows;
		int index = Math.max(1, (int) Store.number(body.optString("PageIndex"), 1));
		List<Map<String, String>> out = new ArrayList<>();
		for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) {
			Map<String, String> r = rows.get(i);
			r.put("ROW_NUM", String.valueOf(i + 1));
			r.put("SUB_ROW_NUM", String.valueOf(i + 1 - (index - 1) * size));
			r.put("TOTAL_COUNT", String.valueOf(rows.size()));
			out.add(r);
		}
		return out;
	}

	/**
	 * InsertUpdateRecord/Connect/Forum: Data (or Parameters) holds the records to store in the procedure. The status
	 * (ERROR_CODE 00, RESPONSE, MESSAGE) comes first, so GetFieldFromXML finds it before a column of the same name.
	 */
	private String write(String name, JSONObject body, String user) {
		String data = body.optString("Data");
		List<Map<String, String>> recs = Store.records(data.trim().isEmpty() ? body.optString("Parameters") : data);
		if (name.isEmpty() || recs.isEmpty())
			return error("No record to store.");
		Store.Proc pr = store.procForWrite(name);
		List<Map<String, String>> stored = store.write(pr, recs, user);
		String status = pr.attr("status").isEmpty() ? "" : "<ERROR_MESSAGE>" + pr.attr("status") + "</ERROR_MESSAGE>";
		return wrap("<ERROR_CODE>00</ERROR_CODE>" + status + "<RESPONSE>success|" + points(pr, stored) + "</RESPONSE><MESSAGE>SUCCESS</MESSAGE>"
				+ Store.xml(stored, pr.tag()));
	}

	/** points="N": N; points="COL": the sum of COL over the stored records ("" when it is 0). */
	private static String points(Store.Proc pr, List<Map<String, String>> stored) {
		if (pr.attr("points").matches("\\d*"))
			return pr.attr("points");
		long sum = 0;
		for (Map<String, String> r : stored)
			sum += (long) Store.number(r.get(pr.attr("points")), 0);
		return sum == 0 ? "" : String.valueOf(sum);
	}

	/** write="COL" procedures store only records that have COL; write="true" stores all. */
	private static List<Map<String, String>> needed(Store.Proc pr, List<Map<String, String>> recs) {
		String col = pr.attr("write");
		if (!col.equals("true"))
			recs.removeIf(r -> r.getOrDefault(col, "").isEmpty());
		return recs;
	}

	/**
	 * LoginGetProfile (getLoginParam: ID, USER_ID = the typed user name, PASSWORD): with a password the member
	 * whose user name (or e-mail) and password match, else the member with the ID.
	 */
	private String login(Map<String, String> p) {
		String password = first(p, "PASSWORD");
		Map<String, String> m = !password.isEmpty() ? store.login(first(p, "USER_NAME", "USER_ID"), password) : store.member(first(p, "ID", "USER_ID"));
		if (m == null)
			return error(!password.isEmpty() ? "Invalid user name or password." : "Member not found.");
		List<Map<String, String>> one = new ArrayList<>();
		one.add(new LinkedHashMap<>(m));
		return ok(Store.xml(one, "ITEM"));
	}

	private String editProfile(JSONObject body, String user) {
		String data = body.optString("Data");
		List<Map<String, String>> recs = Store.records(data.trim().isEmpty() ? body.optString("Parameters") : data);
		Map<String, String> rec = recs.isEmpty() ? new LinkedHashMap<>() : recs.get(0);
		String id = first(rec, "ID", "USER_ID");
		rec.remove("USER_ID");
		rec.put("ID", id.isEmpty() ? user : id);
		if (store.member(rec.get("ID")) == null)
			return error("Member not found.");
		Store.Proc members = store.proc("Members");
		List<Map<String, String>> one = new ArrayList<>();
		one.add(rec);
		return ok(Store.xml(store.write(members, one, user), "ITEM"));
	}

	/** AppVersionInfo: IsOmitted below MinVersion (must update), IsOptional below LiveVersion. */
	private String version(JSONObject body) {
		Map<String, String> row = null;
		for (Map<String, String> r : store.select(store.proc("AppVersion"), new LinkedHashMap<>(), "", ""))
			if (row == null || r.get("Platform").equalsIgnoreCase(body.optString("Platform")))
				row = r;
		String v = body.optString("Version");
		boolean omitted = older(v, row.get("MinVersion")), optional = !omitted && older(v, row.get("LiveVersion"));
		return ok("<ITEM><Platform>" + Store.esc(row.get("Platform")) + "</Platform><LiveVersion>" + Store.esc(row.get("LiveVersion"))
				+ "</LiveVersion><IsOmitted>" + omitted + "</IsOmitted><IsOptional>" + optional + "</IsOptional></ITEM>");
	}

	private static boolean older(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			double x = i < a.length ? Store.number(a[i], 0) : 0, y = i < b.length ? Store.number(b[i], 0) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	/** Tweets of a screen name (timeline) or containing a term, as the Twitter JSON the app parses, in a string element. */
	private String twitter(String term, boolean timeline) {
		String t = term.replaceFirst("^[@#]", "").toLowerCase(Locale.ROOT);
		JSONArray statuses = new JSONArray();
		try {
			for (Map<String, String> r : store.select(store.proc("Tweets"), new LinkedHashMap<>(), "", "")) {
				if (timeline ? !r.get("SCREEN_NAME").equalsIgnoreCase(t) : !r.get("TEXT").toLowerCase(Locale.ROOT).contains(t))
					continue;
				JSONObject s = new JSONObject().put("id_str", r.get("ID_STR")).put("text", r.get("TEXT")).put("created_at", r.get("CREATED_AT"));
				JSONArray tags = new JSONArray(), mentions = new JSONArray();
				for (String h : r.getOrDefault("HASHTAGS", "").split(","))
					if (!h.isEmpty())
						tags.put(new JSONObject().put("text", h));
				for (String m : r.getOrDefault("MENTIONS", "").split(","))
					if (!m.isEmpty())
						mentions.put(new JSONObject().put("screen_name", m));
				s.put("entities", new JSONObject().put("hashtags", tags).put("user_mentions", mentions));
				s.put("user", new JSONObject().put("name", r.get("NAME")).put("screen_name", r.get("SCREEN_NAME"))
						.put("profile_image_url", r.get("PROFILE_IMAGE_URL")));
				statuses.put(s);
			}
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string>" + Store.esc(new JSONObject().put("statuses", statuses).toString()) + "</string>";
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The Twitter builders' single value: the first leaf of Parameters, or Parameters itself. */
	private static String firstValue(JSONObject body) {
		Map<String, String> p = Store.params(body.optString("Parameters"));
		return p.isEmpty() ? body.optString("Parameters").trim() : p.values().iterator().next();
	}

	/** UploadPhoto: the longest value of the body (or leaf of its Parameters/Data) is the Base64 image. */
	private String upload(JSONObject body) {
		String image = "";
		List<String> values = new ArrayList<>();
		for (Iterator<String> it = body.keys(); it.hasNext(); ) {
			String v = body.optString(it.next());
			if (Store.fragment(v) == null)
				values.add(v);
			else
				values.addAll(Store.params(v).values());
		}
		for (String v : values)
			if (v.length() > image.length())
				image = v;
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(image.replaceFirst("^data:[^,]*,", "").replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length < 8)
			return error("No image.");
		String name = "upload_" + uploadCount.incrementAndGet() + (bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? ".png" : ".jpg");
		uploads.put(name, bytes);
		String url = baseUrl() + "/files/" + name;
		return ok("<ImageName>" + url + "</ImageName><Thumbnail>" + url + "</Thumbnail>");
	}

	/** GetLatLong finds a seed place by zip, or city (and state); GetAddressFromLatLong the place nearest the point. */
	private String place(Map<String, String> p, boolean reverse) {
		Map<String, String> best = null;
		double lat = Store.number(first(p, "LATITUDE", "LAT"), 0), lon = Store.number(first(p, "LONGITUDE", "LNG", "LON", "LONG"), 0);
		String zip = first(p, "ZIP", "ZIPCODE", "ZIP_CODE", "POSTAL_CODE"), city = first(p, "CITY"), state = first(p, "STATE", "STATE_PROVINCE");
		double bestDistance = Double.MAX_VALUE;
		for (Map<String, String> r : store.select(store.proc("Places"), new LinkedHashMap<>(), "", "")) {
			if (reverse) {
				double d = miles(lat, lon, Store.number(r.get("LATITUDE"), 0), Store.number(r.get("LONGITUDE"), 0));
				if (d < bestDistance) {
					bestDistance = d;
					best = r;
				}
			} else if (best == null && (!zip.isEmpty() ? r.get("ZIP").equalsIgnoreCase(zip)
					: r.get("CITY").equalsIgnoreCase(city) && (state.isEmpty() || r.get("STATE").equalsIgnoreCase(state))))
				best = r;
		}
		if (best == null)
			return error("APP_No_Addr_Found");
		List<Map<String, String>> one = new ArrayList<>();
		one.add(best);
		return ok(Store.xml(one, "ITEM"));
	}

	/** GetMembers (member locator) and GetMBRSWithinRadius (Locator): with Radius, Latitude and Longitude the members within the radius (miles), nearest first. */
	private String members(Store.Proc pr, Map<String, String> p, JSONObject body, String user) {
		double radius = Store.number(first(p, "RADIUS", "DISTANCE"), 0);
		double lat = Store.number(first(p, "LATITUDE", "LAT"), 0), lon = Store.number(first(p, "LONGITUDE", "LNG", "LON", "LONG"), 0);
		boolean near = radius > 0 && (lat != 0 || lon != 0);
		if (near)
			for (String k : new String[] { "CITY", "STATE", "STATE_PROVINCE", "COUNTRY", "ZIP", "ZIPCODE" })
				p.remove(k);
		// CATEGORY may list several codes, comma separated: members of any of them
		List<String> categories = Arrays.asList(first(p, "CATEGORY").split(","));
		p.remove("CATEGORY");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.select(pr, p, body.optString("SearchText"), user)) {
			if (!categories.get(0).isEmpty() && !categories.contains(r.getOrDefault("CATEGORY", "")))
				continue;
			double d = miles(lat, lon, Store.number(r.get("LATITUDE"), 0), Store.number(r.get("LONGITUDE"), 0));
			r.put("DISTANCE", near ? String.format(Locale.ROOT, "%.1f", d) : "");
			if (!near || d <= radius)
				rows.add(r);
		}
		if (near)
			rows.sort((a, b) -> Store.compare(a.get("DISTANCE"), b.get("DISTANCE")));
		if (first(p, "SORT_BY").equals("2"))
			rows.sort((a, b) -> Store.compare(a.getOrDefault("CATEGORY", ""), b.getOrDefault("CATEGORY", "")));
		// pagesize="N": pages of N by the PAGE_INDEX parameter (1-based), each record carrying TOTAL_PAGE; no PAGE_INDEX, all
		int size = (int) Store.number(pr.attr("pagesize"), 0);
		if (size > 0 && !first(p, "PAGE_INDEX").isEmpty() && body.optString("PageSize").isEmpty()) {
			int index = Math.max(1, (int) Store.number(first(p, "PAGE_INDEX"), 1));
			String pages = String.valueOf((rows.size() + size - 1) / size);
			List<Map<String, String>> out = new ArrayList<>();
			for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) {
				rows.get(i).put("TOTAL_PAGE", pages);
				out.add(rows.get(i));
			}
			return ok(Store.xml(out, pr.tag()));
		}
		return ok(Store.xml(page(rows, body), pr.tag()));
	}

	/**
	 * GetLocEventInfo (event locator): the events within RADIUS miles of LATITUDE, LONGITUDE, nearest first, each
	 * with its meeting code as MEETING and its DISTANCE.
	 */
	private String eventsNear(Store.Proc pr, Map<String, String> p, JSONObject body, String user) {
		double radius = Store.number(first(p, "RADIUS", "DISTANCE"), 0);
		double lat = Store.number(first(p, "LATITUDE", "LAT"), 0), lon = Store.number(first(p, "LONGITUDE", "LNG", "LON", "LONG"), 0);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.select(pr, new LinkedHashMap<>(), body.optString("SearchText"), user)) {
			if (r.getOrDefault("LATITUDE", "").isEmpty() || r.getOrDefault("LONGITUDE", "").isEmpty())
				continue;
			double d = miles(lat, lon, Store.number(r.get("LATITUDE"), 0), Store.number(r.get("LONGITUDE"), 0));
			if (d > radius)
				continue;
			Map<String, String> e = new LinkedHashMap<>(r);
			e.put("MEETING", r.get("MEETING_CODE"));
			e.put("DISTANCE", String.format(Locale.ROOT, "%.1f", d));
			rows.add(e);
		}
		rows.sort((a, b) -> Store.compare(a.get("DISTANCE"), b.get("DISTANCE")) != 0 ? Store.compare(a.get("DISTANCE"), b.get("DISTANCE"))
				: Store.compare(a.get("BEGIN_DATE"), b.get("BEGIN_DATE")));
		return ok(Store.xml(rows, pr.tag()));
	}

	private static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * ValidateAttendee (smart scan check-in): a parameter holding a member's QR_TEXT is valid; MESSAGE is SUCCESS
	 * when the member has the session SUB_CODE among their sessions (GetMySessions), else the resource code
	 * attendeeNotInSession; an unknown code is ERROR_CODE 1.
	 */
	private String validateAttendee(Map<String, String> p) {
		String meeting = Store.param(p, "MEETING_CODE");
		for (Map<String, String> m : store.select(store.proc("Members"), new LinkedHashMap<>(), "", ""))
			if (p.containsValue(m.get("QR_TEXT"))) {
				Map<String, String> q = new LinkedHashMap<>();
				q.put("MEETING_CODE", meeting);
				String session = "SESSION=" + Store.param(p, "SUB_CODE") + ",TO_DELETE=0";
				boolean registered = !store.select(store.proc("GetMySessions"), q, session, m.get("ID")).isEmpty();
				return ok("<ID>" + m.get("ID") + "</ID><FULL_NAME>" + Store.esc(m.get("FULL_NAME")) + "</FULL_NAME><MESSAGE>"
						+ (registered ? "SUCCESS" : "attendeeNotInSession") + "</MESSAGE>");
			}
		return wrap("<ERROR_CODE>1</ERROR_CODE><MESSAGE>QRScanFail</MESSAGE>");
	}

	/**
	 * HandoutValidation (a handout with additional security): allowed when the caller attends the handout's event,
	 * else ERROR_CODE 1 with the text of the resource HandoutNotForYou as ERROR_MSG.
	 */
	private String handoutValidation(Map<String, String> p, String user) {
		for (Map<String, String> h : store.select(store.proc("GetHandouts"), new LinkedHashMap<>(), "HANDOUT_ID=" + first(p, "HANDOUT_ID"), "")) {
			Map<String, String> q = new LinkedHashMap<>();
			q.put("MEETING_CODE", h.get("MEETING_CODE"));
			if (!user.isEmpty() && !store.select(store.proc("Attendees"), q, "ID=" + user, "").isEmpty())
				return ok("");
		}
		List<Map<String, String>> text = store.select(store.proc("GetResources"), new LinkedHashMap<>(), "RESOURCE_CODE=HandoutNotForYou", "");
		return error(text.isEmpty() ? "HandoutNotForYou" : text.get(0).get("RESOURCE_TEXT"));
	}

	/**
	 * EvalValidation: a survey the caller has already answered (SaveSurveyAns records of the caller for SURVEY_ID)
	 * is refused with ERROR_CODE 1 and the message code SPAPP_POLL_VALID_ERR as ERROR_MSG.
	 */
	private String evalValidation(Map<String, String> p, String user) {
		Store.Proc answers = store.proc("SaveSurveyAns");
		if (answers != null && !store.select(answers, new LinkedHashMap<>(), "SURVEY_ID=" + first(p, "SURVEY_ID") + ",USER_ID=" + user + ",TO_DELETE=0", "").isEmpty())
			return wrap("<ERROR_CODE>1</ERROR_CODE><ERROR_MSG>SPAPP_POLL_VALID_ERR</ERROR_MSG>");
		return ok("");
	}

	private static String first(Map<String, String> p, String... names) {
		for (String n : names)
			for (Map.Entry<String, String> e : p.entrySet())
				if (e.getKey().equalsIgnoreCase(n) && !e.getValue().isEmpty())
					return e.getValue();
		return "";
	}

	/** A ROOT answer with ERROR_CODE 0 after the content (no ERROR_MSG on success: QuizHome reads any ERROR_MSG as "no questions"). */
	private static String ok(String content) {
		return wrap(content + "<ERROR_CODE>0</ERROR_CODE>");
	}

	/** A failure: ERROR_CODE 1 with the message as ERROR_MSG and ERROR_MESSAGE (LoginActivity looks for ERROR_MESSAGE). */
	private static String error(String message) {
		String m = Store.esc(message);
		return wrap("<ERROR_CODE>1</ERROR_CODE><ERROR_MSG>" + m + "</ERROR_MSG><ERROR_MESSAGE>" + m + "</ERROR_MESSAGE>");
	}

	private static String wrap(String content) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT>" + content + "</ROOT>";
	}

	// ---- SOAP calls ----

	/** The method comes from SOAPAction (or the Body's first element), its parameters from that element's leaves. */
	private String soap(String action, String body) throws Exception {
		Element method = null;
		for (Element e = Store.parse(body); e != null; ) {
			List<Element> c = Store.children(e);
			if (e.getTagName().endsWith("Body")) {
				method = c.isEmpty() ? null : c.get(0);
				break;
			}
			e = c.isEmpty() ? null : c.get(c.size() - 1);
		}
		String name = action != null ? action.replace("\"", "") : method != null ? method.getTagName() : "";
		name = name.substring(name.lastIndexOf('/') + 1).replaceFirst("^.*:", "").replaceFirst("^Service\\.svc", "");
		Map<String, String> params = method != null ? Store.leaves(method) : new LinkedHashMap<>();
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		p.putAll(params);
		String records = "";
		Store.Proc pr = store.proc(name);
		if (pr != null) {
			if (!pr.attr("write").isEmpty() && !"true".equalsIgnoreCase(p.getOrDefault("SELECT_ONLY", ""))) {
				params.remove("SELECT_ONLY");
				List<Map<String, String>> one = new ArrayList<>();
				one.add(params);
				store.write(pr, needed(pr, one), "");
			}
			List<Map<String, String>> rows = store.select(pr, p, "", "");
			if ("true".equals(pr.attr("once")))
				store.remove(pr, rows);
			records = Store.xml(rows, pr.tag().startsWith("DIS_") ? pr.tag() : "DIS_" + name.toUpperCase(Locale.ROOT) + "_SPResult");
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ name + "Response xmlns=\"http://webservice.example/\"><" + name + "Result>" + records + "</" + name + "Result></" + name
				+ "Response></soap:Body></soap:Envelope>";
	}

	// ---- files ----

	/** Uploaded photos, else a placeholder made from the name: image in the extension's format, PDF, HTML page, RSS feed of RssFeed records, or text typed by the extension. */
	private void file(HttpExchange ex, String name) throws IOException {
		byte[] up = uploads.get(name);
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		String title = name.replaceFirst("\\.[^.]*$", "").replaceAll("[_-]+", " "), type = java.net.URLConnection.guessContentTypeFromName(name);
		if (up != null)
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", up);
		else if (ext.equals("png"))
			send(ex, 200, type, png(name));
		else if (ext.matches("jpg|jpeg|gif|bmp")) {
			// the PNG's pixels written by ImageIO's writer of the extension's format
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png(name))), ext, image);
			send(ex, 200, type, image.toByteArray());
		}
		else if (ext.equals("pdf"))
			send(ex, 200, "application/pdf", pdf(title));
		else if (ext.matches("html?"))
			send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + Store.esc(title) + "</title></head><body><h1>"
					+ Store.esc(title) + "</h1><p>A page of the Fenvario Association of Example Makers.</p></body></html>").getBytes(StandardCharsets.UTF_8));
		else if (ext.matches("rss|xml"))
			send(ex, 200, "application/rss+xml; charset=utf-8", rss(name.replaceFirst("\\.[^.]*$", "")).getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type != null ? type : "text/plain; charset=utf-8", ("File " + name + " of the Fenvario Association of Example Makers.\n").getBytes(StandardCharsets.UTF_8));
	}

	private String rss(String feed) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>")
				.append(Store.esc(feed)).append("</title><link>").append(baseUrl()).append("</link><description>Fenvario Association of Example Makers</description>");
		Map<String, String> q = new LinkedHashMap<>();
		for (Map<String, String> r : store.select(store.proc("RssFeed"), q, "FEED=" + feed, ""))
			sb.append("<item><title>").append(Store.esc(r.get("TITLE"))).append("</title><description>").append(Store.esc(r.get("DESCRIPTION")))
					.append("</description><link>").append(Store.esc(r.get("LINK"))).append("</link><pubDate>").append(Store.esc(r.get("PUB_DATE")))
					.append("</pubDate></item>");
		return sb.append("</channel></rss>").toString();
	}

	/** A 160x120 PNG in two stripes of a colour taken from the name. */
	static byte[] png(String name) throws IOException {
		int w = 160, h = 120, c = name.hashCode();
		int[] rgb = { 64 + (c & 0x7f), 64 + ((c >> 8) & 0x7f), 64 + ((c >> 16) & 0x7f) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++)
				for (int v : rgb)
					raw.write(((x + y) / 20) % 2 == 0 ? v : v * 3 / 4);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
	}

	/** A one-page PDF showing the title. */
	static byte[] pdf(String title) {
		String text = "BT /F1 16 Tf 36 100 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets)
			sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", o));
		sb.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
