/*
 * Loads one order's details by the order_id passed in the intent and fills the order detail
 * layout: refund button, goods and final price, address, order number, status, time and shipping.
 * AsyLoadData fetches the data from MyOrderJsonService, and initView runs only when that returns a
 * non-null MyOrderInfo. The refund button opens ApplyrefundActivity for a result. When the refund
 * result code comes back, the visible button switches to a processing label and stops reacting to
 * clicks. The goods_price extra is kept as order_amount and, when present, replaces the computed
 * discounted price.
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

public class HaveCancleDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "OrderDetailActivity";
	private String order_id;
	private String order_amount;
	private MyOrderJsonService myOrderservice;
	private Button shenqing_tuikuan;
	private TextView  final_price;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.order_detail);
		Bundle bundle = getIntent().getExtras();
		// getString gives null for a missing key, and that value is passed on to the order lookup.
		order_id = bundle.getString("order_id");
		// Kept as the paid amount; jisuan_price shows it instead of the computed price whenever
		// StringUtil.checkStr accepts it.
		order_amount = bundle.getString("goods_price");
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
		// Only final_price is looked up here because jisuan_price needs it; the other views are
		// found in initView once data arrives.
		final_price = (TextView)findViewById(R.id.final_price);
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
		Intent intent = new Intent(mActivity,ApplyrefundActivity.class);
		intent.putExtra("order_id", order_id);
		// Started through mActivity with TUIKUAN_REQUEST_CODE; the reply is handled in
		// onActivityResult below.
		mActivity.startActivityForResult(intent, ActionString.TUIKUAN_REQUEST_CODE);
	}
	private class AsyLoadData extends MyAsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			return myOrderservice.getMyOrderinfo(order_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the layout as inflated, with no message shown.
			if(result!=null){
				MyOrderInfo myOrder = (MyOrderInfo)result;
				initView(myOrder);
			}
		}
	}
	public void initView(MyOrderInfo myOrder) {
		// The button is shown and clickable when a refund is allowed; when it is not but
		// refund_status is above 0 it only shows that status. At 0 or below it is hidden.
		shenqing_tuikuan = (Button)findViewById(R.id.shenqing_tuikuan);
		/**设置申请退款按钮部分显示*/
		if(myOrder.can_refund==false){//退款状态为不可退款时
			if(myOrder.refund_status<=0){
				shenqing_tuikuan.setVisibility(View.GONE);
			}else{
				shenqing_tuikuan.setVisibility(View.VISIBLE);
				shenqing_tuikuan.setText(myOrder.refund_status_txt);/**退款状态的文本显示*/
				// Clearing the listener turns the button into a label that only shows the refund
				// status.
				shenqing_tuikuan.setOnClickListener(null);
			}
		}else{//当退款状态为可退款时
			shenqing_tuikuan.setVisibility(View.VISIBLE);
			shenqing_tuikuan.setText(myOrder.refund_status_txt);/**退款状态的文本显示*/
			shenqing_tuikuan.setOnClickListener(this);
		}
		
		/**商品金额的显示部分*/
		TextView price = (TextView)findViewById(R.id.price);
		price.setVisibility(View.VISIBLE);
		// goods_amount is shown as received, without the two-decimal formatting used for the final
		// price.
		price.setText("￥"+myOrder.goods_amount);
		
		/**折扣金额*/
		jisuan_price(myOrder);
		
		Map<String, Object> goods_list = myOrder.goods;
			
		/**地址信息的显示*/
		Map<String, Object> addressmap = myOrder.address;
		// Each address line is set only when its keys exist; the address line needs both
		// region_name and address, joined without a separator.
		if(addressmap!=null){
			if(addressmap.containsKey("consignee")){
				TextView shouhuoren_name = (TextView)findViewById(R.id.shouhuoren_name);
				shouhuoren_name.setText("收货人姓名："+(String)addressmap.get("consignee"));
			}
			if(addressmap.containsKey("phone_mob")){
				TextView shouhuoren_mob = (TextView)findViewById(R.id.shouhuoren_mob);
				shouhuoren_mob.setText("收货人手机："+(String)addressmap.get("phone_mob"));
			}
			if(addressmap.containsKey("region_name")&&addressmap.containsKey("address")){
				TextView shouhuoren_address = (TextView)findViewById(R.id.shouhuoren_address);
				shouhuoren_address.setText("收货人地址："+(String)addressmap.get("region_name")+(String)addressmap.get("address"));
			}
		}
		
		/**订单号的显示*/
		TextView order_num = (TextView)findViewById(R.id.order_num);
		order_num.setText("订单号："+myOrder.order_sn);
		
		/**订单状态的显示*/
		TextView order_state = (TextView)findViewById(R.id.order_state);
		order_state.setText("订单状态："+myOrder.order_status_txt);
		
		/**订单时间的显示*/
		long order_time = Long.parseLong(myOrder.order_time)*1000l;
		YokaLog.d(TAG, "OrderDetailActivity==order_time is "+order_time);
		TextView fahuo_time = (TextView)findViewById(R.id.fahuo_time);
		// The server's label text is put directly in front of the formatted date.
		fahuo_time.setText(myOrder.order_time_txt+DateUtil.getFullDate(order_time));
		
		/**配送方式*/
		YokaLog.d(TAG, "shipping_name is "+myOrder.shipping_name+",shipping_code is "+myOrder.shipping_code);
		// The shipping lines keep their layout text unless StringUtil.checkStr accepts the value.
		if(StringUtil.checkStr(myOrder.shipping_name)){
			TextView peisong_way = (TextView)findViewById(R.id.peisong_way);
			peisong_way.setText("配送方式："+myOrder.shipping_name);
		}
		if(StringUtil.checkStr(myOrder.shipping_code)){
			TextView kuaidi_num = (TextView)findViewById(R.id.kuaidi_num);
			kuaidi_num.setText(myOrder.shipping_code);
		}
	}
	private void jisuan_price(MyOrderInfo myOrder){
		String discount_type = myOrder.discount_type;
		// Nothing changes unless checkStr accepts discount_type and it parses to a positive int; a
		// non-numeric value makes parseInt throw.
		if(StringUtil.checkStr(discount_type)){
			int type = Integer.parseInt(discount_type);
			if(type>0){
				TextView youhui_price = (TextView)findViewById(R.id.youhui_price);
				ImageView jine_divider_line = (ImageView)findViewById(R.id.jine_divider_line);
				// The discount row and its divider are hidden although the discount text is still
				// set below, so only the final price is visible.
				youhui_price.setVisibility(View.GONE);
				jine_divider_line.setVisibility(View.GONE);
				final_price.setVisibility(View.VISIBLE);
				Float discount_amount = Float.parseFloat(myOrder.discount_amount);
				youhui_price.setText("-￥"+myOrder.discount_amount);
				String goods_amount = myOrder.goods_amount;
				if(StringUtil.checkStr(goods_amount)){
					float price = Float.parseFloat(goods_amount);
					// For goods_amount "100" and discount_amount "20" this gives 80.0.
					float finalprice = price-discount_amount;
					// order_amount from the intent takes precedence over goods_amount minus
					// discount_amount. Either shows two decimals, so 80 shows as ￥80.00.
					DecimalFormat df = new DecimalFormat("######0.00");
					if(StringUtil.checkStr(order_amount)){
						final_price.setText("￥"+df.format(Double.parseDouble(order_amount)));
					}else{
						final_price.setText("￥"+ df.format(finalprice));
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**在接收返回的复位处，复位申请退款按钮*/
		if(resultCode==ActionString.TUIKUAN_RESULT_CODE){
			if(shenqing_tuikuan!=null){
				if(shenqing_tuikuan.getVisibility() == View.VISIBLE){
					shenqing_tuikuan.setText("退款处理中");
					shenqing_tuikuan.setOnClickListener(null);
				}
			}
		}
	}
}
