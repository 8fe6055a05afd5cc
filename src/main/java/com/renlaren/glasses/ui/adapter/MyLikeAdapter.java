/*
 * Binds LoveGoodsItem records into rows of the my_like_item layout. Each row has a square
 * thumbnail sized to about half the screen, a corner icon when the item carries a "small" entry, a
 * like count, a category/tags/brand line and a like toggle. setData supplies the list; getView
 * reuses rows via ViewHolder tags and calls bindViewData. Tapping the like area starts LoveAsy,
 * which flips the heart at once and then updates the item and the count from the server's reply.
 */
package com.renlaren.glasses.ui.adapter;

import android.app.Activity;
import android.os.AsyncTask;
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
import com.renlaren.glasses.utils.DisplayUtil;
import com.renlaren.glasses.utils.ImageLoad;
import com.renlaren.glasses.utils.ScreenUtil;
import com.renlaren.glasses.utils.ShowloveToast;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLikeAdapter extends BaseAdapter {
	private LayoutInflater mInflate;
	private ImageLoad mImgLoad;
	private Activity mActivity;
	private GoodsDetailJsonService mDetailJsonService;
	private ShowloveToast mloveToast;
	private ArrayList<LoveGoodsItem> lovelist;
	public int start;
	public boolean isClickedLiked = false;
	private int width;
	int showwidth;

	public MyLikeAdapter(Activity activity, ImageLoad mImgLoad, int start) {
		super();
		this.mInflate = LayoutInflater.from(activity);
		this.mImgLoad = mImgLoad;
		this.mActivity = activity;
		this.mDetailJsonService = new GoodsDetailJsonService(activity);
		mloveToast = new ShowloveToast(activity, mInflate);
		width = ScreenUtil.getWidth(mActivity);
		// Half the screen width less 20 pixels, used for both sides of the thumbnail, e.g. 1080
		// gives 520.
		showwidth = width / 2 -20; 
	}

	public void setData(ArrayList<LoveGoodsItem> lists) {
		this.lovelist = lists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty until setData is called.
		return lovelist == null ? 0 : lovelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the item.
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
			convertView = mInflate.inflate(R.layout.my_like_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.icon_up = (ImageView) convertView.findViewById(R.id.icon_up);
			vh.love_img = (ImageView) convertView.findViewById(R.id.love_img);
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			vh.text3 = (TextView) convertView.findViewById(R.id.text3);
			vh.text4 = (TextView) convertView.findViewById(R.id.text4);
			vh.love_ll = (LinearLayout) convertView.findViewById(R.id.love_ll);
			vh.loveAll = (LinearLayout) convertView.findViewById(R.id.loveAll);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewData(position, vh);
		return convertView;
	}

	private void bindViewData(final int position, final ViewHolder vh) {
		final LoveGoodsItem item = lovelist.get(position);
		if (item != null) {
			Map<String, Object> sale_type_info = item.sale_type_info;
			if (sale_type_info != null && sale_type_info.containsKey("small")) {
				JSONObject jsonObj = (JSONObject) sale_type_info.get("small");
				// Above 1000 pixels wide, the icon becomes a twentieth of the screen wide and
				// keeps the server's w:h ratio, e.g. 1440 gives 72 wide, and a 30×45 icon then
				// gets 72*45/30 = 108 high.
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
				// Only visibility is set here; this adapter loads no image into icon_up.
				vh.icon_up.setVisibility(View.VISIBLE);
			} else {
				// Hidden for an item with no "small" entry; the branch above shows it again when a
				// recycled row gets an item that has one.
				vh.icon_up.setVisibility(View.INVISIBLE);
			}
			// CENTER does not scale the bitmap, so the square box only frames it.
			vh.img.setScaleType(ImageView.ScaleType.CENTER);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					showwidth, showwidth);
			vh.img.setLayoutParams(layoutParams);
			mImgLoad.loadImg(vh.img, item.default_thumb,
					R.drawable.default_grid);
			String cate_name = item.cate_name;
			String tags = item.tags;
			String brand_name = item.brand_name;
			vh.text1.setText(item.wishes + "个人喜欢");
			// String concatenation turns a null field into the text "null" in that part of the
			// line.
			vh.text2.setText(cate_name + "•" + tags + "•" + brand_name);
			vh.love_img
					.setImageResource(item.liked ? R.drawable.love_down
							: R.drawable.love_up);
			setLoveimgListener(vh, position, item);
		}
	}

	private void setLoveimgListener(final ViewHolder vh, final int position,
			final LoveGoodsItem item) {
		vh.loveAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target state is the opposite of the item's liked flag as it stands at click
				// time.
				boolean hasLove = !item.liked;
				final String goods_id = item.goods_id;
				new LoveAsy(item, vh, goods_id, hasLove).execute();
			}
		});
	}

	static class ViewHolder {
		ImageView img;
		ImageView love_img;
		TextView text1;
		TextView text2;
		TextView text3;
		LinearLayout loveAll;
		LinearLayout love_ll;
		TextView text4;
		ImageView icon_up;
	}

	/**
	 * Toggles the like on the server. The constructor changes the heart and shows the toast before
	 * the request runs, so the row reacts at once.
	 */
	private class LoveAsy extends AsyncTask<Object, Void, String> {
		String goods_id;
		boolean hasLove;
		LoveGoodsItem item;
		ViewHolder vh;

		private LoveAsy(LoveGoodsItem item, ViewHolder vh, String goods_id,
				boolean hasLove) {
			this.item = item;
			this.goods_id = goods_id;
			this.hasLove = hasLove;
			this.vh = vh;
			vh.love_img
					.setImageResource(hasLove ? R.drawable.love_down
							: R.drawable.love_up);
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
			// Only a reply with status 200 changes the item and the row; any other reply, or text
			// that fails to parse, leaves the heart as the constructor set it.
			if (StringUtil.checkStr(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (200 == jsonObj.optInt("status")) {
						JSONObject data = jsonObj.optJSONObject("data");
						int wishes = data.optInt("wishes");
						if (hasLove) {
							item.liked = true;
						} else {
							item.liked = false;
						}
						// Only the number is written to text1, without the suffix bindViewData
						// adds, and item.wishes keeps its previous value.
						vh.text1.setText(wishes + "");
						vh.love_img
								.setImageResource(hasLove ? R.drawable.love_down
										: R.drawable.love_up);
						// Set after any successful change and never reset in this class.
						isClickedLiked = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
