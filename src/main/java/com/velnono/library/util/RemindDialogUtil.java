/*
 * Keeps at most one confirm dialog open through a static field, and forwards its two buttons to
 * the caller's DialogCallBack.
 */
package com.velnono.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The shared yes/cancel confirm dialog. */
public class RemindDialogUtil {

	/**
	 * Static, so the dialog shown last is the one that hideRemindDialog dismisses, whichever
	 * screen opened it.
	 */
	private static AlertDialog dialog;

	public interface DialogCallBack {
		void clickYes();

		void clickCancel();
	}

	public static void showRemindDialog(Context context, String msg, final DialogCallBack callBack) {
		// Closes any earlier dialog first, so a second call replaces it instead of stacking a new
		// one on top.
		hideRemindDialog();
		dialog = new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callBack.clickYes();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callBack.clickCancel();
					}
				}).create();
		dialog.show();
	}

	public static void hideRemindDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was no longer showing, so no dismissed dialog stays
		// referenced.
		dialog = null;
	}
}
