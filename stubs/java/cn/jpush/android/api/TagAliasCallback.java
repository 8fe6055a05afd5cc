/*
 * Plain stand-in for the JPush push SDK's cn.jpush.android.api.TagAliasCallback, written for
 * this project (the Android push client can't be had); members the app uses only.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
