/*
 * Fills the left menu list from Menu entries. Each row shows an optional icon and a title drawn in
 * a custom font with fake bold. getView recycles rows through a ViewHolder. bindViewData decides
 * the icon's visibility from image_url and strips the title before showing it.
 */
package com.renlaren.glasses.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.Menu;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share one Typeface. It is assigned in getView before bindViewData
	 * reads it.
	 */
	private static Typeface typeface;
	private Context mContext;
	private LayoutInflater mInflate;
	private ImageLoad mImageLoad;
	/**
	 * Starts at -1 until setSelection stores a position.
	 */
	private int selectedPos=-1;
	private ArrayList<Menu> menuList;

	public LeftMenuAdapter(Context con, ImageLoad imgload) {
		mContext = con;
		mInflate = LayoutInflater.from(mContext);
		mImageLoad = imgload;
	}

	public void setMenuList(ArrayList<Menu> menuList) {
		this.menuList = menuList;
	}

	public void setSelection(int selectedPos) {
		this.selectedPos = selectedPos;
	}
	
	@Override
	public int getCount() {
		return menuList == null ? 0 : menuList.size();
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
			convertView = mInflate.inflate(R.layout.left_menu_item, null);
			vh = new ViewHolder();
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text_Type_Select = (TextView) convertView.findViewById(R.id.Type_Select);
			vh.menu_img = (ImageView) convertView.findViewById(R.id.menu_img);
			convertView.setTag(vh);
			// The font is loaded from the asset only when a new row is inflated. Recycled rows
			// reuse the static value that is already set.
			typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/hua.TTF");
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindViewData(position, vh);
		return convertView;
	}

	private void bindViewData(int position, ViewHolder vh){
		

		Menu menu = menuList.get(position);
		if(menu != null){
			String type = menu.utype;
			String alt = menu.alt;
			String title = menu.title;
			
			YokaLog.d("LeftMenuAdapter", "LeftMenuAdapter==title is "+title);
			
			if(StringUtil.checkStr(menu.image_url)){

				vh.menu_img.setVisibility(View.VISIBLE);
				mImageLoad.loadImg(vh.menu_img, menu.image_url, 0);
			} else {
				vh.menu_img.setVisibility(View.GONE);
			}
			
			// Every '>' is removed, e.g. "Frames>" becomes "Frames".
			if(title.contains(">")){
				title = title.replace(">", "");
			}
			if(StringUtil.checkStr(title)){
				
				vh.text1.setTypeface(typeface);
				vh.text_Type_Select.setTypeface(typeface);
				
				// Fake bold makes the paint thicken the strokes itself, so the custom typeface
				// renders bold without a bold face.
				vh.text1.getPaint().setFakeBoldText(true);
				vh.text_Type_Select.getPaint().setFakeBoldText(true);
				vh.text1.setText(title);
				
			}
			if("list".equals(type)){
			}
			
		}
	}
	
	static final class ViewHolder {
		TextView text1, text_Type_Select;
		ImageView img,menu_img;
		
	}
}
