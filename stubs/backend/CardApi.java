/*
 * Part of the backend stand-in: library cards (api.md section 7).
 * Table "libraryCard" {id (= mcId), memberId (0 = bound to nobody), libId, mcNm (card number),
 * mcPwd, mcName, sex (1 男, 2 女), nation, birth, sfzNo, sbkNo, address, email, tel, mcType, mcCode,
 * price, photos, isSh (1 processing, 2 approved, 3 rejected), isMr (1 default), fee, deposit,
 * prepay, createtime}; LibraryApi lends and reserves on cards with isSh 2.
 * Table "cardOrder" {id, orderNo, memberId, mcId, kind ("apply" fee, "prepay" top-up), price,
 * payMethod, status (3 pending, 1 paid), createtime}.
 * An application (handleLibraryCard) needs the SMS code sent to tel while the form has a 验证码
 * (cardId 12) row. It makes a card with isSh 1 and an application-fee order; the
 * stand-in has no library staff, so paying the fee completes the review at once: the card becomes
 * isSh 2 with the fee held as its deposit. Only balance payments reach the server: the app tells
 * it nothing after Alipay or WeChat, so such a card stays isSh 1.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CardApi extends Api {

	private static final String[] PHOTOS = { "sfzZmpic", "sfzFmpic", "sbkZmpic", "sbkFmpic", "selfies" };

	static void register(LibraryServer s) {
		Store st = s.store;
		s.on("getLibraryCardForm", r -> {
			if (st.find("library", "id", r.i("libId")) == null) {
				return fail("请先选择图书馆");
			}
			List<Object> list = new ArrayList<>(), types = new ArrayList<>();
			for (Map<String, Object> f : st.t("cardForm")) {
				list.add(map("cardId", Store.s(f.get("cardId")), "cardNm", Store.s(f.get("cardNm"))));
			}
			for (Map<String, Object> t : st.t("cardType")) {
				types.add(map("tpNm", Store.s(t.get("tpNm")), "tpPrice", Store.d(t.get("tpPrice")), "tpCode", Store.s(t.get("tpCode"))));
			}
			return map("state", true, "msg", "", "list", list, "libraryCardTypes", types);
		});
		s.member("handleLibraryCard", (r, m) -> {
			Map<String, Object> type = st.find("cardType", "tpNm", r.s("mcType"));
			String bad = st.find("library", "id", r.i("libId")) == null ? "请先选择图书馆"
					: r.s("mcName").trim().isEmpty() ? "姓名不能为空"
					: r.s("sfzNo").trim().isEmpty() && formHas(st, 5) ? "身份证号不能为空"
					: r.s("mcPwd").isEmpty() && formHas(st, 7) ? "密码不能为空"
					: type == null ? "请选择办证类型"
					: formHas(st, 12) && !st.checkCode(r.s("tel"), r.s("code")) ? "验证码错误" : null;
			if (bad != null) {
				return fail(bad);
			}
			for (Map<String, Object> c : st.where("libraryCard", "libId", r.i("libId"), "sfzNo", r.s("sfzNo").trim())) {
				if (!r.s("sfzNo").trim().isEmpty() && Store.i(c.get("isSh")) != 3) {
					return fail("该身份证号已办理本馆借书证");
				}
			}
			Map<String, Object> card = new LinkedHashMap<>();
			card.put("memberId", r.memberId());
			for (String k : new String[] { "libId", "sex" }) {
				card.put(k, r.i(k));
			}
			for (String k : new String[] { "mcPwd", "mcName", "nation", "birth", "sfzNo", "sbkNo", "address", "email", "tel", "mcType" }) {
				card.put(k, r.s(k).trim());
			}
			double price = Store.d(type.get("tpPrice"));
			card.putAll(map("mcCode", Store.s(type.get("tpCode")), "price", price, "isSh", 1, "isMr", 2, "fee", 0.0, "deposit", 0.0,
					"prepay", 0.0, "createtime", Store.now()));
			st.insert("libraryCard", card);
			int id = Store.i(card.get("id"));
			card.put("mcNm", String.format("%02d%06d", r.i("libId"), id));
			Map<String, Object> photos = new LinkedHashMap<>();
			for (String f : PHOTOS) {
				if (r.files.containsKey(f)) {
					String path = "card/" + id + "_" + f + ".png";
					st.uploads.put(path, r.files.get(f));
					photos.put(f, path);
				}
			}
			card.put("photos", photos);
			String orderNo = order(st, r.memberId(), card, "apply", price, 0);
			return map("state", true, "msg", "申请已提交，请支付办证费用", "orderNo", orderNo, "price", price);
		});
		s.member("permitPaymentByBalance", (r, m) -> payByBalance(st, r, m, "apply", "借书证办理费"));
		s.member("payPrepayByBalance", (r, m) -> payByBalance(st, r, m, "prepay", "借书证预存款"));
		s.on("libraryCardLogin", r -> {
			Map<String, Object> c = st.find("libraryCard", "mcNm", r.s("mcNm").trim(), "libId", r.i("libId"));
			if (c == null || !Store.s(c.get("mcPwd")).equals(r.s("mcPwd"))) {
				return fail("借书证号或密码错误");
			}
			if (Store.i(c.get("isSh")) != 2) {
				return fail("该借书证尚未审核通过");
			}
			int me = r.memberId();
			if (me != 0) {
				if (Store.i(c.get("memberId")) != 0 && Store.i(c.get("memberId")) != me) {
					return fail("该借书证已被其他账号绑定");
				}
				c.put("memberId", me);
				makeDefaultIfNone(st, c);
			}
			return map("state", true, "msg", "登录成功", "mcNm", Store.s(c.get("mcNm")));
		});
		s.member("queryLibraryCard", (r, m) -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> c : st.where("libraryCard", "memberId", r.memberId())) {
				if (r.i("libId") == 0 || Store.same(c.get("libId"), r.i("libId"))) {
					Map<String, Object> lib = st.find("library", "id", c.get("libId"));
					list.add(map("libId", Store.i(c.get("libId")), "mcId", Store.i(c.get("id")), "libNm", lib == null ? "" : Store.s(lib.get("libNm")),
							"mcNm", Store.s(c.get("mcNm")), "createtimeStr", Store.s(c.get("createtime")), "isSh", Store.i(c.get("isSh")),
							"mcName", Store.s(c.get("mcName")), "mcType", Store.s(c.get("mcType")), "isMr", Store.i(c.get("isMr")),
							"fee", Store.d(c.get("fee")), "deposit", Store.d(c.get("deposit")), "prepay", Store.d(c.get("prepay"))));
				}
			}
			return map("state", true, "msg", "", "list", list);
		});
		s.member("unbundlingLibraryCard", (r, m) -> {
			Map<String, Object> c = st.find("libraryCard", "id", r.i("mcId"), "memberId", r.memberId());
			if (c == null) {
				return fail("借书证不存在");
			}
			c.put("memberId", 0);
			c.put("isMr", 2);
			return ok("解除绑定成功");
		});
		s.member("updateLibraryCardIsMr", (r, m) -> {
			Map<String, Object> c = st.find("libraryCard", "id", r.i("mcId"), "memberId", r.memberId());
			if (c == null) {
				return fail("借书证不存在");
			}
			if (Store.i(c.get("isSh")) != 2) {
				return fail("该借书证尚未审核通过");
			}
			for (Map<String, Object> o : st.where("libraryCard", "memberId", r.memberId(), "libId", c.get("libId"))) {
				o.put("isMr", 2);
			}
			c.put("isMr", 1);
			return ok("已设为默认借书证");
		});
		onCard(s, "updateMcPwd", (r, c) -> {
			if (!Store.s(c.get("mcPwd")).equals(r.s("mcPwd"))) {
				return fail("原密码错误");
			}
			if (r.s("newPwd").isEmpty()) {
				return fail("请输入新密码");
			}
			c.put("mcPwd", r.s("newPwd"));
			return ok("密码修改成功");
		});
		onCard(s, "returnLibraryCard", (r, c) -> {
			String proof = r.s("mcPwd").trim();
			if (proof.isEmpty() || !proof.equals(Store.s(c.get("sfzNo"))) && !proof.equals(Store.s(c.get("mcPwd")))) {
				return fail("身份证号不正确");
			}
			if (!st.checkCode(r.s("tel"), r.s("code"))) {
				return fail("验证码错误");
			}
			if (!LibraryApi.activeLoans(st, "mcNm", Store.s(c.get("mcNm"))).isEmpty()) {
				return fail("请先归还所借图书");
			}
			if (Store.d(c.get("fee")) > 0) {
				return fail("请先缴清欠费");
			}
			double back = Store.d(c.get("deposit")) + Store.d(c.get("prepay"));
			if (back > 0) {
				WalletApi.paid(st, r.member(), 3, "退证退款", back, 4, st.serial("T"), "借书证" + c.get("mcNm") + "押金及预存款");
			}
			st.t("libraryCard").remove(c);
			return ok(back > 0 ? "退证成功，押金及预存款已退回账户余额" : "退证成功");
		});
		onCard(s, "payPrepay", (r, c) -> {
			if (Store.i(c.get("isSh")) != 2) {
				return fail("该借书证尚未审核通过");
			}
			if (!(r.d("price") > 0) || r.i("payMethod") < 1 || r.i("payMethod") > 3) {
				return fail("请输入正确的金额并选择支付方式");
			}
			String no = order(st, r.memberId(), c, "prepay", r.d("price"), r.i("payMethod"));
			return map("state", true, "msg", "订单已生成", "serialNumber", no);
		});
		onCard(s, "payFee", (r, c) -> {
			double fee = Store.d(c.get("fee")), prepay = Store.d(c.get("prepay"));
			if (fee <= 0) {
				return fail("没有需要缴纳的费用");
			}
			if (prepay < fee) {
				return fail("预存款不足，请先充值");
			}
			c.put("prepay", prepay - fee);
			c.put("fee", 0.0);
			return ok("缴费成功");
		});
	}

	private static boolean formHas(Store st, int cardId) {
		return st.find("cardForm", "cardId", String.valueOf(cardId)) != null;
	}

	/** An endpoint on the member's card named by mcNm (and libId when sent); the handler gets the card. */
	private static void onCard(LibraryServer s, String name, LibraryServer.MemberHandler h) {
		s.member(name, (r, m) -> {
			Map<String, Object> c = s.store.find("libraryCard", "mcNm", r.s("mcNm"), "memberId", m.get("id"));
			return c == null || r.has("libId") && !Store.same(c.get("libId"), r.s("libId")) ? fail("借书证不存在") : h.handle(r, c);
		});
	}

	private static String order(Store st, int memberId, Map<String, Object> card, String kind, double price, int payMethod) {
		String no = st.serial("K");
		st.insert("cardOrder", map("orderNo", no, "memberId", memberId, "mcId", Store.i(card.get("id")), "kind", kind, "price", price,
				"payMethod", payMethod, "status", 3, "createtime", Store.now()));
		return no;
	}

	/** Pays a pending card order from the account balance, then applies it to the card. */
	private static Object payByBalance(Store st, Req r, Map<String, Object> m, String kind, String billNm) {
		Map<String, Object> o = st.find("cardOrder", "orderNo", r.s("orderNo"), "memberId", r.memberId(), "kind", kind);
		Map<String, Object> c = o == null ? null : st.find("libraryCard", "id", o.get("mcId"));
		if (c == null) {
			return fail("订单不存在");
		}
		double price = Store.d(o.get("price"));
		if (Store.i(o.get("status")) == 1) {
			return fail("订单已支付");
		}
		if (Math.abs(price - r.d("price")) > 0.001) {
			return fail("支付金额与订单不符");
		}
		if (Store.d(m.get("balance")) < price) {
			return fail("余额不足，请先充值");
		}
		o.put("status", 1);
		o.put("payMethod", 4);
		WalletApi.paid(st, m, 3, billNm, -price, 4, Store.s(o.get("orderNo")), "借书证" + c.get("mcNm"));
		if (kind.equals("apply")) {
			c.put("deposit", price);
			c.put("isSh", 2);
			makeDefaultIfNone(st, c);
			return ok("支付成功，借书证已审核通过");
		}
		c.put("prepay", Store.d(c.get("prepay")) + price);
		return ok("充值成功");
	}

	private static void makeDefaultIfNone(Store st, Map<String, Object> card) {
		if (st.find("libraryCard", "memberId", card.get("memberId"), "libId", card.get("libId"), "isMr", 1) == null) {
			card.put("isMr", 1);
		}
	}
}
