/*
 * Drives a vertically scrolling home screen whose rows come from a fixed list of five placeholder
 * section items, which network responses fill in later. initView binds the views and seeds the
 * list. doBusiness builds the layout manager and adapter and keeps the scroll position and a
 * two-button radio tab strip in step with each other. onResume needs doBusiness to have run first:
 * it resets the scroll and fires five independent requests. Each request encrypts a JSON body
 * wrapped in ComJsonBean and posts it with the stored token as Authorization; code 1 decrypts the
 * "object" field into beans for one adapter refresh method, code 401 triggers a re-login, and the
 * shared toScroll flag keeps programmatic tab changes from scrolling the list again.
 */
package com.health.wxapp.home;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.adapter.HomeAdapter;
import com.health.wxapp.home.bean.Banner;
import com.health.wxapp.home.bean.DoctorBean;
import com.health.wxapp.home.bean.HealthLecture;
import com.health.wxapp.home.bean.HosBean;
import com.health.wxapp.home.bean.HosMenu;
import com.health.wxapp.home.bean.IndicatorTab;
import com.health.wxapp.home.bean.Menu;
import com.health.wxapp.personal.bean.MsgBox;
import com.health.wxapp.home.bean.Notice;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its screen through the BaseFragment hooks: bindLayout supplies the layout, initView binds
 * views and seeds data, and doBusiness attaches the adapter and listeners.
 */
