/*
 * Lists the orders that MyOrderJsonService returns for the "closed" status in a pull-to-refresh
 * list that can be pulled from both ends. Resuming the fragment or pulling down resets page to 1
 * and replaces the rows. Pulling up appends the next page. Both paths go through refreshData,
 * which runs one AsyLoadData task. The fields page, hasNext and list are shared by those callbacks
 * and the task, and each non-empty load advances page and sets hasNext for the next pull-up.
 * Tapping a row opens HaveCancleDetailActivity with that order's id and amount.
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
import com.renlaren.glasses.ui.activity.HaveCancleDetailActivity;
import com.renlaren.glasses.ui.adapter.HaveCancleOrderAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class HaveCancleOrderFg extends MyorderBaseFg implements AdapterView.OnItemClickListener {

	private PullToRefreshListView myorder_pull_list;// 列表
	private HaveCancleOrderAdapter mAdapter;// 适配器
	private MyOrderJsonService myOrderService;
	/**
	 * Next page to request. It is reset to 1 before every full reload and grows by one only after
	 * a load that returned rows.
	 */
	private int page = 1;
	private ArrayList<WaitingPayItem> list = new ArrayList<WaitingPayItem>();
	/**
	 * Holds the server's next flag from the last non-empty load and is cleared after an empty one;
	 * while it is false, a pull-up past page 1 sends no request.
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
		mAdapter = new HaveCancleOrderAdapter(mActivity, mImgLoad);
		myorder_pull_list.setAdapter(mAdapter);
		myorder_pull_list.setOnItemClickListener(this);
		setViewMode();
		setRefreshListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched again from page 1 whenever the fragment
		// comes back to the foreground.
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
		// The minus one treats position 1 as the first order, so a tap on position 1 reads
		// list.get(0).
		bundle.putString("order_id", list.get(position - 1).order_id);
		bundle.putString("goods_price", list.get(position - 1).order_amount);
		IntentUtil.activityForward(mActivity, HaveCancleDetailActivity.class,
				bundle, false);
	}

	private class AsyLoadData extends AsyncTask<String, Void, WaitingPay> {
		boolean isFenye = false; // 是否分页加载

		AsyLoadData(boolean isfenye) {
			isFenye = isfenye;
		}

		@Override
		protected WaitingPay doInBackground(String... params) {
			// A request is made only when the server reported another page, or when page is still
			// 1. For example, after page 2 arrives with next false, page is 3, so a pull-up
			// returns null here without a request and ends in the no-more-data toast.
			if (hasNext) {
				return myOrderService.getWaitingPayList("closed", page);
			}
			if (page > 1) {
				return null;
			}
			return myOrderService.getWaitingPayList("closed", page);
		}

		@Override
		protected void onPostExecute(WaitingPay result) {
			super.onPostExecute(result);
			// The spinner and text sit in the empty view, so after any load they switch to the
			// no-orders message whether or not rows came back.
			progressbar.setVisibility(View.GONE);
			loadingtxt.setText("您还没有相关的订单...");
			// Stops the pull animation before the result is inspected, so it stops on success,
			// empty and failed loads alike.
			myorder_pull_list.onRefreshComplete();
			if (result != null && result.list != null && result.list.size() >= 1) {
				if (result.list == null) {
					setNodataDefaultImg(R.drawable.noorderback, null);
					setNodataDefaultTxt(R.string.my_order_back);
					showNodataDefaultTxt();
				} else {
					hasNext = result.next; // 是否有下一页
					// After page 1 arrives with rows, page becomes 2, which is what the next
					// pull-up requests.
					page++;
					if (isFenye) {
						list.addAll(result.list);
					} else {
						// A full reload takes the returned list in place of the old one, so rows
						// from earlier pages are dropped.
						list = result.list;
					}
					mAdapter.setData(list);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty full reload drops the rows shown before and shows the no-orders image
				// and text; an empty paged load keeps what is shown and only toasts.
				if (!isFenye) {
					// A null result keeps the current rows; only a non-null result with no rows
					// clears them.
					if (result != null) {
						list.clear();
						mAdapter.notifyDataSetChanged();
					}
					setNodataDefaultImg(R.drawable.noorderback, null);
					setNodataDefaultTxt(R.string.my_order_back);
					showNodataDefaultTxt();
				}
				hasNext = false;
				if (isFenye) {
					ToastUtil.showToast(mActivity,
							R.string.have_not_more_data, true);
				}
			}
		}
	}

}
