/*
 * Settings screen that shows the logged-in member's bound phone and email, the current cache size
 * and a version label, and reacts to taps on those rows. The version label and the stored update
 * info are read once in onCreate. Member details and cache size are re-read in every onResume, so
 * edits made on the password or message screens show up on return. The update and mem fields
 * filled by those two steps are read later by onClick, for the update prompt and for logout.
 */
package com.valredex.sports.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.ActivityStack;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.appcenter.UpdateManager;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.entity.Member;
import com.valredex.sports.entity.UpdateEntity;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.MyLinearLayout;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends WHBaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(click = "onClick", id = R.id.returnback)
	ImageButton back;
	@ViewInject(click = "onClick", id = R.id.bindmail)
	MyLinearLayout bindmail;
	@ViewInject(click = "onClick", id = R.id.bindphone)
	MyLinearLayout bindphone;
	@ViewInject(click = "onClick", id = R.id.clearcash)
	MyLinearLayout clearcash;
	@ViewInject(click = "onClick", id = R.id.exit)
	Button exit;
	@ViewInject(id = R.id.bindedphone)
	TextView bindedphone;
	@ViewInject(id = R.id.bindedmail)
	TextView bindedmail;
	@ViewInject(id = R.id.cashsize)
	TextView cashsize;
	@ViewInject(id = R.id.set_top)
	LinearLayout settop;
	@ViewInject(click = "onClick", id = R.id.pw)
	TextView pw;
	@ViewInject(click = "onClick", id = R.id.app_ver)
	TextView ver;
	private UpdateManager updatemanager;
	private Bundle bundle;
	/**
	 * Parsed from the cached user JSON in initState. It is null when that cache is empty, and the
	 * exit click then skips logout.
	 */
	private Member mem;
	private Dialog dialog;
	private Button btnCancel, btnSure;
	private TextView content;
	private String TAG = "SettingActivity";
	private String memStr = "";
	/**
	 * Null when no update JSON is stored, so tapping the version label does nothing.
	 */
	UpdateEntity update;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Injection fills every @ViewInject field and wires click="onClick". It must run after
		// setContentView and before any field is touched.
		FinalActivity.initInjectedView(this);
		title.setText("设置中心");
		VersionControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate lets changes made on screens opened from this
		// one appear when the user comes back.
		initState();
	}

	private void initState() {
		if (WhApplication.isLogin) {
			memStr = SettingUtil.getInstance(getApplicationContext()).getUser();
			// An empty string means no user is cached. The phone and email labels then keep their
			// previous text.
			if (!(memStr.equals(""))) {
				mem = (Member) JsonParser.getInstance(getApplicationContext())
						.jsonToObject(memStr, Member.class);
				bindedphone.setText(mem.PhoneNum);
				// Both null and empty email show the placeholder text instead of a blank label.
				if (mem.Email == null || mem.Email.equals("")) {
					bindedmail.setText("未填写");
				} else {
					bindedmail.setText(mem.Email);
				}
			} else {
				mem = null;
			}
			settop.setVisibility(View.VISIBLE);
			exit.setVisibility(View.VISIBLE);
		} else {
			exit.setVisibility(View.GONE);
			settop.setVisibility(View.GONE);
		}
		// Any exception while measuring the cache falls back to the label "0K".
		try {
			cashsize.setText(CacheFileUtils
					.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
			cashsize.setText("0K");
		}
	}

	private void VersionControl() {
		String updateStr = SettingUtil.getInstance(getApplicationContext())
				.getUpdate();
		// With no stored update JSON the label shows the installed version. Otherwise it shows the
		// stored LastestVersion.
		if (updateStr.equals("")) {
			update = null;
			ver.setText("运动世界" + WhApplication.getAppVer() + "\nwww.sportsapp.example");
		} else {
			update = (UpdateEntity) JsonParser.getInstance(
					getApplicationContext()).jsonToObject(updateStr,
					UpdateEntity.class);
			ver.setText("运动世界" + update.LastestVersion + "\nwww.sportsapp.example");
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap, including back, is ignored when TimeCommonUtils reports a fast double click.
		if (!TimeCommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.pw:
				turnToNextActivity(ModifyPwd.class);
				break;
			case R.id.bindmail:
				bundle = new Bundle();
				bundle.putString("message", "email");
				turnToNextActivity(ModifyMessage.class, bundle);
				break;
			case R.id.clearcash:
				clearAlert();
				break;
			case R.id.exit:
				// Logout runs only when a member was parsed. Returning to the main screen happens
				// either way.
				if(mem != null)
				logout(mem.PhoneNum);
				ActivityStack.returnToMain();
				break;
			case R.id.returnback:
				finish();
				break;
			case R.id.app_ver:
				// The update dialog opens only when stored info exists and Utils.isUpdate returns
				// true for its LastestVersion.
				if (update != null) {
					if (Utils.isUpdate(update.LastestVersion)) {
						updatemanager = new UpdateManager(this, update);
						updatemanager.showNoticeDialog();
					}
				}
				break;
			}
		}
	}

	private void clearAlert() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_connect, null);
		// The dialog object is created once and reused. The layout is inflated again on each call,
		// so the text and listeners below bind to fresh views.
		if (dialog == null)
			dialog = (new AlertDialog.Builder(this)).create();
		dialog.show();
		// The custom layout is put on the window after show(), replacing the dialog's default
		// content.
		dialog.getWindow().setContentView(layout);
		// Clearing this flag lets the dialog window interact with the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		content = (TextView) layout.findViewById(R.id.comm_dialog_content);
		content.setText("是否删除缓存");

		btnCancel = (Button) layout.findViewById(R.id.comm_dialog_cancel);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnSure = (Button) layout.findViewById(R.id.comm_dialog_sure);
		btnSure.setText("确定");
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// The size is re-measured after clearing so the label shows what remains. If
					// clearing or measuring throws, the label keeps its old text.
					CacheFileUtils.clearAllCache(getApplicationContext());
					cashsize.setText(CacheFileUtils
							.getTotalCacheSize(getApplicationContext()));
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
