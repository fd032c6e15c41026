package com.velnono.library.pull2refresh;

/**
 * What callers may change on the loading rows of a pull-to-refresh view
 * (see PullToRefreshBase.getLoadingLayoutProxy()).
 */
public interface ILoadingLayout {

	/** Text under the main label, e.g. the time of the last refresh. */
	public void setLastUpdatedLabel(CharSequence label);
}
