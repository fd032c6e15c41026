package com.velnono.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velnono.library.activity.lib_card.LibraryCardActivity;

/**
 * Shown when a library action needs a card (pref readId empty): the go-ahead opens the card
 * application screen, the same one as Mine ▸ 我的借阅卡.
 */
public class DialogIsLibCard {

	private Context mContext;

	public DialogIsLibCard(Context context) {
		mContext = context;
	}

	public void getShowDialog() {
		new AlertDialog.Builder(mContext).setMessage("您还没有借书证，是否去办理？")
				.setPositiveButton("去办理", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(mContext, LibraryCardActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The server refused the card action (type 1, the only one sent): shows its message. */
	public void getShowDialog(int type, String msg) {
		new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
