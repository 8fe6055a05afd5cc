/*
 * Shows the user's menu shortcuts and, below them, a pull-to-refresh list of liked goods loaded by
 * offset from the love service. initView wires the shortcut buttons, the empty view and the list,
 * then starts a first non-paging load. A pull-down or a tap on the empty view resets start to 0
 * and reloads, while a pull-up asks for the next offset. AsyncLoadData shares start and hasNext
 * with the fragment, and it also reads and clears the adapter's own start field, so the offset
 * depends on both. Tapping a row opens the goods detail screen for that item.
 */
package com.renlaren.glasses.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.LoveGoods;
import com.renlaren.glasses.model.LoveGoodsItem;
import com.renlaren.glasses.net.service.LoveJsonService;
import com.renlaren.glasses.ui.activity.GoodsDetailActivity;
import com.renlaren.glasses.ui.activity.GouwucheActivity;
import com.renlaren.glasses.ui.activity.MyLikeActivity;
import com.renlaren.glasses.ui.activity.MyOrderActivity;
import com.renlaren.glasses.ui.activity.MyYouhuiquanActivity;
import com.renlaren.glasses.ui.adapter.MyAdpter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WoFg extends SlidingBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener  {

	private final String TAG="WoFg";
	private PullToRefreshListView pull_refresh_list; 
	private TextView loading_txt;
	private MyAdpter mAdapter;
	private View mEmptyView; 
	private LoveJsonService loveService;
	/**
	 * Offset sent to the love service; it is reset to 0 for a refresh and, for each further page,
	 * advanced by 20 plus the adapter's start.
	 */
	private int start=0;
	private View progressbar;
	/**
	 * Given to the adapter when it is built; nothing in this class changes it from 0.
	 */
	int key=0;
	private ArrayList<LoveGoodsItem> lovegoodsList=new ArrayList<LoveGoodsItem>();  
	private boolean hasNext=false;
	@Override
	protected int setContentView() {
		return R.layout.wo_fg;
	}

	@Override
	protected void initView() {
		loveService=new LoveJsonService(mActivity);
		inItView();  
		pull_refresh_list=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);    
		setFirstLoadingView(); 
		setMode();
		ListView listview=pull_refresh_list.getRefreshableView();
		
		mAdapter=new MyAdpter(mActivity,mImgLoad,key);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		setRefreshListener();
		refreshData(false);
	}
	                                                 
	
	private void setMode() {
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH); 
		// When there is no connection, the spinner is hidden and the empty view shows a no-network
		// message at once; initView still starts the first load afterwards.
		if(!NetworkUtil.isConnected(mActivity)){
			progressbar.setVisibility(View.GONE);
			loading_txt.setText("没有可用的网络连接");
		}
	}

	private void setFirstLoadingView() { 
		pull_refresh_list.setVisibility(View.VISIBLE);
		mEmptyView=findViewById(R.id.empty); 
		loading_txt=(TextView)mEmptyView.findViewById(R.id.loading_txt);
		progressbar=mEmptyView.findViewById(R.id.progressbar);
		mEmptyView.setOnClickListener(this);
	}

	private void refreshData(boolean isFenye){
		new AsyncLoadData(isFenye).execute();
	}

	
	private class AsyncLoadData extends AsyncTask<Void, Void, LoveGoods>{
	    boolean isFenye;
	 
		AsyncLoadData(boolean isFenye){
			 this.isFenye=isFenye;
		}
	   
		@Override
		protected LoveGoods doInBackground(Void... params) {
			if(isFenye)
			{
				if(!hasNext)
				{
					// With no next page, the offset takes the adapter's start and no request is
					// made, so the result step receives null.
					start=mAdapter.start;
					return null;  //当没有下一页时直接返回null
				}
				// Example: start 0 and adapter start 0 give a request at offset 20; the adapter's
				// start is then cleared so it is added only once.
				start+=mAdapter.start+20;
				mAdapter.start=0;
			}
			return loveService.getLoveGoodsList(start);
		}

		
		@Override
		protected void onPostExecute(LoveGoods result) {
			super.onPostExecute(result);
			pull_refresh_list.onRefreshComplete();
			// Only a non-empty result hides the empty view and updates the list. A null or empty
			// result, or one without a list, keeps the rows already shown.
			if(result!=null && result.list!=null && result.list.size()>0)
			{
				YokaLog.d(TAG, "mEmptyView.getVisible is "+(mEmptyView.getVisibility()==View.VISIBLE)+"loadingtxt.visible is "+(loading_txt.getVisibility()==View.VISIBLE)+"progressbar.visible is "+(progressbar.getVisibility()==View.VISIBLE));
				mEmptyView.setVisibility(View.GONE);
				loading_txt.setVisibility(View.GONE);
				progressbar.setVisibility(View.GONE);
				pull_refresh_list.setVisibility(View.VISIBLE);
				if(isFenye)
				lovegoodsList.addAll(result.list);
				else
				lovegoodsList=result.list;
				// hasNext changes only on a non-empty response; a null or empty response keeps the
				// previous value, and the else branch below depends on that.
				hasNext=result.next;
				mAdapter.setData(lovegoodsList);       
				mAdapter.notifyDataSetChanged();
			}else
			{//加载更多和加载第一次为空的情况
				// A pull-up when the last response said there is no further page only gets a
				// toast, because hasNext kept that earlier value.
				if(isFenye && !hasNext)
				ToastUtil.showToast(mActivity, R.string.have_not_more_data, true);
				if(isFenye && hasNext && result==null)
				start-=20;//加载失败时退回偏移量，下次上拉重新请求这一页
			    loading_txt.setVisibility(View.VISIBLE);
			    loading_txt.setText("您还没有收藏东西\n  赶快去逛吧吧~");
			    progressbar.setVisibility(View.GONE);
			}

		}
		   
   }
   
   
	/**
	 *监听刷新或加载事件 
	 */
	private void setRefreshListener(){
		 pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(), 
							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					start=0;
					refreshData(false);//false为刷新
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshData(true);
				}
	     });  
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty:
			// Tapping the empty view retries from offset 0 and shows the spinner in place of the
			// message.
			start=0;
			hideNodataDefaultTxt();//隐藏无数据时显示的默认文字
			loading_txt.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
			refreshData(false);
			break;
		case R.id.dingdan:
			IntentUtil.activityForward(mActivity, MyOrderActivity.class, null, false);
			break;
		case R.id.qianbao:
			IntentUtil.activityForward(mActivity, MyYouhuiquanActivity.class, null, false);
			break;
		case R.id.gouwu:

			IntentUtil.activityForward(mActivity, GouwucheActivity.class, null, false);
			break;
		case R.id.my_like://我的喜欢（宫格）
			IntentUtil.activityForward(mActivity, MyLikeActivity.class, null, false);
			break;

		default:
			break;
		}
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The size check stops a tap that comes before any data from indexing an empty list;
		// position counts one row ahead of the data, so item n is at position n+1.
		if(lovegoodsList!=null && lovegoodsList.size()>0)
		{
			Bundle bundle=new Bundle();  
			bundle.putString("goods_id", lovegoodsList.get(position-1).goods_id);
			IntentUtil.activityForward(mActivity, GoodsDetailActivity.class, bundle, false);   
		}
	}
	
	private void inItView(){
		findViewById(R.id.dingdan).setOnClickListener(this);
		findViewById(R.id.qianbao).setOnClickListener(this);  
		findViewById(R.id.root).setOnClickListener(this);//防止穿透
		findViewById(R.id.gouwu).setOnClickListener(this);
		findViewById(R.id.my_like).setOnClickListener(this);
	}

	
	public static Date getNowDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        formatter.format(currentTime);
        return currentTime;
    }

}
