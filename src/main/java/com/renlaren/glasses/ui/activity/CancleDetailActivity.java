/*
 * Shows one order's details. onInit reads order_id and goods_price from the intent extras, sets up
 * the title bar and starts AsyLoadData. That task fetches a MyOrderInfo through MyOrderJsonService
 * off the UI thread and hands it to initView, which fills the refund button, prices, address,
 * order number, status, time and shipping views. The refund button opens ApplyrefundActivity for a
 * result. onActivityResult then relabels the button when that screen returns the success code.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.model.MyOrderInfo;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.utils.DateUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.text.DecimalFormat;
import java.util.Map;

public class CancleDetailActivity extends BaseActivity implements OnClickListener{

	private static final String TAG = "OrderDetailActivity";
	private String order_id;
	private MyOrderJsonService myOrderservice;
	private TextView final_price;
	/**
	 * Taken from the goods_price extra. When it is nonblank, jisuan_price shows it as the final
	 * price instead of computing one.
	 */
	private String order_amount;
	private Button shenqing_tuikuan;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.order_detail);
		// The caller must supply extras. Without any, getExtras returns null and the next line
		// throws NullPointerException.
		Bundle bundles = getIntent().getExtras();
		order_id = bundles.getString("order_id");
		order_amount = bundles.getString("goods_price");
		myOrderservice = new MyOrderJsonService(mActivity);
		initHeadview();
		initData();
	}
	private void initData() {
		new AsyLoadData().execute();
	}
	private void initHeadview() {
		// This activity handles clicks for leftImg and, once initView attaches it, for
		// shenqing_tuikuan.
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.order_detail);
		hideRightBtn();
		final_price = (TextView) findViewById(R.id.final_price);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftImg:
			finish();
			break;
		case R.id.shenqing_tuikuan:
			shenqing_tuikuan();
			break;
		default:
			break;
		}
	}

	private void shenqing_tuikuan(){
		Intent intent = new Intent(mActivity,ApplyrefundActivity.class);
		intent.putExtra("order_id",order_id);
		// Started for a result, so the outcome comes back to onActivityResult below.
		mActivity.startActivityForResult(intent,ActionString.TUIKUAN_REQUEST_CODE);
	}
	public void initView(MyOrderInfo info) {
		shenqing_tuikuan = (Button) findViewById(R.id.shenqing_tuikuan);
		// The button is hidden only when a refund is not allowed and refund_status is 0 or less.
		// Otherwise it shows refund_status_txt, and is clickable only when a refund is allowed.
		if(!info.can_refund){
			// Example: can_refund false and refund_status 2 gives a visible button showing the
			// status text but with no click listener.
			if(info.refund_status <= 0){
				shenqing_tuikuan.setVisibility(View.GONE);
			}else{
				shenqing_tuikuan.setVisibility(View.VISIBLE);
				shenqing_tuikuan.setText(info.refund_status_txt);
				shenqing_tuikuan.setOnClickListener(null);
			}
		}else{
			shenqing_tuikuan.setVisibility(View.VISIBLE);
			shenqing_tuikuan.setText(info.refund_status_txt);
			shenqing_tuikuan.setOnClickListener(this);
		}
		TextView first_price = (TextView) findViewById(R.id.price);
		first_price.setVisibility(View.GONE);
		// The text is set although the view was just hidden.
		first_price.setText("￥"+info.goods_amount);
		// Depends on final_price, which initHeadview looked up before the data loaded.
		jisuan_price(info);//判断优惠券的金额 和实际支付款项
		Map<String, Object> goods = info.goods;
		Map<String, Object> addressmap = info.address;
		// Each address line is written only when its keys are present; otherwise that view keeps
		// its layout text.
		if (addressmap != null) {
			if(addressmap.containsKey("consignee")){
				((TextView)findViewById(R.id.shouhuoren_name)).setText("收货人姓名："+(String)addressmap.get("consignee"));
			}
			if (addressmap.containsKey("phone_mob")) {
				((TextView)findViewById(R.id.shouhuoren_mob)).setText("收货人手机："+(String)addressmap.get("phone_mob"));
			}
			if(addressmap.containsKey("region_name")&&addressmap.containsKey("address")){
				((TextView) findViewById(R.id.shouhuoren_address)).setText("收货人地址："+(String)addressmap.get("region_name")+(String)addressmap.get("address"));
			}
		}

		((TextView) findViewById(R.id.order_num)).setText("订单号："+info.order_sn);
		((TextView) findViewById(R.id.order_state)).setText("订单状态："+info.order_status_txt);
		// A non-numeric order_time throws NumberFormatException. The value is scaled by 1000
		// before DateUtil.getFullDate, so "1400" becomes 1400000.
		long order_time = Long.parseLong(info.order_time);
		order_time= order_time * 1000;
		YokaLog.d(TAG, "OrderDetailActivity==order_time is "+order_time);
		((TextView) findViewById(R.id.fahuo_time)).setText(info.order_time_txt+DateUtil.getFullDate(order_time));

		YokaLog.d(TAG, "shipping_name is "+info.shipping_name+",shipping_code is "+info.shipping_code);
		// When the shipping fields are blank, their views keep the layout's text.
		if (StringUtil.checkStr(info.shipping_name)) {
			((TextView) findViewById(R.id.peisong_way)).setText("配送方式："+info.shipping_name);
		}
		if (StringUtil.checkStr(info.shipping_code)) {
			((TextView) findViewById(R.id.kuaidi_num)).setText(info.shipping_code);
		}
	}

	private void jisuan_price(MyOrderInfo info) {
		
		String discount_type = info.discount_type;
		// Nothing here runs for a blank discount_type or one of 0 or less, and final_price keeps
		// its layout state. A non-numeric type throws NumberFormatException.
		if(StringUtil.checkStr(discount_type)){
			int type = Integer.parseInt(discount_type);
			if (type > 0) {
				
				TextView youhui_price = (TextView) findViewById(R.id.youhui_price);
				ImageView jine_divider_line = (ImageView) findViewById(R.id.jine_divider_line);
				// The discount line and its divider are hidden, even though the discount text is
				// still filled in below.
				youhui_price.setVisibility(View.GONE);
				jine_divider_line.setVisibility(View.GONE);
				final_price.setVisibility(View.VISIBLE);
				
				// discount_amount must parse as a float or this throws NumberFormatException.
				Float discount_amount = Float.parseFloat(info.discount_amount);
				youhui_price.setText("-￥"+info.discount_amount);
				String goods_amount = info.goods_amount;
				if(StringUtil.checkStr(goods_amount)){
					float price = Float.parseFloat(goods_amount);
					// Used only when order_amount is blank. For example, 59.9 - 10 = 49.9 shows
					// "￥49.90".
					float finalprice = price-discount_amount;
					// The pattern keeps at least one integer digit and exactly two decimals.
					DecimalFormat df = new DecimalFormat("######0.00");
					if (StringUtil.checkStr(order_amount)) {
						// Two decimals, e.g. order_amount "99.5" shows "￥99.50". Without
						// order_amount, 100.0 - 20.5 = 79.5 shows "￥79.50".
						final_price.setText("￥"+df.format(Double.parseDouble(order_amount)));
                    }else{
						final_price.setText("￥"+df.format(finalprice));
					}
					
				}
			}
		}
	}
	private class AsyLoadData extends MyAsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread. Only a non-null result reaches initView, and it is cast to
			// MyOrderInfo there.
			return myOrderservice.getMyOrderinfo(order_id);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the layout as it was, after super has closed the loading
			// dialog.
			if (result != null) {
				MyOrderInfo info = (MyOrderInfo)result;
				initView(info);
			}
		}
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked here, not requestCode.
		if(resultCode == ActionString.TUIKUAN_RESULT_CODE){ //申请退款接口成功，提交操作返回到这页设置
			// Updated only when initView has shown the button. Removing the listener stops a
			// second refund request from this screen.
			if(shenqing_tuikuan != null && shenqing_tuikuan.getVisibility() == View.VISIBLE){
				shenqing_tuikuan.setText("退款处理中");
				shenqing_tuikuan.setOnClickListener(null);
			}
		}
	}


}
