/*
 * Opens a pager of large images, starting at a chosen position. The URLs come from the "showlarge"
 * extra, or from a single "imgUrl" extra when no list is passed. "showlargeindex" picks the first
 * page and defaults to 0. Each page is a ShowILargeFragMent built from the whole list and its own
 * position.
 */
package com.renlaren.glasses.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlaren.glasses.R;
import com.renlaren.glasses.ui.fragment.ShowILargeFragMent;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.ScreenUtil;

import java.util.ArrayList;

public class ShowLImgActivity extends BaseActivity {
	private ArrayList<String> images;
	private ViewPager vp_Image;
	private int index;
	private ImageView[] image_Dot;
	int pageIndex = 0;
	private LinearLayout linearLayout;

	protected void onInit(Bundle state) {
		super.onInit(state);
		setContentView(R.layout.show_l_img);
		images = getIntent().getStringArrayListExtra("showlarge");
		// 套餐缩略图只传一张"imgUrl"
		if (images == null && getIntent().getStringExtra("imgUrl") != null) images = new ArrayList<String>(java.util.Collections.singletonList(getIntent().getStringExtra("imgUrl")));
		index = getIntent().getIntExtra("showlargeindex", 0);
		vp_Image = (ViewPager) findViewById(R.id.ViewPager);
		// The screen width in pixels sets both sides of the pager, so the pager is square, for
		// example 720 by 720.
		int widh = ScreenUtil.getWidth(mActivity);	
		vp_Image.setAdapter(new MyImgAdapter(mActivity,
				getSupportFragmentManager(), images, widh, new ImageLoad(
						mActivity), index));

		vp_Image.setCurrentItem(index);
		// 设置viewpage高和宽和中心点
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				widh, widh);
		// Centred vertically within its RelativeLayout parent, so the square sits in the middle of
		// the screen.
		params.alignWithParent = true;
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		vp_Image.setLayoutParams(params);
	}

	private class MyImgAdapter extends FragmentStatePagerAdapter {
		private Activity mContext;
		private ArrayList<String> images;
		private int width;
		private ImageLoad mImageLoad;
		private int index;

		public MyImgAdapter(Activity con, FragmentManager fm,
				ArrayList<String> images, int width, ImageLoad imgload,
				int index) {
			super(fm);
			this.mContext = con;
			this.images = images;
			this.width = width;
			this.mImageLoad = imgload;
			this.index = index;
		}

		@Override
		public ShowILargeFragMent getItem(int position) {
			return new ShowILargeFragMent(mContext, images, position, width,
					mImageLoad);
		}

		@Override
		public int getCount() {
			// When neither extra is present, images stays null and the pager has no pages.
			return images == null ? 0 : images.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

		}
	}
}
