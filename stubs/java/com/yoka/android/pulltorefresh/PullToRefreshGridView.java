/*
 * Stands in for the pull-to-refresh library's com.yoka.android.pulltorefresh.PullToRefreshGridView:
 * a small replacement written for this project, with only the members the app calls.
 * The inner GridView has no header: item clicks arrive with position = data index. The XML
 * attributes of the pull view are passed on to the inner view, as in the real library.
 */
package com.yoka.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		gridView.setId(android.R.id.list);
		return gridView;
	}
}
