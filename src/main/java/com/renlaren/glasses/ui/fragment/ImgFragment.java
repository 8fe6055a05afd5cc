/*
 * Shows one image from a list of URLs as a square of the given width, and opens ShowLImgActivity
 * with the whole list and this image's index when tapped. The five-argument constructor stores the
 * list, index and width both in fields and in the fragment arguments. When the framework rebuilds
 * the fragment through the empty constructor, onCreateView restores them from those arguments and
 * creates its own ImageLoad.
 */
package com.renlaren.glasses.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaren.glasses.R;
import com.renlaren.glasses.ui.activity.ShowLImgActivity;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

/**
 * 图片展示
 */
@SuppressLint("ValidFragment")
public class ImgFragment extends Fragment {
	private static final String TAG = "ImgFragment";
	private ArrayList<String> images;
	private int index;
	private int width;
	private Activity mContext;
	private ImageLoad mImageLoad;
	/**
	 * Stays null when index falls outside the list, and that null is still passed to loadImg.
	 */
	private String imgurl= null;
	
	/**
	 * The framework recreates the fragment through this constructor; onCreateView then rebuilds
	 * the fields from the arguments the five-argument constructor saved.
	 */
	public ImgFragment(){
		
	}
	
	/**
	 * The list, index and width are also put into the arguments Bundle, which is what lets a
	 * recreated instance rebuild them. The Activity and ImageLoad are not saved there.
	 */
	public ImgFragment(Activity con,ArrayList<String> images,int index,int width,ImageLoad imgload){
		mContext = con;
		this.images = images;
		this.width = width;
		this.index = index;
		mImageLoad = imgload;
		Bundle args = new Bundle();
		args.putStringArrayList("images", images);
		args.putInt("index", index);
		args.putInt("width", width);
		setArguments(args);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A null loader means the empty constructor was used, so every field is read back from the
		// arguments and the current activity.
		if(mImageLoad == null){
			mContext = getActivity();
			mImageLoad = new ImageLoad(mContext);
			images = getArguments().getStringArrayList("images");
			index = getArguments().getInt("index");
			width = getArguments().getInt("width");
		}
		View view = inflater.inflate(R.layout.img_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.viewpager_img);
		// Uses width for both sides, so the image view is square.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
		img.setLayoutParams(params);
		mImageLoad.setDrawableBg(true);
		// Accepts only indexes from 0 to images.size() - 1. With three images, index 3 leaves
		// imgurl null.
		if(index >= 0 && index <images.size()){
			imgurl = images.get(index);
		}
		YokaLog.d(TAG, "加载详情大图=="+"imgurl is "+imgurl);
		mImageLoad.loadImg(img, imgurl, R.drawable.default_list);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the full list with the current index, so the viewer can open on the image
				// that was tapped.
				Intent intent = new Intent(mContext, ShowLImgActivity.class);
				intent.putStringArrayListExtra("showlarge", images);
				intent.putExtra("showlargeindex", index);
				mContext.startActivity(intent);
			}
		});
		
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
