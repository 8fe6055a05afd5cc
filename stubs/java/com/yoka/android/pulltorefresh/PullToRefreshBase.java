/*
 * Stands in for the pull-to-refresh library's com.yoka.android.pulltorefresh.PullToRefreshBase:
 * a small replacement written for this project, with only the members the app calls.
 *
 * Layout: this LinearLayout (vertical) holds an indicator TextView (shown while refreshing, it
 * carries the last-updated label) and a FrameLayout that holds the refreshable view.
 *
 * Pulling: no drag animation. A finger that goes down and comes up again, moved vertically by
 * more than 48dp, counts as a pull: downwards while the inner view can't scroll further up is a
 * pull-down, upwards while it can't scroll further down is a pull-up (see dispatchTouchEvent).
 * pullDown() and pullUp() (not in the real API) do the same without a gesture, e.g. for tests.
 * Either one honours the Mode, is ignored while refreshing, shows the indicator and calls
 * OnRefreshListener2.onPullDownToRefresh / onPullUpToRefresh; onRefreshComplete() ends it.
 *
 * setRefreshing(true) only enters the refreshing state and shows the indicator; it does NOT
 * call the listener (MyLikeActivity calls it before setting its listener and starts its first
 * load itself, so a listener call would load the page twice).
 */
package com.yoka.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean canPullDown() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final FrameLayout mWrapper;
	private final TextView mIndicator;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private CharSequence mLastUpdated;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mIndicator = new TextView(context);
		mIndicator.setGravity(Gravity.CENTER);
		mIndicator.setVisibility(View.GONE);
		addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mWrapper = new FrameLayout(context);
		addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setVisibility(View.VISIBLE); // the pull view's own visibility stays outside
		mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	final FrameLayout getRefreshableViewWrapper() {
		return mWrapper;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mIndicator.setVisibility(View.GONE);
		}
	}

	/** Shows the indicator only; the listener is not called (see the top comment). */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			startRefreshing();
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdated = label;
				if (mRefreshing) {
					mIndicator.setText(label);
				}
			}
		};
	}

	/** What a pull-down gesture does; not in the real API. Returns whether the listener ran. */
	public boolean pullDown() {
		if (mRefreshing || !mMode.canPullDown()) {
			return false;
		}
		startRefreshing();
		if (mListener != null) {
			mListener.onPullDownToRefresh(this);
		}
		return true;
	}

	/** What a pull-up gesture does; not in the real API. Returns whether the listener ran. */
	public boolean pullUp() {
		if (mRefreshing || !mMode.canPullUp()) {
			return false;
		}
		startRefreshing();
		if (mListener != null) {
			mListener.onPullUpToRefresh(this);
		}
		return true;
	}

	private void startRefreshing() {
		mRefreshing = true;
		mIndicator.setText(mLastUpdated == null ? "..." : mLastUpdated);
		mIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			float min = 48 * getResources().getDisplayMetrics().density;
			if (dy > min && !mRefreshableView.canScrollVertically(-1)) {
				pullDown();
			} else if (dy < -min && !mRefreshableView.canScrollVertically(1)) {
				pullUp();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
