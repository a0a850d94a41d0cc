/*
 * Builds the request bodies the app sends to its server. Most methods put the caller's values into
 * org.json objects under fixed keys and return the JSON text. Some return a query string that
 * starts with getRootMessage, and a few fill AjaxParams form fields instead. setObjectAppVer and
 * setObjectTID store shared state (appVer, whID, objectAppVer, objectTID) that most builders read,
 * so they must run before those builders. On failure the result depends on the method: some return
 * null, some return an empty string, and the AjaxParams builders return null.
 */
package com.valredex.sports.util;

import com.google.gson.Gson;
import com.valredex.sports.WhApplication;
import com.valredex.sports.entity.OrderHour;
import com.valredex.sports.entity.StatisticInfo;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 数据封装
 * 
 */
public class JsonUtil {

	/**
	 * Holds the "A"-prefixed version saved by setObjectAppVer. getRootMessage, orderInfoPre1,
	 * postSearchVenueInfoFor and getDaziInfo read it directly, so it stays empty until
	 * setObjectAppVer has run.
	 */
	static String appVer = "";
	/**
	 * Device or install id saved by setObjectAppVer. It is read by getRootMessage and by the
	 * AjaxParams builders that do not use WhApplication.
	 */
	static String whID = "";
	/**
	 * One shared AppInfo block holding AppVer and WHID. The same instance is placed into every
	 * JSON payload, so changing it after setup changes all later requests. While it is null,
	 * org.json's put drops the "AppInfo" key from those payloads.
	 */
	public static JSONObject objectAppVer;
	/**
	 * Shared "Request" block holding only TID. The account-related builders put this same instance
	 * into their payloads. It stays null until setObjectTID is called.
	 */
	public static JSONObject objectTID;
	/**
	 * 初始化应用信息，用于所有Json数据提交
	 */
	public static void setObjectAppVer(String appVer0, String whID0) {

		try {
			// The "A" prefix is added once here, so getRootMessage and every builder that reads
			// appVer send it already prefixed. A raw version "X" is sent as "AX".
			appVer = "A" + appVer0;
			whID = whID0;
			// A new object is built on each call and then replaces the shared one, so calling this
			// again changes AppInfo only in payloads built afterwards.
			objectAppVer = new JSONObject();
			objectAppVer.put("AppVer", appVer);
			objectAppVer.put("WHID", whID);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public static void setObjectTID(String TID) {
		try {
			// Replaces the shared TID block rather than editing it, so payloads already built keep
			// their old TID.
			objectTID = new JSONObject();
			objectTID.put("TID", TID);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码json生成
	 * 
	 * @param strPhone
	 * @param tid
	 * @return
	 */
	public static String getCheckCode(final String strPhone, int tid) {

		try {

			// AccountInfo
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", strPhone);

			// Function
			JSONObject objectFunction = new JSONObject();

			// Only 4 and 1 are turned into a Function TID. Any other value leaves "Function" as an
			// empty object {}. This TID is separate from the shared objectTID sent under
			// "Request".
			if (tid == 4) {
				objectFunction.put("TID", "4");
			} else if (tid == 1) {
				objectFunction.put("TID", "1");
			}
			JSONObject jsonObject = new JSONObject();
			// If setObjectTID has not run, objectTID is null and org.json leaves the "Request" key
			// out of the payload.
			jsonObject.put("Request", objectTID);
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("Function", objectFunction);
			return jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when building the JSON throws. Callers then get null, not an empty string.
		return null;
	}

	/**
	 * 注册json定义
	 * 
	 * @param phone
	 * @param authCode
	 * @param nickName
	 * @param passwd
	 * @return
	 */
	public static String postRegisterInfo(final String phone,
			final String authCode, final String nickName, final String passwd) {

		String strResult = null;
		try {
			JSONObject jsonObject = new JSONObject();

			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			objectAccountInfo.put("AuthCode", authCode);
			objectAccountInfo.put("NickName", nickName);
			objectAccountInfo.put("Passwd", passwd);
			// AppSource comes from a static field on WhApplication. postserver adds the same field
			// to its push payload.
			objectAccountInfo.put("AppSource", WhApplication.PackageSource);
			jsonObject.put("Request", objectTID);
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			strResult = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 登录json定义
	 * 
	 * @param phone
	 * @param pwd
	 * @return
	 */
	public static String postLoginInfo(final String phone, final String pwd) {
		String strResult = null;
		try {

			JSONObject jsonObject = new JSONObject();

			// An empty password builds a payload with only AppInfo and no Request or AccountInfo.
			// A null pwd throws NullPointerException, and the JSONException handler does not catch
			// it.
			if (!pwd.equals("")) {
				JSONObject objectAccountInfo = new JSONObject();
				objectAccountInfo.put("PhoneNum", phone);
				objectAccountInfo.put("Passwd", pwd);
				// The push id and device UDID go with the credentials. postBringBack sends the
				// same pair when a password is reset.
				objectAccountInfo.put("PushID", WhApplication.getPushID());
				objectAccountInfo.put("UDID", WhApplication.getUDID());
				jsonObject.put("Request", objectTID);
				jsonObject.put("AccountInfo", objectAccountInfo);
			}
			// AppInfo is added on both branches, so even the payload for an empty password carries
			// the app version block.
			jsonObject.put("AppInfo", objectAppVer);
			strResult = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 修改密碼json定义
	 * 
	 * @param phone
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public static String postModifyPwdInfo(final String phone,
			final String oldPassword, final String newPassword) {
		String strResult = null;

		try {

			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			objectAccountInfo.put("OldPasswd", oldPassword);
			objectAccountInfo.put("NewPasswd", newPassword);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Request", objectTID);
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			strResult = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 修改用户资料json数据接口
	 * 
	 * @param phone
	 * @param strNickName
	 * @param strGender
	 * @param strEmail
	 * @param strIntroduce
	 * @param strBirthday
	 * @param listID
	 * @param listImage
	 * @return
	 */
	public static String postModifyInfo(final String phone,
			final String strNickName, final String strGender,
			final String strEmail, final String strIntroduce,
			final String strBirthday, final List<String> listID,
			final List<String> listImage) {
		try {
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			// Each optional profile field is sent only when it is not an empty string, so "" means
			// "leave unchanged". None of these strings may be null, because equals would throw
			// outside the JSONException handler.
			if (!strGender.equals("")) {
				objectAccountInfo.put("Gender", strGender);
			}

			if (!strNickName.equals("")) {
				objectAccountInfo.put("NickName", strNickName);
			}

			if (!strIntroduce.equals("")) {
				objectAccountInfo.put("PersonalDescription", strIntroduce);
			}
			if (!strEmail.equals("")) {
				objectAccountInfo.put("Email", strEmail);
			}
			if (!strBirthday.equals("")) {
				objectAccountInfo.put("Birthday", strBirthday);
			}

			JSONArray idArray = new JSONArray();
			// A null or empty list leaves out the whole SportsEventsID key rather than sending an
			// empty array. The image list below follows the same rule.
			if (listID != null && listID.size() > 0) {
				for (int i = 0; i < listID.size(); i++) {
					// Each id is copied into a new String and added in list order. The array order
					// is the caller's list order.
					String strID = new String(listID.get(i));
					idArray.put(strID);
				}
				objectAccountInfo.put("SportsEventsID", idArray);
			}

			JSONArray imageArray = new JSONArray();
			if (listImage != null && listImage.size() > 0) {
				for (int i = 0; i < listImage.size(); i++) {
					String strImage = new String(listImage.get(i));
					imageArray.put(strImage);
				}
				objectAccountInfo.put("ImgURL", imageArray);
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Request", objectTID);
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			return jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 建议json定义接口
	 * 
	 * @param strPhone
	 * @param strAdvice
	 * @param strPhoneQQ
	 * @param strDeviceVer
	 * @param strPhoneType
	 * @return
	 */
	public static String postSuggestMessage(final String strPhone,
			final String strAdvice, final String strPhoneQQ,
			final String strDeviceVer, final String strPhoneType) {
		String strResult = "";

		try {
			JSONObject objectAccountInfo = new JSONObject();

			if (!strPhone.equals("")) {
				objectAccountInfo.put("PhoneNum", strPhone);
			}
			objectAccountInfo.put("Suggest", strAdvice);
			objectAccountInfo.put("ContactWay", strPhoneQQ);
			objectAccountInfo.put("PhoneType", strPhoneType);
			objectAccountInfo.put("DeviceVer", strDeviceVer);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Request", objectTID);
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			strResult = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 找回密码json数据定义
	 * 
	 * @param phone
	 * @param authCode
	 * @param password
	 * @return
	 */
	public static String postBringBack(final String phone,
			final String authCode, final String password) {
		String strResult = "";
		try {

			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			objectAccountInfo.put("DynamicPasswd", authCode);
			objectAccountInfo.put("NewPasswd", password);
			objectAccountInfo.put("PushID", WhApplication.getPushID());
			objectAccountInfo.put("UDID", WhApplication.getUDID());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Request", objectTID);
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			strResult = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 获取订单列表json数据定义
	 * 
	 * @param phone
	 * @param orderStatus
	 * @param orderNoOrStatus
	 * @return
	 */
	public static String postOrders(final String phone, String orderStatus,
			final String orderNoOrStatus) {
		try {
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			JSONObject objectOrderInfo = new JSONObject();
			// A non-empty status asks for a page of orders starting at orderNoOrStatus. An empty
			// status asks for one order whose number is orderNoOrStatus. orderStatus must not be
			// null.
			if (!"".equals(orderStatus)) {
				// Status "3" is sent to the server as "4". Every other non-empty value passes
				// through unchanged, so a call with orderStatus "3" and start "0" gives
				// OrderStatus "4" and OrderStartNo "0".
				if (orderStatus.equals("3")) {
					objectOrderInfo.put("OrderStatus", "4");

				} else {
					objectOrderInfo.put("OrderStatus", orderStatus);
				}
				objectOrderInfo.put("OrderStartNo", orderNoOrStatus);
			} else {
				objectOrderInfo.put("OrderNo", orderNoOrStatus);
			}

			// This payload has no shared TID "Request" block, unlike the account builders above.
			// postOrderNo and postRefund also leave it out.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("OrderInfo", objectOrderInfo);
			return jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取订单详情json数据定义
	 * 
	 * @param phone
	 * @param orderNo
	 * @return
	 */
	public static String postOrderNo(final String phone, final String orderNo) {

		String str = "";
		try {
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			JSONObject objectOrderInfo = new JSONObject();

			objectOrderInfo.put("OrderNo", orderNo);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("OrderInfo", objectOrderInfo);
			str = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 场馆列表筛选json数据定义
	 * 
	 * @param strPhoneNum
	 * @param SportsEventsID
	 * @param CurLongitude
	 * @param CurLatitude
	 * @param SortMode
	 * @param StartNo
	 * @param cityid
	 * @param ParentSiftMode
	 * @param ChildSiftMode
	 * @param PriceAttr
	 * @param keyword
	 * @param strVManage
	 * @return
	 */
	public static String postInfoForGetList(String strPhoneNum,
			String SportsEventsID, String CurLongitude, String CurLatitude,
			String SortMode, String StartNo, String cityid,
			String ParentSiftMode, String ChildSiftMode, String PriceAttr,
			String keyword, String strVManage) {

		String str = "";
		try {
			JSONObject objectRequest = new JSONObject();
			objectRequest.put("PhoneNum", strPhoneNum); // 用户手机号码
			objectRequest.put("SportsEventsID", SportsEventsID);
			objectRequest.put("CurLongitude", CurLongitude);
			objectRequest.put("CurLatitude", CurLatitude);
			objectRequest.put("SortMode", SortMode);
			objectRequest.put("StartNo", StartNo);
			objectRequest.put("CityID", cityid);
			objectRequest.put("ChildSiftMode", ChildSiftMode);
			objectRequest.put("ParentSiftMode", ParentSiftMode);
			objectRequest.put("CostSiftMode", PriceAttr);
			// KeyWords is added only for a non-empty keyword. All the other filter values are put
			// as given, and org.json drops any of them that is null.
			if (!keyword.equals("")) {
				objectRequest.put("KeyWords", keyword);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			// The filter fields go under "Request" here, not into the shared objectTID block that
			// the account builders use.
			jsonObject.put("Request", objectRequest);
			str = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 场馆列表
	public static AjaxParams postInfoGetList(String id, String CurLongitude,
			String CurLatitude, String cityID, String SortMode,
			String StartNo, String ParentSiftMode, String ChildSiftMode,
			int Mode, int type) {
		// Returns form parameters rather than JSON. Version and WHID are read from WhApplication's
		// getters here, not from the fields set by setObjectAppVer.
		AjaxParams ajaxParams = new AjaxParams();

		ajaxParams.put("AppVer", "A" + WhApplication.getAppVer());
		ajaxParams.put("WHID", WhApplication.getWHID());
		ajaxParams.put("CurLongitude", CurLongitude);
		ajaxParams.put("CurLatitude", CurLatitude);
		ajaxParams.put("CityID", cityID);
		// Only Mode 0 adds the id, sort, filter and paging fields. Any other Mode sends location
		// and city alone.
		if (Mode == 0) {

			// type 1 sends id as SportsID, and any other type sends it as EventsID. For example,
			// type 2 with id "7" puts EventsID=7.
			if (type == 1) {
				ajaxParams.put("SportsID", id);
			} else {
				ajaxParams.put("EventsID", id);
			}
			ajaxParams.put("SortMode", SortMode);
			ajaxParams.put("ParentSiftMode", ParentSiftMode);
			// The child filter is sent only when it is not empty. ChildSiftMode must not be null.
			if (!ChildSiftMode.equals("")) {
				ajaxParams.put("ChildSiftMode", ChildSiftMode);
			}
			ajaxParams.put("StartNo", StartNo);
		}

		return ajaxParams;
	}

	/**
	 * 获取运动类型列表,可带筛选的类型
	 * 
	 * @param strMode
	 * @return
	 */
	public static String getSports(String strMode) {
		String str = "";
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			if (!strMode.equals("")) {
				jsonObject.put("Reason", strMode);
			}
			str = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// ----------------------------------新的url----------------------------------------

	/**
	 * 根url---------version
	 * 
	 * @return
	 */
	public static String getRootMessage() {
		// Values are joined as they are, without URL encoding. Each query builder below appends
		// further "&key=value" pairs to this prefix.
		return "?AppVer=" + appVer + "&WHID=" + whID;
	}

	// 获取运动类型列表,可带筛选的类型
	public static String getSportsNew(String strMode) {
		String str = "";

		// Unlike getSports, Reason is appended even when strMode is empty, which leaves a
		// "&Reason=" pair with no value.
		str = getRootMessage() + "&Reason=" + strMode;

		return str.trim();
	}

	// 获取支付宝验证的实体类
	public static String getOrderPwd(final String orderno) {
		String str = "";

		str = getRootMessage() + "&OrderNo=" + orderno;

		return str.trim();
	}

	// 获取八大资源
	public static String getEightVenues(String cityid, String eid, String sid,
			String longitude, String laitude, int position) {
		String str = "";
		// Page takes the int position directly, so position 2 appends "&Page=2".
		str = getRootMessage() + "&CityID=" + cityid + "&Longitude="
				+ longitude + "&Latitude=" + laitude + "&Page=" + position;
		// An event id wins over a sport id. If eid is "5" and sid is "9", only "&EventsID=5" is
		// added. If both are empty, neither key appears.
		if (!eid.equals("")) {

			str = str + "&EventsID=" + eid;
		} else if (!sid.equals("")) {
			str = str + "&SportsID=" + sid;
		}

		return str.trim();
	}

	// 获取场馆列表信息
	public static String getVenueInfo(String Strid, int startpoint, String Type) {
		String str = "";
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);

			JSONObject objectRequest = new JSONObject();
			objectRequest.put("VenueID", Strid);
			objectRequest.put("Entrance", Type);

			jsonObject.put("VenueInfo", objectRequest);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 获取场馆区域列表
	public static String getAreaInfo(final String Venueid, final String SportID) {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("VenueID", Venueid);
			jsonObject.put("AreaID", SportID);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return str;
	}

	// 获取版本
	public static String getVersion() {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 获取首页活动列表信息
	public static String getHomeInfo(final String cityid) {
		String str = "";

		str = getRootMessage() + "&CityID=" + cityid;

		return str.trim();
	}

	// 获取场馆--区域详情
	public static String getAreaDetailInfo(String venueid, String areaid,
			String ticketID, String sportID, String selectedDate) {
		String str = "";
		try {
			// Returns one of two formats depending on ticketID. An empty ticketID gives a query
			// string, and any other value gives a JSON body, so the caller must use the form that
			// matches.
			if (ticketID.equals("")) {
				str = getRootMessage() + "&VenueID=" + venueid + "&AreaID="
						+ areaid;

				// An empty sportID adds nothing, so SportsID appears only when it is given. Date
				// is appended in both cases.
				if (sportID.equals("")) {

				} else {
					str = str + "&SportsID=" + sportID;
				}
				str = str + "&Date=" + selectedDate;
			} else {
				// The ticket branch sends venue, area and ticket inside "Request", and leaves out
				// sportID and selectedDate.
				JSONObject objectOrderInfo = new JSONObject();
				objectOrderInfo.put("VenueID", venueid);
				objectOrderInfo.put("AreaID", areaid);
				objectOrderInfo.put("TicketID", ticketID);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("AppInfo", objectAppVer);
				jsonObject.put("Request", objectOrderInfo);

				str = jsonObject.toString();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return str.trim();
	}

	// 场馆/赛事 单张门票预订预下订单
	public static AjaxParams orderInfoPre1(final String phone,
			final String venuID, final String areaID, final String goodsType,
			final String date, final List<OrderHour> orderHour) {

		// Version and WHID come from the fields set by setObjectAppVer, so this must run after
		// that setup.
		AjaxParams ajaxParams = new AjaxParams();
		try {

			ajaxParams.put("AppVer", appVer);
			ajaxParams.put("WHID", whID);
			ajaxParams.put("PhoneNum", phone);
			ajaxParams.put("VenueID", venuID);
			ajaxParams.put("AreaID", areaID);
			ajaxParams.put("GoodsType", goodsType);
			ajaxParams.put("Date", date);
			if (orderHour != null) {

				// Gson names the JSON keys after OrderHour's fields, while orderInfo builds its
				// hour entries by hand with fixed key names.
				Gson gson = new Gson();
				ajaxParams.put("HourRegulationInfo", gson.toJson(orderHour));

			}

		} catch (Exception e) {

			e.printStackTrace();
			// Any exception makes the whole result null, so callers must check for null before
			// sending.
			ajaxParams = null;
		}

		return ajaxParams;

	}

	// 场馆/赛事 单张门票预订预下订单
	public static String orderInfo(final String phone, final String venuID,
			final String areaID, final String goodsType, final String date,
			final String goodsID, final String goodsCount,
			final String orderMoney, final String orderPhoneNum,
			final List<OrderHour> orderHourRegulationInfo,
			final String sysRemak) {

		String str = "";
		try {
			JSONObject objectOrderInfo = new JSONObject();
			objectOrderInfo.put("VenueID", venuID);
			objectOrderInfo.put("AreaID", areaID);
			objectOrderInfo.put("GoodsType", goodsType);
			objectOrderInfo.put("Date", date);
			objectOrderInfo.put("GoodsID", goodsID);
			objectOrderInfo.put("GoodsCount", goodsCount);
			objectOrderInfo.put("OrderMoney", orderMoney);
			objectOrderInfo.put("OrderPhoneNum", orderPhoneNum);
			// SysRemark is added only when it is not an empty string. sysRemak must not be null.
			if (!sysRemak.equals("")) {

				objectOrderInfo.put("SysRemark", sysRemak);
			}
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);

			JSONArray jsonArray = new JSONArray();

			// Each OrderHour becomes one object with Period, FieldID and PeriodPrice, kept in list
			// order.
			if (orderHourRegulationInfo != null) {
				for (OrderHour myOrder : orderHourRegulationInfo) {
					JSONObject objectTime = new JSONObject();
					objectTime.put("Period", myOrder.getPeriod());
					objectTime.put("FieldID", myOrder.getFieldID());
					objectTime.put("PeriodPrice", myOrder.getPrice());
					jsonArray.put(objectTime);
				}
				objectOrderInfo.put("HourRegulationInfo", jsonArray);
			} else {
				// With no hour list the key still appears, but as an empty string instead of an
				// array.
				objectOrderInfo.put("HourRegulationInfo", "");
			}

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("OrderInfo", objectOrderInfo);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 大字详情接口
	public static String getDaziInfo(final String daziid, final String phone,
			final String longitude, final String latitude) {
		String str = "";
		try {

			JSONObject objectAppInfo = new JSONObject();
			// This AppInfo is built locally and holds only AppVer, so WHID is not sent in this
			// request.
			objectAppInfo.put("AppVer", appVer);

			JSONObject objectRequest = new JSONObject();
			objectRequest.put("ActivityID", daziid);

			objectRequest.put("Longitude", longitude);
			objectRequest.put("Latitude", latitude);
			objectRequest.put("PhoneNum", phone);
			// RequestReason is always sent as an empty string.
			objectRequest.put("RequestReason", "");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppInfo);
			jsonObject.put("Request", objectRequest);

			str = jsonObject.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}

	// 大字申请报名
	public static String postInfoForJoin(final String phonenum,
			final String activityid, final String ActorContact,
			final String ActorName, final String ActorMessage) {
		String str = "";
		try {

			JSONObject objectRequest = new JSONObject();
			objectRequest.put("ActivityID", activityid);
			objectRequest.put("ActorContact", ActorContact);
			objectRequest.put("ActorName", ActorName);
			objectRequest.put("ActorMessage", ActorMessage);
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phonenum);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("Request", objectRequest);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 获取报名者名单
	public static String getApplicant(final String actorID,
			final String startNO) {
		String str = "";
		try {

			JSONObject objectRequest = new JSONObject();
			objectRequest.put("ActivityID", actorID);
			objectRequest.put("StartNo", startNO);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);

			jsonObject.put("Request", objectRequest);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 获取我发布的大字
	public static String getPublish(final String phonenum, final String startNO) {
		String str = "";
		try {

			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phonenum);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("StartNo", startNO);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 组长解散群
	public static String dismissReason(final String actorID, final String reason) {
		String str = "";
		try {

			JSONObject objectRequest = new JSONObject();
			objectRequest.put("ActivityID", actorID);
			objectRequest.put("DisMissReason", reason);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);

			jsonObject.put("Request", objectRequest);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 退出群
	public static String exitActicity(final String actorID,
			final String phoneNum, final String exitReason) {
		String str = "";
		try {

			JSONObject objectRequest = new JSONObject();
			objectRequest.put("ActivityID", actorID);
			objectRequest.put("PhoneNum", phoneNum);
			objectRequest.put("QuitReason", exitReason);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);

			jsonObject.put("Request", objectRequest);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 发布大字
	 * 
	 * @param phoneNum
	 * @param requestReason
	 * @param activityID
	 * @param activityTitle
	 * @param sportsEventsID
	 * @param organiserContact
	 * @param activityStartTime
	 * @param activityEndTime
	 * @param provinceID
	 * @param cityID
	 * @param districtID
	 * @param activityAddress
	 * @param longitude
	 * @param latitude
	 * @param recruitNumber
	 * @param activityCostType
	 * @param activityCost
	 * @param recruitEndDate
	 * @param activityExplain
	 * @param listImage
	 * @return
	 */
	public static String postInfoForPublishDazi(final String phoneNum,
			final String requestReason, final String activityID,
			final String activityTitle, final String sportsEventsID,
			final String organiserContact, final String activityStartTime,
			final String activityEndTime, final String provinceID,
			final String cityID, final String districtID,
			final String activityAddress, final String longitude,
			final String latitude, final String recruitNumber,
			final String activityCostType, final String activityCost,
			final String recruitEndDate, final String activityExplain,
			final List<String> listImage) {
		try {
			JSONObject objectMateInfo = new JSONObject();
			objectMateInfo.put("ActivityID", activityID);
			objectMateInfo.put("ActivityTitle", activityTitle);
			objectMateInfo.put("SportsEventsID", sportsEventsID);
			objectMateInfo.put("OrganiserContact", organiserContact);
			objectMateInfo.put("ActivityStartTime", activityStartTime);
			objectMateInfo.put("ActivityEndTime", activityEndTime);
			objectMateInfo.put("ProvinceID", provinceID);
			objectMateInfo.put("CityID", cityID);
			objectMateInfo.put("DistrictID", districtID);
			objectMateInfo.put("ActivityAddress", activityAddress);
			objectMateInfo.put("Longitude", longitude);
			objectMateInfo.put("Latitude", latitude);
			objectMateInfo.put("RecruitNumber", recruitNumber);
			objectMateInfo.put("ActivityCostType", activityCostType);
			// The cost amount is sent only when activityCostType is "0". For any other type,
			// activityCost is ignored.
			if (activityCostType.equals("0")) {
				objectMateInfo.put("ActivityCost", activityCost);
			}
			objectMateInfo.put("RecruitEndDate", recruitEndDate);
			objectMateInfo.put("ActivityExplain", activityExplain);

			JSONArray imageArray = new JSONArray();
			// listImage must not be null. An empty list leaves out ImgURL, and a non-empty one is
			// sent in list order.
			if (listImage.size() > 0) {
				for (int i = 0; i < listImage.size(); i++) {
					String strImage = new String(listImage.get(i));
					imageArray.put(strImage);
				}
				objectMateInfo.put("ImgURL", imageArray);
			}

			JSONObject objectAppInfo = new JSONObject();
			// The shared AppVer/WHID block is nested one level deeper here, under AppInfo.AppVer,
			// unlike the other builders that put it straight under AppInfo.
			objectAppInfo.put("AppVer", objectAppVer);

			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phoneNum);

			JSONObject jsonObject = new JSONObject();
			// RequestReason sits at the top level beside AppInfo, MateInfo and AccountInfo.
			jsonObject.put("RequestReason", requestReason);
			jsonObject.put("AppInfo", objectAppInfo);
			jsonObject.put("MateInfo", objectMateInfo);
			jsonObject.put("AccountInfo", objectAccountInfo);

			return jsonObject.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "";
	}

	// 通过或拒绝加群
	public static String rejectOrAccept(final String memberID,
			final String activityID, final String Mode, final String remark)

	{

		String str = "";
		try {

			JSONObject objectRequest = new JSONObject();
			objectRequest.put("ActivityID", activityID);
			objectRequest.put("ActorID", memberID);
			objectRequest.put("InspectResult", Mode);
			objectRequest.put("RejectReason", remark);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);

			jsonObject.put("Request", objectRequest);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	// 获取附近场馆
	public static AjaxParams postSearchVenueInfoFor(String longitude,
			String laitude, String position, String searchContext) {
		AjaxParams ajaxParams = new AjaxParams();

		try {

			// Reads the fields set by setObjectAppVer. StartNo carries the paging position, and
			// KeyWords is always sent, even when empty.
			ajaxParams.put("AppVer", appVer);
			ajaxParams.put("WHID", whID);
			ajaxParams.put("CurLongitude", longitude);
			ajaxParams.put("CurLatitude", laitude);
			ajaxParams.put("StartNo", position);
			ajaxParams.put("KeyWords", searchContext);
		} catch (Exception e) {

			e.printStackTrace();
			// As in orderInfoPre1, a failure returns null instead of partly filled parameters.
			ajaxParams = null;
		}

		return ajaxParams;
	}

	// 申请退款
	public static String postRefund(final String phone, final String orderNo,
			final String refundReason) {
		String str = "";

		try {
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			JSONObject objectOrderInfo = new JSONObject();
			objectOrderInfo.put("OrderNo", orderNo);
			objectOrderInfo.put("RefundReason", refundReason);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("OrderInfo", objectOrderInfo);

			str = jsonObject.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 场馆，赛事，意见，失物招领的推荐动态
	 * 
	 * @param strType
	 * @return
	 */
	public static String getAppCenterInfo(final String strType) {
		String strResult = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("Type", strType);
			strResult = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return strResult;
	}

	public static String postcount(List<StatisticInfo> alStatisticInfo) {
		String str = "";
		try {
			JSONArray jsonArray = new JSONArray();
			// A null list throws inside the try, and the catch-all handler then returns "".
			if (alStatisticInfo.size() > 0) {
				for (int i = 0; i < alStatisticInfo.size(); i++) {
					Gson gson = new Gson();
					// Each item is turned into its own JSON text, and that text is stored as one
					// string element. The array therefore holds strings, not nested objects.
					String strjsonStatisticInfo = gson.toJson(alStatisticInfo
							.get(i));

					jsonArray.put(strjsonStatisticInfo);
				}
			} else {
				// An empty list goes through this branch and puts a null entry, instead of sending
				// an empty array.
				jsonArray.put(null);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("StatisticInfo", jsonArray);
			// The counters are read from static fields on WhApplication when this is called.
			jsonObject.put("HomePageT", WhApplication.HomePageT);
			jsonObject.put("AppT", WhApplication.AppT);
			jsonObject.put("SearchT", WhApplication.SearchT);
			jsonObject.put("VenueDetail", WhApplication.VenueDetail);
			jsonObject.put("MateDetail", WhApplication.MateDetail);
			str = jsonObject.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 系统通知所使用的json
	 * 
	 * @param pushId
	 * @param uuId
	 * @param Brand
	 * @param Model
	 * @param OSV
	 * @return
	 */
	public static String postserver(String pushId, String uuId, String Brand,
			String Model, String OSV) {
		String str = "";
		try {
			JSONObject objectPushInfo = new JSONObject();
			objectPushInfo.put("PushID", pushId);
			objectPushInfo.put("UDID", uuId);
			objectPushInfo.put("Brand", Brand);
			objectPushInfo.put("Model", Model);
			objectPushInfo.put("SysVer", OSV);
			objectPushInfo.put("AppSource", WhApplication.PackageSource);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("PushInfo", objectPushInfo);
			str = jsonObject.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取消息列表
	 * 
	 * @param phoneNum
	 * @param startNO
	 * @return
	 */
	public static String getMsg(String phoneNum, String startNO) {
		String str = "";
		try {
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phoneNum);
			JSONObject objectRequest = new JSONObject();
			objectRequest.put("StartNo", startNO);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			// "-1" leaves out the Request block and its StartNo, which sends no paging position.
			// Any other value, including "0", sends it.
			if (!startNO.equals("-1")) {
				jsonObject.put("Request", objectRequest);
			}
			str = jsonObject.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取优惠劵列表内代金券
	 */
	public static String getCoupon(String id, String longitude, String latitude,
			String sportsid) {
		String str = "";
		try {
			JSONObject objecrequest = new JSONObject();
			objecrequest.put("ID", id);
			objecrequest.put("Latitude", latitude);
			objecrequest.put("Longitude", longitude);
			// SportsID is added only when it is not an empty string. sportsid must not be null.
			if (!sportsid.equals("")) {
				objecrequest.put("SportsID", sportsid);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("Request", objecrequest);
			str = jsonObject.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}

	public static String postReportMessage(final String strPhone,
			final String DaziID, final String strAdvice, final String strPhoneQQ) {
		String strResult = "";

		try {
			JSONObject objectAccountInfo = new JSONObject();

			objectAccountInfo.put("PhoneNum", strPhone);
			objectAccountInfo.put("Content", strAdvice);
			objectAccountInfo.put("Contact", strPhoneQQ);
			objectAccountInfo.put("ID", DaziID);
			JSONObject jsonObject = new JSONObject();
			// The report fields go under "Request" in place of the shared TID block, so this
			// payload carries no TID.
			jsonObject.put("Request", objectAccountInfo);
			jsonObject.put("AppInfo", objectAppVer);
			strResult = jsonObject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return strResult;
	}

	// 课程详情
	public static String postForCourseInfo(final String courseID, final String phone) {
		String str = "";
		try {
			JSONObject objectRequest = new JSONObject();
			objectRequest.put("CourseID", courseID);
			objectRequest.put("PhoneNum", phone);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("Request", objectRequest);
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	// 课程报名下单
	public static String classOrderInfo(final String phone, final String courseID,
			final String orderPhoneNum) {
		String str = "";
		try {
			JSONObject objectAccountInfo = new JSONObject();
			objectAccountInfo.put("PhoneNum", phone);
			JSONObject objectOrderInfo = new JSONObject();
			objectOrderInfo.put("CourseID", courseID);
			objectOrderInfo.put("OrderPhoneNum", orderPhoneNum);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppInfo", objectAppVer);
			jsonObject.put("AccountInfo", objectAccountInfo);
			jsonObject.put("OrderInfo", objectOrderInfo);
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	// 获取银联支付信息
	public static String getYinlian(final String orderno) {
		String str = "";

		// Builds the same query string as getOrderPwd: the root prefix plus OrderNo.
		str = getRootMessage() + "&OrderNo=" + orderno;

		return str.trim();
	}

}
