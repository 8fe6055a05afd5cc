/*
 * Shows a purchase-success screen. initParams copies the item's id, image, name, count and price
 * from the intent extras, and initView displays them. Of its two buttons, share opens a
 * PopupShareMenuUtil popup whose text is built from the name and price and whose link comes from
 * NetUrl.getShareurl(goods_id). The other button forwards to SlidingPresentshopActivity. The back
 * key is swallowed.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.net.NetUrl;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.PopupShareMenuUtil;
import com.renlaren.glasses.utils.StringUtil;

public class ZhifuSuccessActivity extends BaseActivity implements View.OnClickListener {
	private View share_friends;
	private View goforward_shouye;

	private String goodsimg;
	private String goodsname;
	private String goodsprice;
	private String goodsnum;
	private String goods_id;

	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.zhifu_success);
		// initParams must run first, since initView reads the fields it fills.
		initParams();
		initView();
	}

	private void initView() {
		hideLeftBtn();
		setCentreTextView("购买成功");
		hideRightBtn();
		share_friends = findViewById(R.id.share_friends);
		goforward_shouye = findViewById(R.id.goforward_shouye);
		share_friends.setOnClickListener(this);
		goforward_shouye.setOnClickListener(this);

		ImageView imageView = (ImageView) findViewById(R.id.zhifugoods_img);
		mImgLoad.loadImg(imageView, goodsimg, 0);
		if (StringUtil.checkStr(goodsname)) {
			((TextView) findViewById(R.id.goods_name)).setText(goodsname);
		}
		if (StringUtil.checkStr(goodsnum)) {
			((TextView) findViewById(R.id.goods_num)).setText("x" + goodsnum);
		}
		// The parsed float gets a literal "0" appended: "12.5" shows as "￥12.50", and "12" as
		// "￥12.00" because Float prints 12.0; a non-numeric price throws NumberFormatException.
		if (StringUtil.checkStr(goodsprice)) {
			float zhifuprice = Float.parseFloat(goodsprice);
			((TextView) findViewById(R.id.goods_price)).setText("￥" + zhifuprice + "0");
		}
	}

	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			goods_id = bundle.getString("goods_id");
			goodsimg = bundle.getString("goods_img");
			goodsname = bundle.getString("goods_name");
			goodsnum = bundle.getString("goods_num");
			goodsprice = bundle.getString("goods_price");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The two buttons swap blue and grey backgrounds so the last pressed one stands out.
		case R.id.share_friends: {
			share_friends.setBackgroundResource(R.drawable.img_btn_blue_up);
			goforward_shouye.setBackgroundResource(R.drawable.img_btn_huise_up);
			share();
			break;
		}
		case R.id.goforward_shouye: {// 转到首页
			goforward_shouye.setBackgroundResource(R.drawable.img_btn_blue_up);
			share_friends.setBackgroundResource(R.drawable.img_btn_huise_up);
			IntentUtil.activityForward(mActivity, SlidingPresentshopActivity.class, null, true);
			break;
		}
		}
	}

	/**
	 * 购买后分享商品
	 */
	private void share() {
		NetUrl.getShareurl("");
		String imgurl = goodsimg;
		// Name and price are embedded as received; a missing one appears as "null" in the text.
		String title = "我正在买眼镜购买了" + goodsname + ",小镜为我节省了" + goodsprice + "元,正品包邮哦,推荐围观";
		String name = "买" + goodsname + "小镜能为你节省" + goodsprice + "正品包邮,还不错";
		View parent = findViewById(R.id.zhifuroot);
		PopupShareMenuUtil.showPopupWindow(mActivity, parent, imgurl, NetUrl.getShareurl(goods_id), title, name);
	}

	/**
	 * The back key is consumed without calling super, so back never closes this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
