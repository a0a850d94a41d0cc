/*
 * Shows a web page inside the app and links it to native screens. onCreate reads the target
 * address from the "Url" extra. initview then sets up the WebView: a chrome client drives the
 * progress bar and title, and a page client intercepts login and payment links before the page
 * loads. After each page finishes and on each resume, a logged-in user's member ID is pushed into
 * the page through the showInfo script function; otherwise all cookies are cleared. Back
 * navigation walks the WebView history before the screen closes.
 */
package com.valredex.sports.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.util.SettingUtil;

import java.util.ArrayList;

/**
 * 内置浏览器
 *
 */
public class WebViewActivity extends WHBaseActivity implements View.OnClickListener {

	ImageButton back;
	ProgressBar progressBar;
	WebView wvShow;
	TextView tv_title;
	Member member;
	/**
	 * Every page title received, in arrival order; onBackPressed reads its last entry.
	 */
	ArrayList<String> mapTitle = new ArrayList<String>();
	ArrayList<String> mapUrl = new ArrayList<String>();
	/**
	 * Target address from the intent. It stays empty when the extras or the key are absent,
	 * because that exception is swallowed, and initview then stops with a toast.
	 */
	String URL = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		back = (ImageButton) findViewById(R.id.returnback);
		back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.text);
		try {
			URL = getIntent().getExtras().getString("Url");
		} catch (Exception e) {
		}

		initview();
	}

	/**
	 * Must run after onCreate has read URL. An empty URL leaves both clients unset, so nothing
	 * loads. Any exception here is swallowed, so the screen just stays blank.
	 */
	@SuppressWarnings("deprecation")
	private void initview() {
		try {
			mapTitle.clear();
			mapUrl.clear();

			progressBar = (ProgressBar) findViewById(R.id.web_progress);
			wvShow = (WebView) findViewById(R.id.web_view);
			// 加载地址
			if (URL == null || URL.equals("")) {
				Toast.makeText(getApplicationContext(), "链接地址无效", Toast.LENGTH_SHORT).show();
				return;
			}
			// Cached resources are used even when expired; the network is used only when nothing
			// is cached.
			wvShow.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// webview中显示网页
			wvShow.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar hides; any lower value shows it again, so a new navigation
					// brings it back.
					if (newProgress == 100) {
						// 网页加载完成进度条消失
						progressBar.setVisibility(View.GONE);
					} else {
						// 更新进度
						// 开始加载网页时显示进度条
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
						progressBar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// This resolves to the private setTitle(String) overload below, so the title
					// goes into the tv_title text view rather than the activity's own title.
					WebViewActivity.this.setTitle(title);
					mapTitle.add(title);
				}

			});
			wvShow.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The stored user JSON is parsed again after every page, so the ID passed to
					// showInfo follows the latest login.
					if (WhApplication.isLogin) {
						String str = SettingUtil.getInstance(getApplicationContext()).getUser();
						if (!str.equals("")) {
							member = (Member) JsonParser.getInstance(getApplicationContext()).jsonToObject(str,
									Member.class);
						}
						wvShow.loadUrl("javascript:showInfo('" + member.getMID() + "'" + ")");
					} else {
						removeAllCookie();
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Returning true stops the WebView from loading the URL itself. Login is
					// tested first, so an address containing both words goes to login. A Login
					// link is consumed even when the user is already logged in, and then nothing
					// happens.
					boolean isDeal = false;

					if (url.contains("Login")) {
						// 未登录时跳转到登录界面
						ifLogin();
						isDeal = true;
					} else if (url.contains("StartPay")) {
						toPay(url);
						isDeal = true;
					}
					return isDeal;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				};

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
				}

			});
			// 添加javascript支持
			wvShow.getSettings().setJavaScriptEnabled(true);
			wvShow.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			if (!URL.endsWith("#")) {
				wvShow.loadUrl(URL.substring(URL.indexOf("#") + 1));
			} else
				Toast.makeText(getApplicationContext(), "请更新到最新版本", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads name=value pairs from the query after the first "?" into an AllOrder of type "4" and
	 * opens PaymentActivity with it under the "Order" key. Example:
	 * "...StartPay?orderNo=12&money=5.00" sets order number "12" and amount "5.00". Pieces without
	 * "=" stay null and are skipped, unknown names are ignored, and the split limit of 2 keeps any
	 * further "=" inside the value.
	 */
	private void toPay(String url) {
		String substring = url.substring(url.indexOf("?") + 1);
		String strs[] = substring.split("&");
		String order[][] = new String[strs.length][];
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].contains("=")) {
				order[i] = strs[i].split("=", 2);
			}
		}
		// 开始封装AllOrder
		AllOrder orderInfo = new AllOrder();
		for (int i = 0; i < order.length; i++) {
			if (order[i] == null) {
				continue;
			}
			if (order[i][0].equals("orderNo")) {
				orderInfo.setOrderNo(order[i][1]);
			} else if (order[i][0].equals("money")) {
				orderInfo.setOrderMoney(order[i][1]);
			} else if (order[i][0].equals("goodsName")) {
				orderInfo.setName(order[i][1]);
			} else if (order[i][0].equals("desc")) {
				orderInfo.setExplain(order[i][1]);
			}
		}
		// 封装完成 调整界面
		Bundle bundle = new Bundle();
		orderInfo.setOrderType("4");
		bundle.putSerializable("Order", orderInfo);
		turnToNextActivity(PaymentActivity.class, bundle);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.returnback) {
			if (wvShow.canGoBack()) {
				wvShow.goBack();
			} else
				finish();
		}

	}

	@Override
	public void onBackPressed() {
		// The title set here is the last one received, which can belong to the page being left.
		if (wvShow.canGoBack()) {
			wvShow.goBack();
			if (mapTitle.size() > 0) {
				this.setTitle(mapTitle.get(mapTitle.size() - 1));
			}

		}

		else
			finish();

	}

	public void ifLogin() {
		if (!WhApplication.isLogin) {
			removeAllCookie();
			turnToNextActivity(LoginActivity.class);
		}
	}

	private void setTitle(String title) {
		tv_title.setText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapTitle.clear();
		if (wvShow != null) {
			wvShow.clearCache(true);
			wvShow.clearFormData();
			wvShow.clearHistory();
			wvShow.clearView();
			wvShow.destroy();
			removeAllCookie();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (WhApplication.isLogin) {
			String str = SettingUtil.getInstance(getApplicationContext()).getUser();
			if (!str.equals("")) {
				member = (Member) JsonParser.getInstance(getApplicationContext()).jsonToObject(str, Member.class);
			}
			wvShow.loadUrl("javascript:showInfo('" + member.getMID() + "'" + ")");
		} else {
			removeAllCookie();
		}
	}

	private void removeAllCookie() {
		// createInstance must precede sync on this cookie API. Session and persistent cookies are
		// both removed, and sync writes the removal to storage.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(wvShow.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();
	}
}
