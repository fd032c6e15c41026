package com.velnono.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether this version is the newest and stores the answer for the screens that
 * read it: isNew (false = an update exists), url (the download), versions (the version shown)
 * and StartImage (the splash picture).
 */
public class CheckVersionUtil {

	public static void CheckVersion(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.1:8085/book/web/checkVersion";
		RequestParams params = new RequestParams();
		params.put("versions", versionName);
		HttpClientUtil.getInstance(context).post(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject info = new JSONObject(new String(responseBody));
					if (info.optBoolean("state", false)) {
						SharedPreUtils.putBoolean("isNew", info.optBoolean("isNew", true));
						SharedPreUtils.putString("url", info.optString("url", ""));
						SharedPreUtils.putString("versions", info.optString("versions", ""));
						SharedPreUtils.putString("StartImage", info.optString("startImage", ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
