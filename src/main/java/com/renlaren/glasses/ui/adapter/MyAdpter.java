/*
 * Binds a list of LoveGoodsItem records into rows of the wode_item layout. Each row shows a
 * thumbnail, an optional corner icon, a name, a description, a like count, a like toggle and a
 * buy/reminder button, with a date header wherever an item's day differs from the row above it.
 * setData must supply the list before rows are requested; getView reuses row views through
 * ViewHolder tags and hands each one to bindViewData. Clicks go through purchase or like, which
 * check connectivity and then start a background task against GoodsDetailJsonService whose
 * onPostExecute updates the item and the row on the main thread.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.model.LoveGoodsItem;
import com.renlaren.glasses.net.service.GoodsDetailJsonService;
import com.renlaren.glasses.ui.activity.OrderConfirmActivity;
import com.renlaren.glasses.utils.DisplayUtil;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.IntentUtil;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.MyAsyncTask;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.ShowloveToast;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdpter extends BaseAdapter {
	/**
	 * Shared by every instance of the adapter; it is loaded again from the asset font each time a
	 * new row view is inflated, then applied to three of the row's text views.
	 */
	private static Typeface typeface;
	private LayoutInflater mInflate;
	private ImageLoad mImgLoad;
	private Activity mActivity;
	private GoodsDetailJsonService mDetailJsonService;
	private ShowloveToast mloveToast;
	private String A;
	private static final String TAG = "MyAdpter";
	private ArrayList<LoveGoodsItem> lovelist;
	public int start;
	public boolean isClickedLiked = false;
	/**
	 * Records the holder last bound at each position; a recycled holder can be stored under
	 * several positions.
	 */
	private HashMap<Integer, ViewHolder> holderMap = new HashMap<Integer, MyAdpter.ViewHolder>();
	int width;
	int showwidth;
	/**
	 * Today's and yesterday's dates, in the same pattern timeChange produces, fixed when the
	 * adapter is created; timeGroup compares item dates with them as strings.
	 */
	String dateTaken = DateFormat.format("yyyy年MM月dd日",
			System.currentTimeMillis()).toString();
	/**
	 * One day minus one millisecond before now, e.g. at 10:00 today this is 10:00:00.001
	 * yesterday, formatted as yesterday's date.
	 */
	String zuoTian = DateFormat.format("yyyy年MM月dd日",
			System.currentTimeMillis() - 24 * 60 * 60 * 1000 + 1).toString();

	public MyAdpter(Activity activity, ImageLoad mImgLoad, int start) {
		super();
		this.mInflate = LayoutInflater.from(activity);
		this.mImgLoad = mImgLoad;
		// Turns the loader's background option on; bindViewData switches it off again before each
		// thumbnail load.
		mImgLoad.setDrawableBg(true);
		this.mActivity = activity;
		this.mDetailJsonService = new GoodsDetailJsonService(activity);
		mloveToast = new ShowloveToast(activity, mInflate);
		width = ScreenUtil.getWidth(mActivity);
		showwidth = ScreenUtil.getWidth(mActivity) / 2 - 60;
	}

	public void setData(ArrayList<LoveGoodsItem> lists) {
		this.lovelist = lists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows appear until setData is called.
		return lovelist == null ? 0 : lovelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the LoveGoodsItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// Only a fresh inflation looks up the child views and reloads the typeface; a recycled
			// view reuses the holder stored in its tag.
			convertView = mInflate.inflate(R.layout.wode_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.wode_img);
			vh.icon_up = (ImageView) convertView.findViewById(R.id.icon_up);
			vh.love_img = (ImageView) convertView.findViewById(R.id.love_img);
			vh.text1 = (TextView) convertView.findViewById(R.id.goodname);
			vh.text2 = (TextView) convertView.findViewById(R.id.goodditail);
			vh.text3 = (TextView) convertView.findViewById(R.id.xihuan_count);
			vh.text4 = (TextView) convertView.findViewById(R.id.blue_button);
			vh.time = (LinearLayout) convertView.findViewById(R.id.time);
			vh.love_linear = (LinearLayout) convertView
					.findViewById(R.id.love_linear);
			vh.time_text1 = (TextView) convertView.findViewById(R.id.time_text1);
			vh.time_text2 = (TextView) convertView.findViewById(R.id.time_text2);
			typeface = Typeface.createFromAsset(mActivity.getAssets(),
					"fonts/hua.TTF");
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		holderMap.put(position, vh);
		bindViewData(position, vh);
		return convertView;
	}

	private void bindViewData(final int position, ViewHolder vh) {
		// Positions index lovelist directly; a null entry skips binding, so a recycled row keeps
		// its previous content.
		final LoveGoodsItem item =  lovelist.get(position);
		if (item != null) {
			final TextView text4 = vh.text4;
			
			timeGroup(position,vh);
				
			// The label depends on stock, and so does a click: purchase sets an arrival reminder
			// at 0 stock, and otherwise asks the server for stock.
			text4.setText(item.stock == 0 ? "到货提醒" : "购买");
			text4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					purchase(item, text4);
				}
			});
			Map<String, Object> sale_type_info = item.sale_type_info;
			if (sale_type_info != null && sale_type_info.containsKey("small")) {
				JSONObject jsonObj = (JSONObject) sale_type_info.get("small");
				Map<String, Object> map = JsonUtil.jsonObjtoMap(jsonObj);
				// The icon is resized only on screens wider than 1000 pixels: its width is a
				// twentieth of the screen and its height keeps the server's w:h ratio. For
				// example, width 1080 gives w 54, and a 40×20 icon gives h 54*20/40 = 27. It is
				// pinned to the parent's right edge with a 10dp top and right margin.
				if (width > 1000) {
					int sw = jsonObj.optInt("w");
					int sh = jsonObj.optInt("h");
					int w = width / 20;
					int h = w * sh / sw;
					android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
							w, h);
					int px = DisplayUtil.dipToPixel(10);
					layoutParams.setMargins(0, px, px, 0);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					vh.icon_up.setLayoutParams(layoutParams);
				}

				String smallIco = (String) map.get("img");
				// The icon is made visible only when the "small" map carries a non-empty image
				// URL.
				if (StringUtil.checkStr(smallIco)) {
					vh.icon_up.setVisibility(View.VISIBLE);
					mImgLoad.loadImg(vh.icon_up, smallIco, 0);
				}
			} else {
				vh.icon_up.setVisibility(View.INVISIBLE);
			}
			// Stays off from here on, so icon loads for later rows also run without the
			// background.
			mImgLoad.setDrawableBg(false);
			mImgLoad.loadImg(vh.img, item.default_thumb, R.drawable.default_grid);
			String goods_name = item.goods_name;
			String title_desc = item.title_desc;
			int wishes = item.wishes;
			vh.text1.getPaint().setFakeBoldText(true);
			vh.text1.setTextSize(12);
			vh.text3.setTypeface(typeface);
			vh.text3.getPaint().setFakeBoldText(true);
			vh.text4.setTypeface(typeface);
			vh.text2.setTypeface(typeface);
			vh.text1.setText(goods_name);
			vh.text2.setText(title_desc);
			// Concatenating with an empty string turns the int into its decimal text; passing the
			// int itself to setText would be read as a string resource id.
			vh.text3.setText(wishes + "");
			vh.love_img.setImageResource(item.liked ? R.drawable.bt_like_grid_h
					: R.drawable.bt_like_grid);
			// Each bind replaces the click listener, so the captured item matches the row's
			// current position.
			setLoveimgListener(vh, position, item, wishes);
		}
	}

	// Shows the date header only when this item's day differs from the previous item's
	private void timeGroup(int position,ViewHolder vh ){
		// ctime is in seconds; timeChange formats it as a year-month-day string so that days can
		// be compared as text.
		String time1 = timeChange(lovelist.get(position).ctime);
		String time2;
		if((position-1)>=0){
			time2 = timeChange(lovelist.get(position-1).ctime);
		}else{
			// The first row is compared with a label that no formatted date equals, so position 0
			// always shows its header.
			time2 = "今天";
		}
		YokaLog.d(TAG, "timeGroup()==time1 is "+time1+",time2 is "+time2+",index2 is ,position is "+position+",是否相等"+time2.equals(time1));
		if(!time2.equals(time1)){
			vh.time.setVisibility(View.VISIBLE);
			// Today and yesterday get a word in time_text1 with time_text2 cleared. Older days
			// show the day number in time_text1 and the month in time_text2, e.g. a ctime on 5
			// March gives "05" and "03月".
			if(dateTaken.equals(time1)){
				time1 ="今天";
				vh.time_text1.setText(time1);
				vh.time_text2.setText("");
			}else if(zuoTian.equals(time1)){
				time1 = "昨天";
				vh.time_text1.setText(time1);
				vh.time_text2.setText("");
			}else{
			vh.time_text2.setText(getMonth(lovelist.get(position).ctime));
			vh.time_text1.setText(getDay(lovelist.get(position).ctime));
			}
		}else{
			// GONE rather than INVISIBLE, so rows in the same day take up no header space.
			vh.time.setVisibility(View.GONE);
		}
	}
	private void setLoveimgListener(final ViewHolder vh, final int position,
			final LoveGoodsItem item, final int wishes) {
		vh.love_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				like(vh, position, item, wishes);
			}
		});
	}

	private void like(final ViewHolder vh, final int position,
			final LoveGoodsItem item, final int wishes) {
		boolean hasLove;
		// The request asks for the opposite of the item's current liked state.
		if (item.liked) {
			hasLove = false;
		} else {
			hasLove = true;
		}
		// When offline, a click only shows a toast; neither the item nor the icon changes.
		if (!NetworkUtil.isConnected(mActivity)) {
			ToastUtil.showToast(mActivity, R.string.network_exception, true);
			return;
		}
		final String goods_id = item.goods_id;
		new LoveAsy(item, vh, goods_id, hasLove, vh.text3, wishes).execute();

	}

	private void purchase(LoveGoodsItem item, TextView text4) {
		if (!NetworkUtil.isConnected(mActivity)) {
			ToastUtil.showToast(mActivity, R.string.network_exception, true);
			return;
		}
		long stock =0;
		
		if(StringUtil.checkStr(item.stock+"")){
			stock =  item.stock;
		}

		if (stock == 0) {
			new AsySetNOtify(item.goods_id).execute();
			return;
		}
		// With stock, the purchase decision rests on the stock the server reports.
		new CheckPurchase(item.goods_id, item, text4).execute();
	}

	/*
	 * Sets an arrival notification for the goods
	 */

	private class AsySetNOtify extends MyAsyncTask {

		String goods_id;
		TextView text4;

		public AsySetNOtify(String goods_id) {
			super(mActivity);
			this.goods_id = goods_id;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the main thread; the returned JSONObject is read back in onPostExecute.
			return mDetailJsonService.notify_set(goods_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result shows no toast. Status 200 means success; otherwise the server's
			// error_detail is shown when present, or else a generic failure message.
			if (result != null) {
				JSONObject jsonObj = (JSONObject) result;
				if (200 == jsonObj.optInt("status")) {
					ToastUtil.showToast(mActivity, 0, "设置到货提醒成功，到货时会第一时间通知您~",
							true);
				} else {
					String error_detail = jsonObj.optString("error_detail");
					if (StringUtil.checkStr(error_detail)) {
						ToastUtil.showToast(mActivity, 0, error_detail, true);
					} else {
						ToastUtil
								.showToast(mActivity, 0, "设置到货提醒失败", true);
					}
				}
			}
		}
	}

	/*
	 * Checks the stock of the goods and opens the order confirmation if it is
	 * available
	 */
	private class CheckPurchase extends MyAsyncTask {
		String goods_id;
		LoveGoodsItem item;
		TextView text4;

		public CheckPurchase(String goods_id, LoveGoodsItem item, TextView text4) {
			super(mActivity);
			this.goods_id = goods_id;
			this.item = item;
			this.text4 = text4;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mDetailJsonService.checkGoodsStock(goods_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				// The service reports the current stock count as an Integer.
				int stock = (Integer) result;
				if (stock > 0) {// 可购买
					if (null != item) {
						// All values go into the bundle as strings, price and stock included;
						// stock here is the item's cached value, not the count just fetched.
						Bundle bundle = new Bundle();
						bundle.putString("goods_id", goods_id);
						bundle.putString("goods_name", item.goods_name);
						bundle.putString("goods_price", item.price + "");
						bundle.putString("goods_img", item.default_thumb);
						bundle.putString("stock", item.stock + "");
						bundle.putString("if_glass", item.getIf_glass());
						IntentUtil.activityForward(mActivity,
								OrderConfirmActivity.class, bundle, false);
					}
				} else if (stock < 1) {
					item.stock = 0; // the next click sets the reminder
					text4.setText("到货提醒");
				}
			}
		}
	}

	static class ViewHolder {
		ImageView img;
		ImageView love_img;
		TextView text1;
		TextView text2;
		TextView text3;
		LinearLayout love_linear;
		LinearLayout time;
		TextView text4;
		TextView time_text1;
		TextView time_text2;
		ImageView icon_up;
	}

	/**
	 * Toggles the like on the server. The constructor runs on the calling thread and switches the
	 * heart icon and shows the toast before any reply arrives, so the row reacts at once.
	 */
	private class LoveAsy extends AsyncTask<Object, Void, String> {
		String goods_id;
		boolean hasLove;
		TextView text3;
		LoveGoodsItem item;
		ViewHolder vh;
		int wishes;

		public LoveAsy(LoveGoodsItem item, ViewHolder vh, String goods_id,
				boolean hasLove, TextView text3, int wishes) {
			this.item = item;
			this.goods_id = goods_id;
			this.hasLove = hasLove;
			this.vh = vh;
			this.text3 = text3;
			this.wishes = wishes;
			vh.love_img.setImageResource(hasLove ? R.drawable.bt_like_grid_h
					: R.drawable.bt_like_grid);
			mloveToast.showloveToast(hasLove);
		}

		@Override
		protected String doInBackground(Object... params) {
			return mDetailJsonService.setLike(goods_id, hasLove ? "love"
					: "unlove");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			YokaLog.d("MyAsyncTask", "MyAsyncTask==onPostExecute()" + result);
			// Only a reply with status 200 updates the item and the row; any other reply, or text
			// that fails to parse, leaves the icon as the constructor set it.
			if (StringUtil.checkStr(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (200 == jsonObj.optInt("status")) {
						JSONObject data = jsonObj.optJSONObject("data");
						// The server's count replaces both the stored wishes and the shown text,
						// so the display follows the server rather than a local plus or minus one.
						int wishes = data.optInt("wishes");
						if (hasLove) {
							item.liked = true;
						} else {
							item.liked = false;
						}
						item.wishes = wishes;
						vh.text3.setText(wishes + "");
						vh.love_img
								.setImageResource(hasLove ? R.drawable.bt_like_grid_h
										: R.drawable.bt_like_grid);
						// Set after any successful change and never reset in this class.
						isClickedLiked = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private String timeChange(long Time){
		// Converts seconds to milliseconds for DateFormat, e.g. 1,700,000,000 s becomes
		// 1,700,000,000,000 ms.
		return DateFormat.format("yyyy年MM月dd日",
				Time * 1000).toString();
	}
	private Boolean jiSuan(long ctime1,long ctime2){
		Date date1 = new Date(ctime1*1000);
		Date date2 = new Date(ctime2*1000);
		int year1 = date1.getYear();
		int month1 = date1.getMonth();
		int day1 = date1.getDay();
		int year2 = date2.getYear();
		int month2 = date2.getMonth();
		int day2 = date2.getDay();
		int total = (year1 - year2)*365+(month1-month2)*30+(day1-day2); 
		if(total>0){
			return true;
		}else{
			return false;
		}
	}
	private String getDay(long Time){
		// The two-digit day of the month, shown in time_text1 for dates older than yesterday.
		return DateFormat.format("dd",
				Time * 1000).toString();
	}
	private String getMonth(long Time){
		// The month number with its suffix, shown in time_text2 beside the day.
		return DateFormat.format("MM月",
				Time * 1000).toString();
	}
}
