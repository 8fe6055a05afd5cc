/*
 * Shows the user's liked goods in a pull-to-refresh grid, fetched a page at a time by a background
 * task from LoveJsonService. Pulling down resets the offset to 0 and replaces the list. Pulling up
 * appends the next page, but only while the last non-empty response reported more data. The fields
 * start, hasNext and lovegoodsList carry paging state from one task to the next, and item taps
 * index into lovegoodsList to open the goods detail screen. A scroll listener passes the busy
 * state to the image loader and redraws the grid once scrolling stops.
 */
package com.renlaren.glasses.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.LoveGoods;
import com.renlaren.glasses.model.LoveGoodsItem;
import com.renlaren.glasses.net.service.LoveJsonService;
import com.renlaren.glasses.ui.adapter.MyLikeAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;

public class MyLikeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private LoveJsonService loveService;
	private MyLikeAdapter mAdapter;
	
	private PullToRefreshGridView pull_refresh_grid;
	private View mEmptyView;
	private TextView loadingtxt;
	private View progressbar;
	
	/**
	 * Offset sent with the next request; 0 means the first page.
	 */
	private int start = 0;
	int key=0;
	
	private ArrayList<LoveGoodsItem> lovegoodsList = new ArrayList<LoveGoodsItem>();
	/**
	 * True while the grid is dragged or flung; forwarded to mImgLoad.
	 */
	private boolean mBusy = false;
	/**
	 * Taken from the last non-empty response and checked before another page is requested.
	 */
	private boolean hasNext = false;
	private GridView gridView;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_like);
		loveService = new LoveJsonService(mActivity);
		initView();
		setOnScrowListener();
		// The first load is not a page load, so it uses the current start of 0 and replaces the
		// list.
		refreshData(false);
	}
	
	private void setOnScrowListener(){
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging count as busy; any other state, such as idle,
				// clears the flag and redraws the cells through notifyDataSetChanged.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mBusy = true;
				} else {
					mBusy = false;
					mAdapter.notifyDataSetChanged();
				}
				mImgLoad.setBusy(mBusy);
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				YokaLog.d("listview==","gridView==firstVisibleItem is "+firstVisibleItem+",visibleItemCount is "+visibleItemCount+",totalItemCount is "+totalItemCount);
			}
		});
	}
	
	private void initView(){
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.my_like);
		hideRightBtn();

		pull_refresh_grid=(PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		gridView=pull_refresh_grid.getRefreshableView();
		gridView.setAdapter(mAdapter = new MyLikeAdapter(mActivity,mImgLoad,key));
		setMode();
		setFirstLoadingView();
		pull_refresh_grid.setOnItemClickListener(this);
		setRefreshListener();
	}
	
	private void setMode(){
		// Network is checked once here; when offline both pull directions are disabled, so only
		// the initial load runs.
		if(NetworkUtil.isConnected(mActivity)){
			pull_refresh_grid.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			pull_refresh_grid.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	private void setFirstLoadingView(){
		// Shows the refresh indicator at once; onPostExecute ends it with onRefreshComplete.
		pull_refresh_grid.setRefreshing(true);								
		mEmptyView = findViewById(R.id.empty);
		pull_refresh_grid.setEmptyView(mEmptyView);
		mEmptyView.setOnClickListener(this);
		loadingtxt = (TextView)mEmptyView.findViewById(R.id.loading_txt);
		progressbar=mEmptyView.findViewById(R.id.progressbar);
	}
	private void refreshData(boolean isFenye){
		new AsyncLoadData(isFenye).execute();
	}
	
	 private void setRefreshListener(){
		 pull_refresh_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Resetting before the task starts makes the non-paging request fetch from
					// offset 0.
					start = 0;
					refreshData(false);	
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					refreshData(true);
				}
		 });
	 }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class AsyncLoadData extends AsyncTask<Void, Void, LoveGoods>{
         boolean isFenye;
         AsyncLoadData(boolean isFenye){
        	 this.isFenye=isFenye;
         }
		@Override
		protected LoveGoods doInBackground(Void... params) {
			
			// With hasNext true, start advances by the adapter's start value plus 20, e.g. 0 + 0 +
			// 20 = 20, and the adapter's value is zeroed so it is added only once. Without a next
			// page no request is made, and the null result leads to the toast in onPostExecute.
			if(isFenye){
				if(hasNext){
					start = start +mAdapter.start+20;
					mAdapter.start=0;
				}else{
					start=mAdapter.start;
					return null;
				}
			}
			return loveService.getLoveGoodsList(start);
				
		}

		@Override
		protected void onPostExecute(LoveGoods result) {
			super.onPostExecute(result);
			pull_refresh_grid.onRefreshComplete();
			// hasNext is updated only by a non-empty response. An empty page leaves the previous
			// value in place. A response without a list shows the "no likes" text.
			if(result!=null && (result.list==null || result.list.size()>=1)){
				if(result.list == null){
					loadingtxt.setText("您还没有喜欢的商品喔");
					progressbar.setVisibility(View.GONE);
				}else{
					if(isFenye){
						lovegoodsList.addAll(result.list);
					}else{
						// A refresh takes the response list itself rather than copying it, so
						// later pages are appended to that same list.
						lovegoodsList = result.list;
					}
					mAdapter.setData(lovegoodsList);
					mAdapter.notifyDataSetChanged();
					hasNext = result.next;
				}
			}else{
				// Only an initial or pull-down load that returns nothing or an empty list swaps
				// the loading text for the no-likes image and text.
				if(!isFenye){
					loadingtxt.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					setNodataDefaultImg(R.drawable.nolikeback, null);
					setNodataDefaultTxt(R.string.my_like_back);
					showNodataDefaultTxt();
				}
				if(isFenye && (!hasNext)){
					ToastUtil.showToast(mActivity, R.string.have_not_more_data, true);	
				}
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
	    // Position is used directly as an index into lovegoodsList, which backs the adapter.
	    bundle.putString("goods_id", lovegoodsList.get(position).goods_id);
		IntentUtil.activityForward(mActivity, GoodsDetailActivity.class,bundle,false);
	}
	@Override
	public void finish() {
		super.finish();
		boolean isClickedLiked = mAdapter.isClickedLiked;
	}
}
