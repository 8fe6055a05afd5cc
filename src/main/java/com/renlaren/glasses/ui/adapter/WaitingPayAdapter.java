/*
 * Lists unpaid orders and drives paying for or cancelling each one. getView reuses a ViewHolder
 * from the row's tag. bindViewData fills price and status, wires the pay button and delete icon,
 * and rebuilds the goods rows. The pay button passes the order and its first goods entry to
 * confitrmAndPay, which branches on payment_code. For the "unipay" code it first fetches a "tn"
 * value in AsyYinlianCode and hands it to YinlianZhifu. The delete icon asks for confirmation;
 * AsyCancleOrder then calls order_cancel in the background and, on success, removes the row from
 * the shared list.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.InnerGoods;
import com.renlaren.glasses.model.MyOrderInfo;
import com.renlaren.glasses.model.WaitingPayItem;
import com.renlaren.glasses.net.service.MyOrderJsonService;
import com.renlaren.glasses.net.service.ZhifuService;
import com.renlaren.glasses.ui.activity.WaitingPayOrderActivity;
import com.renlaren.glasses.ui.activity.ZhifubaoWebActivity;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.MyAsyncTask;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;
import com.renlaren.glasses.zhifu.YinlianZhifu;
import com.renlaren.glasses.zhifu.ZhifubaoClient;

import java.util.ArrayList;

import org.json.JSONObject;

public class WaitingPayAdapter extends BaseAdapter {
	private static final String TAG = "WaitingPayAdapter";
	private LayoutInflater mInflater;
	/**
	 * Shared with AsyCancleOrder, which removes entries after a successful cancel; null counts as
	 * an empty list.
	 */
	private ArrayList<WaitingPayItem> waitingPayList;
	private ImageLoad mImgLoad;
	private Activity context;
	private MyOrderInfo mOrderInfo;
	/**
	 * Created once in the constructor with the activity and used from AsyCancleOrder's background
	 * work.
	 */
	private MyOrderJsonService myOrderservice ;

	public WaitingPayAdapter(Activity con, ImageLoad imgLoad) {
		this.context = con;
		mInflater = LayoutInflater.from(con);
		mImgLoad = imgLoad;
		myOrderservice = new MyOrderJsonService(context);
		
	}

	public void setData(ArrayList<WaitingPayItem> waitingPayList) {
		this.waitingPayList = waitingPayList;
	}

	@Override
	public int getCount() {
		return (null == waitingPayList ? 0 : waitingPayList.size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.waiting_pay_item, null);
			vh.order_head = (LinearLayout) convertView
					.findViewById(R.id.order_head);
			vh.delete_order = (ImageView) convertView
					.findViewById(R.id.delete_order);
			vh.order_total_price = (TextView) convertView
					.findViewById(R.id.order_total_price);
			vh.order_group = (LinearLayout) convertView
					.findViewById(R.id.order_group);
			vh.bottomtext = (TextView) convertView
					.findViewById(R.id.bottomtext);
			vh.payButton = (TextView) convertView
					.findViewById(R.id.payButton);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindViewData(position, vh);
		return convertView;
	}

	private void bindViewData(int position, ViewHolder vh) {
		final WaitingPayItem waitPayItem = waitingPayList.get(position);
		if (null != waitPayItem) {
			final ArrayList<InnerGoods> goods = waitPayItem.goods;
			InnerGoods innerGoods = null;
			// Only the first goods entry is passed on to payment. An order without goods gives
			// null, and confitrmAndPay then does nothing.
			if (null != goods && goods.size() > 0) {
				innerGoods = goods.get(0);
			}
			final InnerGoods inner_goods  = innerGoods;
			String order_amount = waitPayItem.order_amount;
			vh.order_total_price.setText("￥" + order_amount);
			if (StringUtil.checkStr(waitPayItem.order_status_alert)) {
				vh.bottomtext.setText(waitPayItem.order_status_alert);
			} else {
				vh.bottomtext.setText("");
			}
			//待支付设置提示文字
			vh.payButton.setText("立即支付");
			// Listeners are reattached on every bind so a recycled row acts on the order it now
			// shows, not the one it showed before.
			vh.payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confitrmAndPay(waitPayItem,inner_goods);
				}
			});

			//待支付可以删除订单
			final int pos = position;
			// pos is the adapter position at bind time; AsyCancleOrder removes that index from the
			// list after a successful cancel.
			vh.delete_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialog(pos, waitPayItem.order_id);
				}
			});
			showwGoeucheGoodsList(vh, waitPayItem);
		}
	}

	private void showwGoeucheGoodsList(ViewHolder vh, WaitingPayItem waitPayItem) {
		ArrayList<InnerGoods> goods = waitPayItem.goods;
		if (null != goods && goods.size() > 0) {
			// Removes goods rows left over from the order this recycled view showed before, so
			// rows do not pile up.
			if (vh.order_group.getChildCount() > 0) {
				vh.order_group.removeAllViews();
			}
			for (int i = 0; i < goods.size(); i++) {
				InnerGoods innerGoods = goods.get(i);
				int order_id = innerGoods.order_id;
				int goods_id = innerGoods.goods_id;
				String goods_name = innerGoods.goods_name;
				JSONObject glass_nameObj = innerGoods.glass_name;
				String glassName = null;
				// glass_name arrives as a JSONObject. optString yields an empty string when its
				// "glass_name" field is missing, and the view is filled only if checkStr accepts
				// the value.
				if(null != glass_nameObj){
					glassName =  glass_nameObj.optString("glass_name");
				}
				String price = innerGoods.price;
				String market_price = innerGoods.market_price;
				int quantity = innerGoods.quantity;
				String goodsImage = innerGoods.goods_image;

				View order_item_view = mInflater.inflate(R.layout.order_ll_item, null);
				ImageView img = (ImageView) order_item_view.findViewById(R.id.img);
				TextView decriptionText = (TextView) order_item_view.findViewById(R.id.goods_name);
				TextView glass_name = (TextView) order_item_view.findViewById(R.id.glass_name);
				TextView goods_count = (TextView) order_item_view.findViewById(R.id.goods_count);
				YokaLog.d(TAG, "加载列表图片==url is " + goodsImage);
				mImgLoad.loadImg(img, goodsImage, 0);
				if (StringUtil.checkStr(goods_name)) {
					decriptionText.setText(goods_name);
				}
				if(StringUtil.checkStr(glassName)){
					glass_name.setText(glassName);
				}
				goods_count.setText("x" + quantity);
				vh.order_group.addView(order_item_view);
			}
		} else {
			vh.order_group.removeAllViews();
		}
	}
	private void confitrmAndPay(WaitingPayItem payitem,InnerGoods innerGoods ) {
		// Both the order and a first goods entry are required; otherwise the tap has no effect.
		if (null != payitem && null != innerGoods) {
			ZhifubaoClient zhifubaoClient = new ZhifubaoClient(context);
			YokaLog.d(TAG,"confitrmAndPay（）==zhifuUrl is "
							+ ",payitem.goods_image is " + payitem.goods_image
							+ ",payitem.goods_name is " + payitem.goods_name
							+ ",order_amount is " + payitem.order_amount
					 + ",payment_code is " + payitem.payment_code);
			// For "alipay", a web URL is built from order_id and opened in ZhifubaoWebActivity
			// with the goods details in the bundle. Any code other than the three handled here
			// shows a toast and sends the user to WaitingPayOrderActivity with the order_id.
			if("alipay".equals(payitem.payment_code)){
				Bundle bundle = new Bundle();
				String zhifuUrl = zhifubaoClient.callZhifuByWeb(payitem.order_id);
				bundle.putString("weburl", zhifuUrl);
				bundle.putString("goods_img", innerGoods.goods_image);
				bundle.putString("goods_name", innerGoods.goods_name);
				bundle.putString("goods_num", innerGoods.quantity +"");
				bundle.putString("goods_price", payitem.order_amount);
				bundle.putString("goods_id", innerGoods.goods_id +"");
				IntentUtil.activityForward(context, ZhifubaoWebActivity.class, bundle, true);
			}else if("appalipay".equals(payitem.payment_code)){
				
				// setParams stores the goods details on the client before clientZhifubao starts
				// payment for the order_sn.
				zhifubaoClient.setParams(innerGoods.goods_id+"", innerGoods.goods_image, innerGoods.goods_name, innerGoods.quantity +"",payitem.order_amount);
				zhifubaoClient.clientZhifubao(payitem.order_sn,innerGoods.goods_name,innerGoods.goods_name,payitem.order_amount);
			}else if("unipay".equals(payitem.payment_code)){
				String order_id = payitem.order_id;
				// order_id is a String here and is parsed to an int, because AsyYinlianCode's
				// doInBackground casts params[0] to Integer.
				if(StringUtil.checkStr(order_id)){
					new AsyYinlianCode(context, payitem).execute(Integer.parseInt(order_id));
				}
			}else{
				ToastUtil.showToast(context, 0, "您之前的支付方式暂不支持，请重新选择", true);
				Bundle bundle = new Bundle();
				bundle.putString("order_id",
						payitem.order_id);
				IntentUtil.activityForward(context,
						WaitingPayOrderActivity.class, bundle, false);
			}
		}
	}


	
	/**
	 * Only the confirm button starts a cancel. The cancel button's handler is empty, so that
	 * button just closes the dialog.
	 */
	private void showAlertDialog(final int pos, final String order_id) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.are_you_sure_cancle_order)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new AsyCancleOrder(context,pos).execute(order_id);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	
	private class AsyCancleOrder extends MyAsyncTask{
		int pos ;
		protected AsyCancleOrder(Context context,int pos) {
			super(context);
			this.pos = pos;
		}
		@Override
		protected Object doInBackground(Object... params) {
			String order_id = null;
			// params[0] is the order_id string that showAlertDialog passes to execute.
			if(null != params){
				order_id = (String)params[0];
			}
			return myOrderservice.order_cancel(order_id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The result of order_cancel is unboxed here, so it must be a non-null Boolean.
			boolean isSuccess = (Boolean)result;
			if(isSuccess){
				ToastUtil.showToast(WaitingPayAdapter.this.context, R.string.success_cancle_order, true);
				// The bound check skips removal when the list has been replaced or shortened since
				// the row was bound. After removal, later positions shift down by one: cancelling
				// index 1 of 3 moves the old index 2 to 1, and notifyDataSetChanged rebinds the
				// rows with the new positions.
				if(null != waitingPayList && pos < waitingPayList.size()){
					waitingPayList.remove(pos);
					WaitingPayAdapter.this.notifyDataSetChanged();
				}
			}else{
				ToastUtil.showToast(WaitingPayAdapter.this.context, R.string.fail_cancle_order, true);
			}
		}
	}

	static class ViewHolder {
		LinearLayout order_head;
		ImageView delete_order;
		TextView order_total_price;
		LinearLayout order_group;
		TextView bottomtext;
		TextView payButton;
	}
	
	private class AsyYinlianCode extends MyAsyncTask{
		WaitingPayItem payitem ;
		
		protected AsyYinlianCode(Context context,WaitingPayItem payitem) {
			super(context);
			this.payitem = payitem;
		}

		@Override
		protected Object doInBackground(Object... params) {
			ZhifuService zhifuService = new ZhifuService(WaitingPayAdapter.this.context);
			// Called with the int parsed from order_id in confitrmAndPay; onPostExecute treats the
			// result as a JSONObject.
			return zhifuService.getYinlianCheckCode((Integer)params[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(null != result){
				// optString gives an empty string when "tn" is missing, and payment starts only
				// when checkStr accepts the value. The payment details then come from the order
				// item's own fields rather than from a goods entry.
				String tn = ((JSONObject)result).optString("tn");	
				if(StringUtil.checkStr(tn)){
					YinlianZhifu yinlian = new YinlianZhifu(WaitingPayAdapter.this.context);
					yinlian.setParams(payitem.goods_image, payitem.goods_name, payitem.quantity, payitem.order_amount,payitem.goods_id);
					yinlian.yinLianzhifu(tn);
				}
			}
		}
	}

}
