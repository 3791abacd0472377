/*
 * Shows one package item fetched by the "id" extra, lets the user toggle extra check projects
 * while a running count and total price update, then walks through picking an appointment date and
 * a time slot. Three network requests follow the same pattern: an encrypted JSON POST with the
 * stored token, a response decoded by code, and a result stored in a field. Each request then
 * signals the main-thread handler with a message constant, and the handler opens a popup whose
 * contents CommonPopWindow asks this activity to fill through getChildView. The order matters:
 * getDate must store insDate before the date grid is built, and getDateDetail must store
 * insDateDetail before the slot popup reads it.
 */
package com.health.wxapp.personal.aty;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.DateDetailRcyAdapter;
import com.health.wxapp.personal.adapter.DateGvAdapter;
import com.health.wxapp.personal.adapter.MenuRcyAdapter;
import com.health.wxapp.personal.adapter.PjRcyAdapter;
import com.health.wxapp.personal.bean.InsAppoint;
import com.health.wxapp.personal.bean.InsDate;
import com.health.wxapp.personal.bean.InsDateDetail;
import com.health.wxapp.personal.bean.PjMenu;
import com.health.wxapp.personal.bean.Project;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.CommonPopWindow;
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class OptionPkgAdditionAty extends BaseStatusAty implements CommonPopWindow.ViewClickListener{
    /**
     * Message codes for the handler; each network callback sends exactly one of these after
     * storing its result in the matching field.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int DateSuccess = 3;
    private static final int DetailSuccess = 4;

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_itemName, tv_price;
    private ScrollView scrollView;
    private RecycleViewForScroll rcy_menu, rcy_pj;
    private LinearLayout ll_total;
    private Button btn_skip;
    private Button btn_submit;
    private TextView tv_num, tv_total_price;

    /**
     * Item id from the launching intent, reused as the itemId of every request and handed to the
     * slot adapters; stays 0 when the intent has no extras.
     */
    private long packageId;
    private InsAppoint insAppoint;
    private List<InsDate> insDate;
    private List<InsDateDetail> insDateDetail;

    private MenuRcyAdapter adapter;
    private PjRcyAdapter adapter_pj;
    private long checkedMenu = 0;

    /**
     * Supplies the layout that the base activity inflates before initView runs.
     */
    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_option_pkg_addition;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("套餐加项选择");
        tv_itemName = $(R.id.tv_itemName);
        tv_price = $(R.id.tv_price);
        scrollView = $(R.id.scrollView);
        rcy_menu = $(R.id.rcy_menu);
        rcy_pj = $(R.id.rcy_pj);
        ll_total = $(R.id.ll_total);
        btn_skip = $(R.id.btn_skip);
        tv_num = $(R.id.tv_num);
        btn_submit = $(R.id.btn_submit);
        tv_total_price = $(R.id.tv_total_price);

        // The total bar stays hidden until at least one project is selected; the selection toggle
        // below swaps it with the skip button.
        ll_total.setVisibility(View.GONE);

        // The category menu scrolls horizontally and the project list vertically, each with its
        // own manager, because a LinearLayoutManager can serve only one RecyclerView.
        LinearLayoutManager recyclerView_reservation_manager = new LinearLayoutManager(this);
        recyclerView_reservation_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcy_menu.setLayoutManager(recyclerView_reservation_manager);

        LinearLayoutManager recyclerView_reservation_manager2 = new LinearLayoutManager(this);
        recyclerView_reservation_manager2.setOrientation(LinearLayoutManager.VERTICAL);
        rcy_pj.setLayoutManager(recyclerView_reservation_manager2);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // getLongExtra falls back to 0 when "id" is absent, so packageId is 0 either with no extras or
        // with extras lacking the key, and getInfo still runs with it.
        if (getIntent().getExtras() != null) {
            packageId = getIntent().getLongExtra("id", 0);
        }
        getInfo(packageId);//获取套餐
        scrollView.setOnTouchListener(new TouchListenerImpl());

        // A menu tap, and the scroll listener's check of the last checked category, show that
        // category's add-on projects of the package.
        adapter = new MenuRcyAdapter(this) {
            @Override
            public void check(long position_1) {
                checkedMenu = position_1;
                List<Project> projects = new ArrayList<>();
                if (insAppoint != null && insAppoint.getProjects() != null) {
                    for (Project project : insAppoint.getProjects()) {
                        if (project.getMenuId() == getItem((int) position_1).getId()) projects.add(project);
                    }
                }
                adapter_pj.setData(projects);
            }
        };
        rcy_menu.setAdapter(adapter);

        // The five category labels are fixed in code with ids 1 to 5 rather than loaded from the
        // server.
        List<PjMenu> pjMenus = new ArrayList<>();
        pjMenus.add(new PjMenu("心脑血管检查", 1));
        pjMenus.add(new PjMenu("骨密度检查", 2));
        pjMenus.add(new PjMenu("肿瘤筛查", 3));
        pjMenus.add(new PjMenu("超声检查", 4));
        pjMenus.add(new PjMenu("妇科检查", 5));
        adapter.addData(pjMenus);

        // Toggling is driven by equals-based membership in hasCheck: a second tap on the same
        // project removes it. After each change the count and total are recomputed from scratch,
        // so, for example, projects priced 120 and 80 show "+2" and "200.0".
        adapter_pj = new PjRcyAdapter(this) {
            @Override
            public void check(Project item) {
                if (hasCheck.contains(item)) {
                    hasCheck.remove(item);
                } else {
                    hasCheck.add(item);
                }

                // With an empty selection the skip button comes back and the total bar hides,
                // keeping exactly one of the two actions visible.
                if (hasCheck.size() == 0) {
                    btn_skip.setVisibility(View.VISIBLE);
                    ll_total.setVisibility(View.GONE);
                } else {
                    btn_skip.setVisibility(View.GONE);
                    ll_total.setVisibility(View.VISIBLE);

                    tv_num.setText("+" + hasCheck.size());
                    double a = 0;
                    for (int i = 0; i < hasCheck.size(); i++) {
                        a += Double.valueOf(hasCheck.get(i).getPrice());
                    }
                    tv_total_price.setText(String.valueOf(a));
                }
            }
        };
        rcy_pj.setAdapter(adapter_pj);

        // Skipping returns RESULT_OK with no data and closes the screen, so the caller cannot tell
        // a skip from any other OK result by the intent alone.
        btn_skip.setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });

        // Submitting only requests the available dates; the date popup opens later, from the
        // handler, once that response arrives.
        btn_submit.setOnClickListener(view -> {
            //查看日期
            getDate(packageId);
        });
    }

    /**
     * Projects currently selected, in tap order. Both the adapter toggle above and the slot popup
     * read it; the slot popup uses only its size.
     */
    private List<Project> hasCheck = new ArrayList<>();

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
        return false;
    }

    /**
     * Called by CommonPopWindow after inflating a popup, with the layout id telling which of the
     * two popups this is. Both popups are built in the handler with this activity as the click
     * listener.
     */
    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        if (mLayoutResId == R.layout.date_popup) {
            ImageView iv_close = view.findViewById(R.id.iv_close);
            TextView textView = view.findViewById(R.id.textview);
            GridView gridView = view.findViewById(R.id.gv_data);

            // The header always shows the device's current year and month, which is the same month
            // requestData lays out.
            Calendar calendar = Calendar.getInstance();
            textView.setText(calendar.get(calendar.YEAR) + "年" + (calendar.get(calendar.MONTH) + 1) + "月");
            DateGvAdapter adapter = new DateGvAdapter(this);
            gridView.setAdapter(adapter);

            // requestData reads insDate, so this branch relies on getDate having already stored
            // it; DateSuccess is sent only after that assignment.
            adapter.setData(requestData());
            gridView.setOnItemClickListener((parent, view1, position, id) -> {
                // Only cells whose status is 1 react. Blank padding cells and days with no server
                // entry keep the status InsDate's constructor gives them, and tapping them does
                // nothing.
                if (adapter.getItem(position).getStatus() == 1) {
                    //跳转时段选择
                    getDateDetail(packageId, adapter.getItem(position).getDate());//日期详情
                    mPopupWindow.dismiss();
                }
            });

            iv_close.setOnClickListener(view22 -> mPopupWindow.dismiss());
        } else if (mLayoutResId == R.layout.date_detail_popup) {
            ImageView iv_close = view.findViewById(R.id.iv_close);
            TextView textView = view.findViewById(R.id.textview);
            TextView tv_am = view.findViewById(R.id.tv_am);
            TextView tv_pm = view.findViewById(R.id.tv_pm);
            RecycleViewForScroll rcy_am = view.findViewById(R.id.rcy_am);
            RecycleViewForScroll rcy_pm = view.findViewById(R.id.rcy_pm);

            LinearLayoutManager recyclerView_reservation_manager_1 = new LinearLayoutManager(this);
            recyclerView_reservation_manager_1.setOrientation(LinearLayoutManager.VERTICAL);
            LinearLayoutManager recyclerView_reservation_manager_2 = new LinearLayoutManager(this);
            recyclerView_reservation_manager_2.setOrientation(LinearLayoutManager.VERTICAL);
            rcy_am.setLayoutManager(recyclerView_reservation_manager_1);
            rcy_pm.setLayoutManager(recyclerView_reservation_manager_2);

            DateDetailRcyAdapter adapter_am = new DateDetailRcyAdapter(this);
            DateDetailRcyAdapter adapter_pm = new DateDetailRcyAdapter(this);
            rcy_am.setAdapter(adapter_am);
            rcy_pm.setAdapter(adapter_pm);

            adapter_am.setData(insDateDetail.get(0).getDetails());
            adapter_pm.setData(insDateDetail.get(1).getDetails());

            adapter_am.setDate(insDateDetail.get(0).getDate());
            adapter_pm.setDate(insDateDetail.get(1).getDate());

            adapter_am.setId(packageId);
            adapter_pm.setId(packageId);

            // Each slot adapter receives only the number of selected projects, not the projects
            // themselves.
            adapter_am.setSize(hasCheck.size());
            adapter_pm.setSize(hasCheck.size());

            iv_close.setOnClickListener(view22 -> mPopupWindow.dismiss());
            textView.setText("预约时段");
            tv_am.setText(insDateDetail.get(0).getDate() + " " + insDateDetail.get(0).getWeek() + " " + insDateDetail.get(0).getApm());
            tv_pm.setText(insDateDetail.get(1).getDate() + " " + insDateDetail.get(1).getWeek() + " " + insDateDetail.get(1).getApm());
        }
    }

    /**
     * Watches raw touches on the scroll view to notice when its content is back at the top.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    //当前滑到的Y值的位置
                    int scrollY = view.getScrollY();
                    //view的高度（控件本身的高度）
                    int height = view.getHeight();
                    //scrollView子视图（里面的内容总长度）的长度
                    int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    // On every move event where the scroll offset is 0, the last checked position
                    // is passed to the menu adapter. Returning false below leaves the event to the
                    // ScrollView, so normal scrolling is unaffected.
                    if (scrollY == 0) {
                        adapter.check(checkedMenu);
                        System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Takes a 1-based month. Rolling DATE by -1 from the 1st wraps within the same month instead
     * of moving into the previous one. For month 4 the date goes 1 to 30, and 30 is returned.
     */
    private int getMonthLastDay(int year, int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);//把日期设置为当月第一天
        a.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        return a.get(Calendar.DATE);
    }

    /**
     * Builds the grid cells for the current month: leading blank cells (day 0), then one cell per
     * day, each copying status, date, week and month from the matching insDate entry if there is
     * one. This throws if insDate has not been loaded yet.
     */
    public ArrayList<InsDate> requestData() {
        ArrayList<InsDate> dates = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH) + 1;
        int toDayWeek = calendar.get(calendar.DAY_OF_MONTH);
        // day 0 of this month is the last day of the previous month
        calendar.set(year, month - 1, 0);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) for the previous month's last day. If
        // that day was a Tuesday (3), three blanks are added, and day 1 lands at index 3, the
        // Wednesday column of a Sunday-first row. If it was a Saturday, no blanks are added.
        int firstWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int blank;
        if (firstWeek > 6) {
            blank = 0;
        } else {
            blank = firstWeek;
        }
        for (int j = 0; j < blank; j++) {
            InsDate a = new InsDate(0);
            dates.add(a);
        }
        for (int i = 0; i < getMonthLastDay(year, month); i++) {
            InsDate insDate_1 = new InsDate(i + 1);
            // A linear scan for each day; the first server entry with the same month and day wins,
            // and days with no match stay at their default status.
            for (int j = 0; j < insDate.size(); j++) {
                if (insDate.get(j).getMonth() == month && insDate.get(j).getDay() == (i+1)) {
                    insDate_1.setStatus(insDate.get(j).getStatus());
                    insDate_1.setDate(insDate.get(j).getDate());
                    insDate_1.setWeek(insDate.get(j).getWeek());
                    insDate_1.setWeekStr(insDate.get(j).getWeekStr());
                    insDate_1.setMonth(insDate.get(j).getMonth());
                    break;
                }
            }
            dates.add(insDate_1);
        }
        return dates;
    }

    /**
     * Loads the package item. The path is appointInfo with the id appended, and there are no extra
     * params. Any exception, including a malformed body, is only printed, so the header keeps its
     * layout text.
     */
    private void getInfo(long s) {
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.appointInfo + s);
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "appointInfo");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    // Code 1 means success: the encrypted "object" is replaced with its decrypted
                    // form before Gson maps it. Code 401 sends the user to log in again, and any
                    // other code toasts the server's message.
                    if (code == 1) {
                        jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                        insAppoint = GsonUtils.toBean(jsonObject, "object", InsAppoint.class);
                        handler.sendEmptyMessage(Success);
                    } else if (code == 401) {
                        ///未登录
                        AppUtils.reLogin();//未登录跳转重新登录页面
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for bookable dates. itemId is sent as a one-element JSON array holding the id as a
     * string, for example ["12"].
     */
    private void getDate(long id) {
        JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
        jsonObjectBuilder.append("itemId", GsonUtils.ListToJsonArray(Arrays.asList("" + id)));

        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.appointDate)
                .setParams(jsonObjectBuilder.get());
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "appointDate");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {
                        // The date payload is decrypted as an array, not an object, and parsed
                        // into a list of InsDate.
                        jsonObject.add("object", EncryptUtils.deArray(jsonObject, "object"));
                        insDate = GsonUtils.toList(jsonObject, "object", InsDate.class);
                        handler.sendEmptyMessage(DateSuccess);
                    } else if (code == 401) {
                        ///未登录
                        AppUtils.reLogin();//未登录跳转重新登录页面
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the time slots of one chosen date. Both itemId and date go as one-element arrays in
     * the same format getDate uses.
     */
    private void getDateDetail(long id, String date) {
        JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
        jsonObjectBuilder.append("itemId", GsonUtils.ListToJsonArray(Arrays.asList("" + id)));
        jsonObjectBuilder.append("date", GsonUtils.ListToJsonArray(Arrays.asList(date)));

        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.appointDateDetails)
                .setParams(jsonObjectBuilder.get());
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "appointDateDetail");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {
                        jsonObject.add("object", EncryptUtils.deArray(jsonObject, "object"));
                        // The stored list is what getChildView later indexes at 0 and 1 for the
                        // two slot lists.
                        insDateDetail = GsonUtils.toList(jsonObject, "object", InsDateDetail.class);
                        handler.sendEmptyMessage(DetailSuccess);
                    } else if (code == 401) {
                        ///未登录
                        AppUtils.reLogin();//未登录跳转重新登录页面
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so its callback runs there, and the
     * views can be touched even if a network callback posts from elsewhere. Returning true marks
     * each message as handled.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                tv_itemName.setText(FormatUtils.checkEmpty(insAppoint.getItemName()));
                tv_price.setText("¥ " + FormatUtils.checkEmpty(insAppoint.getUnitPrice()));
                adapter.check(0);
                break;
            // No callback in this class sends Fail; the failure branches toast directly instead.
            case Fail:
                ToastUtils.showShortToastSafe("获取数据失败");
                break;
            // Both popups use the same builder settings and anchor at btn_submit; only the layout
            // id differs, and getChildView uses that id to decide what to fill.
            case DateSuccess:
                CommonPopWindow.newBuilder().setView(R.layout.date_popup)
                        .setAnimationStyle(R.style.popup_style)
                        .setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                        .setViewOnClickListener(OptionPkgAdditionAty.this)
                        .setBackgroundDarkEnable(true)
                        .setBackgroundAlpha(0.7f)
                        .setBackgroundDrawable(new ColorDrawable(999999))
                        .build(OptionPkgAdditionAty.this).showAsBottom(btn_submit);
                break;
            case DetailSuccess:
                CommonPopWindow.newBuilder().setView(R.layout.date_detail_popup)
                        .setAnimationStyle(R.style.popup_style)
                        .setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                        .setViewOnClickListener(OptionPkgAdditionAty.this)
                        .setBackgroundDarkEnable(true)
                        .setBackgroundAlpha(0.7f)
                        .setBackgroundDrawable(new ColorDrawable(999999))
                        .build(OptionPkgAdditionAty.this).showAsBottom(btn_submit);
                break;
        }
        return true;
    });
}
