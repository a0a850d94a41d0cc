/*
 * Lets a signed-in member fill in and publish a sports activity with up to three photos. Clicking
 * publish first checks the form and the time order, then shows a loading dialog and geocodes the
 * typed address. After that it uploads the photos one at a time, and finally posts the whole form
 * as JSON. These steps are chained by messages to MyHandler, so each network callback starts the
 * next step on the main thread. Text fields, the shared calendar `time`, the cost-type strings and
 * the image lists are the state these steps read and fill in.
 */
package com.valredex.sports.dazi;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.citypicker.CityPicker;
import com.valredex.sports.citypicker.SportPicker;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.CompressPic;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.GetSportAll;
import com.valredex.sports.util.HeadImageTools;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PublishDaziActivity extends WHBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	@ViewInject(id = R.id.publish_text)
	TextView title;
	@ViewInject(click = "onClick", id = R.id.publish_back)
	ImageView back;
	@ViewInject(click = "onClick", id = R.id.publish)
	Button publish;
	@ViewInject(id = R.id.daziname)
	EditText daziname;
	@ViewInject(click = "onClick", id = R.id.add_image)
	ImageView add_image;
	@ViewInject(id = R.id.AAprice)
	EditText AAprice;
	@ViewInject(click = "onClick", id = R.id.discuss)
	CheckBox discuss;
	@ViewInject(click = "onClick", id = R.id.AA)
	CheckBox AA;
	@ViewInject(click = "onClick", id = R.id.startTime)
	EditText startTime;
	@ViewInject(click = "onClick", id = R.id.endTime)
	EditText endTime;
	@ViewInject(click = "onClick", id = R.id.publish_province)
	EditText province;
	@ViewInject(id = R.id.detailaddress)
	EditText detailaddress;
	@ViewInject(click = "onClick", id = R.id.sport_select)
	EditText sport_select;
	@ViewInject(id = R.id.recruit)
	EditText recruit;
	@ViewInject(click = "onClick", id = R.id.quitTime)
	EditText quitTime;
	@ViewInject(id = R.id.publish_statement)
	EditText statement;
	@ViewInject(id = R.id.contact)
	EditText contact;
	@ViewInject(id = R.id.imagelist)
	HListView imagelist;
	@ViewInject(click = "onClick", id = R.id.fastPublish)
	TextView fastPublish;

	public static Bitmap bimap;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Both writes the time labels and parses them back in checkTime, so a label holds minutes but
	 * no seconds.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private DatePicker datePicker;
	private TimePicker timePicker;
	public Calendar time = Calendar.getInstance();// 用来全局控制时间
	private int start = 0;// 0==开始日期，1==结束日期

	int EventPosition = 0, SportPosition = 0;
	private AlertDialog dialog;
	/**
	 * ActivityCostType is "0" for a typed price, "1" for AA with no price, and "2" for the discuss
	 * option. ProCityAreaID is either empty or comes from the city picker in the form
	 * "province,city+county", which postInfo splits apart.
	 */
	String SportsEventsID = "", ActivityID, PlaceLatitude = "0", PlaceLongitude = "0", ActivityCostType = "1",
			ProCityAreaID = "", ActivityCost = "", SportEvent;
	// 设置头像弹框的选项
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Holds the local paths of the compressed images, capped at three by saveURL; picSize keeps
	 * the matching size strings in the same order.
	 */
	private List<String> urlList = new ArrayList<String>(3);
	private List<String> picSize = new ArrayList<String>(3);
	ImagePublishAdapter adapter;
	int num = 0;
	/**
	 * Index into urlList of the image now uploading; message 4 resets it to zero before each
	 * upload chain.
	 */
	int p;
	public MyHandler mHandler;
	SportPicker sportEvents;
	boolean booleanFlag = true;

	/**
	 * Runs on a worker thread and only posts a message: 1 posts the form straight away when there
	 * are no images, and 4 starts the image uploads first.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if (urlList == null || urlList.isEmpty()) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(4);
			}
		}
	};
	/**
	 * Collects the server URLs returned by the image uploads and is sent with the form; each
	 * failure path clears it, so a retry does not send URLs twice.
	 */
	List<String> imgSet = new ArrayList<String>();
	Member member;
	/**
	 * Final callback for the publish request: on success it closes the activity, and on failure it
	 * clears imgSet so the next attempt uploads the images again.
	 */
	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			boolean suc = JsonParser.getInstance(PublishDaziActivity.this).parseSuccess(t);
			if (suc) {
				disMissDialog();
				showToast("发布成功");
				finish();
			} else {
				try {
					disMissDialog();
					showToast("发布失败");
					imgSet.clear();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			try {
				disMissDialog();
				showToast(strMsg);
				imgSet.clear();
			} catch (Exception e) {
			}
		}
	};;

	/**
	 * Reached through message 6 once geocoding succeeds; the thread only decides which message to
	 * send next.
	 */
	private void doPost() {
		new Thread(run).start();
	}

	/**
	 * Uploads urlList[p] and, when it succeeds, calls itself with p+1; a chain of three images
	 * makes three requests in turn. Only after the last one does message 1 post the form. If p is
	 * already past the end, nothing is sent and no further message follows.
	 */
	private void UpLoadImg() {
		try {
			AjaxParams params = new AjaxParams();
			if (p < urlList.size()) {
				String filePath = urlList.get(p);
				File file = new File(filePath);
				params.put("ImageFile", file);
				// Each request carries the whole size list as its toString text, for example "[a,
				// b]", not just the size of this image.
				params.put("Size", picSize.toString());
				ProtocolManager.getInstance(PublishDaziActivity.this)
						.postJosn(UrlConfig.UploadImage, params, new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								List<String> urlSet = JsonParser.getInstance(PublishDaziActivity.this).upLoadImg(t);
								if (urlSet != null) {
									imgSet.addAll(urlSet);
									// Only the last index moves on to posting; any earlier index
									// advances p and uploads the next file.
									if (p == urlList.size() - 1) {
										mHandler.sendEmptyMessage(1);
									} else {
										p++;
										UpLoadImg();
									}
								} else {
									// A null parse result counts as a failed upload, so the chain
									// stops here and the loading dialog is closed.
									imgSet.clear();
									showToast("图片上传失败，请重试~");
									disMissDialog();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								imgSet.clear();
								showToast("图片上传失败，请重试~");
								disMissDialog();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishdazi);
		DisplayUtil.init(this);
		initview();
	}

	/**
	 * Must run inside onCreate after setContentView, because the injected views and the handler it
	 * creates are used by every later step.
	 */
	private void initview() {
		FinalActivity.initInjectedView(this);
		mHandler = new MyHandler(PublishDaziActivity.this);
		// An empty stored user means nobody is signed in; member then stays null, and the phone
		// prefill below is skipped through the caught exception.
		String userJson = SettingUtil.getInstance(getApplicationContext()).getUser();
		if (!userJson.equals("")) {
			member = (Member) JsonParser.getInstance(getApplicationContext()).jsonToObject(userJson, Member.class);
		} else {
			member = null;
		}
		try {
			contact.setText(member.PhoneNum);
		} catch (Exception e) {
		}

		title.setText("发布活动");

		AA.setChecked(true);
		// Message 0 asks GetSportAll to load the sports list, handing it this handler for its
		// replies.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Checks the fields in screen order and stops at the first missing one, with a toast naming
	 * it; it returns true only when everything is valid. It also sets ActivityCostType and
	 * ActivityCost as a side effect, and postInfo later sends those values.
	 */
	private boolean buttonStatus() {
		boolean result = false;
		if (daziname.getText().toString().equals("")) {
			showToast("请输入招募名称");
		} else if (sport_select.getText().toString().equals("")) {
			showToast("请选择运动类型");
		} else if (contact.getText().toString().equals("") || !EditTextCheck.checkPhone(contact.getText().toString())) {
			showToast("请输入联系方式");
		} else if (startTime.getText().toString().equals("")) {
			showToast("请选择活动开始时间");
		} else if (endTime.getText().toString().equals("")) {
			showToast("请选择活动截止时间");
		} else if (province.getText().toString().equals("")) {
			showToast("请选择活动所在区");
		} else if (detailaddress.getText().toString().equals("")) {
			showToast("请输入活动详细地址");
		} else if (recruit.getText().toString().equals("")) {
			showToast("请输入招募人数");
		} else if (ActivityCostType.equals("")) {
			showToast("请选择活动费用");
		} else {
			// The AA option and a previously accepted price ("0") both go through price parsing
			// again, so validating twice gives the same result.
			if (ActivityCostType.equals("0") || ActivityCostType.equals("1")) {
				String pricestr = AAprice.getText().toString().trim();
				// A blank price counts as a free AA activity: type "1", cost "0".
				if (pricestr.equals("")) {
					ActivityCostType = "1";
					ActivityCost = "0";
				} else {
					if (!countPoint(pricestr) || pricestr.equals(".")) {
						showToast("请输入0~10000的金额");
						return result;
					} else {
						double pri = Double.parseDouble(pricestr);
						// 9999.99 is the largest amount accepted, so 10000 is rejected even though
						// the message says up to 10000.
						if (pri < 0 || pri > 9999.99) {
							showToast("请输入0~10000的金额");
							return result;
						} else {
							ActivityCostType = "0";
							ActivityCost = handlePrice(pricestr);
						}
					}
				}
			} else {
				// The discuss option ignores any typed price and always sends a cost of "0".
				ActivityCostType = "2";
				ActivityCost = "0";
			}
			if (quitTime.getText().toString().equals("")) {
				showToast("请选择报名截止时间");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Normalises a price that has already been checked: "5." becomes "5", ".5" becomes "0.5", and
	 * "12.345" is cut, not rounded, to "12.34". Input with no dot is returned unchanged.
	 */
	private String handlePrice(String priceString) {
		String price = priceString;
		if (price.contains(".")) {
			if (price.indexOf(".") == price.length() - 1) {
				price = price.replace(".", "");
			} else {
				if (price.indexOf(".") == 0) {
					price = price.replace(".", "0.");
				}
				// 截取小数
				if (price.substring(price.indexOf(".") + 1, price.length()).length() > 2) {
					price = price.substring(0, price.indexOf(".") + 3);
				}
			}
		}
		return price;
	}

	/**
	 * Returns false only when the text has more than one dot; it does not check for digits, which
	 * parseDouble deals with afterwards.
	 */
	private boolean countPoint(String priceString) {
		boolean result = true;
		String price = priceString;
		int count = 0;
		char[] chars = price.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '.') {
				count++;
			}
		}
		if (count > 1) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Geocodes the district text plus the detail address, with the pair URI-encoded. A reply is
	 * used only if it has result.location; any other reply just closes the loading dialog, with no
	 * message sent.
	 */
	private void GetJsonObject() {
		String addStr = province.getText().toString() + detailaddress.getText().toString();
		String url = UrlConfig.GEOCODER + "?address=" + Uri.encode(addStr) + "&output=json&ak=YOUR_BAIDU_AK";
		ProtocolManager.getInstance(getApplicationContext()).getJson(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					showToast("活动位置定位失败了，请重试~");
					disMissDialog();
				} catch (Exception e) {
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject j = new JSONObject(t);
					JSONObject j2 = j.getJSONObject("result");
					JSONObject j3 = j2.getJSONObject("location");
					// The field named PlaceLatitude gets the "lng" value and PlaceLongitude gets
					// "lat". postInfo reads them back the same crossed way, so longitude and
					// latitude reach the server in their right places.
					PlaceLatitude = j3.getString("lng");
					PlaceLongitude = j3.getString("lat");
					// Message 6 carries on to doPost, so the images are uploaded only after the
					// address has been located.
					mHandler.sendEmptyMessage(6);
				} catch (Exception e) {
					disMissDialog();
				}
			}
		});
	}

	/**
	 * Entry point for both publish buttons. The loading dialog opens before geocoding, and every
	 * later success or failure path is expected to close it.
	 */
	public void checkForPublishDazi() {
		if (buttonStatus()) {
			if (checkTime()) {
				showMyDialog();
				GetJsonObject();
			}
		}
	}

	/**
	 * Builds the publish JSON from the current field values, the cost settings from buttonStatus,
	 * the geocoded coordinates and the uploaded image URLs, and posts it as the "json" parameter.
	 * requestReason "0" and an empty activityID are always sent from here.
	 */
	private void postInfo() {
		try {
			String phoneNum = member.PhoneNum, requestReason = "0", activityID = "";

			String sportsEventID = SportsEventsID;
			String activityTitle = daziname.getText().toString();
			String organiserContact = contact.getText().toString();
			String activityStartTime = startTime.getText().toString();
			String activityEndTime = endTime.getText().toString();
			String provinceID;
			if (ProCityAreaID.equals("")) {
				provinceID = "";
			} else {
				// For an ID such as "11,1101+110101", the three substrings give province "11",
				// city "1101" and county "110101".
				provinceID = ProCityAreaID.substring(0, ProCityAreaID.indexOf(","));
			}
			String cityID;
			if (ProCityAreaID.equals("")) {
				cityID = "";
			} else {
				cityID = ProCityAreaID.substring(ProCityAreaID.indexOf(",") + 1, ProCityAreaID.indexOf("+"));
			}
			String countyID;
			if (ProCityAreaID.equals("")) {
				countyID = "";
			} else {
				countyID = ProCityAreaID.substring(ProCityAreaID.indexOf("+") + 1);
			}
			String activityAddress = detailaddress.getText().toString();
			String recruitNumber = recruit.getText().toString();
			String activityCostType = ActivityCostType;
			String activityCost = ActivityCost;
			String recruitEndDate = quitTime.getText().toString();
			String activityExplain = statement.getText().toString();
			// The crossed field names are undone here: the field holding "lng" is sent as
			// longitude.
			String longitude = PlaceLatitude;
			String latitude = PlaceLongitude;

			String postInfoForPublishList = JsonUtil.postInfoForPublishDazi(phoneNum, requestReason, activityID,
					activityTitle, sportsEventID, organiserContact, activityStartTime, activityEndTime, provinceID,
					cityID, countyID, activityAddress, longitude, latitude, recruitNumber, activityCostType,
					activityCost, recruitEndDate, activityExplain, imgSet);
			AjaxParams params = new AjaxParams();
			params.put("json", postInfoForPublishList);
			ProtocolManager.getInstance(this)
					.postJosn(UrlConfig.PUBLISH, params, callBack);
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_back:
			finish();
			break;
		case R.id.fastPublish:
		// Fast publish and the main publish button share the same checks and network chain.
		case R.id.publish:
			checkForPublishDazi();
			break;
		case R.id.sport_select:
			showSport();
			break;
		case R.id.startTime:
			// start tells updateLabel which label the shared picker fills in once it is confirmed.
			start = 0;
			dateTimePickerDialog();
			break;
		case R.id.endTime:
			start = 1;
			dateTimePickerDialog();
			break;
		case R.id.publish_province:
			provincePickerDialog();
			break;
		case R.id.discuss:
		case R.id.AA:
			setCostType(v.getId());
			break;
		case R.id.add_image:
			showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The two cost check boxes act as a pair, so ticking one unticks the other; a price typed
	 * while AA is chosen can still change the type to "0" in buttonStatus.
	 */
	private void setCostType(int vId) {
		if (vId == R.id.AA) {
			AA.setChecked(true);
			discuss.setChecked(false);
			ActivityCostType = "1";
		} else if (vId == R.id.discuss) {
			AA.setChecked(false);
			discuss.setChecked(true);
			ActivityCostType = "2";
		}
	}

	private void showSport() {
		// The sport, province and date pickers share the one dialog field, so a new picker opens
		// only when no dialog is showing.
		if (dialog == null || !dialog.isShowing()) {
			LinearLayout sportPickerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sport_picker, null);
			final SportPicker sportPicker = (SportPicker) sportPickerLayout.findViewById(R.id.sportpicker);
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.setContentView(sportPickerLayout);
			Button bt = (Button) sportPickerLayout.findViewById(R.id.sport_cancel);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			Button btSure = (Button) sportPickerLayout.findViewById(R.id.sport_sure);
			btSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sport_select.setText(sportPicker.getSportEvent());
					SportsEventsID = sportPicker.getSportEventID();
					dialog.dismiss();
				}
			});
		}
	}

	private void provincePickerDialog() {
		if (dialog == null || !dialog.isShowing()) {
			LinearLayout provinceLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_province, null);
			final CityPicker citypicker = (CityPicker) provinceLayout.findViewById(R.id.citypicker);
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.setContentView(provinceLayout);
			Button bt = (Button) provinceLayout.findViewById(R.id.pro_cancel);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			Button btSure = (Button) provinceLayout.findViewById(R.id.pro_sure);
			btSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					province.setText(citypicker.getCity_string());
					ProCityAreaID = citypicker.getProvinceCityCountryID();
					dialog.dismiss();
				}
			});
		}
	}

	private void dateTimePickerDialog() {
		// Both time fields share the calendar `time`, so the end-time picker opens on whatever was
		// last confirmed or scrolled to.
		if (dialog == null || !dialog.isShowing()) {
			LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_date_time_picker, null);
			datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.DatePicker);
			timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.TimePicker);
			timePicker.setIs24HourView(true);
			TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					time.set(Calendar.HOUR_OF_DAY, hourOfDay);
					time.set(Calendar.MINUTE, minute);
				}
			};
			timePicker.setOnTimeChangedListener(timeListener);
			DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					time.set(Calendar.YEAR, year);
					time.set(Calendar.MONTH, monthOfYear);
					time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
			};
			// The change listeners write into `time` as the user scrolls; the positive button then
			// copies the final picker values in again before the label is updated.
			datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), dateListener);
			timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("设置日期时间").setView(dateTimeLayout);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// The negative button does nothing, yet values already scrolled into `time` by the
			// listeners stay there.
			dialog = builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					time.set(Calendar.YEAR, datePicker.getYear());
					time.set(Calendar.MONTH, datePicker.getMonth());
					time.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					updateLabel();
				}
			}).show();
		}
	}

	private void updateLabel() {
		// Choosing the end time also fills in the registration deadline with the same value. Any
		// earlier deadline text is replaced, though the field can still be changed afterwards.
		if (start == 0) {
			startTime.setText(format.format(time.getTime()));
		} else if (start == 1) {
			endTime.setText(format.format(time.getTime()));
			quitTime.setText(format.format(time.getTime()));
		}
	}

	/**
	 * Returns true only when both labels parse and the start is strictly earlier than the end.
	 * Equal times are rejected, and a text that cannot be parsed returns false with no toast.
	 */
	private boolean checkTime() {
		boolean result = false;
		Date dateS, dateE;
		String startStr = startTime.getText().toString(), endStr = endTime.getText().toString();
		try {
			format.parse(format.format(new Date()));
			dateS = format.parse(startStr);
			dateE = format.parse(endStr);
			if (dateS.getTime() >= dateE.getTime()) {
				showToast("结束时间要在开始时间之后");
			} else {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key closes any open picker and leaves the activity at once, with no
		// confirmation, even during an upload.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// 设置头像弹框
	private void showDialog() {
		// Item 0 opens the gallery and item 1 opens the camera; both results come back in
		// onActivityResult under their request codes.
		new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 选择本地图片

					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					// The second setAction replaces the first, so the intent sent is ACTION_PICK
					// with an image type.
					intentFromGallery.setAction(Intent.ACTION_PICK);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results fall straight through to the superclass with nothing added.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					saveURL(data.getData());
				} else {
					return;
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (HeadImageTools.hasSdcard()) {
					if (data != null) {
						Bundle extras = data.getExtras();
						// The camera hands back a thumbnail bitmap in the "data" extra. When no
						// content Uri comes with it, the bitmap is inserted into the media store
						// to get one.
						Bitmap bitmap = extras != null ? (Bitmap) extras.get("data") : null;
						Uri uri;
						if (data.getData() != null) {
							uri = data.getData();
						} else {
							String inserted = bitmap != null
									? MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null) : null;
							uri = inserted != null ? Uri.parse(inserted) : null;
						}
						if (bitmap != null) {
							// The bitmap is recycled once the Uri is known, because only the
							// stored image is read after this.
							bitmap.recycle();
						}
						if (uri != null) {
							saveURL(uri);
						} else {
							return;
						}
					} else {
						return;
					}
				} else {
					showToast("未找到存储卡，无法存储照片！");
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns a content Uri into a file path through the media store DATA column, then compresses
	 * the file. An empty path, or a compress result without "|", leads to a toast; the whole step
	 * is inside a try block, so any exception leaves the lists unchanged.
	 */
	private void saveURL(Uri uri) {
		try {
			// 得到图片的路径
			String[] proj = { MediaStore.Images.Media.DATA };
			String path = "";
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();

			if (path != null && !path.equals("")) {
				String saveSuc = CompressPic.saveMyBitmapDazi(path);
				// The compress result looks like "path|size"; the text before the first "|" is the
				// path and the rest is the size.
				if (!saveSuc.equals("") && saveSuc.contains("|")) {
					String url = saveSuc.substring(0, saveSuc.indexOf("|"));
					String size = saveSuc.substring(saveSuc.indexOf("|") + 1);
					// A fourth image is dropped silently; in practice add_image is hidden once
					// three are kept.
					if (urlList.size() < 3) {
						urlList.add(url);
					}
					if (picSize.size() < 3) {
						picSize.add(size);
					}
					initImagePublishAdapter();
				} else {
					showToast("图片保存失败，请重选~");
				}
			} else {
				showToast("图片保存失败，请重选~");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the horizontal image adapter the first time, then only refreshes it. The adapter
	 * gets the same list objects and the handler, so changes to urlList show up without passing
	 * anything new.
	 */
	public void initImagePublishAdapter() {
		try {
			if (!urlList.isEmpty() && urlList.size() > 0) {
				if (adapter == null) {
					adapter = new ImagePublishAdapter(this, urlList, picSize, mHandler);
					imagelist.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// The add button is hidden at three images and shown again when the count drops
				// below three.
				if (urlList.size() == 3) {
					add_image.setVisibility(View.GONE);
				} else {
					add_image.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a closed
	 * activity in memory.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<PublishDaziActivity> mOuter;

		public MyHandler(PublishDaziActivity activity) {
			mOuter = new WeakReference<PublishDaziActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after the activity has been collected is dropped without
			// doing anything.
			PublishDaziActivity outer = mOuter.get();
			if (outer == null) {
				return;
			}
			// 0 loads sports, 1 posts the form, 2 and 5 refresh the image list, 3 makes a sport
			// picker, 4 starts the uploads, and 6 runs doPost.
			switch (msg.what) {
			case 0:
				GetSportAll.getSportAll(outer.getApplicationContext(), outer.mHandler);
				break;
			case 1:
				outer.postInfo();
				break;
			case 2:
				outer.initImagePublishAdapter();
				break;
			case 3:
				outer.sportEvents = new SportPicker(outer.getApplicationContext());
				break;
			// p is reset here so that each publish attempt uploads the images from the first one.
			case 4:
				outer.p = 0;
				outer.UpLoadImg();
				break;
			case 5:
				outer.initImagePublishAdapter();
				break;
			case 6:
				outer.doPost();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
