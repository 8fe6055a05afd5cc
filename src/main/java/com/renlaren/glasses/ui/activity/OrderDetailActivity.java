/*
 * Shows one order's details. The order id and price are first read from the launching intent's
 * extras, then a background task fetches the full MyOrderInfo and initView fills the views from
 * it. The order's refund fields decide whether the refund button is shown, what it says and
 * whether it is clickable, and a click starts the refund screen for a result. When that screen
 * returns TUIKUAN_RESULT_CODE, the button's label changes to a processing message and it stops
 * responding. Discounted orders also show a final price.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 *  待付款，待发货，已发货，已完成，已取消订单的界面
 *
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderDetailActivity";
	private MyOrderJsonService myOrderservice;
	private TextView final_price; 	//最终价格
	private String order_id;
	/**
	 * Price string from the intent; when present, it is the final price shown for discounted
	 * orders.
	 */
	private String order_amount;
	private Button shenqing_tuikuan;  //申请退款的button
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.order_detail);		
		// Expects the launching intent to carry extras with order_id; a missing bundle would throw
		// here.
		Bundle bundles = getIntent().getExtras();
		order_id = bundles.getString("order_id");
		order_amount = bundles.getString("goods_price"); //商品最终支付价格
		myOrderservice = new MyOrderJsonService(mActivity);
		initHeadview();
		initData();
	}
	
	private void initData() {
		new AsyLoadData().execute();		
	}

	private void initHeadview() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.order_detail);
		hideRightBtn();
		final_price = (TextView) findViewById(R.id.final_price);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.shenqing_tuikuan:
			shenqing_tuikuan();
			break;
		}
	}
	
	private void shenqing_tuikuan() {
		/**
		 * 申请退款
		 */
		Intent intent  = new Intent(mActivity ,ApplyrefundActivity.class);
		intent.putExtra("order_id", order_id);
		// The request code goes with the call, but onActivityResult below checks only the result
		// code.
		mActivity.startActivityForResult(intent,ActionString.TUIKUAN_REQUEST_CODE);
	}
	
	private class AsyLoadData extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return myOrderservice.getMyOrderinfo(order_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves every view as the layout defines it, and the refund button
			// field unset.
			if(result!=null){
				MyOrderInfo info = (MyOrderInfo)result;
				initView(info);
			}
		}	
		
	}
	public void initView(MyOrderInfo info){
		// Looked up here rather than in initHeadview, so the field stays null until data arrives;
		// onActivityResult checks for that.
		shenqing_tuikuan = (Button) findViewById(R.id.shenqing_tuikuan);
		// The refund button is hidden only when the order is not refundable and refund_status is 0
		// or less. A positive status keeps the button to display its text, without a click.
		if(info.can_refund==false){
			if(info.refund_status <= 0) {
				shenqing_tuikuan.setVisibility(View.GONE);
			} else {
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
		// The goods amount view is hidden, though its text is still filled in.
		first_price.setVisibility(View.GONE);
		first_price.setText("￥"+info.goods_amount);		
		jisuan_price(info);
		Map<String,Object> goods = info.goods;
		
		// Each address line is written only when all of its keys are present; region and street
		// are joined with no separator.
		Map<String,Object> addressmap = info.address; //收货人地址信息
		if(addressmap!=null){
			if(addressmap.containsKey("consignee")) {
				TextView shouhuoren_name  = (TextView) findViewById(R.id.shouhuoren_name);
				shouhuoren_name.setText("收货人姓名：" + (String)addressmap.get("consignee"));
			}
			if(addressmap.containsKey("phone_mob")) {
				TextView shouhuoren_mob = (TextView) findViewById(R.id.shouhuoren_mob);
				shouhuoren_mob.setText("收货人手机："+(String)addressmap.get("phone_mob"));
			}
			if(addressmap.containsKey("region_name") && addressmap.containsKey("address")) {
				TextView shouhuoren_address  = (TextView) findViewById(R.id.shouhuoren_address);
				shouhuoren_address.setText("收货人地址：" + (String)addressmap.get("region_name") +(String)addressmap.get("address"));
			}			
		}
		
		TextView order_num = (TextView) findViewById(R.id.order_num);
		order_num.setText("订单号：" + info.order_sn);
		
		TextView order_state = (TextView) findViewById(R.id.order_state);
		order_state.setText("订单状态：" + info.order_status_txt);
		
		TextView fahuo_time = (TextView) findViewById(R.id.fahuo_time);
		// order_time is read as seconds and scaled to milliseconds for DateUtil, e.g. "1" becomes
		// 1000; a missing or non-numeric value throws.
		long order_time = Long.parseLong(info.order_time)*1000;
		YokaLog.d(TAG, "OrderDetailActivity==order_time is "+order_time);
		fahuo_time.setText(info.order_time_txt+DateUtil.getFullDate(order_time));
		
		YokaLog.d(TAG, "shipping_name is "+info.shipping_name+",shipping_code is "+info.shipping_code);
		// Shipping name and tracking number are set only when StringUtil.checkStr accepts them;
		// otherwise the layout text stays.
		if(StringUtil.checkStr(info.shipping_name)){
			TextView peisong_way = (TextView) findViewById(R.id.peisong_way); //配送方式
			peisong_way.setText("配送方式：" + info.shipping_name);
		}
		if(StringUtil.checkStr(info.shipping_code)){
			TextView kuaidi_num = (TextView) findViewById(R.id.kuaidi_num);   //快递单号
			kuaidi_num.setText(info.shipping_code);
		}
	}
	private void jisuan_price(MyOrderInfo info){
		String discount_type = info.discount_type;
		// Only a numeric discount_type above 0 changes any view; "0" or a negative value leaves
		// final_price as laid out, and a non-numeric value throws.
		if(StringUtil.checkStr(discount_type)){
			int type = Integer.parseInt(discount_type);
			if(type>0){	
				TextView youhui_price=(TextView)findViewById(R.id.youhui_price);
				ImageView jine_divider_line=(ImageView)findViewById(R.id.jine_divider_line);
				// The discount text and its divider are hidden, yet the text is still set below.
				youhui_price.setVisibility(View.GONE);
				jine_divider_line.setVisibility(View.GONE);
				final_price.setVisibility(View.VISIBLE);
	
				// discount_amount must parse as a float, or this throws before any price is shown.
				Float discount_amount = Float.parseFloat(info.discount_amount);
				youhui_price.setText("-￥"+info.discount_amount);
				String goods_amount = info.goods_amount;  //商品价格
				if(StringUtil.checkStr(goods_amount)){
					float price = Float.parseFloat(goods_amount);
					float finalprice = price- discount_amount;
					// The amount passed in by the caller takes priority; the computed goods minus
					// discount is only a fallback. Both show two decimals, so 100 - 0.5 shows
					// "￥99.50" and an order_amount of "100" shows "￥100.00".
					DecimalFormat df = new DecimalFormat("######0.00");
					if(StringUtil.checkStr(order_amount)){
						final_price.setText("￥"+df.format(Double.parseDouble(order_amount)));
					}else{
						final_price.setText("￥"+df.format(finalprice));
					}

				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful refund result is acted on, and only when the button is on screen, so a
		// hidden button stays hidden.
		if(resultCode==ActionString.TUIKUAN_RESULT_CODE && shenqing_tuikuan!=null) {
			if(shenqing_tuikuan.getVisibility()==View.VISIBLE) {
				shenqing_tuikuan.setText("退款处理中");
				shenqing_tuikuan.setOnClickListener(null);
			}
		}
	}
}
