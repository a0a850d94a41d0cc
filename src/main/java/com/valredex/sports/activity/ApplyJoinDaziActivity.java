/*
 * Shows a form for applying to join a FindDazi listing, prefilled with the listing's recruit and
 * applied counts and the stored member's phone number, and posts the application as JSON. onCreate
 * takes daziInfo and member from the saved-instance bundle or, on a fresh start, from the intent's
 * "DaziInfo" extra and the user JSON kept by SettingUtil. onSaveInstanceState writes them back
 * under the keys onCreate reads. A tap on the join button runs JOIN, which calls
 * postInfoForJoinDazi to validate the inputs and build postInfoForJOIN, then sends it; callBack
 * closes the screen when the server reports success.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.entity.FindDazi;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * <p>编辑申请
 * 
 */
public class ApplyJoinDaziActivity extends WHBaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.contact_phone)
	EditText contact_phone;
	@ViewInject(id = R.id.name)
	EditText name;
	@ViewInject(id = R.id.message)
	EditText message;
	@ViewInject(click = "onClick", id = R.id.joindazi)
	Button joindazi;
	@ViewInject(click = "onClick", id = R.id.returnback)
	ImageButton back;
	@ViewInject(id=R.id.finddazi_recruit)
	TextView finddazi_recruit;//招募人数
	@ViewInject(id=R.id.finddazi_already_apply)
	TextView finddazi_already_apply;//已报名人数
	@ViewInject(id=R.id.text)
	TextView title;//标题
	
	/**
	 * Listing being applied to; its ActivityID goes into the request and its counts fill the two
	 * header labels.
	 */
	FindDazi daziInfo; //大字信息
    /**
     * Member parsed from the stored user JSON, or null when none is stored; its PhoneNum is both
     * the default contact number and the applicant ID sent to the server.
     */
    Member member;
	
	/**
	 * Request JSON built by postInfoForJoinDazi; null tells JOIN that validation failed and
	 * nothing is sent.
	 */
	String postInfoForJOIN;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_joindazi);
		FinalActivity.initInjectedView(this);
		// A non-null bundle means the activity is being recreated, so the objects saved by
		// onSaveInstanceState are used instead of rereading the intent and settings.
		if(savedInstanceState != null){
			daziInfo = (FindDazi) savedInstanceState.getSerializable("dazi");
			member = (Member) savedInstanceState.getSerializable("member");
		} else {
			daziInfo = (FindDazi) this.getIntent().getExtras().getSerializable("DaziInfo");
			String userjson = SettingUtil.getInstance(getApplicationContext()).getUser();
			if(!userjson.equals("")) {//获取用户信息，为了获取用户的注册手机号
				member = (Member) JsonParser.getInstance(getApplicationContext())
						.jsonToObject(userjson, Member.class);
			}else{
				member = null;
			}
		}
		title.setText("申请加入");
		
		// Exceptions while filling the views, such as reading PhoneNum when member is null, are
		// caught and only printed, leaving the contact field empty.
		try {
			if (daziInfo != null) {
				finddazi_recruit.setText("招募人数:" + daziInfo.RecruitNumber);
				finddazi_already_apply.setText("已报人数:" + daziInfo.ApplyNumber);
			}else{
				this.finish();
			}
			
			contact_phone.setText(member.PhoneNum);
			joindazi.setBackgroundColor(this.getResources().getColor(R.color.common_button));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnback:
			// isFastDoubleClick filters rapid repeat taps, so one burst of taps cannot finish
			// twice or send two join requests.
			if(!TimeCommonUtils.isFastDoubleClick()){
				finish();
			}
			break;
		case R.id.joindazi:
			if(!TimeCommonUtils.isFastDoubleClick()){
				JOIN();
			}
			break;
		default:
			break;
		}
	}
	
	//加入大字的信息
	public void postInfoForJoinDazi() {
		// Reset first so that either early return below leaves it null, which JOIN reads as a
		// failed check.
		postInfoForJOIN = null;
		
		String MID = member.PhoneNum; //申请人手机号mobile 
		String ActivityID = daziInfo.ActivityID; //活动ID
		
		// The contact number is required and must pass checkPhone; name and message are sent as
		// typed, even when empty.
		String ActorContact = contact_phone.getText().toString().trim(); //联系人联系方式
		String ActorName = name.getText().toString().trim(); //联系人姓名
		String ApplyMessage = message.getText().toString().trim(); //留言
		
		if(ActorContact.equals("")){
			showToast("请输入手机号");
			return;
		}
		if(!EditTextCheck.checkPhone(ActorContact)){
			showToast("请输入正确的手机号");
			return;
		}
		
		
		postInfoForJOIN = JsonUtil.postInfoForJoin(MID, ActivityID, ActorContact, ActorName, ApplyMessage);
	}

	
	public void JOIN() {
		postInfoForJoinDazi();
		// 输入校验未通过时不提交
		if(postInfoForJOIN == null) {
			return;
		}
		if(!Utils.isConnect(this)) {
			dialogConnect();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("json", postInfoForJOIN);
		// The progress dialog opened here is closed by both callback paths.
		showMyDialog();
		ProtocolManager.getInstance(this).postJosn(UrlConfig.APPLYDAZI, params, callBack);
	}
	
	AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String t) {
			disMissDialog();
			// Only a parsed success closes the screen; any other result just hides the dialog and
			// keeps the form open for another try.
			boolean resultSuc = JsonParser.getInstance(ApplyJoinDaziActivity.this)
					.parseSuccess(t);
			if(resultSuc) {
				showToast("申请成功");
				finish();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			// Failures show the message text passed in by the HTTP callback.
			showToast(strMsg);
		}

	};
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dazi", daziInfo);
		// member is stored only when present, so a restore without a user reads null from the
		// missing key.
		if(member != null)
			outState.putSerializable("member",member);
	}
	


}
