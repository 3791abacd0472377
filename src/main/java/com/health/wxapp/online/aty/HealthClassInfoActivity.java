/*
 * Shows one lecture's detail page and lets the user buy it, comment on it, chat in its room and
 * watch it, either as a recorded video or as a live stream. Every server call is an OkGo POST
 * whose body goes through EncryptUtils.enData and whose "object" reply goes through
 * EncryptUtils.deObject. Each callback saves its result in a field and posts a message code to
 * handler, so all view updates happen in one switch. Purchase state drives playback: findLecture,
 * run on every resume, either sets mVideoPath and sends LectureSuccess to build the on-demand
 * player, or sends AddRoom, which joins the chat room and builds the live player from the room's
 * pull URL. PlayerManager must be set up by initPlayerSdk before either player is built, and
 * releasePlayer tears down whichever player lectureType selects.
 */
package com.health.wxapp.online.aty;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.online.R;
import com.health.wxapp.online.adapter.InteractiveRcyAdapter;
import com.health.wxapp.online.adapter.LiveRcyAdapter;
import com.health.wxapp.online.bean.ChatRoom;
import com.health.wxapp.home.bean.DoctorDetail;
import com.health.wxapp.online.bean.Interactive;
import com.health.wxapp.online.bean.LectureRoom;
import com.health.wxapp.online.bean.TeamBodyBean;
import com.health.wxapp.online.bean.TeamHistory;
import com.health.wxapp.online.nelive.receiver.PhoneCallStateObserver;
import com.health.wxapp.online.nelive.services.PlayerService;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.HttpPostUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.StatusBarUtil;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.neliveplayer.playerkit.common.log.LogUtil;
import com.netease.neliveplayer.playerkit.sdk.LivePlayer;
import com.netease.neliveplayer.playerkit.sdk.LivePlayerObserver;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;
import com.netease.neliveplayer.playerkit.sdk.VodPlayerObserver;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoBufferStrategy;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceSurfaceView;
import com.netease.neliveplayer.playerkit.sdk.view.AdvanceTextureView;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 课堂详情
 */
public class HealthClassInfoActivity extends BaseStatusAty {

    public static final String TAG = "HealthClassInfoActivity";
    /**
     * Message codes for handler. A network callback stores its parsed result in a field and then
     * sends one of these codes, so the matching case reads that field and touches views on the
     * main thread.
     */
    private static final int GetSuccess = 0x1;
    private static final int GetPL = 0x2;
    private static final int GetPLMore = 0x3;
    private static final int LectureSuccess = 0x4;
    private static final int updateCancelSuccess = 0x5;
    private static final int discussSuccess = 0x6;
    private static final int detailSuccess = 0x7; // 医生详情
    private static final int orderPay = 0x8;
    private static final int RoomInfo = 0x9;
    /**
     * Only mHandler uses SHOW_PROGRESS; every other code goes to handler. The values are hex, so
     * 0x10 is 16 and does not collide with 0x9 or 0x11.
     */
    private static final int SHOW_PROGRESS = 0x10;  // 进度消息
    private static final int AddRoom = 0x11;
    private static final int MSG_HISTORY_0 = 0x12;
    private static final int LV_SCROLL_BOTTOM = 0x13;
    private static final int LV_SCROLL_POS = 0x14;
    private static final int MSG_HISTORY_1 = 0x15;
    private AlertDialog alertDialog;
    /**
     * Filled by getDetail before detailSuccess is sent; the detailSuccess case reads it without a
     * null check.
     */
    private DoctorDetail doctorDetail; // 医生信息
    private TextView tv_doc_name;
    private TextView tv_hospital;
    private TextView tv_doctorGood;
    private TextView tv_introduce;
    private ImageView iv_doc_header;
    /**
     * Last page returned by getHistory; the MSG_HISTORY and LV_SCROLL_POS cases read it, so it
     * always holds the most recent response.
     */
    private TeamHistory history; // 聊天记录
    private RecyclerView recyclerView;
    private RecycleViewForScroll mRecyclerView;
    private LiveRcyAdapter adapter_his; // 聊天记录适配器
    private InteractiveRcyAdapter adapter; // 评论适配器
    private List<Interactive> interactiveList;
    /**
     * Lecture id from the intent extra "id"; it is sent as opsId, lectureDemandId or demandId,
     * depending on the request.
     */
    private long lectureId; // 课堂ID
    private long doctorId; // 医生ID
    /**
     * 0 selects the on-demand path (findLecture reads a url, releasePlayer frees player); any
     * other value selects the live path with playerLive and hides the seek controls.
     */
    private int lectureType;
    /**
     * Defaults to -1 when the extra is missing; findLecture only sends liveForm when it is not -1.
     */
    private int liveForm;
    /**
     * Lecture data from queryDemandInfo; GetSuccess, the share button and the collect button read
     * it.
     */
    private LectureRoom demand;
    private LinearLayout ll_menu_left;
    private LinearLayout ll_menu_right;
    private LinearLayout ll_menu_im;
    private LinearLayout ll_im;
    private LinearLayout edit;
    private View view_im;
    private TextView tv_im;
    private TextView tv_menu_js;
    private WebView webView;
    private View view_sj;
    private View view_pl;
    private ImageView iv_headImg;
    private TextView tv_tit;
    private LinearLayout ll_shoucang;
    private ImageView iv_shoucang;
    private LinearLayout ll_share;
    private Button btn_go;
    /**
     * Total comment count reported by the server; tv_more compares it with page * size to decide
     * whether another page exists.
     */
    private int count;
    private TextView tv_pinglun;
    private TextView tv_more;
    private LinearLayout ll_left;
    private LinearLayout ll_right;
    /**
     * A roomWordsId from the first history page. getHistory sends it as roomWordsId only when
     * loading a page after the first and only when it is positive.
     */
    private long lastId;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;
    private LinearLayout ll_title;
    private EditText et_input;

