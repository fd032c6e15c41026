package com.velnono.library.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog shown while a request runs: dialogShow(activity) before the request,
 * dialogHide() when its answer (or failure) has come.
 */
public class MyProgressDialog {

	private static ProgressDialog dialog;

	public static void dialogShow(Activity activity) {
		dialogHide();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(activity);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dialogHide() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// the activity has already gone; its window took the dialog with it
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
