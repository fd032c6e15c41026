/*
 * Part of the backend stand-in: account and member endpoints (api.md section 1), the login
 * endpoint LoginActivity uses and the version check CheckVersionUtil uses.
 */
package backend;

import java.util.Base64;
import java.util.Map;

final class AccountApi extends Api {

	static void register(LibraryServer s) {
		Store st = s.store;
		for (Map<String, Object> v : st.t("version")) {
			st.uploads.put(Store.s(v.get("startImage")).replaceFirst("^book/upload/", ""), Base64.getDecoder().decode(Store.s(v.get("startImageData"))));
		}
		s.on("login", r -> {
			if (!r.s("code").isEmpty()) {
				return fail("本系统不支持微信登录");
			}
			Map<String, Object> m = st.find("member", "tel", r.s("tel"));
			if (m == null || !Store.s(m.get("pwd")).equals(r.s("pwd"))) {
				return fail("手机号或密码错误");
			}
			return map("state", true, "msg", "登录成功", "token", st.newToken(Store.i(m.get("id"))), "memberId", Store.i(m.get("id")),
					"tel", Store.s(m.get("tel")));
		});
		s.on("sendCode", r -> {
			if (!r.s("tel").matches("1[3-9]\\d{9}")) {
				return fail("手机号码不正确");
			}
			st.sendCode(r.s("tel"));
			return ok("验证码已发送");
		});
		s.on("register", r -> {
			if (st.find("member", "tel", r.s("tel")) != null) {
				return fail("该手机号已注册");
			}
			if (r.s("pwd").isEmpty() || !st.checkCode(r.s("tel"), r.s("code"))) {
				return fail("验证码错误");
			}
			String tel = r.s("tel");
			Map<String, Object> m = st.insert("member", map("tel", tel, "pwd", r.s("pwd"), "payPwd", "", "memberNm", "书友" + tel.substring(tel.length() - 4),
					"headPic", "", "bgPic", "", "sex", 3, "motto", "", "integral", 0.0, "balance", 0.0, "isQx", 2, "isTz", 2));
			st.insert("message", map("memberId", m.get("id"), "title", "注册成功", "content",
					"欢迎加入，您的账号 " + tel + " 已开通。", "createtime", Store.now()));
			return ok("注册成功");
		});
		s.member("updateMemberTel", (r, m) -> {
			Map<String, Object> other = st.find("member", "tel", r.s("tel"));
			if (other != null && other != m) {
				return fail("该手机号已被绑定");
			}
			if (r.s("memberPwd").isEmpty() || !st.checkCode(r.s("tel"), r.s("code"))) {
				return fail("验证码错误");
			}
			m.put("tel", r.s("tel"));
			m.put("pwd", r.s("memberPwd"));
			return ok("绑定成功");
		});
		s.on("updateMemberPwd", r -> resetByCode(st, r, "pwd"));
		s.on("forgetPaymentPwd", r -> resetByCode(st, r, "payPwd"));
		s.member("updateMemberPersonPwd", (r, m) -> {
			if (!Store.s(m.get("pwd")).equals(r.s("oldpwd"))) {
				return fail("原密码错误");
			}
			if (r.s("pwd").isEmpty()) {
				return fail("请输入新密码");
			}
			m.put("pwd", r.s("pwd"));
			return ok("密码修改成功");
		});
		s.member("isSetPaymentPwd", (r, m) -> map("state", true, "isSet", Store.s(m.get("payPwd")).isEmpty() ? 0 : 1));
		s.member("updatePaymentPwd", (r, m) -> {
			String old = Store.s(m.get("payPwd"));
			if (!old.isEmpty() && !old.equals(r.s("oldpwd"))) {
				return fail("原支付密码错误");
			}
			if (!r.s("pwd").matches("\\d{6}")) {
				return fail("支付密码须为6位数字");
			}
			m.put("payPwd", r.s("pwd"));
			return ok(old.isEmpty() ? "支付密码创建成功" : "支付密码修改成功");
		});
		s.member("validatePaymentPwd", (r, m) -> {
			if (Store.s(m.get("payPwd")).isEmpty()) {
				return fail("请先设置支付密码");
			}
			return Store.s(m.get("payPwd")).equals(r.s("pwd")) ? ok("支付密码正确") : fail("支付密码错误");
		});
		s.member("queryMemberById", (r, m) -> {
			int id = Store.i(m.get("id"));
			Map<String, Object> out = profile(m);
			out.put("token", r.s("token"));
			out.put("memberId", String.valueOf(id));
			out.put("integral", Store.d(m.get("integral")));
			out.put("balance", Store.d(m.get("balance")));
			out.put("countPraise", st.where("relation", "friendId", id, "tp", 2).size());
			out.put("countFans", st.where("relation", "friendId", id, "tp", 1).size());
			out.put("countFollow", st.where("relation", "memberId", id, "tp", 1).size());
			String[] counts = { "countDfk", "countDfh", "countDsh", "countDpj" };
			for (int k = 0; k < counts.length; k++) {
				out.put(counts[k], st.where("order", "memberId", id, "status", k + 1).size());
			}
			out.put("countRefund", st.where("refund", "memberId", id, "status", 1, "deleted", 0).size());
			return out;
		});
		s.member("updateMemberNm", (r, m) -> setField(r, m, "memberNm", "昵称修改成功"));
		s.member("updateMotto", (r, m) -> setField(r, m, "motto", "格言修改成功"));
		s.member("updateSex", (r, m) -> {
			if (r.i("sex") != 1 && r.i("sex") != 2) {
				return fail("性别不正确");
			}
			m.put("sex", r.i("sex"));
			return map("state", true, "msg", "修改成功", "headPic", Store.s(m.get("headPic")));
		});
		s.member("updateHeadPic", (r, m) -> upload(st, r, m, "headPic"));
		s.member("updateBgPic", (r, m) -> upload(st, r, m, "bgPic"));
		s.member("quit", (r, m) -> {
			st.tokens.remove(r.s("token"));
			return ok("注销成功");
		});
		s.member("updateQuXian", (r, m) -> {
			if ((r.i("tp") != 1 && r.i("tp") != 2) || (r.i("status") != 1 && r.i("status") != 2)) {
				return fail("参数错误");
			}
			m.put(r.i("tp") == 1 ? "isQx" : "isTz", r.i("status"));
			return map("state", true, "msg", "设置成功", "isQx", Store.i(m.get("isQx")), "isTz", Store.i(m.get("isTz")));
		});
		s.on("queryQuXian", r -> {
			Map<String, Object> m = st.find("member", "id", r.i("memberId"));
			return m == null ? fail("该用户不存在") : map("state", true, "isQx", Store.i(m.get("isQx")));
		});
		s.member("addFeedback", (r, m) -> {
			if (r.s("content").trim().isEmpty()) {
				return fail("请输入反馈内容");
			}
			st.insert("feedback", map("memberId", r.memberId(), "contact", r.s("contact"), "content", r.s("content"), "createtime", Store.now()));
			return ok("感谢您的反馈");
		});
		s.on("checkVersion", r -> {
			Map<String, Object> v = st.t("version").isEmpty() ? map() : st.t("version").get(st.t("version").size() - 1);
			String latest = Store.s(v.get("versions"));
			// isNew: the version sent is the newest (the app's "是否是最新版本"; false = an update exists)
			return map("state", true, "isNew", !newer(latest, r.s("versions")), "url", Store.s(v.get("url")), "versions", latest,
					"startImage", Store.s(v.get("startImage")));
		});
	}

