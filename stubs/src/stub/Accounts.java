// Stand-in for the app's server (not app code): accounts, sessions, my routes and their mail settings, in memory.
package stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The my-route side: login/logout (index.cgi), the route list (myroute.cgi), storing and deleting routes
 * (myroute_setting.cgi), mail settings (mail_setting.cgi), address change and account requests
 * (request.cgi) and password change (chpass.cgi). Every request that needs a session answers NotLogin without one.
 */
public final class Accounts {

	private static final String COOKIE = "SPAPSESSID";

	/** The mail settings of one route; null hour/minute fields are unset. */
	static final class Mail {
		String sendh1 = "7", sendm1 = "0", sendh2, sendm2;
		String svAm = "", svPm = "";
		Set<String> realtime = new HashSet<>();
		boolean sdt0 = true, sdt1, sdt2;
		String sendsth1 = "6", sendendh1 = "22", sendsth2, sendendh2;
		String cond = "1";
		boolean[] week = new boolean[7];
		String mlsendflg = "pc";
	}

	static final class Saved {
		String regtime, dept, ariv, cartype, updated;
		Mail mail = new Mail();
	}

	private final StubData data;
	private final Map<String, String> passwords = new LinkedHashMap<>();
	private final Map<String, String> sessions = new LinkedHashMap<>();
	private final Map<String, List<Saved>> routes = new LinkedHashMap<>();
	private final Set<String> resets = new LinkedHashSet<>();
	private final SecureRandom random = new SecureRandom();
	private long lastRegtime;

	Accounts(StubData data) {
		this.data = data;
		passwords.putAll(data.accounts);
		for (String email : passwords.keySet()) {
			routes.put(email, new ArrayList<>());
		}
		for (String[] r : data.routes) {
			Saved s = new Saved();
			s.dept = r[1];
			s.ariv = r[2];
			s.cartype = r[3];
			s.regtime = nextRegtime();
			s.updated = r.length > 4 ? r[4] : XmlPages.now("HH:mm");
			s.mail.realtime.add(firstRealtimeKey());
			routes.get(r[0]).add(s);
		}
	}

	synchronized void answer(Http http) {
		String email = sessions.get(http.cookies.getOrDefault(COOKIE, ""));
		String rm = http.param("rm");
		String menu = http.param("menu");
		switch (http.path) {
		case "/SPAP/cgi/index.cgi":
			if (rm.equals("login")) {
				login(http);
			} else {
				sessions.remove(http.cookies.getOrDefault(COOKIE, ""));
				http.xml(result("Success", null));
			}
			return;
		case "/SPAP/cgi/request.cgi":
			if (rm.equals("withdrawal") || rm.equals("chpass")) {
				boolean known = passwords.containsKey(http.param("email"));
				http.xml(result(known ? "Success" : "Failure", known ? null : "登録されていないメールアドレスです。"));
				return;
			}
			break;
		default:
			break;
		}
		if (email == null) {
			http.xml(result("NotLogin", null));
			return;
		}
		switch (http.path) {
		case "/SPAP/cgi/myroute.cgi":
			http.xml(list(email));
			break;
		case "/SPAP/cgi/myroute_setting.cgi":
			http.xml(menu.equals("myreg") ? register(email, http) : delete(email, http));
			break;
		case "/SPAP/cgi/mail_setting.cgi":
			http.xml(mail(email, menu, http));
			break;
		case "/SPAP/cgi/request.cgi":
			http.xml(rm.equals("chmadr") ? changeAddress(email, http) : result("Failure", "不正なリクエストです。"));
			break;
		default:
			http.xml(changePassword(email, http));
			break;
		}
	}

	private static Xml result(String result, String reason) {
		Xml x = new Xml().open("Response");
		if (reason != null) {
			x.text("Reason", reason);
		}
		x.text("Result", result);
		return x.close("Response");
	}

	private void login(Http http) {
		String email = http.param("userid");
		String password = passwords.get(email);
		if (password == null || !password.equals(http.param("password"))) {
			http.xml(result("Failure", "メールアドレスまたはパスワードが違います。"));
			return;
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) {
			token.append(String.format("%02x", x));
		}
		sessions.put(token.toString(), email);
		http.setCookie = COOKIE + "=" + token + "; Path=/";
		http.xml(result("Success", null));
	}

	private String nextRegtime() {
		long now = Long.parseLong(XmlPages.now("yyyyMMddHHmmss"));
		lastRegtime = Math.max(now, lastRegtime + 1);
		return String.valueOf(lastRegtime);
	}

	private String firstRealtimeKey() {
		return StubServer.prop("mail.realtime").split(",")[0].split(":")[0];
	}

