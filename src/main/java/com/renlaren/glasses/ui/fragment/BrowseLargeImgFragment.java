/*
 * Shows one large image at a given width, loaded through the supplied ImageLoad, and finishes the
 * host activity after the image has been tapped twice. The activity, URL, width and loader all
 * come in through the constructor.
 */
package com.renlaren.glasses.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaren.glasses.R;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.YokaLog;

@SuppressLint("ValidFragment")
public class BrowseLargeImgFragment extends Fragment  {

	// 点击计数，点击两次关闭页面
	private int i = 0;
	private int width;
	private Activity mActivity;
	private ImageLoad mImageLoad;
	private String imgurl;
	
	public BrowseLargeImgFragment(Activity activity,String imgurl,int width,ImageLoad imgload){
		super();
		this.mActivity = activity;
		this.width = width;
		this.mImageLoad = imgload;
		this.imgurl = imgurl;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.img_item, null);
		ImageView viewpager_img = (ImageView) view.findViewById(R.id.viewpager_img);
		// Height is width*530/640 in whole pixels. For example, width 640 gives 530 and width 1080
		// gives 894.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,  width*530/640);
		params.gravity = Gravity.CENTER_VERTICAL;
		viewpager_img.setLayoutParams(params);
		mImageLoad.setDrawableBg(true);
		YokaLog.d("BrowseLargeImgFragment","浏览大图 ==imgurl is "+imgurl);
		viewpager_img.setVisibility(View.VISIBLE);
		mImageLoad.loadImg(viewpager_img, imgurl, R.drawable.default_list);
		viewpager_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The count is a field of this fragment, so taps add up with no time limit between
				// them. It is reset to 0 before finish is called.
				i++;
				if(i >= 2){
					i = 0;
					mActivity.finish();
				}
				
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
