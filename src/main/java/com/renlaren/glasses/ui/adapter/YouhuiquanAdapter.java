/*
 * Shows a list of coupons, one row per YouhuiquanItem, with its number, title, face value in yuan,
 * description, end date and a stamp image for its state. The list comes in through setData and is
 * held by reference; until then the adapter reports no rows. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the view's tag. bindviewData then fills those
 * views on every call, including for recycled rows.
 */
package com.renlaren.glasses.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.YouhuiquanItem;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class YouhuiquanAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<YouhuiquanItem> youhuiquanList;
	
	public YouhuiquanAdapter(LayoutInflater mInflater){
		this.mInflater = mInflater;
	}
	
	/**
	 * This does not notify observers, so the list view only redraws after notifyDataSetChanged is
	 * called.
	 */
	public void setData(ArrayList<YouhuiquanItem> youhuiquanList){
		this.youhuiquanList = youhuiquanList;
		
	}
	
	@Override
	public int getCount() {
		return youhuiquanList == null ? 0 : youhuiquanList.size();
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
		// A recycled row keeps its old holder and old text. Every field must therefore be set on
		// each bind, which is why timeText is cleared when there is no end time.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.youhuiquan_item, null);
			vh = new ViewHolder();
			vh.text11 = (TextView)convertView.findViewById(R.id.text11);
			vh.text12 = (TextView)convertView.findViewById(R.id.text12);
			vh.text13 = (TextView)convertView.findViewById(R.id.text13);
			vh.text14 = (TextView)convertView.findViewById(R.id.text14);
			vh.timeText = (TextView)convertView.findViewById(R.id.timeText);
			vh.gaizhang_img = (ImageView)convertView.findViewById(R.id.gaizhang_img);
			convertView.setTag(vh);  
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		bindviewData(position,vh);
		return convertView;
	}

	/**
	 * 给每一个条目中的控件赋值
	 * @param position 条目位置
	 * @param vh 用来显示控件的viewholder
	 */
	private void bindviewData(int position, ViewHolder vh) {
		
		YouhuiquanItem item = youhuiquanList.get(position);
		if(item != null){
			
			String end_time = item.end_time;//截止时间
			String coupon_sn = item.coupon_sn;//编号
			String title = item.title;//优惠券标题
			String money = item.money;//面值
			String coupon_text = item.coupon_text;//描述		
			vh.text11.setText(coupon_sn);
			vh.text12.setText(title);
			vh.text13.setText("￥"+money);
			vh.text14.setText(coupon_text);
			
			if( StringUtil.checkStr(end_time)){//截止日期
				 SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				 // end_time holds seconds since the epoch and is multiplied by 1000 to get
				 // milliseconds for Date. For example, "86400" becomes 86400000, which formats as
				 // 1970-01-02 in UTC; the formatter uses the device's default time zone. parseLong
				 // throws for text that is not a whole number.
				 long time = Long.parseLong(end_time)*1000;
				 Date date = new Date(time);
				 vh.timeText.setText(sf.format(date));
				 YokaLog.d("YouhuiquanAdapter", "======YouhuiquanAdapter="+sf.format(date));
			}else{
				vh.timeText.setText("");
			}
			// States 2 and 3 show the used stamp, and state 4 shows the expired stamp. Other states
			// hide it.
			if(item.state > 1 && item.state < 4 ){
				vh.gaizhang_img.setVisibility(View.VISIBLE);
				vh.gaizhang_img.setImageResource(R.drawable.youhuiquan_yishiyong);
			}else if(item.state == 4){
				vh.gaizhang_img.setVisibility(View.VISIBLE);
				vh.gaizhang_img.setImageResource(R.drawable.youhuiquan_yiguoqi);
			}else{
				vh.gaizhang_img.setVisibility(View.GONE);
			}
	    }
	}

	/**
	 * Holds the row's child views, found once at inflation and stored as the row's tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{  
		  
		TextView text11;  
		TextView text12;  
		TextView text13;
		TextView text14;
		TextView timeText;
		ImageView gaizhang_img;
		
	}
}
