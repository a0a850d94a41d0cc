/*
 * Sends the device's push client id, a device identifier and the OS release, model and brand to
 * the push URL as a single "json" form field. When the reply holds a non-empty id, that id is
 * stored in settings, in the app-wide state and in the app-version object. The request runs
 * through ProtocolManager with a callback, so postServer returns before the reply is handled.
 */
package com.valredex.sports.service;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;
import android.os.Build;

import com.valredex.sports.WhApplication;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 *
 * 描述：上传个推pushID给服务器
 */
public class PostPush {

	Context context;
	public PostPush(Context con){
		context = con;
	}


	public void postServer(String pushid , String uuid){
		// Any exception thrown while building or sending the request is caught here, so postServer
		// never throws to its callers.
		try{
			
		String os_ver = Build.VERSION.RELEASE;
		
		String phone_man = Build.MODEL;
		String phone_bind = Build.BRAND;
		// Arguments go in the order push id, device id, brand, model, OS release; brand is passed
		// before model.
		String getString = JsonUtil.postserver(pushid, uuid, phone_bind, phone_man, os_ver);
		AjaxParams params = new AjaxParams();
		params.put("json", getString);
		
		ProtocolManager.getInstance(context).postJosn(UrlConfig.Push, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				//解析接口的信息
				String whid = JsonParser.getInstance(context).returnWHID(t);
				// A null or empty id in the reply leaves any previously saved id untouched.
				if(whid !=null && !whid.equals("")){
					JsonUtil.setObjectAppVer(WhApplication.getAppVer(),whid);
					SettingUtil.getInstance(context).saveWHID(whid);
					WhApplication.setWHID(whid);
				}
				
			}
		});
		}catch(Exception e){
			
		}
	}
	
}
