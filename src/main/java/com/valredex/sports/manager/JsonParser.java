/*
 * Converts server JSON replies into entity objects and status values for the app, using org.json
 * to read the envelope and Gson to bind the payload. Most methods follow one path: parse the text,
 * read Response.ResultCode, and on an accepted code ("0", or "100" for some replies) take one
 * top-level key as text and hand it to Gson; otherwise they return null, "" or false. A few
 * methods use a code/data envelope instead. The only shared state is the Context used for Toast
 * messages on failure paths, held by a lazily created shared instance.
 */
package com.valredex.sports.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.AppCenterInfo;
import com.valredex.sports.entity.ApplyMember;
import com.valredex.sports.entity.AreaHourInfo;
import com.valredex.sports.entity.AreaInfo;
import com.valredex.sports.entity.Areas;
import com.valredex.sports.entity.BannerInfo;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.ClassifyInfo;
import com.valredex.sports.entity.CouponInfo;
import com.valredex.sports.entity.EightCity;
import com.valredex.sports.entity.EntranceTicketInfo;
import com.valredex.sports.entity.FindClass;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.entity.MessageEntity;
import com.valredex.sports.entity.OrderHour;
import com.valredex.sports.entity.Region;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.entity.SportsAll;
import com.valredex.sports.entity.SportsCategory;
import com.valredex.sports.entity.UpdateEntity;
import com.valredex.sports.entity.VenueInfo;
import com.valredex.sports.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据解析类
 */
public class JsonParser {
	/**
	 * Keys of the older code/msg/data reply envelope; show reads msg from it.
	 */
	private static final String CODE_TAG = "code";
	private static final String MSG_TAG = "msg";
	private static final String DATA_TAG = "data";

	/**
	 * Keys inside the Response object of newer replies; ResultCode is compared as text, and
	 * getString's coercion lets a numeric 0 still match "0".
	 */
	private static final String ResultCode_TAG = "ResultCode";
	private static final String ResultMessage_TAG = "ResultMessage";

	/**
	 * AccountInfo holds the member record in a reply; Response wraps the status pair above.
	 */
	private static final String AccountInfo_TAG = "AccountInfo";
	private static final String Response_TAG = "Response";

	/**
	 * Only this exact code marks failure in the old envelope; every other value, 0 included,
	 * counts as success in getObject and getRegionCateList.
	 */
	private static final int ERROR_CODE = -1;

	private static JsonParser mInstance;
	/**
	 * Used only to show Toasts; through getInstance it is the application context, so the shared
	 * instance does not keep an Activity.
	 */
	private Context context;

	public JsonParser(Context c) {
		context = c;
	}

