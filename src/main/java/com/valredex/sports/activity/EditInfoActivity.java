/*
 * Lets the signed-in user view and edit their profile: nickname, gender, birthday, description,
 * sports list and head photo. Each time the screen resumes, it reloads the member from the JSON
 * kept in settings and fills the views. The photo is downloaded on a worker thread and handed to
 * MyHandler for display. Gender and birthday changes are posted at once through saveCurrent, and
 * when the server accepts them saveLocal writes them into the stored member. A new photo goes from
 * the gallery or camera to the system crop screen, is saved by CompressPic and uploaded by
 * UpLoadImg through a handler message, and its returned URL is then posted through saveCurrent(0).
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.HttpDown;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.CompressPic;
import com.valredex.sports.util.HeadImageTools;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.CircleImage;
import com.valredex.sports.view.MyLinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/***
 * 个人中心信息编辑页
 * 
 * */
public class EditInfoActivity extends WHBaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes given to startActivityForResult and switched on in onActivityResult: 0 is a
	 * gallery pick, 1 a camera capture, 2 the crop result.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int CHOOSE_PICTURE = 2;
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(id=R.id.name_nick)
	TextView name_nick;
	@ViewInject(id = R.id.charicterstr)
	TextView charicterstr;
	@ViewInject(id = R.id.birthstr)
	TextView birthstr;
	@ViewInject(id = R.id.hobbystr)
	TextView hobbystr;
	@ViewInject(id = R.id.gendertype, click = "onClick")
	TextView gendertype;
	@ViewInject(id = R.id.my_head, click = "onClick")
	CircleImage my_head;
	@ViewInject(id = R.id.edit_nickname, click = "onClick")
	MyLinearLayout edit_nickname;
	@ViewInject(id = R.id.edit_gender, click = "onClick")
	MyLinearLayout edit_gender;
	@ViewInject(id = R.id.edit_birth, click = "onClick")
	MyLinearLayout edit_birth;
	@ViewInject(id = R.id.edit_hobby, click = "onClick")
	MyLinearLayout edit_hobby;
	@ViewInject(id = R.id.edit_charicter, click = "onClick")
	TextView edit_charicter;
	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton back;
	private Bundle bundle;
	private Drawable drawable;
	private Dialog dialog;
	/**
	 * Order matters: index 0 opens the gallery and index 1 the camera in showDialog's switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private Dialog dialogDate;
	private RadioButton btFemale;
	private RadioButton btMale;
	private Button btSure;
	private Button btCancel;
	/**
	 * Starting values for the date picker when the stored birthday is not a 10-character date; the
	 * month is zero-based as in DatePicker and Calendar, so 0 means January.
	 */
	private int mYear = 1900;
	private int mMonth = 0;
	private int mDay = 1;
	private LayoutInflater inflater = null;
	private LinearLayout layout = null;
	private DatePicker datePicker = null;
	/**
	 * Birthday text in "yyyy-MM-dd" form, filled by selectDate and by the confirm button, and read
	 * by saveCurrent(2).
	 */
	private String dateStr = "";
	private Member mem;
	/**
	 * Set to true once a cropped photo has been saved; initView then skips the download, so the
	 * photo just picked is not replaced by the one at the old server URL.
	 */
	private boolean saveSuc=false;
	private String phoneNum = "";
	/**
	 * "1" for male and "0" for female, empty until the user picks one; while it is empty,
	 * saveLocal keeps the stored gender.
	 */
	private String gender = "";
	private String birthday = "";
	/**
	 * URLs returned by the image upload; they are sent with every saveCurrent request, and the
	 * first one becomes PhotoURL in saveLocal.
	 */
	List<String> imgUrl = new ArrayList<String>();
	private Bitmap mBitmap = null;
	/**
	 * Created in onCreate and cleared in onDestroy; the download thread and onActivityResult check
	 * it for null before sending.
	 */
	private MyHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		FinalActivity.initInjectedView(this);
		mHandler = new MyHandler(this);
		title.setText("编辑资料");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so changes made in ModifyMessage or SelectSportActivity show after
		// returning here.
		initView();
	}

	private void initView() {
		getMember();
		if (!Utils.isConnect(EditInfoActivity.this)) {
			dialogConnect();
		} else {
			if (mem.PhotoURL!=null) {
				if (!mem.PhotoURL.equals("")&&!saveSuc) {
					final String url = mem.PhotoURL;
					// The download runs off the main thread and stores its result in the shared
					// drawable field. Message 0 then lets MyHandler set the view on the main
					// thread. If the download fails, drawable keeps its earlier value, and a null
					// value shows the default icon.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								drawable = HttpDown.downLoad(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (mHandler != null) {
								mHandler.sendEmptyMessage(0);
							}

						}
					}).start();
				}
			}
			// 显示信息
			try {
				if (mem.NickName == null || mem.NickName.equals("")) {
					name_nick.setText("未填写");
				} else {
					name_nick.setText(mem.NickName);
				}
				initGender();
				// Birthday is stored as "yyyy-MM-dd" and shown with slashes, e.g. "1990-05-12"
				// shows as "1990/05/12". If any field read in this block throws, the empty catch
				// skips the remaining fields, but showSport still runs.
				if (mem.Birthday.equals("")) {
					birthstr.setText("未填写");
				} else {
					birthstr.setText(mem.Birthday.replace("-", "/"));
				}
				if (mem.PersonalDescription.equals("")) {
					charicterstr.setText("未填写");
				} else {
					charicterstr.setText(mem.PersonalDescription);
				}
				
			} catch (Exception e) {
				
			}
			showSport();
		}
	}

	/**
	 * Parses the user JSON kept in settings into mem; an empty stored string sets mem to null.
	 */
	public void getMember() {
		String str = SettingUtil.getInstance(getApplicationContext()).getUser();
		if (!str.equals("")) {
			mem = (Member) JsonParser.getInstance(
					getApplicationContext()).jsonToObject(str, Member.class);
		} else {
			mem = null;
		}
	}

	/**
	 * Gender "1" shows 男; any other value, a missing member or a missing gender shows 女.
	 */
	private void initGender() {
		if (mem != null && mem.Gender != null) {
			if (mem.Gender.equals("1")) {
				gendertype.setText("男");
			} else {
				gendertype.setText("女");
			}
		}else {
			gendertype.setText("女");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_head:
			showDialog();
			break;
		case R.id.edit_nickname:
			// isFastDoubleClick stops a quick double tap from opening the next screen twice; the
			// "message" extra tells ModifyMessage which field to edit.
			if (!TimeCommonUtils.isFastDoubleClick()) {
				bundle = new Bundle();
				bundle.putString("message", "nickname");
				turnToNextActivity(ModifyMessage.class, bundle);
			}
			break;
		case R.id.edit_gender:
			selectGender();
			break;
		case R.id.edit_birth:
			selectDate();
			break;
		case R.id.edit_hobby:
			editHobby();
			break;
		case R.id.edit_charicter:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				bundle = new Bundle();
				bundle.putString("message", "charicter");
				turnToNextActivity(ModifyMessage.class, bundle);
			}
			break;
		case R.id.returnback:
			if (!TimeCommonUtils.isFastDoubleClick()) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void editHobby() {
		turnToNextActivity(SelectSportActivity.class);
	}
	
	/**
	 * Shows at most the first three sport names, separated by tabs, then appends "..." whatever
	 * the count; an empty or null list shows 未填写.
	 */
	private void showSport() {
		try {
			if (mem.SportsEventsInfo==null||mem.SportsEventsInfo.isEmpty()) {
				hobbystr.setText("未填写");
				return;
			}
			String sports="";
			int size=3;
			if (!mem.SportsEventsInfo.isEmpty()) {
					if (mem.SportsEventsInfo.size()<3) {
						size=mem.SportsEventsInfo.size();
					}
					for (int i = 0; i < size; i++) {
						sports=sports+mem.SportsEventsInfo.get(i).SportsEvents+"\t";
					}
					// Drops the trailing tab before adding the ellipsis, e.g. names A and B build
					// "A\tB\t" and end as "A\tB...".
					sports=sports.substring(0, sports.length()-1)+"...";
			}
			hobbystr.setText(sports);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Inflates a new layout on each call but reuses a single dialog; the layout is set as the
	 * window content after show().
	 */
	private void selectGender() {
		LinearLayout layout = (LinearLayout) LayoutInflater
				.from(this).inflate(R.layout.layout_dialog_editgender, null);
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
		}
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		btFemale=(RadioButton)layout.findViewById(R.id.female);
		btFemale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btFemale.setChecked(true);
				btMale.setChecked(false);
				gendertype.setText("女");
				dialog.dismiss();
				judgetoPostGender();
			}
		});
		btMale=(RadioButton)layout.findViewById(R.id.male);
		btMale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btFemale.setChecked(false);
				btMale.setChecked(true);
				gendertype.setText("男");
				dialog.dismiss();
				judgetoPostGender();
			}
		});
		// The radio state comes from the text currently shown, so it reflects a choice made
		// earlier on this screen even before the server has answered.
		if (gendertype.getText().toString().equals("男")) {
			btMale.setChecked(true);
			btFemale.setChecked(false);
		} else {
			btFemale.setChecked(true);
			btMale.setChecked(false);
		}
		
	}  
