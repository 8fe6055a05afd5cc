/*
 * Shows the outcome of a bank-card payment. onCreate inflates the layout and binds the views.
 * onResume then reads the gateway's XML reply from the intent extra "xml", decodes it, and
 * switches the icon and text between success and failure. The outcome is kept in isZhifuSuccess,
 * which the confirm button reads: on success it forwards the goods held in the static GoodsData
 * fields to the success screen and then nulls them; otherwise it just closes. onResume depends on
 * initView having run in onCreate, because it writes to the bound views.
 */
package com.renlaren.glasses.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.argorse.plugin.unionpay.decoder.PayforOrderDecoder;
import cn.com.argorse.plugin.unionpay.entity.PayforOrderXmlEntity;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;

/**
 * 支付结果页面
 * 
 */
public class PayResultActivity extends Activity implements OnClickListener{
	/* 支付成功失败图片 */
	private ImageView mResulteIv;
	/* 产品描述  */
	private TextView mProductDescTv;
	/* 支付结果成功或失败  */
	private TextView mResulteTv;
	/* 确认或关闭按钮  */
	private Button mConfirmBtn;
	/* 是否支付成功  */
	private boolean isZhifuSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_orderpay);
		initView();
	}

	@Override
	protected void onResume() {
		//获取b2c网关返回的xml报文，解析
		super.onResume();
		// getExtras() returns null when the intent carries no extras, so this screen has to be
		// started with a bundle; a bundle without the "xml" key gives null here and takes the
		// failure branch.
		String response = getIntent().getExtras().getString("xml");
		// respDesc stays null when the reply is empty, so in that case the description view keeps
		// whatever text the layout gave it.
		String respDesc = null;
		if ((response != null && !"".equals(response))) {
			PayforOrderDecoder payforOrderDecoder =	new PayforOrderDecoder();
			PayforOrderXmlEntity payforOrderXmlEntity = payforOrderDecoder.getParserData(response);
			respDesc = payforOrderXmlEntity.getRespDesc();
			// Only respCode "0000" counts as success; any other code, including null, shows
			// failure, since calling equals on the literal is null-safe.
			if ("0000".equals(payforOrderXmlEntity.getRespCode())) {//支付成功
				mResulteIv.setBackgroundResource(R.drawable.demo_order_successfulpage_icon);
				mResulteTv.setText(R.string.orderpay_result_succeed);
				isZhifuSuccess = true;
			} else { //支付失败
				mResulteIv.setBackgroundResource(R.drawable.demo_order_failurepage_icon);
				mResulteTv.setText(R.string.orderpay_result_fail);
				isZhifuSuccess = false;
			}
			
		} else {//返回response错误
			// isZhifuSuccess is not touched here, so on a first start it keeps its default of
			// false and the button just closes the screen.
			mResulteIv.setBackgroundResource(R.drawable.demo_order_failurepage_icon);
			mResulteTv.setText(R.string.orderpay_result_fail);
		}
		
		if (StringUtil.checkStr(respDesc)) {
			mProductDescTv.setText(respDesc);
		}
	} 
	/**
	 * 初始化页面
	 */
	private void initView(){
		mProductDescTv = (TextView)findViewById(R.id.orderpay_orderdesction_tv);
		mConfirmBtn = (Button)findViewById(R.id.orderpay_confirm_btn);
		mResulteIv =  (ImageView)findViewById(R.id.orderpay_resule_iv);
		mResulteTv = (TextView)findViewById(R.id.orderpay_resule_tv);
		mConfirmBtn.setOnClickListener(this);
		
	}
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View view) {
		if (view == mConfirmBtn) {
			if(isZhifuSuccess) {
				forwardSuccess();
			} else {
				finish();
			}
		} 
	}
	/**
	 * 成功后的处理
	 */
	private void forwardSuccess() {
		// The bundle copies the static goods fields before clearGoodsData nulls them, so the order
		// matters: clearing first would forward five nulls.
		Bundle bundle = new Bundle();
		bundle.putString("goods_img", GoodsData.goods_image);
		bundle.putString("goods_name", GoodsData.goods_name);
		bundle.putString("goods_num", GoodsData.goods_num);
		bundle.putString("goods_price", GoodsData.goods_price);
		bundle.putString("goods_id", GoodsData.goods_id);
		IntentUtil.activityForward(this, ZhifuSuccessActivity.class, bundle, true);
		clearGoodsData();
	}
	/**
	 * 清除商品数据
	 */
	private void clearGoodsData() {
		// Resets the shared static goods state, so any screen that reads GoodsData afterwards sees
		// no leftover order.
		GoodsData.goods_image = null;
		GoodsData.goods_name = null;
		GoodsData.goods_num = null;
		GoodsData.goods_price = null;
		GoodsData.goods_id = null;
	}

	
	
}
