/*
 * Loads the article list ten items at a time. page, size and count are shared between the refresh
 * listener, the load-more listener and the network callback. Refresh resets page to 1 and replaces
 * the rows; load-more advances page only while count says more items exist, and then appends. The
 * callback stores count and the page's articles, then handler applies them, ends both pull
 * animations and toggles the empty image. A failed load-more steps page back, so the same page is
 * requested next time.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.HealthLectureRcyAdapter;
import com.health.wxapp.home.bean.HealthLecture;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * @summary 健康资讯: the articles (findWxArticlePage) a page at a time; pulling up loads the next
 * page, pulling down starts again; an article opens HealthLectureInfoActivity.
 */
public class HealthLectureActivity extends BaseStatusAty {

    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;
    private ImageView iv_back;
    private TextView tv_title;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ImageView iv_no_data;
    private HealthLectureRcyAdapter adapter;
    private List<HealthLecture> lectures;
    /**
     * page is the last page requested, size the page length, and count the total number of
     * articles reported by the last successful reply; e.g. a count of 25 allows pages 1 to 3.
     */
    private int page = 1, size = 10, count;

    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case refreshSuccess:
                adapter.setData(lectures);
                break;
            case loadMorSuccess:
                adapter.addData(lectures);
                break;
            case Fail:
                ToastUtils.showShortToast("获取数据失败");
                break;
        }
        // Both animations are ended for every message, because the handler does not know which
        // gesture started the request.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        // Placed after the switch so it reflects the rows after a replace, an append or a failure.
        iv_no_data.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        return true;
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_health_lecture;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("健康资讯");
        smartRefreshLayout = $(R.id.smart_refresh_layout);
        recyclerView = $(R.id.recyclerView);
        iv_no_data = $(R.id.iv_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        adapter = new HealthLectureRcyAdapter(this);
        recyclerView.setAdapter(adapter);
        // Resets to the first page; the rows are replaced only when the reply arrives, through
        // refreshSuccess.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getData(page, size, false);
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // More items exist while the total exceeds the items already covered: with count 25
            // and size 10, page 2 covers 20 < 25, so page 3 is requested, and at page 3, 30 ≥ 25
            // stops. Until the first reply, count is 0, so nothing loads.
            if (count > page * size) {
                page++;
                getData(page, size, true);
            } else {
                // Nothing is requested on this path, so the load-more animation has to be ended
                // here rather than by handler.
                refreshLayout.finishLoadMore();
                ToastUtils.showShortToast("暂无更多数据");
            }
        });
        // The first load uses the refresh path for page 1, so its rows replace the empty list.
        getData(page, size, false);
    }

    /**
     * isLoadingMore decides whether the handler appends or replaces the rows, and whether a
     * failure must undo the page increment.
     */
    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", Page);
        jsonObject.addProperty("pageSize", Size);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findWxArticlePage).setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                JsonObject obj = EncryptUtils.deObject(j, "object");
                                // count is updated on every success, so the load-more check always
                                // uses the total from the most recent reply.
                                count = GsonUtils.getKeyValue(obj, "count").getAsInt();
                                lectures = GsonUtils.JsonArrayToListBean(GsonUtils.getJsonArray(obj, "list"), HealthLecture.class);
                                handler.sendEmptyMessage(isLoadingMore ? loadMorSuccess : refreshSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Undoes the load-more listener's page++; e.g. a failed request
                                // for page 3 leaves page at 2, so the next pull asks for page 3
                                // again. A failed refresh leaves page at 1.
                                if (isLoadingMore) page--;
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isLoadingMore) page--;
                            handler.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (isLoadingMore) page--;
                        handler.sendEmptyMessage(Fail);
                    }
                });
    }
}
