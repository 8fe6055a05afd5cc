/*
 * Wraps one private SharedPreferences file, named by the caller, as a string map. saveData writes
 * the entries and commits them synchronously, readData returns every stored value as a string, and
 * deletePreference empties the file.
 */
package com.renlaren.glasses.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 存取
 */
public class SharePreferDB {

	private SharedPreferences mPreferences;

	public SharePreferDB(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void saveData(Map<String, String> maps) {
		SharedPreferences.Editor editor = mPreferences.edit();
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public Map<String, String> readData() {
		Map<String, String> maps = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
			// String.valueOf turns non-string values into text, so every stored value reads back
			// as a string.
			maps.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return maps;
	}

	/**
	 * 清除全部数据
	 */
	public void deletePreference() {
		mPreferences.edit().clear().commit();
	}
}
