/*
 * Base list adapter that keeps its rows in an ArrayList, leaves building each row view to
 * subclasses through getAmazingView, and holds paging state. getView records every newly created
 * row view, so onStop can pass each recorded view's tag to recycleCache and then forget the views.
 * The page counter, initial page and listener notifications are driven by subclasses and callers,
 * since nothing here calls nextPage or resetPage.
 */
package com.renlaren.glasses.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renlaren.glasses.utils.ImageLoad;

import java.util.ArrayList;

public abstract class YokaBaseAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mListData;
	protected ImageLoad mImageLoad;
	protected Context mContext;
	protected LayoutInflater mInflater;
	HasMorePagesListener hasMorePagesListener;
	public boolean hasNextPage = true;
	
	@SuppressWarnings("unchecked")
	public YokaBaseAdapter(ArrayList<T> listdata, Context context){
		setContent(listdata);
		init(context);
	}

	/**
	 * recycleCache does nothing here unless a subclass overrides it. The list is cleared
	 * afterwards so the same view is not handed over twice.
	 */
	public void onStop() {
		for (View v : viewHolders)
		{
			recycleCache(v.getTag());
		}
		viewHolders.clear();
	}
	
	@SuppressWarnings("unchecked")
	public YokaBaseAdapter(ArrayList<T> listdata, Context context, ImageLoad imgload){
		setContent(listdata);
		mImageLoad = imgload;
		init(context);
	}
	
	@Override
	public int getCount() {
		return mListData.size();
	}
	public ArrayList<T> getContent(){
		return mListData;
	}
	public void init(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * A null list is replaced by an empty one, so getCount and getItem never meet null. A non-null
	 * list is kept by reference, so the caller's later changes show up here.
	 */
	public void setContent(ArrayList<T> listdata){
		if (listdata == null) mListData = new ArrayList<T>();
		else 	mListData = listdata;
	}

	@Override
	public T getItem(int position) {
		// Positions past the end return null instead of throwing. With three items, position 3
		// returns null.
		return (position > mListData.size() - 1) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void add(ArrayList<T> items) {
		mListData.addAll(items);
	}

	public int getRealSize() {
        return mListData.size();
	}
	
	public void setHasMorePagesListener(HasMorePagesListener listener) {
		hasMorePagesListener = listener;
	}
	
	private int initialPage = 0;
	
	public void setInitialPage(int i) {
		initialPage = i;
	}

	/**
	 * Returns page to the value given to setInitialPage, or 0 if that was never called.
	 */
	public void resetPage() {
		page = initialPage;
	}

	public void nextPage() {
		page++;
	}
	
	protected void onNextPageRequested(int page) {};

	public ArrayList<View> viewHolders = new ArrayList<View>();
	public int page = 0;
	
	public View getAmazingView(int position, View convertView, ViewGroup parent) {return null;};

	public void recycleCache(Object tag) {};
	
	public void refresh() {};
	
	public void notifyNoMorePages() {
		if (hasMorePagesListener != null)
			hasMorePagesListener.noMorePages();
	}

	public void notifyMayHaveMorePages(int loadtype) {
		if (hasMorePagesListener != null)
			hasMorePagesListener.mayHaveMorePages(loadtype);
	}
	public interface HasMorePagesListener {
		public void noMorePages();
		public void mayHaveMorePages(int loadtype);
	}
	
	/**
	 * Only views built fresh (convertView null) are recorded, so a recycled view that is passed
	 * back in is not added a second time.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position,convertView,parent);
		// 新建的条目视图记录下来，onStop 时统一回收
		if (convertView == null)
		{
			viewHolders.add(res);
		}
		return res;
	}
	
}
