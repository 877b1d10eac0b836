package stubservice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The stub web service's data: the records of every procedure, loaded from association.xml (its header
 * explains the procedure attributes), read with the app's SearchText syntax and written by the Insert calls.
 */
final class Store {
	static final String SEED_STAMP = "2026-01-01T00:00:00";
	/** Names the app may give the event code parameter; any of them matches the others. */
	static final List<String> MEETING = Arrays.asList("MEETING_CODE", "MEETING", "EVENT_CODE", "MEETINGCODE", "EVENTCODE");
	private static final String[] OPS = { "!=", ">=", "<=", "=", ">", "<" };

	/** One procedure: its records (shared with the procedures that use it) and its attributes. */
	static final class Proc {
		final String name;
		final Map<String, String> attributes = new HashMap<>();
		List<Map<String, String>> rows = new ArrayList<>();

		Proc(String name) {
			this.name = name;
		}

		String attr(String attribute) {
			return attributes.getOrDefault(attribute, "");
		}

		String[] key() {
			return (attributes.containsKey("key") ? attr("key") : "ID").split(",");
		}

		String tag() {
			return attributes.containsKey("tag") ? attr("tag") : "ITEM";
		}
	}

	private final Map<String, Proc> procs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	Store(InputStream seed, String base) throws Exception {
		Element root = parse(new String(seed.readAllBytes(), StandardCharsets.UTF_8).replace("{BASE}", base));
		for (Element p : children(root)) {
			Proc pr = new Proc(p.getTagName());
			NamedNodeMap attributes = p.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
				pr.attributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			for (Element r : children(p)) {
				Map<String, String> row = leaves(r);
				row.putIfAbsent("TO_DELETE", "0");
				row.putIfAbsent("LAST_UPDATED", SEED_STAMP);
				pr.rows.add(row);
			}
			procs.put(pr.name, pr);
		}
		// A procedure that uses another shares its records and takes the attributes it does not set.
		for (Proc pr : procs.values()) {
			Proc target = procs.get(pr.attr("use"));
			if (target != null) {
				pr.rows = target.rows;
				for (Map.Entry<String, String> e : target.attributes.entrySet())
					pr.attributes.putIfAbsent(e.getKey(), e.getValue());
			}
		}
	}

	Proc proc(String name) {
		return procs.get(name);
	}

	/** The procedure, created empty when a write names one the seed does not have. */
	synchronized Proc procForWrite(String name) {
		return procs.computeIfAbsent(name, Proc::new);
	}

