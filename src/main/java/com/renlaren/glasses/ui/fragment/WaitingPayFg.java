/*
 * Shows the unpaid-order list in a pull-to-refresh list that pages through the order service.
 * Every resume and every pull-down set page to 1 and start a non-paging load, which replaces the
 * list; a pull-up starts a paging load, which appends to it. Both kinds of load run through
 * AsyLoadData. Its background step reads page and hasNext, and its result step advances page and
 * sets hasNext from the response, so these two fields carry the paging state from one task to the
 * next. Tapping a row opens the order screen with ids taken from that row's item.
 */
package com.renlaren.glasses.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.WaitingPay;
import com.renlaren.glasses.model.WaitingPayItem;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.ui.activity.WaitingPayOrderActivity;
import com.renlaren.glasses.ui.adapter.WaitingPayAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 待付款
 */
public class WaitingPayFg extends MyorderBaseFg implements AdapterView.OnItemClickListener  {
	   private final static String TAG="WaitingPayFg";
	   private WaitingPayAdapter mAdapter;  
	   /**
	    * Next page to request. It starts at 1 and goes up only after a response with a non-empty
	    * list, so once the first page has loaded it holds 2.
	    */
	   private int page=1;//请求的页码
	   /**
	    * Backing list given to the adapter; a non-paging load replaces this reference with the
	    * response's list instead of copying into it.
	    */
	   private ArrayList<WaitingPayItem> list=new ArrayList<WaitingPayItem>();  
	   private TextView loadingtxt;  
	   private PullToRefreshListView myorder_pull_list;
	   /**
	    * Set from the last response's next flag and cleared on any empty response; when it is
	    * false and page is above 1, the task makes no request.
	    */
	   private boolean hasNext=false;
	   private View progressbar;
	   private MyOrderJsonService myOrderService;
	   private View mEmptyView;
	@Override
	protected int setContentView() {
		return R.layout.waiting_pay_fg;
	}

	
	
	@Override
	protected void initView() {
		myOrderService=new MyOrderJsonService(mActivity);
		myorder_pull_list=(PullToRefreshListView)findViewById(R.id.myorder_pull_list);
		mAdapter=new WaitingPayAdapter(mActivity,mImgLoad);
		myorder_pull_list.setAdapter(mAdapter);  
		myorder_pull_list.setOnItemClickListener(this);
		setViewMode();
		setRefreshListener();
		
	}    

	@Override
	public void onResume() {
		super.onResume();
		// Resetting page here makes every return to this fragment reload from the first page and
		// replace the rows shown.
		page=1;
		refreshData(false);
	}

	private void setViewMode(){ 
		myorder_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		mEmptyView=findViewById(R.id.empty);
		myorder_pull_list.setEmptyView(mEmptyView);
		loadingtxt=(TextView)mEmptyView.findViewById(R.id.loading_txt);
		progressbar=mEmptyView.findViewById(R.id.progressbar);
		 
		 
	}
	 
	/**
	 *监听刷新或加载事件 
	 */
	private void setRefreshListener(){
		 myorder_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					page=1;
					refreshData(false);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshData(true);
				}
		 }); 
		
	}
	
	
	
	
	
	/**
	 * 刷新数据
	 * @param isFenye
	 * 1.true为分页
	 */
	private void refreshData(boolean isFenye){
		new AsyLoadData(isFenye).execute();
	}
	
	private class AsyLoadData extends AsyncTask<String, Void, WaitingPay>{
		boolean isFenye;
		AsyLoadData(boolean isFenye){
			 this.isFenye=isFenye;
		}
		@Override
		protected WaitingPay doInBackground(String... params) {
			
		        // Page 1 is always requested, so a first load or refresh is never skipped. For a
		        // later page, e.g. page 3 with hasNext false, the task returns null and the result
		        // step shows the no-more-data toast.
		        if(!hasNext && page>1)
			    return null;
			return myOrderService.getWaitingPayList("unpay", page);
		}

		@Override
		protected void onPostExecute(WaitingPay result) {
			super.onPostExecute(result);
				progressbar.setVisibility(View.GONE);
				loadingtxt.setText("您还没有相关的订单...");
			
				myorder_pull_list.onRefreshComplete();//通知pull更新结束
				if(result==null || result.list==null || result.list.size()<1)
				{
					if(!isFenye){//对于刷新数据为空的情况，当然也包括列表第一次加载数据为空的情况
						// A null result means no response arrived, so the old rows stay; a
						// response with an empty list clears them.
						if(result!=null){//清掉之前显示的订单
							list.clear();
							mAdapter.notifyDataSetChanged();
						}
						setNodataDefaultImg(R.drawable.noorderback, null);
						setNodataDefaultTxt(R.string.my_order_back);
						showNodataDefaultTxt();
					}
					hasNext=false;
					if(isFenye){
						ToastUtil.showToast(mActivity, R.string.have_not_more_data , true);
					}
					
				}else{
					if(null!=result.list){
						hasNext=result.next;
						    page++;
						    loadingtxt.setVisibility(View.GONE);
						    if(isFenye){
						    	list.addAll(result.list); 
							} else {//事件为false的情况，包括第一次加载的情况，当然也包括刷新的情况
								list=result.list; 
							}
					        	mAdapter.setData(list);
					        	mAdapter.notifyDataSetChanged();
					}
					 
				}
		}
		
	}



	

	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 
		 YokaLog.d(TAG, "跳到待付款订单页面==list.size is "+list.size()+",position is "+position);
		 Bundle bundle=new Bundle();
			 // position also counts the header row, so data item 0 is at position 1; only the
			 // order's first goods entry is passed on.
			 bundle.putString("order_id", list.get(position-1).order_id);//要加上头部，所以索引position要减去1
			 bundle.putString("goods_id", String.valueOf(list.get(position-1).goods.get(0).goods_id));
			 bundle.putString("goods_name", list.get(position-1).goods.get(0).goods_name);
			 IntentUtil.activityForward(mActivity,WaitingPayOrderActivity.class,bundle, false); 
	}
	

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
 
}
