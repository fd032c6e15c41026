package com.velnono.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.LibraryServer;
import backend.Store;

import com.velnono.library.util.SharedPreUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement once per JVM, points the app at it (library.server) and gives
 * each test fresh preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static final AtomicInteger TELS = new AtomicInteger(1000);
	protected LibraryServer server;
	protected Store store;

	@Before
	public void startServer() throws Exception {
		server = LibraryServer.start(0);
		store = server.store;
		System.setProperty("library.server", server.url());
		// SharedPreUtils keeps the first Application's preferences in a static field.
		Field f = SharedPreUtils.class.getDeclaredField("preferences");
		f.setAccessible(true);
		f.set(null, null);
		SharedPreUtils.init(RuntimeEnvironment.getApplication());
	}

	/** Pumps the main looper until the condition holds (loopj answers arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.nanoTime() + 30_000_000_000L;
		while (System.nanoTime() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for the screen");
	}

	/** A phone number no other test uses. */
	protected static String newTel() {
		return "139" + String.format("%08d", TELS.incrementAndGet());
	}

	/** A member on the server, logged in on the app as LoginActivity leaves it. */
	protected Map<String, Object> loggedInMember() {
		Map<String, Object> m;
		String token;
		synchronized (store) {
			m = new LinkedHashMap<>();
			m.put("tel", newTel());
			m.put("pwd", "123456");
			m.put("memberNm", "读者" + m.get("tel").toString().substring(7));
			m.put("sex", 3);
			m.put("balance", 100.0);
			m.put("integral", 500.0);
			store.insert("member", m);
			token = store.newToken(Store.i(m.get("id")));
		}
		SharedPreUtils.putString("share_token", token);
		SharedPreUtils.putBoolean("is_login", true);
		SharedPreUtils.putString("uid", Store.s(m.get("id")));
		SharedPreUtils.putString("mobile", (String) m.get("tel"));
		return m;
	}
}
