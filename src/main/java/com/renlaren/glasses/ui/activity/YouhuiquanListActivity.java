/*
 * Lets the user pick a coupon for an order. The order price and the previously chosen position
 * ("youhuiquanList") come from the intent, and the coupons come from mContext.getCouponList().
 * couponListSort reorders them into a "不使用优惠券" entry, then coupons whose min_order_amount the
 * price reaches, then the rest. The adapter greys out and disables unusable rows. Tapping a usable
 * row returns its ucpn_id, amount and list position with ActionString.COUPN_RESULTCODE and
 * finishes.
 */
package com.renlaren.glasses.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.model.OrderInfoCoupon;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

public class YouhuiquanListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "YouhuiquanListActivity";
	private ListView youhuiquan_list;
	private ArrayList<OrderInfoCoupon> couponList;
	/**
	 * Defaults to 0 when the extra is missing, so only coupons with a minimum of at most 0 then
	 * count as usable.
	 */
	private double goodsPrice;
	/**
	 * Defaults to -2 when absent, which matches no row position, so no check mark starts visible.
	 */
	private int mYouhuiquanItemPos;
	ArrayList<ImageView> list = new ArrayList<ImageView>();

	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.youhuiquan_list);
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView("优惠券选择");
		hideRightBtn();
		goodsPrice = getIntent().getDoubleExtra("goods_price", 0);
		mYouhuiquanItemPos = getIntent().getIntExtra("youhuiquanList", -2);
		couponList = mContext.getCouponList();
		YokaLog.d(TAG, "couponList.size is " + couponList.size());
		// After sorting, list positions are the ones reported back and later passed in again as
		// "youhuiquanList".
		couponList = couponListSort(couponList);

		youhuiquan_list = (ListView) findViewById(R.id.youhuiquan_list);
		youhuiquan_list.setAdapter(new BaseAdapter() {
			private ArrayList<ImageView> ImageList = new ArrayList<ImageView>();

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				return couponList == null ? 0 : couponList.size();
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.youhuiquan_list_item, null);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.Image = (ImageView) convertView.findViewById(R.id.checkBox);
					holder.text1 = ((TextView) convertView.findViewById(R.id.text1));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Every bind appends the row's check mark, recycled views included, so ImageList
				// grows with scrolling; click handlers index into it by row position.
				ImageList.add(holder.Image);
				final OrderInfoCoupon item = couponList.get(position);
				final double min_order_amount = item.min_order_amount;
				final int pos = position;
				// Usable when the order price reaches the minimum; e.g. price 199 against minimum
				// 200 gives a grey, disabled row.
				if (goodsPrice >= min_order_amount) {
					convertView.setEnabled(true);
					convertView.setFocusable(true);
					String text = item.alt;
					holder.text.setTextColor(Color.BLACK);
					holder.text.setText(text);
					if (StringUtil.checkStr(item.amount)) {
						holder.text1.setText("(优惠券可用)");
					} else {
						holder.text1.setVisibility(View.INVISIBLE);
					}
					// Only the row at the stored selection shows its check mark here.
					if (position == mYouhuiquanItemPos) {// 选择了这个
						holder.Image.setVisibility(View.VISIBLE);
					}
				} else {
					String text = item.alt;
					holder.text.setTextColor(Color.GRAY);
					holder.text.setText(text);
					holder.text1.setText("(优惠券不可用)");
					holder.Image.setVisibility(View.GONE);
					convertView.setEnabled(false);
					convertView.setFocusable(false);
				}

				// Hides all collected check marks and shows the one at index pos. For a usable
				// coupon it then returns ucpn_id, amount and the position with COUPN_RESULTCODE
				// before finishing.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						for (int i = 0; i < ImageList.size(); i++) {
							ImageList.get(i).setVisibility(View.INVISIBLE);
							if (pos == i) {
								ImageList.get(i).setVisibility(View.VISIBLE);
							}
						}
						Intent intent = new Intent();
						if (goodsPrice >= min_order_amount) {
							intent.putExtra("ucpn_id", item.ucpn_id);
							intent.putExtra("amount", item.amount);
							intent.putExtra("youhuiquanList", pos);
							setResult(ActionString.COUPN_RESULTCODE, intent);
							mActivity.finish();
						}
					}
				});

				return convertView;
			}

			final class ViewHolder {
				ImageView Image;
				TextView text;
				TextView text1;
			}
		});
	}

	/**
	 * Null or empty input is returned as is, with no "不使用优惠券" entry. Otherwise the same list is
	 * cleared and refilled in place: the added entry first, then usable coupons, then the rest,
	 * each group in its original order. With price 100 and A(min 50), B(min 150), C(min 0), the
	 * result is [不使用优惠券, A, C, B].
	 */
	private ArrayList<OrderInfoCoupon> couponListSort(ArrayList<OrderInfoCoupon> couponList) {
		if (couponList != null && couponList.size() > 0) {
			ArrayList<OrderInfoCoupon> keyongcouponList = new ArrayList<OrderInfoCoupon>();
			ArrayList<OrderInfoCoupon> bukecouponList = new ArrayList<OrderInfoCoupon>();

			for (int i = 0; i < couponList.size(); i++) {
				OrderInfoCoupon item = couponList.get(i);
				double min_order_amount = item.min_order_amount;
				if (goodsPrice >= min_order_amount) {
					keyongcouponList.add(item);
				} else {
					bukecouponList.add(item);
				}
			}
			couponList.clear();
			YokaLog.d(TAG, "YouhuiquanListActivity111==" + couponList.size());
			OrderInfoCoupon item = new OrderInfoCoupon();
			item.alt = "不使用优惠券";
			item.amount = "";
			couponList.add(item);
			couponList.addAll(keyongcouponList);
			couponList.addAll(bukecouponList);
			// Entry 0 is the added "不使用优惠券" item, so for l = 0 this removes every later entry with
			// that alt, keeping the added one; for any other l the alt test fails and nothing is
			// removed.
			for (int l = 0; l < couponList.size() - 1; l++) {
				for (int m = couponList.size() - 1; m > l; m--) {
					String alt = couponList.get(l).alt;
					if ("不使用优惠券".equals(alt) && couponList.get(l).alt.equals(couponList.get(m).alt)
							&& couponList.size() > 1) {
						couponList.remove(m);
					}
				}
			}
			YokaLog.d(TAG, "YouhuiquanListActivity222==" + couponList.size());
			return couponList;
		}
		return couponList;
	}

	/**
	 * Closes the screen without setting a result, whichever view was clicked.
	 */
	public void onClick(View v) {
		finish();
	}
}
