/*
 * Feeds a side ListView of second-level menu entries from a list of Menu items, and renders
 * position 0 as a header instead of a Menu title. The header shows the alt text and a back icon;
 * tapping the icon slides this same ListView out with an animation and hides it. Rows from
 * position 1 on reuse a ViewHolder that holds one TextView for the entry's title.
 */
package com.renlaren.glasses.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.Menu;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

/**
 * 二级菜单===左侧适配器
 * */
public class ErjiMenuAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Menu> list;
	private LayoutInflater mInflater;
	private ListView erji_leftMenu_listview;
	private String alt;
	private int selectedPos = -1;    //选中的位置


	public ErjiMenuAdapter(Context con,ArrayList<Menu> list, LayoutInflater inflate, ListView erji_leftMenu_listview, String alt){
		this.mContext = con;
		this.list = list;
		this.mInflater = inflate;
		this.erji_leftMenu_listview = erji_leftMenu_listview;
		this.alt=alt;
		
		
	}
	public void setSelection(int position) {  
	    this.selectedPos = position;  
	}
	
	@Override
	public int getCount() {
		// The count includes index 0, so list element 0 is covered by the header row and its title
		// is never shown.
		return list == null ? 0 : list.size();
		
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
		YokaLog.d("ErjiMenuAdapter", "二级菜单===getView()==list.size is "+list.size());
		ViewHolder vh ;
		// 复用的头部视图没有ViewHolder，同样新建条目
		if(null == convertView || null == convertView.getTag()){
			convertView = mInflater.inflate(R.layout.erji_menu_item,null);
			vh = new ViewHolder();
			vh.erji_text = (TextView) convertView.findViewById(R.id.erji_text);
					convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			//添加头部
			convertView = addErjiMenuHead();
		}else{
			String title = list.get(position).title;
			YokaLog.d("ErjiMenuAdapter", "ErjiMenuAdapter==title is "+title);
			// When the title is null or empty, the TextView keeps whatever text the reused row
			// last had.
			if (StringUtil.checkStr(title)) {
				vh.erji_text.setText(title);
			}
		}
		
		
		return convertView;
	}

	private View addErjiMenuHead() {
		View v = mInflater.inflate(R.layout.erji_leftmenu_head, null);

		ImageView erji_menu_back = (ImageView) v.findViewById(R.id.erji_menu_back);
		TextView erjimenu_title = (TextView) v.findViewById(R.id.erjimenu_title);
		erjimenu_title.setText(alt);
		erji_menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.push_left_out);
				erji_leftMenu_listview.setAnimation(animation);
				erji_leftMenu_listview.startAnimation(animation);
				// GONE takes the menu list out of the layout once the push-left-out animation has
				// been started on it.
				erji_leftMenu_listview.setVisibility(View.GONE);
			}
		});

		notifyDataSetChanged();
		return v;
	}


	static class ViewHolder {
		TextView erji_text;
	}

}
