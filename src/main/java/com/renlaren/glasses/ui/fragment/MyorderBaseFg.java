/*
 * Base for fragments shown in MyOrderActivity. onAttach caches the host activity, the application
 * object and an image loader. onCreateView inflates the subclass's layout once and calls initView.
 * The helpers find views in that layout and fill an optional no-data placeholder, and subclasses
 * supply only the layout id and initView.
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
import com.renlaren.glasses.ui.activity.MyOrderActivity;
import com.renlaren.glasses.utils.ImageLoad;

public abstract class MyorderBaseFg extends Fragment {
	protected MyOrderActivity mActivity;
	protected RenlaRenApplication mContext;
	protected ImageLoad mImgLoad;
	protected abstract void initView();
	protected abstract int setContentView();
	private LayoutInflater mInflater;
	protected View contentView;
	
	@Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        // Throws ClassCastException if the fragment is attached to any activity other than
        // MyOrderActivity.
        mActivity = (MyOrderActivity)activity;
        mContext = ((RenlaRenApplication) activity.getApplicationContext());
        mImgLoad = new ImageLoad(mActivity);
    }  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
        // The view is inflated once and reused on later onCreateView calls, so initView runs only
        // once. A reused view still attached to an old parent is first detached from it, since a
        // view can have only one parent.
        if (contentView == null) {
            // Inflated with a null root, so the layout's own root layout_* attributes are not
            // applied.
            contentView = inflater.inflate(setContentView(), null);
            initView();
        } else {
        	ViewGroup parent = (ViewGroup) contentView.getParent();
        	if (null != parent) {
        		parent.removeView(contentView);
        	}
        }
        return contentView;
	}

	/**
	 * Replaces contentView without calling initView, so callers must wire the new views
	 * themselves.
	 */
	protected View setContentView(LayoutInflater inflater, int resId){
        contentView = inflater.inflate(resId, null);
		return contentView;
	}
	
	/**
	 * Valid only after onCreateView or setContentView has set contentView; before that it throws
	 * NullPointerException.
	 */
	protected View findViewById(int id){
		return contentView.findViewById(id);
	}
	
	/**
	 * This and the next two helpers do nothing when the layout lacks the placeholder ids.
	 */
	protected void setNodataDefaultImg(int resID,View.OnClickListener clickListener){
		ImageView nodata_default_img = (ImageView)findViewById(R.id.nodata_default_img);
		if(nodata_default_img!=null){
			nodata_default_img.setImageResource(resID);
			nodata_default_img.setOnClickListener(clickListener);
		}
	}
	protected void setNodataDefaultTxt(int resID){
		TextView nodata_default_txt = (TextView)findViewById(R.id.nodata_default_txt);
		if(nodata_default_txt!=null)
			nodata_default_txt.setText(resID);
	}
	protected void showNodataDefaultTxt(){
		View nodata_default_ll = findViewById(R.id.nodata_default_ll);
		if(nodata_default_ll!=null)
			nodata_default_ll.setVisibility(View.VISIBLE);
	}
}
