/*
 * Shows one top-bar banner image and opens the page its BarsItem points to when the image is
 * tapped. The position, item, surrounding layout and host Handler come in through the constructor
 * and are kept in fields. initView sizes the image to the screen width and starts loading it.
 * onClick passes the item to forwardPage, which picks the action from barsItem.target.
 */
package com.renlaren.glasses.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.BarsItem;
import com.renlaren.glasses.ui.activity.GoodsDetailActivity;
import com.renlaren.glasses.ui.activity.WebviewActivity;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.Map;

/**
 * TOPBAR 圖片fragment 
 */
@SuppressLint("ValidFragment")
public class BarIamgeFragment extends BaseFragment implements View.OnClickListener{
	
	private static final String TAG = "BarIamgeFragment";
	
	BarsItem barsItem;
	Handler mHandler;
	View topbar_layout;
	private  int pos;
	
	public BarIamgeFragment(int pos,BarsItem barsItem,View topbar_layout,Handler mHandler){
		super();
		this.barsItem = barsItem;
		this.topbar_layout = topbar_layout;
		this.mHandler = mHandler;
		this.pos = pos;
	}
	
	@Override
	protected void initView() {
		
		ImageView top_bar_img = (ImageView) findViewById(R.id.top_bar_img);
		int width = ScreenUtil.getWidth(mActivity);
		/** 
		 * topbar 图片宽高按照 640*600 设置
		 */		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,  width*600/640);
		// Height is width*600/640 with integer division, so a 1080-pixel-wide screen gives
		// 1080*600/640 = 1012 pixels.
		top_bar_img.setLayoutParams(params);
		mImgLoad.setExternView(topbar_layout);
		mImgLoad.setDrawableBg(true);
        mImgLoad.loadImg(top_bar_img, barsItem.img, R.drawable.default_grid);	
		top_bar_img.setOnClickListener(this);
	}

	@Override
	protected int setContentView() {
		return R.layout.top_bar_fragment;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.top_bar_img://topbar 
			// With a null item, a tap does nothing.
			if (barsItem!=null) {
				String s = "{idx:"+pos+",item:"+barsItem.bar_id;
				   //activity 页面跳转
					forwardPage(barsItem);
			}
		}
	}
	/**
	 * Values of barsItem.target. Any other value reaches the default branch and does nothing.
	 */
	private static final int GOODS_INFO_PAGE = 1;
	private static final int WEB_PAGE = 2;
	private static final int GOODS_DETAIL_PAGE = 3;
	
	private void forwardPage(BarsItem barsItem) {
		YokaLog.d(TAG, "forwardPage（）==barsItem.target is "+barsItem.target);
		switch (barsItem.target) {
		case GOODS_INFO_PAGE: {
			/**
			 * 交由宿主的 Handler 处理
			 */
			Message msg = new Message();
			// The host Handler receives what 11 with the BarsItem as obj, so mHandler must be
			// non-null for this target.
			msg.what = 11;
			msg.obj = barsItem;
			mHandler.sendMessage(msg);
		}
			break;

		case WEB_PAGE: {
			Bundle bundle = new Bundle();
			// The web page reads the item's url under the key "weburl".
			bundle.putString("weburl", barsItem.url);
			IntentUtil.activityForward(mActivity, WebviewActivity.class, bundle, false);
		}
			break;
		case GOODS_DETAIL_PAGE:{
			
			Bundle bundle = new Bundle();
			
			bundle.putString("title",barsItem.title);
			
			Map<String, Object> search = barsItem.search;
			if (search != null) {
				// goods_id is added only when search has that key. Its value must be a String, or
				// the cast throws ClassCastException.
				if (search.containsKey("goods_id"))
					bundle.putString("goods_id", (String) search.get("goods_id"));

			}
			
			IntentUtil.activityForward(mActivity, GoodsDetailActivity.class, bundle, false);
			
		}
		break;
		default:
			break;
		}
	}

}
