/*
 * Fetches the menu through NetRequestService, from the local cache or the network depending on
 * mNeedCach, and turns the response's "data" array into a list of Menu objects. Each entry's
 * "type" array fills parallel name and tag id arrays. The entry's utype then decides which extra
 * field is set: url for "web", an extra map for "node", or a nested Menu list for "list", built by
 * getList and getUrlMap. A JSONException in any entry discards the whole result and returns null.
 */
package com.renlaren.glasses.net.service;

import android.content.Context;

import com.renlaren.glasses.constants.InterfaceParams;
import com.renlaren.glasses.model.Menu;
import com.renlaren.glasses.utils.JsonUtil;
import com.renlaren.glasses.utils.StringUtil;
import com.renlaren.glasses.utils.YokaLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuJsonService {
	private static final String TAG = "MenuJsonService";
	private Context mContext;
	private NetRequestService mNetRequService;
	public int code = -1;
	/**
	 * Passed to requestData as needShowCach. When true, the call reads only the local cache and
	 * never touches the network.
	 */
	public boolean mNeedCach = false;

	public MenuJsonService(Context context) {
		mContext = context;
		mNetRequService = new NetRequestService(mContext);
	}

	public void setNeedCach(boolean needCach) {
		this.mNeedCach = needCach;
	}

	public ArrayList<Menu> getMenuList() {
		ArrayList<Menu> list = null;
		String str = mNetRequService.requestData("GET", InterfaceParams.MENU_INDEX, null, mNeedCach);
		YokaLog.d(TAG, "getMenuList()==str is " + str);
		// An empty or rejected response gives null, the same result as a parse failure, so callers
		// cannot tell the two apart.
		if (!StringUtil.checkStr(str)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			// optJSONArray gives null when "data" is missing or is not an array, and the method
			// then returns null rather than an empty list.
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			if (jsonArray == null) {
				return null;
			}
			list = new ArrayList<Menu>();
			Menu menu = null;
			JSONObject obj = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				menu = new Menu();
				obj = jsonArray.optJSONObject(i);

				// Names and tag_id are parallel arrays, so index j in one belongs to index j in
				// the other. A missing "type" array throws, which returns null like any bad entry.
				JSONArray optJSONArray = obj.getJSONArray("type");
				String[] Names = new String[optJSONArray.length()];
				String[] tag_id = new String[optJSONArray.length()];

				for (int j = 0; j < optJSONArray.length(); j++) {
					JSONObject object_Array = optJSONArray.getJSONObject(j);

					String tag_name = object_Array.getString("tag_name");
					String id = object_Array.getString("tag_id");
					Names[j] = tag_name;
					tag_id[j] = id;

				}
				menu.setTag_id(tag_id);
				menu.setName(Names);

				menu.image_url = obj.optString("image_url");
				menu.title = obj.optString("title");
				menu.setTag_title(obj.optString("tag_title"));
				menu.alt = obj.optString("alt");

				menu.utype = obj.optString("utype");
				// The branch below reads utype from this converted map, not from menu.utype. It
				// casts the value to String, and a utype other than the three handled leaves url,
				// extra and list unset. Example: utype "list" fills menu.list from the entry's
				// "list" array.
				Map<String, Object> maps = JsonUtil
						.jsonObjtoMap((obj));

				if (null != maps && maps.containsKey("utype")) {
					String value = (String) maps.get("utype");
					if ("web".equals(value)) {
						menu.url = obj.optString("url");
					} else if ("node".equals(value)) {
						menu.extra = getUrlMap(obj.optJSONObject("extra"));
					} else if ("list".equals(value)) {
						menu.list = getList(obj.optJSONArray("list"));
					}
				}
				list.add(menu);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Nested entries take only utype, title, alt and either url or extra. They have no type or tag
	 * arrays, and a deeper "list" is not followed. A missing array gives null and an empty one
	 * gives an empty list.
	 */
	private ArrayList<Menu> getList(JSONArray optJSONArray) {
		ArrayList<Menu> list = null;
		if (null == optJSONArray) {
			return null;
		}
		list = new ArrayList<Menu>();
		for (int i = 0; i < optJSONArray.length(); i++) {
			JSONObject jsObj = optJSONArray.optJSONObject(i);
			String type = jsObj.optString("utype");
			Menu item = new Menu();
			item.utype = type;
			
			if ("node".equals(type)) {
				item.extra = getUrlMap(jsObj.optJSONObject("extra"));
			} else if ("web".equals(type)) {
				item.url = jsObj.optString("url");
			}

			item.title = jsObj.optString("title");
			item.alt = jsObj.optString("alt");
			
			list.add(item);
		}

		return list;
	}

	/**
	 * The null check means a missing or non-object "extra" yields a null map without calling
	 * JsonUtil.
	 */
	private Map<String, Object> getUrlMap(JSONObject optJSONObject) {
		if (null == optJSONObject) {
			return null;
		}
		return (JsonUtil.jsonObjtoMap(optJSONObject));
	}

}
