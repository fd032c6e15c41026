/*
 * Part of the backend stand-in: messages, help and the HTML pages the app's WebViews open
 * (api.md section 11), and the outside catalogue search at www.library.example/search_book/
 * (api.md section 12), answered from the seed's library-catalogue books.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PageApi extends Api {

	static void register(LibraryServer s) {
		Store st = s.store;
		s.member("queryMessage", (r, m) -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> msg : messages(st, r.memberId())) {
				rows.add(0, map("id", Store.i(msg.get("id")), "title", Store.s(msg.get("title")), "content", Store.s(msg.get("content")),
						"createtimeStr", Store.s(msg.get("createtime"))));
			}
			return page(rows, r);
		});
		s.on("queryMessageById", r -> {
			if (r.member() == null) {
				return html("消息", "<p>登录已失效，请重新登录</p>");
			}
			for (Map<String, Object> m : messages(st, r.memberId())) {
				if (Store.same(m.get("id"), r.s("id"))) {
					return html(Store.s(m.get("title")), "<p>" + Store.s(m.get("createtime")) + "</p><p>" + escape(Store.s(m.get("content"))) + "</p>");
				}
			}
			return html("消息", "<p>该消息不存在</p>");
		});
		s.on("queryHelp", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> h : st.t("help")) {
				rows.add(map("id", Store.i(h.get("id")), "aname", Store.s(h.get("aname"))));
			}
			return page(rows, r);
		});
		s.on("getHelpDetail", r -> {
			Map<String, Object> h = st.find("help", "id", r.s("id"));
			return h == null ? html("帮助", "<p>该帮助不存在</p>") : html(Store.s(h.get("aname")), Store.s(h.get("html")));
		});
		s.on("getAgreementDetail", r -> staticPage(st, "agreement"));
		s.on("getIntegralDetail", r -> staticPage(st, "integral"));
		s.on("getSoftwareDetail", r -> staticPage(st, "software"));
		s.on("getCopyrightDetail", r -> staticPage(st, "copyright"));
		s.on("search_book", r -> {
			String key = r.s("keyword").trim().toLowerCase();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> b : st.where("book", "kind", 1)) {
				String text = (Store.s(b.get("bookNm")) + " " + Store.s(b.get("author")) + " " + Store.s(b.get("isbn")) + " "
						+ Store.s(b.get("publish"))).toLowerCase();
				if (!key.isEmpty() && text.contains(key)) {
					rows.add(map("id", Store.s(b.get("id")), "img", Store.s(b.get("pic")), "title", Store.s(b.get("bookNm")),
							"book", Store.s(b.get("author")), "publi_house", Store.s(b.get("publish")), "publi_date",
							Store.s(b.get("publishDate"))));
				}
			}
			Map<String, Object> p = page(rows, r.i("page", 1), 10);
			return map("code", "0", "message", "ok", "result", map("total", rows.size(), "page", p.get("curpage"), "inforow", p.get("rows")));
		});
	}

	/** A member's messages: their own and those sent to everyone (memberId 0), oldest first. */
	private static List<Map<String, Object>> messages(Store st, int memberId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : st.t("message")) {
			if (Store.i(m.get("memberId")) == 0 || Store.i(m.get("memberId")) == memberId) {
				out.add(m);
			}
		}
		return out;
	}

	/** Plain text made safe inside a page. */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String staticPage(Store st, String name) {
		Map<String, Object> p = st.find("page", "name", name);
		return p == null ? html("", "<p>暂无内容</p>") : html(Store.s(p.get("title")), Store.s(p.get("html")));
	}
}
