/*
 * Shows one unpaid order and lets the user pay for it or cancel it. onInit reads order_id and
 * goods data from the Intent extras and starts AsyData, which fetches the order and hands it to
 * initView. initView fills in the goods, price, coupon, address and time, and picks the payment
 * radio button from the order's payment_code. Confirming pay branches on that radio state: web
 * payment opens ZhifubaoWebActivity, client payment calls ZhifubaoClient, and "unipay" first
 * fetches a tn code through AsyYinlianCode. Cancelling asks for confirmation, runs AsyCancleOrder
 * and opens CancleDetailActivity on success.
 */
package com.renlaren.glasses.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.MyOrderInfo;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.net.service.ZhifuService;
import com.renlaren.glasses.utils.DateUtil;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.renlaren.glasses.zhifu.YinlianZhifu;
import com.renlaren.glasses.zhifu.ZhifubaoClient;

import java.util.Map;

import org.json.JSONObject;

public class WaitingPayOrderActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG = "WaitingPayOrderActivity";
	private RadioButton radio1,radio2;
	private MyOrderInfo mOrderInfo;
	private TextView price; 
	private MyOrderJsonService myOrderservice;
	/**
	 * Both values come from the Intent extras, unlike goods_id, which is read from the fetched
	 * order's goods map.
	 */
	private String order_id,goods_id_s;
	private String goods_id,goods_image,goods_name,quantity,goods_amount,order_sn;
	/**
	 * The amount sent to the payment clients. It stays null unless the order's goods_amount passes
	 * StringUtil.checkStr, in which case it holds order_amount.
	 */
	private String finalZhifuPrice;
	private Map<String, Object> goodsmap;
	private String name_Pay;
	protected void onInit(Bundle bundle) {
		super.onInit(bundle);
		setContentView(R.layout.waiting_pay_order);
		myOrderservice=new MyOrderJsonService(mActivity);
		Bundle bundle_send=getIntent().getExtras();
		order_id = bundle_send.getString("order_id");
		goods_id_s = bundle_send.getString("goods_id");
		name_Pay = bundle_send.getString("goods_name");
		setLeftBtnBg(R.drawable.bt_back3, this);
		TextView tv=(TextView) findViewById(R.id.textview_GouMai);
		tv.setText(R.string.waiting_pay_order);//待支付的订单
		hideRightBtn();
		// Cancel is wired before loading, while the radio buttons and the pay buttons are only
		// wired in initView, so payment is inert until the order has arrived.
		findViewById(R.id.cancle_order).setOnClickListener(this);
		initdata();
		
	}
	private void initdata() {
		new AsyData().execute();
	}

	/**
	 * Each map entry is applied only when its key is present. Missing keys leave the layout's
	 * default text and keep the matching field null.
	 */
	private void initView(MyOrderInfo info) {
	
		mOrderInfo = info;
		order_sn = mOrderInfo.order_sn;
		radio1=(RadioButton) findViewById(R.id.radio1);
		radio2=(RadioButton) findViewById(R.id.radio2);
		findViewById(R.id.zhifubao_web).setOnClickListener(this);
		findViewById(R.id.zhifubao_client).setOnClickListener(this);
		findViewById(R.id.confirm_pay).setOnClickListener(this);
		goodsmap = info.goods;
		if(goodsmap!=null){
			if(goodsmap.containsKey("goods_id")){
				goods_id=(String) goodsmap.get("goods_id");
			}
			if(goodsmap.containsKey("goods_image")){
				goods_image=(String) goodsmap.get("goods_image");
				mImgLoad.loadImg((ImageView) findViewById(R.id.good_img), goods_image, 0);
				
			}
			if(goodsmap.containsKey("goods_name")){
				goods_name=(String) goodsmap.get("goods_name");
				((TextView)findViewById(R.id.goods_name)).setText(goods_name);
			}
			if(goodsmap.containsKey("quantity")){
				quantity=(String) goodsmap.get("quantity");
				((TextView)findViewById(R.id.goods_num)).setText("x"+quantity);
			}
		}
		// goods_amount only gates this block; the price shown and paid is order_amount.
		if(StringUtil.checkStr(mOrderInfo.goods_amount)){
			goods_amount=mOrderInfo.goods_amount;
			price=(TextView) findViewById(R.id.price);
			price.setText("￥"+mOrderInfo.order_amount);
			finalZhifuPrice=mOrderInfo.order_amount;
		}
		
		
		Map<String, Object> couponmap = info.coupon;
		YokaLog.d(TAG, "initView==goodsmap is "+goodsmap+",info.coupon is "+couponmap);
		if(couponmap!=null){
			if(couponmap.containsKey("money")){
				Object obj=couponmap.get("money");
				YokaLog.d(TAG, "initView==obj is "+obj);
				// The coupon value must be a numeric String; the cast and parse fail on any other
				// type or text.
				float money=Float.parseFloat((String) couponmap.get("money"));
				if(money>0&&StringUtil.checkStr(goods_amount)){
					findViewById(R.id.jine_divider_line).setVisibility(View.GONE);
					TextView youhui_price=(TextView) findViewById(R.id.youhui_price);
					TextView final_price = (TextView) findViewById(R.id.final_price);
					youhui_price.setVisibility(View.GONE);
					final_price.setVisibility(View.GONE);
					float goodamount=Float.parseFloat(goods_amount);
					// Example: goods_amount "100" and money "20" give 80.0, shown as "￥80.00"
					// because a "0" is appended to Float's one-decimal text.
					float finalprice=goodamount-money;
					youhui_price.setText("￥"+money+"0");
					final_price.setText("￥"+finalprice+"0");
					// The payable amount stays the server's order_amount, not the locally computed
					// finalprice.
					finalZhifuPrice=info.order_amount+"";
				}
			}
		}
		Map<String, Object> addressmap = info.address;
		if(addressmap!=null){
			if(addressmap.containsKey("consignee")){
				((TextView)findViewById(R.id.shouhuorenname)).setText("收货人姓名："+(String) addressmap.get("consignee"));
			}
			if(addressmap.containsKey("phone_mob")){
				((TextView)findViewById(R.id.shouhuorenmob)).setText("收货人手机："+(String) addressmap.get("phone_mob"));
			}
			if(addressmap.containsKey("region_name")&&addressmap.containsKey("address")){
				((TextView)findViewById(R.id.shouhuorenaddress)).setText("收货人地址："+(String) addressmap.get("region_name")+(String) addressmap.get("address"));
			}
		}		
		((TextView)findViewById(R.id.order_num)).setText("订单号："+info.order_sn);
		String order_time = info.order_time;
		((TextView)findViewById(R.id.order_time)).setText("订单时间："+DateUtil.getFullDate(1000L*(Long.parseLong(order_time))));
		
		// "appalipay" selects client payment (radio2), "alipay" selects web payment (radio1), and
		// "unipay" clears both. Any other code keeps the layout's default checks.
		String payment_code = info.payment_code;
		if("appalipay".equals(payment_code)){
			radio2.setChecked(true);
			radio1.setChecked(false);
		}else if ("alipay".equals(payment_code)){
			radio2.setChecked(false);
			radio1.setChecked(true);
		}else if ("unipay".equals(payment_code)){
			radio2.setChecked(false);
			radio1.setChecked(false);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		// The two rows act as one radio group by clearing the other button by hand.
		case R.id.zhifubao_client:
			radio1.setChecked(false);
			radio2.setChecked(true);
			break;
		case R.id.zhifubao_web:
			radio1.setChecked(true);
			radio2.setChecked(false);
			break;
		case R.id.cancle_order:
			showAlertDialog();
			break;
		case R.id.confirm_pay:
			confitrmAndPay();
			break;
		default:
			break;
		}
	}
	/**
	 * Does nothing until the order has loaded. The unipay path is reached only when neither radio
	 * is checked and the order's payment_code is "unipay".
	 */
	private void confitrmAndPay() {
		if(mOrderInfo!=null){
			
			ZhifubaoClient zhifubaoClient = new ZhifubaoClient(mActivity);
			
			if(radio1.isChecked()){
				Bundle bundle = new Bundle();
				// The web branch uses the server's order_id and order_amount, while the client
				// branch below uses the Intent's goods_id and goods_name with finalZhifuPrice.
				String zhifuUrl = zhifubaoClient.callZhifuByWeb(mOrderInfo.order_id);
				YokaLog.d(TAG, "confitrmAndPay（）==zhifuUrl is "+zhifuUrl);
				bundle.putString("weburl", zhifuUrl);
				bundle.putString("goods_img", goods_image);
				bundle.putString("goods_num", quantity);
				bundle.putString("goods_price", mOrderInfo.order_amount);
				bundle.putString("goods_id", goods_id);
				bundle.putString("goods_name", goods_name);
				IntentUtil.activityForward(mActivity, ZhifubaoWebActivity.class, bundle, true);
			}else if(radio2.isChecked()){
				zhifubaoClient.setParams(goods_id_s, goods_image, name_Pay, quantity, finalZhifuPrice);
				zhifubaoClient.clientZhifubao(order_sn,name_Pay,name_Pay,finalZhifuPrice);
			}else if("unipay".equals(mOrderInfo.payment_code)){
				// order_id from the Intent must parse as an int; it is passed as the task's single
				// parameter.
				new AsyYinlianCode(goods_image, goods_name, quantity, finalZhifuPrice).execute(Integer.parseInt(order_id));
			}
		}
	}
	/**
	 * Only the confirm button starts the cancel request; the negative button just dismisses the
	 * dialog.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity);
		localBuilder.setMessage(R.string.are_you_sure_cancle_order).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				new AsyCancleOrder().execute();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			}
		}).show();
	}
	
	
	private class AsyData extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return myOrderservice.getMyOrderinfo(order_id);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the screen unfilled and the pay buttons unwired.
			if(result!=null){
				MyOrderInfo info = (MyOrderInfo) result;
				initView(info);
			}
		}
	}
	
	private class AsyCancleOrder extends MyAsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			return myOrderservice.order_cancel(order_id);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Unboxes the service result directly, so the service must return a Boolean.
			boolean b=(Boolean) result;
			if(b){
				ToastUtil.showToast(mActivity, R.string.success_cancle_order,true);
				Bundle bundle = new Bundle();
				bundle.putString("order_id", order_id);
				bundle.putString("goods_price", finalZhifuPrice);
				IntentUtil.activityForward(mActivity, CancleDetailActivity.class, bundle, true);
			}else{
				ToastUtil.showToast(mActivity, R.string.fail_cancle_order,true);
			}
		}
	}
	
	
	/**
	 * Captures the goods values at creation and fetches a check code for the order id given to
	 * execute.
	 */
	private class AsyYinlianCode extends MyAsyncTask{

		private String goods_image,body,num,zhifuprice;

		protected AsyYinlianCode(String goods_image, String body, String num, String zhifuprice) {
			
			this.goods_image=goods_image;
			this.body=body;
			this.num=num;
			this.zhifuprice=zhifuprice;
			
		}
		@Override
		protected Object doInBackground(Object... param) {
			ZhifuService zhifuService = new ZhifuService(mActivity);
			return zhifuService.getYinlianCheckCode((Integer)param[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				
				JSONObject json = (JSONObject) result;
				
				String tn = json.optString("tn");
				
				// Payment starts only when the response carries a tn that passes
				// StringUtil.checkStr; otherwise nothing happens.
				if (StringUtil.checkStr(tn)) {
					
					YinlianZhifu yinlian = new YinlianZhifu(mActivity);
					
					// goods_id is read from the enclosing activity when the result arrives, not
					// captured in the constructor.
					yinlian.setParams(goods_image, body, num, zhifuprice, goods_id);
					
					yinlian.yinLianzhifu(tn);
					
				}
				
				
			}
			
		}
	}
	

}
