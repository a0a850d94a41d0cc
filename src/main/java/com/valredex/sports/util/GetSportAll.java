/*
 * Fetches the full sports category list and caches it. The request JSON is posted under the "json"
 * key to UrlConfig.SPORTS, and on success the parsed string is stored under the cache key
 * "Sports_All". The handler receives message 3 on both success and failure, so the receiver must
 * read the cache to learn whether fresh data arrived.
 */
package com.valredex.sports.util;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;
import android.os.Handler;

import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GetSportAll {
	Context context;

	public static void getSportAll(final Context context, final Handler handler) {
		String requestJson = JsonUtil.getSports("");
		AjaxParams params = new AjaxParams();
		params.put("json", requestJson);
		ProtocolManager
		.getInstance(context)
		.postJosn(UrlConfig.SPORTS, params,
				new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				String sportalllist = JsonParser.getInstance(context)
						.getSportsCateListaaa(t);
				CacheFileUtils.saveCacheString(context,
						"Sports_All", sportalllist);
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(3);
			}
		});

	}

}
