/*
 * Shows the orders that MyOrderJsonService returns for the "shipped" status in a pull-to-refresh
 * list loaded one page at a time. Pull-down and onResume reset page to 1 and reload; pull-up
 * appends the following page. Each load runs in an AsyLoadData task whose onPostExecute updates
 * the shared page, hasNext and list fields and the adapter. A row tap opens OrderDetailActivity
 * with that row's order id.
 */
package com.renlaren.glasses.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.WaitingPay;
import com.renlaren.glasses.model.WaitingPayItem;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.ui.activity.OrderDetailActivity;
import com.renlaren.glasses.ui.adapter.HaveFahuoAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 已发货
 */
public class HaveFahuoFg extends MyorderBaseFg implements AdapterView.OnItemClickListener {
	private PullToRefreshListView myorder_pull_list;
	private HaveFahuoAdapter mAdapter;
	private MyOrderJsonService myOrderService;
	/**
	 * Page number sent with the next request. It is reset to 1 by onResume and pull-down, and
	 * incremented only after a non-empty result.
	 */
	private int page = 1;
	private ArrayList<WaitingPayItem> list = new ArrayList<WaitingPayItem>();
	/**
	 * When false, a pull-up sends a request only if page is still 1.
	 */
	private boolean hasNext = false;
	private View mEmptyView;
	private TextView loadingtxt;
	private View progressbar;

	@Override
	protected void initView() {
		myOrderService = new MyOrderJsonService(mActivity);
		myorder_pull_list = (PullToRefreshListView) findViewById(R.id.myorder_pull_list);
		// 设置适配器
		mAdapter = new HaveFahuoAdapter(mActivity, mImgLoad);
		myorder_pull_list.setAdapter(mAdapter);
		myorder_pull_list.setOnItemClickListener(this);
		setViewMode();
		setRefreshListener();
	}

	@Override
	public void onResume() {
		// 进入界面，自动刷新列表数据
		super.onResume();
		page = 1;
		refreshData(false);
	}

	/**
	 * 设置列表模式
	 */
	private void setViewMode() {
		// 设置列表模式(下拉刷新、上拉)
		myorder_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置列表为空的情况的视图
		mEmptyView = findViewById(R.id.empty);
		myorder_pull_list.setEmptyView(mEmptyView);
		loadingtxt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
		progressbar = mEmptyView.findViewById(R.id.progressbar);
	}

	/**
	 * 设置下拉刷新数据的监听
	 */
	private void setRefreshListener() {
		// 下拉刷新数据的监听
		myorder_pull_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						String label = DateUtils.formatDateTime(mActivity
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						page = 1;
						refreshData(false);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						refreshData(true);
					}
				});
	}

	/**
	 * 设置视图
	 */
	@Override
	protected int setContentView() {
		return R.layout.waiting_pay_fg;
	}

	/**
	 * 刷新数据
	 */
	private void refreshData(boolean isFenye) {
		new AsyLoadData(isFenye).execute();
	}

	// 查详情
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The list position is one ahead of the index into list; position 3 reads list.get(2).
		bundle.putString("order_id", list.get(position - 1).order_id);
		IntentUtil.activityForward(mActivity, OrderDetailActivity.class,
				bundle, false);
	}

	private class AsyLoadData extends AsyncTask<String, Void, WaitingPay> {
		boolean isFenye = false; // 是否分页加载

		AsyLoadData(boolean isfenye) {
			isFenye = isfenye;
		}

		@Override
		protected WaitingPay doInBackground(String... params) {
			// When hasNext is false and page is above 1, the task returns null without a request.
			// For example, after the last page 4 loads with next false, page is 5 and a pull-up
			// ends in the no-more-data toast.
			if (hasNext) {
				return myOrderService.getWaitingPayList("shipped", page);
			}
			if (page > 1) {
				return null;
			}
			return myOrderService.getWaitingPayList("shipped", page);
		}

		@Override
		protected void onPostExecute(WaitingPay result) {
			super.onPostExecute(result);
			// Runs before the result is checked, so the empty view always ends on the no-orders
			// text instead of the spinner.
			progressbar.setVisibility(View.GONE);
			loadingtxt.setText("您还没有相关的订单...");
			myorder_pull_list.onRefreshComplete();
			if (result != null && result.list != null && result.list.size() >= 1) {
				if (result.list != null) {
					// The server's flag decides whether a later pull-up may request page, which
					// was just advanced below.
					hasNext = result.next; // 是否有下一页
					page++;
					if (isFenye) {
						list.addAll(result.list);
					} else {
						// After a full reload, list is the object the result carried, so a later
						// paged load appends into that same object.
						list = result.list;
					}
					mAdapter.setData(list);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// Only a full reload with nothing to show drops the old rows and switches to the
				// no-orders screen; a paged load keeps its rows.
				if (!isFenye) {
					// A null result, which is what the service call or the early return above
					// gives back, leaves the displayed rows untouched.
					if (result != null) {
						list.clear();
						mAdapter.notifyDataSetChanged();
					}
					setNodataDefaultImg(R.drawable.noorderback, null);
					setNodataDefaultTxt(R.string.my_order_back);
					showNodataDefaultTxt();
				}
				// Any null or empty result blocks further pull-up requests until a reload sets the
				// flag from the server again.
				hasNext = false;
				if (isFenye) {
					ToastUtil.showToast(mActivity,
							R.string.have_not_more_data, true);
				}
			}
		}
	}

}