    /**
     * Back arrow on the player toolbar. It works like onBackPressed: it marks the exit, finishes,
     * then frees whichever player lectureType selects.
     */
    private View.OnClickListener mPlayBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "player_exit");
            mBackPressed = true;
            finish();
            releasePlayer(lectureType);
        }
    };
    /**
     * Seek bar works in percent (0 to 100). Dragging stops the progress loop so the thumb is not
     * moved under the finger, and onSeekCompleted restarts the loop after the seek.
     */
    private SeekBar.OnSeekBarChangeListener mProgressSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // The percent is converted back to milliseconds with long arithmetic; for example,
                // a 600000 ms video with the bar at 25 seeks to 150000 ms.
                player.seekTo(player.getDuration() * seekBar.getProgress() / 100L);
            }
        }
    };
    private VodPlayer player;
    private LivePlayer playerLive;
    private ImageView mSetPlayerScaleButton;
    private ImageView mSnapshotButton;

    private RelativeLayout mPlayToolbar;
    private ImageButton mPlayBack;
    private TextView mFileName;
    private ImageView mAudioRemind;
    private View mBuffer;
    private ImageView mPauseButton;
    private SeekBar mProgressBar;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private ImageView mMuteButton;
    private String mTitle;
    private boolean mBackPressed;
    private MediaInfo mediaInfo;
    private AdvanceSurfaceView surfaceView;
    private AdvanceTextureView textureView;

    private String orderNumber;
    /**
     * Local copy of the collect state. findStatus sets it from the server, and operate flips it
     * after each successful toggle.
     */
    private boolean hasCollection;
    private RelativeLayout rl_preview;
    private RelativeLayout rl_play;
    private View player_control_layout;

    /**
     * Drives the once-per-second refresh of the progress bar and time labels. Each SHOW_PROGRESS
     * message reschedules itself until releasePlayer or onDestroy clears this handler's queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    long pos = setProgress();
                    // The next tick is timed to the next whole second of playback: position 12345
                    // ms gives a delay of 1000 - 345 = 655 ms. Before a player exists setProgress
                    // returns 0, so the loop ticks every 1000 ms.
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, (1000 - (pos % 1000)));
                    break;
            }
        }
    };
    /**
     * Main-thread dispatcher for all network results. Each case assumes the field its sender
     * filled (demand, doctorDetail, chatRoom, history, interactiveList) is already set.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GetSuccess:
                    // Collect status needs the lecture id from the response, so it is requested
                    // only after the lecture has loaded.
                    findStatus(demand.getId());

                    tv_tit.setText(FormatUtils.checkEmpty(demand.getTitle()));
                    // Configures the WebView that shows the lecture introduction: single-column
                    // layout, file access off, scripts, zoom, DOM storage and media autoplay on.
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowFileAccess(false);
                    webView.setBackgroundResource(R.drawable.wxonline_tv_bg_shape);

                    // 允许JS自动打开窗口
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    // 设置支持javascript脚本
                    webSettings.setJavaScriptEnabled(true);//是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
                    //设置可以支持缩放
                    webSettings.setSupportZoom(true);

                    //设置网页缓存模式为cache模式
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    //如果HTML中有视频标签，就需要以下设置
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                    // The introduction HTML is first rewritten by getNewContent so images fit the
                    // width, then loaded with no base URL.
                    webView.loadDataWithBaseURL(null, getNewContent(demand.getIntroduce()), "text/html", "UTF-8", null);

                    // The same default image is shown while the cover loads and when it fails to
                    // load.
                    RequestOptions placeholder = new RequestOptions().placeholder(R.mipmap.ic_health_room_def).error(R.mipmap.ic_health_room_def);
                    Glide.with(getApplicationContext()).load(AppUtils.loadUrl(demand.getHeadImg())).apply(placeholder).into(iv_headImg);
                    break;
                case GetPL:
                    // A first-page load replaces the list and updates the tab title with the total
                    // count, e.g. "互动评论(12)".
                    tv_pinglun.setText("互动评论(" + count + ")");
                    adapter.setData(interactiveList);
                    break;
                case GetPLMore:
                    // A later page is appended, so earlier comments stay in place.
                    adapter.addData(interactiveList);
                    break;
                case updateCancelSuccess:

                    break;
                case discussSuccess:
                    // After a comment is posted, the draft is cleared and the list reloads from
                    // page 1, which replaces the shown comments through GetPL.
                    discussStr = "";
                    page = 1;
                    queryPageComment(page, size, false);
                    break;
                case detailSuccess:
                    tv_doc_name.setText(FormatUtils.checkEmpty(doctorDetail.getDoctorName()) + "  " + FormatUtils.checkEmpty(doctorDetail.getTitle()));
                    tv_hospital.setText(FormatUtils.checkEmpty(doctorDetail.getHospitalName()) + " " + FormatUtils.checkEmpty(doctorDetail.getDeptType()));
                    tv_doctorGood.setText("擅长：" + FormatUtils.checkEmpty(doctorDetail.getDoctorGood()));

                    // Doctor avatar is cropped to a circle, with a fixed default used while
                    // loading and on error.
                    RequestOptions avatarOptions = new RequestOptions().placeholder(R.drawable.ic_doc_h_d).error(R.drawable.ic_doc_h_d)
                            .centerCrop().circleCrop();
                    Glide.with(getApplicationContext()).load(AppUtils.loadUrl(doctorDetail.getDoctorIcon())).apply(avatarOptions).into(iv_doc_header);
                    break;
                case orderPay:
                    // The pay page receives the order number under the key "code".
                    Bundle bundle = new Bundle();
                    bundle.putString("code", orderNumber);
                    ARouterUtils.navigation("/wxpersonal/PayActivity", bundle);
                    break;
                case RoomInfo:
                    // The live stream URL and chat room id come from addRoom's reply; with no URL
                    // the preview is shown instead of the player.
                    mVideoPath = chatRoom.getHttpPullUrl();
                    chatRoomId = chatRoom.getChatRoomId();

                    ll_menu_im.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(mVideoPath)) {
                        rl_play.setVisibility(View.GONE);
                        rl_preview.setVisibility(View.VISIBLE);
                    } else {
                        rl_play.setVisibility(View.VISIBLE);
                        rl_preview.setVisibility(View.GONE);
                        initPlayerLive();
                    }
                    break;
                case LectureSuccess:
                    // mVideoPath was set by findLecture just before this message; an empty path
                    // keeps the preview visible and no player is built.
                    if (TextUtils.isEmpty(mVideoPath)) {
                        rl_play.setVisibility(View.GONE);
                        rl_preview.setVisibility(View.VISIBLE);
                    } else {
                        rl_play.setVisibility(View.VISIBLE);
                        rl_preview.setVisibility(View.GONE);
                        initPlayer();
                    }
                    break;
                case AddRoom:
                    // Both requests are sent together; getHistory reads chatRoomId as it stands
                    // when it is called, before addRoom's reply arrives.
                    addRoom();
                    getHistory(1, 10);
                    break;
                case MSG_HISTORY_0:
                    // A first history page replaces the chat list; an empty object leaves the list
                    // as it was.
                    if (history.getObject() != null) {
                        adapter_his.setData(history.getObject().getList());
                        if (adapter_his.getItemCount() > 0 && history.getObject().getList().size() > 0) {
                            lastId = (history.getObject().getList().get(adapter_his.getItemCount() - 1)).getRoomWordsId();
                        }
                    }
                    break;
                case LV_SCROLL_BOTTOM: // 滚动到底部
                    // Sent 200 ms after a first history page or an incoming message, so the list
                    // jumps to its newest entry after the data is in.
                    recyclerView.scrollToPosition(adapter_his.getBottomDataPosition());
                    adapter.notifyDataSetChanged();
                    break;
                case LV_SCROLL_POS: // 滚动到新加载记录的位置
                    // After older records are prepended, scrolling to the size of the loaded page
                    // puts the view just below the new block.
                    recyclerView.scrollToPosition(history.getObject().getList().size());
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_HISTORY_1:
                    // Ends the pull-to-refresh animation even when the page has no object, then
                    // prepends the older records.
                    refreshLayout.finishRefresh();
                    if (history.getObject() != null) {
                        adapter_his.addHeaderData(history.getObject().getList());
                    }
                    break;
            }
            return true;
        }
    });

    private SmartRefreshLayout refreshLayout;

    /**
     * Returns true on API levels below 23 or when all five permissions are already granted.
     * Otherwise it asks for just the missing ones under WRITE_PERMISSION_REQ_CODE and returns
     * false, and player setup then continues in onRequestPermissionsResult.
     */
    private boolean checkPublishPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permission = new ArrayList<>();
            // Compares against 0, the value of PackageManager.PERMISSION_GRANTED.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
                permission.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != 0) {
                permission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permission.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permission.toArray(new String[0]),
                        WRITE_PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_PERMISSION_REQ_CODE:
                // The player SDK is set up whether or not the user granted anything; bPermission
                // becomes true only when every requested permission was granted.
                initPlayerSdk();
                for (int ret : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED != ret) {
                        return;
                    }
                }
                bPermission = true;
                break;
        }
    }

    private boolean bPermission = false;
    private boolean playerSdkReady = false;
    /**
     * Request code that links checkPublishPermission to onRequestPermissionsResult.
     */
    private final int WRITE_PERMISSION_REQ_CODE = 100;
    /**
     * page and size control comment paging; page goes up on "more" and returns to 1 after a new
     * comment is posted.
     */
    private int page = 1; // 初始化页码
    private int size = 5; // 每页条数

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent() != null) {
            lectureId = getIntent().getExtras().getLong("id");
            doctorId = getIntent().getExtras().getLong("doctorId");
            lectureType = getIntent().getExtras().getInt("lectureType");
            liveForm = getIntent().getExtras().getInt("liveForm", -1);
        }

        // Assigns and tests in one step: when permissions are already present the SDK is set up
        // now; otherwise it is set up later from the permission callback.
        if (bPermission = checkPublishPermission()) {
            initPlayerSdk();
        }
        registerObservers(true);

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        // The portrait player height is saved before any fullscreen change so
        // mSetPlayerScaleListener can restore it.
        playHeight = rl_play.getLayoutParams().height;

        // Vertical scrolling is disabled so the comment list does not scroll on its own inside its
        // page.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new InteractiveRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);

        tv_more.setOnClickListener(v -> {
            // Loads the next page only if more comments exist: with count 12, page 2 and size 5,
            // 12 > 10 loads page 3; with count 10 the toast is shown and page stays the same.
            if (count > page * size) {
                queryPageComment(++page, size, true);
            } else {
                Toast.makeText(this, "暂无更多数据", Toast.LENGTH_SHORT).show();
            }
        });

        // Three tabs (introduction, comments, chat) share one pattern: highlight the chosen label
        // and underline, show its panel and hide the other two. The chat input only shows on the
        // chat tab.
        ll_menu_left.setOnClickListener(v -> {
            tv_im.setTextColor(getResources().getColor(R.color.font_666));
            tv_menu_js.setTextColor(getResources().getColor(R.color.green_26c));
            view_sj.setBackgroundColor(getResources().getColor(R.color.green_26c));
            tv_pinglun.setTextColor(getResources().getColor(R.color.font_666));

            view_sj.setVisibility(View.VISIBLE);
            view_pl.setVisibility(View.GONE);
            ll_left.setVisibility(View.VISIBLE);
            ll_right.setVisibility(View.GONE);

            view_im.setVisibility(View.GONE);
            ll_im.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        });

        ll_menu_right.setOnClickListener(v -> {
            tv_im.setTextColor(getResources().getColor(R.color.font_666));
            tv_menu_js.setTextColor(getResources().getColor(R.color.font_666));
            tv_pinglun.setTextColor(getResources().getColor(R.color.green_26c));
            view_pl.setBackgroundColor(getResources().getColor(R.color.green_26c));

            view_pl.setVisibility(View.VISIBLE);
            view_sj.setVisibility(View.GONE);
            ll_left.setVisibility(View.GONE);
            view_im.setVisibility(View.GONE);
            ll_right.setVisibility(View.VISIBLE);

            ll_im.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        });

        ll_menu_im.setOnClickListener(v -> {
            tv_im.setTextColor(getResources().getColor(R.color.green_26c));
            tv_menu_js.setTextColor(getResources().getColor(R.color.font_666));
            tv_pinglun.setTextColor(getResources().getColor(R.color.font_666));
            view_im.setBackgroundColor(getResources().getColor(R.color.green_26c));

            view_pl.setVisibility(View.GONE);
            view_sj.setVisibility(View.GONE);
            ll_left.setVisibility(View.GONE);
            ll_right.setVisibility(View.GONE);

            ll_im.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            view_im.setVisibility(View.VISIBLE);
            // Selecting the chat tab always reloads the first history page.
            getHistory(1, 10);
        });

        ll_share.setOnClickListener(v -> {
            if (demand == null) return;
            Intent intent = new Intent();
            intent.putExtra("demand", demand);
            intent.setClass(this, ShareLBActivity.class);
            startActivity(intent);
        });
        // Ignored until queryDemandInfo has filled demand.
        ll_shoucang.setOnClickListener(v -> {
            if (demand == null) return;
            operate(demand.getId());
        });

        btn_go.setOnClickListener(v -> {
            // The button text works as the purchase state: findLecture writes "购买" or "已购买", and
            // only the first starts an order.
            if ("购买".equals(btn_go.getText().toString())){
                createOrder();
            }
        });
        // The title-bar action opens the input dialog in comment mode (type 0).
        tv_right.setOnClickListener(v -> TipDialog(this, 0));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Starts or stops playback on phone state changes; releasePlayer or onDestroy removes this
        // observer again.
        PhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, true);
        // Must run before the lectureType check and the texture click listener below, since it
        // binds mPauseButton, mProgressBar, mEndTime and textureView.
        findViews();

        // Live lectures hide pause, seek and total time because there is nothing to seek, and they
        // show the share button.
        if (lectureType == 1) {
            mPauseButton.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mEndTime.setVisibility(View.INVISIBLE);
            ll_share.setVisibility(View.VISIBLE);
        }

        // Tapping the video shows or hides the control bar.
        textureView.setOnClickListener(v->{
            if (player_control_layout.getVisibility() == View.GONE) {
                player_control_layout.setVisibility(View.VISIBLE);
            } else {
                player_control_layout.setVisibility(View.GONE);
            }
        });

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        // The keyboard send action posts the text straight to the chat room; other
                        // actions are left to the default handling.
                        sendMsg(et_input.getText().toString());
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        // Tapping the inline chat field opens the input dialog in chat mode (type 1).
        et_input.setOnClickListener(v -> TipDialog(this, 1));

        // Lecture info, first comment page and doctor details are requested in parallel; the
        // purchase check runs separately from onResume.
        queryDemandInfo();
        queryPageComment(page, size, false);
        getDetail(doctorId);

    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    protected int bindLayout() {
        return R.layout.wxonline_activity_health_class;
    }

    @Override
    protected void initView() {
        ll_title = findViewById(R.id.ll_title);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("讲堂详情");
        tv_right = findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("评论");
        iv_headImg = findViewById(R.id.iv_headImg);
        tv_tit = findViewById(R.id.tv_tit);
        iv_doc_header = findViewById(R.id.iv_doc_header);
        ll_menu_left = findViewById(R.id.ll_menu_left);
        ll_menu_right = findViewById(R.id.ll_menu_right);
        ll_menu_im = findViewById(R.id.ll_menu_im);
        ll_im = findViewById(R.id.ll_im);

        edit = findViewById(R.id.edit);
        view_im = findViewById(R.id.view_im);

        tv_im = findViewById(R.id.tv_im);
        tv_menu_js = findViewById(R.id.tv_menu_js);
        view_sj = findViewById(R.id.view_sj);
        view_pl = findViewById(R.id.view_pl);
        tv_doc_name = findViewById(R.id.tv_doc_name);
        tv_hospital = findViewById(R.id.tv_hospital);
        tv_doctorGood = findViewById(R.id.tv_doctorGood);
        tv_introduce = findViewById(R.id.tv_introduce);
        ll_shoucang = findViewById(R.id.ll_shoucang);
        iv_shoucang = findViewById(R.id.iv_shoucang);
        ll_share = findViewById(R.id.ll_share);
        tv_pinglun = findViewById(R.id.tv_pinglun);
        ll_left = findViewById(R.id.ll_left);
        ll_right = findViewById(R.id.ll_right);
        tv_more = findViewById(R.id.tv_more);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        player_control_layout = findViewById(R.id.player_control_layout);
        rl_play = findViewById(R.id.rl_play);
        rl_preview = findViewById(R.id.rl_preview);
        webView = findViewById(R.id.webView);
        btn_go = findViewById(R.id.btn_go);
        recyclerView = findViewById(R.id.recyclerView);

        refreshLayout = findViewById(R.id.refreshLayout);
        et_input = findViewById(R.id.et_input);
        initRecycleView();
    }

    /**
     * The chat list gets its own vertical manager. Glide requests are paused while the list
     * scrolls and resumed once it is idle again.
     */
    private void initRecycleView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.requestDisallowInterceptTouchEvent(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(HealthClassInfoActivity.this).resumeRequests();
                } else {
                    Glide.with(HealthClassInfoActivity.this).pauseRequests();
                }
            }
        });
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        adapter_his = new LiveRcyAdapter(this);
        recyclerView.setAdapter(adapter_his);
    }

    private void queryDemandInfo() {
        // Fetches the lecture. code 1 puts the decoded "object" back into the reply and parses it
        // into LectureRoom, 401 forces a new login, and any other code shows the server's message.
        // Parse errors are printed and the page stays empty.
        JsonObject body = new JsonObject();
        body.addProperty("id", lectureId);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.findLectureDemandById);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();

                            if (code == 1) {
                                jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                                demand = GsonUtils.toBean(jsonObject, "object", LectureRoom.class);
                                HealthClassInfoActivity.this.handler.sendEmptyMessage(GetSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();
                                Toast.makeText(HealthClassInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getDetail(Long doctorId) {
        // Fetches the doctor shown on the page. Unlike queryDemandInfo, the decoded object itself
        // is parsed into DoctorDetail, and a failure message is shown only when the reply has one.
        JsonObject body = new JsonObject();
        body.addProperty("doctorId", doctorId);

        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.findDoctorById);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            LogUtils.printJson("-->", response.body(), "detail");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();

                            if (code == 1) {
                                jsonObject = EncryptUtils.deObject(jsonObject, "object");
                                doctorDetail = GsonUtils.JsonObjectToBean(jsonObject, DoctorDetail.class);
                                HealthClassInfoActivity.this.handler.sendEmptyMessage(detailSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                if (jsonObject.has("message")) {
                                    ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 是否有权限
    private void findLecture() {
        // Asks whether the user has bought this lecture. The inner code 0 shows the buy button; 3
        // marks it bought and starts playback: an on-demand lecture takes the "url" field as
        // mVideoPath, and a live one joins the room through AddRoom. The loading dialog closes in
        // onFinish, whatever the result.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("opsId", lectureId);
        body.addProperty("lectureType", lectureType);
        // liveForm is optional in the request and sent only when the intent carried it.
        if (liveForm != -1) {
            body.addProperty("liveForm", liveForm);
        }
        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.findLectureByOrder);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();

                            if (code == 1) {
                                jsonObject = EncryptUtils.deObject(jsonObject, "object");

                                int buyStatus = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                                if (buyStatus == 0) {
                                    btn_go.setText("购买");
                                    btn_go.setBackgroundColor(getResources().getColor(R.color.green_26c));
                                } else if (buyStatus == 3) {
                                    btn_go.setText("已购买");
                                    btn_go.setBackgroundColor(getResources().getColor(R.color.gery_e5));
                                    if (lectureType == 0) {
                                        mVideoPath = GsonUtils.getKeyValue(jsonObject, "url").getAsString();
                                        HealthClassInfoActivity.this.handler.sendEmptyMessage(LectureSuccess);
                                    } else {
                                        HealthClassInfoActivity.this.handler.sendEmptyMessage(AddRoom);
                                    }
                                }
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();

                    }
                });
    }

    private void updateComment(String content, Long id) {
        // Posts a comment for the lecture; on success discussSuccess clears the draft and reloads
        // the comment list from page 1.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("lectureDemandId", id);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.insertDemandComment).setBody(body);

        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();

                            if (code == 1) {
                                HealthClassInfoActivity.this.handler.sendEmptyMessage(discussSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();

                    }
                });
    }

    private void queryPageComment(int Page, int Size, boolean isMore) {
        // Loads one page of comments for the lecture. count is refreshed on every page, and a
        // reply without "list" gives an empty list. isMore decides whether the result is appended
        // (GetPLMore) or replaces the list (GetPL).
        JsonObject body = new JsonObject();
        body.addProperty("lectureDemandId", lectureId);
        body.addProperty("pageNo", Page);
        body.addProperty("pageSize", Size);

        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.pageList);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();

                            if (code == 1) {
                                jsonObject = EncryptUtils.deObject(jsonObject, "object");
                                count = GsonUtils.getKeyValue(jsonObject, "count").getAsInt();
                                if (jsonObject.has("list")) {
                                    JsonArray interactiveArray = GsonUtils.getKeyValue(jsonObject, "list").getAsJsonArray();
                                    interactiveList = GsonUtils.JsonArrayToListBean(interactiveArray, Interactive.class);
                                } else {
                                    interactiveList = new ArrayList<>();
                                }
                                if (isMore) {
                                    HealthClassInfoActivity.this.handler.sendEmptyMessage(GetPLMore);
                                } else {
                                    HealthClassInfoActivity.this.handler.sendEmptyMessage(GetPL);
                                }
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void createOrder() {
        // Creates an order for the lecture. When the decoded object's code is 2 the order needs
        // payment and the pay page opens with orderNumber; any other inner code goes straight to
        // interIm with that order number.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("opsId", lectureId);
        body.addProperty("lectureType", lectureType);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.lectureCreateOrder);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            LogUtils.printJson("-->", response.body(), "创建订单");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            String message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();

                            if (code == 1) {
                                if (jsonObject.has("object")) {
                                    jsonObject = EncryptUtils.deObject(jsonObject, "object");
                                    orderNumber = GsonUtils.getKeyValue(jsonObject, "orderNumber").getAsString();
                                    if (GsonUtils.getKeyValue(jsonObject, "code").getAsInt() == 2) {
                                        handler.sendEmptyMessage(HealthClassInfoActivity.orderPay);
                                    } else {
                                        interIm();
                                    }
                                }
                            } else if (code == 2 || code == 3) {
                                ToastUtils.showShortToastSafe(message);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();

                    }
                });
    }

    private void interIm() {
        // Reports the order number to the server; success sends AddRoom, so the room is joined and
        // the live player can start.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("orderNumber", orderNumber);

        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.interimCallback);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            String message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();

                            if (code == 1) {
                                handler.sendEmptyMessage(HealthClassInfoActivity.AddRoom);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();

                    }
                });
    }

    /**
     * Room data from addRoom; the RoomInfo case reads its pull URL and room id.
     */
    private ChatRoom chatRoom;

    private void addRoom() {
        // Joins the chat room for this lecture and parses the reply into chatRoom, which the
        // RoomInfo case turns into mVideoPath, chatRoomId and a live player.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("demandId", lectureId);

        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.addRoomById);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            String message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();

                            if (code == 1) {
                                jsonObject = EncryptUtils.deObject(jsonObject, "object");
                                chatRoom = GsonUtils.JsonObjectToBean(jsonObject, ChatRoom.class);
                                handler.sendEmptyMessage(RoomInfo);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();

                    }
                });
    }

    private void operate(long id) {
        // Toggles the collect state on the server. On code 1 the local flag and icon flip without
        // re-reading the server state. The loading dialog is closed as soon as a reply arrives.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("opsId", id);
        body.addProperty("lectureType", lectureType);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.collectOrdelete);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        closeLoadingDialog();

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                hasCollection = !hasCollection;
                                iv_shoucang.setImageResource(hasCollection ? R.mipmap.ic_shoucang_p : R.mipmap.ic_shoucang);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        closeLoadingDialog();
                    }
                });
    }

    private void findStatus(long id) {
        // Reads the collect state for the lecture: collectStatus 1 means collected and any other
        // value means not collected, and the icon follows.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("opsId", id);
        body.addProperty("lectureType", lectureType);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.findLectureStatus);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        closeLoadingDialog();

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                jsonObject = EncryptUtils.deObject(jsonObject, "object");
                                int collectStatus = GsonUtils.getKeyValue(jsonObject, "collectStatus").getAsInt();
                                if (collectStatus == 1) {
                                    hasCollection = true;
                                } else {
                                    hasCollection = false;
                                }
                                iv_shoucang.setImageResource(collectStatus == 1 ? R.mipmap.ic_shoucang_p : R.mipmap.ic_shoucang);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        closeLoadingDialog();
                    }
                });
    }

    /**
     * Chat room id taken from addRoom's reply; getHistory, sendMsg and incoming messages use it.
     */
    private long chatRoomId;

    private void getHistory(int pageNo, int pageSize) {
        // Loads one page of chat history for the room. A first page replaces the list and scrolls
        // to the bottom; later pages are prepended and scroll to the seam.
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.append("pageNo", pageNo);
        builder.append("pageSize", pageSize);
        builder.append("chatRoomMemberId", doctorId);
        builder.append("memberType", 1);
        builder.append("chatRoomId", chatRoomId);

        if (pageNo > 1 && lastId > 0) builder.append("roomWordsId", lastId);

        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findChatRoomPage).setBody(builder.get());
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            LogUtils.printJson("--->", response.body(), "History");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            String message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();
                            if (code == 1) {
                                jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                                history = GsonUtils.JsonObjectToBean(jsonObject, TeamHistory.class);
                                // Each data message is followed by a scroll message delayed 200
                                // ms, so the scroll runs after the list has changed.
                                if (pageNo > 1) {
                                    HealthClassInfoActivity.this.handler.sendEmptyMessage(MSG_HISTORY_1);
                                    HealthClassInfoActivity.this.handler.sendEmptyMessageDelayed(LV_SCROLL_POS, 200);
                                } else {
                                    HealthClassInfoActivity.this.handler.sendEmptyMessage(MSG_HISTORY_0);
                                    HealthClassInfoActivity.this.handler.sendEmptyMessageDelayed(LV_SCROLL_BOTTOM, 200);
                                }
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void sendMsg(String content) {
        // Sends a text message (msgType 0) to the room; on success the inline field and the chat
        // draft are cleared.
        JsonObject body = new JsonObject();
        body.addProperty("body", content);
        body.addProperty("msgType", 0);
        body.addProperty("chatRoomId", chatRoomId);

        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.sendMessage).setBody(body);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                et_input.setText("");
                                sendStr = "";
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Turns incoming chat messages into list rows. Only the first message of each batch is used,
     * and only if its attachment JSON contains "msgType".
     */
    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            TeamBodyBean bean = new TeamBodyBean();

            IMMessage message = messages.get(0);
            TeamBodyBean attachment;
            try {
                if (!message.getAttachment().toJson(true).contains("msgType")) return;
                // The attachment is parsed once to copy member, type and visibility fields; its
                // raw JSON is kept as the row body.
                attachment = GsonUtils.JsonObjectToBean(GsonUtils.getRootJsonObject(message.getAttachment().toJson(true)), TeamBodyBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            bean.setBody(message.getAttachment().toJson(true));
            bean.setChatRoomId(chatRoomId);
            bean.setChatRoomMemberId(attachment.getChatRoomMemberId());
            bean.setMsgType(attachment.getMsgType());
            bean.setMemberType(attachment.getMemberType());
            bean.setSeeType(attachment.getSeeType());
            adapter_his.addItemData(bean);
            // Scrolls to the newest row after the adapter has had 200 ms to add it.
            handler.sendEmptyMessageDelayed(LV_SCROLL_BOTTOM, 200);
        }
    };

    /**
     * 注册或注销聊天室消息接收观察者
     *
     * @param register true 注册，false 注销
     */
    private void registerObservers(boolean register) {
        // Registered in doBusiness and removed in onDestroy, so messages stop reaching adapter_his
        // once the activity is gone.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    /**
     * Drafts kept between dialog openings: discussStr fills comment mode, sendStr fills chat mode.
     */
    private String discussStr = "";
    private String sendStr = "";

    private void TipDialog(Context context, int type) {
        // One dialog instance is reused; a new content view is inflated and attached on every
        // call.
        if (alertDialog == null)
            alertDialog = new AlertDialog.Builder(context).create();
        View inflate = LayoutInflater.from(context).inflate(R.layout.wxonline_pinglun_dialog_layout, null);
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(inflate);
        // Window settings are applied after show(), pinning the dialog full-width at the bottom
        // and keeping the keyboard up.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        EditText et_content = inflate.findViewById(R.id.et_content);
        Button btn_send = inflate.findViewById(R.id.btn_send);
        // type 0 is comment mode and any other value is chat mode; the two differ in draft, hint
        // and the request sent.
        if (type == 0) {
            et_content.setText(discussStr);
            et_content.setHint("说两句");
        } else {
            et_content.setText(sendStr);
            et_content.setHint("跟大家聊聊");
        }

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is saved into the draft of the dialog's mode.
                if (type == 0) {
                    discussStr = s.toString();
                } else {
                    sendStr = s.toString();
                }
            }
        });
        btn_send.setOnClickListener(v -> {
            // Blank or whitespace-only text is ignored and the dialog stays open; otherwise the
            // trimmed text is sent.
            if (TextUtils.isEmpty(et_content.getText().toString().trim())) return;
            alertDialog.dismiss();
            if (type == 0) {
                updateComment(et_content.getText().toString().trim(), lectureId);
            } else {
                sendMsg(et_content.getText().toString().trim());
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The purchase check runs on every resume, so returning from the pay page updates the
        // button and can start playback. Players only resume if the user did not pause them.
        findLecture();
        if (player != null && !mPaused) {
            player.onActivityResume(false);
        }
        if (playerLive != null && !mPaused) {
            playerLive.onActivityResume(true);
        }
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        // With the default isPauseInBackground of true, enterBackgroundPlay does nothing, and both
        // players are just stopped with the activity.
        enterBackgroundPlay();
        if (player != null) {
            player.onActivityStop(false);
        }
        if (playerLive != null) {
            playerLive.onActivityStop(true);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // The player is released after finish() and before the default back handling.
        mBackPressed = true;
        finish();
        releasePlayer(lectureType);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // A second release after onBackPressed returns at releasePlayer's null check.
        releasePlayer(lectureType);
        registerObservers(false);
        mHandler.removeCallbacksAndMessages(null);
        PhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, false);
    }


    /**
     * Portrait height of the player area, used to leave fullscreen.
     */
    private int playHeight;

    protected void findViews() {
        // Binds the player controls and their listeners and starts the SHOW_PROGRESS loop; nothing
        // is played until initPlayer or initPlayerLive runs.
        textureView = findViewById(R.id.live_texture);

        mPlayToolbar = findViewById(R.id.play_toolbar);
        mPlayBack = findViewById(R.id.player_exit);
        mPlayBack.getBackground().setAlpha(0);

        mFileName = findViewById(R.id.file_name);
        mAudioRemind = findViewById(R.id.audio_remind);
        // The audio indicator shows only for the "localaudio" media type; the default
        // "videoondemand" hides it.
        if (mMediaType != null && mMediaType.equals("localaudio")) {
            mAudioRemind.setVisibility(View.VISIBLE);
        } else {
            mAudioRemind.setVisibility(View.INVISIBLE);
        }

        mBuffer = findViewById(R.id.buffering_prompt);
        mPauseButton = findViewById(R.id.mediacontroller_play_pause);
        mPauseButton.setImageResource(R.mipmap.nemediacontroller_play);
        mPauseButton.setOnClickListener(mPauseListener);
        mPlayBack.setOnClickListener(mPlayBackOnClickListener);

        mSetPlayerScaleButton = findViewById(R.id.video_player_scale);
        mSnapshotButton = findViewById(R.id.snapShot);
        mMuteButton = findViewById(R.id.video_player_mute);
        mMuteButton.setOnClickListener(mMuteListener);

        mProgressBar = findViewById(R.id.mediacontroller_seekbar);
        mProgressBar.setOnSeekBarChangeListener(mProgressSeekListener);

        mEndTime = findViewById(R.id.mediacontroller_time_total);
        mEndTime.setText("--:--:--");
        mCurrentTime = findViewById(R.id.mediacontroller_time_current);
        mCurrentTime.setText("--:--:--");
        // Starts the progress loop right away; it keeps ticking once per second until a player
        // appears.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        mSnapshotButton = findViewById(R.id.snapShot);
        mSnapshotButton.setOnClickListener(mSnapShotListener);

        mSetPlayerScaleButton.setOnClickListener(mSetPlayerScaleListener);
    }


    private void initPlayer() {
        // Builds the on-demand player once, with anti-jitter buffering. The null check keeps the
        // repeated LectureSuccess messages sent from onResume from building a second player.
        VideoOptions options = new VideoOptions();
        options.hardwareDecode = mHardware; // 硬件解码默认关闭软解码
        options.isPlayLongTimeBackground = !isPauseInBackground;
        options.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;

        if (player == null && playerSdkReady) {
            player = PlayerManager.buildVodPlayer(this, mVideoPath, options);
            intentToStartBackgroundPlay();
            // The observer is registered inside start() before playback begins, and the render
            // view is attached afterwards.
            start();
            // The texture view is used whenever surfaceView is null.
            if (surfaceView == null) {// 设置AdvanceTextureView作为SDK的渲染View
                player.setupRenderView(textureView, VideoScaleMode.FIT); // 视频渲染区域拉伸模式 fit填充
            } else { // 设置AdvanceSurfaceView作为SDK的渲染View
                player.setupRenderView(surfaceView, VideoScaleMode.FIT);
            }
        }
    }

    private void initPlayerLive() {
        // Builds the live player from the room's pull URL with low-latency buffering, registers
        // its observer and starts it before attaching the render view. The player built on an
        // earlier resume is kept.
        if (playerLive != null || !playerSdkReady) return;
        VideoOptions options = new VideoOptions();
        options.hardwareDecode = mHardware; // 硬件解码默认关闭软解码
        options.isPlayLongTimeBackground = !isPauseInBackground;
        options.bufferStrategy = VideoBufferStrategy.LOW_LATENCY;

        playerLive = PlayerManager.buildLivePlayer(this, mVideoPath, options);

        intentToStartBackgroundPlay();
        startLive();
        if (surfaceView == null) {// 设置AdvanceTextureView作为SDK的渲染View
            playerLive.setupRenderView(textureView, VideoScaleMode.FIT);
        } else { // 设置AdvanceSurfaceView作为SDK的渲染View
            playerLive.setupRenderView(surfaceView, VideoScaleMode.FIT);
        }
    }

    private void initPlayerSdk() {
        // Sets up the player SDK; it must run before any buildVodPlayer or buildLivePlayer call.
        // It is reached from doBusiness or from the permission callback.
        SDKOptions option = new SDKOptions();
        option.supportDecodeListener = mOnSupportDecodeListener;
        option.privateConfig = new NEPlayerConfig();

        PlayerManager.init(this, option);
        playerSdkReady = true;
        SDKInfo sdkInfo = PlayerManager.getSDKInfo(this);
        Log.i(TAG, "NESDKInfo:version" + sdkInfo.version + ",deviceId:" + sdkInfo.deviceId);
    }

    /**
     * 设置播放器名称
     */
    public void setFileName(String fileName) {
        mTitle = fileName;
        if (mFileName != null) {
            mFileName.setText(mTitle);
        }
        mFileName.setGravity(Gravity.CENTER);
    }

    /**
     * Callbacks from the on-demand player: buffering toggles the spinner, buffer percent feeds the
     * seek bar's secondary progress, and errors show a toast or a blocking dialog.
     */
    private VodPlayerObserver playerObserver = new VodPlayerObserver() {
        @Override
        public void onSeekCompleted() {
            LogUtil.i(TAG, "onSeekCompleted");
            // Restarts the progress loop one second after a seek, since onStartTrackingTouch
            // removed it.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }

        @Override
        public void onPrepared(MediaInfo mediaInfo) {
            // Kept for getSnapshot, which reads the decoder mode from it.
            HealthClassInfoActivity.this.mediaInfo = mediaInfo;
        }

        @Override
        public void onError(int what, int extra) {
            mBuffer.setVisibility(View.INVISIBLE);
            // -10001 only shows a toast; every other code opens a non-cancelable dialog whose text
            // is chosen by code and always ends with the numeric code.
            if (what == -10001) {
                ToastUtils.showShortToastSafe("视频解析出错");
            } else {

                final AlertDialog alertDialog = new AlertDialog.Builder(HealthClassInfoActivity.this, R.style.dialog_version).create();
                View v = LayoutInflater.from(HealthClassInfoActivity.this).inflate(R.layout.wxonline_lecture_err_dialog_layout, null);
                alertDialog.setCancelable(false);
                alertDialog.show();
                alertDialog.setContentView(v);

                TextView tv_dialog_title = v.findViewById(R.id.tv_dialog_title);
                TextView tv_dialog_content = v.findViewById(R.id.tv_dialog_content);
                Button btn_ok = v.findViewById(R.id.btn_ok);
                Button btn_fresh = v.findViewById(R.id.btn_fresh);

                tv_dialog_title.setText("播放错误");
                tv_dialog_content.setMovementMethod(ScrollingMovementMethod.getInstance());
                StringBuffer stringBuffer = new StringBuffer();
                if (what == -1001) {
                    stringBuffer.append("视频资源异常");
                } else if (what == -1005) {
                    stringBuffer.append("网络较差，请刷新重试");
                } else if (what == -10000) {
                    stringBuffer.append("路径错误");
                } else {
                    stringBuffer.append("请求超时");
                }
                // For example, what = -1005 produces "网络较差，请刷新重试(错误码：-1005)".
                tv_dialog_content.setText(stringBuffer.append("(").append("错误码：" + what).append(")").toString());

                btn_ok.setOnClickListener(v1 -> alertDialog.dismiss());
            }
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onVideoDecoderOpen(int delay) {

        }

        @Override
        public void onBufferingStart() {
            mBuffer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            mBuffer.setVisibility(View.GONE);
        }

        @Override
        public void onBuffering(int percent) {
            LogUtil.d(TAG, "缓冲中..." + percent + "%");
            // The SDK's buffer percent is used as is, matching the seek bar's range of 0 to 100.
            mProgressBar.setSecondaryProgress(percent);
        }

        @Override
        public void onAudioVideoUnsync() {
            ToastUtils.showShortToastSafe("音视频不同步");
        }

        @Override
        public void onNetStateBad() {

        }

        @Override
        public void onHttpResponseInfo(int code, String rangeSize) {
            Log.i(TAG, "onHttpResponseInfo,code:" + code + " header:" + rangeSize);
        }

        @Override
        public void onFirstAudioRendered() {

        }

        @Override
        public void onFirstVideoRendered() {

        }

        @Override
        public void onPreparing() {

        }

        @Override
        public void onStateChanged(StateInfo stateInfo) {

        }

        @Override
        public void onCurrentPlayProgress(long position, long duration, float percent, long bufferPosition) {

        }

        @Override
        public void onDecryption(int errorCode) {

        }
    };

    /**
     * Callbacks from the live player; they mirror the on-demand observer's error and buffering
     * handling, with no progress bar.
     */
    private LivePlayerObserver livePlayerObserver = new LivePlayerObserver() {
        @Override
        public void onPreparing() {

        }

        @Override
        public void onPrepared(MediaInfo mediaInfo) {
            HealthClassInfoActivity.this.mediaInfo = mediaInfo;
        }

        @Override
        public void onError(int what, int extra) {
            mBuffer.setVisibility(View.INVISIBLE);
            if (what == -10001) {
                ToastUtils.showShortToastSafe("视频解析出错");
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(HealthClassInfoActivity.this, R.style.dialog_version).create();
                View v = LayoutInflater.from(HealthClassInfoActivity.this).inflate(R.layout.wxonline_lecture_err_dialog_layout, null);
                alertDialog.setCancelable(false);
                alertDialog.show();
                alertDialog.setContentView(v);

                TextView tv_dialog_title = v.findViewById(R.id.tv_dialog_title);
                TextView tv_dialog_content = v.findViewById(R.id.tv_dialog_content);
                Button btn_ok = v.findViewById(R.id.btn_ok);
                Button btn_fresh = v.findViewById(R.id.btn_fresh);

                tv_dialog_title.setText("播放错误");
                tv_dialog_content.setMovementMethod(ScrollingMovementMethod.getInstance());
                StringBuffer stringBuffer = new StringBuffer();
                if (what == -1001) {
                    stringBuffer.append("视频资源异常");
                } else if (what == -1005) {
                    stringBuffer.append("网络较差，请刷新重试");
                } else if (what == -10000) {
                    stringBuffer.append("路径错误");
                } else {
                    stringBuffer.append("请求超时");
                }
                tv_dialog_content.setText(stringBuffer.append("(").append("错误码：" + what).append(")").toString());

                btn_ok.setOnClickListener(v1 -> alertDialog.dismiss());
            }
        }

        @Override
        public void onBufferingStart() {
            mBuffer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            mBuffer.setVisibility(View.GONE);
        }

        @Override
        public void onBuffering(int percent) {
            Log.d(TAG, "缓冲中..." + percent + "%");
        }

        @Override
        public void onVideoDecoderOpen(int delay) {
        }

        @Override
        public void onFirstVideoRendered() {
        }

        @Override
        public void onFirstAudioRendered() {
        }

        @Override
        public void onStateChanged(StateInfo stateInfo) {
            // A cause code of -10103 in a state change shows a toast; other state changes are
            // ignored.
            if (stateInfo != null && stateInfo.getCauseCode() == -10103) {
                ToastUtils.showShortToastSafe("网络已断开");
            }
        }

        @Override
        public void onHttpResponseInfo(int code, String rangeSize) {
            Log.i(TAG, "onHttpResponseInfo,code:" + code + " header:" + rangeSize);
        }
    };

    private void start() {
        // The observer is registered before start so that preparing and error callbacks are not
        // missed.
        player.registerPlayerObserver(playerObserver, true);
        player.start();
    }

    private void startLive() {
        playerLive.registerPlayerObserver(livePlayerObserver, true);
        playerLive.start();
    }

    private void releasePlayer(int lectureType) {

        if (lectureType == 0) {
            if (player == null) return;
            LogUtil.i(TAG, "releasePlayer");

            player.registerPlayerObserver(playerObserver, false);
            PhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, false);
            player.setupRenderView(null, VideoScaleMode.NONE);
            textureView.releaseSurface();
            // textureView is nulled here, so after a release the tap listener and fullscreen
            // toggle no longer have a view to render into.
            textureView = null;
            player.stop();
            player = null;
        } else {
            if (playerLive == null) return;
            LogUtil.i(TAG, "releasePlayer");

            playerLive.registerPlayerObserver(livePlayerObserver, false);
            PhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, false);
            playerLive.setupRenderView(null, VideoScaleMode.NONE);
            textureView.releaseSurface();
            textureView = null;
            playerLive.stop();
            playerLive = null;
        }

        intentToStopBackgroundPlay();
        // Clears every pending SHOW_PROGRESS message, which ends the progress loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    private long setProgress() {
        // Updates the seek bar and both time labels from the on-demand player and returns the
        // position in ms, or 0 when there is no player.
        if (player == null) {
            return 0;
        }
        int position = (int) player.getCurrentPosition();
        int duration = (int) player.getDuration();
        if (mProgressBar != null) {
            if (duration > 0) {
                LogUtil.i(TAG, "setProgress,position:" + position + "duration:" + duration);
                // Computes percent with long arithmetic: position 30000 and duration 120000 give
                // 100 * 30000 / 120000 = 25.
                long pos = 100L * position / duration;
                mProgressBar.setProgress((int) pos);
            }
        }

        // An unknown or zero duration shows the "--:--:--" placeholder instead of a time.
        if (mEndTime != null && duration > 0) {
            mEndTime.setText(stringForTime(duration));
        } else {
            mEndTime.setText("--:--:--");
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    private static String stringForTime(long timeMs) {
        // Rounds to the nearest second and splits it into fields: 3725400 ms becomes 3725.9,
        // truncated to 3725 s, giving "01:02:05".
        int totalSeconds = (int) ((timeMs / 1000.0) + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format(Locale.CHINESE, "%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * The mute button is a toggle shared by both players; each tap flips the icon and mutes or
     * unmutes whichever player exists.
     */
    private boolean isMute = false;
    private View.OnClickListener mMuteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isMute) {
                mMuteButton.setImageResource(R.mipmap.nemediacontroller_mute01);
                if (player != null) {
                    player.setMute(true);
                }
                if (playerLive != null) {
                    playerLive.setMute(true);
                }
                isMute = true;
            } else {
                mMuteButton.setImageResource(R.mipmap.nemediacontroller_mute02);
                if (player != null) {
                    player.setMute(false);
                }
                if (playerLive != null) {
                    playerLive.setMute(false);
                }
                isMute = false;
            }
        }
    };

    private boolean mIsFullScreen = false;
    /**
     * Switches between portrait FIT and landscape FILL. The render view is detached first and
     * reattached with the new mode, the player area height swaps between playHeight and
     * MATCH_PARENT, and the title bar and status bar follow.
     */
    private View.OnClickListener mSetPlayerScaleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                player.setupRenderView(null, VideoScaleMode.NONE);
            }
            if (playerLive != null) {
                playerLive.setupRenderView(null, VideoScaleMode.NONE);
            }
            if (mIsFullScreen) {
                mSetPlayerScaleButton.setImageResource(R.mipmap.nemediacontroller_scale01);
                mIsFullScreen = false;
                if (player != null) {
                    player.setupRenderView(textureView, VideoScaleMode.FIT);
                }
                if (playerLive != null) {
                    playerLive.setupRenderView(textureView, VideoScaleMode.FIT);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup.LayoutParams layoutParams = rl_play.getLayoutParams();
                layoutParams.height = playHeight;
                rl_play.setLayoutParams(layoutParams);
                ll_title.setVisibility(View.VISIBLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                StatusBarUtil.setRootViewFitsSystemWindows(HealthClassInfoActivity.this, true);
                StatusBarUtil.setStatusBarDarkTheme(HealthClassInfoActivity.this, true);
            } else {
                mSetPlayerScaleButton.setImageResource(R.mipmap.nemediacontroller_scale02);
                mIsFullScreen = true;
                if (player != null) {
                    player.setupRenderView(textureView, VideoScaleMode.FILL);
                }
                if (playerLive != null) {
                    playerLive.setupRenderView(textureView, VideoScaleMode.FILL);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ViewGroup.LayoutParams layoutParams = rl_play.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rl_play.setLayoutParams(layoutParams);
                ll_title.setVisibility(View.GONE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                StatusBarUtil.setRootViewFitsSystemWindows(HealthClassInfoActivity.this, false);
                StatusBarUtil.setTranslucentStatus(HealthClassInfoActivity.this);
                StatusBarUtil.setStatusBarDarkTheme(HealthClassInfoActivity.this, false);
            }
        }
    };

    /**
     * Set when the user pauses; onResume leaves both players paused while it is true.
     */
    private boolean mPaused = false;
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until the on-demand player exists, and the play/pause state is taken
            // from it.
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                mPauseButton.setImageResource(R.mipmap.nemediacontroller_pause);
                if (player != null) {
                    player.pause();
                }
                if (playerLive != null) {
                    playerLive.stop();
                }
                mPaused = true;
            } else {
                mPauseButton.setImageResource(R.mipmap.nemediacontroller_play);
                if (player != null) {
                    player.start();
                }
                if (playerLive != null) {
                    playerLive.start();
                }
                mPaused = false;
            }
        }
    };

    public void getSnapshot() {
        if (mediaInfo == null) {
            Log.d(TAG, "mediaInfo is null,截图不成功");
            ToastUtils.showShortToastSafe("截图不成功");
            return;
        }
        // Frames decoded with "MediaCodec" are refused; snapshots need the software decoder's
        // output.
        if (mediaInfo.getVideoDecoderMode().equals("MediaCodec")) {
            Log.d(TAG, "hardware decoder unsupport snapshot");
            ToastUtils.showShortToastSafe("截图不支持硬件解码");
            return;
        }
        Bitmap bitmap = player != null ? player.getSnapshot() : playerLive.getSnapshot();
        // The name is built with a timestamp and a ".jpg" suffix, so the JPEG branch below is the
        // one taken, at quality 100.
        String fileName = "/sdcard/" + "Snapshot" + System.currentTimeMillis() + ".jpg";
        File f = new File(fileName);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);

            String imageType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            if (imageType.equals("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            } else if (imageType.equals("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            }
            fOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe("截图不成功");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShortToastSafe("截图不成功");
            return;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ToastUtils.showShortToastSafe("截图成功");
    }

    private boolean mHardware = false;
    private View.OnClickListener mSnapShotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Snapshots are refused for local audio and for hardware decoding, each with its own
            // toast; otherwise getSnapshot runs.
            if (mMediaType.equals("localaudio") || mHardware) {
                if (mMediaType.equals("localaudio")) {
                    ToastUtils.showShortToastSafe("音频播放不支持截图！");
                } else if (mHardware) {
                    ToastUtils.showShortToastSafe("硬件解码不支持截图！");
                }
            } else {
                getSnapshot();
            }
        }
    };

    private void intentToStartBackgroundPlay() {
        // Starts PlayerService only for software decoding with background play enabled; with the
        // default isPauseInBackground of true, no service is started.
        if (!mHardware) {
            if (!isPauseInBackground) {
                PlayerService.intentToStart(this);
            }
        }
    }

    private void intentToStopBackgroundPlay() {
        // Under the same conditions it stops the service and drops both player references.
        if (!mHardware && !isPauseInBackground) {
            PlayerService.intentToStop(this);
            player = null;
            playerLive = null;
        }
    }

    private void enterBackgroundPlay() {
        // Hands the on-demand player to PlayerService so it can keep playing after onStop.
        if (!mHardware && !isPauseInBackground) {
            PlayerService.setMediaPlayer(player);
        }
    }

    private void stopBackgroundPlay() {
        // Takes the player back from PlayerService under the same conditions.
        if (!mHardware && !isPauseInBackground) {
            PlayerService.setMediaPlayer(null);
        }
    }

    /**
     * true keeps playback tied to the activity; false lets PlayerService keep it alive, and
     * initPlayer passes the inverse to the SDK as isPlayLongTimeBackground.
     */
    protected boolean isPauseInBackground = true;
    private String mDecodeType = "software";
    private String mMediaType = "videoondemand";
    /**
     * Stream or file URL for the next player build, filled by findLecture or by RoomInfo.
     */
    protected String mVideoPath;
    private Uri mUri;

    private com.health.wxapp.online.nelive.receiver.Observer<Integer> localPhoneObserver = new com.health.wxapp.online.nelive.receiver.Observer<Integer>() {
        @Override
        public void onEvent(Integer phoneState) {
            // State 0 starts both players and 1 stops them; any other value is only logged.
            if (phoneState == 0) {
                if (player != null) {
                    player.start();
                }
                if (playerLive != null) {
                    playerLive.start();
                }
            } else if (phoneState == 1) {
                if (player != null) {
                    player.stop();
                }
                if (playerLive != null) {
                    playerLive.stop();
                }
            } else {
                Log.i(TAG, "localPhoneObserver onEvent " + phoneState);
            }
        }
    };

    private NELivePlayer.OnSupportDecodeListener mOnSupportDecodeListener = new NELivePlayer.OnSupportDecodeListener() {
        @Override
        public void onSupportDecode(boolean supportDecode) {
            // Only logs whether the device supports H265 hardware decoding; the decoder choice is
            // not changed.
            Log.d(TAG, "是否支持H265硬件解码 onSupportDecode isSupport:" + supportDecode);
        }
    };

    private NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String url, String header) {
            // Data uploads are sent by sendData, and its result is ignored because true is always
            // returned. Document uploads return HttpPostUtils' result.
            Log.d(TAG, "onDataUpload url:" + url + ", data:" + header);
            sendData(url, header);
            return true;
        }

        @Override
        public boolean onDocumentUpload(String url, Map<String, String> formParams, Map<String, String> files) {
            Log.d(TAG, "onDataUpload url:" + url + ", params:" + formParams + ",filepaths:" + files);
            HttpPostUtils postUtils = new HttpPostUtils(url, formParams, files);
            return postUtils.connPost();
        }
    };

    private boolean sendData(final String urlStr, final String data) {
        // Posts the given text as JSON with a 5000 ms connect timeout. Returns true only on HTTP
        // 200; any exception leaves retCode at 0 and so returns false.
        HttpURLConnection urlConnection = null;
        int retCode = 0;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.getOutputStream().write(data.getBytes());

            retCode = urlConnection.getResponseCode();
            if (retCode == HttpURLConnection.HTTP_OK) {
                Log.i(TAG, " sendData finished,data:" + data);
            } else {
                Log.i(TAG, " sendData, response: " + retCode);
            }
        } catch (IOException e) {
            Log.e(TAG, "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "sendData, recv code is error2: " + e.getMessage());
        }
        return (retCode == HttpURLConnection.HTTP_OK);
    }

    /**
     * 让html中的图片宽度自适应，解析失败时返回原内容
     */
    public static String getNewContent(String htmltext) {
        // Sets width="100%" and height="auto" on every img tag, so <img src="a.png" width="800">
        // becomes 100% wide. If parsing throws, the input is returned unchanged.
        try {
            Document doc = Jsoup.parse(htmltext);
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto");
            }
            return doc.toString();
        } catch (Exception e) {
            return htmltext;
        }
    }
}
