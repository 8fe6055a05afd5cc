/*
 * Pager adapter that leaves everything except page creation to LarageImgpagerAdapter. Each
 * position gets a new ImgFragment built from the shared image list, that index, the width and the
 * image loader.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renlaren.glasses.ui.fragment.ImgFragment;
import com.renlaren.glasses.utils.ImageLoad;

import java.util.ArrayList;

/**
 * 商品详情顶部图片翻页，每张图一个ImgFragment，点击进入大图浏览
 */
public class ViewpagerAdapter extends LarageImgpagerAdapter {

	public ViewpagerAdapter(Activity con,FragmentManager fm, ArrayList<String> images, int width, ImageLoad imgload) {
		super(con, fm, images, width, imgload);
	}

	@Override
	public Fragment getItem(int position) {
		return new ImgFragment(mActivity,images,position,width,mImageLoad);
	}
}
