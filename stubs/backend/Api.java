/*
 * Part of the backend stand-in: reply shapes (api.md section 0) and the row helpers the areas share.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Api {

	static final String BOOKIMG = "http://203.0.113.1:8085/book/upload/book/";

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < keyValues.length; k += 2) {
			m.put((String) keyValues[k], keyValues[k + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(String msg) {
		return map("state", true, "msg", msg);
	}

	static Map<String, Object> fail(String msg) {
		return map("state", false, "msg", msg);
	}

	/** The rejection marker that the app's CheckTokenUtil looks for. */
	static Map<String, Object> tokenInvalid() {
		return map("state", false, "msg", "登录已失效，请重新登录", "tokenInvalid", true);
	}

	/** The code/message style of the machine and reservation endpoints. */
	static Map<String, Object> code(int code, String message) {
		return map("code", String.valueOf(code), "message", message);
	}

	/** The paging envelope: page pageNo (from 1) of size pageSize over all rows. */
	static Map<String, Object> page(List<?> rows, int pageNo, int pageSize) {
		int size = pageSize <= 0 ? 10 : pageSize;
		int no = Math.max(pageNo, 1);
		int total = rows.size();
		int from = Math.min((no - 1) * size, total);
		return map("state", true, "curpage", no, "totalpage", Math.max(1, (total + size - 1) / size),
				"total", total, "pagesize", size, "rows", new ArrayList<>(rows.subList(from, Math.min(from + size, total))));
	}

	static Map<String, Object> page(List<?> rows, Req r) {
		return page(rows, r.i("pageNo", 1), r.i("pageSize", 10));
	}

	/** For the screens that compare "total" with their page number. */
	static Map<String, Object> pagesAsTotal(Map<String, Object> page) {
		page.put("total", page.get("totalpage"));
		return page;
	}

	/** True when the keyword is empty or found in one of the columns. */
	static boolean has(String keyword, Map<String, Object> row, String... cols) {
		for (String c : cols) {
			if (Store.s(row.get(c)).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** The cover as a full URL (catalogue books already carry one). */
	static String bookUrl(Map<String, Object> b) {
		String p = Store.s(b.get("pic"));
		return p.isEmpty() || p.startsWith("http") ? p : BOOKIMG + p;
	}

	/** The cover as a file name under book/upload/book/, for screens that prefix it themselves. */
	static String bookFile(Map<String, Object> b) {
		String pic = Store.s(b.get("pic"));
		return pic.substring(pic.indexOf("/book/upload/book/") < 0 ? 0 : pic.indexOf("/book/upload/book/") + 18);
	}

	/** The cover as lists with both kinds read it: catalogue books (kind 1) by URL, shop books by file name. */
	static String cover(Map<String, Object> b) {
		return Store.i(b.get("kind")) == 1 ? bookUrl(b) : bookFile(b);
	}

	/** A search row (catalogue, type and keyword search); tp2 is the store tp (1 paper, 2 e-book, 0 catalogue). */
	static Map<String, Object> found(Map<String, Object> b) {
		return map("id", Store.i(b.get("id")), "author", Store.s(b.get("author")), "title", Store.s(b.get("bookNm")),
				"bookNm", Store.s(b.get("bookNm")), "tp2", Store.i(b.get("kind")) - 1, "publish", Store.s(b.get("publish")),
				"publishdate", Store.s(b.get("publishDate")), "ISBN", Store.s(b.get("isbn")), "pic", cover(b));
	}

	/** An amount rounded to cents. */
	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A book category row. */
	static Map<String, Object> typeRow(Map<String, Object> t) {
		return map("tpId", Store.i(t.get("tpId")), "sortId", Store.i(t.get("sortId")), "tpNm", Store.s(t.get("tpNm")),
				"letter", Store.s(t.get("letter")));
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}
