/*
 * Shows the signed-in user's clinic cards for the hospital saved in PrefUtils as a vertical list
 * with drawn dividers, and lets the user bind, cancel or create a card or view a card's ID as a
 * barcode. initView finds the views and sets up the list, doBusiness attaches the adapter and its
 * click callbacks, and onResume refreshes the hospital name and reloads the list whenever a
 * hospital is set. Every request wraps a JSON body and a URI in ComJsonBean, encrypts it, and
 * posts it with the stored token, where code 1 means success and 401 forces a new login. The
 * fetched list goes through the field clinicCards to a Handler that feeds the adapter and switches
 * the empty placeholder. Bind, cancel and create all reload the list on success, so the screen
 * always shows the server's state.
 */
package com.health.wxapp.personal.aty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.CardRcyAdapter;
import com.health.wxapp.personal.bean.ClinicCard;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.DialogUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.QRCodeUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

public class ClinicCardAty extends BaseStatusAty {

    private RecyclerView mRecyclerView;
    private CardRcyAdapter adapter;
    /**
     * Values for msg.what read by the handler; getData sends Success only after clinicCards has
     * been filled.
     */
    private static final int Success = 1;
    private static final int Fail = 3;

    /**
     * Written by the getData callback and read by the handler, and replaced as a whole on each
     * successful fetch, never edited in place.
     */
    private List<ClinicCard> clinicCards;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_no_data;
    private LinearLayout ll_hospital;
    private TextView tv_hospital;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_clinic_card;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener((v) -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("就诊卡管理");
        mRecyclerView = findViewById(R.id.recyclerView);
        iv_no_data = findViewById(R.id.iv_no_data);
        ll_hospital = findViewById(R.id.ll_hospital);
        tv_hospital = findViewById(R.id.tv_hospital);

        //1、设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        //设置为垂直布局，这也是默认的
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        // The divider takes the manager's orientation, VERTICAL here, which has the same value as
        // LinearLayout.VERTICAL, so the divider's constructor check passes and it draws a line
        // under each row.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, manager.getOrientation())); // 设置分割线
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

        adapter = new CardRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);

        adapter.setItemClick(new CardRcyAdapter.ItemClick() {
            @Override
            public void bind(ClinicCard.CardsBean cardsBean, Long memberId) {
                // Status 0 asks the server to bind the card; cancel below sends 1 through the same
                // request.
                bindCancel(cardsBean.getId(), memberId, 0);
            }

            @Override
            public void cancel(ClinicCard.CardsBean cardsBean, Long memberId) {
                bindCancel(cardsBean.getId(), memberId, 1);
            }

            @Override
            public void create(ClinicCard clinicCard) {
                addCard(clinicCard.getMemberId());
            }

            @Override
            public void show(ClinicCard.CardsBean cardsBean) {
                // The card's patid is checked for empty by FormatUtils and then drawn as a 600 by
                // 180 barcode image shown in a dialog.
                DialogUtils.txmDialog(ClinicCardAty.this, "院内ID号", QRCodeUtils.creatBarcode(FormatUtils.checkEmpty(cardsBean.getPatid()), 600, 180));
            }
        });


