/*
 * Sizes a flat list of filter rows from a list of filter groups: setData counts one row per group
 * plus one row per item in each group's list, and getCount reports that total. getView inflates
 * the right_menu_item layout and looks up its four views into a ViewHolder. getItem and getItemId
 * both return the position itself.
 */
package com.renlaren.glasses.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.FilterItem;
import com.renlaren.glasses.model.GoodsFilter;

import java.util.ArrayList;

public class RightMenuAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int totalCount;
	private ArrayList<GoodsFilter> filterList;

	public RightMenuAdapter(Context con, LayoutInflater inflater) {
		this.mContext = con;
		this.mInflater = inflater;
	}

	/**
	 * Stores the list and recomputes totalCount. With a null list the reference is stored but
	 * totalCount keeps its previous value. Example: two groups, one with 3 items and one with a
	 * null list, give 2 + 3 = 5 rows.
	 */
	public void setData(ArrayList<GoodsFilter> filterList) {
		this.filterList = filterList;
		if (filterList != null) {
			int count = 0;
			for (int i = 0; i < filterList.size(); i++) {
				ArrayList<FilterItem> itemList = filterList.get(i).list;
				// A group whose item list is null adds only its own row to the total.
				if (itemList != null) {
					int size = itemList.size();
					count = count + size;
				}
			}
			// one row per filter group plus one row per item
			totalCount = filterList.size() + count;
		}
	}

	@Override
	public int getCount() {
		return totalCount;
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.right_menu_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.content = (TextView) convertView.findViewById(R.id.content);
			vh.right_menu_checkBox = (CheckBox) convertView
					.findViewById(R.id.right_menu_checkBox);
			vh.content_ll = (LinearLayout) convertView
					.findViewById(R.id.content_ll);
		} else {
			convertView.setTag(vh);
		}
		return convertView;
	}

	/**
	 * Holds the four views found once for each inflated right_menu_item layout.
	 */
	static final class ViewHolder {
		TextView title;
		TextView content;
		CheckBox right_menu_checkBox;
		LinearLayout content_ll;
	}
}