	/**
	 * Creates the shared instance on the first call; later calls return it unchanged and ignore
	 * their context argument.
	 */
	public static JsonParser getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new JsonParser(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Reads the old envelope: returns null for empty input or code -1, otherwise binds the data
	 * value to clazz. Parse failures are rethrown unchecked rather than swallowed, so callers must
	 * expect RuntimeException.
	 */
	public <T> T getObject(String jsonData, Class<T> clazz) {
		T bean = null;
		try {
			if (TextUtils.isEmpty(jsonData)) { // 不应该这样处理
				return bean;
			}
			JSONObject object = null;
			object = new JSONObject(jsonData);
			int code = object.getInt("code");
			if (code != ERROR_CODE) {
				// getString returns a nested object as its JSON text, which Gson then binds; for
				// {"code":0,"data":{...}} the inner object becomes the bean.
				String jsonObject = object.getString("data");
				Gson gson = new Gson();
				bean = gson.fromJson(jsonObject, clazz);
				return bean;
			} else {
				return bean;
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new RuntimeException("解析出错了!");
		} catch (JSONException e) {

			// A missing code or data key, or text that is not JSON, lands here and becomes the
			// same RuntimeException as a Gson type mismatch.
			throw new RuntimeException("解析出错了!");
		}
	}
	/**
	 * Returns the top-level OrderInfo bound to clazz when Response.ResultCode is "0"; any other
	 * code, a missing key or bad JSON gives null. Only JSONException is caught, so a Gson binding
	 * error reaches the caller.
	 */
	public <T> T getObject2(String jsonData, Class<T> clazz) {
		T bean = null;
		if (Utils.isEmpty(jsonData)) {
			return bean;
		}
		try {	
			JSONObject result = new JSONObject(jsonData);
			String varResponse2 = result.getJSONObject("Response").getString("ResultCode");
			if (varResponse2.equals("0")) {
				String jsonObject = result.getString("OrderInfo");
				Gson gson = new Gson();
				bean = gson.fromJson(jsonObject, clazz);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Binds the whole reply to clazz with no envelope or code check; empty input gives null and a
	 * Gson mismatch becomes a RuntimeException.
	 */
	public <T> T GetObject(String jsonData, Class<T> clazz) {
		T bean = null;
		try {
			if (TextUtils.isEmpty(jsonData)) { // 不应该这样处理
				return bean;
			}
			Gson gson = new Gson();
			bean = gson.fromJson(jsonData, clazz);
			return bean;

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			throw new RuntimeException("解析出错了!");
		}
	}

	public String ObjectToJson(Object obj) {
		String string = "";
		// Null gives an empty string instead of the "null" text Gson would write.
		if (obj == null) {
			return string;
		} else {
			Gson gson = new Gson();
			string = gson.toJson(obj);
			return string;
		}
	}

	/**
	 * No empty check: Gson returns null for null or empty text, and a JsonSyntaxException passes
	 * through. Most parsers below call this after extracting one key.
	 */
	public <T> T jsonToObject(String jsonStr, Class<T> clazz) {
		Gson gson = new Gson();
		T object = gson.fromJson(jsonStr, clazz);
		return object;
	}

	/**
	 * Toasts the msg value only when non-empty; a missing msg key throws JSONException to the
	 * caller.
	 */
	public void show(JSONObject object) throws JSONException {
		String msg = object.getString(MSG_TAG);
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	// 新接口处理
	public void showNew(JSONObject object) throws JSONException {
		// Reads ResultMessage from the given object, normally the Response block, and always
		// toasts: the message when present, else a fixed no-data text. Because it toasts, the
		// calling thread needs a Looper, as the main thread has.
		String msg = object.getString(ResultMessage_TAG);
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
		}
	}

	// 登录处理
	public String parseLogin(String jsonData) {
		// Maps the status to a string: "0" for success, the ResultMessage text for code "5", and
		// "1" for any other code or a JSON error. For example
		// {"Response":{"ResultCode":"5","ResultMessage":"abc"}} returns "abc".
		String code;
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONObject object2 = object.getJSONObject(Response_TAG);
			code = object2.getString(ResultCode_TAG);
			if (code.equals("0")) {
				code = "0";
			} else if (code.equals("5")) {
				code = object2.getString(ResultMessage_TAG);
			} else {
				code = "1";
			}
			return code;
		} catch (JSONException e) {
			e.printStackTrace();
			return "1";
		}
	}

	/**
	 * Returns the top-level WHID on code "0"; any other code or a missing key gives an empty
	 * string.
	 */
	public String returnWHID(String jsonData) {
		String code;
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONObject object2 = object.getJSONObject("Response");
			code = object2.getString("ResultCode");
			if (code.equals("0")) {
				return object.getString("WHID");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Unlike parseLogin, code "5" keeps its prefix: ResultMessage "abc" yields "5abc". Other codes
	 * toast the message and give "1", as does a JSON error, which is not toasted.
	 */
	public String returnMember(String jsonData) {
		String code;
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONObject object2 = object.getJSONObject(Response_TAG);
			if (object2.getString(ResultCode_TAG).equals("0")) {
				code = "0";
			} else if (object2.getString(ResultCode_TAG).equals("5")) {
				code = "5" + object2.getString(ResultMessage_TAG);
			} else {
				showNew(object2);
				code = "1";
			}
			return code;
		} catch (JSONException e) {
			e.printStackTrace();
			return "1";
		}

	}

	// 用户信息AccountInfo
	public Member returnMemberInfo(String jsonData) {
		// Binds the top-level AccountInfo to Member without checking ResultCode; a missing key
		// gives null.
		Member object = null;
		try {
			JSONObject object1 = new JSONObject(jsonData);
			String object2 = object1.getString(AccountInfo_TAG);
			object = (Member) jsonToObject(object2, Member.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Starts from true and turns false on any code other than "0" or on a JSON error; the message
	 * is toasted only when isShow is 1.
	 */
	public boolean parseRegister(String jsonData, int isShow) {
		boolean retSuccess = true;
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONObject object2 = object.getJSONObject(Response_TAG);
			if (!object2.getString(ResultCode_TAG).equals("0")) {
				if (isShow == 1) {
					showNew(object2);
				}
				retSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			retSuccess = false;
		}
		return retSuccess;
	}

	// 检查动态密码
	public boolean parseCheckDynamicPwd(String jsonData) {
		// True only for code "0"; other codes toast ResultMessage and give false, and a JSON error
		// gives false silently.
		boolean retSuccess = false;
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONObject object2 = object.getJSONObject(Response_TAG);
			if (object2.getString(ResultCode_TAG).equals("0")) {
				retSuccess = true;
			} else {
				showNew(object2);
				retSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retSuccess;
	}

	/**
	 * Same rule as parseCheckDynamicPwd: true on "0", toast and false otherwise.
	 */
	public boolean parseEditInfo(String jsonData) {
		boolean retSuccess = false;
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONObject object2 = object.getJSONObject(Response_TAG);
			if (object2.getString(ResultCode_TAG).equals("0")) {
				retSuccess = true;
			} else {
				showNew(object2);
				retSuccess = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retSuccess;
	}

	/**
	 * Accepts both "0" and "100" as success; any other code toasts and returns false.
	 */
	public boolean parseSuccess(String jsonData) {
		boolean retSuccess = false;
		try {
			JSONObject object = new JSONObject(jsonData);
			JSONObject object2 = object.getJSONObject(Response_TAG);
			String string = object2.getString(ResultCode_TAG);
			if (!string.equals("0") && !string.equals("100")) {
				showNew(object2);
			} else {
				retSuccess = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retSuccess;
	}

	/**
	 * On code "0" binds the top-level ImgURL array to a list of strings; the TypeToken carries the
	 * element type that erasure would otherwise drop.
	 */
	public List<String> upLoadImg(String jsonData) {
		List<String> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {	
			JSONObject result = new JSONObject(jsonData);

			JSONObject object2 = result.getJSONObject("Response");
			String resultcode = object2.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result.getString("ImgURL");
				Type type = new TypeToken<List<String>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * Binds the reply directly as a JSON array of OrderHour with no status check; a Gson error
	 * reaches the caller.
	 */
	public List<OrderHour> getOrders(String jsonData) {
		List<OrderHour> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		Type type = new TypeToken<List<OrderHour>>() {
		}.getType();
		Gson gson = new Gson();
		objects = gson.fromJson(jsonData, type);
		return objects;
	}
	
	
	/**
	 * On "0" binds the top-level OrderInfo array; any other code toasts a fixed no-more-data text
	 * and returns null.
	 */
	public List<AllOrder> getOrdersList(String jsonData) {
		List<AllOrder> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {	
			JSONObject result = new JSONObject(jsonData);
			JSONObject object2 = result.getJSONObject("Response");
			String resultcode = object2.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result.getString("OrderInfo");
				Type type = new TypeToken<List<AllOrder>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			} else {
				Toast.makeText(context, "无更多信息~", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}
	
	
	/**
	 * Returns the raw EventsInfo text on code "0" and an empty string otherwise, leaving parsing
	 * to the caller.
	 */
	public  String getSportsCateListaaa(String jsonData) {
		String objects = "";
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object2 = result1.getJSONObject("Response");
			String resultcode = object2.getString("ResultCode");
			if (resultcode.equals("0")) {
				
				result1.getString("EventsInfo");
				objects = result1.getString("EventsInfo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	// 获取运动分类
	public  List<SportsCategory> getSportsCateList(String jsonData) {
		// Flattens categories: EventsInfo is an array whose elements each carry their own
		// SportsEventsInfo list, parsed by getSportsCate and appended in order. Two elements with
		// 3 and 2 entries yield 5 items. Empty input, a non-"0" code or a JSON error give null.
		List<SportsCategory> objects =new ArrayList<SportsCategory>();
		if (Utils.isEmpty(jsonData)) {
			objects = null;
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object2 = result1.getJSONObject("Response");
			String resultcode = object2.getString("ResultCode");
			if (resultcode.equals("0")) {
				JSONArray array =result1.getJSONArray("EventsInfo");
								for(int i=0;i<array.length();i++){
					// getString on an array slot returns an object element as JSON text, which
					// getSportsCate parses again.
					List<SportsCategory> list  =getSportsCate(array.getString(i));
					// One element without a usable list discards the entries already gathered, and
					// the whole result becomes null.
					if (list == null) {
						return null;
					}
					objects.addAll(list);
				}
			
			}else{
				objects = null;
			}
		} catch (JSONException e) {
			objects = null;
			e.printStackTrace();
		}
		return objects;
	}
	
	
	
	/**
	 * Binds the SportsEventsInfo array of one event group; there is no status check, and a missing
	 * key gives null.
	 */
	public  List<SportsCategory> getSportsCate(String jsonData) {
		List<SportsCategory> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			String resultjson = result1.getString("SportsEventsInfo");
			Type type = new TypeToken<List<SportsCategory>>() {
			}.getType();
			Gson gson = new Gson();
			objects = gson.fromJson(resultjson, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * This reply has ResultCode at the top level rather than inside Response; "0" and "100" bind
	 * CityInfo, other codes toast the top-level ResultMessage, and a JSON error gives null.
	 */
	public List<CityEntity> getCityList(String jsonData) {
		List<CityEntity> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			String resultcode = result1.getString("ResultCode");
			if (resultcode.equals("0") || resultcode.equals("100")) {
				String resultjson = result1.getString("CityInfo");
				Type type = new TypeToken<List<CityEntity>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			} else {
				showNew(result1);
			}
		} catch (JSONException e) {
			objects = null;
			e.printStackTrace();
		}
		return objects;
	}

	// 获取运动热点
	public List<SportsAll> getSportsList(String jsonData) {
		// On "0" binds the top-level EventsInfo array as SportsAll entries; otherwise null.
		List<SportsAll> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("EventsInfo");
				Type type = new TypeToken<List<SportsAll>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * Returns the top-level Reversable value only for code "100"; any other code or a JSON error
	 * gives "0", while empty input gives an empty string. A numeric Reversable of 1 comes back as
	 * "1" through getString's coercion.
	 */
	public String getReversable(String jsonData) {
		String string = "";
		if (Utils.isEmpty(jsonData)) {
			return string;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("100")) {
				string = result1.getString("Reversable");

			} else {
				string = "0";
			}
		} catch (JSONException e) {
			string = "0";
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * On "0" binds the top-level VenueInfo object as SimpleVenues; getVenueInfo reads the same key
	 * into the VenueInfo type.
	 */
	public SimpleVenues returnVenueInfo(String jsonData) {
		SimpleVenues venue = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String result = result1.getString("VenueInfo");
				venue = (SimpleVenues) jsonToObject(result, SimpleVenues.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return venue;
	}

	public VenueInfo getVenueInfo(String jsonData) {
		VenueInfo venue = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String result = result1.getString("VenueInfo");
				venue = (VenueInfo) jsonToObject(result, VenueInfo.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return venue;
	}

	/**
	 * On "0" binds the top-level Areas array; other codes and JSON errors give null.
	 */
	public List<Areas> returnAreas(String jsonData) {
		List<Areas> arrays = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("Areas");
				Type type = new TypeToken<List<Areas>>() {
				}.getType();
				Gson gson = new Gson();
				arrays = gson.fromJson(resultjson, type);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return arrays;
	}

	/**
	 * AreaInfo is read here as a single object; getAreaHourList reads the same key as a list of
	 * AreaHourInfo.
	 */
	public AreaInfo venueAreaInfo(String jsonData) {
		AreaInfo info = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String result = result1.getString("AreaInfo");
				info = (AreaInfo) jsonToObject(result, AreaInfo.class);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Remains is bound as a list of strings, one per entry of the reply array.
	 */
	public List<String> venueAreaRemain(String jsonData) {
		List<String> arraysts = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("Remains");
				Type type = new TypeToken<List<String>>() {
				}.getType();
				Gson gson = new Gson();
				arraysts = gson.fromJson(resultjson, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraysts;
	}

	/**
	 * The contains test scans the raw text, so the key name appearing anywhere passes; getString
	 * then throws if it is not a top-level key, and the catch leaves the result null. A non-"0"
	 * code also gives null.
	 */
	public List<CouponInfo> returnCouponInfo(String jsonData) {
		List<CouponInfo> arrays = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				if (jsonData.contains("CouponInfo")) {
					String resultjson = result1.getString("CouponInfo");
					Type type = new TypeToken<List<CouponInfo>>() {
					}.getType();
					Gson gson = new Gson();
					arrays = gson.fromJson(resultjson, type);
				} else {
					return null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrays;
	}

	/**
	 * Returns the top-level Date on "0", else an empty string.
	 */
	public String getDate(String jsonData) {
		String string = "";
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				string = result1.getString("Date");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Binds the top-level EntranceTicketInfo object on code "0"; otherwise null.
	 */
	public EntranceTicketInfo getEntranceTicketInfo(String jsonData) {
		EntranceTicketInfo bens = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("EntranceTicketInfo");
				bens = (EntranceTicketInfo) jsonToObject(resultjson,
						EntranceTicketInfo.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bens;
	}

	public List<AreaHourInfo> getAreaHourList(String jsonData) {
		List<AreaHourInfo> areaHourInfoList = null;
		try {
			JSONObject resultHour = new JSONObject(jsonData);
			JSONObject jsonObjectHour = resultHour.getJSONObject("Response");
			String resultcodestr = jsonObjectHour.getString("ResultCode");
			if (resultcodestr.equals("0")) {
				String jsonStrHour = resultHour.getString("AreaInfo");
				Type type = new TypeToken<List<AreaHourInfo>>() {
				}.getType();
				Gson gson = new Gson();
				areaHourInfoList = gson.fromJson(jsonStrHour, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return areaHourInfoList;
	}

	// 获取场馆列表
	public List<SimpleVenues> getVenuesList(String jsonData) {
		// Accepts "0" and "100" and binds the VenueInfo array as SimpleVenues; other codes give
		// null without a toast.
		List<SimpleVenues> bens = null;
		if (Utils.isEmpty(jsonData)) {
			return bens;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0") || resultcode.equals("100")) {
				// getString throws JSONException on a missing key, which is caught and leaves the
				// list null, so a missing VenueInfo ends the same way as a rejected code.
				if (result1.getString("VenueInfo") != null) { // 如果VenueInfo不为空才会取出数据
					String resultjson = result1.getString("VenueInfo");
					Type type = new TypeToken<List<SimpleVenues>>() {
					}.getType();
					Gson gson = new Gson();
					bens = gson.fromJson(resultjson, type);
				} else {
					bens = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bens;
	}
	// 获取推荐场馆列表
	public List<SimpleVenues> getVenuesRec(String jsonData) {
		// Only code "100" is accepted; the list comes from RecommendedVenues.
		List<SimpleVenues> bens = null;
		if (Utils.isEmpty(jsonData)) {
			return bens;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("100")) {
				if (result1.getString("RecommendedVenues") != null) { // 如果RecommendedVenues不为空才会取出数据
					String resultjson = result1.getString("RecommendedVenues");
					Type type = new TypeToken<List<SimpleVenues>>() {
					}.getType();
					Gson gson = new Gson();
					bens = gson.fromJson(resultjson, type);
				} else {
					bens = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bens;
	}

	
	/**
	 * Reads the LastestMates array as FindDazi entries, only on code "100"; a missing key is
	 * caught and gives null.
	 */
	public List<FindDazi> getLastActivity(String jsonData){
		List<FindDazi> findDazis = null;
		if (Utils.isEmpty(jsonData)) {
			return findDazis;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("100")) {
				if (result1.getString("LastestMates") != null) { 
					String resultjson = result1.getString("LastestMates");
					Type type = new TypeToken<List<FindDazi>>() {
					}.getType();
					Gson gson = new Gson();
					findDazis = gson.fromJson(resultjson, type);
				} else {
					findDazis = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return findDazis;

	}
	// 获取搭子列表
	public List<FindDazi> getDaziList(String jsonData) {
		// On "0" returns the MateInfo array; a reply without the key text returns null before any
		// binding.
		List<FindDazi> bens = null;
		if (Utils.isEmpty(jsonData)) {
			return bens;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				if (jsonData.contains("MateInfo")) {
					String resultjson = result1.getString("MateInfo");
					Type type = new TypeToken<List<FindDazi>>() {
					}.getType();
					Gson gson = new Gson();
					bens = gson.fromJson(resultjson, type);
				} else {
					return null;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bens;
	}

	// 获取搭子详情
	public FindDazi getDaziInfo(String jsonData) {
		// MateInfo is bound here as a single FindDazi, unlike the list read by getDaziList.
		FindDazi bens = null;
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("MateInfo");
				bens = (FindDazi) jsonToObject(resultjson, FindDazi.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bens;
	}

	// 获取搭子申请用户
	public List<ApplyMember> getApplicantList(String jsonData) {
		// On "0" binds ActorInfo as ApplyMember entries; other codes toast a fixed
		// no-more-information text and return null.
		List<ApplyMember> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("ActorInfo");
				Type type = new TypeToken<List<ApplyMember>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			} else {
				Toast.makeText(context, "无更多信息", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	// 获取首页Banner或活动
	public List<BannerInfo> getHomeBanOrAct(String jsonData, int isBanttab) {
		// Picks the array by isBanttab: 0 reads BannerInfo, any other value reads ActivityInfo,
		// and both bind to BannerInfo. Only code "100" is accepted; an absent key text returns
		// null before Gson runs.
		List<BannerInfo> objects = null;

		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("100")) {
				String resultjson = "";
				if (isBanttab == 0) {
					if (jsonData.contains("BannerInfo")) {
						resultjson = result1.getString("BannerInfo");
					} else {
						return null;
					}
				} else {
					if (jsonData.contains("ActivityInfo")) {
						resultjson = result1.getString("ActivityInfo");
					} else {
						return null;
					}

				}
				Type type = new TypeToken<List<BannerInfo>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * Same key switch as getHomeBanOrAct: type 0 reads ClassifyInfo, any other value reads
	 * ImgInfo, both bound as ClassifyInfo on code "100".
	 */
	public List<ClassifyInfo> getClassfy(String jsonData, int type) {
		List<ClassifyInfo> classifyInfoList = null;
		if (Utils.isEmpty(jsonData)) {
			return classifyInfoList;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("100")) {
				String resultjson = "";
				if (type == 0) {
					resultjson = result1.getString("ClassifyInfo");

				} else {
					resultjson = result1.getString("ImgInfo");
				}
				Type mtype = new TypeToken<List<ClassifyInfo>>() {
				}.getType();
				Gson gson = new Gson();
				classifyInfoList = gson.fromJson(resultjson, mtype);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return classifyInfoList;
	}

	// 获取版本信息
	public UpdateEntity getUpdate(String jsonData) {
		// On "0" binds VersionInfo as one UpdateEntity; a reply lacking that key text returns
		// null.
		UpdateEntity objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				if (jsonData.contains("VersionInfo")) {
					String resultjson = result1.getString("VersionInfo");
					objects = (UpdateEntity) jsonToObject(resultjson,
							UpdateEntity.class);
				} else {
					return null;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	// 获取Banner信息
	public AppCenterInfo getBanner(String jsonData) {
		// On "0" binds the top-level AppCenterInfo object; otherwise null.
		AppCenterInfo objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("AppCenterInfo");
				objects = (AppCenterInfo) jsonToObject(resultjson,
						AppCenterInfo.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	// 获取站内信
	public List<MessageEntity> getMsg(String jsonData) {
		// On "0" binds MessageInfo as a list of MessageEntity; otherwise null.
		List<MessageEntity> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("MessageInfo");
				Type type = new TypeToken<List<MessageEntity>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * On "0" binds one CouponInfo object, unlike the list from returnCouponInfo. Other codes call
	 * show, which reads msg from the Response block; if msg is absent the JSONException is caught
	 * and null returned.
	 */
	public CouponInfo getCouponInfo(String jsonData) {
		CouponInfo objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("0")) {
				String resultjson = result1.getString("CouponInfo");
				objects = (CouponInfo) jsonToObject(resultjson,
						CouponInfo.class);
			}else {
				show(object1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * 课程详情: "0" gives the top-level CourseInfo object; another code toasts ResultMessage and
	 * gives null, as does a JSON error.
	 */
	public FindClass getCourseInfo(String jsonData) {
		FindClass course = null;
		if (Utils.isEmpty(jsonData)) {
			return course;
		}
		try {
			JSONObject result = new JSONObject(jsonData);
			JSONObject response = result.getJSONObject(Response_TAG);
			if (response.getString(ResultCode_TAG).equals("0")) {
				course = jsonToObject(result.getString("CourseInfo"), FindClass.class);
			} else {
				showNew(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return course;
	}

	/**
	 * 课程下单: "0" gives Response.OrderNo, as PlaceOrder does; anything else gives "".
	 */
	public String makeOrder(String jsonData) {
		String orderNo = "";
		if (Utils.isEmpty(jsonData)) {
			return orderNo;
		}
		try {
			JSONObject response = new JSONObject(jsonData).getJSONObject(Response_TAG);
			if (response.getString(ResultCode_TAG).equals("0")) {
				// optString keeps a missing OrderNo from throwing, so a "0" reply without it still
				// returns "".
				orderNo = response.optString("OrderNo", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderNo;
	}

	// 获取城市
	public List<EightCity> getCities(String jsonData) {
		// Only code "100" is accepted; CityInfo is bound as EightCity, while getCityList reads the
		// same key into CityEntity using a top-level code.
		List<EightCity> objects = null;
		if (Utils.isEmpty(jsonData)) {
			return objects;
		}
		try {
			JSONObject result1 = new JSONObject(jsonData);
			JSONObject object1 = result1.getJSONObject("Response");
			String resultcode = object1.getString("ResultCode");
			if (resultcode.equals("100")) {
				String resultjson = result1.getString("CityInfo");
				Type type = new TypeToken<List<EightCity>>() {
				}.getType();
				Gson gson = new Gson();
				objects = gson.fromJson(resultjson, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * Uses the code/data envelope like getObject but swallows JSON errors: code -1, a missing key
	 * or bad JSON all give null, and other codes hand the data text to parseRegionListFromJsonStr.
	 */
	public List<Region> getRegionCateList(String jsonData) {
		List<Region> regionList = null;
		if (Utils.isEmpty(jsonData)) {
			return regionList;
		}

		try {
			JSONObject result = new JSONObject(jsonData);
			int code = result.getInt("code");
			if (code != ERROR_CODE) {
				String jsonObject = result.getString("data"); 
				regionList = parseRegionListFromJsonStr(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return regionList;
	}

	/**
	 * Binds JSON array text to Region entries; Gson gives null for null or empty text.
	 */
	public List<Region> parseRegionListFromJsonStr(String jsonObject) {
		Type type = new TypeToken<List<Region>>() {
		}.getType();
		Gson gson = new Gson();
		List<Region> objects = gson.fromJson(jsonObject, type); 
		return objects;
	}
	
	/**
	 * Same binding for SportsCategory arrays with no envelope; callers pass the array text itself.
	 */
	public List<SportsCategory> parseSportsCateListFromJsonStr(String jsonObject) {
		Type type = new TypeToken<List<SportsCategory>>() {
		}.getType();
		Gson gson = new Gson();
		List<SportsCategory> objects = gson.fromJson(jsonObject, type); 
		return objects;
	}
}
