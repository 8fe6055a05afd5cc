/*
 * Stands in for the pull-to-refresh library's com.yoka.android.pulltorefresh.ILoadingLayout:
 * a small replacement written for this project, with only the members the app calls.
 */
package com.yoka.android.pulltorefresh;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
