/*
 * Loads a paged list of entries from YouhuiquanJsonService with the "valid" filter and shows them
 * in a pull-to-refresh list that can be pulled at both ends. initView wires up the adapter, the
 * empty view and the refresh listener, then starts the first load. Pulling down resets page to 1
 * and replaces the list; pulling up appends the next page. Each load runs in an AsyYouxiao task,
 * whose onPostExecute advances page and copies the server's next flag into hasNext. Later page
 * loads check hasNext before calling the service.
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
import com.renlaren.glasses.utils.YokaLog;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class YouhuiquanYouxiaoFg extends YouhuiquanBaseFg {
	
	private final static String TAG = "YouhuiquanYouxiaoFg";
	private YouhuiquanJsonService youhuiquanService;
	protected PullToRefreshListView youhuiquan_pull_list;
	/**
	 * Next page to request: it starts at 1, is reset on pull-down, and is incremented only after a
	 * non-empty result.
	 */
	private int page = 1;
	private ArrayList<YouhuiquanItem> list = new ArrayList<YouhuiquanItem>();
	private YouhuiquanAdapter mAdapter;
	/**
	 * With page above 1 and this false, the background step returns null without making a request.
	 */
	private boolean hasNext = false;
	private View mEmptyView;	
	private TextView loadingtxt;
	private View progressbar;

	@Override
	protected void initView(){
		youhuiquanService = new YouhuiquanJsonService(mActivity);
		youhuiquan_pull_list = (PullToRefreshListView)findViewById(R.id.youhuiquan_pull_list);
		mAdapter = new YouhuiquanAdapter(mInflater);
		youhuiquan_pull_list.getRefreshableView().setAdapter(mAdapter);
		setViewMode();
		setRefreshListener();
		// The first load is not paged, so an empty result shows the empty view's default image and
		// text rather than a toast.
		refreshData(false);
	}
	
	@Override
	protected int setContentView() {
		return R.layout.youhuiquan_listview;
	}

	
	private void setViewMode() {
		// BOTH turns on pull-down (reload from page 1) and pull-up (next page).
		youhuiquan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		mEmptyView = findViewById(R.id.empty);
		youhuiquan_pull_list.setEmptyView(mEmptyView);
		loadingtxt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
		progressbar = mEmptyView.findViewById(R.id.progressbar);
	}
	private void refreshData(boolean isFenye) {
			new AsyYouxiao(isFenye).execute();
	}

	private void setRefreshListener() {
		youhuiquan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before starting the task, so doInBackground asks for page 1 and the
				// hasNext guard, which needs page > 1, cannot skip it.
				page = 1;
				refreshData(false);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData(true);
			}

		});
	}
	private class AsyYouxiao extends AsyncTask<Void, Void, Youhuiquan>{
		boolean isFenye;
		AsyYouxiao(boolean isFenye){
			this.isFenye = isFenye;
		}
		@Override
		protected Youhuiquan doInBackground(Void... params) {
			// For example, after page 1 loads with next false, page is 2, so a pull-up returns
			// null here and onPostExecute shows the no-more-data toast.
			if(!hasNext && page > 1){
				return null;
			}
			return youhuiquanService.getYouhuiquanInfo("valid",page);
		}
		
		@Override
	    protected void onPostExecute(Youhuiquan result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			// Called before the result is checked, so the refresh header closes on empty loads
			// too.
			youhuiquan_pull_list.onRefreshComplete();	
			if( result == null || result.list.size() < 1){
				if (!isFenye) {
					YokaLog.d(TAG, "onPostExecute()==");
					loadingtxt.setVisibility(View.GONE);
					showNodataDefaultTxt();
					setNodataDefaultImg(R.drawable.noyouhuiquan_back,null);
					setNodataDefaultTxt(R.string.myyouhuiquan_back);
				}
				hasNext = false;
				if (isFenye) {
					ToastUtil.showToast(mActivity, R.string.have_not_more_data, true);
				}
				return;
			}
			
			if( result.list != null){
				hasNext = result.next;
				// Page only moves on a non-empty result, so an empty page load leaves it unchanged
				// for the next pull.
				page ++ ;
				if (isFenye) {
					list.addAll(result.list);
				} else {
					// A non-paged load replaces the list, dropping any pages appended earlier.
					list = result.list;
				}
				mAdapter.setData(list);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
