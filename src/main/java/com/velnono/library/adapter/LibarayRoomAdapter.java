package com.velnono.library.adapter;

import android.content.Context;

import com.velnono.library.bean.NewsNoticeBean;

import java.util.ArrayList;

/**
 * Library room (e-book collections): one row per collection title, as the help topics show.
 */
public class LibarayRoomAdapter extends HelpCenterAdapter {

	public LibarayRoomAdapter(Context context, ArrayList<NewsNoticeBean> list) {
		super(context, list);
	}
}
