/*
 * Base fragment for the coupon screens. It binds to the hosting coupon activity, inflates the
 * subclass's layout once, keeps that view when the fragment's view is recreated, and offers
 * helpers for the shared no-data image, text and container. Subclasses supply the layout id and do
 * their setup in initView, which runs right after the first inflation.
 */
package com.renlaren.glasses.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.RenlaRenApplication;
import com.renlaren.glasses.R;
import com.renlaren.glasses.ui.activity.MyYouhuiquanActivity;
import com.renlaren.glasses.utils.ImageLoad;

public abstract class YouhuiquanBaseFg extends Fragment {
    protected MyYouhuiquanActivity mActivity;  
	protected LayoutInflater mInflater;
	protected View contentView;
	protected ImageLoad mImgLoad;
	protected RenlaRenApplication mContext;
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MyYouhuiquanActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (MyYouhuiquanActivity) activity;  
		mContext = (RenlaRenApplication) activity.getApplicationContext();
		mImgLoad = new ImageLoad(mActivity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater=inflater;
		// Inflation and initView run only the first time. Later calls detach the kept view from
		// its old parent if it still has one, because a view may have only one parent, and return the same view.
		if(contentView==null){
			contentView = inflater.inflate(setContentView(), null); 
			initView();
		}else{
			ViewGroup parent=(ViewGroup)contentView.getParent();
			if(null!=parent){
				parent.removeView(contentView);
			}
		}
		
		return contentView;
	}
	
	/**
	 * Inflates resId and replaces contentView, so later findViewById calls search the new view.
	 */
	protected View setContentView(LayoutInflater inflater,int resId){
		contentView=inflater.inflate(resId, null);
		return contentView;
	}
	
	/**
	 * Works only once contentView exists, that is from initView onward; before that, contentView
	 * is null.
	 */
	protected View findViewById(int resId){
		return contentView.findViewById(resId);
	}

	/**
	 * 设置空数据时ImageView的图片,点击监听
	 * @param resID
	 * @param clickListener
	 */
	 protected void setNodataDefaultImg(int resID,View.OnClickListener clickListener){
		 ImageView nodata_default_img=(ImageView)findViewById(R.id.nodata_default_img);
		 // Each helper does nothing when the layout lacks its id, so subclasses without no-data
		 // views can still call them.
		 if(nodata_default_img!=null) {
			 nodata_default_img.setImageResource(resID);
			 nodata_default_img.setOnClickListener(clickListener);
		 }
	 }

	 /**
	  * 设置默认提示String
	  * @param resID
	  */
	 protected void setNodataDefaultTxt(int resID){
		 TextView nodata_default_txt=(TextView)findViewById(R.id.nodata_default_txt);
		 if(nodata_default_txt!=null)
			 nodata_default_txt.setText(resID);
	 }
	 
	 /**
	  * 显示默认提醒文字
	  */
	 protected void showNodataDefaultTxt(){
		 View nodata_default_ll=findViewById(R.id.nodata_default_ll);
		 if(nodata_default_ll!=null)
			 nodata_default_ll.setVisibility(View.VISIBLE);
	 }


	protected abstract int setContentView();
	protected abstract void initView();
}
