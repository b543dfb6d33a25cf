// Stand-in for the app's backend (its ASMX web service cannot be had): the in-memory state, seeded from
// webservice/seed.txt, and the work of every method the app calls. Rows are field maps as the app reads them.
package com.QuabeRo.webservice;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

class Backend {
	private final Map<String, List<Map<String, String>>> seed;
	private Map<String, List<Map<String, String>>> tables;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	/** The last SMS code sent to each telephone, until a register, bind or reset uses it up: what its owner reads on the phone. */
	final Map<String, String> sms = new ConcurrentHashMap<>();
	private Map<String, String> p;
	private int seq;
	private final Random random = new Random();

	Backend(byte[] seedText) {
		seed = new HashMap<>();
		List<Map<String, String>> rows = null;
		String[] head = null;
		for (String line : new String(seedText, StandardCharsets.UTF_8).split("\n")) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] c = line.split("\\|", -1);
			if (line.startsWith("@")) {
				seed.put(c[0].substring(1), rows = new ArrayList<>());
				head = c;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < head.length; i++) row.put(head[i], i - 1 < c.length ? c[i - 1] : "");
			rows.add(row);
		}
		reset();
	}

	synchronized void reset() {
		tables = new HashMap<>();
		seed.forEach((name, rows) -> rows.forEach(r -> table(name).add(new LinkedHashMap<>(r))));
		uploads.clear();
		sms.clear();
		seq = 1000;
	}

	/** The answer object of a method (JSON-encoded by the caller), or null for an unknown method. */
	synchronized Map<String, Object> call(String method, Map<String, String> params) {
		p = params;
		Map<String, String> u, row, partake;
		switch (method) {
		case "GetNewsService": return ok(newest(table("news")));
		case "MessageService": return ok(newest(table("notice")));
		case "LoginService":
			u = p("telephone").isEmpty() || p("password").isEmpty() ? null : one("user", "TELEPHONE", p("telephone"), "PASSWORD", p("password"));
			if (u == null) return res(false, "手机号或密码错误", List.of());
			u.put("OUTLOGIN", "0");
			return ok(u);
		case "RegisteredService":
			if (!smsCode()) return res(false, "验证码错误!", List.of());
			if (one("user", "TELEPHONE", p("telephone")) != null) return res(false, "该手机号已注册", List.of());
			return ok(set(add("user", "telephone", "password", "nickname", "dateofbirth"), "HEADIMGS", pictures(p("headimgs")),
					"OUTLOGIN", "0", "THIRDPARTYIDKEY", "", "THIRDPARTYNAME", ""));
		case "ThirdPartyLoginService":
			u = one("user", "THIRDPARTYIDKEY", p("idkey"));
			if (u == null) u = set(add("user", "nickname"), "TELEPHONE", "", "DATEOFBIRTH", "", "PASSWORD", "",
					"HEADIMGS", pictures(p("headimgs")), "THIRDPARTYIDKEY", p("idkey"), "THIRDPARTYNAME", p("name"));
			u.put("OUTLOGIN", "0");
			return ok(u);
		case "UserMyEditorService":
			u = one("user", "IDKEY", p("id"));
			if (u == null) return res(false, "用户不存在", List.of());
			set(u, "NICKNAME", p("nickname"), "DATEOFBIRTH", p("dateofbirth"));
			if (!p("headimgs").isEmpty()) u.put("HEADIMGS", pictures(p("headimgs")));
			return ok(u);
		case "UpdatePwdService":
			if (!smsCode()) return res(false, "验证码错误!", List.of());
			u = one("user", "TELEPHONE", p("telephone"));
			if (u == null) return res(false, "该手机号未注册", List.of());
			u.put("PASSWORD", p("password"));
			return ok(u);
		case "BindingTelephoneService":
			if (!smsCode()) return res(false, "验证码错误!", List.of());
			u = one("user", "IDKEY", p("id"));
			row = one("user", "TELEPHONE", p("telephone"));
			if (u == null || row != null && row != u) return res(false, "该手机号已被绑定", List.of());
			u.put("TELEPHONE", p("telephone"));
			return ok(u);
		case "OutLoginService":
			u = one("user", "IDKEY", p("id"));
			if (u != null) u.put("OUTLOGIN", "1");
			return ok(List.of());
		case "SmsService":
			sms.put(p("telephone"), String.format("%06d", random.nextInt(1000000)));
			return ok(List.of());
		case "ProvinceslistlService":
			return ok(rows("region", "PARENTIDKEY", p("ParentIdkey")));
		case "provincesIDByNameslService": {
			List<Map<String, String>> r = new ArrayList<>();
			for (Map<String, String> c : table("region")) {
				row = one("region", "IDKEY", c.get("PARENTIDKEY"));
				if (row != null && row.get("PARENTIDKEY").equals("0") && (p("names").isEmpty() || bare(c.get("NAMES")).equals(bare(p("names"))))) r.add(c);
			}
			return ok(r);
		}
		case "MerchantTypelistlService":
			return ok(table("type"));
		case "MerchantListService": return ok(page(merchants()));
		case "CommodityListService": return ok(rows("item", "MERCHANTIDKEY", p("idkey")));
		case "MerchantAlbumListService": return ok(rows("album", "MERCHANTIDKEY", p("idkey")));
		case "AddRecentvisitListService":
			add("visit", "useridkey", "parentid").put("TIMES", now());
			return ok(List.of());
		case "AddCollectionListService":
			if (one("collection", "USERIDKEY", p("useridkey"), "TYPE", p("type"), "ID", p("id")) != null) return res(false, "已经收藏", List.of());
			add("collection", "useridkey", "type", "id");
			return res(true, "收藏成功", List.of());
		case "MyCollectionListService": {
			List<Map<String, String>> r = new ArrayList<>();
			for (Map<String, String> c : newest(rows("collection", "USERIDKEY", p("useridkey"), "TYPE", p("type")))) r.add(shop(one("merchant", "IDKEY", c.get("ID"))));
			return ok(page(r));
		}
		case "EvaluationListService": return ok(page(newest(rows("comment", "PARENTIDKEY", p("parentidkey"), "TYPES", p("type")))));
		case "AddEvaluationService": {
			set(add("comment", "useridkey", "parentidkey", "types", "contents"), "STAR", p("comprehensiveindex").isEmpty() ? "0" : p("comprehensiveindex"),
					"SUBMITTIMES", now(), "IMGS", pictures(p("imgs")));
			String parent = p("types").equals("商户") ? "merchant" : p("types").equals("发现") ? "post" : null;
			if (parent != null) inc(one(parent, "IDKEY", p("parentidkey")), "EVALUATIONNUM", 1);
			return ok(List.of());
		}
		case "FoundcircleListService": return ok(page(newest(table("post"))));
		case "MyFoundcircleListService": return ok(page(newest(rows("post", "USERIDKEY", p("userid")))));
		case "AddFoundcircleService":
			set(add("post", "useridkey", "contents"), "IMGS", pictures(p("imgs")), "PRAISENUM", "0", "EVALUATIONNUM", "0", "SUBMITTIMES", now());
			return ok(List.of());
		case "AddPraiseListService": {
			boolean again = one("praise", "USERIDKEY", p("useridkey"), "PARENTID", p("parentid"), "TYPES", p("types")) != null;
			if (!again) {
				add("praise", "useridkey", "parentid", "types");
				if (p("types").equals("发现")) inc(one("post", "IDKEY", p("parentid")), "PRAISENUM", 1);
			}
			Map<String, Object> r = res(true, again ? "已经点赞" : "点赞成功", List.of());
			r.put("contents", r.get("content"));
			return r;
		}
		case "SubOrderService":
			return ok(set(add("order", "useridkey", "activityidkey", "activitytitle", "price", "nums"), "TIMES", now(), "TYPES", "待付款", "CODES", code("DD")));
		case "UpdOrderService":
			row = one("order", "IDKEY", p("id"));
			if (row == null) return res(false, "订单不存在", List.of());
			row.put("TYPES", p("types"));
			return ok(row);
		case "MyOrderListService": return ok(page(newest(rows("order", "USERIDKEY", p("userid"), "TYPES", p("types")))));
		case "PutTogetherOrderListService": {
			List<Map<String, String>> r = new ArrayList<>();
			for (Map<String, String> c : newest(table("pindan")))
				if ((p("citys").isEmpty() || bare(p("citys")).equals(bare(c.get("CITYS")))) && anyArea(p("areaname"), c.get("AREAS"))
						&& !c.get("TYPES").equals("已完结") && !c.get("TYPES").equals("退款")) r.add(c);
			return ok(page(r));
		}
		case "MyPutTogetherOrderListService": return ok(page(newest(rows("pindan", "USERIDKEY", p("userid")))));
		case "AddPutTogetherOrderService":
			row = add("pindan", "useridkey", "merchantidkey", "citys", "areas", "promoternum", "totalnumber", "percapita", "tip", "beer", "beerunit",
					"oreignwine", "oreignwineunit", "softdrink", "softdrinkunit", "starttimes", "endtimes", "bytimes", "contents");
			return ok(set(row, "CODES", code("PD"), "MERCHANTNAME", one("merchant", "IDKEY", p("merchantidkey")).get("TITLE"), "TYPES", "待付款"));
		case "UpdPutTogetherOrderStateService":
			row = one("pindan", "IDKEY", p("id"));
			if (row == null) return res(false, "拼单不存在", List.of());
			row.put("TYPES", p("types"));
			return ok(row);
		case "AddPartakeService": {
			row = one("pindan", "IDKEY", p("orderidkey"));
			int n = Integer.parseInt(p("pernum"));
			if (Integer.parseInt(row.get("PROMOTERNUM")) + n > Integer.parseInt(row.get("TOTALNUMBER"))) return res(false, "拼单人数已达上限", List.of());
			inc(row, "PROMOTERNUM", n);
			return ok(set(add("partake", "useridkey", "orderidkey", "pernum", "amount"), "CODES", code("CY"), "ORDERCODE", row.get("CODES"), "TYPES", "待付款"));
		}
		case "UpdPartakeStateService":
			partake = one("partake", "IDKEY", p("id"));
			if (partake == null) return res(false, "参与记录不存在", List.of());
			partake.put("TYPES", p("types"));
			return ok(one("pindan", "IDKEY", partake.get("ORDERIDKEY")));
		case "GetUserPartakeListService": return ok(page(newest(rows("partake", "USERIDKEY", p("useridkey")))));
		default: return null;
		}
	}

	byte[] picture(String path) {
		return uploads.get(path);
	}

	/** Merchants of MerchantListService: filtered by type (with its children), area (city or district) and name, then sorted. */
	private List<Map<String, String>> merchants() {
		String type = p("typename").isEmpty() ? p("types") : p("typename");
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> s : table("merchant")) {
			Map<String, String> t = one("type", "IDKEY", s.get("TYPEIDKEY")), d = one("region", "IDKEY", s.get("AREASIDKEY"));
			if ((type.isEmpty() || type.equalsIgnoreCase(t.get("NAMES")) || type.equalsIgnoreCase(name("type", t.get("PARENTIDKEY"))))
					&& (anyArea(p("areaname"), d.get("NAMES")) || bare(p("areaname")).equals(bare(name("region", d.get("PARENTIDKEY")))))
					&& s.get("TITLE").toLowerCase().contains(p("search").toLowerCase())) r.add(shop(s));
		}
		Comparator<Map<String, String>> byId = Comparator.comparing(s -> s.get("IDKEY"));
		switch (p("sorting")) {
		case "距离最近": byId = by("DISTANCE").thenComparing(byId); break;
		case "价格最低": byId = by("AVERAGEPRICE").thenComparing(byId); break;
		case "评分最高": byId = by("AVERAGEINDEX").reversed().thenComparing(by("COMPREHENSIVEINDEX").reversed()).thenComparing(byId); break;
		}
		r.sort(byId);
		return r;
	}

	/** A copy of the merchant row with DISTANCE: metres from lat1/lng1, "0" without a location. */
	private Map<String, String> shop(Map<String, String> s) {
		Map<String, String> r = new LinkedHashMap<>(s);
		long d = 0;
		try {
			double lat1 = Math.toRadians(Double.parseDouble(p("lat1"))), lng1 = Math.toRadians(Double.parseDouble(p("lng1")));
			double lat2 = Math.toRadians(Double.parseDouble(s.get("LATITUDE"))), lng2 = Math.toRadians(Double.parseDouble(s.get("LONGITUDE")));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
			if (Math.abs(lat1) + Math.abs(lng1) > 1e-6) d = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		} catch (NumberFormatException e) {
			// no usable location: DISTANCE stays "0"
		}
		r.put("DISTANCE", String.valueOf(d));
		return r;
	}

	private static Comparator<Map<String, String>> by(String field) {
		return Comparator.comparingDouble(s -> Double.parseDouble(s.get(field)));
	}

	private static boolean anyArea(String area, String name) {
		return area.isEmpty() || area.equals("全城") || bare(area).equals(bare(name));
	}

	private static String bare(String name) {
		return name.replaceAll("[市区县]$", "");
	}

	/** Whether the parameter code is the last SMS code sent to the parameter telephone; a code that matched is used up. */
	private boolean smsCode() {
		return sms.remove(p("telephone"), p("code"));
	}

	private String p(String key) {
		return p.getOrDefault(key, "");
	}

	private List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Rows of a table whose fields equal the given field/value pairs. */
	private List<Map<String, String>> rows(String table, String... kv) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> row : table(table)) {
			boolean match = true;
			for (int i = 0; i < kv.length; i += 2) match &= kv[i + 1].equals(row.get(kv[i]));
			if (match) r.add(row);
		}
		return r;
	}

	private Map<String, String> one(String table, String... kv) {
		List<Map<String, String>> r = rows(table, kv);
		return r.isEmpty() ? null : r.get(0);
	}

	private String name(String table, String id) {
		Map<String, String> r = one(table, "IDKEY", id);
		return r == null ? "" : r.get("NAMES");
	}

	/** A new row with a new IDKEY and the given parameters under their upper-case names. */
	private Map<String, String> add(String table, String... keys) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("IDKEY", String.valueOf(++seq));
		for (String k : keys) r.put(k.toUpperCase(), p(k));
		table(table).add(r);
		return r;
	}

	private static Map<String, String> set(Map<String, String> row, String... kv) {
		for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
		return row;
	}

	private static void inc(Map<String, String> row, String field, int n) {
		row.put(field, String.valueOf(Integer.parseInt(row.get(field)) + n));
	}

	private static List<Map<String, String>> newest(List<Map<String, String>> rows) {
		List<Map<String, String>> r = new ArrayList<>(rows);
		Collections.reverse(r);
		return r;
	}

	private List<Map<String, String>> page(List<Map<String, String>> rows) {
		int size = Integer.parseInt(p("pgsiz")), from = (Integer.parseInt(p("pages")) - 1) * size;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	/** Decodes "#"-joined Base64 pictures (line breaks allowed), keeps them for serving and returns their "#"-joined paths. */
	private String pictures(String base64s) {
		List<String> paths = new ArrayList<>();
		for (String part : base64s.split("#")) {
			if (part.isBlank()) continue;
			byte[] b = Base64.getMimeDecoder().decode(part);
			String path = "upload/" + (++seq) + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
			uploads.put(path, b);
			paths.add(path);
		}
		return String.join("#", paths);
	}

	private String code(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Rows that carry USERIDKEY get the user's USERNAME and USERIMG (nickname and head picture). */
	private Map<String, Object> ok(List<Map<String, String>> rows) {
		List<Map<String, String>> data = new ArrayList<>();
		for (Map<String, String> row : rows) {
			if (row.containsKey("USERIDKEY")) {
				Map<String, String> u = one("user", "IDKEY", row.get("USERIDKEY"));
				row = set(new LinkedHashMap<>(row), "USERNAME", u == null ? "" : u.get("NICKNAME"), "USERIMG", u == null ? "" : u.get("HEADIMGS"));
			}
			data.add(row);
		}
		return res(true, "", data);
	}

	private Map<String, Object> ok(Map<String, String> row) {
		return ok(List.of(row));
	}

	private static Map<String, Object> res(boolean result, String content, List<Map<String, String>> data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("result", result);
		r.put("content", content);
		r.put("data", data);
		return r;
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (o instanceof Boolean) return o.toString();
		b.append('"');
		for (char c : ((String) o).toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
