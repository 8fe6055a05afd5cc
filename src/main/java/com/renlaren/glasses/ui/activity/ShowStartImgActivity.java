/*
 * Runs a start-up slideshow of images before moving on to SlidingPresentshopActivity. Items come
 * from ImgJsonService with caching turned on, and each item's image, title and description are
 * shown in turn. For each item, an AnimationSet fades the image in, zooms it from 1.4 to 1.0 and
 * fades it back down. When the set ends, onAnimationEnd loads the next item and restarts the set.
 * A touch on forward_img clears the animation and leaves, and an empty item list forwards straight
 * away.
 */
package com.renlaren.glasses.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.StartImg;
import com.renlaren.glasses.model.StartImgItem;
import com.renlaren.glasses.net.service.ImgJsonService;
import com.renlaren.glasses.utils.ImgDownloadUtil;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.ToastUtil;

import java.util.ArrayList;

public class ShowStartImgActivity extends BaseActivity implements
		Animation.AnimationListener, GestureDetector.OnGestureListener {

	private static final float fromX = 1.4f;
	private static final float fromY = 1.4f;
	private static final float toX = 1.0f;
	private static final float toY = 1.0f;
	private static final float textAlphastart = 0.0f;
	private static final float textAlphaEnd = 1.0f;
	private static final float imgeAlphaLarge = 1.0f;
	private static final float imageAlphaSmall = 0.8f;
	/**
	 * Durations are in milliseconds; the image cycle runs imageAlpha1Time, timeScale and
	 * imageAlpha2Time one after another.
	 */
	private static final int timeScale = 5000;
	private static final int imageAlpha1Time = 500;
	private static final int imageAlpha2Time = 500;
	private static final int texttime = 3000;
	private ImageView show_img;
	private TextView text1, text2;
	private ArrayList<StartImgItem> startImgList;
	private int lastIndex;
	private int currentIndex = 0;
	private View view;
	private Animation startScaleanimation, AlphaanimationEnd, animationtext,AlphaanimationStart;

	@Override
	protected void onInit(Bundle state) {
		super.onInit(state);
		view = LayoutInflater.from(mActivity).inflate(R.layout.show_start_img,
				null);
		// The animations must exist before initView starts them, and startImgList must be loaded
		// before initView reads item 0, so flashCreat, initData and initView have to run in that
		// order.
		this.setContentView(view);
		// 动画初始化
		flashCreat();
		// 数据初始化
		initData();
		// view 组件初始化
		initView();
	}

	private void initData() {
		ImgJsonService imgService = new ImgJsonService(mActivity);
		// Caching is switched on before the fetch. A null StartImg leaves startImgList null, which
		// showNextData treats as empty.
		imgService.setNeedCach(true);
		StartImg si = imgService.getStartImg();
		if (si != null) {
			startImgList = si.list;
		}
	}

	// 取出指定位置的图片数据，数据为空时提示
	private StartImgItem showNextData(int index) {
		StartImgItem s = null;
		if (startImgList == null || startImgList.isEmpty()) {
			ToastUtil.showToast(mActivity, 0, "数据为空", false);
		} else {
			// Records the last valid index as a side effect; onAnimationEnd relies on lastIndex
			// having been set by the earlier calls from initView.
			lastIndex = startImgList.size() - 1;
			s = startImgList.get(index);

		}
		return s;

	}

	// 初始化其余view 组件
	private void initView() {

		View forward_img = findViewById(R.id.forward_img);
		forward_img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch event on forward_img, not only a tap, clears the image animation and
				// forwards to SlidingPresentshopActivity. Returning false leaves the event
				// unconsumed.
				flashCancle();
				IntentUtil.activityForward(mActivity,
						SlidingPresentshopActivity.class, null, true);
				overridePendingTransition(R.anim.test, R.anim.left);
				return false;

			}
		});
		show_img = (ImageView) findViewById(R.id.show_img);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		// 没有开屏图数据时直接进入首页
		if (showNextData(0) == null) {
			IntentUtil.activityForward(mActivity,
					SlidingPresentshopActivity.class, null, true);
			return;
		}
		text1.setText(showNextData(0).title);
		text2.setText(showNextData(0).desc);

		int width = ScreenUtil.getWidth(mActivity);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width,
				width * 603 / 339);
		show_img.setLayoutParams(p);
		show_img.setBackgroundDrawable(new BitmapDrawable(ImgDownloadUtil
				.getBitmapByUrl(showNextData(0).url)));

		stratAnimation();
	}

	// 生成随机数
	private float getRandom() {
		// Math.random returns a value in [0, 1), which is used as a pivot fraction of the image's
		// own size.
		return (float) Math.random();
	}

	private void stratAnimation() {
		AlphaanimationStart.setDuration(imageAlpha1Time);
		// Timeline in milliseconds: fade-in from 0 to 500, zoom from 500 to 5500, fade-down from
		// 5500 to 6000. Each item therefore stays about six seconds before onAnimationEnd
		// advances.
		startScaleanimation.setStartOffset(500);
		startScaleanimation.setDuration(timeScale);
		AlphaanimationEnd.setStartOffset(5500);
		AlphaanimationEnd.setDuration(imageAlpha2Time);
		animationtext.setDuration(texttime);
		animationtext.setStartOffset(500);
		// The true argument makes the set's children share one interpolator. Only the set carries
		// the listener, so onAnimationEnd runs once per full cycle.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(AlphaanimationStart);
		animationSet.addAnimation(startScaleanimation);
		animationSet.addAnimation(AlphaanimationEnd);
		animationSet.setAnimationListener(this);
		show_img.startAnimation(animationSet);

	}

	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The next item is shown before the wrap check, so the last item is displayed too. With
		// three items: 0, 1, 2, then -1, which increments back to 0. A single item wraps at once.
		currentIndex++;
		if (currentIndex > lastIndex) {
			currentIndex = 0;
		}
		show_img.setBackgroundDrawable(new BitmapDrawable(ImgDownloadUtil
				.getBitmapByUrl(showNextData(currentIndex).url)));
		text1.setText(showNextData(currentIndex).title);
		text2.setText(showNextData(currentIndex).desc);

		stratAnimation();
		
		if (currentIndex >= lastIndex) {
			currentIndex = -1;
		}
		
	}

	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * The gesture callbacks do nothing and report every event as not consumed.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void flashCreat() {
		// The pivot is picked only once per activity, so every cycle zooms toward the same point
		// within the image.
		startScaleanimation = new ScaleAnimation(fromX, toX, fromY, toY,
				Animation.RELATIVE_TO_SELF, getRandom(),
				Animation.RELATIVE_TO_SELF, getRandom());
		AlphaanimationEnd = new AlphaAnimation(imgeAlphaLarge, imageAlphaSmall);
		animationtext = new AlphaAnimation(textAlphastart, textAlphaEnd);
		AlphaanimationStart = new AlphaAnimation(imageAlphaSmall, imgeAlphaLarge);
	}

	private void flashCancle() {
		show_img.clearAnimation();
	}
}
