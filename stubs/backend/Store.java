/*
 * Part of the backend stand-in: the server's whole state, in memory. Tables of rows
 * (column → value) seeded from seed.json, plus tokens, the SMS outbox and uploaded files.
 */
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class Store {

	private final Map<String, List<Map<String, Object>>> tables;
	/** token → memberId */
	public final Map<String, Integer> tokens = new HashMap<>();
	/** tel → the last SMS code sent to it */
	public final Map<String, String> smsOutbox = new HashMap<>();
	/** path under book/upload/ → bytes */
	public final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();

	Store() {
		try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)) {
			tables = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
					.fromJson(in, new TypeToken<LinkedHashMap<String, List<Map<String, Object>>>>() {
					}.getType());
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	public List<Map<String, Object>> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	public List<Map<String, Object>> where(String table, Object... keyValues) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : t(table)) {
			boolean all = true;
			for (int k = 0; k < keyValues.length; k += 2) {
				all &= same(row.get((String) keyValues[k]), keyValues[k + 1]);
			}
			if (all) {
				out.add(row);
			}
		}
		return out;
	}

	public Map<String, Object> find(String table, Object... keyValues) {
		List<Map<String, Object>> rows = where(table, keyValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a row; gives it the next "id" when it has none. */
	public Map<String, Object> insert(String table, Map<String, Object> row) {
		if (!row.containsKey("id")) {
			int max = 0;
			for (Map<String, Object> r : t(table)) {
				max = Math.max(max, i(r.get("id")));
			}
			row.put("id", max + 1);
		}
		t(table).add(row);
		return row;
	}

	/** Compares values that may be numbers or strings: 3, 3L, 3.0 and "3" are the same. */
	public static boolean same(Object a, Object b) {
		return a != null && b != null && key(a).equals(key(b));
	}

	private static String key(Object o) {
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
		}
		return String.valueOf(o);
	}

	public static int i(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return (int) Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double d(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String s(Object o) {
		return o == null ? "" : o instanceof Number ? key(o) : String.valueOf(o);
	}

	public String newToken(int memberId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, memberId);
		return token;
	}

	/** Sending an SMS is outside work: the code goes to the console (the outbox). */
	public String sendCode(String tel) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsOutbox.put(tel, code);
		System.out.println("[sms outbox] to " + tel + ": " + code);
		return code;
	}

	/** A code is good once. */
	public boolean checkCode(String tel, String code) {
		return code != null && !code.isEmpty() && code.equals(smsOutbox.remove(tel));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A serial number for orders, bills and refunds. */
	public String serial(String prefix) {
		return prefix + System.currentTimeMillis() + random.nextInt(10);
	}
}
