/*
 * Part of the backend stand-in: libraries, catalogue, loans (api.md section 5), self-service
 * devices and reservations (section 6, code/message style), and the notice and reader-guide pages.
 * Loans and reservations are keyed by the card number (mcNm = readerid); a card is usable when
 * its "libraryCard" row has isSh 2. Copies ("item") have state available, borrowed or reserved.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

final class LibraryApi extends Api {

	static final int LOAN_DAYS = 30;
	static final int MAX_LOANS = 5;
	static final int MAX_RESERVES = 3;

	static void register(LibraryServer s) {
		Store st = s.store;
		s.on("queryAddrtoolChar", r -> cities(st, false));
		s.on("queryAddrtoolisHot", r -> cities(st, true));
		s.on("queryAddrtoolArea", r -> {
			Map<String, Object> c = st.find("city", "cnm", r.s("cnm"));
			List<Object> list = new ArrayList<>();
			for (Object a : c == null ? new ArrayList<>() : (List<?>) c.get("areas")) {
				list.add(map("anm", a));
			}
			return map("state", true, "list", list);
		});
		s.on("queryLibraryByCity", r -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> l : st.where("library", "city", r.s("city"))) {
				if (inArea(l, r)) {
					rows.add(libRow(l));
				}
			}
			return page(rows, r);
		});
		s.on("queryLibraryBykeyWord", r -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> l : st.where("library", "city", r.s("city"))) {
				if (has(r.s("keyword"), l, "libNm", "address", "area") && inArea(l, r)) {
					rows.add(libRow(l));
				}
			}
			return pagesAsTotal(page(rows, r));
		});
		s.on("queryBranchLibrary", r -> {
			Map<String, Object> l = st.find("library", "id", r.i("libId"));
			if (l != null && Store.i(l.get("parentId")) != 0) {
				l = st.find("library", "id", l.get("parentId"));
			}
			if (l == null) {
				return fail("没有找到该图书馆");
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> b : st.where("library", "parentId", l.get("id"))) {
				list.add(libRow(b));
			}
			Map<String, Object> out = libRow(l);
			out.put("libId", out.remove("id"));
			out.put("state", true);
			out.put("list", list);
			return out;
		});
		s.on("queryStack", r -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> k : st.t("stack")) {
				list.add(map("title", Store.s(k.get("title")), "url", Store.s(k.get("url"))));
			}
			return map("state", true, "list", list);
		});
		s.on("queryNotice", r -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> n : st.where("notice", "libId", r.i("libId"), "tpId", r.i("tpId"))) {
				rows.add(map("id", Store.i(n.get("id")), "tpId", Store.i(n.get("tpId")), "libId", Store.i(n.get("libId")),
						"aname", Store.s(n.get("aname")), "pic", bookUrl(n),
						"createtimeStr", Store.s(n.get("createtime")), "remo", Store.s(n.get("remo"))));
			}
			return page(rows, r);
		});
		s.on("getNoticeDetail", r -> {
			Map<String, Object> n = st.find("notice", "id", r.i("id"));
			return n == null ? html("公告", "<p>该公告不存在</p>")
					: html(Store.s(n.get("aname")), "<p>" + Store.s(n.get("createtime")) + "</p>" + Store.s(n.get("content")));
		});
		s.on("getGuideDetail", r -> {
			Map<String, Object> l = st.find("library", "id", r.i("libId"));
			return l == null ? html("读者指南", "<p>该图书馆不存在</p>")
					: html(Store.s(l.get("libNm")) + "读者指南", Store.s(l.get("guide")));
		});
		s.on("queryLibraryBookByKeyword", r -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> b : st.where("book", "kind", 1)) {
				if (has(r.s("keyword"), b, "bookNm", "author", "isbn", "publish") && !copies(st, b, r.i("libId")).isEmpty()) {
					rows.add(found(b));
				}
			}
			return pagesAsTotal(page(rows, r));
		});
		s.on("queryBookByIsbn", r -> {
			if (r.s("isbn").isEmpty()) {
				return fail("没有找到该书");
			}
			Map<String, Object> b = st.find("book", "kind", 1, "isbn", r.s("isbn"));
			if (b == null) {
				b = st.insert("book", map("kind", 1, "bookNm", r.s("bookNm"), "author", r.s("author"), "publish", r.s("publish"),
						"publishDate", r.s("publishDate"), "isbn", r.s("isbn"), "pic", r.s("pic")));
			}
			return bookDetail(st, b, r);
		});
		s.on("queryBookByBookId", r -> {
			Map<String, Object> b = st.find("book", "id", r.i("bookId"));
			return b == null ? fail("没有找到该书") : bookDetail(st, b, r);
		});
		s.on("queryItemidByIsbn", r -> {
			for (Map<String, Object> c : st.where("item", "isbn", r.s("isbn"), "libId", r.i("libId"))) {
				if (Store.same(c.get("state"), "available")) {
					return map("state", true, "msg", "可预约", "itemid", Store.s(c.get("itemid")));
				}
			}
			return fail("本书暂无可预约的馆藏");
		});
		s.on("getBookByBarcode", r -> {
			Map<String, Object> c = st.find("item", "itemid", r.s("barcode"));
			if (c == null || r.has("libId") && !Store.same(c.get("libId"), r.s("libId"))) {
				return fail("本馆没有条码为" + r.s("barcode") + "的图书");
			}
			Map<String, Object> b = bookOf(st, c);
			Map<String, Object> loan = loan(st, r.s("barcode"));
			return map("state", true, "barcode", Store.s(c.get("itemid")), "bookNm", Store.s(b.get("bookNm")),
					"author", Store.s(b.get("author")), "isbn", Store.s(b.get("isbn")),
					"backtime", loan == null ? "" : Store.s(loan.get("backtime")), "pic", bookUrl(b), "publish", Store.s(b.get("publish")),
					"publishDate", Store.s(b.get("publishDate")), "remo", Store.s(b.get("remo")));
		});
		s.on("borrowBook", r -> {
			String mcNm = r.s("mcNm");
			String bad = cardProblem(st, mcNm);
			Map<String, Object> c = st.find("item", "itemid", r.s("barcode"));
			if (bad != null) {
				return fail(bad);
			}
			if (c == null || r.has("libId") && !Store.same(c.get("libId"), r.s("libId"))) {
				return fail("本馆没有该图书");
			}
			Map<String, Object> res = st.find("reservation", "itemid", c.get("itemid"), "status", 1);
			if (Store.same(c.get("state"), "borrowed") || res != null && !Store.same(res.get("readerid"), mcNm)) {
				return fail("该书已被借出或预约");
			}
			if (activeLoans(st, "mcNm", mcNm).size() >= MAX_LOANS) {
				return fail("每张借书证最多可借" + MAX_LOANS + "本书");
			}
			if (res != null) {
				res.put("status", 3);
			}
			String back = day(LOAN_DAYS);
			st.insert("loan", map("barcode", Store.s(c.get("itemid")), "mcNm", mcNm, "libId", Store.i(c.get("libId")),
					"borrowDate", day(0), "backtime", back, "renewals", 0));
			c.put("state", "borrowed");
			c.put("deviceid", "");
			return map("state", true, "msg", "借书成功", "returnDate", back);
		});
		s.on("renewBook", r -> {
			Map<String, Object> loan = loan(st, r.s("barcode"));
			if (loan == null || !Store.same(loan.get("mcNm"), r.s("mcNm"))) {
				return fail("该借书证没有借阅此书");
			}
			String bad = cardProblem(st, r.s("mcNm"));
			if (bad != null) {
				return fail(bad);
			}
			if (Store.i(loan.get("renewals")) >= 1) {
				return fail("该书已续借过，不能再次续借");
			}
			String back = day(LOAN_DAYS + daysLeft(Store.s(loan.get("backtime"))));
			loan.put("backtime", back);
			loan.put("renewals", 1);
			return map("state", true, "msg", "续借成功，请于" + back + "前归还", "returnDate", back);
		});
		s.on("returnBook", r -> {
			Map<String, Object> loan = loan(st, r.s("barcode"));
			if (loan == null) {
				return fail("该书未被借出");
			}
			loan.put("returnDate", day(0));
			st.find("item", "itemid", r.s("barcode")).put("state", "available");
			return ok("还书成功");
		});
		s.on("myBorrow", r -> {
			String bad = cardProblem(st, r.s("mcNm"));
			if (bad != null) {
				return fail(bad);
			}
			List<Object> books = new ArrayList<>();
			for (Map<String, Object> loan : activeLoans(st, "mcNm", r.s("mcNm"))) {
				Map<String, Object> b = bookOf(st, st.find("item", "itemid", loan.get("barcode")));
				books.add(map("barcode", Store.s(loan.get("barcode")), "bookNm", Store.s(b.get("bookNm")), "author", Store.s(b.get("author")),
						"isbn", Store.s(b.get("isbn")), "num", daysLeft(Store.s(loan.get("backtime"))), "pic", bookUrl(b),
						"publish", Store.s(b.get("publish")), "publishDate", Store.s(b.get("publishDate")),
						"remo", Store.s(b.get("remo")), "backtime", Store.s(loan.get("backtime"))));
			}
			return map("state", true, "msg", "", "books", books);
		});
		s.on("queryDevices", r -> {
			List<Object> result = new ArrayList<>();
			for (Map<String, Object> d : st.where("device", "libId", r.i("libId"))) {
				result.add(map("id", Store.i(d.get("id")), "deviceid", Store.s(d.get("deviceid")), "name", Store.s(d.get("name")),
						"province", Store.s(d.get("province")), "city", Store.s(d.get("city")), "area", Store.s(d.get("area")),
						"address", Store.s(d.get("address")), "latitude", Store.d(d.get("latitude")),
						"longitude", Store.d(d.get("longitude")),
						"distanceStr", distance(r.d("latitude"), r.d("longitude"), Store.d(d.get("latitude")), Store.d(d.get("longitude")))));
			}
			Map<String, Object> out = code(0, "查询成功");
			out.put("result", result);
			return out;
		});
		s.on("queryBookTypeNum", r -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> t : st.t("bookType")) {
				int num = 0;
				for (Map<String, Object> c : st.where("item", "libId", r.i("libId"), "deviceid", r.s("deviceid"), "state", "available")) {
					num += Store.same(bookOf(st, c).get("tpId"), t.get("tpId")) ? 1 : 0;
				}
				Map<String, Object> row = typeRow(t);
				row.put("num", num);
				list.add(row);
			}
			return map("state", true, "list", list);
		});
		s.on("queryReserveByDeviceid", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : st.where("item", "libId", r.i("libId"), "deviceid", r.s("deviceid"), "state", "available")) {
				Map<String, Object> b = bookOf(st, c);
				Map<String, Object> t = st.find("bookType", "tpId", b.get("tpId"));
				if (has(r.s("keyword"), b, "bookNm", "author", "isbn")
						&& (r.s("letter").isEmpty() || t != null && Store.same(t.get("letter"), r.s("letter")))) {
					rows.add(itemRow(c, b));
				}
			}
			return codePage(rows, r);
		});
		s.on("queryReserve", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : st.where("item", "libId", r.i("libId"), "state", "available")) {
				Map<String, Object> b = bookOf(st, c);
				if (!Store.s(c.get("deviceid")).isEmpty() && has(r.s("keyword"), b, "bookNm", "author", "isbn")) {
					rows.add(itemRow(c, b));
				}
			}
			return codePage(rows, r);
		});
		s.on("reserveBook", r -> {
			String reader = r.s("readerid");
			String bad = cardProblem(st, reader);
			Map<String, Object> c = st.find("item", "itemid", r.s("itemid"));
			Map<String, Object> d = st.find("device", "deviceid", r.s("deviceid"));
			if (bad != null) {
				return code(1, bad);
			}
			if (c == null || !Store.same(c.get("libId"), r.s("libId"))) {
				return code(2, "本馆没有该图书");
			}
			if (d == null || !Store.same(d.get("libId"), c.get("libId"))) {
				return code(3, "请选择本馆的取书设备");
			}
			if (!Store.same(c.get("state"), "available")) {
				return code(4, "该书已被借出或预约");
			}
			if (st.where("reservation", "readerid", reader, "status", 1).size() >= MAX_RESERVES) {
				return code(5, "每张借书证最多可预约" + MAX_RESERVES + "本书");
			}
			String onshelf = day(Store.same(c.get("deviceid"), d.get("deviceid")) ? 0 : 1);
			st.insert("reservation", map("readerid", reader, "itemid", Store.s(c.get("itemid")), "deviceid", Store.s(d.get("deviceid")),
					"libId", Store.i(c.get("libId")), "orderdate", day(0), "onshelfdate", onshelf,
					"checkoutdate", day(daysLeft(onshelf) + 3), "status", 1));
			c.put("state", "reserved");
			c.put("deviceid", Store.s(d.get("deviceid")));
			return code(0, "请于" + onshelf + "起三日内到" + Store.s(d.get("name")) + "取书");
		});
		s.on("myReserve", r -> {
			if (cardProblem(st, r.s("readerid")) != null) {
				return code(1, cardProblem(st, r.s("readerid")));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> res : st.where("reservation", "readerid", r.s("readerid"), "status", 1)) {
				if (r.s("libId").isEmpty() || Store.same(res.get("libId"), r.s("libId"))) {
					Map<String, Object> c = st.find("item", "itemid", res.get("itemid"));
					Map<String, Object> row = itemRow(c, bookOf(st, c));
					row.put("orderdate", res.get("orderdate"));
					row.put("onshelfdate", res.get("onshelfdate"));
					row.put("checkoutdate", res.get("checkoutdate"));
					rows.add(row);
				}
			}
			return codePage(rows, r);
		});
		s.on("cancelReserve", r -> {
			Map<String, Object> res = st.find("reservation", "readerid", r.s("readerid"), "itemid", r.s("itemid"), "status", 1);
			if (res == null) {
				return code(1, "没有找到该预约");
			}
			res.put("status", 2);
			st.find("item", "itemid", r.s("itemid")).put("state", "available");
			return code(0, "已取消预约");
		});
	}

	private static Map<String, Object> cities(Store st, boolean hotOnly) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> c : st.t("city")) {
			if (!hotOnly || Store.i(c.get("isHot")) == 1) {
				list.add(map("cnm", Store.s(c.get("cnm"))));
			}
		}
		return map("state", true, "list", list);
	}

	/** The library lies in the area the request names; no area means the whole city. */
	private static boolean inArea(Map<String, Object> l, Req r) {
		return r.s("area").isEmpty() || Store.same(l.get("area"), r.s("area"));
	}

	private static Map<String, Object> libRow(Map<String, Object> l) {
		return map("id", Store.i(l.get("id")), "libNm", Store.s(l.get("libNm")), "address", Store.s(l.get("address")),
				"tel", Store.s(l.get("tel")), "longitude", Store.d(l.get("longitude")), "latitude", Store.d(l.get("latitude")));
	}

	/** The code/message envelope with itemtotal and itemnum (page size) as ints. */
	private static Map<String, Object> codePage(List<Map<String, Object>> rows, Req r) {
		Map<String, Object> p = page(rows, r);
		Map<String, Object> out = code(0, "查询成功");
		out.put("itemtotal", p.get("total"));
		out.put("itemnum", p.get("pagesize"));
		out.put("result", p.get("rows"));
		return out;
	}

	/** The copies of a catalogue book held by a library or its branches. */
	private static List<Map<String, Object>> copies(Store st, Map<String, Object> b, int libId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : st.where("item", "isbn", b.get("isbn"))) {
			Map<String, Object> l = st.find("library", "id", c.get("libId"));
			if (Store.same(c.get("libId"), libId) || l != null && Store.same(l.get("parentId"), libId)) {
				out.add(c);
			}
		}
		return out;
	}

	private static Map<String, Object> bookOf(Store st, Map<String, Object> copy) {
		Map<String, Object> b = st.find("book", "kind", 1, "isbn", copy.get("isbn"));
		return b == null ? map() : b;
	}

	private static Map<String, Object> itemRow(Map<String, Object> c, Map<String, Object> b) {
		return map("author", Store.s(b.get("author")), "shelfno", Store.s(c.get("shelfno")), "itemname", Store.s(b.get("bookNm")),
				"itemid", Store.s(c.get("itemid")), "deviceid", Store.s(c.get("deviceid")), "isbn", Store.s(c.get("isbn")),
				"pic", bookUrl(b), "publish", Store.s(b.get("publish")), "publishDate", Store.s(b.get("publishDate")));
	}

	/** A book's detail as the library and shop detail screens read it; isPraise and countBookshelf for the token's member. */
	static Map<String, Object> bookDetail(Store st, Map<String, Object> b, Req r) {
		int memberId = r.memberId();
		Object id = b.get("id");
		Map<String, Object> seller = st.find("seller", "id", b.get("userId"));
		return map("state", true, "msg", "", "bookNm", Store.s(b.get("bookNm")), "bookId", Store.i(id),
				"author", Store.s(b.get("author")), "publish", Store.s(b.get("publish")), "publishDate", Store.s(b.get("publishDate")),
				"isbn", Store.s(b.get("isbn")), "pic", bookUrl(b), "userNm", seller == null ? "" : Store.s(seller.get("userNm")),
				"userId", Store.i(b.get("userId")),
				"remo", Store.s(b.get("remo")), "num", st.where("item", "isbn", b.get("isbn")).size(),
				"countPraise", st.where("bookPraise", "bookId", id).size(),
				"isPraise", st.find("bookPraise", "bookId", id, "memberId", memberId) == null ? 0 : 1,
				"countBookshelf", st.find("bookshelf", "bookId", id, "memberId", memberId) == null ? 0 : 1);
	}

	/** Why a card can't be used, or null when it is approved. */
	static String cardProblem(Store st, String mcNm) {
		Map<String, Object> card = mcNm.isEmpty() ? null : st.find("libraryCard", "mcNm", mcNm);
		if (card == null) {
			return "借书证不存在，请先绑定借书证";
		}
		return Store.i(card.get("isSh")) == 2 ? null : "借书证尚未审核通过";
	}

	/** The open loan of a copy, or null. */
	private static Map<String, Object> loan(Store st, String barcode) {
		List<Map<String, Object>> open = activeLoans(st, "barcode", barcode);
		return open.isEmpty() ? null : open.get(0);
	}

	/** Loans not yet returned, of a card (column mcNm) or a copy (barcode). */
	static List<Map<String, Object>> activeLoans(Store st, String column, String value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> l : st.where("loan", column, value)) {
			if (!l.containsKey("returnDate")) {
				out.add(l);
			}
		}
		return out;
	}

	/** The date n days from today, yyyy-MM-dd. */
	static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static int daysLeft(String date) {
		try {
			long ms = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime()
					- new SimpleDateFormat("yyyy-MM-dd").parse(day(0)).getTime();
			return (int) Math.round(ms / 86400000.0);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String distance(double lat1, double lon1, double lat2, double lon2) {
		if (Math.abs(lat1) > 90 || Math.abs(lon1) > 180 || lat1 == 0 && lon1 == 0) {
			return "未知";
		}
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

}
