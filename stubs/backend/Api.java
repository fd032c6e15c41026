/*
 * Part of the backend stand-in: reply shapes shared by the endpoints (api.md section 0).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Api {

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
}
