/*
 * Shows the page at UrlConfig.PRE plus "/" in a WebView inside MainActivity and copies each page
 * title into the activity's title bar. Links are never loaded in place: URLs containing "Login" go
 * to ifLogin, and every other URL opens WebViewActivity. After each page finishes, webCanGoBack
 * records in flag whether history allows going back and swaps the activity's menu button to match;
 * webGoBack then steps back. The inflated view is kept and reused across onCreateView calls, and
 * onDestroy clears and destroys the WebView.
 */
package com.valredex.sports.fragment;

import com.valredex.sports.config.UrlConfig;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.LoginActivity;
import com.valredex.sports.activity.MainActivity;
import com.valredex.sports.activity.WebViewActivity;

import java.lang.ref.WeakReference;

/**
 * 
 * 培训报名，网页形式
 * */
public class FindTrainFragment extends BaseFragment {
	// 界面对象
	View root;	
	/**
	 * Assigned only in initView, so it stays null until the first onCreateView.
	 */
	WebView wvShow;//加载页面
	/**
	 * Set by webCanGoBack after every finished page: true while the WebView has history to go back
	 * to.
	 */
	public boolean flag = false;
	public static final String TAG="findtrain";
	
	//------------------扩展属性------------------
	private MyHandler handler;  
	/**
	 * Holds the latest title reported by the page and is prefixed to URLs handed to
	 * WebViewActivity.
	 */
	String titleStr="";
	
	// 新建Fragment的入口方法，通过调用这个可以新建Fragment对象,将bundle对象放入fragment域中
	public static FindTrainFragment newInstance(Bundle bundle) {
		FindTrainFragment findVenuesFragment = new FindTrainFragment();
		findVenuesFragment.setArguments(bundle);
		return findVenuesFragment;
	}

	// Fragment创建时调用
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once so the loaded page survives view recreation; on reuse it
		// must leave its old container, because a view can have only one parent.
		if(root == null){
			root = inflater.inflate(R.layout.fragment_train, container, false);
			initView();
		}else{
			ViewGroup p = (ViewGroup) root.getParent();
			if(p != null){
				p.removeAllViewsInLayout();
			}
		}		
		return root;
	}
	
	// 初识声明view对象
	private void initView() {
		// Only message 0 sent to this handler re-runs initView.
		handler = new MyHandler(this); 
		
		((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).imgTitle.setVisibility(View.INVISIBLE);
		
		titleStr="培训报名";
		setTitle(titleStr);
		
		// Because "/" is appended, URL is never empty here, so the check below always passes.
		String URL = UrlConfig.PRE + "/";

		if (URL != null && !URL.equals("")) {
			try {
				wvShow = (WebView) root.findViewById(R.id.web_train);

				// 设置缓存模式
				wvShow.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

				wvShow.setWebChromeClient(new WebChromeClient(){
					public void onReceivedTitle(WebView view, String title){
						super.onReceivedTitle(view, title);
						titleStr=title;
						// The title can arrive after the fragment detaches, and setTitle needs the
						// activity.
						if (getActivity() != null) {
							setTitle(titleStr);
						}
					}
				});
				
				wvShow.setWebViewClient(new WebViewClient() {
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					};

					// Back state is refreshed first; a logged-in user's MID is then passed to the
					// page's showInfo script function.
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						webCanGoBack();//动态判断当前能否返回上一层
						if (WhApplication.isLogin) {
							wvShow.loadUrl("javascript:showInfo('"
									+ WhApplication.getUserInfo().MID + "')");
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						super.shouldOverrideUrlLoading(view, url);
						
						if(url.contains("Login")){
							ifLogin();
						}else{
							Bundle bundle=new Bundle();
							bundle.putString("Url", titleStr+"#"+url);
							turnToNextActivity(WebViewActivity.class,bundle);
						}
						return true;
					}
				});
				wvShow.getSettings().setJavaScriptEnabled(true);// 设置支持js
				wvShow.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);// 设置默认缩放
				wvShow.loadUrl(URL);
			} catch (Exception e) {
				// Any setup error is shown as a short toast.
				Toast.makeText(getActivity().getApplicationContext(),
						e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 控制顶部条左上按钮及返回事件
	 */
	public void webCanGoBack(){
		try{
			// When history exists, flag goes true and MainActivity shows its changed menu image;
			// otherwise its normal menu button.
			if (wvShow.canGoBack()) {
            	flag=true;
            	//更换menu图标
            	((MainActivity)getActivity()).changeImgMenu();
            } else { 
            	//恢复menu图标
            	flag=false;
            	((MainActivity)getActivity()).initMenuBtn();
            }  
		}catch(Exception ex){
			Toast.makeText(getActivity().getApplicationContext(),
					ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void webGoBack(){
		try{
			// Failures while going back are ignored.
			wvShow.goBack();//返回上一层
		}catch(Exception ex){
			
		}
	}
	
	//登录
	public void ifLogin(){
		// Logged-in users get their MID pushed into the current page; others are sent to
		// LoginActivity.
		if (WhApplication.isLogin) {
			wvShow.loadUrl("javascript:showInfo('"
					+ WhApplication.getUserInfo().MID + "')");
		} else {
			((MainActivity)getActivity()).turnToNextActivity(LoginActivity.class);
		}
	}
		
	//设置顶部条标题
	private void setTitle(String title){
		((MainActivity)getActivity()).txtTitle.setText(title);
	}
	
	//销毁对象
	@Override
	public void onDestroy() {
		// Cache, form data and history are cleared before the WebView is destroyed.
		if (wvShow != null) {  
            wvShow.clearCache(true);
            wvShow.clearFormData();
            wvShow.clearHistory();
            wvShow.clearView();
            wvShow.destroy();
        }  
		super.onDestroy();
	}
	
	/**
	 * 响应消息事件，根据消息队列处理UI变化
	 */
	static class MyHandler extends Handler{

		private WeakReference<FindTrainFragment> mOuter;
		public MyHandler(FindTrainFragment activity) {
			   mOuter = new WeakReference<FindTrainFragment>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			 FindTrainFragment outer=mOuter.get();
			 // Message 0 rebuilds the title bar and reloads the page through initView.
			 switch (msg.what) {
				case 0:// 设置顶部条样式
					outer.initView();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
		
	}
}