	/** The records of pr the caller may see that match the parameters, the search and the proc's own filter. */
	synchronized List<Map<String, String>> select(Proc pr, Map<String, String> params, String search, String user) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : pr.attr("sum").isEmpty() ? pr.rows : sums(pr.attr("sum"), params)) {
			r = derive(pr, r, user);
			if (userMatches(pr, r, user) && paramsMatch(pr, r, params) && matches(r, pr.attr("filter")) && matches(r, search))
				out.add(new LinkedHashMap<>(r));
		}
		// language="COL": a record whose COL is the request's Language stands for the one of its first key without COL
		if (!pr.attr("language").isEmpty()) {
			Map<String, Map<String, String>> one = new LinkedHashMap<>();
			for (Map<String, String> r : out)
				if (r.getOrDefault(pr.attr("language"), "").isEmpty() ? !one.containsKey(r.get(pr.key()[0])) : r.get(pr.attr("language")).equalsIgnoreCase(param(params, "Language")))
					one.put(r.get(pr.key()[0]), r);
			out = new ArrayList<>(one.values());
		}
		out.addAll(bookings(pr, out, params));
		String order = pr.attr("order");
		if (!order.isEmpty()) {
			String col = order.split(" ")[0];
			boolean desc = order.toLowerCase(Locale.ROOT).endsWith(" desc");
			out.sort((x, y) -> (desc ? -1 : 1) * compare(x.getOrDefault(col, ""), y.getOrDefault(col, "")));
		}
		// head="PROC": the record of PROC whose first key is the parameter of that name comes first
		Proc head = procs.get(pr.attr("head"));
		if (head != null)
			out.addAll(0, select(head, new HashMap<>(), head.key()[0] + "=" + param(params, head.key()[0]), user));
		// rank="PROC": every record carries RANK, the caller's in PROC's answer to the same parameters ("" if none)
		if (!pr.attr("rank").isEmpty()) {
			String rank = "";
			for (Map<String, String> s : select(procs.get(pr.attr("rank")), params, "", user))
				if (s.get("ID").equals(user))
					rank = s.get("RANK");
			for (Map<String, String> r : out)
				r.put("RANK", rank);
		}
		int limit = (int) number(param(params, pr.attr("limit")), 0);
		return limit > 0 && out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
	}

	/**
	 * sum="PROC[:SEARCH]": per member (USER_ID) of the live records of PROC that match the parameters (PROC's match)
	 * and SEARCH ({today} = today's date), a record of ID, FIRST_NAME, LAST_NAME, POINTS (the sum of theirs) and RANK
	 * (one more than the members with more points), most points first.
	 */
	private List<Map<String, String>> sums(String sum, Map<String, String> params) {
		String[] ps = sum.split(":", 2);
		Proc src = procs.get(ps[0]);
		String search = ps.length > 1 ? ps[1].replace("{today}", now().substring(0, 10)) : "";
		Map<String, Map<String, String>> by = new LinkedHashMap<>();
		for (Map<String, String> r : src.rows)
			if (!"1".equals(r.get("TO_DELETE")) && paramsMatch(src, r, params) && matches(r, search)) {
				Map<String, String> s = by.computeIfAbsent(r.getOrDefault("USER_ID", ""), id -> {
					Map<String, String> n = new LinkedHashMap<>(), m = member(id);
					n.put("ID", id);
					n.put("FIRST_NAME", m == null ? "" : m.getOrDefault("FIRST_NAME", ""));
					n.put("LAST_NAME", m == null ? "" : m.getOrDefault("LAST_NAME", ""));
					return n;
				});
				s.put("POINTS", String.valueOf((long) (number(s.get("POINTS"), 0) + number(r.get("POINTS"), 0))));
			}
		List<Map<String, String>> out = new ArrayList<>(by.values());
		out.sort((x, y) -> compare(y.get("POINTS"), x.get("POINTS")));
		for (Map<String, String> s : out) {
			int rank = 1;
			for (Map<String, String> o : out)
				rank += compare(o.get("POINTS"), s.get("POINTS")) > 0 ? 1 : 0;
			s.put("RANK", String.valueOf(rank));
		}
		return out;
	}

	/**
	 * A copy of r with the columns of join="COL=PROC.SRC;..." (SRC of the caller's USER_ID record of PROC with r's
	 * first key, "0" when there is none), total="COL=PROC.LINK[.FLAG];..." (the number of live records of PROC
	 * whose LINK is r's first key and whose FLAG, if named, is 1, or whose FLAG:VALUE holds), copy="COL=SRC;..." (r's SRC),
	 * mine="COL=PROC.LINK@OWN.WHO;..." (1 when PROC has a live record whose LINK is r's OWN and whose WHO is the caller,
	 * else 0) and past="COL=DATE" (1 when r's DATE is before today, else 0).
	 */
	private Map<String, String> derive(Proc pr, Map<String, String> r, String user) {
		if (Arrays.stream(new String[] { "join", "total", "relation", "party", "contact", "copy", "mine", "past" }).allMatch(a -> pr.attr(a).isEmpty()))
			return r;
		Map<String, String> d = new LinkedHashMap<>(r);
		if (!pr.attr("contact").isEmpty() && user != null && !user.isEmpty())
			contact(pr, d, user);
		if (!pr.attr("relation").isEmpty() && user != null && !user.isEmpty())
			relate(pr, d, user);
		for (String c : pr.attr("copy").split(";"))
			if (c.contains("="))
				d.put(c.split("=")[0], r.getOrDefault(c.split("=")[1], ""));
		// party="A,B": USERID is the one of the columns A, B that is not the caller, with that member's name and picture
		String[] party = pr.attr("party").split(",");
		if (party.length == 2 && user != null && !user.isEmpty()) {
			String other = user.equals(r.get(party[0])) ? r.getOrDefault(party[1], "") : r.getOrDefault(party[0], "");
			Map<String, String> m = member(other);
			d.put("USERID", other);
			if (m != null)
				for (String[] c : new String[][] { { "FULL_NAME", "FULL_NAME" }, { "CONNECT_NAME", "FULL_NAME" }, { "PICTURE", "PICTURE" } })
					d.put(c[0], m.getOrDefault(c[1], ""));
		}
		String id = r.getOrDefault(pr.key()[0], "");
		for (String j : pr.attr("join").split(";")) {
			String[] cs = j.split("[=.]");
			if (cs.length == 3 && procs.containsKey(cs[1]) && user != null && !user.isEmpty()) {
				d.put(cs[0], "0");
				for (Map<String, String> o : procs.get(cs[1]).rows)
					if (id.equals(o.get(pr.key()[0])) && user.equals(o.get("USER_ID")) && has(o, cs[2]))
						d.put(cs[0], o.get(cs[2]));
			}
		}
		for (String t : pr.attr("total").split(";")) {
			String[] cs = t.split("[=.]");
			if (cs.length >= 3 && procs.containsKey(cs[1])) {
				int n = 0;
				String[] flag = cs.length < 4 ? null : (cs[3] + ":1").split(":");
				for (Map<String, String> o : procs.get(cs[1]).rows)
					if (id.equals(o.get(cs[2])) && !"1".equals(o.get("TO_DELETE")) && (flag == null || flag[1].equals(o.get(flag[0]))))
						n++;
				d.put(cs[0], String.valueOf(n));
			}
		}
		for (String m : pr.attr("mine").split(";")) {
			String[] cs = m.split("[=.@]");
			if (cs.length == 5 && procs.containsKey(cs[1])) {
				boolean found = false;
				for (Map<String, String> o : procs.get(cs[1]).rows)
					found |= !"1".equals(o.get("TO_DELETE")) && r.getOrDefault(cs[3], "").equals(o.get(cs[2])) && has(o, cs[4]) && o.get(cs[4]).equals(user);
				d.put(cs[0], found ? "1" : "0");
			}
		}
		String[] past = pr.attr("past").split("=");
		if (past.length == 2)
			d.put(past[0], has(r, past[1]) && date(r.get(past[1])).compareTo(now().substring(0, 10)) < 0 ? "1" : "0");
		return d;
	}

	/**
	 * bookings="PROC": the live records of PROC that match the parameters and name one of the rooms (ROOM_NUMBER) are
	 * that room's bookings, a copy of the room with APPOINT_START and APPOINT_END their BEGIN_DATE_TIME and END_DATE_TIME.
	 */
	private List<Map<String, String>> bookings(Proc pr, List<Map<String, String>> rooms, Map<String, String> params) {
		List<Map<String, String>> out = new ArrayList<>();
		Proc b = procs.get(pr.attr("bookings"));
		if (b == null)
			return out;
		for (Map<String, String> s : b.rows)
			for (Map<String, String> room : rooms)
				if (!"1".equals(s.get("TO_DELETE")) && paramsMatch(b, s, params) && has(s, "ROOM_NUMBER") && s.get("ROOM_NUMBER").equals(room.get("ROOM_NUMBER"))) {
					Map<String, String> a = new LinkedHashMap<>(room);
					a.put("AVAIL_START", "");
					a.put("AVAIL_END", "");
					a.put("APPOINT_START", s.getOrDefault("BEGIN_DATE_TIME", ""));
					a.put("APPOINT_END", s.getOrDefault("END_DATE_TIME", ""));
					out.add(a);
					break;
				}
		return out;
	}

	/**
	 * sync="PARAM": after a read's write, the caller's records (user column) matching the parameters that were stored no
	 * later than the date PARAM and that the written records do not hold are removed (the app uploads its whole list).
	 */
	synchronized void sync(Proc pr, Map<String, String> params, List<Map<String, String>> written, String user) {
		String since = date(param(params, pr.attr("sync")));
		if (since.isEmpty())
			return;
		pr.rows.removeIf(r -> has(r, pr.attr("user")) && r.get(pr.attr("user")).equals(user) && paramsMatch(pr, r, params)
				&& r.getOrDefault("LAST_UPDATED", "").compareTo(since) <= 0 && written.stream().noneMatch(w -> sameKey(r, w, pr.key())));
	}

	/** Removes answered records (once="true" procedures). */
	synchronized void remove(Proc pr, List<Map<String, String>> answered) {
		String[] key = pr.key();
		for (Map<String, String> a : answered)
			pr.rows.removeIf(r -> sameKey(r, a, key));
	}

	/**
	 * Stores records in pr: a record whose key matches a stored one updates it, any other is added (a missing,
	 * empty or "0" first key column gets the next number; empty columns of a new record take the set defaults, in
	 * order, so a value sees the columns set before it). Columns named in rename="FROM=TO;..." are renamed first. With
	 * delete="true" matching records get TO_DELETE 1. With activity= the records that earn points are written there too.
	 * Returns the stored records.
	 */
	synchronized List<Map<String, String>> write(Proc pr, List<Map<String, String>> records, String user) {
		List<Map<String, String>> out = new ArrayList<>();
		String now = now();
		String[] key = pr.key();
		for (Map<String, String> rec : records) {
			for (String r : pr.attr("rename").split(";")) {
				String[] ft = r.split("=");
				if (ft.length == 2 && rec.containsKey(ft[0]) && !has(rec, ft[1]))
					rec.put(ft[1], rec.remove(ft[0]));
			}
			// bits="COL,...": true and false are stored as a bit column stores them, 1 and 0
			for (String b : pr.attr("bits").split(","))
				if (rec.containsKey(b))
					rec.put(b, flag(rec.get(b)));
			Map<String, String> defaults = defaults(pr, user, now);
			for (String k : key)
				if (!has(rec, k) && has(defaults, k))
					rec.put(k, defaults.get(k));
			if ("true".equals(pr.attr("delete"))) {
				for (Map<String, String> r : pr.rows)
					if (sameKey(r, rec, key)) {
						r.put("TO_DELETE", "1");
						r.put("LAST_UPDATED", now);
						out.add(new LinkedHashMap<>(r));
					}
				continue;
			}
			Map<String, String> row = null;
			if (isId(rec.get(key[0])))
				for (Map<String, String> r : pr.rows)
					if (sameKey(r, rec, key))
						row = r;
			// pair="A,B": a record of the two the other way round is the same one, and takes the written order
			String[] pair = pr.attr("pair").split(",");
			if (row == null && pair.length == 2 && has(rec, pair[0]) && has(rec, pair[1]))
				for (Map<String, String> r : pr.rows)
					if (rec.get(pair[0]).equals(r.get(pair[1])) && rec.get(pair[1]).equals(r.get(pair[0])))
						row = r;
			if (row == null) {
				if (!isId(rec.get(key[0])))
					rec.put(key[0], nextId(pr, key[0]));
				row = new LinkedHashMap<>(rec);
				for (Map.Entry<String, String> d : defaults.entrySet())
					if (!has(row, d.getKey()))
						row.put(d.getKey(), value(d.getValue(), row));
				pr.rows.add(row);
			}
			row.putAll(rec);
			row.put("TO_DELETE", rec.getOrDefault("TO_DELETE", "0"));
			row.put("LAST_UPDATED", now);
			out.add(new LinkedHashMap<>(row));
		}
		activity(pr, out, user);
		return out;
	}

	/** A set value of the record: "{=COL}" its COL, a lookup (see lookup), any other value as it is. */
	private String value(String v, Map<String, String> rec) {
		return v.startsWith("{=") ? rec.getOrDefault(v.substring(2, v.length() - 1), "") : lookup(v, rec);
	}

	/**
	 * activity="PROC:COL=VALUE;...": the stored records that earn points (their points column) are also written to PROC,
	 * as PROC writes (its rename and set): those that give the same columns COL (each VALUE as in set, of the stored
	 * record) as one record, whose POINTS is the sum of their points.
	 */
	private void activity(Proc pr, List<Map<String, String>> stored, String user) {
		String[] a = pr.attr("activity").split(":", 2);
		if (a.length < 2 || !procs.containsKey(a[0]))
			return;
		Map<Map<String, String>, Map<String, String>> by = new LinkedHashMap<>();
		for (Map<String, String> r : stored) {
			long points = (long) number(r.get(pr.attr("points")), 0);
			if (points == 0)
				continue;
			Map<String, String> rec = new LinkedHashMap<>();
			for (String c : a[1].split(";"))
				if (c.contains("="))
					rec.put(c.substring(0, c.indexOf('=')), value(c.substring(c.indexOf('=') + 1), r));
			Map<String, String> one = by.computeIfAbsent(rec, LinkedHashMap::new);
			one.put("POINTS", String.valueOf((long) number(one.get("POINTS"), 0) + points));
		}
		if (!by.isEmpty())
			write(procs.get(a[0]), new ArrayList<>(by.values()), user);
	}

	/**
	 * "{PROC.COL@OWN}": COL of the record of PROC whose first key is rec's OWN ("" if none); "{PROC.COL@PCOL=OWN&...}":
	 * COL of the first record of PROC whose every PCOL equals rec's OWN (empty ones too; PCOL?=OWN only when rec has
	 * OWN); any other value as it is.
	 */
	private String lookup(String v, Map<String, String> rec) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)\\.(\\w+)@([\\w=&?]+)}").matcher(v);
		if (!m.matches() || !procs.containsKey(m.group(1)))
			return v;
		Proc pr = procs.get(m.group(1));
		for (Map<String, String> r : pr.rows) {
			boolean all = true;
			for (String c : m.group(3).split("&")) {
				String[] po = c.contains("=") ? c.split("\\??=") : new String[] { pr.key()[0], c };
				all &= (c.contains("=") || has(rec, po[1])) && rec.getOrDefault(po[1], "").equals(r.getOrDefault(po[0], ""))
						|| c.contains("?=") && !has(rec, po[1]);
			}
			if (all)
				return r.getOrDefault(m.group(2), "");
		}
		return "";
	}

	/**
	 * contact="CONTACTS,REQUESTS,...": IS_MYCONTACT 1 when the record's member (first key) is the caller's contact, and
	 * CONNECT_THRO_REQUEST 0 when the contact was made without a request. The latest live REQUESTS record between the two
	 * (SENDERID, RECEIVERID either way) makes a contact when its REQUEST_STATUS is A; else a live CONTACTS record
	 * (OWNER_ID the caller, ID the member) makes one while no live REQUESTS record between the two as late as it is D or B
	 * (disconnected, blocked). The record counts as changed when these records did.
	 */
	private void contact(Proc pr, Map<String, String> d, String user) {
		String[] names = pr.attr("contact").split(","), requests = Arrays.copyOfRange(names, 1, names.length);
		String id = d.getOrDefault(pr.key()[0], "");
		Map<String, String> last = latest(user, id, ".*", requests), ended = latest(user, id, "[DB]", requests), direct = null;
		for (Map<String, String> o : procs.get(names[0]).rows)
			if (!"1".equals(o.get("TO_DELETE")) && user.equals(o.get("OWNER_ID")) && id.equals(o.get("ID")))
				direct = o;
		String status = last == null ? "" : last.getOrDefault("REQUEST_STATUS", "");
		boolean byDirect = !status.equals("A") && direct != null
				&& (ended == null || ended.getOrDefault("LAST_UPDATED", "").compareTo(direct.getOrDefault("LAST_UPDATED", "")) < 0);
		d.put("IS_MYCONTACT", status.equals("A") || byDirect ? "1" : "0");
		d.put("CONNECT_THRO_REQUEST", byDirect ? "0" : "1");
		for (Map<String, String> o : Arrays.asList(last, direct))
			if (o != null && o.getOrDefault("LAST_UPDATED", "").compareTo(d.getOrDefault("LAST_UPDATED", "")) > 0)
				d.put("LAST_UPDATED", o.get("LAST_UPDATED"));
	}

	/**
	 * relation="REQUESTS" (with contact): the caller's standing with the record's member (first key) as a connect service
	 * answers it: CONNECT_ID 0, REQUEST_STATUS A for a contact, else from the latest live REQUESTS record between the two
	 * P (the caller asked), RR (the caller was asked) or X (none, ignored or disconnected), and that record's
	 * FRIEND_REQUEST_RECORD_KEY.
	 */
	private void relate(Proc pr, Map<String, String> d, String user) {
		Map<String, String> last = latest(user, d.getOrDefault(pr.key()[0], ""), ".*", pr.attr("relation"));
		String status = last == null ? "X" : last.getOrDefault("REQUEST_STATUS", "");
		d.put("CONNECT_ID", "0");
		d.put("REQUEST_STATUS", "1".equals(d.get("IS_MYCONTACT")) ? "A" : status.equals("P") ? (user.equals(last.get("SENDERID")) ? "P" : "RR") : "X");
		d.put("FRIEND_REQUEST_RECORD_KEY", last == null ? "" : last.getOrDefault(procs.get(pr.attr("relation")).key()[0], ""));
	}

	/**
	 * The latest live record of the request procedures between the two members (SENDERID, RECEIVERID either way) whose
	 * REQUEST_STATUS matches status, or null.
	 */
	private Map<String, String> latest(String user, String id, String status, String... requests) {
		Map<String, String> last = null;
		for (String name : requests)
			for (Map<String, String> o : procs.get(name).rows)
				if (!"1".equals(o.get("TO_DELETE")) && o.getOrDefault("REQUEST_STATUS", "").matches(status) && (user.equals(o.get("SENDERID")) && id.equals(o.get("RECEIVERID"))
						|| id.equals(o.get("SENDERID")) && user.equals(o.get("RECEIVERID")))
						&& (last == null || o.getOrDefault("LAST_UPDATED", "").compareTo(last.getOrDefault("LAST_UPDATED", "")) >= 0))
					last = o;
		return last;
	}

	/** The member with this ID, or null. */
	synchronized Map<String, String> member(String id) {
		Proc members = procs.get("Members");
		if (members != null && id != null && !id.isEmpty())
			for (Map<String, String> r : members.rows)
				if (id.equals(r.get("ID")))
					return r;
		return null;
	}

	/** The member whose user name (or e-mail) and password are these, or null. */
	synchronized Map<String, String> login(String name, String password) {
		for (Map<String, String> r : procs.get("Members").rows)
			if ((name.equalsIgnoreCase(r.getOrDefault("USER_NAME", "")) || name.equalsIgnoreCase(r.getOrDefault("EMAIL", "")))
					&& password.equals(r.get("PASSWORD")))
				return r;
		return null;
	}

	/**
	 * The newest LAST_UPDATED among the records of a procedure ("" if it has none); with a meeting code, among those of
	 * that event and those of no event (no MEETING_CODE).
	 */
	synchronized String latest(String procedure, String meeting) {
		String max = "";
		Proc pr = procs.get(procedure);
		if (pr != null)
			for (Map<String, String> r : pr.rows)
				if (r.getOrDefault("LAST_UPDATED", "").compareTo(max) > 0
						&& (meeting.isEmpty() || !has(r, "MEETING_CODE") || meeting.equalsIgnoreCase(r.get("MEETING_CODE"))))
					max = r.get("LAST_UPDATED");
		return max;
	}

	private Map<String, String> defaults(Proc pr, String user, String now) {
		Map<String, String> d = new LinkedHashMap<>();
		Map<String, String> me = member(user);
		for (String s : pr.attr("set").split(";")) {
			int eq = s.indexOf('=');
			if (eq < 0)
				continue;
			String v = s.substring(eq + 1).replace("{now}", now).replace("{user}", user == null ? "" : user);
			if (v.startsWith("{member.") && v.endsWith("}"))
				v = me == null ? "" : me.getOrDefault(v.substring(8, v.length() - 1), "");
			d.put(s.substring(0, eq).trim(), v);
		}
		return d;
	}

	private static String nextId(Proc pr, String col) {
		long max = 0;
		for (Map<String, String> r : pr.rows)
			max = Math.max(max, (long) number(r.get(col), 0));
		return String.valueOf(max + 1);
	}

	private static boolean isId(String v) {
		return v != null && !v.isEmpty() && !v.equals("0") && !v.equals("-1");
	}

	private static boolean has(Map<String, String> m, String k) {
		return m.get(k) != null && !m.get(k).isEmpty();
	}

	private static boolean sameKey(Map<String, String> row, Map<String, String> rec, String[] key) {
		for (String k : key)
			if (!has(rec, k) || !rec.get(k).equals(row.get(k)))
				return false;
		return true;
	}

	/** user="COL|COL": one of the columns is the caller; records with all of them empty are for everyone. */
	private static boolean userMatches(Proc pr, Map<String, String> r, String user) {
		if (pr.attr("user").isEmpty())
			return true;
		boolean open = true;
		for (String col : pr.attr("user").split("\\|")) {
			if (has(r, col)) {
				open = false;
				if (r.get(col).equals(user))
					return true;
			}
		}
		return open;
	}

	/** match="COL:P1|P2,COL~P": equality with (or containment of) the first non-empty parameter; absent ones are skipped. */
	private static boolean paramsMatch(Proc pr, Map<String, String> r, Map<String, String> params) {
		for (String m : pr.attr("match").split(",")) {
			if (m.isEmpty())
				continue;
			boolean contains = m.contains("~");
			String[] parts = m.split("[:~]", 2);
			String value = "";
			for (String p : (parts.length > 1 ? parts[1] : parts[0]).split("\\|"))
				if (value.isEmpty())
					value = param(params, p);
			String actual = r.getOrDefault(parts[0], "");
			if (!value.isEmpty() && !(contains ? actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT)) : actual.equalsIgnoreCase(value)))
				return false;
		}
		return true;
	}

	/** A parameter by name, ignoring case; the event code answers to any of its names. */
	static String param(Map<String, String> params, String name) {
		if (name == null || name.isEmpty())
			return "";
		String v = params.getOrDefault(name, "");
		if (v.isEmpty() && MEETING.contains(name.toUpperCase(Locale.ROOT)))
			for (String alias : MEETING)
				if (v.isEmpty())
					v = params.getOrDefault(alias, "");
		return v;
	}

	/** SearchText: conditions joined by "," all hold, alternatives joined by "||" any holds. */
	static boolean matches(Map<String, String> r, String search) {
		if (search == null || search.trim().isEmpty())
			return true;
		for (String condition : search.split(",")) {
			boolean any = false;
			for (String alternative : condition.split("\\|\\|"))
				any = any || test(r, alternative.trim());
			if (!any)
				return false;
		}
		return true;
	}

	private static boolean test(Map<String, String> r, String alternative) {
		for (int i = 0; i < alternative.length(); i++)
			for (String op : OPS)
				if (alternative.startsWith(op, i)) {
					String field = alternative.substring(0, i).trim();
					String value = unquote(alternative.substring(i + op.length()).trim());
					String actual = r.get(field);
					if (actual == null)
						for (Map.Entry<String, String> e : r.entrySet())
							if (e.getKey().equalsIgnoreCase(field))
								actual = e.getValue();
					actual = actual == null ? "" : actual;
					if (op.equals("=") && value.startsWith("%"))
						return actual.toLowerCase(Locale.ROOT).contains(value.replace("%", "").toLowerCase(Locale.ROOT));
					int c = compare(flag(date(actual)), flag(date(value)));
					switch (op) {
					case "!=": return c != 0;
					case ">=": return c >= 0;
					case "<=": return c <= 0;
					case ">": return c > 0;
					case "<": return c < 0;
					default: return c == 0;
					}
				}
		return true;
	}

	/** Dates compare as "yyyy-MM-dd'T'HH:mm:ss": a date alone is its midnight, a space may stand for the T. */
	private static String date(String v) {
		if (!v.matches("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2})?(\\.\\d+)?)?"))
			return v;
		v = v.replace(' ', 'T').replaceFirst("\\.\\d+$", "");
		return v.length() == 10 ? v + "T00:00:00" : v.length() == 16 ? v + ":00" : v;
	}

	private static String unquote(String v) {
		return v.length() >= 2 && v.startsWith("'") && v.endsWith("'") ? v.substring(1, v.length() - 1) : v;
	}

	/** "true"/"false" compare as 1/0, so MENU_VISIBILITY=1 finds either spelling. */
	private static String flag(String v) {
		return v.equalsIgnoreCase("true") ? "1" : v.equalsIgnoreCase("false") ? "0" : v;
	}

	/** Numbers compare as numbers, anything else as text ignoring case (ISO dates sort as text). */
	static int compare(String a, String b) {
		double x = number(a, Double.NaN), y = number(b, Double.NaN);
		return Double.isNaN(x) || Double.isNaN(y) ? a.compareToIgnoreCase(b) : Double.compare(x, y);
	}

	static double number(String s, double fallback) {
		try {
			return s == null || s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
	}

	// ---- XML ----

	static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** An XML fragment (Parameters, Data) wrapped in a root element, or null when it is empty or not XML. */
	static Element fragment(String xml) {
		if (xml == null || !xml.trim().startsWith("<"))
			return null;
		try {
			return parse("<R>" + xml + "</R>");
		} catch (Exception e) {
			return null;
		}
	}

	static List<Element> children(Element e) {
		List<Element> out = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				out.add((Element) n);
		return out;
	}

	/** The leaf children of e (elements without element children), in order. */
	static Map<String, String> leaves(Element e) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Element c : children(e))
			if (children(c).isEmpty())
				m.put(c.getTagName(), c.getTextContent().trim());
		return m;
	}

	/** Every leaf of a fragment by name, ignoring case (the first occurrence wins). */
	static Map<String, String> params(String xml) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Element root = fragment(xml);
		if (root != null)
			collectLeaves(root, m);
		return m;
	}

	private static void collectLeaves(Element e, Map<String, String> m) {
		for (Element c : children(e))
			if (children(c).isEmpty())
				m.putIfAbsent(c.getTagName(), c.getTextContent().trim());
			else
				collectLeaves(c, m);
	}

	/**
	 * The records of a fragment: each element holding only leaves (ITEM, DIS_SCAN_BULK...) is one, with the
	 * fragment's top-level leaves as common columns; a fragment of leaves only is one record.
	 */
	static List<Map<String, String>> records(String xml) {
		List<Map<String, String>> out = new ArrayList<>();
		Element root = fragment(xml);
		if (root == null)
			return out;
		Map<String, String> common = leaves(root);
		collectRecords(root, common, out);
		if (out.isEmpty() && !common.isEmpty())
			out.add(common);
		return out;
	}

	private static void collectRecords(Element e, Map<String, String> common, List<Map<String, String>> out) {
		for (Element c : children(e)) {
			List<Element> cc = children(c);
			if (cc.isEmpty())
				continue;
			boolean flat = true;
			for (Element g : cc)
				flat = flat && children(g).isEmpty();
			if (flat) {
				Map<String, String> m = new LinkedHashMap<>(common);
				m.putAll(leaves(c));
				out.add(m);
			} else
				collectRecords(c, common, out);
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Records as XML under the tag, leaf per column; PASSWORD is never answered. */
	static String xml(List<Map<String, String>> rows, String tag) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> r : rows) {
			sb.append('<').append(tag).append('>');
			for (Map.Entry<String, String> e : r.entrySet())
				if (!e.getKey().equalsIgnoreCase("PASSWORD"))
					sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
			sb.append("</").append(tag).append('>');
		}
		return sb.toString();
	}
}
