/*
 * Lists orders as rows in a ListView-style widget. setData hands in the list and getCount reports
 * its size. getView inflates or recycles a row, caches its child views in a ViewHolder and passes
 * them to bindViewData. bindViewData fills in the total and the status text, hides the pay and
 * delete controls, and then rebuilds the row's goods strip from the order's goods list. No click
 * handling is attached, so each row only displays data.
 */
package com.renlaren.glasses.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.InnerGoods;
import com.renlaren.glasses.model.WaitingPayItem;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.StringUtil;

import java.util.ArrayList;

public class HaveCancleOrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoad mImgLoad;
	/**
	 * Held by reference from setData and read directly by getCount and bindViewData. setData does
	 * not notify the view, so the caller must call notifyDataSetChanged to refresh the list.
	 */
	private ArrayList<WaitingPayItem> waitingPayList;
	
	public HaveCancleOrderAdapter(Context con, ImageLoad imgLoad) {
		mInflater = LayoutInflater.from(con);
		mImgLoad = imgLoad;
	}
	
	public void setData(ArrayList<WaitingPayItem> waitingPayList) {
		this.waitingPayList = waitingPayList;
	}

	@Override
	public int getCount() {
		
		return waitingPayList == null ? 0 : waitingPayList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, not the WaitingPayItem, so callers of getItem get an
		// Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		// A row is inflated only when there is no view to recycle. Its children are looked up once
		// and kept in the tag, so later binds skip findViewById.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.waiting_pay_item, null);
			
			vh.order_head =(LinearLayout)convertView.findViewById(R.id.order_head);
			vh.delete_order = (ImageView)convertView.findViewById(R.id.delete_order);
			vh.order_total_price = (TextView)convertView.findViewById(R.id.order_total_price);
			vh.order_group = (LinearLayout)convertView.findViewById(R.id.order_group);
			vh.bottomtext = (TextView)convertView.findViewById(R.id.bottomtext);
			vh.payButton =(TextView)convertView.findViewById(R.id.payButton);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		bindViewData(position,vh);
		return convertView;
	}
	
	
	private void bindViewData(int position, ViewHolder vh) {
		
		WaitingPayItem waitPayItem = waitingPayList.get(position);
		
		if(waitPayItem != null){
			
			String order_amount = waitPayItem.order_amount;
			// Puts the yuan sign in front of the raw amount string, e.g. "128.00" becomes
			// "￥128.00".
			vh.order_total_price.setText("￥"+order_amount);
			
			if(StringUtil.checkStr(waitPayItem.order_status_alert)){
				vh.bottomtext.setText(waitPayItem.order_status_alert);
			}else{
				// Cleared explicitly because a recycled row may still show the previous order's
				// status.
				vh.bottomtext.setText("");
			}
			
			// Both controls are hidden on every bind, so no row in this list shows them.
			vh.payButton.setVisibility(View.GONE);
			vh.delete_order.setVisibility(View.GONE);
			
			showwGoeucheGoodsList(vh,waitPayItem);
		
		}
		
		
	}

	//展现订单中的商品
	private void showwGoeucheGoodsList(ViewHolder vh,WaitingPayItem waitPayItem) {
		
		ArrayList<InnerGoods> goods = waitPayItem.goods;
		if(goods != null && goods.size() > 0){
			// The strip is emptied before adding because a recycled row keeps the previous order's
			// goods. For example, a row that showed three goods and is rebound to an order with
			// two ends up with exactly two children.
			if(vh.order_group.getChildCount()>0){
				vh.order_group.removeAllViews();
			}
			for(int i=0; i<goods.size(); i++){
				InnerGoods innerGoods = goods.get(i);
				int order_id = innerGoods.order_id;
				int goods_id= innerGoods.goods_id;
				String goods_name= innerGoods.goods_name;
				String price= innerGoods.price;
				String market_price= innerGoods.market_price;
				int quantity= innerGoods.quantity;
				String goods_image= innerGoods.goods_image;
				
				View order_item_view = mInflater.inflate(R.layout.order_ll_item, null);
				ImageView img = (ImageView)order_item_view.findViewById(R.id.img);
				TextView decriptionText = (TextView)order_item_view.findViewById(R.id.goods_name);
				TextView goods_count = (TextView)order_item_view.findViewById(R.id.goods_count);
				// The image is requested by URL through the shared ImageLoad each time, because
				// every goods view here is newly inflated.
				mImgLoad.loadImg(img,goods_image,0);
				if(StringUtil.checkStr(goods_name)){
					decriptionText.setText(goods_name);
				}
				
				// A quantity of 2 displays as "x2".
				goods_count.setText("x"+quantity);
				vh.order_group.addView(order_item_view);
			}
			
			
		}else{
			// An order whose goods list is null or empty leaves the strip with no children.
			vh.order_group.removeAllViews();
		}
		
	}

	/**
	 * Caches a row's child views so binding does not search the view tree again.
	 */
	static class ViewHolder{
		LinearLayout order_group,order_head;
		TextView order_total_price,bottomtext;
		TextView payButton;
		ImageView delete_order;
	}
}
