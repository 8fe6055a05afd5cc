/*
 * Supplies a ViewPager with one BrowseLargeImgFragment per image URL. Each fragment receives the
 * activity, its URL, the width and the shared ImageLoad. As a FragmentStatePagerAdapter, it lets
 * pages that scroll away be destroyed while their state is saved. getItem builds a fresh fragment
 * whenever a page is needed again.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.renlaren.glasses.ui.fragment.BrowseLargeImgFragment;
import com.renlaren.glasses.utils.ImageLoad;

import java.util.ArrayList;

public class LarageImgpagerAdapter extends FragmentStatePagerAdapter {

	protected Activity mActivity;
	protected ArrayList<String> images;
	protected int width;
	protected ImageLoad mImageLoad;
	
	public LarageImgpagerAdapter(Activity con,FragmentManager fm, ArrayList<String> images, int width, ImageLoad imgload) {
		super(fm);
		mActivity = con;
		this.images = images;
		this.width = width;
		mImageLoad = imgload;
	}

	@Override
	public Fragment getItem(int position) {
		
		return new BrowseLargeImgFragment(mActivity,images.get(position),width,mImageLoad);
	}

	@Override
	public int getCount() {
		
		// A null image list gives an empty pager rather than an exception.
		return images==null ? 0 : images.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		super.destroyItem(container, position, object);
	}
}
