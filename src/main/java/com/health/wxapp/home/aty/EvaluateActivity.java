/*
 * Shows a doctor's reviews and lets the user post one. doBusiness reads the doctor id from the
 * intent and wires the tag and submit listeners, then reload fetches the reviews and the label
 * list. Each request goes through post, whose Reply.ok runs only when the reply's code is 1. ok
 * stores the parsed result in a field and sends a message to handler, which applies it to the
 * views. A successful submit clears the text and the chosen labels and then reloads both lists.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.EvaluateRcyAdapter;
import com.health.wxapp.home.bean.Evaluation;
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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @summary 患者评价: the doctor's ("doctorId") reviews (findEvaluateList), and writing one: stars,
 * the labels of evaluationFindList and a text, sent by insertWxEvaluate.
 */
public class EvaluateActivity extends BaseStatusAty {

    /**
     * Message codes for handler: each network callback sends one, and the handler's switch applies
     * the matching update.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int labelSuccess = 3;
    private static final int insertSuccess = 4;
    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView rcy_pj;
    private TagFlowLayout tag_flowLayout;
    private RatingBar ratingBar;
    private EditText et_content;
    private Button btn_submit;
    private EvaluateRcyAdapter adapter;
    private List<Evaluation> evaluations;
    /**
     * labels holds the tag names in the order the server returned them. checkedLabels holds the
     * ones the user has selected, in tap order, and is what insert sends.
     */
    private List<String> labels = new ArrayList<>();
    private List<String> checkedLabels = new ArrayList<>();
    private long doctorId;

    /**
     * Network results are stored in fields and then handed here, so the adapter and tag layout are
     * only touched on the looper of the thread that created the activity.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                adapter.setData(evaluations);
                break;
            case labelSuccess:
                // A new TagAdapter is built on every label load, wrapping the labels list itself,
                // so the tags are redrawn with no selection.
                tag_flowLayout.setAdapter(new TagAdapter<String>(labels) {
                    @Override
                    public View getView(FlowLayout parent, int position, String label) {
                        TextView tv = (TextView) LayoutInflater.from(EvaluateActivity.this).inflate(R.layout.wxhome_dept_tag_item, parent, false);
                        tv.setText(label);
                        return tv;
                    }
                });
                break;
            case insertSuccess:
                ToastUtils.showShortToast("评价成功");
                et_content.setText("");
                // Clearing the chosen labels matches the tags that reload redraws unselected; the
                // rating bar and its stars are left as they are.
                checkedLabels.clear();
                reload();
                break;
            case Fail:
                ToastUtils.showShortToast("获取数据失败");
                break;
        }
        return true;
    });

    /**
     * The two requests are independent and each updates a different view, so their replies may
     * arrive in either order.
     */
    private void reload() {
        getData();
        getLabels();
    }

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_evaluate;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("患者评价");
        rcy_pj = $(R.id.rcy_pj);
        tag_flowLayout = $(R.id.tag_flowLayout);
        ratingBar = $(R.id.ratingBar);
        et_content = $(R.id.et_content);
        btn_submit = $(R.id.btn_submit);
        rcy_pj.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Becomes 0 when the extra is missing, and it is sent as doctorId in every request.
        doctorId = getIntent().getLongExtra("doctorId", 0);
        adapter = new EvaluateRcyAdapter(this);
        rcy_pj.setAdapter(adapter);
        // Toggles the tag's selected state and mirrors it in checkedLabels; e.g. tapping label "A"
        // twice adds it and then removes it. Returning true marks the tap handled.
        tag_flowLayout.setOnTagClickListener((view, position, parent) -> {
            String label = labels.get(position);
            view.setSelected(!view.isSelected());
            // remove(Object) drops the first equal string, so a label name that appears twice
            // loses only one entry per deselect.
            if (view.isSelected()) checkedLabels.add(label);
            else checkedLabels.remove(label);
            return true;
        });
        btn_submit.setOnClickListener(v -> {
            String content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShortToast("请填写评价内容");
                return;
            }
            // The rating is truncated to an int, e.g. 3.5 stars sends a score of 3; only empty
            // text blocks the submit, so the rating is not checked.
            insert((int) ratingBar.getRating(), content);
        });
        reload();
    }

    /**
     * Always asks for page 1 with 20 items, so reviews beyond the first 20 are not fetched.
     */
    private void getData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);
        jsonObject.addProperty("pageNo", 1);
        jsonObject.addProperty("pageSize", 20);
        post(ComJsonBean.getInstance().setUri(NetConstants.findEvaluateList).setBody(jsonObject), new Reply() {
            @Override
            public void ok(JsonObject j) {
                // The reply's "object" field is decoded by EncryptUtils.deObject, and its "list"
                // array holds the reviews.
                JsonObject obj = EncryptUtils.deObject(j, "object");
                evaluations = GsonUtils.JsonArrayToListBean(GsonUtils.getJsonArray(obj, "list"), Evaluation.class);
                handler.sendEmptyMessage(Success);
            }
        });
    }

    private void getLabels() {
        post(ComJsonBean.getInstance().setUri(NetConstants.evaluationFindList).setBody(new JsonObject()), new Reply() {
            @Override
            public void ok(JsonObject j) {
                // Here "object" is decoded as an array; each element must be an object with a
                // "name" field, and the list is rebuilt in full on every load.
                JsonArray array = EncryptUtils.deArray(j, "object");
                labels.clear();
                for (JsonElement e : array) {
                    labels.add(GsonUtils.getKeyValue(e.getAsJsonObject(), "name").getAsString());
                }
                handler.sendEmptyMessage(labelSuccess);
            }
        });
    }

    private void insert(int score, String content) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);
        jsonObject.addProperty("score", score);
        jsonObject.addProperty("content", content);
        // Selected labels travel as one comma-joined string, e.g. ["A", "B"] becomes "A,B", in the
        // order they were tapped.
        jsonObject.addProperty("labels", TextUtils.join(",", checkedLabels));
        post(ComJsonBean.getInstance().setUri(NetConstants.insertWxEvaluate).setBody(jsonObject), new Reply() {
            @Override
            public void ok(JsonObject j) {
                handler.sendEmptyMessage(insertSuccess);
            }
        });
    }

    /**
     * Callback for post: ok receives the whole decoded reply and is called only for a code of 1.
     */
    private abstract static class Reply {
        abstract void ok(JsonObject reply);
    }

    /**
     * Shared request path for all three calls: it encrypts the request bean, sends it with the
     * stored token as Authorization, and dispatches on the reply's code.
     */
    private void post(ComJsonBean comJsonBean, Reply reply) {
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            // Code 1 goes to reply.ok, code 401 triggers re-login, and any other
                            // code shows the server's message. A parse or decode error, including
                            // one thrown inside reply.ok, ends in the Fail message.
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                reply.ok(j);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(j, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }
}
