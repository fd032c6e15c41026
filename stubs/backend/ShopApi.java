/*
 * Part of the backend stand-in: the book city (api.md section 3) and shop orders, logistics and
 * refunds (section 8). Shop books are the seed's "book" rows of kind 2 (paper, store tp 1) and
 * kind 3 (e-book, store tp 2); sellers in "seller" (id = the books' userId, with its carrier),
 * coupons in "coupon". Tables written here:
 *  bookPraise: bookId, memberId (also read by the catalogue's detail).
 *  order: id, orderNo (its own), payNo (the batch number addOrder answers), memberId, userId, userNm,
 *   status (1 unpaid, 2 paid, 3 shipped, 4 received, 5 reviewed, 6 closed), price (goods, less the
 *   discount), freight, num, couponId, discount, remo, addressId, name, tel, address, mark, comment,
 *   and the times of its state changes: createtime, paytime, shiptime (set when the seller ships,
 *   outside the app), receivetime, commenttime, canceltime.
 *  orderBook: id (= orderBookId), orderId, bookId, bookNm, pic, price, num.
 *  refund: id (= refundId), refundNo, orderId, orderBookId, memberId, applyService, cargoStatus, reason,
 *   price, dealPrice, refundPrice, remo, files, status (1 processing, 2 refunded, 3 failed; decided by
 *   the seller, outside the app), deleted, createtime.
 *  bill: written through WalletApi.paid (tp 2 shop, payMethod 4 balance, price negative).
 * Addresses are WalletApi's "address" rows: id, memberId, name, tel, zipcode, province, city, area,
 * address, isMr.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ShopApi extends Api {

	static void register(LibraryServer s) {
		Store st = s.store;
		s.on("queryBookstoreIndex", r -> {
			List<Map<String, Object>> types = new ArrayList<>();
			for (Map<String, Object> t : st.t("bookType")) {
				types.add(typeRow(t));
			}
			List<Map<String, Object>> all = books(st, r);
			// Popularity: the most praised books first.
			List<Map<String, Object>> liked = new ArrayList<>(all);
			liked.sort(Comparator.comparing((Map<String, Object> b) -> -st.where("bookPraise", "bookId", b.get("id")).size()));
			return map("state", true, "bookTypes", types, "zbtjList", first(st, tj(all, 1)), "mjtjList", first(st, tj(all, 2)),
					"xstjList", first(st, tj(all, 3)), "cxphList", first(st, by(all, "sold")), "rsphList", first(st, by(all, "hot")),
					"rqphList", first(st, liked));
		});
		s.on("queryBookByTjId", r -> pagesAsTotal(page(rows(st, tj(books(st, r), r.i("tjId"))), r)));
		s.on("queryBookBySold", r -> pagesAsTotal(page(rows(st, by(books(st, r), "sold")), r)));
		s.on("queryBookByHotsearch", r -> pagesAsTotal(page(rows(st, by(books(st, r), "hot")), r)));
		s.on("queryHotsearch", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> h : st.where("hotsearch", "tp", r.i("tp"))) {
				out.add(map("hotNm", Store.s(h.get("hotNm"))));
			}
			return map("state", true, "hotsearchs", out);
		});
		s.on("queryBookType", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> t : by(st.t("bookType"), "sortId")) {
				out.add(0, typeRow(t));
			}
			return map("state", true, "list", out);
		});
		s.on("queryBookByTpId", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> b : books(st, r)) {
				if (Store.same(b.get("tpId"), r.i("tpId"))) {
					rows.add(found(b));
				}
			}
			return pagesAsTotal(page(rows, r));
		});
		s.on("queryBookByKeyword", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> b : books(st, r)) {
				if (has(r.s("keyword").trim(), b, "bookNm", "author", "isbn", "publish")) {
					rows.add(found(b));
				}
			}
			return page(rows, r);
		});
		s.on("queryBookById", r -> {
			Map<String, Object> b = st.find("book", "id", r.s("id"));
			if (b == null || Store.i(b.get("kind")) == 1) {
				return fail("该书不存在");
			}
			List<Map<String, Object>> similar = new ArrayList<>(st.where("book", "kind", b.get("kind")));
			similar.remove(b);
			similar.sort(Comparator.comparing(o -> Store.same(o.get("tpId"), b.get("tpId")) ? 0 : 1));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> o : similar.subList(0, Math.min(6, similar.size()))) {
				rows.add(map("id", Store.i(o.get("id")), "bookNm", Store.s(o.get("bookNm")), "pic", bookFile(o)));
			}
			Map<String, Object> out = LibraryApi.bookDetail(st, b, r);
			out.putAll(map("pic", bookFile(b), "price", Store.d(b.get("price")), "oldPrice", Store.d(b.get("oldPrice")), "rows", rows));
			return out;
		});
		s.member("addBookPraise", (r, m) -> {
			Map<String, Object> b = st.find("book", "id", r.s("bookId"));
			if (b == null) {
				return fail("该书不存在");
			}
			if (st.find("bookPraise", "bookId", b.get("id"), "memberId", r.memberId()) != null) {
				return fail("您已经赞过这本书了");
			}
			st.insert("bookPraise", map("bookId", Store.i(b.get("id")), "memberId", r.memberId()));
			return ok("点赞成功");
		});

		s.member("orderConfirm", (r, m) -> {
			List<Map<String, Object>> orders;
			try {
				orders = groups(st, json(r.s("jsonStr")));
			} catch (IllegalArgumentException e) {
				return fail(e.getMessage());
			}
			for (Map<String, Object> o : orders) {
				List<Map<String, Object>> coupons = new ArrayList<>();
				for (Map<String, Object> c : st.where("coupon", "userId", o.get("userId"))) {
					if (Store.d(c.get("full")) <= Store.d(o.get("price"))) {
						coupons.add(map("couponId", Store.i(c.get("id")), "full", Store.d(c.get("full")),
								"reduce", Store.d(c.get("reduce")), "remo", Store.s(c.get("remo"))));
					}
				}
				o.put("coupons", coupons);
			}
			List<Map<String, Object>> addresses = new ArrayList<>();
			for (Map<String, Object> a : st.where("address", "memberId", r.memberId())) {
				addresses.add(WalletApi.addressRow(a));
			}
			return map("state", true, "msg", "", "orders", orders, "addresses", addresses);
		});
		s.member("addOrder", (r, m) -> {
			Map<String, Object> a = st.find("address", "id", r.i("addressId"), "memberId", r.memberId());
			if (a == null) {
				return fail("请选择送货地址");
			}
			List<Map<String, Object>> sent = json(r.s("jsonStr")), groups;
			try {
				groups = groups(st, sent);
			} catch (IllegalArgumentException e) {
				return fail(e.getMessage());
			}
			String payNo = number(st, "P");
			double total = 0;
			for (int k = 0; k < groups.size(); k++) {
				Map<String, Object> g = groups.get(k), c = st.find("coupon", "id", sent.get(k).get("couponId"), "userId", g.get("userId"));
				double goods = Store.d(g.get("price"));
				double discount = c == null || Store.d(c.get("full")) > goods ? 0
						: Math.min(Store.d(sent.get(k).get("discount")), Store.d(c.get("reduce")));
				Map<String, Object> o = st.insert("order", map("orderNo", number(st, "D"), "payNo", payNo, "memberId", r.memberId(),
						"userId", g.get("userId"), "userNm", g.get("userNm"), "status", 1, "price", money(goods - discount),
						"freight", g.get("freight"), "num", g.get("num"), "couponId", c == null ? 0 : Store.i(c.get("id")), "discount", discount,
						"remo", Store.s(sent.get(k).get("remo")), "addressId", Store.i(a.get("id")), "name", Store.s(a.get("name")),
						"tel", Store.s(a.get("tel")), "address", Store.s(a.get("province")) + Store.s(a.get("city"))
								+ Store.s(a.get("area")) + Store.s(a.get("address")), "createtime", Store.now()));
				for (Object x : (List<?>) g.get("books")) {
					Map<?, ?> b = (Map<?, ?>) x;
					Map<String, Object> book = st.find("book", "id", b.get("id"));
					book.put("num", Store.i(book.get("num")) - Store.i(b.get("num")));
					st.insert("orderBook", map("orderId", o.get("id"), "bookId", b.get("id"), "bookNm", b.get("bookNm"), "pic", b.get("pic"),
							"price", b.get("price"), "num", b.get("num")));
				}
				total += Store.d(o.get("price")) + Store.d(o.get("freight"));
			}
			return map("state", true, "msg", "订单提交成功", "orderNo", payNo, "price", money(total));
		});
		s.member("orderPaymentByBalance", (r, m) -> {
			List<Map<String, Object>> due = new ArrayList<>();
			double sum = 0;
			for (Map<String, Object> o : orders(st, r)) {
				if (Store.i(o.get("status")) == 1) {
					due.add(o);
					sum = money(sum + Store.d(o.get("price")) + Store.d(o.get("freight")));
				}
			}
			if (due.isEmpty()) {
				return fail("订单不存在或已支付");
			}
			if (Store.d(m.get("balance")) < sum) {
				return fail("余额不足");
			}
			for (Map<String, Object> o : due) {
				o.put("status", 2);
				o.put("paytime", Store.now());
				for (Map<String, Object> ob : st.where("orderBook", "orderId", o.get("id"))) {
					Map<String, Object> book = st.find("book", "id", ob.get("bookId"));
					book.put("sold", Store.i(book.get("sold")) + Store.i(ob.get("num")));
				}
			}
			WalletApi.paid(st, m, 2, "购买图书", -sum, 4, r.s("orderNo"), "书城订单 " + r.s("orderNo"));
			return ok("支付成功");
		});
		s.member("queryOrder", (r, m) -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> o : st.where("order", "memberId", r.memberId())) {
				if (r.i("status") == 0 || Store.same(o.get("status"), r.i("status"))) {
					rows.add(0, order(st, o));
				}
			}
			return page(rows, r);
		});
		s.on("queryOrderByOrderId", r -> {
			Map<String, Object> o = st.find("order", "id", r.i("orderId"));
			if (o == null) {
				return fail("订单不存在");
			}
			Map<String, Object> out = map("state", true, "msg", "", "orderId", Store.i(o.get("id")));
			out.putAll(order(st, o));
			return out;
		});
		s.member("cancelOrder", (r, m) -> step(st, r, 1, 6, "canceltime", "订单已取消", "该订单不能取消"));
		s.member("confirmOrder", (r, m) -> step(st, r, 3, 4, "receivetime", "已确认收货", "该订单不能确认收货"));
		s.member("addOrderComment", (r, m) -> {
			Map<String, Object> o = st.find("order", "id", r.i("orderId"), "memberId", r.memberId());
			if (o == null) {
				return fail("订单不存在");
			}
			if (Store.i(o.get("status")) != 4) {
				return fail("该订单不能评价");
			}
			o.put("status", 5);
			o.put("mark", r.d("mark"));
			o.put("comment", r.s("remo"));
			o.put("commenttime", Store.now());
			return ok("评价成功");
		});
		s.on("queryLogistics", r -> {
			Map<String, Object> o = st.find("order", "id", r.i("orderId"));
			if (o == null) {
				return fail("订单不存在");
			}
			Map<String, Object> seller = st.find("seller", "id", o.get("userId"));
			String logNm = seller == null ? "" : Store.s(seller.get("logNm")), code = seller == null ? "" : Store.s(seller.get("shipperCode"));
			boolean shipped = !Store.s(o.get("shiptime")).isEmpty();
			String[][] steps = { { "createtime", "订单已提交，等待付款" }, { "paytime", "订单已付款，等待卖家发货" },
					{ "shiptime", "卖家已发货，由" + logNm + "承运" }, { "receivetime", "买家已确认收货" },
					{ "commenttime", "买家已评价，交易完成" }, { "canceltime", "订单已取消" } };
			List<Map<String, Object>> traces = new ArrayList<>();
			for (String[] p : steps) {
				if (!Store.s(o.get(p[0])).isEmpty()) {
					traces.add(0, map("acceptTime", Store.s(o.get(p[0])), "acceptStation", p[1], "remark", ""));
				}
			}
			return map("state", true, "msg", "", "LogNm", logNm, "ShipperCode", code,
					"LogisticCode", shipped ? code + Store.s(o.get("orderNo")).replaceAll("\\D", "") : "",
					"State", Store.i(o.get("status")) == 4 || Store.i(o.get("status")) == 5 ? "3" : shipped ? "2" : "0", "traces", traces);
		});

		s.member("applyRefund", (r, m) -> {
			Map<String, Object> ob = st.find("orderBook", "id", r.i("orderBookId"), "orderId", r.i("orderId"));
			Map<String, Object> o = ob == null ? null : st.find("order", "id", ob.get("orderId"), "memberId", r.memberId());
			if (o == null) {
				return fail("订单不存在");
			}
			int status = Store.i(o.get("status")), refunding = refundStatus(st, ob);
			if (status < 2 || status > 4) {
				return fail("该订单不能申请退款");
			}
			if (refunding == 1 || refunding == 2) {
				return fail("该商品已申请退款");
			}
			if (r.s("reason").isEmpty()) {
				return fail("请选择退款原因");
			}
			if (r.d("price") <= 0 || r.d("price") > money(Store.d(ob.get("price")) * Store.i(ob.get("num")))) {
				return fail("退款金额有误");
			}
			List<String> files = new ArrayList<>();
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				if (e.getKey().startsWith("file")) {
					files.add(e.getValue());
				}
			}
			st.insert("refund", map("refundNo", st.serial("T"), "orderId", Store.i(o.get("id")), "orderBookId", Store.i(ob.get("id")),
					"memberId", r.memberId(), "applyService", r.i("applyService"), "cargoStatus", r.i("cargoStatus"),
					"reason", r.s("reason"), "price", r.d("price"), "dealPrice", r.d("dealPrice"), "refundPrice", r.d("price"),
					"remo", r.s("remo"), "files", files, "status", 1, "deleted", 0, "createtime", Store.now()));
			return ok("退款申请已提交");
		});
		s.member("queryRefundByMemberId", (r, m) -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> rf : st.where("refund", "memberId", r.memberId(), "deleted", 0)) {
				if (r.i("status") == 0 || Store.same(rf.get("status"), r.i("status"))) {
					Map<String, Object> ob = st.find("orderBook", "id", rf.get("orderBookId")), o = st.find("order", "id", rf.get("orderId"));
					rows.add(0, map("refundId", Store.i(rf.get("id")), "orderBookId", Store.i(rf.get("orderBookId")),
							"bookNm", Store.s(ob.get("bookNm")), "userNm", Store.s(o.get("userNm")), "price", Store.d(ob.get("price")),
							"total", money(Store.d(ob.get("price")) * Store.i(ob.get("num"))), "refundPrice", Store.d(rf.get("refundPrice")),
							"refundStatus", Store.i(rf.get("status")), "num", Store.i(ob.get("num")), "pic", Store.s(ob.get("pic"))));
				}
			}
			return page(rows, r);
		});
		s.member("queryRefundByOrderId", (r, m) -> {
			List<Map<String, Object>> mine = st.where("refund", "memberId", r.memberId(), "orderBookId", r.i("orderBookId"), "deleted", 0);
			if (mine.isEmpty()) {
				return fail("退款记录不存在");
			}
			Map<String, Object> rf = mine.get(mine.size() - 1), o = st.find("order", "id", rf.get("orderId"));
			return map("state", true, "msg", "", "refundId", Store.i(rf.get("id")), "orderId", Store.i(rf.get("orderId")),
					"userNm", Store.s(o.get("userNm")), "status", Store.i(rf.get("status")), "price", Store.d(rf.get("price")),
					"dealPrice", Store.d(rf.get("dealPrice")), "reason", Store.s(rf.get("reason")), "remo", Store.s(rf.get("remo")),
					"orderNo", Store.s(o.get("orderNo")), "refundNo", Store.s(rf.get("refundNo")), "createtimeStr", Store.s(rf.get("createtime")));
		});
		s.member("deleteRefund", (r, m) -> {
			List<Map<String, Object>> gone = new ArrayList<>();
			for (String id : r.s("ids").split(",")) {
				Map<String, Object> rf = st.find("refund", "id", id.trim(), "memberId", r.memberId(), "deleted", 0);
				if (rf != null && Store.i(rf.get("status")) == 1) {
					return fail("退款处理中，不能删除");
				}
				if (rf != null) {
					gone.add(rf);
				}
			}
			for (Map<String, Object> rf : gone) {
				rf.put("deleted", 1);
			}
			return gone.isEmpty() ? fail("请选择退款记录") : ok("删除成功");
		});
	}

	/** The shop books of the kind the store tp names (1 paper, 2 e-book), or of both kinds without tp. */
	private static List<Map<String, Object>> books(Store st, Req r) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> b : st.t("book")) {
			int kind = Store.i(b.get("kind"));
			if (r.s("tp").isEmpty() ? kind == 2 || kind == 3 : kind == r.i("tp") + 1) {
				out.add(b);
			}
		}
		return out;
	}

	private static List<Map<String, Object>> tj(List<Map<String, Object>> books, int tjId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> b : books) {
			if (("," + Store.s(b.get("tjIds")) + ",").contains("," + tjId + ",")) {
				out.add(b);
			}
		}
		return out;
	}

	/** Highest first. */
	private static List<Map<String, Object>> by(List<Map<String, Object>> rows, String column) {
		List<Map<String, Object>> out = new ArrayList<>(rows);
		out.sort(Comparator.comparing(b -> -Store.d(b.get(column))));
		return out;
	}

	/** List rows as the store screens read them (pic = file name under book/upload/book/). */
	private static List<Map<String, Object>> rows(Store st, List<Map<String, Object>> books) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> b : books) {
			Map<String, Object> t = st.find("bookType", "tpId", b.get("tpId"));
			out.add(map("id", Store.i(b.get("id")), "bookNm", Store.s(b.get("bookNm")), "author", Store.s(b.get("author")),
					"pic", bookFile(b), "publish", Store.s(b.get("publish")), "tpNm", t == null ? "" : Store.s(t.get("tpNm")),
					"remo", Store.s(b.get("remo"))));
		}
		return out;
	}

	/** The first six, for the store's home lists. */
	private static List<Map<String, Object>> first(Store st, List<Map<String, Object>> books) {
		return rows(st, books.subList(0, Math.min(6, books.size())));
	}


	private static List<Map<String, Object>> json(String text) {
		try {
			List<Map<String, Object>> out = new Gson().fromJson(text, new TypeToken<List<Map<String, Object>>>() {
			}.getType());
			return out == null ? new ArrayList<>() : out;
		} catch (RuntimeException e) {
			return new ArrayList<>();
		}
	}

	/** The cart's seller groups, priced from the store; IllegalArgumentException says what is wrong. */
	private static List<Map<String, Object>> groups(Store st, List<Map<String, Object>> sent) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> g : sent) {
			out.add(group(st, g));
		}
		if (out.isEmpty()) {
			throw new IllegalArgumentException("请选择商品");
		}
		return out;
	}

	/** One seller's part of a cart, priced from the store: userId, userNm, num, price, freight, books. */
	private static Map<String, Object> group(Store st, Map<String, Object> g) {
		Map<String, Object> seller = st.find("seller", "id", g.get("userId"));
		List<Map<String, Object>> books = new ArrayList<>();
		double price = 0, freight = 0;
		int num = 0;
		for (Object x : g.get("books") instanceof List ? (List<?>) g.get("books") : new ArrayList<>()) {
			Map<?, ?> item = (Map<?, ?>) x;
			Map<String, Object> b = st.find("book", "id", item.get("bookId"));
			int n = Store.i(item.get("num"));
			if (seller == null || b == null || !Store.same(b.get("userId"), seller.get("id")) || n < 1) {
				throw new IllegalArgumentException("商品信息有误");
			}
			if (n > Store.i(b.get("num"))) {
				throw new IllegalArgumentException(Store.s(b.get("bookNm")) + "库存不足");
			}
			books.add(map("id", Store.i(b.get("id")), "price", Store.d(b.get("price")), "num", n, "bookNm", Store.s(b.get("bookNm")),
					"pic", bookFile(b), "freight", Store.d(b.get("freight"))));
			price += Store.d(b.get("price")) * n;
			freight = Math.max(freight, Store.d(b.get("freight")));
			num += n;
		}
		if (books.isEmpty()) {
			throw new IllegalArgumentException("请选择商品");
		}
		return map("num", num, "userId", Store.i(seller.get("id")), "userNm", Store.s(seller.get("userNm")), "freight", freight,
				"price", money(price), "books", books);
	}

	/** A fresh order or batch number. */
	private static String number(Store st, String prefix) {
		String no;
		do {
			no = st.serial(prefix);
		} while (st.find("order", "orderNo", no) != null || st.find("order", "payNo", no) != null);
		return no;
	}

	/** The member's orders that orderNo names: a whole batch (addOrder's number) or one order. */
	private static List<Map<String, Object>> orders(Store st, Req r) {
		List<Map<String, Object>> batch = st.where("order", "payNo", r.s("orderNo"), "memberId", r.memberId());
		return batch.isEmpty() ? st.where("order", "orderNo", r.s("orderNo"), "memberId", r.memberId()) : batch;
	}

	/** The refund state of an order line: its latest refund's status, 0 when none. */
	private static int refundStatus(Store st, Map<String, Object> ob) {
		List<Map<String, Object>> rfs = st.where("refund", "orderBookId", ob.get("id"));
		return rfs.isEmpty() ? 0 : Store.i(rfs.get(rfs.size() - 1).get("status"));
	}

	private static Map<String, Object> order(Store st, Map<String, Object> o) {
		List<Map<String, Object>> books = new ArrayList<>();
		for (Map<String, Object> ob : st.where("orderBook", "orderId", o.get("id"))) {
			books.add(map("id", Store.i(ob.get("bookId")), "orderBookId", Store.i(ob.get("id")), "refundStatus", refundStatus(st, ob),
					"price", Store.d(ob.get("price")), "num", Store.i(ob.get("num")), "bookNm", Store.s(ob.get("bookNm")),
					"pic", Store.s(ob.get("pic"))));
		}
		return map("id", Store.i(o.get("id")), "status", Store.i(o.get("status")), "freight", Store.d(o.get("freight")),
				"price", Store.d(o.get("price")), "num", Store.i(o.get("num")), "createtimeStr", Store.s(o.get("createtime")),
				"userNm", Store.s(o.get("userNm")), "orderNo", Store.s(o.get("orderNo")), "name", Store.s(o.get("name")),
				"tel", Store.s(o.get("tel")), "address", Store.s(o.get("address")), "books", books);
	}

	/** Moves one of the member's orders from one status to the next (cancel puts the stock back). */
	private static Object step(Store st, Req r, int from, int to, String when, String done, String wrong) {
		Map<String, Object> o = st.find("order", "orderNo", r.s("orderNo"), "memberId", r.memberId());
		if (o == null) {
			return fail("订单不存在");
		}
		if (Store.i(o.get("status")) != from) {
			return fail(wrong);
		}
		o.put("status", to);
		o.put(when, Store.now());
		for (Map<String, Object> ob : to == 6 ? st.where("orderBook", "orderId", o.get("id")) : new ArrayList<Map<String, Object>>()) {
			Map<String, Object> book = st.find("book", "id", ob.get("bookId"));
			book.put("num", Store.i(book.get("num")) + Store.i(ob.get("num")));
		}
		return ok(done);
	}
}
