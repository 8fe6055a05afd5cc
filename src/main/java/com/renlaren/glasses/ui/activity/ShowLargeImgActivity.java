/*
 * Shows a pager of large images with a row of dots marking the current page. Setup runs only when
 * the "showlargeindex" extra is present and not negative. In that case the pager, its adapter and
 * one dot per image are built, and onPageSelected moves the highlighted dot through movePoint.
 * curindex keeps the starting page, while currIndex follows the selected one.
 */
package com.renlaren.glasses.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaren.glasses.R;
import com.renlaren.glasses.ui.adapter.LarageImgpagerAdapter;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

public class ShowLargeImgActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = "ShowLargeImgActivity";
	private ArrayList<String> images;
	private int curindex, currIndex, screenWidth;
	private ViewPager viewpager;
	private LinearLayout img_point_viewgroup;

	@Override
	protected void onInit(Bundle state) {
		super.onInit(state);
		setContentView(R.layout.show_large_img);
		images = getIntent().getStringArrayListExtra(
				"showlarge");
		// Defaults to -1, so a missing index skips all setup and leaves only the bare layout on
		// screen.
		curindex = getIntent().getIntExtra("showlargeindex", -1);
		YokaLog.d(TAG, TAG + "==" + "images is " + images + "," + "curindex is "
				+ curindex);
		if (curindex >= 0) {
			currIndex = curindex;
			int width = ScreenUtil.getWidth(mActivity);
			viewpager = (ViewPager) findViewById(R.id.viewpager);
			// The height keeps a 640:530 ratio to the width; a 1080-pixel screen gives 1080 * 530
			// / 640 = 894 after integer division.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width * 530 / 640);
			params.gravity = Gravity.CENTER_VERTICAL;
			viewpager.setLayoutParams(params);
			viewpager.setAdapter(new LarageImgpagerAdapter(mActivity,
					getSupportFragmentManager(), images, width, mImgLoad));
			viewpager.setCurrentItem(curindex);

			addImgScrollPoint(images.size());
			viewpager.setOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		movePoint(position);

	}

	private void addImgScrollPoint(int size) {
		// An empty list adds no dots. Each dot's row view is tagged with its index so that
		// movePoint can find it later.
		if (size != 0) {
			img_point_viewgroup = (LinearLayout) findViewById(R.id.img_point_viewgroup);
			for (int i = 0; i < size; i++) {
				View view = mInflater.inflate(R.layout.img_scroll_point_item,
						null);
				ImageView pointimageview = (ImageView) view
						.findViewById(R.id.pointimageview);
				view.setTag(i);
				// The dot at the starting page gets the circle_shape drawable and every other dot
				// gets the light gray one.
				if (i == currIndex) {
					pointimageview.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.circle_shape));
				} else {
					pointimageview.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.light_gray_circle_shape));
				}
				img_point_viewgroup.addView(view);
			}
		}
	}

	private void movePoint(int index) {
		currIndex = index;
		// findViewWithTag(i) compares the boxed Integer with equals, so it matches the index tags
		// set in addImgScrollPoint.
		for (int i = 0; i < img_point_viewgroup.getChildCount(); i++) {
			ImageView im = (ImageView) img_point_viewgroup.findViewWithTag(i)
					.findViewById(R.id.pointimageview);
			if (i == currIndex) {
				im.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.circle_shape));
			} else {
				im.setImageDrawable(mActivity.getResources().getDrawable(
						R.drawable.light_gray_circle_shape));
			}

		}
	}
}
