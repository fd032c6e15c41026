package com.velnono.library.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A view (T) that can be pulled down at its start to refresh and pulled up at its end to load
 * more. The listener is told which of the two happened; the caller ends it with
 * onRefreshComplete() once its data has come.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls are allowed. */
	public static enum Mode {
		/** pull down at the start only (refresh) */
		PULL_FROM_START,
		/** pull down at the start and up at the end (load more) */
		BOTH
	}

	public static interface OnRefreshListener2<V extends View> {

		/** Pulled down at the start, or setRefreshing(): reload from the first page. */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** Pulled up at, or scrolled to, the end: load the next page. */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	private T mRefreshableView;
	protected final LoadingLayout mHeaderLayout;
	protected final LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private int mState = STATE_RESET;
	/** true while the pull or refresh is at the start (header), false at the end (footer) */
	private boolean mFromStart;
	private final int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the inner view and puts mHeaderLayout / mFooterLayout into it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The inner view is at its start (a pull down may begin). */
	protected abstract boolean isReadyForPullStart();

	/** The inner view is at its end (a pull up may begin). */
	protected abstract boolean isReadyForPullEnd();

	/** Keeps the footer in sight while it grows. */
	protected void showFooter() {
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}
		};
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/** Shows the header refreshing and asks the listener to reload (no-op while refreshing). */
	public final void setRefreshing() {
		if (isRefreshing()) {
			return;
		}
		startRefreshing(true);
	}

	/** The data has come: hides the loading rows. */
	public final void onRefreshComplete() {
		mState = STATE_RESET;
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	/** Starts loading more at the end, if the mode allows it and nothing is loading. */
	protected final void loadMoreIfAllowed() {
		if (mState == STATE_RESET && mMode == Mode.BOTH) {
			startRefreshing(false);
		}
	}

	private void startRefreshing(final boolean fromStart) {
		mState = STATE_REFRESHING;
		mFromStart = fromStart;
		LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
		layout.refreshing();
		layout.setHeight(layout.getContentHeight());
		if (!fromStart) {
			showFooter();
		}
		// the listener runs once the row is shown, after the caller's current work
		post(new Runnable() {
			@Override
			public void run() {
				if (mState != STATE_REFRESHING || mFromStart != fromStart || mOnRefreshListener == null) {
					return;
				}
				if (fromStart) {
					mOnRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				} else {
					mOnRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE && mState == STATE_RESET && !mIsBeingDragged) {
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mFromStart = true;
				mIsBeingDragged = true;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mFromStart = false;
				mIsBeingDragged = true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsBeingDragged = false;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		LoadingLayout layout = mFromStart ? mHeaderLayout : mFooterLayout;
		int distance = (int) ((ev.getY() - mInitialY) / FRICTION);
		if (!mFromStart) {
			distance = -distance;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mState = STATE_PULLING;
			layout.setHeight(distance);
			if (distance >= layout.getContentHeight()) {
				layout.releaseToRefresh();
			} else {
				layout.pullToRefresh();
			}
			if (!mFromStart) {
				showFooter();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (mState == STATE_PULLING && distance >= layout.getContentHeight()) {
				startRefreshing(mFromStart);
			} else {
				mState = STATE_RESET;
				layout.reset();
			}
			return true;
		}
		return true;
	}
}
