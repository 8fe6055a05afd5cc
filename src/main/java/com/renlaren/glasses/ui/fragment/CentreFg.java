/*
 * Main tab screen: a FragmentTabHost holds three child fragments, LiwudianFg, WoFg and MoreFg,
 * with its own tab widget hidden. A row of three custom view groups acts as the tab bar. A tap on
 * one of them goes through setTab, which updates the selected look and switches the host. The
 * host's listener then sets the sliding menu's touch mode and stores the new index in now.
 * initView also registers a receiver for the "more" broadcast, which onDestroy unregisters, and
 * reads coupon counts from a cached service call.
 */
package com.renlaren.glasses.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renlaren.glasses.R;
import com.renlaren.glasses.net.service.YouhuiquanJsonService;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.Map;

public class CentreFg extends SlidingBaseFragment implements View.OnClickListener,Handler.Callback {
	
	private static final String TAG = "CentreFg";
	private FragmentTabHost mTabHost;
	private int now;
	private int next;
	/**
	 * Tab tags in display order. The change listener compares the new tag against "yanjing", the
	 * first one.
	 */
	private String[] tags = {"yanjing","wo","more"};
	/**
	 * Ids of the custom tab views, in the same order as tags, so index i means the same tab in
	 * both arrays.
	 */
	private int[] tabsId = { R.id.tab1ll,R.id.tab2ll,R.id.tab3ll};
	private Handler mHandler;
	
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_tabs;
	}

	@Override
	protected void initView() {
		registerReceiver();
		mHandler = new Handler(this);
		initV();
		// The host is set up only while mTabHost is null, so running initView again on the same
		// instance does not add the tabs twice.
		if (mTabHost == null)
		{
			mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
			mTabHost.setup(mActivity, getChildFragmentManager(),
					R.id.realtabcontent);
			mTabHost.addTab(spec=mTabHost.newTabSpec(tags[0]).setIndicator(""),
		                LiwudianFg.class, null);
			mTabHost.addTab(spec=mTabHost.newTabSpec(tags[1]).setIndicator(""),
		                WoFg.class, null);
			mTabHost.addTab(mTabHost.newTabSpec(tags[2]).setIndicator(""),
		                MoreFg.class, null);
			
			// No listener is attached while the starting tab is chosen from now (0 at first), so
			// that selection does not touch the sliding menu. The listener set below handles every
			// later change.
			mTabHost.setOnTabChangedListener(null);
			mTabHost.setCurrentTab(now);
			mTabHost.getTabWidget().setVisibility(View.GONE);
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onTabChanged(String tabId) {
					SlidingMenu sm = mActivity.getSlidingMenu();
					// 只有第一个标签页允许全屏滑出侧边菜单
					if ("yanjing".equals(tabId))
					{
						sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					} else {
						sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					}
					now = mTabHost.getCurrentTab();
				}
			});
		}
	}
	private TabHost.TabSpec spec;
	
	private void initV(){
		initTabState();
		YouhuiquanJsonService youhuiquanService = new YouhuiquanJsonService(mActivity);
		youhuiquanService.setNeedCach(true);
		Map<String,Object> youhuiquancountMap = youhuiquanService.getYouhuiquanCount();
		  if (youhuiquancountMap != null) {
			  String coupon_cnt = (String)youhuiquancountMap.get("coupon_cnt");
			  String count = (String)youhuiquancountMap.get("count");
			  int nextcount = 0;
			  int boolcount = 0;
			  // A missing or empty count counts as 0, and parseInt throws NumberFormatException
			  // for text that is not an integer. With coupon_cnt "2" and count "3", the total is
			  // 5.
			  if( StringUtil.checkStr(coupon_cnt))
			    	 nextcount = Integer.parseInt(coupon_cnt);
			  if( StringUtil.checkStr(count))
			    	boolcount = Integer.parseInt(count);
			  int totalCount = nextcount + boolcount;
		  }
	}
	
	private void initTabState()
	{
		View rg = findViewById(R.id.main_radio);
		for(int i=0; i < tabsId.length; i++)
		{
			ViewGroup vg = (ViewGroup) rg.findViewById(tabsId[i]);
			if (i == 0)
				vg.setSelected(true);
			else vg.setSelected(false);
			// setTab reads this index back from the tag to find the matching tab.
			vg.setTag(i);
			vg.setOnClickListener(this);
		}
	}
	
	private void setTab(View v)
	{

		int i = (Integer) v.getTag();
		YokaLog.d(TAG, "setTab()==i is "+i+",now is "+now);
		// Selected flags are swapped only when the tab actually changes. now is not updated here;
		// the tab-change listener updates it after setCurrentTab.
		if (i != now){
			findViewById(tabsId[i]).setSelected(true);
			findViewById(tabsId[now]).setSelected(false);
		}
		mTabHost.setCurrentTab(i);
	}

	@Override
	public void onClick(View v) {
		setTab(v);
	}
	
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			YokaLog.d("MoreFGRECIVER", "GoodsDetail==onReceive() is "+intent.getAction());
			// Only the "more" action is registered. It becomes an empty message with what 7,
			// posted to mHandler and handled later by handleMessage.
			if("more".equals(intent.getAction())){
				mHandler.sendEmptyMessage(7);
			}
		}
		
	};
	
	private Receiver mReceiver;
	private void registerReceiver() {
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("more");
		mActivity.registerReceiver(mReceiver, filter);		
	}
	
	private void unRegisterReceiver() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistering pairs with the registration in initView. The null check and reset make a
		// second call do nothing.
		unRegisterReceiver();	
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message, including what 7 from the receiver, returns false, so the Handler falls
		// back to its own handleMessage.
		switch(msg.what)
		{
		default:
			return false;
		}
	}

}
