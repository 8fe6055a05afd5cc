/*
 * Runs the main goods list. initView registers this fragment as the host's listener for filters,
 * the right menu and search, and registers a broadcast receiver. It builds a pull-to-refresh list
 * with a banner pager as header, loads the intent's query or the default list, and loads the
 * banners. The current query lives in queryParams, keyword and rightParams; every entry point
 * resets or replaces them and then calls loadFirstPage. Each AsyncLoadData captures the query when
 * it is created, so a load already running keeps its own parameters.
 */
package com.renlaren.glasses.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.constants.GlobalFlag;
import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.db.service.BarTimeService;
import com.renlaren.glasses.model.Bars;
import com.renlaren.glasses.model.BarsItem;
import com.renlaren.glasses.model.GoodsInfo;
import com.renlaren.glasses.model.GoodsInfoItem;
import com.renlaren.glasses.net.service.BarsJsonService;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.ui.activity.GoodsDetailActivity;
import com.renlaren.glasses.ui.activity.SearchActivity;
import com.renlaren.glasses.ui.activity.SlidingPresentshopActivity;
import com.renlaren.glasses.ui.adapter.GoodsInfoBigAdapter;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.ParamsEncodeUtil;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.yoka.android.pulltorefresh.PullToRefreshBase;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 首页商品列表（第一个标签页）：顶部栏目图 + 商品列表，接收左右侧菜单的筛选、搜索
 */
