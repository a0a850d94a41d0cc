/*
 * Requests the full sports category list from the server and passes the response text to
 * JsonParser's getSportsCateList. The request is sent from the constructor, so creating an
 * instance starts it.
 */
package com.valredex.sports.view;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;

import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GetSportAll {
    Context context;

    /**
     * Posts the JSON built by JsonUtil.getSports("") as the "json" form field to UrlConfig.SPORTS;
     * a failed request does nothing.
     */
    public GetSportAll(Context context) {
        String ss = JsonUtil.getSports("");
        AjaxParams params = new AjaxParams();
        params.put("json", ss);
        ProtocolManager.getInstance(context).postJosn(
                UrlConfig.SPORTS, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        JsonParser.getInstance(context).getSportsCateList(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                    }
                });
    }

    /**
     * Sends the same request as the one-argument constructor.
     */
    public GetSportAll(Context context, String type) {
        String ss = JsonUtil.getSports("");
        AjaxParams params = new AjaxParams();
        params.put("json", ss);
        ProtocolManager.getInstance(context).postJosn(
                UrlConfig.SPORTS, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        JsonParser.getInstance(context).getSportsCateList(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                    }
                });
    }
}
