package com.velnono.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.LibraryServer;
import backend.Store;

import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.util.ServerAddress;
import com.velnono.library.util.SharedPreUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement once per JVM, points the app at it (library.server) and gives
 * each test fresh preferences; what the job tests read off the screens and the server.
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
		String tel = newTel();
		Map<String, Object> m = insert("member", "tel", tel, "pwd", "123456", "memberNm", "读者" + tel.substring(7), "sex", 3,
				"balance", 100.0, "integral", 500.0);
		String token;
		synchronized (store) {
			token = store.newToken(Store.i(m.get("id")));
		}
		SharedPreUtils.putString("share_token", token);
		SharedPreUtils.putBoolean("is_login", true);
		SharedPreUtils.putString("uid", Store.s(m.get("id")));
		SharedPreUtils.putString("mobile", tel);
		return m;
	}

	/** A logged-in member whose payment password is 123456. */
	protected Map<String, Object> payingMember() {
		Map<String, Object> m = loggedInMember();
		synchronized (store) {
			m.put("payPwd", "123456");
		}
		return m;
	}

	protected static void waitToast(String text) {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** The Intent the screen started last: what the next screen is built with. */
	protected static Intent from(Activity opener) {
		return shadowOf(opener).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The content of the popup window shown last. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Types the six digits into the payment-password dialog, which submits them itself. */
	protected static void typePayPassword(String pwd) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_account_pay_edt_pwd)).setText(pwd);
	}

	/** Presses OK on the confirm dialog shown last; returns its message. */
	protected static String confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** The shown pull-to-refresh list under root (its ListView, whose row 0 is the header), or null. */
	protected static ListView list(View root) {
		if (root instanceof ChiPullToRefreshListView && root.isShown()) {
			return ((ChiPullToRefreshListView) root).getRefreshableView();
		}
		if (root instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
				ListView lv = list(((ViewGroup) root).getChildAt(k));
				if (lv != null) {
					return lv;
				}
			}
		}
		return null;
	}

	protected static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/** Data rows of a list (header and footer rows not counted). */
	protected static int rows(ListView lv) {
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The view of data row (or grid cell) position. */
	protected static View rowView(AdapterView<?> lv, int position) {
		int offset = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
		return lv.getAdapter().getView(position + offset, null, lv);
	}

	protected static void clickRow(ListView lv, int position) {
		shadowOf(lv).performItemClick(position + lv.getHeaderViewsCount());
	}

	/** The first view under v that shows text, or null. */
	protected static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View found = withText(((ViewGroup) v).getChildAt(k), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a WebView (or the image loader) gets for an app URL, from the replacement server. */
	protected static String fetch(String appUrl) throws IOException {
		try (InputStream in = new URL(ServerAddress.map(appUrl)).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A small picture written where the camera or gallery app leaves it (the folder must exist). */
	protected static File png(File f) {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return f;
	}

	/** The SMS code the server sent to tel. */
	protected String smsCode(String tel) {
		waitFor(() -> {
			synchronized (store) {
				return store.smsOutbox.containsKey(tel);
			}
		});
		synchronized (store) {
			return store.smsOutbox.get(tel);
		}
	}

	protected Map<String, Object> insert(String table, Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int k = 0; k < keyValues.length; k += 2) {
			row.put((String) keyValues[k], keyValues[k + 1]);
		}
		synchronized (store) {
			return store.insert(table, row);
		}
	}

	protected Map<String, Object> find(String table, Object... keyValues) {
		synchronized (store) {
			return store.find(table, keyValues);
		}
	}

	protected List<Map<String, Object>> where(String table, Object... keyValues) {
		synchronized (store) {
			return store.where(table, keyValues);
		}
	}
}
