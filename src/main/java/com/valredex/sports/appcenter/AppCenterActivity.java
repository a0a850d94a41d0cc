/*
 * Shows an app catalogue with an auto-rotating banner and two tabbed app lists, and downloads and
 * installs packages. A single POST fills the banner, the current tab's list and the tab titles.
 * The banner images are fetched on a background thread and handed back through MyHandler messages
 * 0 and 2 before the pager is built. Package downloads go through the system DownloadManager, with
 * each file name mapped to its download id in default SharedPreferences. The shared receiver
 * handles both progress broadcasts for listed apps and download-complete broadcasts, and a
 * finished, present file is opened for installation.
 */
package com.valredex.sports.appcenter;

import com.valredex.sports.config.UrlConfig;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.adapter.MainBannerAdapter;
import com.valredex.sports.entity.AppCenterInfo;
import com.valredex.sports.entity.AppInfo;
import com.valredex.sports.entity.BannerInfo;
import com.valredex.sports.manager.HttpDown;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.EditTextCheck;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The activity owns the list and banner state that the network callback, the handler, the banner
 * listeners and the broadcast receiver all read and write on the main thread.
 */
public class AppCenterActivity extends WHBaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    static int page_id=1;
    @ViewInject(id = R.id.downloadlist)
    ListView downloadlist;
    @ViewInject(click = "onClick", id = R.id.returnback)
    ImageButton back;
    @ViewInject(click = "onClick", id = R.id.one)
    TextView one;
    @ViewInject(click = "onClick", id = R.id.two)
    TextView two;
    @ViewInject(id = R.id.text)
    TextView title;
    AppCenterInfo appCenter;
    /**
     * Selected tab: "0" for the first channel (jingpin), "1" for the second (bibei); it is sent
     * with each request and also read when the response arrives.
     */
    private String type = "0";
    private DownloadManager downloadManager;
    private SharedPreferences prefs;
    /**
     * Maps a downloaded file name to the public directory it is saved in; an existing entry is
     * never overwritten.
     */
    private Map<String, String> download = new HashMap<String, String>();
    DownLoadAdapter adapter;

    MyHandler mHandler;
    List<AppInfo> data = new ArrayList<AppInfo>();
    List<BannerInfo> banner = new ArrayList<BannerInfo>();
    List<String> bannerImage = new ArrayList<String>();
    List<AppInfo> jingpin = new ArrayList<AppInfo>();
    List<AppInfo> bibei = new ArrayList<AppInfo>();
    /**
     * Every app shown so far, across both tabs; only initAdapter(1) adds to it, and the receiver
     * looks up progress updates here by AppID.
     */
    List<AppInfo> AllApp = new ArrayList<AppInfo>();
    // 频道列表
    List<String> channel = new ArrayList<String>();

    @ViewInject(id = R.id.ads_view)
    ViewPager viewPager;
    @ViewInject(id = R.id.image_dot)
    LinearLayout image_dot;
    private int imageCount = 0;
    private int image_id = 0;
    WebView webview;


    /**
     * A single receiver, registered for "app_downloading" in onStart and again for
     * ACTION_DOWNLOAD_COMPLETE on each startDownload call.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A progress broadcast carries a DownloadingInfo; when its AppID matches an app in
            // AllApp, the status and progress are copied onto that shared AppInfo, the list
            // redraws, and no further handling occurs.
            DownloadingInfo info = (DownloadingInfo) intent.getSerializableExtra("info");
            if(AllApp!=null){
                if(info!=null){
                    for(AppInfo app:AllApp){
                        if(app.AppID.equals(info.AppID)){
                            app.status = info.status;
                            app.progress=info.progress;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
                // Reached for broadcasts without a matching info; a completion broadcast is looked
                // up by its download id, and -1 (the default when the extra is absent) is ignored.
                if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if(downId!=-1)
                        queryDownloadStatus(downId,"");
                }
            }

        }
    };

    /**
     * 图片自动轮播Task
     */
    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Shows the current index, then advances it and wraps to 0 after the last image. With
            // imageCount 3 the pages go 0, 1, 2, 0, and so on.
            viewPager.setCurrentItem(image_id);
            if (image_id == 0 && image_id < imageCount) {
                image_id++;
            } else if (image_id == imageCount - 1) {
                image_id = 0;
            } else if (imageCount > image_id) {
                image_id++;
            }
            // Reposts itself every 3000 ms until onDestroy removes it from mHandler.
            mHandler.postDelayed(switchTask, 3000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_main);
        FinalActivity.initInjectedView(this);
        initView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Receives the per-app progress broadcasts while the activity is started; it is
        // unregistered only in onDestroy.
        registerReceiver(receiver, new IntentFilter("app_downloading"));
    }

    /**
     * 初始化头view
     */
    private void initView() {
        // The handler must exist before getCenterInfo, because the response callback posts message
        // 0 to it.
        mHandler=new MyHandler(AppCenterActivity.this);
        title.setText("应用中心");
        ViewGroup.LayoutParams linearParams = viewPager
                .getLayoutParams();
        linearParams.width = DisplayUtil.getScreenWidth();
        // Keeps the banner at a 1500:700 aspect ratio across the screen width, for example 1080
        // wide gives 1080*700/1500 = 504 high.
        linearParams.height = DisplayUtil.getScreenWidth() * 700
                / 1500;
        webview = new WebView(this);

        //获取应用中心内容数据
        getCenterInfo();
    }

    /**
     * 获取轮播图片
     */
    private void getImage() {
        // Runs once per activity, when the first response with banner data arrives; the URLs are
        // collected in banner order so bitmap i matches banner i.
        if (banner != null && !banner.isEmpty()) {
            for (int i = 0; i < banner.size(); i++) {
                bannerImage.add(banner.get(i).BannerImgURL);
            }
            new Thread(new Runnable() {
                public void run() {
                    try {
                        HttpDown ht = new HttpDown(
                                getApplicationContext());
                        // Any failure is swallowed and message 2 is still sent, so showImage may
                        // find bitmaps null or short; its own catch absorbs that.
                        bitmaps = ht.downLoad(bannerImage, 1, "_720x330");

                    } catch (Exception e) {
                    }
                    mHandler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    /**
     * Written by the download thread and read on the main thread after message 2.
     */
    List<Bitmap> bitmaps=null;
    private void showImage() {
        List<ImageView> ivs = new ArrayList<ImageView>();
        try {
            // imageCount drives the wrap-around in switchTask, so it must be set before the
            // rotation starts.
            imageCount=bitmaps.size();
            for (int i = 0; i < bitmaps.size(); i++) {
                final int position=i;
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenWidth()));
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setBackgroundDrawable(new BitmapDrawable(bitmaps.get(i)));
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            // A banner whose DownloadURL contains ".apk" is fetched through
                            // DownloadManager with the default title. Any other non-empty URL is
                            // opened by whatever app handles ACTION_VIEW, and an empty URL does
                            // nothing. Both paths record a count for the banner's AppID.
                            if(banner.get(position).DownloadURL.contains(".apk")){
                                String appid = banner.get(position).AppID;
                                String url = banner.get(position).DownloadURL;
                                String filename = url.substring(0,url.indexOf(".apk"))+".apk";
                                startDownload(banner.get(position).DownloadURL,"");
                                Dao.getInstance(AppCenterActivity.this).updateDownCount(appid);
                            } else {
                                if(!banner.get(position).DownloadURL.equals("")){
                                    String appid = banner.get(position).AppID;
                                    Dao.getInstance(AppCenterActivity.this).updateDownCount(appid);
                                    useWebView(banner.get(position).DownloadURL);
                                }
                            }
                        } catch (Exception e) {
                            LogManager.e("WebViewError",e.getMessage()+"e");
                        }
                    }
                });
                ivs.add(iv);
                ImageView view = new ImageView(this);
                view.setBackgroundResource(R.drawable.img_dot);
                view.setPadding(4, 4, 4, 4);
                // One indicator dot is added per image, at the same index as its page.
                image_dot.addView(view);
            }

            viewPager.setAdapter(new MainBannerAdapter(ivs));
            viewPager.setCurrentItem(0);
            image_dot.getChildAt(0).setBackgroundResource(
                    R.drawable.img_dot_pressed);
            // A single image is not rotated; with one image, switchTask would move past the last
            // page and stop wrapping.
            if (imageCount > 1) {
                switchTask.run();
            }

            viewPager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1,
                                                   int arg2) {
                        }

                        @Override
                        public void onPageSelected(int id) {

                            // Syncing image_id makes auto-rotation continue from a page the user
                            // swiped to.
                            image_id = id;
                            String appid = banner.get(id).AppID;
                            // Each page shown records a count for its AppID: saveCount when Dao
                            // reports existing information for it, otherwise updateLookCount.
                            if(Dao.getInstance(AppCenterActivity.this).isHasInfors(appid)){
                                Dao.getInstance(AppCenterActivity.this).saveCount(appid);
                            } else {
                                Dao.getInstance(AppCenterActivity.this).updateLookCount(appid);
                            }
                            for (int i = 0; i < image_dot.getChildCount(); i++) {
                                if (i == id) {
                                    image_dot.getChildAt(id)
                                            .setBackgroundResource(
                                                    R.drawable.img_dot_pressed);
                                } else {
                                    image_dot.getChildAt(i)
                                            .setBackgroundResource(
                                                    R.drawable.img_dot);
                                }
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands the URL to any activity handling ACTION_VIEW, typically a browser; the WebView field
     * is not involved.
     */
    private void useWebView(String url){
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.returnback:
                this.finish();
                break;
            case R.id.one:
                // Switching tabs requests data only the first time a tab is empty; after that the
                // cached list is shown, and initAdapter(0) leaves AllApp unchanged.
                type = "0";
                one.setTextColor(getResources().getColor(
                        R.color.app_center_channel));
                two.setTextColor(getResources().getColor(R.color.venuelist_title));
                if (jingpin.isEmpty()) {
                    getCenterInfo();
                } else {
                    initAdapter(0);
                }
                break;
            case R.id.two:
                type = "1";
                one.setTextColor(getResources().getColor(R.color.venuelist_title));
                two.setTextColor(getResources().getColor(
                        R.color.app_center_channel));
                if (bibei.isEmpty()) {
                    getCenterInfo();
                } else {
                    initAdapter(0);
                }
                break;
            default:
                break;
        }
    }


    /*************************** 请求数据 ***********************************/
    //获取Json数据
    AjaxCallBack<String> CallBack = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            disMissDialog();
            if (appCenter != null) {
                appCenter = null;
            }
            appCenter = JsonParser.getInstance(AppCenterActivity.this).getBanner(t);
            // The banner is taken only from the first response that carries one, so later tab
            // requests cannot rebuild the pager or start a second rotation.
            if (appCenter != null && appCenter.BannerInfo != null && !appCenter.BannerInfo.isEmpty() && banner.isEmpty()) {
                banner = appCenter.BannerInfo;
                mHandler.sendEmptyMessage(0);
            }
            if (appCenter != null && appCenter.AppInfo != null && !appCenter.AppInfo.isEmpty()) {
                // The list is appended to whichever tab is selected when the response arrives, not
                // when the request was sent.
                if (type.equals("0")) {
                    jingpin.addAll(appCenter.AppInfo);
                } else if (type.equals("1")) {
                    bibei.addAll(appCenter.AppInfo);
                }
            }
            if (channel != null && !channel.isEmpty()) {
                channel.clear();
            }
            // Channel titles are replaced on every response, and become null when the response has
            // none.
            channel = ((appCenter != null) && (appCenter.ChannelInfo != null)) ? appCenter.ChannelInfo : null;
            initAdapter(1);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            disMissDialog();
            showConnectFailToast(errorNo);
        }
    };
    /**
     * Shows the progress dialog and posts the current type as a "json" form field. CallBack
     * receives the response and closes the dialog in both outcomes.
     */
    public void getCenterInfo() {
        showMyDialog();
        String getAreaDetailInfo = JsonUtil.getAppCenterInfo(type);
        AjaxParams params = new AjaxParams();
        params.put("json", getAreaDetailInfo);
        ProtocolManager.getInstance(AppCenterActivity.this).postJosn(UrlConfig.AppCenter, params,
                CallBack);
    }

    /*************************** 下载相关内容 ***********************************/
    private void initAdapter(int isAdd) {
        // data is rebuilt from the selected tab's list; if that list is empty, the previous data
        // stays in place.
        if (type.equals("0")) {
            if (!jingpin.isEmpty()) {
                data.clear();
                data = new ArrayList<AppInfo>();
                data.addAll(jingpin);
            }
        } else {
            if (type.equals("1")) {
                if (!bibei.isEmpty()) {
                    data.clear();
                    data = new ArrayList<AppInfo>();
                    data.addAll(bibei);
                }
            }
        }
        if (isAdd == 1) {
            // Only fresh responses (isAdd 1) add to AllApp, so redrawing a cached tab does not add
            // duplicates.
            AllApp.addAll(data);
        }

        // The adapter gets mHandler, so rows can post messages such as 3 back to this activity.
        adapter = new DownLoadAdapter(AppCenterActivity.this, data, mHandler);
        downloadlist.setAdapter(adapter);
        // When channel names are present, at least two are expected, one for each tab.
        if (channel != null && !channel.isEmpty()) {
            one.setText(channel.get(0));
            two.setText(channel.get(1));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Holds the activity weakly, so a posted message does not keep a finished activity alive.
     */
    static class MyHandler extends Handler {
        private WeakReference<AppCenterActivity> mOuter;

        public MyHandler(AppCenterActivity activity) {
            mOuter = new WeakReference<AppCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCenterActivity outer = mOuter.get();
            switch (msg.what) {
                // What 0 starts fetching banner images, and what 2 builds the pager once they are
                // loaded.
                case 0:
                    outer.getImage();
                    break;
                // What 1 carries an AppID in obj and records a count for it, the same way
                // onPageSelected does.
                case 1://更新图片界面计数
                    String appid = (String) msg.obj;
                    if(Dao.getInstance(outer).isHasInfors(appid)){
                        Dao.getInstance(outer).saveCount(appid);
                    } else {
                        Dao.getInstance(outer).updateLookCount(appid);
                    }
                    break;
                case 2:
                    outer.showImage();
                    break;
                // What 3 carries an AppInfo in obj; IsDown "0" selects download0, and any other
                // value selects download1.
                case 3:
                    AppInfo app= (AppInfo)msg.obj;
                    if (app.IsDown.equals("0")) {
                        //正常应用中心下载
                        AppDownloader.getInstance(outer).download0((AppInfo) msg.obj);
                    } else {
                        AppDownloader.getInstance(outer).download1((AppInfo) msg.obj);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true when the public directory already exists as a directory or mkdirs creates it; a
     * plain file with that name leads to a mkdirs attempt.
     */
    private boolean isFolderExist(String dir) {
        boolean success = true;
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        if (!folder.exists() || !folder.isDirectory()) {
            success = folder.mkdirs();
        }
        return success;
    }

    /**
     * DL_ID, filename and fileTitle hold values from the most recent startDownload call; DL_ID is
     * the preference key for the download id.
     */
    String DL_ID = "";
    // Android 10+ saves public downloads only in a standard directory (was "zjwh/download", refused there)
    String PATH = Environment.DIRECTORY_DOWNLOADS;
    String filename = "";
    String fileTitle = "";

    public void startDownload(String URL, String filetitle)  {

        if(!EditTextCheck.checkPwdContainChinese(URL)){
            if(!URL.contains("http")){
                URL = "http://"+URL;
            }
            try {
                // The file name is the text after the last slash, for example "host/app/x.apk"
                // gives "x.apk", and it also serves as the preference key. Two URLs ending in the
                // same name share one entry.
                filename = URL.substring(URL.lastIndexOf("/") + 1,
                        URL.length());
                DL_ID = filename;
                if (!download.containsKey(DL_ID)) {
                    download.put(DL_ID, PATH);
                }

                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // A stored id means this file was queued before, so its status is queried instead
                // of enqueuing a duplicate.
                if (!prefs.contains(DL_ID)) {
                    Uri resource = Uri.parse(encodeGB(URL));

                    DownloadManager.Request request = new DownloadManager.Request(resource);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);

                    // set mime type
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeString = mimeTypeMap
                            .getMimeTypeFromExtension(MimeTypeMap
                                    .getFileExtensionFromUrl(URL));
                    request.setMimeType(mimeString);

                    // media scanning and notification
                    request.allowScanningByMediaScanner();
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);

                    // The directory is checked before the destination is set; if it cannot be
                    // created, the user is told external storage is unavailable and nothing is
                    // queued.
                    if (!isFolderExist(PATH)) {
                        Toast.makeText(getApplicationContext(), "外部存储卡不可用", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    request.setDestinationInExternalPublicDir(PATH, filename);

                    // set title
                    if (filetitle.equals("")) {
                        request.setTitle("运动世界");

                    } else {
                        request.setTitle(filetitle);
                    }
                    // enqueue this request
                    long id = downloadManager.enqueue(request);
                    // The id is saved under the file name so later clicks and completion
                    // broadcasts can find this download.
                    prefs.edit().putLong(DL_ID, id).commit();
                } else {
                    queryDownloadStatus(-1,DL_ID);
                }

                // Also makes the same receiver handle completion broadcasts, which lead to
                // queryDownloadStatus and installation.
                registerReceiver(receiver, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            } catch (Exception e) {
                LogManager.e("down", e.getMessage()+"e");
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public String encodeGB(String string) {
        // 转换中文编码
        String split[] = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = i > 2 ? URLEncoder.encode(split[i], "GBK") : split[i]; // not the host[:port]
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            split[0] = split[0] + "/" + split[i];
        }
        // URLEncoder turns spaces into "+" and a literal plus into "%2B", so every "+" still
        // present stands for a space.
        split[0] = split[0].replaceAll("\\+", "%20");// 处理空格
        return split[0];
    }


    /**
     * Filters by the given id, or, when it is -1, by the id stored under dlid; an absent key falls
     * back to 0. Only the first matching row is read.
     */
    private void queryDownloadStatus(long DownloadId,String dlid) {
        DownloadManager.Query query = new DownloadManager.Query();
        if(DownloadId!=-1)
            query.setFilterById(DownloadId);
        else if(!dlid.equals(""))
            query.setFilterById(prefs.getLong(dlid, 0));
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Toast.makeText(getApplicationContext(), "正在下载....", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The "local_uri" and "local_filename" columns are DownloadManager's
                    // local-file columns; the URI goes to the installer, and the path checks
                    // whether the file is still on disk.
                    String uri=c.getString(c.getColumnIndex("local_uri"));
                    String filepath=c.getString(c.getColumnIndex("local_filename"));
                    File file=new File(filepath);
                    if(file.exists()){
                        Install(uri);
                    } else{
                        // A successful record whose file has been deleted is removed, together
                        // with its stored id, so the next click downloads the file again.
                        removeDownload(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogManager.e("down", "failed");
                    // Failed downloads are cleared in the same way, so a later startDownload
                    // queues a new request.
                    removeDownload(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Cancels the record in DownloadManager, then removes every preference whose Long value equals
     * that id, since the key (the file name) is not passed in.
     */
    private void removeDownload(long id) {
        downloadManager.remove(id);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Long && (Long) entry.getValue() == id) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    /**
     * Opens the downloaded file with the package-archive MIME type on a new thread;
     * FLAG_ACTIVITY_NEW_TASK lets the intent start outside this activity's task.
     */
    private void Install(final String uri) {
        new Thread() {
            public void run() {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(uri),
                        "application/vnd.android.package-archive");
                startActivity(intent);

            };
        }.start();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting banner task and drops the receiver registered in onStart and
        // startDownload.
        mHandler.removeCallbacks(switchTask);
        unregisterReceiver(receiver);
    }
}
