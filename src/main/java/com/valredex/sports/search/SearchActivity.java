/*
 * Runs a search screen: the user types a keyword, picks one of two categories from a popup list,
 * and submits with the keyboard's search action. Each submitted key is prepended to a per-category
 * history string held by SettingUtil, then navigation goes through the injected turn object. The
 * static keyWord, searchCondition, turn and mHandler fields let the static doOnResearch refill the
 * text field and pick venue or dazi search. While the screen is resumed, a timer task adds one to
 * WhApplication.SearchT about once a second until onPause stops it.
 */
package com.valredex.sports.search;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.PopAdapter;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.SettingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends WHBaseActivity implements View.OnClickListener{
	
	@ViewInject(id=R.id.search_key)
	public EditText  search_key;
	
	@ViewInject(click="onClick",id=R.id.search_cancel)
	Button  search_cancel;
	
	public static final String SEARCH_KEY = "keyWord";
	public static final String searchVenue = "searchVenue";
	public static final String searchDazi = "searchDazi";
	/**
	 * Last submitted keyword with every space removed; the handler writes it back into the text
	 * field.
	 */
	public static String keyWord = "";
	/**
	 * Index of the chosen category: 0 uses the searchVenue history and goSearchVenue, any other
	 * value uses searchDazi and goSearchDazi. initview resets it to 0.
	 */
	public static int searchCondition = 0;
	Member member;
	PopupWindow popupWindow;
	@ViewInject(click="onClick",id = R.id.search_conditions)
	RadioButton search_conditions;
	@ViewInject(id = R.id.search_top)
	View search_top;
	
	/**
	 * Static so that the static doOnResearch can reach it; every history and search switch in this
	 * class goes through it.
	 */
	@ViewInject(id=R.id.dosearch)
	private static TurnTo turn;

	/**
	 * Created in onCreate before initview, so it exists before any search can be submitted.
	 */
	static MyHandler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_record_main);
        mHandler = new MyHandler(this);
        String userJson = SettingUtil.getInstance(getApplicationContext()).getUser();
		// An empty stored user string leaves member null.
		if (!userJson.equals(""))
			member = (Member) JsonParser.getInstance(getApplicationContext()).jsonToObject(userJson, Member.class);
		else
			member = null;
        initview();
    }
    private void initview(){
    	// Must run before any injected field is read below, or search_key and turn would still be
    	// null.
    	FinalActivity.initInjectedView(this); 
    	searchCondition = 0;
    	if(search_key.getText().toString().equals("")){
    		turn.goSearchHistory();
		}
    	search_key.setFocusable(true);
    	search_key.setFocusableInTouchMode(true);
    	search_key.requestFocus();
    	search_key.addTextChangedListener(watcher);
    	search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// All spaces are removed, not only the ends: "  foot ball " becomes
					// "football".
					String key = search_key.getText().toString().replace(" ", "").trim();
                	if(key.equals("")){
                		Toast.makeText(SearchActivity.this, "请输入查询条件", Toast.LENGTH_SHORT).show();  
                	}else{
                		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
                		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                		// Saving first sets keyWord, which the message posted by doOnResearch then
                		// writes back into the field.
                		saveSearchData(key);	
                		doOnResearch();

                	}
                }
				// Returning false does not consume the action, so the editor's default handling
				// still runs.
				return false;
			} 
		});
    	
    	search_conditions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopWindow();
			}
		});
    }
    TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit that leaves the field empty switches back to the history view.
			if(search_key.getText().toString().equals(""))
				turn.goSearchHistory();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private void showPopWindow(){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_search_pop, null);
		ListView lv = (ListView) view.findViewById(R.id.pop_list);
		popupWindow = new PopupWindow(this);
		// A background is set so that, with outside touches enabled, tapping outside closes the
		// window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(DisplayUtil.getScreenWidth());
		popupWindow.setHeight(android.widget.LinearLayout
				.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow.showAsDropDown(search_top);
		final List<String> conditions = new ArrayList<String>();
		conditions.add("订场地");
		conditions.add("找活动");
		PopAdapter adapter = new PopAdapter(this, conditions);
		lv.setAdapter(adapter);
		// List positions match searchCondition, so the current category shows as selected.
		adapter.setCurrentPosition(searchCondition);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a category only changes the mode and shows history; no search runs until
				// the next search action.
				searchCondition = position;
				search_conditions.setText(conditions.get(position));
				popDismiss();
				turn.goSearchHistory();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Also unchecks the radio button when the window closes by an outside touch rather
				// than a pick.
				popDismiss();
			}
		});
	}
	private void popDismiss(){
		popupWindow.dismiss();
		search_conditions.setChecked(false);
	}
    
	private Timer timer = new Timer();
    private MyTask myTask;

    protected void onResume(){
    	super.onResume();
		if (myTask!=null) {
			myTask.cancel();
		}
		// Each resume replaces the old task and schedules the new one at once on the same timer
		// thread; count is reset so its loop runs again.
		myTask = new MyTask();
		count = true;
		timer.schedule(myTask, 0);
    }
	@Override
	public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.search_cancel:
    		// Cancel and the back key both clear TurnTo before closing.
    		TurnTo.clear();
			finish();
			break;
    }
	}
	/**
	 * 把关键字通过分号分隔拼接成一个字符串保存，最新的位于最前端；
	 * 新的内容会与原有内容拼接。
	 */

	private void saveSearchData(String key){
		// Newest key goes first: stored "tennis;golf" plus key "swim" becomes "swim;tennis;golf".
		// A repeated key is added again.
		if (searchCondition == 0) {
			String record = SettingUtil.getInstance(getApplicationContext()).getRecordData(searchVenue);
			if (record == null || "".equals(record)) {
				SettingUtil.getInstance(getApplicationContext()).setRecordData(searchVenue, key);
			} else {
				SettingUtil.getInstance(getApplicationContext()).setRecordData(searchVenue, key + ";" + record);
			}
		}else{
			String record = SettingUtil.getInstance(getApplicationContext()).getRecordData(searchDazi);
			if (record == null || "".equals(record)) {
				SettingUtil.getInstance(getApplicationContext()).setRecordData(searchDazi, key);
			} else {
				SettingUtil.getInstance(getApplicationContext()).setRecordData(searchDazi, key + ";" + record);
			}
		}
		keyWord = search_key.getText().toString().replace(" ", "").trim();
	}
	public static void doOnResearch() {
		// The handler was created on the main thread, so the field refill is queued and runs after
		// this method returns.
		mHandler.sendEmptyMessage(0);
		if (searchCondition == 0) {
			turn.goSearchVenue();
		}else{
			turn.goSearchDazi();
		}
	}
	public static class MyHandler extends Handler {
    	/**
    	 * Weak reference so the queued message does not keep the activity alive.
    	 */
    	private WeakReference<SearchActivity> mOuter;
    	
    	public MyHandler(SearchActivity activity) {
    		mOuter = new WeakReference<SearchActivity>(activity);
    	}

    	@Override
    	public void handleMessage(Message msg) {
    		SearchActivity outer = mOuter.get();
			switch (msg.what) {
				case 0:
					// setText fires the watcher, but a non-empty keyWord does not switch to
					// history; the selection puts the cursor at the end, e.g. at 4 for "swim".
					outer.search_key.setText(keyWord);
					outer.search_key.setSelection(keyWord.length());
					break;
			}
    		super.handleMessage(msg);
    	}
    }
	class MyTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so SearchT roughly counts seconds spent on the resumed
			// screen.
			while(count){
        		try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		WhApplication.SearchT++;
        	}
		}
	}
	/**
	 * Volatile so the timer thread sees the false written by onPause.
	 */
	volatile boolean count = true;
	protected void onPause(){
		super.onPause();
		// The loop ends after its current sleep finishes.
		count = false;
	}
	protected void onStop(){
		super.onStop();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the timer thread; the timer cannot schedule tasks after this.
		timer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TurnTo.clear();
			finish();
			// Returning true consumes the back key so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
