/*
 * Shows the signed-in user's electronic health cards in a vertical list and lets each card be
 * bound or unbound. onResume always calls getData, so the list reloads on first display and again
 * after returning from HealthCardActivity. getData posts an encrypted request, decrypts the
 * returned array into clinicCards and signals the handler, which hands the list to CardRcyAdapter
 * and switches between the list and the empty-state image. Bind and cancel clicks from the adapter
 * go through bindCancel, which on success calls getData again, so the screen always shows the
 * server's state after a change.
 */
package com.health.wxapp.personal.aty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.CardRcyAdapter;
import com.health.wxapp.personal.bean.ClinicCard;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

/**
 * @ClassName :MyHCardAty
 * @Description :个人-我的电子健康卡
 */

public class MyHCardAty extends BaseStatusAty {

    /**
     * Message codes for the handler; the callback compares msg.what against these, so any new code
     * needs its own case there.
     */
    private static final int Success = 1;
    private static final int Fail = 3;
    private ImageView iv_back;
    /**
     * Written by the network callback just before Success is sent, and read by the handler when it
     * pushes data into the adapter.
     */
    private List<ClinicCard> clinicCards;
    private TextView tv_title;
    private RecyclerView mRecyclerView;
    private CardRcyAdapter adapter;
    private Button btn_add;
    private ImageView iv_no_data;
    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_my_hcard;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的健康卡");
        mRecyclerView = findViewById(R.id.recyclerView);
        iv_no_data = findViewById(R.id.iv_no_data);
        btn_add = findViewById(R.id.btn_add);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The divider takes the layout manager's orientation, so it draws horizontal lines under
        // each row here.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, layoutManager.getOrientation()));
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        adapter = new CardRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // Both card actions share bindCancel and differ only in the status sent: 0 for bind and 1
        // for cancel.
        adapter.setItemClick(new CardRcyAdapter.ItemClick() {
            @Override
            public void bind(ClinicCard.CardsBean cardsBean,Long relationId) {
                bindCancel(cardsBean.getId(), relationId, 0);
            }

            @Override
            public void cancel(ClinicCard.CardsBean bean,Long relationId) {
                bindCancel(bean.getId(), relationId, 1);
            }

            @Override
            public void create(ClinicCard bean) {

            }

            @Override
            public void show(ClinicCard.CardsBean bean) {

            }
        });

        btn_add.setOnClickListener(view -> {
            Intent intent = new Intent(MyHCardAty.this, HealthCardActivity.class);
            startActivity(intent);
        });

    }

    /**
     * Built during construction, so its callback runs on the thread that created the activity and
     * can touch views. The empty check runs after every message, so even a Fail leaves the correct
     * view visible.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success: {
                    adapter.setData(MyHCardAty.this.clinicCards);
                    break;
                }
                case Fail: {
                    Toast.makeText(MyHCardAty.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // With no cards the list is hidden and iv_no_data is shown; a list that later fills
            // again switches back.
            if (adapter.getItemCount() == 0) {
                iv_no_data.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                iv_no_data.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here instead of in doBusiness means a card added on HealthCardActivity appears
        // as soon as the user comes back.
        getData();
    }

    /**
     * The request body is the encrypted string form of a ComJsonBean that carries the
     * findHealthCards URI, and the stored token is sent in the Authorization header.
     */
    private void getData() {
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findHealthCards);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "Cards");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            JsonElement codes = GsonUtils.getKeyValue(rootJsonObject, "code");
                            int tempCode = codes.getAsInt();
                            // Code 1 means success and its payload under object is decrypted
                            // before mapping. 401 triggers a re-login. Any other code leaves the
                            // list and the view unchanged; a parse exception sends Fail.
                            if (tempCode == 1) {
                                JsonArray objects = EncryptUtils.deArray(rootJsonObject, "object");
                                clinicCards = GsonUtils.JsonArrayToListBean(objects, ClinicCard.class);
                                handler.sendEmptyMessage(Success);
                            }else if(tempCode == 401){
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }

    /**
     * Sends hospital id, card id as medicalId, relationId as memberId, serviceType 0 and the bind
     * or cancel status. The loading dialog opened here is closed in onFinish, whatever the
     * outcome.
     */
    private void bindCancel(Long cardId, Long relationId, int status) {
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalid", PrefUtils.getInstance().getHospitalId());
        jsonObject.addProperty("medicalId", cardId);
        jsonObject.addProperty("memberId", relationId);
        jsonObject.addProperty("serviceType", 0);
        jsonObject.addProperty("status", status);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.bindOrCancel).setBody(jsonObject);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "Page");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            JsonElement codes = GsonUtils.getKeyValue(rootJsonObject, "code");
                            int tempCode = codes.getAsInt();
                            if (tempCode == 1) {
                                // A successful bind or cancel refreshes the whole list rather than
                                // editing one row locally.
                                getData();
                            }else if(tempCode == 401){
                                AppUtils.reLogin();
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
     * Draws a solid divider after each child and reserves space for it, in either list
     * orientation.
     */
    class RecycleViewDivider extends RecyclerView.ItemDecoration {

        //画笔对象
        private Paint mPaint;
        private int mOrientation = LinearLayoutManager.VERTICAL;
        //分割线尺寸
        private int mItemSize = 2;

        public RecycleViewDivider(Context context, int orientation) {
            //获取Recyclerview的方向
            this.mOrientation = orientation;
            // Only the two LinearLayoutManager orientations are accepted, because onDraw and
            // getItemOffsets branch on exactly these.
            if (mOrientation != LinearLayoutManager.VERTICAL && mOrientation != LinearLayoutManager.HORIZONTAL) {
                throw new IllegalArgumentException("请传入正确的参数");
            }
            // Replaces the default of 2 with 1sp in pixels; on a display with a scaled density of
            // 3 this gives 3 pixels.
            mItemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //设置画笔颜色
            mPaint.setColor(getResources().getColor(R.color.color_bg));
            //设置填充
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * 绘制纵向 item 分割线
         *
         * @param canvas
         * @param parent
         */
        private void drawVertical(Canvas canvas, RecyclerView parent) {
            // The line spans the parent's padded width and starts just below each child's bottom
            // margin, so it lands in the gap reserved by getItemOffsets. A child whose bottom is
            // 200 with a margin of 0 gets a rectangle from 200 to 200 + mItemSize.
            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + layoutParams.bottomMargin;
                final int bottom = top + mItemSize;
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }

        /**
         * 绘制横向 item 分割线
         *
         * @param canvas
         * @param parent
         */
        private void drawHorizontal(Canvas canvas, RecyclerView parent) {
            // Mirrors drawVertical: a vertical strip of width mItemSize placed just right of each
            // child's right margin, spanning the padded height.
            final int top = parent.getPaddingTop();
            final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + layoutParams.rightMargin;
                final int right = left + mItemSize;
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Adds mItemSize after every item, including the last, so the space the divider is
            // painted into is never overlapped by the next child.
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, 0, 0, mItemSize);
            } else {
                outRect.set(0, 0, mItemSize, 0);
            }
        }
    }
}
