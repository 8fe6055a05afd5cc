/*
 * Shows shopping cart rows from a list of Gouwuche items, each with an image, name, quantity,
 * price, optional glass name and checkbox. setData must be called before the list draws: it stores
 * the list and sets a false checked flag for every item id in mCheckedMap. getView then reads that
 * map to set each row's checkbox. The map is public and keyed by item id rather than by row
 * position, so other code can read or change the selections directly.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.Gouwuche;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GouwucheAdapter extends BaseAdapter {

	private static final String TAG = "GouwucheAdapter";

	private LayoutInflater mInflater;

	// 习惯在Adapter中声明数据源
	private ArrayList<Gouwuche> gouwucheList;

	private ImageLoad mImageLoad; // 图片加载
	/**
	 * Keyed by item id, so a selection follows its item even when rows move; items that share an
	 * id share one flag.
	 */
	public HashMap<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();// key=id,Boolean = ischecked
	private Activity mActivity;
	private TextView xiaoji;

	public GouwucheAdapter(Activity activity, ImageLoad imgLoad, TextView xiaoji) {
		mActivity = activity;
		mImageLoad = imgLoad;
		mImageLoad.setDrawableBg(true);
		mInflater = LayoutInflater.from(mActivity);
		this.xiaoji = xiaoji;
		mImageLoad.setDrawableBg(false);
	}

	public void setData(ArrayList<Gouwuche> gouwucheList) {
		this.gouwucheList = gouwucheList;
		// Each call resets the flag to false for every id in the new list, while ids left over
		// from earlier lists stay in the map.
		if (gouwucheList != null && gouwucheList.size() > 0) {
			for (int i = 0; i < gouwucheList.size(); i++) {
				int id = gouwucheList.get(i).id;
				mCheckedMap.put(id, false);
			}
		}
	}

	@Override
	public int getCount() {
		return gouwucheList == null ? 0 : gouwucheList.size();
	}

	@Override
	public Gouwuche getItem(int position) {
		// Returns null when no data has been set; getView reads gouwucheList directly and does not
		// go through this method.
		return gouwucheList == null ? null : gouwucheList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gouwuche_item, null);
			vh = new ViewHolder();
			vh.checked = (CheckBox) convertView.findViewById(R.id.checked);
			vh.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
			vh.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			vh.goods_desc = (TextView) convertView
					.findViewById(R.id.goods_desc);
			vh.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			vh.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Gouwuche item = gouwucheList.get(position);
		bindviewData(vh, item, position);
		return convertView;
	}

	private void bindviewData(ViewHolder vh, Gouwuche item, int position) {
		if (item != null) {
			String goods_name = item.goods_name;
			if (StringUtil.checkStr(goods_name)) {
				vh.goods_name.setText(goods_name);
			}
			// Quantity gets an x prefix, so 2 shows as "x2"; the price on the next line gets the
			// yuan sign.
			vh.goods_num.setText("x" + item.quantity);
			vh.goods_price.setText("￥" + gouwucheList.get(position).goods_amount);
			JSONObject glassObj = item.glass;
			// A missing glass object or an empty glass_name hides the description but keeps its
			// space in the layout.
			if (glassObj != null) {
				String glass_name = glassObj.optString("glass_name");
				if (StringUtil.checkStr(glass_name)) {
					vh.goods_desc.setVisibility(View.VISIBLE);
					vh.goods_desc.setText(glass_name);
				} else {
					vh.goods_desc.setVisibility(View.INVISIBLE);
				}
			} else {
				vh.goods_desc.setVisibility(View.INVISIBLE);
			}

			mImageLoad.loadImg(vh.goods_img, item.default_thumb,
					R.drawable.default_grid);

			// The stored Boolean is unboxed here, so setData must have put this item's id in
			// mCheckedMap.
			vh.checked.setChecked(mCheckedMap.get(item.id));

		}
	}

	private class ViewHolder {
		CheckBox checked;
		ImageView goods_img;
		TextView goods_name, goods_desc, goods_num, goods_price;
	}

}
