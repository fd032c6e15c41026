/*
 * Part of the backend stand-in: wallet, bills, points and bank cards (api.md section 9) and
 * delivery addresses (section 10).
 * Tables: "bill" {id, memberId, serialNumber, billNm, price (+ income, - expense), status (1 paid,
 * 2 failed, 3 pending), payMethod (1 Alipay, 2 WeChat, 3 bank, 4 balance), tp (1 account, 2 shop, 3 library
 * card), tpId 1, remo, createtime}
 * (other areas write theirs with paid(...)); "bankcard" {id, memberId, cardType, bankNm, bankCard,
 * cardHolder}; "withdraw" {id, memberId, bcId, price, createtime}; "integralLog" {id, memberId,
 * integral (+/-), integralNm, createtime}; "address" {id, memberId, name, tel, zipcode, province,
 * city, area, address, isMr (1 default, 2 not)}.
 * A top-up bill stays pending: the app tells the server nothing after Alipay/WeChat answer.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class WalletApi extends Api {

	static final int POINTS_PER_YUAN = 100;

	static void register(LibraryServer s) {
		Store st = s.store;
		s.member("queryBankcard", (r, m) -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> c : st.where("bankcard", "memberId", r.memberId())) {
				rows.add(map("id", Store.i(c.get("id")), "memberId", Store.i(c.get("memberId")), "cardType", Store.s(c.get("cardType")),
						"bankNm", Store.s(c.get("bankNm")), "bankCard", Store.s(c.get("bankCard")), "cardHolder", Store.s(c.get("cardHolder"))));
			}
			return page(rows, r);
		});
		s.member("addBankcard", (r, m) -> {
			String no = r.s("bankCard").replace(" ", "");
			if (r.s("cardHolder").trim().isEmpty() || r.s("bankNm").trim().isEmpty() || !no.matches("\\d{12,19}")) {
				return fail("请填写正确的持卡人、银行卡号和银行");
			}
			if (st.find("bankcard", "memberId", r.memberId(), "bankCard", no) != null) {
				return fail("该银行卡已绑定");
			}
			st.insert("bankcard", map("memberId", r.memberId(), "cardType", "储蓄卡", "bankNm", r.s("bankNm").trim(), "bankCard", no,
					"cardHolder", r.s("cardHolder").trim()));
			return ok("银行卡绑定成功");
		});
		s.member("addWithdraw", (r, m) -> {
			Map<String, Object> card = st.find("bankcard", "id", r.i("bcId"), "memberId", r.memberId());
			double price = r.d("price");
			if (card == null) {
				return fail("请选择银行卡");
			}
			if (!(price > 0)) {
				return fail("提现金额不正确");
			}
			if (price > Store.d(m.get("balance"))) {
				return fail("余额不足");
			}
			st.insert("withdraw", map("memberId", r.memberId(), "bcId", Store.i(card.get("id")), "price", price, "createtime", Store.now()));
			String no = Store.s(card.get("bankCard"));
			paid(st, m, 1, "余额提现", -price, 3, st.serial("W"), Store.s(card.get("bankNm")) + "(" + no.substring(no.length() - 4) + ")");
			return ok("提现申请已提交");
		});
		s.member("addBilldetail", (r, m) -> {
			double price = r.d("price");
			if (!(price > 0) || r.i("payMethod") < 1 || r.i("payMethod") > 3) {
				return fail("充值金额或支付方式不正确");
			}
			String serial = st.serial("C");
			bill(st, r.memberId(), 1, "账户充值", price, 3, r.i("payMethod"), serial, "");
			return map("state", true, "msg", "账单已生成", "serialNumber", serial);
		});
		s.member("queryBilldetail", (r, m) -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> b : st.where("bill", "memberId", r.memberId(), "tpId", r.i("tpId", 1))) {
				rows.add(billRow(b));
			}
			Collections.reverse(rows);
			return page(rows, r);
		});
		s.on("queryBilldetailById", r -> {
			Map<String, Object> b = st.find("bill", "id", r.i("id"));
			if (b == null) {
				return fail("账单不存在");
			}
			Map<String, Object> out = billRow(b);
			out.put("state", true);
			return out;
		});
		s.member("queryIntegral", (r, m) -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> l : st.where("integralLog", "memberId", r.memberId())) {
				rows.add(map("id", Store.i(l.get("id")), "integral", Store.d(l.get("integral")), "createtimeStr", Store.s(l.get("createtime")),
						"integralNm", Store.s(l.get("integralNm"))));
			}
			Collections.reverse(rows);
			return page(rows, r);
		});
		s.member("exchangeIntegral", (r, m) -> {
			double points = r.d("integral"), have = Store.d(m.get("integral"));
			if (!(points > 0)) {
				return fail("请输入兑换的积分");
			}
			if (points > have) {
				return fail("积分不足");
			}
			double yuan = points / POINTS_PER_YUAN;
			m.put("integral", have - points);
			st.insert("integralLog", map("memberId", r.memberId(), "integral", -points, "integralNm", "兑换余额", "createtime", Store.now()));
			paid(st, m, 1, "积分兑换", yuan, 0, st.serial("J"), (long) points + "积分");
			return map("state", true, "msg", "兑换成功", "integral", Store.d(m.get("integral")), "balance", Store.d(m.get("balance")));
		});
		s.member("queryAddress", (r, m) -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> a : st.where("address", "memberId", r.memberId())) {
				rows.add(addressRow(a));
			}
			return map("state", true, "msg", "", "addresses", rows);
		});
		s.member("addAddress", (r, m) -> saveAddress(st, r, null));
		s.member("updateAddress", (r, m) -> {
			Map<String, Object> a = st.find("address", "id", r.i("id"), "memberId", r.memberId());
			return a == null ? fail("地址不存在") : saveAddress(st, r, a);
		});
		s.member("deleteAddress", (r, m) -> {
			int n = 0;
			for (String id : r.s("ids").split(",")) {
				n += st.t("address").remove(st.find("address", "id", id.trim(), "memberId", r.memberId())) ? 1 : 0;
			}
			return n == 0 ? fail("请选择要删除的地址") : ok("删除成功");
		});
	}

	/** Money moved on a member's account (other areas call this too): the balance changes by price, a paid bill line records it. */
	static void paid(Store st, Map<String, Object> m, int tp, String billNm, double price, int payMethod, String serialNumber, String remo) {
		m.put("balance", money(Store.d(m.get("balance")) + price));
		bill(st, Store.i(m.get("id")), tp, billNm, price, 1, payMethod, serialNumber, remo);
	}

	/** Writes one line of a member's account bill (BillDetail reads it). */
	private static void bill(Store st, int memberId, int tp, String billNm, double price, int status, int payMethod,
			String serialNumber, String remo) {
		st.insert("bill", map("memberId", memberId, "serialNumber", serialNumber, "billNm", billNm, "price", price, "status", status,
				"payMethod", payMethod, "tp", tp, "tpId", 1, "remo", remo, "createtime", Store.now()));
	}

	private static Map<String, Object> billRow(Map<String, Object> b) {
		return map("id", Store.i(b.get("id")), "status", Store.i(b.get("status")), "memberId", Store.i(b.get("memberId")),
				"tp", Store.i(b.get("tp")), "payMethod", Store.i(b.get("payMethod")), "serialNumber", Store.s(b.get("serialNumber")),
				"price", Store.d(b.get("price")), "createtimeStr", Store.s(b.get("createtime")), "billNm", Store.s(b.get("billNm")),
				"remo", Store.s(b.get("remo")));
	}

	/** An address as queryAddress (and the order screens) read it. */
	static Map<String, Object> addressRow(Map<String, Object> a) {
		return map("id", Store.i(a.get("id")), "memberId", Store.i(a.get("memberId")), "name", Store.s(a.get("name")),
				"tel", Store.s(a.get("tel")), "zipcode", Store.i(a.get("zipcode")), "province", Store.s(a.get("province")),
				"city", Store.s(a.get("city")), "area", Store.s(a.get("area")), "address", Store.s(a.get("address")),
				"isMr", Store.i(a.get("isMr")));
	}

	private static Object saveAddress(Store st, Req r, Map<String, Object> a) {
		if (r.s("name").trim().isEmpty() || !r.s("tel").matches("1[3-9]\\d{9}") || r.s("address").trim().isEmpty()
				|| !r.s("zipcode").matches("\\d{1,9}") || r.s("province").isEmpty()) {
			return fail("请填写完整的联系人、手机号、地区、地址和邮编");
		}
		boolean isMr = r.i("isMr") == 1 || st.where("address", "memberId", r.memberId()).isEmpty();
		if (isMr) {
			for (Map<String, Object> o : st.where("address", "memberId", r.memberId())) {
				o.put("isMr", 2);
			}
		}
		Map<String, Object> row = a != null ? a : map("memberId", r.memberId());
		for (String k : new String[] { "name", "tel", "province", "city", "area", "address" }) {
			row.put(k, r.s(k).trim());
		}
		row.put("zipcode", r.i("zipcode"));
		row.put("isMr", isMr ? 1 : 2);
		if (a == null) {
			st.insert("address", row);
		}
		return ok(a == null ? "地址添加成功" : "地址修改成功");
	}
}
