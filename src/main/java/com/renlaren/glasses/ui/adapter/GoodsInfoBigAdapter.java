/*
 * Renders one wide product row per GoodsInfoItem: a banner image sized to the screen width, the
 * name, the like count, the sale price, the struck-through market price, the savings and a
 * one-decimal discount. getView inflates the row and caches its views in a ViewHolder, and
 * bindViewData fills them from goodsList, which setData must provide before the list draws.
 * Tapping the like area creates a LoveAsy task, which switches the heart icon and shows an
 * animation at once. The task then sends love or unlove through GoodsDetailJsonService and applies
 * the returned like count when the reply succeeds. setLiked records a goods id and flag, which
 * compareLiked applies to the matching row on each bind.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.constants.GlobalFlag;
import com.renlaren.glasses.model.GoodsInfoItem;
import com.renlaren.glasses.net.service.GoodsDetailJsonService;
import com.renlaren.glasses.utils.DisplayUtil;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.NetworkUtil;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.ShowloveToast;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.TextViewPaint;
import com.renlaren.glasses.utils.ToastUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 滑动列表适配器
 */
public class GoodsInfoBigAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<GoodsInfoItem> goodsList;
	private GoodsDetailJsonService mDetailJsonService; // 点赞json请求
	private ImageLoad mImgLoad; // 图片加载管理者
	private ShowloveToast mloveToast; // 点赞动画

	/**
	 * Empty until setLiked is called; while it is empty, compareLiked changes nothing.
	 */
	private String goods_id; // 搜藏传过来的喜欢需要的ID值
	private boolean liked; // 搜藏传过来的是否喜欢 是否喜欢的状态
	/**
	 * Static, so every adapter instance shares it; it is reloaded from the asset font whenever a
	 * row is inflated and applied to every text field in bindViewData.
	 */
	private static Typeface typeface;
	
	//单条目==条目的宽
	private int width;
	private int text1ShowWidth;
	

	/** Goods grid item view 添加了 折扣 节约 RMB价格各种价格 **/
	public GoodsInfoBigAdapter(Context con, ImageLoad load) {
		mContext = con;
		mInflater = LayoutInflater.from(mContext);
		mImgLoad = load;
		mImgLoad.setDrawableBg(true);
		mDetailJsonService = new GoodsDetailJsonService(mContext);
		mloveToast = new ShowloveToast(mContext, mInflater);
		//获取宽
		width = ScreenUtil.getWidth((Activity)mContext);
		// Half the screen width minus 20 px; for example, a 1080 px screen gives 520 px.
		text1ShowWidth = width/2-20;
	}

	public void setData(ArrayList<GoodsInfoItem> goodsList) {
		// Stores the list reference and does not notify the list view; the caller must call
		// notifyDataSetChanged after changing it.
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_info_big_item, null);
			vh = new ViewHolder();
			vh.img_large = (ImageView) convertView.findViewById(R.id.img_large);
			vh.img_up = (ImageView) convertView.findViewById(R.id.img_up);
			vh.img_down = (ImageView) convertView.findViewById(R.id.img_down);
			vh.text0 = (TextView) convertView.findViewById(R.id.text0);
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			vh.text3 = (TextView) convertView.findViewById(R.id.text3);
			vh.text4 = (TextView) convertView.findViewById(R.id.text4);
			vh.like_ll = convertView.findViewById(R.id.like_ll);
			vh.text_spare = (TextView) convertView
					.findViewById(R.id.Text_spare);
			vh.zhe_TextView = (TextView) convertView
					.findViewById(R.id.zhe_TextView);
			vh.Text_Befor_price = (TextView) convertView
					.findViewById(R.id.Befor_price);
			vh.jiesheng_Money = (TextView) convertView
					.findViewById(R.id.jiesheng_Money);
			vh.RMB_Price = (TextView) convertView
					.findViewById(R.id.RMB_Price);
			convertView.setTag(vh);
			typeface = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/hua.TTF");
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewData(position, vh);
		return convertView;
	}

	private void bindViewData(int position, final ViewHolder vh) {
		// Paint and typeface settings are applied again on every bind, because recycled rows pass
		// through here as well as new ones.
		TextViewPaint paint = new TextViewPaint();
		TextPaint Text1_Paint = vh.text1.getPaint();
		Text1_Paint.setFakeBoldText(true);
		TextPaint Text0_Paint = vh.text0.getPaint();
		Text0_Paint.setFakeBoldText(true);
		vh.text1.setTextSize(12);
		vh.text0.setTypeface(typeface);
		vh.text2.setTypeface(typeface);
		vh.text3.setTypeface(typeface);
		vh.text4.setTypeface(typeface);
		vh.text_spare.setTypeface(typeface);
		vh.zhe_TextView.setTypeface(typeface);
		vh.Text_Befor_price.setTypeface(typeface);
		vh.jiesheng_Money.setTypeface(typeface);
		vh.RMB_Price.setTypeface(typeface);
		paint.getTextPaint(vh.RMB_Price);
		paint.getTextPaint(vh.text4);
		TextPaint Price3_Paint_Text = vh.text3.getPaint();
		Price3_Paint_Text.setFakeBoldText(true);

		final GoodsInfoItem goods = goodsList.get(position);
		// Records which item this row shows, so that LoveAsy can tell whether the row has since
		// been recycled for another item.
		vh.goods = goods;
		String imgUrl = goods.default_thumb;
		String goods_name = goods.goods_name;
		// Savings as an integer string: a market price of 1000 and a price of 800 give "200", and
		// a price above the market price gives a negative figure.
		String price2 = (goods.market_price - goods.price) + "";
		int m_price = goods.market_price;
		int goodsPrice = goods.price;
		String market_price = "RMB" + m_price;
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width * 300 / 640);
		vh.img_large.setLayoutParams(params);
		// 加载图片
		mImgLoad.loadImg(vh.img_large, imgUrl, R.drawable.default_list);
		// 无库存时隐藏img_up，有库存时显示
		int stock = goods.stock;
		// Zero or negative stock hides img_up but keeps its space in the layout, because INVISIBLE
		// is used rather than GONE.
		if (stock <= 0) {
			vh.img_up.setVisibility(View.INVISIBLE);
		} else {
			vh.img_up.setVisibility(View.VISIBLE);
		}
		// Without a wishes value, text0 keeps the count the recycled row last showed.
		if (StringUtil.checkStr(goods.wishes)) {
			vh.text0.setText(goods.wishes);
		}
		android.widget.LinearLayout.LayoutParams paramsText1 = new LinearLayout.LayoutParams(
				text1ShowWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsText1.leftMargin = DisplayUtil.dipToPixel(10);
		vh.text1.setText(goods.goods_name);
		/*** 节省 *******/
		vh.text_spare.setText(price2);
		vh.img_down
				.setImageResource(goods.liked ? R.drawable.bt_like_grid_h
						: R.drawable.bt_like_grid);
		// The positive check also prevents a division by zero in the discount below.
		if (m_price > 0) {
			vh.text2.setVisibility(View.VISIBLE);
			float marketPrice = m_price;
			// Discount on a ten-point scale: a price of 680 against a market price of 1000 gives
			// 6.8. The float market price prevents integer division, and "###.0" always prints one
			// decimal, so 0.5 is shown as ".5".
			float zhekou = (goodsPrice / marketPrice) * 10;
			DecimalFormat df = new DecimalFormat("###.0");
			String zhekouStr = df.format(zhekou);
			vh.text2.setText(zhekouStr);
		} else {
			vh.text2.setVisibility(View.INVISIBLE);
		}
		// Only a positive market price sets the strike-through and the text; otherwise text3 keeps
		// what the recycled row last had.
		if (m_price > 0) {
			vh.text3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			vh.text3.setText(market_price);
		}
		vh.text4.setText(goodsPrice + "");

		vh.like_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the opposite of the item's current state, so repeated taps alternate
				// between love and unlove.
				boolean hasLove = !goods.liked;
				like(goods, vh, goods.goods_id, hasLove);
			}
		});
		compareLiked(goods, vh);
	}

	private void compareLiked(GoodsInfoItem goods, ViewHolder vh) {
		// Only the row whose id matches the one given to setLiked is overridden; its state and
		// count come from GlobalFlag and its icon from the liked field.
		if (StringUtil.checkStr(goods_id) && goods_id.equals(goods.goods_id)) {
			goods.liked = GlobalFlag.isLike;
			vh.text0.setText(GlobalFlag.wishes + "");
			vh.img_down
					.setImageResource(liked ? R.drawable.bt_like_grid_h
							: R.drawable.bt_like_grid);
		}
	}

	private void like(final GoodsInfoItem item, final ViewHolder vh,
			final String goods_id, final boolean hasLove) {
		// When offline, a tap shows a toast and leaves the icon and the item state unchanged.
		if (!NetworkUtil.isConnected(mContext)) {
			ToastUtil.showToast(mContext, R.string.network_exception, true);
		} else {
			new LoveAsy(item, vh, goods_id, hasLove).execute();
		}
	}

	public void setLiked(String goods_id, boolean liked) {
		this.goods_id = goods_id;
		this.liked = liked;
	}

	private static final class ViewHolder {
		ImageView img_large;
		TextView text0, text1, text3, text4, text2, text_spare, zhe_TextView,
				Text_Befor_price, RMB_Price, jiesheng_Money;
		ImageView img_up;
		ImageView img_down;
		View like_ll;
		GoodsInfoItem goods; // 条目当前显示的商品
	}

	/**
	 * The constructor runs on the thread that creates the task and updates the UI right away; only
	 * the request itself runs in the background.
	 */
	private class LoveAsy extends AsyncTask<Object, Void, String> {
		GoodsInfoItem item;
		String goods_id;
		boolean hasLove;
		ViewHolder vh;

		private LoveAsy(GoodsInfoItem item, ViewHolder vh, String goods_id,
				boolean hasLove) {
			this.item = item;
			this.goods_id = goods_id;
			this.hasLove = hasLove;
			this.vh = vh;
			// The icon and the animation change before the request is sent, while item.liked
			// changes only after a reply with status 200.
			vh.img_down.setImageResource(hasLove ? R.drawable.bt_like_grid_h
					: R.drawable.bt_like_grid);
			mloveToast.showloveToast(hasLove);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Runs off the main thread; "love" or "unlove" selects the action sent for this goods
			// id.
			return mDetailJsonService.setLike(goods_id, hasLove ? "love": "unlove");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			YokaLog.d("MyAsyncTask", "MyAsyncTask==onPostExecute()" + result);
			if (StringUtil.checkStr(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int status = jsonObj.optInt("status");
					// Any other status, or a reply that is not JSON, leaves item.liked and the
					// count unchanged while the icon keeps the change made in the constructor.
					if (200 == status) {
						int wishes = jsonObj.optJSONObject("data").optInt(
								"wishes");
						if (hasLove) {
							item.liked = true;
						} else {
							item.liked = false;
						}
						item.wishes = wishes + "";
						// 条目已复用给其他商品时不改写，重新绑定时从item显示
						if (vh.goods == item) {
							vh.text0.setText(wishes + "");
							vh.img_down
									.setImageResource(hasLove ? R.drawable.bt_like_grid_h
											: R.drawable.bt_like_grid);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