	private Saved find(String email, String regtime) {
		for (Saved s : routes.get(email)) {
			if (s.regtime.equals(regtime)) {
				return s;
			}
		}
		return null;
	}

	private Xml list(String email) {
		Xml x = new Xml().open("MyRoute");
		x.text("Update", XmlPages.now("yyyy/MM/dd HH:mm"));
		for (Saved s : routes.get(email)) {
			RouteSearch.Route route = RouteSearch.search(data, s.dept, s.ariv);
			if (route == null) {
				continue;
			}
			StubData.CarType car = XmlPages.carType(data, s.cartype);
			x.open("Route");
			x.text("RegistTime", s.regtime);
			x.text("UpdateTime", s.updated);
			x.text("CarTypeCode", car.code);
			x.text("CarType", car.name);
			x.text("Toll", route.toll(car));
			x.text("Distance", route.distance());
			x.text("JarticTime", "約" + route.minutes(data) + "分");
			x.empty("IC", "id", route.start().id, "name", route.start().name);
			for (RouteSearch.Leg leg : route.legs) {
				x.text("Leg", leg.road.name);
			}
			x.empty("IC", "id", route.end().id, "name", route.end().name);
			Traffic.blocks(x, route.restrictions(data), true, "ramp");
			x.close("Route");
		}
		x.text("Result", "Success");
		return x.close("MyRoute");
	}

	/** Stores the count-th route (1-based) of the search from dept to ariv; the search yields one route. */
	private Xml register(String email, Http http) {
		String dept = http.param("dept");
		String ariv = http.param("ariv");
		if (RouteSearch.search(data, dept, ariv) == null || !http.param("count").equals("1")) {
			return result("Failure", "ルートが見つかりません。");
		}
		Saved s = new Saved();
		s.dept = dept;
		s.ariv = ariv;
		s.cartype = String.valueOf(XmlPages.carType(data, http.param("cartype")).code);
		s.regtime = nextRegtime();
		s.updated = XmlPages.now("HH:mm");
		s.mail.realtime.add(firstRealtimeKey());
		routes.get(email).add(s);
		return result("Success", null);
	}

	private Xml delete(String email, Http http) {
		if (http.param("count").equals("all")) {
			routes.get(email).clear();
			return result("Success", null);
		}
		Saved s = find(email, http.param("regtime"));
		if (s == null) {
			return result("Failure", "マイルートが見つかりません。");
		}
		routes.get(email).remove(s);
		return result("Success", null);
	}

	private Xml mail(String email, String menu, Http http) {
		switch (menu) {
		case "setin": {
			Saved s = find(email, http.param("regtime"));
			return s == null ? result("Failure", "マイルートが見つかりません。") : mailSettings(s);
		}
		case "setreg": {
			Saved s = find(email, http.param("regtime"));
			if (s == null) {
				return result("Failure", "マイルートが見つかりません。");
			}
			s.mail = mailFrom(http);
			s.updated = XmlPages.now("HH:mm");
			return result("Success", null);
		}
		case "mlonoff": {
			String flag = http.param("mlsendflg");
			if (!flag.equals("pc") && !flag.equals("none")) {
				return result("Failure", "不正なリクエストです。");
			}
			for (Saved s : routes.get(email)) {
				s.mail.mlsendflg = flag;
			}
			return result("Success", null);
		}
		case "kisei_off_reg":
			for (StubData.Restriction r : data.restrictions) {
				if (r.kind.equals("closed") && r.lineId.equals(http.param("ln")) && r.serialId.equals(http.param("serial"))) {
					resets.add(email + "/" + r.lineId + "/" + r.serialId);
					return result("Success", null);
				}
			}
			return result("Failure", "該当する通行止め情報がありません。");
		default:
			return result("Failure", "不正なリクエストです。");
		}
	}

	private static String opt(Http http, String name) {
		return http.query.containsKey(name) ? http.param(name) : null;
	}

	private Mail mailFrom(Http http) {
		Mail m = new Mail();
		m.sendh1 = opt(http, "sendh1");
		m.sendm1 = opt(http, "sendm1");
		m.sendh2 = opt(http, "sendh2");
		m.sendm2 = opt(http, "sendm2");
		m.svAm = http.param("sv_am");
		m.svPm = http.param("sv_pm");
		for (String item : StubServer.prop("mail.realtime").split(",")) {
			String key = item.split(":")[0];
			if (http.param(key).equals("1")) {
				m.realtime.add(key);
			}
		}
		m.sdt0 = http.param("sdt0").equals("1");
		m.sdt1 = http.param("sdt1").equals("1");
		m.sdt2 = http.param("sdt2").equals("1");
		m.sendsth1 = opt(http, "sendsth1");
		m.sendendh1 = opt(http, "sendendh1");
		m.sendsth2 = opt(http, "sendsth2");
		m.sendendh2 = opt(http, "sendendh2");
		m.cond = opt(http, "cond");
		for (int i = 0; i < 7; i++) {
			m.week[i] = http.param("wk" + i).equals("1");
		}
		m.mlsendflg = http.param("mlsendflg").equals("none") ? "none" : "pc";
		return m;
	}