        // Opens the hospital picker route; when the user comes back, onResume reads the new
        // hospital name and reloads the list.
        ll_hospital.setOnClickListener((v) -> ARouterUtils.navigation("/wxhome/HomeHosActivity"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a hospital picked elsewhere takes effect here.
        tv_hospital.setText(PrefUtils.getInstance().getHospitalName());
        // With no hospital name saved, no request is made, and the list and placeholder stay as
        // they were.
        if (!TextUtils.isEmpty(PrefUtils.getInstance().getHospitalName())) {
            getData();
        }
    }

    private void getData() {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("serviceType", 0);
        // serviceType 0 and the hospital id restrict the query to one hospital's cards.
        jsonBody.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean jsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.findMedicalCardDto)
                .setBody(jsonBody);
        PostRequest<String> postRequest = (PostRequest<String>) OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken());
        // The whole bean, URI and body together, is serialized and encrypted, and that encrypted
        // text is what goes out as the JSON payload.
        postRequest.upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "Page");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // The cards arrive encrypted under "object"; deArray turns them
                                // back into a JSON array before they are mapped to ClinicCard
                                // beans.
                                JsonArray array = EncryptUtils.deArray(jsonObject, "object");
                                clinicCards = GsonUtils.JsonArrayToListBean(array, ClinicCard.class);
                                // The adapter and views are updated in the handler, not here; the
                                // callback only stores the list and sends the message.
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception ioe) {
                            ioe.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }

    /**
     * type becomes the status field, 0 to bind and 1 to cancel, for the card cardId under member
     * memberId.
     */
    private void bindCancel(Long cardId, Long memberId, int type) {
        // The loading dialog is closed in onFinish, which runs after any outcome, so a failed
        // request does not leave it open.
        showLoadingDialog();
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("hospitalid", PrefUtils.getInstance().getHospitalId());
        jsonBody.addProperty("medicalId", cardId);
        jsonBody.addProperty("memberId", memberId);
        jsonBody.addProperty("serviceType", 0);
        jsonBody.addProperty("status", type);
        ComJsonBean jsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.bindOrCancel)
                .setBody(jsonBody);
        PostRequest<String> postRequest = (PostRequest<String>) OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken());
        postRequest.upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "Page");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // On success the full list is fetched again instead of changing
                                // the adapter locally, so the shown state matches the server.
                                getData();
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception ioe) {
                            ioe.printStackTrace();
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
     * The Handler is built while the activity is being created, so it uses that thread's Looper,
     * and all view updates made from its messages happen there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    adapter.setData(clinicCards);
                    break;
                case Fail:
                    Toast.makeText(ClinicCardAty.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after every message, whatever its type; for example, an empty "object" array
            // gives an adapter count of 0, which shows iv_no_data and hides the list.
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

    /**
     * Same request pattern as bindCancel, but any code other than 1 or 401 shows the server's
     * "message" text as a toast.
     */
    private void addCard(long memberId) {
        showLoadingDialog();
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("memberId", memberId);
        jsonBody.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean jsonBean = ComJsonBean.getInstance().setBody(jsonBody).setUri(NetConstants.addMemerCard);
        PostRequest<String> postRequest = (PostRequest<String>) OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken());
        postRequest.upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                getData();
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception ioe) {
                            ioe.printStackTrace();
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
     * An inner class, so it can use the activity's resources for its paint color.
     */
    class RecycleViewDivider extends RecyclerView.ItemDecoration {

        private int mOrientation = LinearLayout.VERTICAL;//方向
        /**
         * The 2 is only a starting value; the constructor replaces it with 1sp in pixels, so a
         * scaled density of 2.625 gives 2 px after the int cast.
         */
        private int mItemSize = 2;//线宽
        private Paint mPaint;


        public RecycleViewDivider(Context context, int orientation) {
            mOrientation = orientation;
            // mOrientation is stored before the check, but any value other than VERTICAL or
            // HORIZONTAL throws, so the object is never used with a bad orientation.
            if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
                throw new IllegalArgumentException("请传入正确的参数");
            }
            //单位sp,返回像素
            mItemSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The color comes from the enclosing activity's resources, not from the context
            // argument.
            mPaint.setColor(getResources().getColor(R.color.color_bg));
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // onDraw paints beneath the item views, inside the gaps that getItemOffsets reserved.
            if (mOrientation == LinearLayout.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        //绘制纵向item分割线
        private void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            // The line spans the parent's content width, without its left and right padding.
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just below the child's bottom margin; a child ending at 200 with
                // no margin and a size of 3 gets a rectangle from 200 to 203.
                final int top = child.getBottom() + layoutParams.bottomMargin;
                final int bottom = top + mItemSize;
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }

        //绘制横向 item分割线
        private void drawHorizontal(Canvas canvas, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors drawVertical: a strip mItemSize wide starts just right of each child's
                // right margin and runs the parent's padded height.
                final int left = child.getRight() + layoutParams.rightMargin;
                final int right = left + mItemSize;
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (mOrientation == LinearLayout.VERTICAL) {
                // Every item, the last one too, gets mItemSize pixels of space below it, which is
                // exactly the area drawVertical fills.
                outRect.set(0, 0, 0, mItemSize);
            } else {
                outRect.set(0, 0, mItemSize, 0);
            }
        }
    }

    /**
     * These three overrides give fixed answers to BaseStatusAty's hooks, so the setup they control
     * is the same each time this screen opens.
     */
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

}