public class LiwudianFg extends SlidingBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		SlidingPresentshopActivity.GoodsInfoListener, SlidingPresentshopActivity.RfgGoodsInfoListener,
		SlidingPresentshopActivity.SearchListener, Handler.Callback {

	private static final String TAG = "LiwudianFg";
	/**
	 * Page size for every request; hasNext comes from the server rather than from comparing a
	 * page's size with this.
	 */
	private static final int PAGE_SIZE = 10;

	private PullToRefreshListView pull_refresh_list;
	private GoodsInfoBigAdapter mAdapter;
	private ArrayList<GoodsInfoItem> goodsList = new ArrayList<GoodsInfoItem>();
	private JsonDataService mJsonService;
	private View mEmptyView;
	private TextView loading_txt;
	private View progressbar;
	private View topbar_layout;
	private ViewPager bar_viewpager;
	private Handler barHandler;
	private Receiver mReceiver;

	/**
	 * The last page that loaded successfully; only AsyncLoadData.onPostExecute changes it, so a
	 * failed pull-up retries the same next page.
	 */
	private int page = 1;
	private boolean hasNext = false;
	/** 当前列表的条件：菜单/栏目/左侧筛选的参数，搜索关键字，右侧排序筛选的参数 */
	private String queryParams;
	private String keyword;
	private String rightParams;
	/** 当前列表是否来自左侧筛选 */
	private boolean isLeftSaixuan = false;

	@Override
	protected int setContentView() {
		return R.layout.liwudian_fg;
	}

	@Override
	protected void initView() {
		mJsonService = new JsonDataService(mActivity);
		barHandler = new Handler(this);
		mActivity.setGoodsInfoListener(this);
		mActivity.setRfgGoodsInfoListener(this);
		mActivity.setSearchListener(this);
		registerReceiver();

		findViewById(R.id.fenlei_txt).setOnClickListener(this);
		findViewById(R.id.search_txt).setOnClickListener(this);
		setRightTextView("排序", this);

		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH allows pulling down to reload page 1 and pulling up for the next page.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		mEmptyView = findViewById(R.id.empty);
		loading_txt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
		progressbar = mEmptyView.findViewById(R.id.progressbar);
		mEmptyView.setOnClickListener(this);
		// The empty view also serves as the status area: it shows the spinner, the error or
		// no-result text, and a tap on it reloads.
		pull_refresh_list.setEmptyView(mEmptyView);

		ListView listview = pull_refresh_list.getRefreshableView();
		// The banner header is not selectable and shifts list positions, which onItemClick
		// corrects.
		listview.addHeaderView(initTopBar(listview), null, false);
		mAdapter = new GoodsInfoBigAdapter(mActivity, mImgLoad);
		mAdapter.setData(goodsList);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		setRefreshListener();

		// WebviewActivity 的 search? 链接带着 queryParams、title 打开主页面
		Bundle extras = mActivity.getIntent().getExtras();
		if (extras != null && extras.containsKey("queryParams")) {
			showGoodsInfo(extras);
		} else {
			setCentreTextView(getString(R.string.app_name));
			refreshData(false);
		}
		new AsyncLoadBars().execute();
	}

	private View initTopBar(ListView listview) {
		View view = mInflater.inflate(R.layout.liwudian_top_bar, listview, false);
		topbar_layout = view.findViewById(R.id.topbar_layout);
		bar_viewpager = (ViewPager) view.findViewById(R.id.bar_viewpager);
		int width = ScreenUtil.getWidth(mActivity);
		// topbar 图片宽高按照 640*600
		bar_viewpager.setLayoutParams(new FrameLayout.LayoutParams(width, width * 600 / 640));
		return view;
	}

	private void setRefreshListener() {
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before reloading.
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData(true);
			}
		});
	}

	/**
	 * @param isFenye true加载下一页，false从第一页重新加载
	 */
	private void refreshData(boolean isFenye) {
		// Offline: ends the pull animation and shows the message in the empty view without sending
		// a request.
		if (!NetworkUtil.isConnected(mActivity)) {
			pull_refresh_list.onRefreshComplete();
			progressbar.setVisibility(View.GONE);
			loading_txt.setVisibility(View.VISIBLE);
			loading_txt.setText("没有可用的网络连接");
			return;
		}
		// Pull-up with no further page only ends the animation and shows a toast; hasNext is false
		// until a load reports more data.
		if (isFenye && !hasNext) {
			pull_refresh_list.onRefreshComplete();
			ToastUtil.showToast(mActivity, R.string.have_not_more_data, true);
			return;
		}
		// The next page is page+1, e.g. after page 2 has loaded a pull-up requests page 3.
		new AsyncLoadData(isFenye ? page + 1 : 1).execute();
	}

	/** 从第一页加载当前条件的商品 */
	private void loadFirstPage() {
		// Clears the old items first so they do not stay visible under a new query, and switches
		// the empty view to the spinner.
		goodsList.clear();
		mAdapter.notifyDataSetChanged();
		loading_txt.setVisibility(View.GONE);
		progressbar.setVisibility(View.VISIBLE);
		refreshData(false);
	}

	/**
	 * Joins the two parameter strings with &, or returns whichever one is set, e.g. "cat=3" and
	 * "sort=price" give "cat=3&sort=price"; when both are empty it returns rightParams.
	 */
	private String getParamsStr() {
		if (!StringUtil.checkStr(queryParams)) {
			return rightParams;
		}
		if (!StringUtil.checkStr(rightParams)) {
			return queryParams;
		}
		return queryParams + "&" + rightParams;
	}

	private class AsyncLoadData extends AsyncTask<Void, Void, GoodsInfo> {
		int loadPage;
		String paramsStr;
		String key;

		AsyncLoadData(int loadPage) {
			this.loadPage = loadPage;
			// Captured on the UI thread when the task is created, so later changes to the query
			// fields do not affect this request.
			this.paramsStr = getParamsStr();
			this.key = keyword;
		}

		@Override
		protected GoodsInfo doInBackground(Void... params) {
			return mJsonService.getGoodsList(loadPage, PAGE_SIZE, paramsStr, key, null);
		}

		@Override
		protected void onPostExecute(GoodsInfo result) {
			super.onPostExecute(result);
			// The fragment may have been detached during the load, so its views are left alone.
			if (!isAdded()) {
				return;
			}
			pull_refresh_list.onRefreshComplete();
			progressbar.setVisibility(View.GONE);
			// A failed load leaves the items, page and hasNext unchanged.
			if (result == null) {
				loading_txt.setVisibility(View.VISIBLE);
				loading_txt.setText("加载失败，点击重试");
				return;
			}
			page = loadPage;
			hasNext = result.next;
			// Page 1 replaces the list; this clear also covers pull-down reloads, which do not go
			// through loadFirstPage.
			if (loadPage == 1) {
				goodsList.clear();
				// 筛选条件交给右侧菜单
				if (result.filter != null) {
					// The filter is shared through GoodsData.filter; the broadcast only signals
					// the right menu to read it.
					GoodsData.filter = result.filter;
					mActivity.sendBroadcast(new Intent(ActionString.RIGHT_MENU_DATA));
				}
			}
			goodsList.addAll(result.list);
			mAdapter.notifyDataSetChanged();
			YokaLog.d(TAG, "AsyncLoadData==page is " + page + ",size is " + goodsList.size() + ",next is " + hasNext);
			if (goodsList.size() == 0) {
				loading_txt.setVisibility(View.VISIBLE);
				loading_txt.setText("没有找到相关商品");
			}
		}
	}

	/**
	 * 顶部栏目：取到数据后按图片建页面，保存栏目更新时间
	 */
	private class AsyncLoadBars extends AsyncTask<Void, Void, Bars> {
		@Override
		protected Bars doInBackground(Void... params) {
			BarsJsonService barsService = new BarsJsonService(mActivity);
			return barsService.getBarsInfo();
		}

		@Override
		protected void onPostExecute(Bars result) {
			super.onPostExecute(result);
			// With no banners, the pager gets no adapter and no update time is saved.
			if (!isAdded() || result == null || result.list == null || result.list.size() == 0) {
				return;
			}
			new BarTimeService(mActivity).saveData(result.utime);
			final ArrayList<BarsItem> bars = result.list;
			// The child fragment manager ties the banner pages to this fragment's lifecycle.
			bar_viewpager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// Every page gets the shared barHandler; a banner tap arrives in handleMessage
					// with what 11 and the BarsItem in obj.
					return new BarIamgeFragment(position, bars.get(position), topbar_layout, barHandler);
				}

				@Override
				public int getCount() {
					return bars.size();
				}
			});
		}
	}

	/** BarIamgeFragment 交给宿主的栏目：按栏目的search条件显示商品 */
	@Override
	public boolean handleMessage(Message msg) {
		// Only what 11 is handled; returning false lets the Handler pass any other message on to
		// its own handleMessage.
		if (msg.what == 11) {
			BarsItem item = (BarsItem) msg.obj;
			// A banner replaces the whole query: its search map becomes queryParams, while the
			// keyword, the right-menu params and the left-filter flag are cleared.
			queryParams = getQueryParams(item.search);
			keyword = null;
			rightParams = null;
			isLeftSaixuan = false;
			setCentreTextView(item.title);
			loadFirstPage();
			return true;
		}
		return false;
	}

	/**
	 * Builds key=value pairs joined by &, in the map's iteration order, passing only String values
	 * through ParamsEncodeUtil; {cid=5} gives "cid=5". A null or empty map gives null.
	 */
	private String getQueryParams(Map<String, Object> maps) {
		if (maps == null || maps.isEmpty()) {
			return null;
		}
		StringBuilder sbuild = new StringBuilder();
		for (Map.Entry<String, Object> map : maps.entrySet()) {
			Object value = map.getValue();
			sbuild.append(map.getKey()).append("=");
			sbuild.append(value instanceof String ? ParamsEncodeUtil.encodeParam((String) value) : value);
			sbuild.append("&");
		}
		// Drops the & left after the last entry; the map is non-empty here, so there is always one
		// to drop.
		sbuild.deleteCharAt(sbuild.length() - 1);
		return sbuild.toString();
	}

	/** 左侧菜单项（或网页search?链接）的商品列表 */
	@Override
	public void showGoodsInfo(Bundle bundle) {
		queryParams = bundle.getString("queryParams");
		keyword = null;
		rightParams = null;
		isLeftSaixuan = false;
		String title = bundle.getString("title");
		setCentreTextView(StringUtil.checkStr(title) ? title : getString(R.string.app_name));
		// Brings the center content into view after a side-menu choice.
		mActivity.showCenterContent();
		loadFirstPage();
	}

	/** 右侧菜单的排序、筛选 */
	@Override
	public void showRfgGoodsInfo(String params) {
		YokaLog.d(TAG, "showRfgGoodsInfo==params is " + params);
		// Stored before either branch, so the next load includes it wherever it is started.
		rightParams = params;
		// Only the LEFT_MENU_SAIXUAN broadcast sets this flag; every other entry point clears it.
		if (isLeftSaixuan) {
			// 在左侧筛选结果上排序：让左侧菜单重新提交筛选条件，收到后一起加载
			mActivity.sendBroadcast(new Intent(ActionString.LEFT_MENU_DATA));
		} else {
			loadFirstPage();
		}
	}

	@Override
	public void search(String content) {
		// A search drops every other condition; an empty keyword shows the app name as the title.
		keyword = content;
		queryParams = null;
		rightParams = null;
		isLeftSaixuan = false;
		setCentreTextView(StringUtil.checkStr(content) ? content : getString(R.string.app_name));
		loadFirstPage();
	}

	/** 详情页里改了喜欢状态，列表同步 */
	@Override
	public void compareLove(Intent intent) {
		// Applies a pending like change from GlobalFlag once, then clears isClickLike so that
		// later resumes skip it; the intent argument is not read, which is why onResume passes
		// null.
		if (GlobalFlag.isClickLike && StringUtil.checkStr(GlobalFlag.goods_id)) {
			mAdapter.setLiked(GlobalFlag.goods_id, GlobalFlag.isLike);
			mAdapter.notifyDataSetChanged();
			GlobalFlag.isClickLike = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter stays null until initView has run.
		if (mAdapter != null) {
			compareLove(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActionString.SEARCH_REQUEST_CODE && resultCode == ActionString.SEARCH_RESULT_CODE && data != null) {
			search(data.getStringExtra("keywords"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fenlei_txt:
			mActivity.showLeftContent();
			break;
		case R.id.rightTxt:
			mActivity.showRightContent();
			break;
		case R.id.search_txt:
			startActivityForResult(new Intent(mActivity, SearchActivity.class), ActionString.SEARCH_REQUEST_CODE);
			break;
		case R.id.empty:
			loadFirstPage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count the header views, so their number is subtracted, and taps outside
		// the item range, such as on the banner, are ignored.
		int index = position - pull_refresh_list.getRefreshableView().getHeaderViewsCount();
		if (index >= 0 && index < goodsList.size()) {
			Bundle bundle = new Bundle();
			bundle.putString("goods_id", goodsList.get(index).goods_id);
			IntentUtil.activityForward(mActivity, GoodsDetailActivity.class, bundle, false);
		}
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			YokaLog.d(TAG, "onReceive()==action is " + action);
			String center_text = intent.getStringExtra("center_text");
			// The left filter replaces queryParams and the keyword but keeps rightParams, so an
			// active sort stays applied. It also sets the flag that showRfgGoodsInfo checks.
			if (ActionString.LEFT_MENU_SAIXUAN.equals(action)) {
				queryParams = intent.getStringExtra("left_params");
				keyword = null;
				isLeftSaixuan = true;
				setCentreTextView(StringUtil.checkStr(center_text) ? center_text : getString(R.string.app_name));
				loadFirstPage();
			} else if (ActionString.SEARCH_CONTENT.equals(action)) {
				// A broadcast search goes through the same reset as a direct search.
				search(intent.getStringExtra("search_params"));
			}
		}
	}

	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionString.LEFT_MENU_SAIXUAN);
		filter.addAction(ActionString.SEARCH_CONTENT);
		// Registered on the activity, so onDestroy must unregister it or the receiver leaks.
		mActivity.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			// Nulled so that a second onDestroy does not unregister again, which would throw
			// IllegalArgumentException.
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}
}
