/*
 * Shows the inpatient ("住院") screen as one RecyclerView of five fixed sections, with a RadioGroup
 * tab bar kept in step with scrolling. initView fills the section list and doBusiness attaches the
 * adapter and listeners, so initView must run first. Scrolling past the first item shows the tab
 * bar. When scrolling stops, the top visible position decides which tab is checked, and checking a
 * tab scrolls to its section. The toScroll flag keeps a tab checked from code from scrolling the
 * list again.
 */
package com.health.wxapp.hos;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.hos.adapter.HosAdapter;
import com.health.wxapp.hos.bean.RecordBean;
import com.health.wxapp.hos.bean.TabBean;
import com.health.wxapp.hos.bean.YHBean;
import com.health.wxapp.hos.bean.YQBean;
import com.health.wxapp.hos.bean.YZBean;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class HosFragment extends BaseFragment {

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_tab;
    private RadioGroup rg_tab;
    private RecyclerView recyclerView;

    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case TestData:
                    break;
            }
            return true;
        }
    });
    private static final int TestData = 1;
    private HosAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Adapter data whose order sets the positions the tab logic depends on: 0 record, 1 tab row, 2
     * YQ, 3 YZ, 4 YH. Positions 2 to 4 map to rb_0 to rb_2.
     */
    private List<IData> list=new ArrayList<>();
    /**
     * Cleared only while the scroll listener sets a tab from code, so onCheckedChanged can tell
     * that change from a user tap.
     */
    private boolean toScroll=true;

    public HosFragment() {

    }

    public static HosFragment newInstance() {
        HosFragment fragment = new HosFragment();
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.hos_fragment_outpatient_dept;
    }

    @Override
    public void initView(View view) {
        iv_back=$(view,R.id.iv_back);
        tv_title=$(view,R.id.tv_title);
        iv_back.setVisibility(View.GONE);
        tv_title.setText("住院");
        ll_tab=$(view,R.id.ll_tab);
        rg_tab=$(view,R.id.rg_tab);
        recyclerView=$(view,R.id.recyclerView);

        // list is a fragment field that outlives the view, so clearing it first stops a rebuilt
        // view from adding the five sections twice.
        list.clear();
        list.add(new RecordBean());
        list.add(new TabBean());
        list.add(new YQBean());
        list.add(new YZBean());
        list.add(new YHBean());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void doBusiness(Context mContext) {
        linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // setPos passes its argument straight to RadioGroup.check, so the adapter has to supply a
        // RadioButton id, not a list index.
        adapter=new HosAdapter(getHoldingActivity(),list) {
            @Override
            public void setPos(int pos) {
                rg_tab.check(pos);
            }
        };
        recyclerView.setAdapter(adapter);
        handler.sendEmptyMessage(TestData);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
                Log.e("onScrolled","onScrolled: firstIndex: "+firstIndex);
                // A first visible position below 1 means the record item is at the top (or -1 when
                // nothing is laid out). The bar is then hidden and set back, and the adapter
                // refreshes its own tab row, so that either tab can be tapped again.
                if (firstIndex<1){
                    ll_tab.setVisibility(View.GONE);
                    toScroll=false;
                    rg_tab.clearCheck();
                    toScroll=true;
                    adapter.refreshTabStatus();
                }else {
                    ll_tab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    int firstIndex = linearLayoutManager.findFirstVisibleItemPosition();
                    // toScroll is turned off around the check, so the change listener does not
                    // scroll again to the position that was just reached. Top positions other than
                    // 2 to 4 leave the current tab checked.
                    toScroll=false;
                    switch (firstIndex){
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
                    toScroll=true;
                }
            }
        });

        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores checks made by the idle-scroll handler; only other check changes move
                // the list.
                if (!toScroll)return;
                if (checkedId==R.id.rb_0){
                    // Places the section's first row 110 pixels below the top edge of the
                    // RecyclerView.
                    linearLayoutManager.scrollToPositionWithOffset(2,110);
                }else if (checkedId==R.id.rb_1){
                    linearLayoutManager.scrollToPositionWithOffset(3,110);
                }else if (checkedId==R.id.rb_2){
                    linearLayoutManager.scrollToPositionWithOffset(4,110);
                }
            }
        });
    }

    /**
     * 观念宣教需求
     */
    private void getLectureDemand(int iLive) {
        // Asks for the first page of six entries, filtered by the iLive value.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ilive", iLive);
        jsonObject.addProperty("pageNo", 1);
        jsonObject.addProperty("pageSize", 6);
        OkGo.<String>post(NetConstants.findLectureDemandPage)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonObject.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->",response.body(),"lecture");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                // Puts the decrypted object back under "object", so the
                                // getKeyValue lookup below reads plain JSON.
                                rootJsonObject.add("object", object);
                                JsonObject asJsonArray = GsonUtils.getKeyValue(rootJsonObject, "object").getAsJsonObject();
                                GsonUtils.getJsonArray(asJsonArray, "list");
                            } else if (code == 401) {
                                // A 401 reply navigates to the login route; other codes are
                                // ignored.
                                ARouterUtils.navigation("/login/LoginActivity");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
