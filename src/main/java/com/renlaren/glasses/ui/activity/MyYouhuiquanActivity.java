/*
 * Shows the user's coupons in two fragments, currently usable and already used, inside a
 * FragmentTabHost with its tab widget hidden. Two custom layouts act as a segmented switch: a
 * click selects the tab by its tag in specLabel, then sets the selected state, background and text
 * color of both halves. The active half gets the non-white background and white text, and the
 * other a white background with light blue text. The back button closes the screen.
 */
package com.renlaren.glasses.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.ui.fragment.YouhuiquanHistroyFg;
import com.renlaren.glasses.ui.fragment.YouhuiquanYouxiaoFg;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

/**
 * 优惠券
 */
public class MyYouhuiquanActivity extends BaseActivity implements View.OnClickListener {
	private MyOrderJsonService myOrderService;
	private PullToRefreshListView myorder_pull_list;
	private LinearLayout tab1ll;
	private LinearLayout tab2ll;
	private FragmentTabHost mTabHost = null;
	
	//一个Tab页面的指示器
	private View indicator = null;
	private TextView leftLayout_TextView, RightLayout_TextView;
	//标签
	private String specLabel[]={"现在能用","已经用过"};
	
	int[] tabsId={R.id.tab1ll, R.id.tab2ll};
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_youhuiquan);
		myOrderService = new MyOrderJsonService(mActivity);
		initView();
	}
	
	private void initView(){
		setLeftBtnBg(R.drawable.bt_back3, this);
		TextView Center_TextView = (TextView) findViewById(R.id.textview_GouMai);
		Center_TextView.setText(R.string.wo_de_youhuiquan);
		hideRightBtn();
		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		leftLayout_TextView = (TextView) findViewById(R.id.leftLayout_TextView);
		RightLayout_TextView = (TextView) findViewById(R.id.RightLayout_TextView);
        mTabHost.setup(mActivity, getSupportFragmentManager(), R.id.realtabcontent);
      
        //每个标签对应一个fragment
		mTabHost.addTab(mTabHost.newTabSpec(specLabel[0]).setIndicator(""),YouhuiquanYouxiaoFg.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(specLabel[1]).setIndicator(""),YouhuiquanHistroyFg.class, null);
		
		// Tags from specLabel identify the tabs, so onClick switches with the same strings.
		mTabHost.setCurrentTabByTag(specLabel[0]);
		mTabHost.getTabWidget().setVisibility(View.GONE);
		setClickListener();
	}	
	
	/**
	 * Sets only the selected state; backgrounds and text colors stay as the layout defines them
	 * until the first click restyles them.
	 */
	private void setClickListener() {
		tab1ll = (LinearLayout) findViewById(R.id.tab1ll);
		tab1ll.setOnClickListener(this);
		tab1ll.setSelected(true);
		tab2ll = (LinearLayout) findViewById(R.id.tab2ll);
		tab2ll.setOnClickListener(this);
		tab2ll.setSelected(false);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.tab1ll:
			// Each case sets both halves, so the result does not depend on the previous state.
			mTabHost.setCurrentTabByTag(specLabel[0]);
			tab2ll.setSelected(false);
			tab1ll.setSelected(true);
			tab1ll.setBackgroundResource(R.drawable.left_corner_bg);
			leftLayout_TextView.setTextColor(Color.WHITE);
			tab2ll.setBackgroundResource(R.drawable.right_corner_white_bg);
			RightLayout_TextView.setTextColor(getResources().getColor(R.color.light_blue));
			break;
		case R.id.tab2ll:
			mTabHost.setCurrentTabByTag(specLabel[1]);
			tab1ll.setSelected(false);	
			tab2ll.setSelected(true);	
			tab1ll.setBackgroundResource(R.drawable.left_corner_white_bg);
			leftLayout_TextView.setTextColor(getResources().getColor(R.color.light_blue));
			tab2ll.setBackgroundResource(R.drawable.right_corner_bg);
			RightLayout_TextView.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

}
