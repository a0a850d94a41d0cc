/*
 * Shows the details of one course. The launching intent supplies a FindClass under TAG, and its ID
 * is posted as JSON to the course-detail endpoint; the parsed reply fills the views, using a
 * venue-hosted or a coach-hosted layout. Clicks on the phone and back views work at any time. The
 * venue, address and book views act only once a reply has been parsed into course; book passes it
 * to PayClassActivity.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.entity.FindClass;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.Append;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;
import com.valredex.sports.view.CircleImage;

import java.net.URISyntaxException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassInfoActivity extends WHBaseActivity implements View.OnClickListener{

	public static String TAG = "courseInfo";
	@ViewInject(id=R.id.text)
	TextView title;
	@ViewInject(id=R.id.host)
	TextView host;
	@ViewInject(id=R.id.coachname)
	TextView coachname;
	@ViewInject(id=R.id.classname)
	TextView classname;
	@ViewInject(id=R.id.classsport)
	TextView classsport;
	@ViewInject(id=R.id.originalprice)
	TextView originalprice;
	@ViewInject(id=R.id.discountprice)
	TextView discountprice;
	@ViewInject(id=R.id.classtime)
	TextView time;
	@ViewInject(id=R.id.classduration)
	TextView classduration;
	@ViewInject(id=R.id.faceto)
	TextView faceto;
	@ViewInject(id=R.id.recruit)
	TextView recruit;
	@ViewInject(id=R.id.quittime)
	TextView quittime;
	@ViewInject(click="onClick",id=R.id.classcall)
	TextView classcall;
	@ViewInject(click="onClick",id=R.id.classaddress)
	TextView classaddress;
	@ViewInject(id=R.id.classintroduction)
	TextView classintroduction;
	@ViewInject(click="onClick",id=R.id.class_book)
	Button classbook;
	@ViewInject(id=R.id.coach_name)
	LinearLayout coach_name;
	@ViewInject(id=R.id.class_venue_image)
	ImageView class_venue_image;
	@ViewInject(click="onClick",id=R.id.enter_venue)
	ImageView enter_venue;
	
	@ViewInject(click="onClick",id=R.id.back)
	ImageButton back;
	
	/**
	 * course holds the server's full details and stays null until a reply parses; find is the
	 * summary from the intent and supplies the ID.
	 */
	FindClass course;
	FindClass find;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classinfo);
		initView();
	}

	private void initView() {
		FinalActivity.initInjectedView(this);
		// Precondition: the intent must carry a FindClass extra under TAG; without extras this
		// throws before any request is sent.
		find = (FindClass)getIntent().getExtras().getSerializable(TAG);
		title.setText(find.CourseTitle);
		getCourseInfo();
		
	}
	/**
	 * Runs when the detail request completes; if parsing yields null, the views stay unfilled and
	 * the click cases that check course do nothing.
	 */
	AjaxCallBack<String> callBack = new AjaxCallBack<String>(){

		@Override
		public void onSuccess(String t) {
			course = JsonParser.getInstance(ClassInfoActivity.this).getCourseInfo(t);
			if (course != null) {
				initInfo();
			}
		}
		@Override 
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Toast.makeText(getApplicationContext(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
		
	};
	private void getCourseInfo() {
		try {
			String uid = find.CourseID;
			// Users who are not logged in send an empty phone number in the request.
			String pNum = "";
			if (WhApplication.isLogin) {
				pNum = WhApplication.PhoneNum;
			}
			String postInfo = JsonUtil.postForCourseInfo(uid,pNum);
			LogManager.e("courseInfo", postInfo);
			AjaxParams params = new AjaxParams();
			params.put("json", postInfo);
			ProtocolManager.getInstance(ClassInfoActivity.this).postJosn(UrlConfig.CourseDetail, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initInfo() {
		try {
			VenueOrCoach();
			classname.setText(course.CourseTitle);
			classsport.setText(course.SportsEvents);
			originalprice.setText("￥" + course.OriginalPrice);
			// OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's existing flags and draws the
			// original price crossed out next to the discount price.
			originalprice.getPaint().setFlags(originalprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			discountprice.setText("￥" + course.DiscountPrice);
			time.setText(course.Period+"\n"+course.Time);
			classduration.setText(course.Scheme);
			faceto.setText(course.Orient);
			// For example, RecruitNum 20 and SignUpNum 5 display as "20人(已报5人)".
			recruit.setText(course.RecruitNum+"人"+"(已报"+course.SignUpNum+"人)");
			quittime.setText(course.CloseTime);
			classintroduction.setText(course.Summary);
			// HasSignUp "0" leaves the book button enabled in the normal colour; any other
			// non-empty value greys and disables it; null or empty keeps the layout's default
			// state.
			if (course.HasSignUp!= null && !course.HasSignUp.equals("")) {
				//未报名
				if (course.HasSignUp.equals("0")) {
					classbook.setBackgroundColor(getResources().getColor(R.color.common_button));
					classbook.setEnabled(true);
				}else {
					//已报名
					classbook.setBackgroundColor(getResources().getColor(R.color.edittext));
					classbook.setEnabled(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void VenueOrCoach() {
		classaddress.setText(course.Address);
		CircleImage coachImg = (CircleImage) findViewById(R.id.class_coach_image);
		// A non-null VenueID means a venue hosts the course: venue name, contact and image are
		// shown, with the coach in a separate row. Otherwise the coach is the host, and the
		// coach's phone and photo are used.
		if (course.HostInfo.VenueID != null) {
			coach_name.setVisibility(View.VISIBLE);
			host.setCompoundDrawables(null, null, null, null);
			// Everything from the first "(" onward is dropped, so "Name(A)" displays as "Name".
			if (course.CoachName.contains("(")) {
				coachname.setText(course.CoachName.substring(0, course.CoachName.indexOf("(")));
			}else {
				coachname.setText(course.CoachName);
			}
			host.setText(course.HostInfo.VenueName);
			classcall.setText(course.HostInfo.VenueContact);
			coachImg.setVisibility(View.GONE);
            if (course.HostInfo.VenueImageURL != null && !course.HostInfo.VenueImageURL.equals("")) {
            	String url = Append.getImgUrl(course.HostInfo.VenueImageURL);
    			ViewGroup.LayoutParams ps = class_venue_image.getLayoutParams();
    			// The venue image is a third of the screen width wide and a quarter tall; a 1080
    			// px screen gives 360 x 270.
    			ps.height = DisplayUtil.getSreenWidth()/4;
    			ps.width = DisplayUtil.getSreenWidth()/3;
    			class_venue_image.setLayoutParams(ps);
    			ProtocolManager.getInstance(ClassInfoActivity.this).disPlay(class_venue_image, url,0);
    			class_venue_image.setVisibility(View.VISIBLE);
			}
            
		} else {
			coach_name.setVisibility(View.GONE);
			host.setText(course.CoachName);
			classcall.setText(course.HostInfo.PhoneNum);
			if (course.HostInfo.CoachPotoURL != null && !course.HostInfo.CoachPotoURL.equals("")) {
        		// The params object is read from the venue image view and applied to the coach
        		// image as a square a third of the screen width, e.g. 360 x 360 on a 1080 px
        		// screen.
        		ViewGroup.LayoutParams ps = class_venue_image.getLayoutParams();
    			ps.height = DisplayUtil.getSreenWidth()/3;
    			ps.width = DisplayUtil.getSreenWidth()/3;
    			coachImg.setLayoutParams(ps);
            	String url= Append.getImgUrl(course.HostInfo.CoachPotoURL);
            	ProtocolManager.getInstance(ClassInfoActivity.this).disPlay(coachImg, url,0);
            	coachImg.setVisibility(View.VISIBLE);
            	class_venue_image.setVisibility(View.GONE);
			}
		} 
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.enter_venue:
			if (course != null) {
				gotoVenueInfoText();
			}
			break;
		case R.id.classaddress:
			if (course != null) {
				actionLocate(course);
			}
			break;
		case R.id.classcall:
			call();
			break;
		case R.id.class_book:
			if (course != null) {
				doBook();
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 *  场馆介绍
	 */
	public void gotoVenueInfoText() {
		// The VenueID key is what the next screen receives; for a coach-hosted course it is null.
		Bundle bundle = new Bundle();
		bundle.putString("VenueID", course.HostInfo.VenueID);
		turnToNextActivity(VenueInfoTextActivity.class, bundle);
	}
	
	private void call() {
		String inputStr = classcall.getText().toString();
		// Dials only when the shown number is not blank; ACTION_DIAL opens the dialer with the
		// number rather than placing the call.
		if (inputStr.trim().length() != 0) {
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + inputStr));
			startActivity(phoneIntent);
		}
	}
	private void actionLocate(FindClass findclass) {
		try {
			// Builds a Baidu Maps marker URI from the course coordinates, with the address and
			// title URL-encoded; Intent.getIntent parses the intent: form and reports a malformed
			// string as URISyntaxException.
			String location = "location="  + findclass.Latitude + "," + findclass.Longitude + "&title=" + Uri.encode(findclass.Address)
					+ "&content=" + Uri.encode(findclass.CourseTitle);
			String s = "intent://map/marker?" + location
					+ "&src=运动世界#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			Intent intent = Intent.getIntent(s);
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	private void doBook() {
		Bundle bundle = new Bundle();
		// The intent's ID overwrites whatever the parsed course holds, because PayClassActivity
		// sends CourseID with the order.
		course.CourseID = find.CourseID;
		bundle.putSerializable(TAG, course);
		turnToNextActivity(PayClassActivity.class, bundle);
	}
}