	/** Snow-support hours are offered when the route runs past an IC with a snow forecast. */
	private boolean snowy(Saved s) {
		RouteSearch.Route route = RouteSearch.search(data, s.dept, s.ariv);
		for (StubData.Forecast f : data.forecasts) {
			for (RouteSearch.Leg leg : route == null ? new ArrayList<RouteSearch.Leg>() : route.legs) {
				if (f.kind.equals("snow") && f.ic.road == leg.road
						&& f.ic.seq >= Math.min(leg.from.seq, leg.to.seq) && f.ic.seq <= Math.max(leg.from.seq, leg.to.seq)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void number(Xml x, String tag, String v) {
		if (v != null && !v.isEmpty()) {
			x.text(tag, Integer.parseInt(v));
		}
	}

	/** Hours of the real-time window, as the app sent them. */
	private static void hours(Xml x, String tag, String v) {
		if (v != null && !v.isEmpty()) {
			x.text(tag, v);
		}
	}

	private Xml mailSettings(Saved s) {
		Mail m = s.mail;
		Xml x = new Xml().open("MailSetting");
		number(x, "SendH1", m.sendh1);
		number(x, "SendM1", m.sendm1);
		number(x, "SendH2", m.sendh2);
		number(x, "SendM2", m.sendm2);
		x.open("SnowSupport");
		if (snowy(s)) {
			announce(x, "AnnounceAM", StubServer.prop("mail.snowAM"), m.svAm);
			announce(x, "AnnouncePM", StubServer.prop("mail.snowPM"), m.svPm);
		}
		x.close("SnowSupport");
		int n = 1;
		for (String item : StubServer.prop("mail.realtime").split(",")) {
			String[] kv = item.split(":");
			x.open("RealTime" + n++);
			x.text("ParameterKey", kv[0]);
			x.text("ItemName", kv[1]);
			x.text("Flag", m.realtime.contains(kv[0]) ? "1" : "0");
			x.close("RealTime" + (n - 1));
		}
		x.text("SendTime0", m.sdt0 ? "1" : "0");
		x.text("SendTime1", m.sdt1 ? "1" : "0");
		x.text("SendTime2", m.sdt2 ? "1" : "0");
		hours(x, "SendStartTimeH1", m.sendsth1);
		hours(x, "SendEndTimeH1", m.sendendh1);
		hours(x, "SendStartTimeH2", m.sendsth2);
		hours(x, "SendEndTimeH2", m.sendendh2);
		if (m.cond != null && !m.cond.isEmpty()) {
			x.text("Condition", m.cond);
		}
		for (int i : new int[] {1, 2, 3, 4, 5, 6, 0}) {
			x.text("Week" + i, m.week[i] ? "1" : "0");
		}
		x.text("MailSendFlag", m.mlsendflg);
		x.text("Result", "Success");
		return x.close("MailSetting");
	}

	private static void announce(Xml x, String tag, String hours, String selected) {
		x.open(tag);
		x.open("SelectList");
		for (String h : hours.split(",")) {
			x.text("SelectItem", h);
		}
		x.close("SelectList");
		if (!selected.isEmpty()) {
			x.text("Selected", Integer.parseInt(selected));
		}
		x.close(tag);
	}

	private Xml changeAddress(String email, Http http) {
		String newEmail = http.param("new_email");
		if (!http.param("email").equals(email)) {
			return result("Failure", "現在のメールアドレスが違います。");
		}
		if (!newEmail.matches("[!-/:-?A-Za-z0-9_.]+@[-.A-Za-z0-9]+") || passwords.containsKey(newEmail)) {
			return result("Failure", "このメールアドレスは使用できません。");
		}
		passwords.put(newEmail, passwords.remove(email));
		routes.put(newEmail, routes.remove(email));
		for (Map.Entry<String, String> e : sessions.entrySet()) {
			if (e.getValue().equals(email)) {
				e.setValue(newEmail);
			}
		}
		return result("Success", null);
	}

	private Xml changePassword(String email, Http http) {
		String p1 = http.param("password");
		if (!p1.equals(http.param("password_valid")) || p1.length() < 6 || p1.length() > 32) {
			return result("Failure", "パスワードは6～32文字で、確認用と同じものを入力してください。");
		}
		passwords.put(email, p1);
		return result("Success", null);
	}
}
