package com.valredex.sports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.config.UrlConfig;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.Member;
import com.valredex.sports.entity.StatisticInfo;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LocationUtil;
import com.valredex.sports.util.MD5;
import com.valredex.sports.util.SettingUtil;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Base of the app's screens: navigation, toasts, the loading dialog, the notice dialogs, login and
 * logout, locating and the usage counts. Subclasses inject their @ViewInject fields themselves
 * (FinalActivity.initInjectedView after setContentView); nothing is injected here.
 * Every screen is kept in ActivityStack from onCreate to onDestroy.
 */
public class WHBaseActivity extends FragmentActivity {

	// Fallback position when locating fails and none was stored before
	private static final double DEFAULT_LATITUDE = 30.214941;
	private static final double DEFAULT_LONGITUDE = 120.204561;

	/**
	 * Shared by every screen: 1 located, 0 location failed (a fallback city is stored), -1 still
	 * locating (or never started).
	 */
	private static int locateState = -1;

	private Dialog loadingDialog;
	private Dialog connectDialog;
	private Dialog dongJieDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		disMissDialog();
		dismiss(connectDialog);
		dismiss(dongJieDialog);
		ActivityStack.unRegisterActivity(this);
		super.onDestroy();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * errorNo as AjaxCallBack.onFailure gives it: 0 when no answer came, else the HTTP status.
	 */
	public void showConnectFailToast(int errorNo) {
		int text;
		if (errorNo == 0) {
			text = R.string.connect_fail;
		} else if (errorNo >= 500) {
			text = R.string.connect_fail_server;
		} else {
			text = R.string.connect_fail_unknow;
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------- navigation

	/** Starts dest and finishes this screen; an instance of dest already on the stack is brought back. */
	public void turnToActivity(Class<?> dest) {
		turnToActivity(dest, null);
	}

	public void turnToActivity(Class<?> dest, Bundle bundle) {
		Intent intent = new Intent(this, dest);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}

	public void turnToNextActivity(Class<?> dest) {
		Intent intent = new Intent(this, dest);
		startActivity(intent);
	}

	public void turnToNextActivity(Class<?> dest, Bundle bundle) {
		Intent intent = new Intent(this, dest);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** The result comes back to onActivityResult with request code 0. */
	public void turnToActivityForResult(Class<?> dest, Bundle bundle) {
		Intent intent = new Intent(this, dest);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, 0);
	}

	// ---------------------------------------------------------------- dialogs

	/** The shared loading dialog of this screen; showing it twice shows it once. */
	public void showMyDialog() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.CustomProgressDialog);
			loadingDialog.setContentView(R.layout.m_loading_process_dialog_anim);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** Safe when no loading dialog is showing. */
	public void disMissDialog() {
		dismiss(loadingDialog);
	}

	private void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** No network: offers the system's network settings. */
	public void dialogConnect() {
		if (isFinishing() || (connectDialog != null && connectDialog.isShowing())) {
			return;
		}
		View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_connect, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		connectDialog = dialog;

		TextView content = (TextView) layout.findViewById(R.id.comm_dialog_content);
		content.setText(R.string.netconnect);
		Button later = (Button) layout.findViewById(R.id.comm_dialog_cancel);
		later.setText(R.string.connectlater);
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button now = (Button) layout.findViewById(R.id.comm_dialog_sure);
		now.setText(R.string.connectnow);
		now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
	}

	/**
	 * Notice from the server or about a frozen ("冻结") account or item. type 0: the notice of a
	 * frozen account/activity, one button "确定" calling onSure(); other types (2: an order or
	 * product error): "取消" calling onCancel() and "确定" calling onSure().
	 */
	public void dialogDongJie(String msg, int type) {
		if (isFinishing()) {
			return;
		}
		dismiss(dongJieDialog);
		View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_connect, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dongJieDialog = dialog;

		TextView content = (TextView) layout.findViewById(R.id.comm_dialog_content);
		content.setText(msg);
		Button cancel = (Button) layout.findViewById(R.id.comm_dialog_cancel);
		if (type == 0) {
			cancel.setVisibility(View.GONE);
			View line = layout.findViewById(R.id.comm_dialog_line_onButton);
			if (line != null) {
				line.setVisibility(View.GONE);
			}
		} else {
			cancel.setText("取消");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onCancel();
				}
			});
		}
		Button sure = (Button) layout.findViewById(R.id.comm_dialog_sure);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onSure();
			}
		});
	}

	/** "确定" of dialogDongJie. */
	protected void onSure() {
	}

	/** "取消" of dialogDongJie. */
	protected void onCancel() {
	}

	// ---------------------------------------------------------------- account

	/**
	 * Logs in with the phone number and the plain password (sent as MD5, as the other account calls
	 * send passwords). flag "1": asked for on the login screen (which shows the loading dialog);
	 * "0": the silent login with the stored account at start, which reports no network failure.
	 * Success stores the account (user name, password, member) and calls onLoginSuccess(); result
	 * "5" shows the server's message in the frozen-account dialog; another failure toasts the
	 * server's message (JsonParser.returnMember).
	 */
	public void login(final String phone, final String pwd, final String flag) {
		String pwdStr = pwd;
		try {
			pwdStr = MD5.getMD5(pwd);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		AjaxParams params = new AjaxParams();
		params.put("json", JsonUtil.postLoginInfo(phone, pwdStr));
		ProtocolManager.getInstance(this).postJosn(UrlConfig.LOGIN, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						disMissDialog();
						JsonParser parser = JsonParser.getInstance(getApplicationContext());
						String result = parser.returnMember(t);
						if (result.equals("0")) {
							Member member = parser.returnMemberInfo(t);
							if (member != null) {
								member.PhoneNum = phone;
								SettingUtil setting = SettingUtil.getInstance(getApplicationContext());
								setting.saveUserName(phone);
								setting.saveLoginPwd(pwd);
								saveMember(member);
								WhApplication.isLogin = true;
								WhApplication.PhoneNum = phone;
								ProtocolManager.getInstance(getApplicationContext()).addCookie();
								onLoginSuccess();
							}
						} else if (result.startsWith("5")) {
							// 被冻结
							dialogDongJie(result.substring(1), 0);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						disMissDialog();
						if ("1".equals(flag)) {
							showConnectFailToast(errorNo);
						}
					}
				});
	}

	/** Called after login(...) succeeded. */
	protected void onLoginSuccess() {
	}

	/**
	 * Tells the server, then forgets the stored login (password and member; the user name stays
	 * to prefill the login screen) at once, and the cookies once the server has answered.
	 */
	public void logout(String phone) {
		AjaxParams params = new AjaxParams();
		// AppInfo and AccountInfo {PhoneNum} only, as ClearMessage sends
		params.put("json", JsonUtil.getMsg(phone, "-1"));
		final Context app = getApplicationContext();
		ProtocolManager.getInstance(app).postJosn(UrlConfig.LOGOUT, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						clearCookies(app);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						clearCookies(app);
					}
				});
		SettingUtil setting = SettingUtil.getInstance(app);
		setting.saveLoginPwd("");
		setting.saveUser("");
		WhApplication.isLogin = false;
		WhApplication.PhoneNum = "";
	}

	private static void clearCookies(Context context) {
		ProtocolManager manager = ProtocolManager.getInstance(context);
		manager.clearCookie();
		manager.getCookieStore().clear();
	}

	/** Stores the member locally as JSON (SettingUtil user). */
	public void saveMember(Member member) {
		String memberStr = JsonParser.getInstance(getApplicationContext()).ObjectToJson(member);
		SettingUtil.getInstance(getApplicationContext()).saveUser(memberStr);
	}

	// ---------------------------------------------------------------- location

	/**
	 * Starts locating; the result is stored as CityEntity JSON (SettingUtil location) and
	 * lacateSuccess() tells the state.
	 */
	public void initLocate() {
		locateState = -1;
		LocationUtil.getInstance(getApplicationContext()).startLocate(
				new LocateListener(getApplicationContext()));
	}

	public void stopLocate() {
		LocationUtil.getInstance(getApplicationContext()).stopLocate();
	}

	/** 1 located, 0 location failed (a fallback city is stored), -1 still locating. */
	public int lacateSuccess() {
		return locateState;
	}

	/** Holds only the application context: LocationUtil keeps its listener. */
	private static class LocateListener implements LocationUtil.VLocationListener {
		private final Context context;

		LocateListener(Context context) {
			this.context = context;
		}

		@Override
		public void onLocationSucess(CityEntity cityEntity) {
			SettingUtil.getInstance(context).saveLocation(
					JsonParser.getInstance(context).ObjectToJson(cityEntity));
			locateState = 1;
		}

		@Override
		public void onLocationFailed() {
			SettingUtil setting = SettingUtil.getInstance(context);
			// The last position stays; without one, the default city is stored.
			if (setting.getLocation().equals("")) {
				CityEntity city = new CityEntity();
				city.Name = LocationUtil.city;
				city.ID = LocationUtil.cityID;
				city.Province = LocationUtil.province;
				city.District = LocationUtil.district;
				city.Latitude = DEFAULT_LATITUDE;
				city.Lontitude = DEFAULT_LONGITUDE;
				setting.saveLocation(JsonParser.getInstance(context).ObjectToJson(city));
			}
			locateState = 0;
		}
	}

	// ---------------------------------------------------------------- usage counts

	/**
	 * Sends the usage counts (WhApplication's HomePageT, AppT, SearchT, VenueDetail, MateDetail)
	 * built by JsonUtil.postcount; the sent amounts are taken off the counters once the server has
	 * them. type 0 sends the counts alone; another type adds one StatisticInfo of that Type
	 * (1 启动, 2 签到, 3 参与预定, 4 完成预订).
	 */
	public void PostCount(int type) {
		final long homePageT = WhApplication.HomePageT;
		final long appT = WhApplication.AppT;
		final long searchT = WhApplication.SearchT;
		final long venueDetail = WhApplication.VenueDetail;
		final long mateDetail = WhApplication.MateDetail;
		final Context app = getApplicationContext();

		List<StatisticInfo> statisticInfos = new ArrayList<StatisticInfo>();
		if (type != 0) {
			StatisticInfo info = new StatisticInfo();
			info.UUID = WhApplication.getUDID();
			info.Type = String.valueOf(type);
			info.ExposeNum = WhApplication.isLogin ? "1" : "0";
			info.PhoneNum = WhApplication.isLogin ? SettingUtil.getInstance(app).getUserName() : "";
			String cityJson = SettingUtil.getInstance(app).getCity();
			if (!cityJson.equals("")) {
				CityEntity city = (CityEntity) JsonParser.getInstance(app).jsonToObject(cityJson,
						CityEntity.class);
				info.CityID = String.valueOf(city.ID);
			}
			statisticInfos.add(info);
		}
		AjaxParams params = new AjaxParams();
		params.put("json", JsonUtil.postcount(statisticInfos));
		ProtocolManager.getInstance(app).postJosn(UrlConfig.Statistic_AppCenter, params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (JsonParser.getInstance(app).parseRegister(t, 0)) {
							WhApplication.HomePageT -= homePageT;
							WhApplication.AppT -= appT;
							WhApplication.SearchT -= searchT;
							WhApplication.VenueDetail -= venueDetail;
							WhApplication.MateDetail -= mateDetail;
						}
					}
				});
	}
}
