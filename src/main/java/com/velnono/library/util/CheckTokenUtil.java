package com.velnono.library.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velnono.library.activity.LoginActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login checks. The backend replacement marks a rejected token with HTTP 200 and the body
 * {"state":false,"msg":"登录已失效，请重新登录","tokenInvalid":true}.
 */
public class CheckTokenUtil {

	/** Before a request: a logged-out user is sent to the login screen. */
	public static void CheckTokenUtil(Context context) {
		boolean isLogin = SharedPreUtils.getBoolean("is_login", false);
		if (!isLogin || "".equals(SharedPreUtils.getString("share_token", ""))) {
			toLogin(context, "请登录");
		}
	}

	/** In onSuccess: false (and the login screen) when the server rejected the token. */
	public static boolean CheckTokenUtil(Context context, int statusCode, Header[] headers, byte[] responseBody) {
		if (responseBody == null) {
			return true;
		}
		try {
			JSONObject info = new JSONObject(new String(responseBody));
			if (info.optBoolean("tokenInvalid", false)) {
				SharedPreUtils.putBoolean("is_login", false);
				toLogin(context, info.optString("msg", "登录已失效，请重新登录"));
				return false;
			}
		} catch (JSONException e) {
			// not JSON: no rejection marker
		}
		return true;
	}

	private static void toLogin(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		context.startActivity(new Intent(context, LoginActivity.class));
	}
}
