/*
 * Stands in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu:
 * a small replacement written for this project, with only the members the app calls.
 *
 * A FrameLayout holding the menu (left), the secondary menu (right) and, on top, the content.
 * Showing a menu makes it visible and shifts the content aside so that behindOffset pixels of
 * it stay on screen; showing the content hides both menus again. No animation. isMenuShowing()
 * is true while either menu shows, as in the real library.
 * Touch: a tap on the content while a menu shows closes it; a horizontal swipe of more than
 * 48dp opens the menu (to the right) or the secondary menu (to the left) when the touch mode
 * allows it (FULLSCREEN anywhere, MARGIN from within 48dp of an edge, NONE never).
 * setMode, fade and shadow settings are only stored.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int SHOW_CONTENT = 0, SHOW_MENU = 1, SHOW_SECONDARY = 2;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;
	private View mMenu, mSecondaryMenu, mContent;
	private int mShowing = SHOW_CONTENT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mMode = LEFT;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mDownX;
	private boolean mCloseOnUp;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMenuFrame = addFrame(context);
		mSecondaryFrame = addFrame(context);
		mContentFrame = addFrame(context);
	}

	private FrameLayout addFrame(Context context) {
		FrameLayout frame = new FrameLayout(context);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return frame;
	}

	private static void put(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view != null) {
			frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setContent(View view) {
		mContent = view;
		put(mContentFrame, view);
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(View view) {
		mMenu = view;
		put(mMenuFrame, view);
		update();
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public View getMenu() {
		return mMenu;
	}

	public void setSecondaryMenu(View view) {
		mSecondaryMenu = view;
		put(mSecondaryFrame, view);
		update();
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, null));
	}

	public View getSecondaryMenu() {
		return mSecondaryMenu;
	}

	public void showMenu() {
		if (mMenu != null) {
			mShowing = SHOW_MENU;
			update();
		}
	}

	public void showSecondaryMenu() {
		if (mSecondaryMenu != null) {
			mShowing = SHOW_SECONDARY;
			update();
		}
	}

	public void showContent() {
		mShowing = SHOW_CONTENT;
		update();
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mShowing != SHOW_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOW_SECONDARY;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setBehindOffset(int px) {
		mBehindOffset = px;
		((LayoutParams) mMenuFrame.getLayoutParams()).rightMargin = px;
		((LayoutParams) mSecondaryFrame.getLayoutParams()).leftMargin = px;
		requestLayout();
		update();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setShadowWidth(int px) {
		mShadowWidth = px;
	}

	public void setShadowDrawable(Drawable d) {
		mShadowDrawable = d;
	}

	/** Menu visibility and the content's shift (width minus behindOffset). */
	private void update() {
		int shift = Math.max(getWidth() - mBehindOffset, 0);
		mMenuFrame.setVisibility(mShowing == SHOW_MENU ? VISIBLE : GONE);
		mSecondaryFrame.setVisibility(mShowing == SHOW_SECONDARY ? VISIBLE : GONE);
		mContentFrame.setTranslationX(mShowing == SHOW_MENU ? shift : mShowing == SHOW_SECONDARY ? -shift : 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = x;
			float left = mContentFrame.getTranslationX();
			mCloseOnUp = isMenuShowing() && x >= left && x < left + getWidth();
		}
		if (mCloseOnUp) {
			// the content is covered by the open menu: the touch only closes it
			if (action == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		if (action == MotionEvent.ACTION_UP && !isMenuShowing()) {
			float edge = 48 * getResources().getDisplayMetrics().density;
			boolean allowed = mTouchModeAbove == TOUCHMODE_FULLSCREEN || (mTouchModeAbove == TOUCHMODE_MARGIN
					&& (mDownX < edge || mDownX > getWidth() - edge));
			if (allowed && x - mDownX > edge) {
				showMenu();
			} else if (allowed && mDownX - x > edge) {
				showSecondaryMenu();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
