/*
 * Builds in code a row with a small indeterminate spinner and two labels, and offers methods that
 * switch it among the pull, release and refreshing texts and set its visible height. The
 * constructor picks the gravity and the three texts by whether the row is the header, then calls
 * reset so the row starts hidden and shows the pull text. setHeight is the one place that shows or
 * hides the content, and reset pairs it with the pull text.
 */
package com.velnono.library.pull2refresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The row shown above (header) or below (footer) the list while it is pulled or refreshing:
 * a spinner, a label saying what releasing will do, and the "last updated" text. Its visible
 * height follows the pull; at 0 it takes no room.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final LinearLayout content;
	private final ProgressBar progress;
	private final TextView mainLabel;
	private final TextView subLabel;
	private final String pullLabel;
	private final String releaseLabel;
	private final String refreshingLabel;
	private final int contentHeight;

	LoadingLayout(Context context, boolean header) {
		super(context);
		setOrientation(VERTICAL);
		// Header content sits at the bottom and footer content at the top, so the content rests on
		// the edge next to the list.
		setGravity(header ? Gravity.BOTTOM : Gravity.TOP);
		pullLabel = header ? "下拉刷新" : "上拉加载更多";
		releaseLabel = header ? "松开刷新" : "松开加载更多";
		refreshingLabel = header ? "正在刷新..." : "正在加载...";
		float density = context.getResources().getDisplayMetrics().density;
		// The content height is 60 dp in pixels: at a density of 2.0 it is 120, and
		// PullToRefreshBase refreshes on release only once the pull reaches it.
		contentHeight = (int) (60 * density);

		content = new LinearLayout(context);
		content.setOrientation(HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setIndeterminate(true);
		content.addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		// A 10 dp left padding separates the labels from the spinner.
		texts.setPadding((int) (10 * density), 0, 0, 0);
		mainLabel = new TextView(context);
		mainLabel.setTextColor(Color.parseColor("#333333"));
		mainLabel.setTextSize(14);
		subLabel = new TextView(context);
		subLabel.setTextColor(Color.parseColor("#999999"));
		subLabel.setTextSize(12);
		// The sub label stays hidden until setLastUpdatedLabel receives non-empty text.
		subLabel.setVisibility(View.GONE);
		texts.addView(mainLabel);
		texts.addView(subLabel);
		content.addView(texts);
		// The content keeps this fixed height; setHeight changes only the outer row's height.
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
		reset();
	}

	int getContentHeight() {
		return contentHeight;
	}

	/** Visible height of the row; 0 hides it. */
	void setHeight(int height) {
		// lp is null during the constructor's reset call, so at that point only the content
		// visibility changes.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (height <= 0) {
			// a list measures a 0 height as "wrap content": hide the content instead
			content.setVisibility(View.GONE);
			if (lp != null) {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		} else {
			content.setVisibility(View.VISIBLE);
			if (lp != null) {
				// A pull of 50 px sets the row to 50 px while the content inside stays at its
				// fixed height.
				lp.height = height;
			}
		}
		// Needed so the new height or visibility takes effect on the next layout pass.
		requestLayout();
	}

	void pullToRefresh() {
		// INVISIBLE rather than GONE keeps the spinner's space, so the label does not shift when
		// refreshing shows it.
		progress.setVisibility(View.INVISIBLE);
		mainLabel.setText(pullLabel);
	}

	void releaseToRefresh() {
		progress.setVisibility(View.INVISIBLE);
		mainLabel.setText(releaseLabel);
	}

	void refreshing() {
		progress.setVisibility(View.VISIBLE);
		mainLabel.setText(refreshingLabel);
	}

	/**
	 * Used by the constructor and by PullToRefreshBase after a refresh completes or a short pull
	 * is released.
	 */
	void reset() {
		pullToRefresh();
		setHeight(0);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Null or empty text hides the sub label; otherwise the text gets a fixed prefix and the
		// label is shown.
		if (TextUtils.isEmpty(label)) {
			subLabel.setVisibility(View.GONE);
		} else {
			subLabel.setText("最后更新：" + label);
			subLabel.setVisibility(View.VISIBLE);
		}
	}
}
