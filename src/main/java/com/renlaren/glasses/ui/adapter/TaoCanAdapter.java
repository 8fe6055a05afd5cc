/*
 * Lists glasses packages for selection and returns the chosen one to the activity's caller. The
 * launching intent may carry "taocan_pos"; the constructor marks that position as selected in a
 * position-to-Boolean map. getView shows the selected_img check only for positions mapped to true.
 * Tapping a row marks it true and every other index false, then callbackForward puts the package's
 * store id, price, position, name and glass id into a result intent and finishes the activity.
 * Tapping the image opens ShowLImgActivity with the thumbnail URL.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.model.TaoCan;
import com.renlaren.glasses.ui.activity.ShowLImgActivity;
import com.renlaren.glasses.ui.fragment.WaitingPayFg;
import com.renlaren.glasses.utils.ImageLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class TaoCanAdapter extends BaseAdapter {

	static final class ViewHolder {
		ImageView taocan_img;
		TextView yanjing_name;
		TextView yanjing_price;
		ImageView selected_img;
	}

	private ArrayList<TaoCan> taocanList;
	private LayoutInflater mInflater;
	/**
	 * Selection state per position; a position absent from the map is drawn as not selected.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private ImageLoad mImgLoad;
	/**
	 * Shared by all instances; it is loaded from the asset font each time a new row view is
	 * inflated and is applied to the price text in bindViewData.
	 */
	private static Typeface typeface;
	private int mPos;
	private Activity mActivity;

	public TaoCanAdapter(Activity con, ImageLoad imgload) {
		mInflater = LayoutInflater.from(con);
		mImgLoad = imgload;
		mActivity = con;
		// The default of -1 means no preselection; a caller that passes taocan_pos=2 gets row 2
		// shown checked on first display.
		mPos = mActivity.getIntent().getIntExtra("taocan_pos", -1);
		if (mPos >= 0) {
			map.put(mPos, true);
		}
	}

	public void setData(ArrayList<TaoCan> taocanList) {
		this.taocanList = taocanList;
	}

	@Override
	public int getCount() {
		return taocanList == null ? 0 : taocanList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.choose_taocan_item, null);
			vh = new ViewHolder();
			vh.taocan_img = (ImageView) convertView
					.findViewById(R.id.taocan_img);
			vh.yanjing_name = (TextView) convertView
					.findViewById(R.id.yanjing_name);
			vh.yanjing_price = (TextView) convertView
					.findViewById(R.id.yanjing_price);
			vh.selected_img = (ImageView) convertView
					.findViewById(R.id.selected_img);
			typeface = Typeface.createFromAsset(mActivity.getAssets(),
					"fonts/hua.TTF");
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final int pos = position;
		// getCount returns 0 while the list is null, so getView only runs once setData has
		// supplied one.
		final TaoCan item = taocanList.get(position);

		if (map.containsKey(pos)) {
			if (map.get(pos)) {
				vh.selected_img.setVisibility(View.VISIBLE);
			} else {
				vh.selected_img.setVisibility(View.INVISIBLE);
			}
		} else {
			vh.selected_img.setVisibility(View.INVISIBLE);
		}

		final ImageView selected_img = vh.selected_img;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loop writes false for every other index so an earlier selection is cleared;
				// callbackForward runs when the loop reaches the tapped index, and
				// notifyDataSetChanged then redraws every check from the map.
				for (int i = 0; i < taocanList.size(); i++) {
					if (i == pos) {
						selected_img.setVisibility(View.VISIBLE);
						map.put(pos, true);
						callbackForward(pos, item);
					} else {
						selected_img.setVisibility(View.GONE);
						map.put(i, false);
					}
				}
				notifyDataSetChanged();
			}
		});

		bindViewData(vh, item);
		return convertView;
	}

	protected void callbackForward(int pos, TaoCan item) {
		Intent data = new Intent();
		data.putExtra("taocan_storid", String.valueOf(item.store_id));
		data.putExtra("taocan_price", String.valueOf(item.price));
		// The constructor reads this same key, so a caller that passes the value back in its
		// launch intent sees the same row preselected.
		data.putExtra("taocan_pos", pos);
		data.putExtra("taocan_name", item.glass_name);
		data.putExtra("glass_id", item.glass_id);

		WaitingPayFg payFg = new WaitingPayFg();
		Bundle bundle = new Bundle();
		bundle.putString("taocan_price", item.price);
		bundle.putInt("glass_id", item.glass_id);
		payFg.setArguments(bundle);
		mActivity.setResult(ActionString.CHOOSETAOCAN_RESULTCODE, data);
		mActivity.finish();
	}

	private void bindViewData(ViewHolder vh, TaoCan taoCan) {
		if (null != taoCan) {
			final TaoCan item = taoCan;
			mImgLoad.loadImg(vh.taocan_img, item.default_thumb, 0);
			vh.taocan_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ShowLImgActivity.class);
					intent.putExtra("imgUrl", item.default_thumb);
					mActivity.startActivity(intent);
				}
			});
			vh.yanjing_price.setTypeface(typeface);
			vh.yanjing_price.getPaint().setFakeBoldText(true);
			vh.yanjing_name.setText(item.glass_name);
			// A price of 199 is shown as "价格：+199元".
			vh.yanjing_price.setText("价格：+" + item.price + "元");
		}
	}
}
