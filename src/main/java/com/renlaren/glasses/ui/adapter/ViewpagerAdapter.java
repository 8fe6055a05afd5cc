package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renlaren.glasses.ui.fragment.ImgFragment;
import com.renlaren.glasses.utils.ImageLoad;

import java.util.ArrayList;

/**
 * 商品详情顶部图片翻页，每张图一个ImgFragment，点击进入大图浏览
 */
public class ViewpagerAdapter extends FragmentStatePagerAdapter {

	private Activity mActivity;
	private ArrayList<String> images;
	private int width;
	private ImageLoad mImageLoad;

	public ViewpagerAdapter(Activity con,FragmentManager fm, ArrayList<String> images, int width, ImageLoad imgload) {
		super(fm);
		mActivity = con;
		this.images = images;
		this.width = width;
		mImageLoad = imgload;
	}

	@Override
	public Fragment getItem(int position) {
		return new ImgFragment(mActivity,images,position,width,mImageLoad);
	}

	@Override
	public int getCount() {
		return images==null ? 0 : images.size();
	}
}
