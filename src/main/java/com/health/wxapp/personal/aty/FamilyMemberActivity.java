/*
 * Shows the signed-in user's list of visit members, how many there are and how many of the six
 * slots are left, and lets the user delete one or open the add screen. On every resume, getMembers
 * posts a request, parses the member list in the network callback and stores it in members. It
 * then sends Success or Fail to handler, which updates the adapter, the counters and the
 * empty-state image. A delete tapped in the adapter goes through delMember, and a successful
 * delete runs getMembers again, so the list is always rebuilt from the server rather than edited
 * in place.
 */
package com.health.wxapp.personal.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.FMemberRcyAdapter;
import com.health.wxapp.home.bean.Members;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 家庭成员管理
 */
public class FamilyMemberActivity extends BaseStatusAty implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_total;
    private TextView tv_has;
    private TextView tv_add_member;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole list by getMembers' callback and read only in handler's Success branch.
     */
    private List<Members> members;
    private ImageView iv_no_data;
    private FMemberRcyAdapter adapter;
    /**
     * Message codes for handler; the network callbacks send one of these rather than touching
     * views themselves.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    /**
     * Built in a field initializer, so it is bound to the looper of the thread that creates the
     * activity, and every view update in this screen runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    adapter.setData(members);
                    tv_total.setText(FormatUtils.checkEmpty(members.size(), "0"));
                    // Six is the member cap: with 4 members the label reads 2名 and the add button
                    // shows; with 6 or more it reads 0名 and the add button is hidden.
                    if (members.size() < 6) {
                        tv_has.setText(FormatUtils.checkEmpty(6 - members.size()) + "名");
                        tv_add_member.setVisibility(View.VISIBLE);
                    } else {
                        tv_has.setText("0名");
                        tv_add_member.setVisibility(View.GONE);
                    }
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // Runs after both branches, so a Fail leaves whatever the adapter already held and
            // chooses between the list and the empty image on that.
            if (adapter.getItemCount() == 0) {
                iv_no_data.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                iv_no_data.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_family_member;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("就诊人管理");
        tv_total = $(R.id.tv_total);
        tv_has = $(R.id.tv_has);
        tv_add_member = $(R.id.tv_add_member);
        recyclerView = $(R.id.recyclerView);
        iv_no_data = findViewById(R.id.iv_no_data);

        tv_add_member.setOnClickListener(this);

        // A plain vertical list; recyclerView must already be looked up here before doBusiness
        // attaches the adapter.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        adapter = new FMemberRcyAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter hands back the row's id, which delMember sends to the server; nothing is
        // removed locally.
        adapter.setOnItemClick(new FMemberRcyAdapter.OnItemClick() {
            @Override
            public void del(Long id) {
                /**
                 * 删除
                 */
                delMember(id);
            }
        });
    }

    /**
     * Refetching on every resume is what makes a member added in NewFmemberActivity appear when
     * the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMembers();
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opens the add screen with no extras; the new member shows up through the onResume
        // refetch.
        if (id == R.id.tv_add_member) {
            startActivity(new Intent(this, NewFmemberActivity.class));
        }
    }

    private void getMembers() {

        // Only the uri is set on the shared ComJsonBean before it is serialized.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList);

        // Every call in this screen sends the stored token as the Authorization header and a body
        // passed through EncryptUtils.enData.
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(
                        EncryptUtils.enData(
                                bean.toString()
                        )
                )
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "members");

                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();

                            // Response protocol used across these screens: code 1 is success, 401
                            // sends the user to log in again, and anything else counts as failure.
                            if (code == 1) {

                                // The list sits under "object" and is read back through
                                // EncryptUtils.deArray before Gson maps it to Members.
                                JsonArray items = EncryptUtils.deArray(rootJsonObject, "object");

                                FamilyMemberActivity.this.members = GsonUtils.JsonArrayToListBean(items, Members.class);

                                handler.sendEmptyMessage(Success);

                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }

    /**
     * 删除
     */
    private void delMember(long id) {


        // The server identifies the member only by this id, sent as the body's "id" property.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);

        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.delMemberById).setBody(jsonObject);

        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(
                        EncryptUtils.enData(
                                bean.toString()
                        )
                )
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "members");

                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();

                            if (code == 1) {
                                // After a confirmed delete the whole list is fetched again, which
                                // also refreshes the counters.
                                getMembers();
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Other codes show the server's own "message" text instead of a
                                // fixed toast.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject,"message").getAsString());
                            }

                        } catch (Exception e) {
                            // Errors here are only printed; the list stays as it was.
                            e.printStackTrace();
                        }
                    }
                });

    }

}
