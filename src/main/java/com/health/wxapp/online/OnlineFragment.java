/*
 * Shows the online tab as a vertical list of three fixed sections (a service entry, a lecture list
 * and a health-class list), and refreshes them from the server each time the fragment resumes.
 * initView seeds the list with one empty bean per section, in that order. doBusiness hands that
 * list to an OnlineAdapter, whose refresh methods find each section's delegate by position.
 * onResume fires three independent encrypted POST requests, and their success callbacks push
 * lectures, health classes or the unread-message count into the adapter. A reply code of 401 sends
 * the user to log in instead.
 */
package com.health.wxapp.online;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.online.adapter.OnlineAdapter;
import com.health.wxapp.online.bean.HealthClass;
import com.health.wxapp.online.bean.Lecture;
import com.health.wxapp.online.bean.ServiceBean;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class OnlineFragment extends BaseFragment {
    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private OnlineAdapter adapter;
    private static final int TestData = 1;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TestData:
                    break;
            }
            return true;
        }
    });

    /**
     * Backing list shared with the adapter. Each entry only selects which delegate draws its row.
     * Positions 0, 1 and 2 must stay ServiceBean, Lecture and HealthClass, because OnlineAdapter
     * looks up delegates by those positions.
     */
    private List<IData> list = new ArrayList<>();

    public static OnlineFragment newInstance() {
        return new OnlineFragment();
    }

    @Override
    public int bindLayout() {
        return R.layout.wxonline_fragment_online;
    }

    @Override
    public void initView(View view) {
        iv_back = $(view, R.id.iv_back);
        tv_title = $(view, R.id.tv_title);
        iv_back.setVisibility(View.GONE);
        tv_title.setText("在线");
        recyclerView = $(view, R.id.recyclerView);

        // Cleared first so that running initView again does not append a second set of three
        // sections.
        list.clear();
        list.add(new ServiceBean());
        list.add(new Lecture());
        list.add(new HealthClass());
    }

    @Override
    public void onResume() {
        // The requests are issued on every resume, so coming back to the tab re-reads the live
        // status and the badge. Their callbacks write to adapter, so adapter must already exist
        // when a reply arrives.
        super.onResume();
        // 获取讲座直播状态
        getLectureDemand(1);
        // 获取健康课堂直播状态
        getLectureDemand(0);
        // 获取消息盒子
        getMsgBox();
    }

    @Override
    public void doBusiness(Context mContext) {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new OnlineAdapter<>(getHoldingActivity(), list);
        recyclerView.setAdapter(adapter);
        handler.sendEmptyMessage(TestData);

    }

    /**
     * Fetches page 1 (up to 6 items) of lectures when iLive is 1, or of health classes for any
     * other value, and replaces that section's data. The body is wrapped in ComJsonBean with the
     * endpoint URI, encrypted with EncryptUtils.enData and sent with the stored token. Only
     * onSuccess is handled, so a failed request leaves the section unchanged.
     */
    private void getLectureDemand(int iLive) {
        JsonObject object = new JsonObject();
        object.addProperty("ilive", iLive);
        object.addProperty("pageNo", 1);
        object.addProperty("pageSize", 6);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(object).setUri(NetConstants.findLectureDemandPage);
        PostRequest<String> request = OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "lecture");
                    JsonObject jsonBean = GsonUtils.getRootJsonObject(response.body());
                    // Code 1 means success. In that case the "object" field is decrypted by
                    // EncryptUtils.deObject before its "list" array is read.
                    int kyCode = GsonUtils.getKeyValue(jsonBean, "code").getAsInt();
                    if (kyCode == 1) {
                        JsonArray kyObject = GsonUtils.getJsonArray(EncryptUtils.deObject(jsonBean, "object"), "list");
                        // One endpoint serves both sections, and the iLive chosen at call time
                        // picks the bean type and the refresh method. For example,
                        // getLectureDemand(1) leads to Lecture and refreshLecture, and
                        // getLectureDemand(0) leads to HealthClass and refreshHealthClass.
                        if (iLive == 1) {
                            List<Lecture> tableLists = GsonUtils.JsonArrayToListBean(kyObject, Lecture.class);
                            adapter.refreshLecture(tableLists);
                        } else {
                            List<HealthClass> tableLists = GsonUtils.JsonArrayToListBean(kyObject, HealthClass.class);
                            adapter.refreshHealthClass(tableLists);
                        }
                    } else if (kyCode == 401) {
                        ARouterUtils.navigation("/login/LoginActivity");
                    }
                } catch (Exception e) {
                    // Any parse or decrypt failure is printed and dropped, and the section keeps
                    // its previous content.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests page 1, size 1, of messages with iread 0, and turns the length of the returned list
     * into the red-dot count on the service row.
     */
    private void getMsgBox() {
        JsonObject object = new JsonObject();
        object.addProperty("pageNo", 1);
        object.addProperty("pageSize", 1);
        object.addProperty("iread", 0);
        ComJsonBean bean = ComJsonBean.getInstance().setBody(object).setUri(NetConstants.findMyMessBoxPage);
        PostRequest<String> request = OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "msgBox");
                    JsonObject jsonBean = GsonUtils.getRootJsonObject(response.body());
                    int kyCode = GsonUtils.getKeyValue(jsonBean, "code").getAsInt();
                    if (kyCode == 1) {
                        JsonObject kyObject = EncryptUtils.deObject(jsonBean, "object");
                        // Starts as an empty array, so a reply without "list" passes a count of 0.
                        JsonArray kyArr = new JsonArray();
                        if (kyObject.has("list")) {
                            kyArr = GsonUtils.getKeyValue(kyObject, "list").getAsJsonArray();
                        }
                        adapter.refreshRedDot(kyArr.size());
                    } else if (kyCode == 401) {
                        // A 401 here goes through AppUtils.reLogin, not the router path that
                        // getLectureDemand uses.
                        AppUtils.reLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
