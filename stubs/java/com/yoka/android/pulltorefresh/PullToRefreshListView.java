/*
 * Stands in for the pull-to-refresh library's com.yoka.android.pulltorefresh.PullToRefreshListView:
 * a small replacement written for this project, with only the members the app calls.
 * Like the real one, its inner ListView keeps one header row (here an empty, unselectable
 * view), so item clicks arrive with position-1 = data index. The XML attributes of the pull
 * view are passed on to the inner view, as in the real library.
 */
package com.yoka.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(header, null, false);
		return listView;
	}
}
