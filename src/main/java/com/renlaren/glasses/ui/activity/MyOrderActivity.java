/*
 * Hosts five order-status fragments in a FragmentTabHost whose own tab widget is hidden, so a row
 * of custom indicator layouts drives switching instead. Each indicator's index in tabsId matches
 * the order in which its fragment is added, and that index is stored as the view's tag. The field
 * now mirrors the current tab so setTab can move the selected highlight from the old indicator to
 * the new one. The right button opens the shipping address screen.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import com.renlaren.glasses.R;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.ui.adapter.WaitingPayAdapter;
import com.renlaren.glasses.ui.fragment.HaveCancleOrderFg;
import com.renlaren.glasses.ui.fragment.HaveFahuoFg;
import com.renlaren.glasses.ui.fragment.HaveFinishedOrderFg;
import com.renlaren.glasses.ui.fragment.WaitingFahuoFg;
import com.renlaren.glasses.ui.fragment.WaitingPayFg;
import com.renlaren.glasses.utils.IntentUtil;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG="MyOrderActivity";
	private MyOrderJsonService myOrderService;
	private PullToRefreshListView myorder_pull_list;
	private WaitingPayAdapter mAdapter;
	/**
	 * Index of the shown tab; starts at 0 and is updated by the tab-change listener.
	 */
	private int now;
	private int next;
	
	private FragmentTabHost mTabHost = null;
	
	//标签
	private String specLabel[]={"待付款","待发货","已发货","已完成","已取消"};
	private Button rightImg;
	
	/**
	 * Indicator layouts in tab order; position i selects tab i.
	 */
	int[] tabsId={
			R.id.tab1ll,
			R.id.tab2ll,
			R.id.tab3ll,
			R.id.tab4ll,
			R.id.tab5ll
	};
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_order);
		myOrderService = new MyOrderJsonService(mActivity);
		mImgLoad.setDrawableBg(false);
		rightImg = (Button) findViewById(R.id.rightImg);
		rightImg.setVisibility(View.GONE);
		initView();
	}
	
	private void initView(){
		setLeftBtnBg(R.drawable.bt_back3, this);
		setCentreTextView(R.string.wo_de_dingdan);
		setRightBtnText(R.string.shouhuo_address_adminastr , this);
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		
        mTabHost.setup(mActivity, getSupportFragmentManager(), R.id.realtabcontent);
      
        //每个标签对应一个fragment
		mTabHost.addTab(mTabHost.newTabSpec(specLabel[0]).setIndicator(""),WaitingPayFg.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(specLabel[1]).setIndicator(""),WaitingFahuoFg.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(specLabel[2]).setIndicator(""),HaveFahuoFg.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(specLabel[3]).setIndicator(""),HaveFinishedOrderFg.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(specLabel[4]).setIndicator(""),HaveCancleOrderFg.class, null);
		// now is still 0 here, so the first fragment is shown, matching the indicator selected in
		// setClickListener.
		mTabHost.setCurrentTab(now);
		mTabHost.getTabWidget().setVisibility(View.GONE);
		setClickListener();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
                now = mTabHost.getCurrentTab();
            }        
        });
	}	
	
	private void setClickListener(){
		final View rootView = findViewById(R.id.main_radio);
		for(int i=0;i<tabsId.length;i++){
			ViewGroup indicator = (ViewGroup)rootView.findViewById(tabsId[i]);
			// Only the first indicator starts highlighted, in line with the initial tab.
			if(i == 0){
				indicator.setSelected(true);
			}else{
				indicator.setSelected(false);
			}
			indicator.setTag(i);
			indicator.setOnClickListener(this);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightImg:
			IntentUtil.activityForward(mActivity, ShouhuoAddreAdminActivity.class, null, false);
			break;
		default:
			// Any other click is treated as a tab indicator and must carry the Integer tag set in
			// setClickListener.
			setTab(v);
			break;
		}
	}
	
	private void setTab(View v){
		int position = (Integer)v.getTag();
		// The highlight moves before setCurrentTab because now still holds the old index until
		// onTabChanged updates it; tapping the current tab changes nothing except through the call
		// below.
		if(position != now ){
			findViewById(tabsId[position]).setSelected(true);
			findViewById(tabsId[now]).setSelected(false);
		}
		mTabHost.setCurrentTab(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
