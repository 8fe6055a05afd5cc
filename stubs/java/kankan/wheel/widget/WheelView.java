/*
 * Stands in for the customised android-wheel library's kankan.wheel.widget.WheelView: a small
 * replacement written for this project, with only the members the app calls.
 *
 * Draws the current item in the middle, the items before and after it lighter above and below.
 * No scrolling animation: a vertical swipe of more than one row moves the index by one (up =
 * next item, down = previous item); a tap above or below the middle row does the same. The
 * index always stays within 0..count-1.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		invalidate();
	}

	/** Ignored when out of range, as in the wheel library. */
	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount() && index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentItemValue() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	private float rowHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float centreY = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		for (int i = -1; i <= 1; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text, getWidth() / 2f, centreY + i * rowHeight(), paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			float row = rowHeight();
			if (dy < -row || (Math.abs(dy) < row / 4 && downY > (getHeight() + row) / 2)) {
				setCurrentItem(currentItem + 1);
			} else if (dy > row || (Math.abs(dy) < row / 4 && downY < (getHeight() - row) / 2)) {
				setCurrentItem(currentItem - 1);
			}
		}
		return true;
	}
}
