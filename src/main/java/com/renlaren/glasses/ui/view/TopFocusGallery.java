/*
 * A Gallery that turns each fling into a one-item step and shares gestures with its parent,
 * keeping the parent from intercepting while the user swipes a multi-item gallery and handing
 * vertical drags and drags past either end back to it.
 */
package com.renlaren.glasses.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class TopFocusGallery extends Gallery {

    public TopFocusGallery(Context context) {
        super(context);
    }

    public TopFocusGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopFocusGallery(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right (e2 right of e1) counts as scrolling left and becomes DPAD_LEFT,
        // so Gallery's key handling moves the selection one step; returning true consumes the
        // fling, so there is no momentum scroll.
        int kEvent;
        if(isScrollingLeft(e1, e2)){ //Check if scrolling left
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else { //Otherwise scrolling right
           kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kEvent, null);
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 System.out.println("TopFocusGallery  dispatchTouchEvent===");
		 
		 // On press, the parent may intercept only when there are zero or one items to swipe; on
		 // lift, interception is allowed again.
		 switch (ev.getAction()) {
		 case MotionEvent.ACTION_DOWN:
		 int items ;
	        if (getAdapter() == null) {
	            items = 0;
	        } else {
	            items = getAdapter().getCount();
	        }
	        if (items == 0 || items == 1) {
	            getParent().requestDisallowInterceptTouchEvent(false);
	        } else {
	            getParent().requestDisallowInterceptTouchEvent(true);
	        }
	        break;
	    case MotionEvent.ACTION_UP:
	        getParent().requestDisallowInterceptTouchEvent(false);
	        break;
		}
		return super.onTouchEvent(ev);
	}

	boolean isFirstItem() {
	    return (getSelectedItemId() == 0);
	}

	boolean isLaseItem() {
	    return (getSelectedItemId() == getAdapter().getCount() -1);
	}
	
	
	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean dealed = false;
        if(getAdapter() != null){
        	// The parent gets the gesture for a mostly vertical drag (finger down over 20 px,
        	// under 20 px sideways) or a drag beyond the first or last item; e.g. distanceX -5
        	// while the selected id is 0 passes control up.
        	if(distanceY < -20 && Math.abs(distanceX) < 20 || (isFirstItem() && distanceX < 0) || (isLaseItem() && distanceX > 0)){
        		this.getParent().requestDisallowInterceptTouchEvent(false);
                dealed = true;
        	}else {
        		dealed = super.onScroll(e1, e2, distanceX, distanceY);
			}
        }
        
        return dealed;
    }

}