/**
 * Maps the shown text back to "1" or "0" and posts only when it differs from the stored gender, so
 * picking the same value again sends nothing.
 */
private void judgetoPostGender() {
	try {
		if (gendertype.getText().toString().trim().equals("男")) {
			gender="1";
		}else {
			gender="0";
		}
		if (!gender.equals(mem.Gender)){
			// Mode 1 clears birthday, so this request carries only the gender.
			saveCurrent(1);
		}
		
	} catch (Exception e) {
		
	}
	
	
}
	/**
	 * Parses "yyyy-MM-dd" by fixed positions, e.g. "1990-05-12" gives year 1990, month index 4 and
	 * day 12. A parse error is swallowed and the previous values stay.
	 */
	private void selectDate() {
		dateStr=mem.Birthday;
		try {
			if (dateStr.length()==10) {
				mYear=Integer.parseInt(dateStr.substring(0,4));
				mMonth=Integer.parseInt(dateStr.substring(5, 7))-1;
				mDay=Integer.parseInt(dateStr.substring(8));
			} else {
				dateStr=mYear+"-"+mMonth+"-"+mDay;
			}
			
		} catch (Exception e) {
			
		}
		
		// The picker layout and dialog are built once and reused; the maximum date is reset to now
		// on each call, so a future birthday cannot be picked.
		if (dialogDate == null) {
			inflater = LayoutInflater.from(this);
			layout = (LinearLayout) inflater.inflate(R.layout.layout_date_picker, null);
			dialogDate = new AlertDialog.Builder(this).create();
			// 获取DatePicker的对象
			datePicker = (DatePicker) layout.findViewById(R.id.edit_date_picker);
		}
		datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
		// The listener keeps mYear, mMonth and mDay in step with the picker, and the confirm
		// button reads these fields rather than the picker.
		datePicker.init(mYear, mMonth, mDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
					}
				});
		dialogDate.show();
		dialogDate.getWindow().setContentView(layout);
		dialogDate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		btCancel = (Button) layout.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogDate.dismiss();
			}
		});
		btSure=(Button)layout.findViewById(R.id.btSure);
		btSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing focus makes a value typed into the picker's fields take effect before
				// the date is read.
				datePicker.clearFocus();
				dialogDate.dismiss();
				dateStr="";
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, so year 1990, month 4 and day 12 format as
				// "1990-05-12", which is shown as "1990/05/12" and then posted.
				cal.set(mYear, mMonth, mDay);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				dateStr = sdf.format(cal.getTime());
				birthstr.setText(dateStr.replace("-", "/"));
				saveCurrent(2);
			}
		});
	}

	/***
	 * 保存
	 * **/
	private void saveCurrent(int what) {
		// The what argument chooses the payload: 1 sends only the gender (birthday emptied), 2
		// sends the birthday from dateStr, and 0, used after an upload, keeps whatever birthday
		// the last call left. The gender field keeps its last value in every mode, and imgUrl is
		// always sent.
		phoneNum=mem.PhoneNum;
		if (what==1) {
			birthday="";
		}else if (what==2) {
			birthday=dateStr;
		}
		// JsonUtil builds the JSON body, which is posted as the "json" form field to EDITINFO. On
		// success, parseRegister decides whether the server accepted it before saveLocal updates
		// the stored copy.
		String  postmodifyinfo=JsonUtil.postModifyInfo(phoneNum,"",gender, "", "", birthday, null, imgUrl);
		AjaxParams params=new AjaxParams();
		params.put("json", postmodifyinfo);
		ProtocolManager.getInstance(this).postJosn(UrlConfig.EDITINFO, params, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the library's message is shown and the local data is left unchanged.
				showToast(strMsg);
			}
		
	

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		boolean suc = JsonParser.getInstance(
				EditInfoActivity.this).parseRegister(t,0);
		if (suc) {
			saveLocal();
		} else {
			showToast("保存失败");
		}
		
	      }
		});
	}
	
	/***
	 * 上传头像
	 * **/
	private void UpLoadImg() {
		// Posts the file whose path is held in CompressPic.saveSuc as the ImageFile field. It runs
		// through handler message 1, only after a crop was saved.
		try {
			AjaxParams params=new AjaxParams();
			String filePath=CompressPic.saveSuc;
			File file=new File(filePath);
			params.put("ImageFile", file);
			ProtocolManager.getInstance(this).postJosn(UrlConfig.UploadImage, params, new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					List<String> urlSet = JsonParser.getInstance(
							EditInfoActivity.this).upLoadImg(t);
					if (urlSet == null) {
						showToast("图片上传失败");
						disMissDialog();
					} else {
						// Replaces earlier URLs, so only this upload's set is sent; saveCurrent(0)
						// then posts the profile with the new photo.
						if (imgUrl != null && !imgUrl.isEmpty()) {
							imgUrl.clear();
						}
						imgUrl.addAll(urlSet);
						saveCurrent(0);
					}
					
				  }
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					showToast("图片上传失败");
					disMissDialog();
				  }
				});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveLocal() {
		// an empty gender or birthday was not sent (postModifyInfo leaves it out): keep the stored one
		mem.Gender=gender.equals("")?mem.Gender:gender;
		mem.Birthday=birthday.equals("")?mem.Birthday:birthday;
		try {
			// The first uploaded URL becomes the photo URL. saveMember then stores mem, which
			// getMember reads back on the next resume.
			if (imgUrl!=null&&!imgUrl.isEmpty()) {
				mem.PhotoURL=new String(imgUrl.get(0));
			}
		} catch (Exception e) {
			
		}
		saveMember(mem);
	}
	/**
	 * Holds the activity through a weak reference, so a pending message does not keep a finished
	 * activity alive. Message 0 shows the downloaded photo or the default icon; message 1 starts
	 * the upload.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<EditInfoActivity> mOuter;

		public MyHandler(EditInfoActivity activity) {
			mOuter = new WeakReference<EditInfoActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			EditInfoActivity outer = mOuter.get();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (outer.drawable != null) {
					outer.my_head.setImageDrawable(outer.drawable);
				} else {
					outer.my_head.setImageResource(R.drawable.icon);
				}
				break;
			case 1:
				outer.UpLoadImg();
				break;
			}

		}
	}

	/**
	 * The gallery option uses ACTION_PICK over external images. The camera option needs hasSdcard
	 * to pass; otherwise the tap does nothing.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像").setItems(
				items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							// 判断手机是否有SD卡。
							if (HeadImageTools.hasSdcard()) {
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							}
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick or crop, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (HeadImageTools.hasSdcard()) {
					if (data != null) {
						// The camera's "data" extra is a thumbnail bitmap. When no Uri comes back,
						// the bitmap is inserted into the media store to get a Uri for the crop
						// screen.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						Uri uri;
						if (data.getData() != null) {
							uri = data.getData();
						} else {
							uri = Uri.parse(MediaStore.Images.Media.insertImage(
									getContentResolver(), bitmap, null, null));
						}
						if (data != null) {
							if (data.getData() != null) {
								uri = data.getData();
							}
						}
						if (uri != null) {
							startPhotoZoom(uri);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}

				break;
			case CHOOSE_PICTURE:
				// Because return-data is true, the crop returns its bitmap in "data". The bitmap
				// is shown through getImageToView and then saved by CompressPic; a successful save
				// sends message 1 to start the upload.
				if (data != null) {
					getImageToView(data, 1);
					Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
					saveSuc = CompressPic.saveMyBitmap(bitmap);
					if (saveSuc) {
						if (mHandler != null){
							  mHandler.sendEmptyMessage(1);
							}
					} else {
						showToast("图片保存失败");
					}

				}
				break;
			}
		}
	}
	/**
	 * Asks the system crop screen for a square 300x300 JPEG with face detection off. The result
	 * arrives as CHOOSE_PICTURE and is also written to head_crop.jpg in the external cache.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalCacheDir(), "head_crop.jpg")));
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * Mode 0 decodes the bytes behind the data Uri; mode 1 takes the bitmap from the "data" extra.
	 * Either way the result replaces the shared drawable and the head view, and on an error the
	 * empty catch leaves the previous image.
	 */
	private void getImageToView(Intent data, int i) {
		try {
			if (i == 0) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				// 将图片内容解析成字节数组
				mBitmap = getPicFromBytes(readStream(resolver.openInputStream(Uri
						.parse(originalUri.toString()))), null);
				drawable = new BitmapDrawable(getResources(), mBitmap);
				my_head.setImageDrawable(drawable);
			} else if (i == 1) {
				mBitmap = (Bitmap) data.getParcelableExtra("data");
				drawable = new BitmapDrawable(getResources(), mBitmap);
				my_head.setImageDrawable(drawable);
			}
		} catch (Exception e) {
			
		}
}	
	/**
	 * Null bytes give null; null options use default decoding.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/*
	 * Get the byte array of graphs
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams
		// and returns the whole content.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing mHandler makes the download thread and onActivityResult skip posting after the
		// activity is destroyed.
		mBitmap=null;
		mem=null;
		drawable=null;
		mHandler=null;
		bundle=null;
		dialog=null;
		dialogDate=null;
		btFemale=null;
		btMale=null;
		btSure=null;
		btCancel=null;
		inflater=null;
		layout=null;
		datePicker=null;
	}
}
