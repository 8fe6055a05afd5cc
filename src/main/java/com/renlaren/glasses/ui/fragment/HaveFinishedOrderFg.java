/*
 * Displays the orders that MyOrderJsonService returns for the "finished" status, one page per
 * request, in a pull-to-refresh list that reloads from the top and pages from the bottom. onResume
 * and pull-down set page to 1 and ask for a full reload; pull-up asks for the page after the last
 * one loaded. refreshData starts an AsyLoadData task: doInBackground decides from hasNext and page
 * whether to call the service, and onPostExecute replaces or extends list and pushes it to the
 * adapter. A tap on a row opens OrderDetailActivity for that order id.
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
import com.renlaren.glasses.ui.adapter.HaveFinishedOrderAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 已完成订单的列表展示
 */
public class HaveFinishedOrderFg extends MyorderBaseFg implements
        AdapterView.OnItemClickListener {

    private PullToRefreshListView myorder_pull_list;// 列表
    private HaveFinishedOrderAdapter mAdapter;// 适配器
    private MyOrderJsonService myOrderService;
    private int page = 1;
    /**
     * Rows currently backing the adapter, kept here so a row tap can look up the order id by
     * position.
     */
    private ArrayList<WaitingPayItem> list = new ArrayList<WaitingPayItem>();
    /**
     * Copied from the last non-empty response. While it is false, only page 1 is ever requested.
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
        mAdapter = new HaveFinishedOrderAdapter(mActivity, mImgLoad);
        myorder_pull_list.setAdapter(mAdapter);
        myorder_pull_list.setOnItemClickListener(this);
        setViewMode();
        setRefreshListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting page before refreshData makes the task fetch page 1 even when hasNext is
        // false.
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
                        // Builds the "last updated" text from the current time, with date and time
                        // in abbreviated form, and shows it in the pull-down header.
                        String label = DateUtils.formatDateTime(mActivity
                                        .getApplicationContext(),
                                System.currentTimeMillis(),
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
                        // Page is not reset here, so the task requests whatever page the last
                        // successful load advanced it to.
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
        // Each call starts a new task. Nothing stops a second one from running while an earlier
        // one is still loading, and both read and write the same page and list.
        new AsyLoadData(isFenye).execute();
    }

    // 查看详情
    public void onItemClick(AdapterView<?> adapterView, View view, int postion,
                            long id) {
        Bundle bundle = new Bundle();
        // Subtracts one from the tapped position, so position 1 opens the order at list.get(0).
        bundle.putString("order_id", list.get(postion - 1).order_id);
        IntentUtil.activityForward(mActivity, OrderDetailActivity.class,
                bundle, false);
    }

    /**
     * 从网络获取数据
     */
    private class AsyLoadData extends AsyncTask<String, Void, WaitingPay> {
        boolean isFenye = false; // 是否分页加载

        AsyLoadData(boolean isfenye) {
            isFenye = isfenye;
        }

        @Override
        protected WaitingPay doInBackground(String... params) {
            // With a next page reported, the request goes out for the current page value.
            if (hasNext) {
                return myOrderService.getWaitingPayList("finished", page);
            }
            // No next page and already past the first page: nothing is requested and the null
            // result leads to the no-more-data toast. For example, after page 1 comes back with
            // next false, page is 2 and a pull-up stops here.
            if (page > 1) {
                return null;
            }
            return myOrderService.getWaitingPayList("finished", page);
        }

        @Override
        protected void onPostExecute(WaitingPay result) {
            super.onPostExecute(result);
            // These two lines turn the empty view from its loading state into the no-orders
            // message once the first load finishes.
            progressbar.setVisibility(View.GONE);
            loadingtxt.setText("您还没有相关的订单...");
            myorder_pull_list.onRefreshComplete();

            // Rows are used only when the result exists and carries at least one item; a null
            // result, a null item list and an empty item list all take the else branch.
            if (result != null && result.list != null && result.list.size() >= 1) {
                if (result.list != null) {
                    hasNext = result.next; // 是否有下一页
                    page++;
                    if (isFenye) {
                        list.addAll(result.list);
                    } else {
                        // Replacing instead of merging means a pull-down after several pages shows
                        // only page 1 again.
                        list = result.list;
                    }
                    mAdapter.setData(list);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Empty full reload drops the old rows and shows the no-orders screen; empty paged
                // load only toasts and keeps the rows.
                if (!isFenye) {
                    // A failed or skipped load, which gives null, does not wipe the rows already
                    // on screen.
                    if (result != null) {
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    setNodataDefaultImg(R.drawable.noorderback, null);
                    setNodataDefaultTxt(R.string.my_order_back);
                    showNodataDefaultTxt();
                }
                // Cleared after any empty or null load, so the next pull-up past page 1 returns
                // without a request.
                hasNext = false;
                if (isFenye) {
                    ToastUtil.showToast(mActivity,
                            R.string.have_not_more_data, true);
                }
            }
        }
    }

}
