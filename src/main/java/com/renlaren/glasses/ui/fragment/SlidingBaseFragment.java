/*
 * Base for the fragments of the sliding screen: it holds the host activity, the application, an
 * image loader and one inflated content view, and offers helpers that fill, show or hide views by
 * id inside that view. onAttach sets mActivity, mContext and mImgLoad before any view exists.
 * onCreateView inflates the layout returned by setContentView() and calls initView only the first
 * time; later calls return the same view after detaching it from its old parent. The show, hide
 * and set helpers do nothing when the layout lacks the id, and all lookups need contentView, so
 * they work only after onCreateView.
 */
package com.renlaren.glasses.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaren.glasses.RenlaRenApplication;
import com.renlaren.glasses.R;
import com.renlaren.glasses.ui.activity.SlidingPresentshopActivity;
import com.renlaren.glasses.utils.DisplayUtil;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.YokaLog;

/**
 * 侧滑页面fragment的基类
 */
public abstract class SlidingBaseFragment extends Fragment {

    protected LayoutInflater mInflater;
    protected RenlaRenApplication mContext;
    protected SlidingPresentshopActivity mActivity;
    protected View contentView;
    protected View headLayout;
    private static final String TAG = "BaseFragment";
    protected ImageLoad mImgLoad;
    /**
     * Created when the fragment object is constructed, so it is bound to the looper of the
     * constructing thread.
     */
    protected Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SlidingPresentshopActivity and its application a RenlaRenApplication,
        // or these casts throw ClassCastException.
        this.mActivity = (SlidingPresentshopActivity) activity;
        this.mContext = (RenlaRenApplication) activity.getApplication();
        // Built here so that mImgLoad already exists when subclasses run initView, which comes
        // later from onCreateView.
        mImgLoad = new ImageLoad(mActivity);
        YokaLog.d(TAG, "BaseFragment==onAttach（）");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        YokaLog.d(TAG, "BaseFragment==onCreateView（）");
        // contentView outlives the fragment's view teardown, so a recreated view is the same
        // object with the state initView gave it, not a fresh layout.
        if (contentView == null) {
            contentView = inflater.inflate(setContentView(), null);
            initView();
        } else {
            // 复用已创建的view，先从原父布局中移除
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (null != parent) {
                // A view can have only one parent; returning it while still attached to the old
                // container would make the new container's addView throw.
                parent.removeView(contentView);
            }
        }

        return  contentView;
    }

    /**
     * Subclasses return the layout resource to inflate; it is read only on the first onCreateView.
     */
    protected abstract int setContentView();
    /**
     * Called once, right after the first inflation, so findViewById already works inside it.
     */
    protected abstract void initView() ;

    private void initTitle() {
        headLayout = contentView.findViewById(R.id.head_layout);
        DisplayUtil.adapterHeadLayout(headLayout);
    }

    /**
     * Replaces contentView with a new inflation and returns it; unlike onCreateView it does not
     * call initView.
     */
    protected View setContentView(LayoutInflater inflater, int resId) {
        return contentView = inflater.inflate(resId, null);
    }

    /**
     * Searches only inside contentView and throws NullPointerException if called before
     * onCreateView has set it.
     */
    protected View findViewById(int resId) {
        return contentView.findViewById(resId);
    }

    protected void hideLeftBtn() {
        View leftImg = findViewById(R.id.leftImg);
        if(null != leftImg){
            leftImg.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideRightBtn() {
        View rightImg = findViewById(R.id.rightImg);
        if(null != rightImg){
            rightImg.setVisibility(View.INVISIBLE);
        }
    }

    protected void setCentreTextView(int resID){
        TextView textview = (TextView) findViewById(R.id.textview);
        if(null != textview){
            textview.setText(resID);
        }
    }

    protected void setCentreTextView(String s){
        TextView textview = (TextView) findViewById(R.id.textview);
        if(null != textview){
            textview.setText(s);
        }
    }
    protected void setRightTextView(int resID){
        TextView textview = (TextView) findViewById(R.id.rightTxt);
         if(null != textview){
            textview.setText(resID);
        }
    }

    /**
     * The listener is attached only when rightTxt exists in the layout.
     */
    protected void setRightTextView(String str,View.OnClickListener click){
        TextView textview = (TextView) findViewById(R.id.rightTxt);
        if(null != textview){
            textview.setText(str);
            textview.setOnClickListener(click);
        }
    }

    protected void setLeftBtnBg(int resID){
        ImageView leftImg = (ImageView) findViewById(R.id.leftImg);
        if(null != leftImg){
            leftImg.setImageResource(resID);
        }
    }
    /**
     * 设置右侧按钮显示内容
     * @param resID 资源ID
     * @param listener
     */
    protected void setRightBtnBg(int resID, View.OnClickListener listener) {
        ImageView rightImg = (ImageView) findViewById(R.id.rightImg);
        if(null != rightImg){
            rightImg.setImageResource(resID);
            rightImg.setOnClickListener(listener);
        }
    }

    /**
     * [设置无数据时的默认图片]
     *
     * @param resID
     * @param clickListener
     */
    protected void setNodataDefaultImg(int resID, View.OnClickListener clickListener){
        ImageView  nodata_default_img= (ImageView) findViewById(R.id.nodata_default_img);
        if(null != nodata_default_img){
            nodata_default_img.setImageResource(resID);
            nodata_default_img.setOnClickListener(clickListener);
        }
    }
    /**
     * [设置无数据时的默认文字]
     *
     * @param resID
     */
    protected void setNodataDefaultTxt(int resID){
        TextView  nodata_default_txt= (TextView) findViewById(R.id.nodata_default_txt);
        if(null != nodata_default_txt){
            nodata_default_txt.setText(resID);
        }
    }
    /**
     * [设置无数据时的默认文字]
     *
     * @param str
     */
    protected void setNodataDefaultTxt(String str){
        TextView  nodata_default_txt= (TextView) findViewById(R.id.nodata_default_txt);
        if(null != nodata_default_txt){
            nodata_default_txt.setText(str);
        }
    }

    /**
     * [显示无数据时的默认文字]
     */
    protected void showNodataDefaultTxt(){
        // Only the container's visibility changes; the image and text come from the setNodata
        // methods.
        View nodata_default_ll = findViewById(R.id.nodata_default_ll);
        if(null != nodata_default_ll){
            nodata_default_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * [隐藏无数据时的默认文字]
     */
    protected void hideNodataDefaultTxt(){
        View nodata_default_ll = findViewById(R.id.nodata_default_ll);
        if(null != nodata_default_ll){
            nodata_default_ll.setVisibility(View.GONE);
        }
    }

}
