/*
 * Lists recommended apps fetched from the server. onInit sets up the title bar and an empty
 * adapter, then starts RecommendAsytask with UserData.App_limit as its only parameter. The task
 * queries JsonDataService off the main thread and, back on the main thread, hands the resulting
 * list to the adapter and refreshes it. Until then the adapter reports zero rows. Each row shows a
 * title and a description, plus an image loaded through the inherited mImgLoad.
 */
package com.renlaren.glasses.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.db.UserData;
import com.renlaren.glasses.model.Recommend_data;
import com.renlaren.glasses.net.service.JsonDataService;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;

/**
 * 应用推荐
 *
 */
public class Recommend_Activity extends BaseActivity implements
		OnClickListener {

	private ImageView leftImageview, rightImageview;
	private TextView text_header;
	private ListView listview;
	private recommendAdapter adapter;
	private JsonDataService jsonDataService;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.recommend_app);
		layoutset();
		// App_limit arrives in doInBackground as params[0]; AsyncTask.execute has to be called
		// from the main thread, which onInit runs on.
		new RecommendAsytask().execute(UserData.App_limit);
	}

	private void layoutset() {
		setLeftBtnBg(R.drawable.back_up_down, this);
		setCentreTextView(R.string.app_recomend);
		hideRightBtn();
		listview = (ListView) findViewById(R.id.recommend_ListView);
		hideRightBtn();
		setCentreTextView(R.string.app_recomend);
		setLeftBtnBg(R.drawable.back_up_down, this);

		listview = (ListView) findViewById(R.id.recommend_ListView);
		// The adapter is attached before any data exists; that works because getCount reports 0
		// while its list is still null.
		adapter = new recommendAdapter();
		listview.setAdapter(adapter);
	}

	class recommendAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		ArrayList<Recommend_data> list;

		/**
		 * Stores the caller's list reference instead of copying it, and does not refresh by
		 * itself; onPostExecute calls notifyDataSetChanged right after.
		 */
		public void addList(ArrayList<Recommend_data> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which covers both the time before loading and a null
			// result from the service.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable if the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholer;
			// A new row is inflated only when there is no recycled view. The holder is stored in
			// the view's tag so that recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recommend_app_item,
						null);
				viewholer = new ViewHolder();
				viewholer.image = (ImageView) convertView
						.findViewById(R.id.recommend_imageview);
				viewholer.textView1 = (TextView) convertView
						.findViewById(R.id.recommend_text_up);
				viewholer.textView2 = (TextView) convertView
						.findViewById(R.id.recommend_text_down);
				convertView.setTag(viewholer);
			} else {
				viewholer = (ViewHolder) convertView.getTag();
			}

			YokaLog.d("message", "list.get(position) is "
					+ list.get(position));

			viewholer.textView1.setText(list.get(position).title);
			viewholer.textView2.setText(list.get(position).desc);

			YokaLog.d("message", list.get(position).img + "");
			mImgLoad.loadImg(viewholer.image, list.get(position).img, 0);
			return convertView;
		}

		private class ViewHolder {
			private ImageView image;
			private TextView textView1;
			private TextView textView2;
		}

	}

	private class RecommendAsytask extends
			AsyncTask<String, Void, ArrayList<Recommend_data>> {

		@Override
		protected ArrayList<Recommend_data> doInBackground(String... params) {
			// Runs on a worker thread; the service is created here, and the jsonDataService field
			// is written from this thread.
			jsonDataService = new JsonDataService(mActivity);
			return jsonDataService
					.getDataForRecommend(params[0]);

		}

		@Override
		protected void onPostExecute(ArrayList<Recommend_data> data) {
			super.onPostExecute(data);
			YokaLog.d("message", "onPostExecute==data is " + data);
			// onPostExecute runs on the main thread, where the adapter and ListView may be
			// touched; a null data result leaves the list showing zero rows.
			adapter.addList(data);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// leftImg is the left title button, which layoutset registers with this activity as
		// listener through setLeftBtnBg.
		case R.id.leftImg:
			finish();
			break;

		default:
			break;
		}

	}
}