public class HomeFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RadioGroup rg_tab;
    /**
     * Only rb_0 and rb_4 are bound and styled; they stand for list positions 3 and 4 respectively.
     */
    private RadioButton rb_0, rb_4, rb_3, rb_2, rb_1;


    private static final int TestData = 1;
    private HomeAdapter adapter;
    /**
     * Returns true for every message, so each one counts as handled; doBusiness posts TestData
     * once, and that case performs no action.
     */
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
     * Rows in a fixed order: Notice at 0, Banner at 1, IndicatorTab at 2, DoctorBean at 3,
     * HealthLecture at 4. The scroll and tab listeners hard-code positions 2, 3 and 4, so
     * inserting or reordering entries here means updating those numbers too.
     */
    private List<IData> list = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;

    private int mmRvScrollY = 0;
    private TextView tv_title;
    private RelativeLayout rl_tabTit;
    private ImageView iv_back;
    private LinearLayout ll_title;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public int bindLayout() {
        return R.layout.wxhome_fragment_home;
    }


    @Override
    public void initView(View view) {
        // The title bar's back button is hidden and its text is set, because this screen is the
        // root page.
        iv_back = $(view, R.id.iv_back);
        ll_title = $(view, R.id.ll_title);
        tv_title = $(view, R.id.tv_title);
        rl_tabTit = $(view, R.id.rl_tabTit);

        iv_back.setVisibility(View.GONE);
        tv_title.setText("首页");

        rg_tab = $(view, R.id.rg_tab);
        rb_0 = $(view, R.id.rb_0);
        rb_4 = $(view, R.id.rb_4);

        recyclerView = $(view, R.id.recyclerView);
        // Clearing first means a recreated view gets exactly five placeholders instead of
        // appending a second set of five.
        list.clear();
        list.add(new Notice());
        list.add(new Banner());
        list.add(new IndicatorTab());
        list.add(new DoctorBean());
        list.add(new HealthLecture());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TAG", "onResume: 第1个Fragment");
        // linearLayoutManager and adapter are created in doBusiness; if onResume ran before it,
        // both would be null and this line would throw. Offset 0 puts the Notice row flush with
        // the top each time the screen resumes.
        linearLayoutManager.scrollToPositionWithOffset(0, 0);
        adapter.notifyDataSetChanged();

        // The five requests run asynchronously and independently, so their responses can arrive in
        // any order; each one touches only its own section of the adapter.
        getBanner();
        getRecommendDoctor();
        getMsgBox();
        getArticlePage();
        getHospitalMenu();
    }

    @Override
    public void doBusiness(Context mContext) {
        // A vertical LinearLayoutManager is kept in a field because the scroll listeners and tab
        // handler read its first visible position and drive its scrollToPositionWithOffset.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter calls setPos with a value that is forwarded to rg_tab.check, after the group
        // is cleared so that a tab tapped again still counts. That fires onCheckedChanged, and
        // while toScroll is true a value equal to rb_0's or rb_4's id scrolls the list to position
        // 3 or 4; any other value only changes which button the group marks as checked.
        adapter = new HomeAdapter(getHoldingActivity()) {
            @Override
            public void setPos(int pos) {
                Log.d("TAG", "setPos: " + pos);
                rg_tab.clearCheck();
                rg_tab.check(pos);
            }
        };
        // The adapter gets the same list instance that initView filled, so the five placeholders
        // define the row order from the start.
        recyclerView.setAdapter(adapter);
        adapter.setDate(list);

        handler.sendEmptyMessage(TestData);

        // setCompoundDrawables uses the drawable's existing bounds, so without setBounds the
        // indicator would be zero-sized and invisible. getDimension turns the 38 by 3 dp sizes
        // into pixels.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_indicator);
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dp_38), (int) getResources().getDimension(R.dimen.dp_3));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Syncing only once the list comes to rest avoids restyling the tabs on every
                // scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取第一个可见的item
                    int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

                    // setChecked below makes the RadioGroup call onCheckedChanged. With toScroll
                    // false that listener returns early, so it does not scroll again to 3 or 4 and
                    // override the position the user stopped at. That early return is also why
                    // this block applies the tab styling itself; the flag is restored right after
                    // the switch.
                    toScroll = false;
                    // Example: if the list stops with the DoctorBean row (index 3) as the first
                    // visible item, rb_0 is selected; at index 4, rb_4 is selected; at indices 0
                    // to 2 the tabs keep their current state.
                    switch (firstVisiblePosition) {
                        case 3:
                            int mTextSize0 = (int) getResources().getDimension(R.dimen.sp_17);
                            rb_0.setChecked(true);
                            // COMPLEX_UNIT_PX is used because getDimension has already converted
                            // sp to pixels; passing SP here would scale the size a second time.
                            rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize0);
                            rb_4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                            rb_0.setTextColor(getResources().getColor(R.color.font_444));
                            rb_4.setTextColor(getResources().getColor(R.color.font_555));
                            rb_0.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            rb_4.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            // The one drawable instance moves between the two buttons. Clearing
                            // the other button's bottom drawable ensures only the selected tab
                            // shows the indicator.
                            rb_0.setCompoundDrawables(null, null, null, drawable);
                            rb_4.setCompoundDrawables(null, null, null, null);
                            break;
                        case 4:
                            rb_4.setChecked(true);
                            rb_4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
                            rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                            rb_4.setTextColor(getResources().getColor(R.color.font_444));
                            rb_0.setTextColor(getResources().getColor(R.color.font_555));
                            rb_4.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            rb_4.setCompoundDrawables(null, null, null, drawable);
                            rb_0.setCompoundDrawables(null, null, null, null);
                            break;
                    }
                    toScroll = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The running total grows by each frame's vertical delta, so scrolling down adds
                // positive dy and scrolling back subtracts it.
                mmRvScrollY += dy;
                int p = linearLayoutManager.findFirstVisibleItemPosition();

                // This fires on every scroll frame, with p taken from the first visible row.
                // Example: p of 0 or 1 keeps the title fully opaque and the tab strip hidden; p of
                // 2 (the IndicatorTab row) makes the title half transparent; p of 3 or more hides
                // the title and shows rl_tabTit.
                if (p >= 2 && p < 3) {
                    rl_tabTit.setVisibility(View.GONE);
                    AppUtils.setAlphaAllView(tv_title, 0.5f);
                } else if (p < 2) {
                    AppUtils.setAlphaAllView(tv_title, 1f);
                    rl_tabTit.setVisibility(View.GONE);
                } else {
                    AppUtils.setAlphaAllView(tv_title, 0f);
                    rl_tabTit.setVisibility(View.VISIBLE);
                }
            }
        });


        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A new drawable is loaded and given the same 38 by 3 dp bounds on every change,
                // independent of the one doBusiness holds.
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_indicator);
                drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dp_38), (int) getResources().getDimension(R.dimen.dp_3));

                // Returns when the change came from the scroll-idle sync, which has already styled
                // the tabs and must not trigger another scroll.
                if (!toScroll) {
                    return;
                }


                if (i == R.id.rb_0) {
                    rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
                    rb_4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_0.setTextColor(getResources().getColor(R.color.font_444));
                    rb_4.setTextColor(getResources().getColor(R.color.font_555));
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_4.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_0.setCompoundDrawables(null, null, null, drawable);
                    rb_4.setCompoundDrawables(null, null, null, null);
                    // Offset 0 aligns the top of the DoctorBean row with the top of the list; the
                    // rb_4 branch does the same for the HealthLecture row at index 4.
                    linearLayoutManager.scrollToPositionWithOffset(3, 0);
                } else if (i == R.id.rb_4) {
                    rb_4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
                    rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_4.setTextColor(getResources().getColor(R.color.font_444));
                    rb_0.setTextColor(getResources().getColor(R.color.font_555));
                    rb_4.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_4.setCompoundDrawables(null, null, null, drawable);
                    rb_0.setCompoundDrawables(null, null, null, null);
                    linearLayoutManager.scrollToPositionWithOffset(4, 0);
                }
            }
        });

    }

    /**
     * Stays true except during the scroll-idle block, which lowers it around its setChecked calls.
     */
    private boolean toScroll = true;

    /**
     * Asks for the first page of five entries for the hospital id stored in PrefUtils, then parses
     * object.list into Notice beans. The parsed list stays local to the callback.
     */
    private void getNotice() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", 1);
        jsonObject.addProperty("pageSize", 5);
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findNewsEntityPage).setBody(jsonObject);
        // Every request follows the same sequence: ComJsonBean.toString() is encrypted by
        // EncryptUtils.enData and sent as the JSON body, with the stored token as the
        // Authorization header.
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "notice");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            // Code 1 means success, 401 sends the user to log in again, and any
                            // other code shows the server's "message" as a toast. A parsing
                            // exception is only printed, so the screen keeps whatever it showed
                            // before.
                            if (code == 1) {
                                JsonObject obj = EncryptUtils.deObject(j, "object");
                                JsonArray jList = GsonUtils.getJsonArray(obj, "list");
                                List<Notice> list = GsonUtils.JsonArrayToListBean(jList, Notice.class);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(j, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getHospitalMenu() {
        JsonObject jsonObject = new JsonObject();
        // The hospital id is fixed at 2 here, whereas getNotice and getHosInfo read it from
        // PrefUtils.
        jsonObject.addProperty("hospitalId", 2);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findHospitalMenu).setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "MenuView");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                // For this endpoint the decrypted "object" is the array itself, so
                                // deArray is used rather than deObject.
                                JsonArray obj = EncryptUtils.deArray(j, "object");
                                List<HosMenu> list = GsonUtils.JsonArrayToListBean(obj, HosMenu.class);
                                // The menu is hidden first so that a VISIBLE left over from an
                                // earlier response does not stick when the new list has no
                                // matching entry.
                                adapter.refreshHosMenu(View.GONE);
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        // Concatenating with the empty string compares the id as
                                        // text, whatever its type; for example, an id of 7 becomes
                                        // "7" and matches. The first match shows the menu and
                                        // returns, so later entries are not checked. A null or
                                        // empty list leaves the menu hidden.
                                        if ("7".equals(list.get(i).getId() + "")) {
                                            adapter.refreshHosMenu(View.VISIBLE);
                                            return;
                                        }
                                    }
                                }
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(j, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getMsgBox() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", 1);
        // Requests up to 100 messages filtered with iread 0 in a single page, so the count passed
        // to the red-dot badge only covers what fits in that one page.
        jsonObject.addProperty("pageSize", 100);
        jsonObject.addProperty("iread", 0);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.findMyMessBoxPage);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "msgBox");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                JsonObject obj = EncryptUtils.deObject(j, "object");
                                // Starting from an empty array means the badge count becomes 0
                                // when the decrypted object has no "list" key; in that case
                                // refreshNotice is not called.
                                JsonArray jsonArray = new JsonArray();
                                if (obj.has("list")) {
                                    jsonArray = GsonUtils.getKeyValue(obj, "list").getAsJsonArray();
                                    List<MsgBox> list = GsonUtils.JsonArrayToListBean(jsonArray,
                                            MsgBox.class);
                                    adapter.refreshNotice(list);
                                }
                                // Example: a list of three messages sends those three to
                                // refreshNotice and then calls refreshRedDot(3).
                                adapter.refreshRedDot(jsonArray.size());
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getBanner() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", 1);
        jsonObject.addProperty("pageSize", 5);
        // Asks for the first five banners with enable set to 1, for the fixed hospital id 2.
        jsonObject.addProperty("hospitalId", 2);
        jsonObject.addProperty("enable", 1);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findBannerPage).setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "banner");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                JsonObject obj = EncryptUtils.deObject(j, "object");
                                // Banner data sits one level deeper than the other responses, at
                                // object.page.list, so the "page" object is unwrapped before the
                                // list is read.
                                obj = GsonUtils.getJsonObject(obj, "page");
                                JsonArray jsonArray = GsonUtils.getJsonArray(obj, "list");
                                List<Banner> list = GsonUtils.JsonArrayToListBean(jsonArray,
                                        Banner.class);
                                adapter.refreshBanner(list);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(j, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getRecommendDoctor() {
        // No body is set for this request; only the endpoint is given to ComJsonBean.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findHomeRecommendDoctor);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "banner");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                // The decrypted "object" is a doctor array that is mapped straight
                                // to DoctorBean and handed to refreshDoctor.
                                JsonArray obj = EncryptUtils.deArray(j, "object");
                                List<DoctorBean> list = GsonUtils.JsonArrayToListBean(obj, DoctorBean.class);
                                adapter.refreshDoctor(list);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(j, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void getMenu() {
        JsonObject j1 = new JsonObject();
        // Sends the fixed hospital id 2; the decrypted "object" is an array of Menu beans that
        // goes to refreshMenu.
        j1.addProperty("hospitalId", 2);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(j1).setUri(NetConstants.findAllSpecialDeptList);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "menu");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                JsonArray obj = EncryptUtils.deArray(j, "object");
                                List<Menu> list = GsonUtils.JsonArrayToListBean(obj, Menu.class);
                                adapter.refreshMenu(list);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(j, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getHosInfo() {
        JsonObject j1 = new JsonObject();
        // Uses the stored hospital id, unlike the fixed 2 sent by the banner, menu and
        // hospital-menu requests.
        j1.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(j1).setUri(NetConstants.findHosInfo);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "hos");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                JsonObject obj = EncryptUtils.deObject(j, "object");
                                HosBean list = GsonUtils.JsonObjectToBean(obj, HosBean.class);
                                // The name and logo are saved to PrefUtils before the adapter
                                // refreshes, so they are persisted even if a later refresh step
                                // throws. The same HosBean is passed to both refreshHos and
                                // refreshMap.
                                PrefUtils.getInstance().setHospitalName(list.getHospitalName());
                                PrefUtils.getInstance().setHospitalLogo(list.getHosLogo());
                                adapter.refreshHos(list);
                                adapter.refreshMap(list);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(j, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getArticlePage() {
        // Asks for the first page of five articles with no hospital filter; object.list is parsed
        // into HealthLecture beans for refreshHealthLecture.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", 1);
        jsonObject.addProperty("pageSize", 5);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findWxArticlePage).setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "healthLecture");
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                JsonObject obj = EncryptUtils.deObject(j, "object");
                                JsonArray jList = GsonUtils.getJsonArray(obj, "list");
                                List<HealthLecture> list = GsonUtils.JsonArrayToListBean(jList, HealthLecture.class);
                                adapter.refreshHealthLecture(list);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(j, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
