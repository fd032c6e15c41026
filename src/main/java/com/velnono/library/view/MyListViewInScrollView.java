package com.velnono.library.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView placed inside a ScrollView (book comment lists): it takes the full height of its
 * rows instead of scrolling on its own, as MyListView does.
 */
public class MyListViewInScrollView extends MyListView {

	public MyListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
