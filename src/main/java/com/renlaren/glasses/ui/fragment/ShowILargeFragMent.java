/*
 * Shows one image of a list as a square pager page and closes the host activity when the image is
 * tapped without a drag. The five-argument constructor keeps its values in fields and also saves
 * images, index and width in the arguments Bundle. When the fragment is recreated through the
 * empty constructor, onCreateView finds mImageLoad null, reads those three values back from the
 * Bundle and creates a new ImageLoad. A touch listener follows the down, move and up events to
 * tell a tap from a drag.
 */
package com.renlaren.glasses.ui.fragment;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaren.glasses.R;
import com.renlaren.glasses.utils.DensityUtils;
import com.renlaren.glasses.utils.ImageLoad;

import java.util.ArrayList;

/**
 * 查看大图的ViewPager的Item的Fragment
 */
public class ShowILargeFragMent extends Fragment {

    private String imgurl = null;
    private Activity mContext;
    private ArrayList<String> images;
    private int width;
    private int index;
    private ImageLoad mImageLoad;
    private int To_Second = 1000;
    private PointF startPoint = new PointF();// 开始触屏的点
    /**
     * Set true on touch-down, cleared once the finger moves more than 5dp on either axis, and read
     * on touch-up.
     */
    private boolean isClose;// 是否退出activity
    /**
     * The framework recreates fragments through this no-argument constructor; onCreateView then
     * rebuilds the fields from the arguments the five-argument constructor saved.
     */
    public ShowILargeFragMent(){}
    public ShowILargeFragMent(Activity con, ArrayList<String> images, int index, int width, ImageLoad imgload) {
        this.mContext = con;
        this.images = images;
        this.width = width;
        this.index = index;
        this.mImageLoad = imgload;
        Bundle args = new Bundle();
        args.putStringArrayList("images", images);
        args.putInt("index", index);
        args.putInt("width", width);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A null loader means the fields were not set by the five-argument constructor; mContext
        // is also needed later by the 5dp threshold, so it is taken from the activity here.
        if (mImageLoad == null) {
            mContext = getActivity();
            mImageLoad = new ImageLoad(mContext);
            images = getArguments().getStringArrayList("images");
            index = getArguments().getInt("index");
            width = getArguments().getInt("width");
        }
        View view = inflater.inflate(R.layout.img_item,null);
        ImageView img = (ImageView) view.findViewById(R.id.viewpager_img);
        // width is used for both sides, so the image slot is a width by width square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        img.setLayoutParams(params);
        mImageLoad.setDrawableBg(true);
        // An out-of-range index leaves imgurl as it was, null on a fresh instance, and loadImg is
        // then called with that value.
        if (index >= 0 && index < images.size()) {
            imgurl = images.get(index);
        }
        mImageLoad.loadImg(img, imgurl, R.drawable.default_list);
        // 触屏事件
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        isClose = true;
                        startPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 当手指移动的时候,如果距离大于5dp 则isClose=false
                        if (Math.abs(event.getX() - startPoint.x) > DensityUtils.dip2px(mContext, 5.0F)
                                || Math.abs(event.getY() - startPoint.y) > DensityUtils.dip2px(mContext, 5.0F)) {
                            isClose = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 点击后退出activity
                        if (isClose) {
                            getActivity().finish();
                            // Called right after finish so that this activity's close uses these
                            // exit animations.
                            getActivity().overridePendingTransition(R.anim.default_anim_out,R.anim.anim_stay);
                        }
                        break;
                }
                // Consuming every event, down included, keeps the move and up events of the
                // gesture coming to this view.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

}
