/*
 * Lists the user's past coupons in a pull-to-refresh list, loading pages of type history from the
 * coupon service. The first load starts in initView, a pull-down resets page to 1 and reloads, and
 * a pull-up fetches the next page. AsyYouxiao carries out each load and updates the page and
 * hasNext fields that the next task reads. Non-paging results replace the list, and paging results
 * are appended, before the adapter is refreshed.
 */
package com.renlaren.glasses.ui.fragment;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.Youhuiquan;
import com.renlaren.glasses.model.YouhuiquanItem;
import com.renlaren.glasses.net.service.YouhuiquanJsonService;
import com.renlaren.glasses.ui.adapter.YouhuiquanAdapter;
import com.renlaren.glasses.utils.ToastUtil;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class YouhuiquanHistroyFg extends YouhuiquanBaseFg {
	
    private YouhuiquanAdapter mAdapter;
	protected PullToRefreshListView youhuiquan_pull_list; 
	/**
	 * Starts at 1 and goes up by one after each non-empty response, so it names the next page to
	 * fetch.
	 */
	private int page=1;//请求的页码
	private ArrayList<YouhuiquanItem> list=new ArrayList<YouhuiquanItem>();
	private TextView loadingtxt;
	private View progressbar;
	private View mEmptyView;
	private boolean hasNext=false;
	private YouhuiquanJsonService youhuiquanService;
	@Override
	protected int setContentView() {
		return R.layout.youhuiquan_listview;
	}


	@Override
	protected void initView() {
		youhuiquanService=new YouhuiquanJsonService(mActivity);
		youhuiquan_pull_list=(PullToRefreshListView)findViewById(R.id.youhuiquan_pull_list);
		// The adapter is built from the inflater that the base class stores in onCreateView, which
		// runs before initView.
		youhuiquan_pull_list.getRefreshableView().setAdapter(this.mAdapter = new YouhuiquanAdapter(this.mInflater));
	     setViewMode();
		 setRefreshListener();
		 refreshData(false);
	}    
	
	
	private void setViewMode(){ 
		youhuiquan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		mEmptyView=findViewById(R.id.empty);
		youhuiquan_pull_list.setEmptyView(mEmptyView);
		loadingtxt=(TextView)mEmptyView.findViewById(R.id.loading_txt);
		progressbar=mEmptyView.findViewById(R.id.progressbar);
		 
	}
	
	
	private class AsyYouxiao extends AsyncTask<Void, Void, Youhuiquan>{
		boolean isFenye;
		AsyYouxiao(boolean isFenye){
			 this.isFenye=isFenye;
		}
		@Override
		protected Youhuiquan doInBackground(Void... params) {
			 // Only pages after the first are skipped, and only when the last response said there
			 // was no next page; the null result then leads to the toast.
			 if(!hasNext && page>1)
				    return null;
			return youhuiquanService.getYouhuiquanInfo("history", page);
		}

		@Override
		protected void onPostExecute(Youhuiquan result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			youhuiquan_pull_list.onRefreshComplete();//通知pull更新结束
			if(result==null || result.list.size()<1)
			{
				 // An empty first load or refresh replaces the loading text with the coupon
				 // no-data image and message; rows already in the list are not cleared.
				 if(!isFenye){
					 loadingtxt.setVisibility(View.GONE);
					 showNodataDefaultTxt();
					 setNodataDefaultImg(R.drawable.noyouhuiquan_back, null);
				     setNodataDefaultTxt(R.string.myyouhuiquan_back);
				 }
				 hasNext=false;
				 if(isFenye){
					 ToastUtil.showToast(mActivity, R.string.have_not_more_data , true);
				 }
				
			}else{
				
				// Example: page 1 returns items with next true, so page becomes 2, and a pull-up
				// then fetches page 2 and appends it.
				hasNext=result.next;
			    page++;
			    if(isFenye){
			    	list.addAll(result.list); 
			    }else{ 
			    	list=result.list; 
			    }
			    mAdapter.setData(list);
			    mAdapter.notifyDataSetChanged();
			}
			
		}
		
	}
	
	private void refreshData(boolean isFenye){
		new AsyYouxiao(isFenye).execute();
	}
	
	private void setRefreshListener(){
		 youhuiquan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
	
	
}
