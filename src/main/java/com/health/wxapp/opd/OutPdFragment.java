/*
 * Shows five fixed items in one vertical RecyclerView and keeps a pinned RadioGroup tab bar in
 * step with the scroll position. initView binds the views and fills the item list in a fixed
 * order: record at 0, tab row at 1, then three sections at positions 2 to 4. doBusiness then wires
 * the adapter and two listeners that form a loop: when scrolling stops, the matching radio button
 * is checked, and checking a button scrolls to its section. The toScroll flag breaks that loop
 * while the scroll listener checks a button itself. A separate helper posts a paged lecture query
 * with the stored token.
 */
package com.health.wxapp.opd;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.opd.adapter.OutPdAdapter;
import com.health.wxapp.opd.bean.RecordBean;
import com.health.wxapp.opd.bean.TabBean;
import com.health.wxapp.opd.bean.ZHBean;
import com.health.wxapp.opd.bean.ZQBean;
import com.health.wxapp.opd.bean.ZZBean;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class OutPdFragment extends BaseFragment {

    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private OutPdAdapter adapter;
    private static final int TestData = 0x01;
    private RadioGroup rg_tab;
    private LinearLayout ll_tab;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case TestData:
                    break;
            }
            // Returning true marks the message as consumed, so Handler's own handleMessage is not
            // called.
            return true;
        }
    });

    /**
     * Backing list shared with the adapter; the scroll and tab code below hard-codes the positions
     * of these items, so their order must not change.
     */
    private List<IData> list = new ArrayList<>();

    public static OutPdFragment newInstance() {
        return new OutPdFragment();
    }

    @Override
    public int bindLayout() {
        return R.layout.opd_fragment_outpatient_dept;
    }

    @Override
    public void initView(View view) {
        iv_back = $(view, R.id.iv_back);
        tv_title = $(view, R.id.tv_title);
        iv_back.setVisibility(View.GONE);
        tv_title.setText("门诊");

        ll_tab = $(view, R.id.ll_tab);
        rg_tab = $(view, R.id.rg_tab);
        recyclerView = $(view, R.id.recyclerView);

        // The field outlives the view, so clearing first keeps the list at exactly five items if
        // initView runs again for a recreated view.
        list.clear();
        list.add(new RecordBean());
        list.add(new TabBean());
        list.add(new ZQBean());
        list.add(new ZZBean());
        list.add(new ZHBean());

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * False only while the scroll listener checks a radio button itself; RadioGroup.check calls
     * the checked-change listener synchronously, and this flag stops that call from scrolling the
     * list again.
     */
    private boolean toScroll = true;

    @Override
    public void doBusiness(Context mContext) {
        // doBusiness relies on initView having run already, since it uses recyclerView, rg_tab and
        // the filled list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Tab clicks inside the list reach setPos through the adapter; checking rg_tab fires the
        // checked-change listener below, which does the scroll while toScroll is true.
        adapter = new OutPdAdapter(getHoldingActivity(), list) {
            @Override
            public void setPos(int position) {
                rg_tab.check(position);
            }
        };

        recyclerView.setAdapter(adapter);
        handler.sendEmptyMessage(TestData);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Syncing only when scrolling stops updates the checked button once per gesture
                // instead of on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
                    toScroll = false;
                    // Positions 2, 3 and 4 map to rb_0, rb_1 and rb_2; positions 0 and 1 leave the
                    // check unchanged. Example: if item 3 is first visible when the list stops,
                    // rb_1 is checked and, with toScroll false, the list stays where it is.
                    switch (firstIndex) {
                        case 2:
                            rg_tab.check(R.id.rb_0);
                            break;
                        case 3:
                            rg_tab.check(R.id.rb_1);
                            break;
                        case 4:
                            rg_tab.check(R.id.rb_2);
                            break;
                    }
                    toScroll = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This is RecyclerView.NO_POSITION (-1) when nothing is laid out, which also falls
                // into the hide branch below.
                int firstIndex = linearLayoutManager.findFirstVisibleItemPosition();

                Log.e("onScrolled", "onScrolled: firstIndex: " + firstIndex);

                // While item 0 is still first visible, the pinned bar ll_tab is hidden and set
                // back, and the adapter refreshes the tab item at position 1, so that either tab
                // can be tapped again; from position 1 onward the pinned bar is shown.
                if (firstIndex < 1) {
                    ll_tab.setVisibility(View.GONE);
                    toScroll = false;
                    rg_tab.clearCheck();
                    toScroll = true;
                    adapter.refreshTabStatus();
                } else {
                    ll_tab.setVisibility(View.VISIBLE);
                }
            }
        });

        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (!toScroll) {
                    return;
                }
                // The offset is in pixels from the list's top edge, so each section stops 110 px
                // below the top instead of flush with it; the position pairs match the scroll
                // listener.
                if (i == R.id.rb_0) {
                    linearLayoutManager.scrollToPositionWithOffset(2, 110);
                } else if (i == R.id.rb_1) {
                    linearLayoutManager.scrollToPositionWithOffset(3, 110);
                } else if (i == R.id.rb_2) {
                    linearLayoutManager.scrollToPositionWithOffset(4, 110);
                }
            }
        });
    }

    /**
     * POST分页获取讲座列表
     */
    private void getLectureDemand(int ilive) {
        // Always asks for the first page of six items; ilive is passed through unchanged.
        JsonObject object = new JsonObject();
        object.addProperty("ilive", ilive);
        object.addProperty("pageNo", 1);
        object.addProperty("pageSize", 6);
        // The Authorization header carries the token stored in PrefUtils.
        PostRequest req = OkGo.post(NetConstants.findLectureDemandPage)
                .headers("Authorization", PrefUtils.getInstance().getToken());
        req.upJson(object.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "lecture");
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            // A code of 1 means the payload sits under object.list; codes other
                            // than 1 and 401 are dropped without feedback.
                            if (code == 1) {
                                JsonObject object = GsonUtils.getKeyValue(root, "object").getAsJsonObject();
                                JsonArray array = GsonUtils.getJsonArray(object, "list");

                            } else if (code == 401) {
                                //重新登陆
                                ARouterUtils.navigation("/login/LoginActivity");
                            }
                        } catch (Exception e) {
                            // A malformed body or a missing key ends here and is only printed, so
                            // the screen gets no error.
                            e.printStackTrace();
                        }
                    }
                });
    }


}