	/** The profile both profile screens read (mine and another member's). */
	static Map<String, Object> profile(Map<String, Object> m) {
		Map<String, Object> out = map("state", true, "sex", Store.i(m.get("sex")));
		for (String k : new String[] { "headPic", "bgPic", "tel", "memberNm", "motto" }) {
			out.put(k, Store.s(m.get(k)));
		}
		return out;
	}

	private static Object resetByCode(Store st, Req r, String column) {
		Map<String, Object> m = st.find("member", "tel", r.s("tel"));
		if (m == null) {
			return fail("该手机号未注册");
		}
		if (!st.checkCode(r.s("tel"), r.s("code"))) {
			return fail("验证码错误");
		}
		if (column.equals("payPwd") ? !r.s("pwd").matches("\\d{6}") : r.s("pwd").isEmpty()) {
			return fail("密码格式不正确");
		}
		m.put(column, r.s("pwd"));
		return ok("密码重置成功");
	}

	private static Object setField(Req r, Map<String, Object> m, String column, String msg) {
		if (r.s(column).trim().isEmpty()) {
			return fail("内容不能为空");
		}
		m.put(column, r.s(column));
		return ok(msg);
	}

	/** Multipart "file": stored under book/upload/member/<name>, the name returned as headPic/bgPic. */
	private static Object upload(Store st, Req r, Map<String, Object> m, String column) {
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0) {
			return fail("请选择图片");
		}
		String ext = r.s("file.filename").contains(".") ? r.s("file.filename").substring(r.s("file.filename").lastIndexOf('.')) : ".png";
		String name = column + "_" + m.get("id") + "_" + System.currentTimeMillis() + ext;
		st.uploads.put("member/" + name, file);
		m.put(column, name);
		return map("state", true, "msg", "上传成功", column, name);
	}

	/** True when version a is later than b (dotted numbers). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = k < x.length ? Store.i(x[k]) : 0, q = k < y.length ? Store.i(y[k]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}
}
