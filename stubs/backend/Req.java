/*
 * Part of the backend stand-in: one request's parameters (query, form or multipart text
 * parts), uploaded files, and the member its token names.
 */
package backend;

import java.util.Map;

public final class Req {

	public final Map<String, String> params;
	public final Map<String, byte[]> files;
	private final Store store;

	Req(Store store, Map<String, String> params, Map<String, byte[]> files) {
		this.store = store;
		this.params = params;
		this.files = files;
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	public String s(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public int i(String key) {
		return Store.i(params.get(key));
	}

	public int i(String key, int def) {
		return has(key) && !s(key).isEmpty() ? Store.i(params.get(key)) : def;
	}

	public double d(String key) {
		return Store.d(params.get(key));
	}

	/** The member row that the "token" parameter names, or null. */
	public Map<String, Object> member() {
		Integer id = store.tokens.get(s("token"));
		return id == null ? null : store.find("member", "id", id);
	}

	public int memberId() {
		Map<String, Object> m = member();
		return m == null ? 0 : Store.i(m.get("id"));
	}
}
