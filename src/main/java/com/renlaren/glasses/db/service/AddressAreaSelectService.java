/*
 * Drives a three-level province, city and district picker in a popup. The constructor parses the
 * bundled area JSON, fills the province list and shows the popup at the bottom of root. A province
 * click stores its name and city array and clears the districts. A city click stores its name and
 * lists its area strings. A district click writes the three names, joined by spaces, into target
 * and dismisses the popup. The text therefore depends on the province and city saved by the
 * earlier clicks, in that order.
 */
package com.renlaren.glasses.db.service;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlaren.glasses.R;
import com.renlaren.glasses.utils.YokaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市区选择：构造时在root上弹出三列列表，选完区县后把“省 市 区”写进target
 * 地区数据在 assets/area.json
 */
public class AddressAreaSelectService implements AdapterView.OnItemClickListener {

	private static final String TAG = "AddressAreaSelectService";
	private static final String AREA_FILE = "area.json";

	private Activity mActivity;
	private TextView target;
	private PopupWindow popupWindow;
	private ListView province_list, city_list, district_list;
	private JSONArray provinces;
	private JSONArray cities;
	private String province, city;

	/**
	 * If the asset cannot be read or parsed, readArea returns an empty array and the province list
	 * starts empty.
	 */
	public AddressAreaSelectService(Activity activity, LayoutInflater inflater, ViewGroup root, TextView target) {
		this.mActivity = activity;
		this.target = target;
		provinces = readArea();
		View view = inflater.inflate(R.layout.address_area_select, null);
		province_list = (ListView) view.findViewById(R.id.province_list);
		city_list = (ListView) view.findViewById(R.id.city_list);
		district_list = (ListView) view.findViewById(R.id.district_list);
		province_list.setOnItemClickListener(this);
		city_list.setOnItemClickListener(this);
		district_list.setOnItemClickListener(this);
		province_list.setAdapter(getAdapter(names(provinces)));

		// The popup is focusable, full width and as tall as its content; the transparent
		// background drawable together with outside touch lets a tap outside dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == province_list) {
			JSONObject obj = provinces.optJSONObject(position);
			province = obj.optString("name");
			cities = obj.optJSONArray("city");
			city_list.setAdapter(getAdapter(names(cities)));
			// Clears the districts so that a list from a city chosen before does not stay under
			// the new province.
			district_list.setAdapter(getAdapter(new ArrayList<String>()));
		} else if (parent == city_list) {
			JSONObject obj = cities.optJSONObject(position);
			city = obj.optString("name");
			// Areas are plain strings, unlike provinces and cities, which are objects with a name
			// field.
			JSONArray areas = obj.optJSONArray("area");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; areas != null && i < areas.length(); i++) {
				list.add(areas.optString(i));
			}
			district_list.setAdapter(getAdapter(list));
		} else {
			// The district adapter holds strings, so the clicked item can be cast directly.
			String district = (String) parent.getItemAtPosition(position);
			target.setText(province + " " + city + " " + district);
			YokaLog.d(TAG, "选择地区==" + target.getText());
			popupWindow.dismiss();
		}
	}

	private ArrayAdapter<String> getAdapter(ArrayList<String> list) {
		return new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, list);
	}

	private ArrayList<String> names(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		// A null array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i).optString("name"));
		}
		return list;
	}

	private JSONArray readArea() {
		try {
			InputStream in = mActivity.getAssets().open(AREA_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies the whole asset in 4096-byte chunks before decoding it as UTF-8, so a
			// multi-byte character is never split across reads.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}
}
