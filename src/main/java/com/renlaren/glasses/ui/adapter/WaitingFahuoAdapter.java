/*
 * Shows orders as list rows, each with a total price, a status line and a nested list of goods
 * rows. getView reuses a ViewHolder stored in the row's tag. bindViewData then fills the price and
 * status and hides the pay button and delete icon, which the waiting_pay_item layout also holds
 * for the payable-order list. showwGoeucheGoodsList inflates one order_ll_item per goods entry
 * into the order_group container. The adapter attaches no click handlers.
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

public class WaitingFahuoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Set through setData; getCount treats null as an empty list.
	 */
	private ArrayList<WaitingPayItem> waitingPayList;
	private ImageLoad mImgLoad;

	public WaitingFahuoAdapter(Context con, ImageLoad imgLoad) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// The holder is created and tagged only when a view is freshly inflated, so a recycled
		// view's tag holds a holder filled by this branch.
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
		WaitingPayItem waitPayItem = waitingPayList.get(position);
		if (null != waitPayItem) {
			String order_amount = waitPayItem.order_amount;
			// An order_amount of "58.00" is shown as "￥58.00".
			vh.order_total_price.setText("￥" + order_amount);
			if (StringUtil.checkStr(waitPayItem.order_status_alert)) {
				vh.bottomtext.setText(waitPayItem.order_status_alert);
			} else {
				// Cleared explicitly so a recycled row does not keep the previous order's alert
				// text.
				vh.bottomtext.setText("");
			}
			// Hidden on every bind because the layout is shared with WaitingPayAdapter, which uses
			// these controls.
			vh.payButton.setVisibility(View.GONE);
			vh.delete_order.setVisibility(View.GONE);
			showwGoeucheGoodsList(vh, waitPayItem);
		}
	}
	/**
	 * Rebuilds the goods rows inside one order row. The group is always cleared, and refilled when
	 * the order has at least one item.
	 */
	private void showwGoeucheGoodsList(ViewHolder vh, WaitingPayItem waitPayItem) {
		ArrayList<InnerGoods> goods = waitPayItem.goods;
		if (null != goods && goods.size() > 0) {
			// A recycled row still holds the goods rows of the order it showed before; removing
			// them first keeps rows from piling up.
			if (vh.order_group.getChildCount() > 0) {
				vh.order_group.removeAllViews();
			}
			for (int i = 0; i < goods.size(); i++) {
				InnerGoods innerGoods = goods.get(i);
				int order_id = innerGoods.order_id;
				int goods_id = innerGoods.goods_id;
				String goods_name = innerGoods.goods_name;
				String price = innerGoods.price;
				String market_price = innerGoods.market_price;
				int quantity = innerGoods.quantity;
				String goods_image = innerGoods.goods_image;

				View order_item_view = mInflater.inflate(
						R.layout.order_ll_item, null);
				ImageView img = (ImageView) order_item_view
						.findViewById(R.id.img);
				TextView decriptionText = (TextView) order_item_view
						.findViewById(R.id.goods_name);
				TextView goods_count = (TextView) order_item_view
						.findViewById(R.id.goods_count);
				mImgLoad.loadImg(img, goods_image, 0);
				// Each goods row is freshly inflated, so skipping setText leaves the layout's
				// default text rather than another order's data.
				if (StringUtil.checkStr(goods_name)) {
					decriptionText.setText(goods_name);
				}
				// A quantity of 2 is shown as "x2".
				goods_count.setText("x" + quantity);
				vh.order_group.addView(order_item_view);
			}
		} else {
			vh.order_group.removeAllViews();
		}
	}

	/**
	 * Views looked up once per inflated row and cached in the row's tag.
	 */
	static class ViewHolder {
		LinearLayout order_head;
		ImageView delete_order;
		TextView order_total_price;
		LinearLayout order_group;
		TextView bottomtext;
		TextView payButton;
	}
}
