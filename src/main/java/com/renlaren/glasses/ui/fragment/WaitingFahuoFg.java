/*
 * Lists the user's orders in the payed state in a pull-to-refresh list, a page at a time, and
 * opens an order's details when a row is tapped. refreshData starts AsyLoadData, which fetches the
 * current page through MyOrderJsonService in the background; back on the main thread it replaces
 * the rows for a first-page load or appends them for a paging load. page and hasNext are shared
 * between loads: a load that returns rows advances page and records whether the server reports a
 * next page, while pull-down and onResume reset page to 1 before loading.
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
import com.renlaren.glasses.ui.adapter.WaitingFahuoAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

//待发货（待收货）
public class WaitingFahuoFg extends MyorderBaseFg implements AdapterView.OnItemClickListener {

    private PullToRefreshListView myorder_pull_list;
    private MyOrderJsonService myOrderService;
    /**
     * Next page to request; starts at 1 and grows by one after each load that returned rows.
     */
    private int page = 1;
    private ArrayList<WaitingPayItem> list = new ArrayList<WaitingPayItem>();
    /**
     * Starts false, but the paging guard applies only when page is above 1, so page 1 is always
     * requested.
     */
    private boolean hasNext = false;
    private WaitingFahuoAdapter mAdapter;
    private View mEmptyView;
    private View progressbar;
    private TextView loadingtxt;

    @Override
    protected void initView() {
        myOrderService = new MyOrderJsonService(mActivity);
        myorder_pull_list = (PullToRefreshListView) findViewById(R.id.myorder_pull_list);
        // The same adapter instance is kept for the fragment's life; each load hands it the
        // current list through setData.
        myorder_pull_list.setAdapter(mAdapter = new WaitingFahuoAdapter(mActivity,mImgLoad));
        myorder_pull_list.setOnItemClickListener(this);
        setViewMode();
        refreshData(false);
        setRefreshListener();
    }
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        refreshData(false);

    }

    private void setViewMode() {
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page.
        myorder_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
        mEmptyView = findViewById(R.id.empty);
        myorder_pull_list.setEmptyView(mEmptyView);
        // loadingtxt and progressbar live inside the empty view shown while the list has no rows;
        // the first finished load hides the spinner and sets the no-order text.
        loadingtxt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
        progressbar = mEmptyView.findViewById(R.id.progressbar);
    }

    private void setRefreshListener() {
        myorder_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Uses page as it stands, which already points one past the last loaded page.
                refreshData(true);
            }
        });

    }

    @Override
    protected int setContentView() {
        return R.layout.waiting_pay_fg;
    }

    private void refreshData(boolean isFenye) {
        new AsyLoadData(isFenye).execute();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Positions are one ahead of list indexes: position 1 opens list.get(0).
        bundle.putString("order_id", list.get(position-1).order_id);
        IntentUtil.activityForward(mActivity, OrderDetailActivity.class, bundle, false);
    }

    private class AsyLoadData extends AsyncTask<String, Void, WaitingPay> {
        boolean isFenye;
        AsyLoadData(boolean isFenye){
            this.isFenye = isFenye;
        }
        @Override
        protected WaitingPay doInBackground(String... params) {
            // A paging request after the server reported no next page skips the network call, and
            // onPostExecute then gets null.
            if(!hasNext && page > 1){//如果没有下一页，并且是分页
                return null;
            }
            String state = "payed";
            return myOrderService.getWaitingPayList(state, page);
        }

        @Override
        protected void onPostExecute(WaitingPay result) {
            super.onPostExecute(result);
            progressbar.setVisibility(View.GONE);
            loadingtxt.setText("您还没有相关的订单...");
            myorder_pull_list.onRefreshComplete();
            YokaLog.d("WaitingFahuoFg", "WaitingFahuoFg==result is " + result);
            if (null != result && null != result.list && result.list.size() >= 1) {
                if (null != result.list) {
                    // Example: page 1 returns rows with next true, so page becomes 2 and a pull-up
                    // requests page 2, whose rows are appended.
                    hasNext = result.next;
                    page++;
                    if (isFenye) {
                        list.addAll(result.list);
                    } else {
                        // A first-page load adopts the returned list object itself, so later
                        // appends go into result.list.
                        list = result.list;
                    }
                    mAdapter.setData(list);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // A first-page load drops the old rows and shows the no-data image and text;
                // paging keeps the rows already shown.
                if(!isFenye){
                    // A null result leaves the old rows in place; only a non-null result without
                    // rows clears them.
                    if (null != result) {
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    setNodataDefaultImg(R.drawable.noorderback, null);
                    setNodataDefaultTxt(R.string.my_order_back);
                    showNodataDefaultTxt();
                }
                // No rows means no further pages, so later pull-ups skip the request while page is
                // above 1, until a reload sets page back to 1.
                hasNext = false;
                if (isFenye) {
                    ToastUtil.showToast(mActivity, R.string.have_not_more_data, true);
                }

            }

        }

    }


}
