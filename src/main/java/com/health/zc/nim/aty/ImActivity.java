/*
 * Runs the doctor-side chat screen for a single consultation service. It reads the service and
 * patient details from the launching Intent and uses them to set the visibility of the input bar,
 * the accept/refuse bar and the end button. It then loads paged chat history, the patient's
 * messaging account id and the service start time from the backend. Every backend call posts an
 * encrypted ComJsonBean with the token header, and history results are handed to the Handler,
 * which fills the adapter and scrolls. The input panel is built only after getWyAccid finishes,
 * because MSG_WY_ACCID is posted from its onFinish. Live NIM messages are filtered by serviceId
 * and appended to the list.
 */
package com.health.zc.nim.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.TimeUtils;
import com.health.zc.commonlibrary.utils.Utils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.health.zc.nim.R;
import com.health.zc.nim.action.AVChatAction;
import com.health.zc.nim.action.DrugAction;
import com.health.zc.nim.action.ImageAction;
import com.health.zc.nim.action.MedicalCaseAction;
import com.health.zc.nim.action.PhotographAction;
import com.health.zc.nim.action.PropagandaEduAction;
import com.health.zc.nim.action.SpecialistAction;
import com.health.zc.nim.action.SuggestAction;
import com.health.zc.nim.adapter.ImRcyAdapter;
import com.health.zc.nim.bean.BodyBean;
import com.health.zc.nim.bean.History;
import com.health.zc.nim.config.MediaManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ModuleProxy so that the Container handed to InputPanel can call back here for
 * sending, expanding and collapsing the panel, and footer clicks.
 */
public class ImActivity extends BaseStatusAty implements ModuleProxy, View.OnClickListener {

    /**
     * The "what" codes for handler. The two history codes replace or prepend a page, the two
     * scroll codes run after a list change, MSG_WY_ACCID builds the input panel, and MSG_RUN_TIME
     * ticks the elapsed-time display once a second.
     */
    private static final int MSG_HISTORY_0 = 1001;
    private static final int LV_SCROLL_BOTTOM = 1002;
    private static final int MSG_HISTORY_1 = 1003;
    private static final int LV_SCROLL_POS = 1004;
    private static final int MSG_WY_ACCID = 1005;
    private static final int MSG_RUN_TIME = 1006;
    /**
     * Request code for ReasonListActivity. onActivityResult treats result code 100 with this code
     * as a refusal carrying a "reason" extra.
     */
    private static final int REQUEST_CODE = 1;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_h;
    private TextView tv_m;
    private TextView tv_s;
    private TextView tv_cancel;
    private TextView tv_accept;

    private FrameLayout frameStatus;
    private TextView tv_status;
    private TextView tv_time;

    private TextView tv_right;
    private RefreshLayout refreshLayout;
    private RecyclerView messageListView;
    private LinearLayout ll_input;
    private LinearLayout ll_jz;

    /**
     * Filled from Intent extras in initView. A missing extra becomes 0 (or null for memberName),
     * so serviceId 0 is then sent in every request.
     */
    private int serviceType;
    private long serviceId;
    private long memberId;
    private String memberName;
    private int gender;
    private int age;
    /**
     * A value of 1 hides the input bar and the end button in the status branches of initView.
     */
    private int complete;


    /**
     * Holds the most recently parsed history page. Each getHistory success overwrites it, and the
     * handler reads it later, so the handler cases always act on the latest page received.
     */
    private History history;
    private ImRcyAdapter adapter;
    private SessionCustomization customization;
    private InputPanel inputPanel;

    /**
     * Set by getWyAccid. If that request fails they keep 0 and null, and parseIntent is still
     * called with those values because MSG_WY_ACCID is posted from onFinish.
     */
    private int inquiryType;
    private String wyaccid;
    /**
     * Service start time in epoch milliseconds from findStartServiceTime; MSG_RUN_TIME subtracts
     * it from the current time.
     */
    private long time;

    /**
     * Every UI change driven by an OkGo callback goes through this Handler, created with the
     * thread's looper when the activity is constructed. Returning true marks each message as
     * consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_HISTORY_0:
                    // First page: the adapter's data is replaced. lastId becomes the id of the
                    // page-list entry at index itemCount-1 and serves as the chatId cursor for
                    // older pages.
                    if (history.getObject() != null) {
                        adapter.setData(history.getObject().getList());
                        if (adapter.getItemCount() > 0)
                            lastId = history.getObject().getList().get(adapter.getItemCount() - 1).getId();
                    }

                    break;
                case LV_SCROLL_BOTTOM:
                    messageListView.scrollToPosition(adapter.getBottomDataPosition());
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_HISTORY_1:
                    // Older page: the pull-to-refresh spinner is stopped first so it also ends
                    // when the response object is null, then the page is added at the head of the
                    // list.
                    refreshLayout.finishRefresh();
                    if (history.getObject() != null)
                        adapter.addHeaderData(history.getObject().getList());
                    break;
                case LV_SCROLL_POS:
                    // Scrolls to the index equal to the prepended page's size. For example, after
                    // 10 older messages are prepended, position 10 is the message that was on top
                    // before. A reply with no object prepended nothing, so nothing scrolls.
                    if (history.getObject() != null)
                        messageListView.scrollToPosition(history.getObject().getList().size());
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_WY_ACCID:
                    parseIntent(inquiryType, wyaccid);
                    break;
                case MSG_RUN_TIME:
                    // Splits the elapsed milliseconds into clock parts. For example, diff
                    // 3,725,000 gives second 3725, s 5, minute 62, m 2, h 1, shown as 01:02:05
                    // after padding to two digits.
                    long currentTime = new Date().getTime();
                    long diff = currentTime - time;
                    long millisecond = diff % 1000;
                    long second = diff / 1000;
                    int s = (int) (second % 60);
                    long minute = second / 60;
                    int m = (int) (minute % 60);
                    int h = (int) ((minute / 60) % 60);

                    tv_h.setText(FormatUtils.autoGenericCode(h + "", 2));
                    tv_m.setText(FormatUtils.autoGenericCode(m + "", 2));
                    tv_s.setText(FormatUtils.autoGenericCode(s + "", 2));

                    // Re-posts itself every second, so the timer keeps running until
                    // handler.removeMessages(MSG_RUN_TIME) is called.
                    handler.sendEmptyMessageDelayed(MSG_RUN_TIME, 1000);
                    break;
            }
            return true;
        }
    });
    /**
     * pageNo is pre-incremented by pull-to-refresh and reset to 1 in onResume; pageSize is the
     * page size sent with older-page requests.
     */
    private int pageSize = 10;
    private int pageNo = 1;
    private long lastId;
    /**
     * Consultation state. initView overwrites it from the Intent (default 0), and the status texts
     * show 0 as waiting, 1 as in progress and 2 as refused. getOperation sets it to 1 after an
     * accept.
     */
    private int singleStatus = -1;
    private int sign = -1;
    private int loginPatient = 0;
    /**
     * Passed to InputPanel.setRose when the panel is built.
     */
    private int loginDoctor = 1;

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return true;
    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }

    @Override
    protected int bindLayout() {
        return R.layout.nim_activity_im;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        ll_input = findViewById(R.id.messageActivityBottomLayout);
        ll_jz = findViewById(R.id.ll_jz);
        tv_h = findViewById(R.id.tv_h);
        tv_m = findViewById(R.id.tv_m);
        tv_s = findViewById(R.id.tv_s);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_accept = findViewById(R.id.tv_accept);

        refreshLayout = findViewById(R.id.refreshLayout);
        messageListView = findViewById(R.id.messageListView);

        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_accept.setOnClickListener(this);

        frameStatus = findViewById(R.id.team_notify_bar_panel);
        tv_status = findViewById(R.id.tv_status);
        tv_time = findViewById(R.id.tv_time);

        tv_right.setText("结束咨询");
        frameStatus.setOnClickListener(this);

        serviceType = getIntent().getIntExtra("serviceType", 0);
        serviceId = getIntent().getLongExtra("serviceId", 0);
        memberId = getIntent().getLongExtra("memberId", 0);
        memberName = getIntent().getStringExtra("memberName");
        gender = getIntent().getIntExtra("gender", 0);
        age = getIntent().getIntExtra("age", 0);
        complete = getIntent().getIntExtra("complete", 0);
        singleStatus = getIntent().getIntExtra("singleStatus", 0);

        // Only service types 0 to 4 change visibility here; any other type keeps the layout
        // defaults, apart from the sign switch below.
        switch (serviceType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                switch (singleStatus) {
                    // Waiting: only the accept/refuse bar (ll_jz) is shown. Input and the end
                    // button stay hidden until getOperation succeeds with status 1.
                    case 0:
                        ll_input.setVisibility(View.GONE);
                        ll_jz.setVisibility(View.VISIBLE);
                        tv_right.setVisibility(View.GONE);
                        tv_status.setText("待接诊");
                        break;
                    case 1:
                        ll_jz.setVisibility(View.GONE);
                        // In progress: a completed service hides the input, the end button and the
                        // time text; otherwise the doctor can chat and end the consultation.
                        if (complete == 1) {
                            tv_status.setText("已完成");
                            tv_time.setVisibility(View.GONE);
                            tv_right.setVisibility(View.GONE);
                            ll_input.setVisibility(View.GONE);
                        } else {
                            tv_status.setText("问诊中");
                            tv_right.setVisibility(View.VISIBLE);
                            ll_input.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Refused: input, the accept bar and the end button are all hidden.
                    case 2:
                        ll_input.setVisibility(View.GONE);
                        ll_jz.setVisibility(View.GONE);
                        tv_right.setVisibility(View.GONE);
                        tv_status.setText("已退诊");
                        break;
                    // For any other singleStatus the status banner is hidden. Type 4 then uses
                    // complete to decide whether input and the end button show, while the other
                    // types always show input.
                    default:
                        if (serviceType == 4) {
                            if (complete == 1) {
                                tv_right.setVisibility(View.GONE);
                                ll_input.setVisibility(View.GONE);
                            } else {
                                tv_right.setVisibility(View.VISIBLE);
                                ll_input.setVisibility(View.VISIBLE);
                            }
                            ll_jz.setVisibility(View.GONE);
                            frameStatus.setVisibility(View.GONE);
                        } else {
                            ll_input.setVisibility(View.VISIBLE);
                            ll_jz.setVisibility(View.GONE);
                            frameStatus.setVisibility(View.GONE);
                        }
                        break;
                }
                break;
        }

        // Applied after the switch, so a completed type 1 service always has input and the end
        // button hidden, whatever its singleStatus.
        if (serviceType == 1 && complete == 1){
            ll_input.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        }

        switch (sign) {
            case -1:
                break;
            case 1:
            case 2:
            case 4:
                ll_input.setVisibility(View.VISIBLE);
                break;
            default:
                ll_input.setVisibility(View.GONE);
        }

        // The local gender and age shadow the fields; the title shows the name cut by subStringCN
        // to 9, then gender text and age, for example "name  gender  35岁".
        String subStringCN = FormatUtils.subStringCN(memberName, 9);
        String gender = AppUtils.getGender(this.gender);
        int age = this.age;

        tv_title.setText(subStringCN + "  " + gender + "  " + age + "岁");
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // The incoming-message observer is registered, and the list and refresh header are set up,
        // before the account and start-time requests are sent. handler cases and the observer use
        // adapter, so it must exist before any of them run.
        registerObservers(true);

        initRecycleView();
        initRefresh();

        getWyAccid(memberId, serviceId);
        getStatusTime(serviceId);
    }

    private void initRecycleView() {
        messageListView.setLayoutManager(new LinearLayoutManager(this));
        // Asks parent views not to intercept touch events for the list.
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state other than idle collapses the input panel, so dragging the list
                // closes the keyboard or action panel. Images load while the list rests and wait
                // while it moves.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(Utils.getContext()).resumeRequests();
                } else {
                    shouldCollapseInputPanel();
                    Glide.with(Utils.getContext()).pauseRequests();
                }
            }
        });
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new ImRcyAdapter(this);
        // The adapter receives the patient's name, gender and age for rendering patient rows.
        adapter.setMember(memberName, gender, age);
        messageListView.setAdapter(adapter);
    }

    private void initRefresh() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-down asks for the next older page. getHistory adds lastId as chatId
                // whenever pageNo is above 1 and lastId is set.
                getHistory(++pageNo, pageSize);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        MediaManager.resume();

        // Every resume resets paging and reloads page 1, which goes through MSG_HISTORY_0 and
        // replaces the list contents.
        pageNo = 1;

        getHistory(1, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the input panel first, so results from the image and photo
        // actions reach it.
        inputPanel.onActivityResult(requestCode, resultCode, data);

        // A refusal reason from ReasonListActivity is sent as status 2, and getOperation closes
        // the screen on success.
        if (requestCode == REQUEST_CODE && resultCode == ReasonListActivity.RESULT_REASON) {
            String reason = data.getStringExtra("reason");
            Log.i("reason--->", reason);
            getOperation(serviceId, 2, reason);
        }
    }

    private void parseIntent(int inquiryType, String wyaccid) {
        // The Container binds this activity as proxy to a P2P session with the patient's wyaccid.
        Container container = new Container(this, wyaccid, SessionTypeEnum.P2P, this);

        customization = new DefaultP2PSessionCustomization();

        // The first call builds the panel with the action list; later calls only reload it with
        // the new container and customization.
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, getRootView(this), getActionList(inquiryType));
            inputPanel.setCustomization(customization);
            inputPanel.setServiceId(serviceId);
            inputPanel.setMemberId(memberId);
            inputPanel.setDoctorId(PrefUtils.getInstance().getDoctorId());
            inputPanel.setRose(loginDoctor);

        } else {
            inputPanel.reload(container, customization);
        }
    }

    @Override
    public void onItemFooterClick(IMMessage message) {

    }

    private void registerObservers(boolean register) {
        // Called with true in doBusiness and with false in onDestroy, so the observer is
        // registered and released exactly once per screen.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // Each message of a received batch is turned into a list entry.
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }

                    for (IMMessage imMessage : messages) {
                        History.ObjectBean.ListBean bean = new History.ObjectBean.ListBean();
                        // The attachment JSON is parsed into a BodyBean. Messages with no
                        // serviceId, or a serviceId other than this screen's, are dropped so that
                        // only this consultation's messages appear.
                        BodyBean bodyBean = GsonUtils.JsonObjectToBean(GsonUtils.getRootJsonObject(imMessage.getAttachment().toJson(true)), BodyBean.class);
                        if (bodyBean.getServiceId() == null) {
                            continue;
                        }

                        if (bodyBean.getServiceId() != null && !bodyBean.getServiceId().equals(serviceId))
                            continue;

                        bean.setBody(imMessage.getAttachment().toJson(true));
                        // SDK direction value 0 is stored as chatDirection 1, and any other value
                        // as 0.
                        if (imMessage.getDirect().getValue() == 0) {
                            bean.setChatDirection(1);
                        } else {
                            bean.setChatDirection(0);
                        }
                        bean.setDoctorId(bodyBean.getDoctorId());
                        bean.setMemberId(bodyBean.getMemberId());
                        bean.setMsgtype(bodyBean.getMsgType());

                        adapter.addItemData(bean);

                        // The 200 ms delay lets the adapter apply the new item before scrolling to
                        // the bottom.
                        handler.sendEmptyMessageDelayed(LV_SCROLL_BOTTOM, 200);
                    }

                }
            };

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Media playback is released, the message observer removed and the elapsed-time ticker
        // stopped. The input panel is destroyed only if getWyAccid ever led to its creation.
        MediaManager.release();
        registerObservers(false);
        handler.removeMessages(MSG_RUN_TIME);

        if (inputPanel != null){
            inputPanel.onDestroy();
        }
    }

    /**
     * Built-in actions come first in a fixed order, followed by any actions from customization.
     * parseIntent assigns customization before calling this.
     */
    protected List<BaseAction> getActionList(int inquiryType) {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction(PrefUtils.getInstance().getDoctorId(), memberId, serviceId, 1));
        actions.add(new PhotographAction(PrefUtils.getInstance().getDoctorId(), memberId, serviceId, 1));
        actions.add(new AVChatAction(inquiryType, AVChatType.AUDIO, PrefUtils.getInstance().getDoctorId(), memberId, serviceId, serviceType));
        actions.add(new AVChatAction(inquiryType, AVChatType.VIDEO, PrefUtils.getInstance().getDoctorId(), memberId, serviceId, serviceType));
        actions.add(new SuggestAction(serviceType, serviceId, memberName, gender, age));
        actions.add(new SpecialistAction());
        actions.add(new DrugAction());
        actions.add(new PropagandaEduAction(PrefUtils.getInstance().getDoctorId(), memberId, serviceId));
        actions.add(new MedicalCaseAction());

        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    @Override
    public boolean sendMessage(IMMessage msg) {
        // Only logs the attachment JSON and reports success; no entry is added to the list here.
        Log.i("--->", msg.getAttachment().toJson(true));
        return true;
    }

    @Override
    public void onInputPanelExpand() {
        // Scrolls to the bottom once the panel has expanded, so the newest message stays visible
        // above it.
        handler.sendEmptyMessageDelayed(LV_SCROLL_BOTTOM, 200);
    }

    @Override
    public void shouldCollapseInputPanel() {
        // Before parseIntent has built the panel there is nothing to collapse.
        if (inputPanel != null) inputPanel.collapse(false);
    }

    private View getRootView(Activity activity) {
        // Returns the first child of the window's content frame, which InputPanel is given as its
        // root view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The pageNo parameter, not the field, decides whether the callback replaces or prepends data.
     * For example, pageNo 3 with lastId 57 sends pageNo 3, pageSize 10, serviceId and chatId 57.
     */
    private void getHistory(final int pageNo, int pageSize) {
        JsonObjectBuilder jb = new JsonObjectBuilder();
        jb.append("pageNo", pageNo);
        jb.append("pageSize", pageSize);
        jb.append("serviceId", serviceId);
        if (lastId > 0 && pageNo > 1)
            jb.append("chatId", lastId);

        ComJsonBean bean = ComJsonBean.getInstance().setBody(jb.get()).setUri("/doctorapi/zchealth/doctor/msg/findPageWxChat");

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("--->", response.body(), "History");
                    JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                    // The encrypted "object" field is replaced with its decrypted form before the
                    // whole response is mapped to History.
                    rjo.add("object", EncryptUtils.deObject(rjo, "object"));
                    int code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                    String message = GsonUtils.getKeyValue(rjo, "message").getAsString();

                    // Code 1 is success, 401 triggers a re-login, and any other code shows the
                    // server message. Parse errors are only printed.
                    if (code == 1) {
                        history = GsonUtils.JsonObjectToBean(rjo, History.class);
                        if (pageNo > 1) {
                            handler.sendEmptyMessage(MSG_HISTORY_1);
                            handler.sendEmptyMessageDelayed(LV_SCROLL_POS, 200);
                        } else {
                            handler.sendEmptyMessage(MSG_HISTORY_0);
                            handler.sendEmptyMessageDelayed(LV_SCROLL_BOTTOM, 200);
                        }
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        Toast.makeText(ImActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_right) {
            // The confirm dialog appears only when the button text is not "健康档案"; initView sets it
            // to "结束咨询".
            if (!"健康档案".equals(tv_right.getText().toString())) {
                CommonDialog dialog = new CommonDialog(this, "确认结束本次问诊？", "确定", "取消", CommonDialog.CONFIRM_TYPE);
                dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        dialog.cancel();
                        finishZX();
                    }

                    @Override
                    public void doCancel() {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        } else if (id == R.id.tv_accept) {
            // Accept sends status 1 with no reason; refuse first opens ReasonListActivity to
            // collect a reason.
            getOperation(serviceId, 1, null);
        } else if (id == R.id.tv_cancel) {
            Intent intent = new Intent();
            intent.setClass(this, ReasonListActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (id == R.id.team_notify_bar_panel) {
            // Tapping the status banner only hides it.
            frameStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the consultation. Code 1 closes the screen, while code 2 opens a dialog that can route
     * to ConsultSuggestActivity with the patient details. onFinish closes the loading dialog after
     * any outcome.
     */
    private void finishZX() {
        showLoadingDialog();
        JsonObject jo = new JsonObject();
        jo.addProperty("serviceId", serviceId);
        ComJsonBean bean = ComJsonBean.getInstance().setUri("/doctorapi/zchealth/doctor/msg/endMainsuit").setBody(jo);

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                    String message = GsonUtils.getKeyValue(rjo, "message").getAsString();
                    if (code == 1) {
                        finish();
                    } else if (code == 2) {
                        CommonDialog dialog = new CommonDialog(ImActivity.this, "请给出问诊建议", "问诊建议", "继续咨询", CommonDialog.CONFIRM_TYPE);
                        dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                dialog.cancel();

                                Bundle bundle = new Bundle();
                                bundle.putInt("serviceType", serviceType);
                                bundle.putLong("serviceId", serviceId);
                                bundle.putString("memberName", memberName);
                                bundle.putInt("gender", gender);
                                bundle.putInt("age", age);
                                ARouterUtils.navigation("/home/ConsultSuggestActivity", bundle);
                            }

                            @Override
                            public void doCancel() {
                                dialog.cancel();
                            }
                        });

                        dialog.show();
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        Toast.makeText(ImActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * serviceId is the service id and status is the new singleStatus (1 accept, 2 refuse); the reason is
     * added only when it is non-empty.
     */
    private void getOperation(long serviceId, int status, String reason) {
        showLoadingDialog();
        JsonObjectBuilder jb = new JsonObjectBuilder();
        jb.append("singleStatus", status);

        if (!TextUtils.isEmpty(reason)){
            jb.append("reason",reason);
        }

        jb.append("serviceId", serviceId);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(jb.get()).setUri("/doctorapi/zchealth/doctor/msg/findReceipt");

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                closeLoadingDialog();
                // With these defaults, a response that cannot be parsed falls into the last branch
                // and shows "fail".
                int code = 0;
                String message = "fail";

                try {
                    JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                    code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                    message = GsonUtils.getKeyValue(rjo, "message").getAsString();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (code == 1) {
                    // Accepting refetches the start time and switches the UI to the in-progress
                    // layout; refusing closes the screen.
                    if (status == 1) {//接诊
                        getStatusTime(serviceId);
                        singleStatus = 1;

                        tv_status.setText("问诊中");
                        ll_input.setVisibility(View.VISIBLE);
                        ll_jz.setVisibility(View.GONE);
                        tv_right.setVisibility(View.VISIBLE);
                    } else if (status == 2) {//退诊
                        finish();
                    }

                    // Any successful operation removes pending MSG_RUN_TIME ticks, which stops the
                    // elapsed-time display.
                    handler.removeMessages(MSG_RUN_TIME);
                } else if (code == 401) {
                    AppUtils.reLogin();
                } else {
                    Toast.makeText(ImActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The handling of the returned start time depends on singleStatus. 0 starts the elapsed-time
     * ticker, 1 sets remaining-time text on tv_time and hides it, and any other value clears the
     * text.
     */
    private void getStatusTime(long serviceId) {
        JsonObject jo = new JsonObject();
        jo.addProperty("serviceId", serviceId);
        ComJsonBean bean = ComJsonBean.getInstance().setUri("/doctorapi/zchealth/doctor/msg/findStartServiceTime").setBody(jo);

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                    if (code == 1) {
                        JsonObject data = EncryptUtils.deObject(rjo, "object");
                        time = GsonUtils.getKeyValue(data, "time").getAsLong();
                        switch (singleStatus) {
                            case 0:
                                handler.sendEmptyMessage(MSG_RUN_TIME);
                                break;
                            case 1:
                                tv_time.setText(TimeUtils.getTimeDiff(time, 1) + "后问诊将结束");
                                tv_time.setVisibility(View.GONE);
                                break;
                            default:
                                tv_time.setText("");
                                break;
                        }

                    } else if (code == 401) {
                        AppUtils.reLogin();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The patient's messaging account and inquiryType are needed to build the input panel and its
     * call actions.
     */
    private void getWyAccid(long memberId, long serviceId) {
        JsonObject jo = new JsonObject();
        jo.addProperty("memberId", memberId);
        jo.addProperty("serviceId", serviceId);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(jo).setUri("/doctorapi/zchealth/doctor/msg/findMemberWyAccidByService");

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                    if (code == 1) {
                        JsonObject data = EncryptUtils.deObject(rjo, "object");
                        inquiryType = GsonUtils.getKeyValue(data, "inquiryType").getAsInt();
                        wyaccid = GsonUtils.getKeyValue(data, "wyaccid").getAsString();
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Posted from onFinish, so parseIntent runs after both success and failure of the
                // request.
                handler.sendEmptyMessage(MSG_WY_ACCID);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every ACTION_DOWN first lets AppUtils.hideKeyboard decide whether to hide the keyboard.
        // The event is then dispatched normally, so the touch is never consumed here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.hideKeyboard(ev, ImActivity.this.getCurrentFocus(), this);
        }

        return super.dispatchTouchEvent(ev);
    }
}
