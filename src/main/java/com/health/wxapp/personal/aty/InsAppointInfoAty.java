/*
 * Shows one appointment item's details and walks the user through picking a date and time slot for
 * it. doBusiness reads the item id and starts getInfo; each network method posts an encrypted
 * request, stores the decrypted result in a field and signals the handler, which fills the text
 * views or opens a popup. The popup's content is built in getChildView from those fields. getDate
 * must run before the date popup opens and getDateDetail before the slot popup, because each popup
 * reads only what the previous response stored. The radio tabs and the scroll view are linked in
 * both directions: a tab jumps to its section, and scrolling back to the top reselects the first
 * tab.
 */
package com.health.wxapp.personal.aty;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.DateDetailRcyAdapter;
import com.health.wxapp.personal.adapter.DateGvAdapter;
import com.health.wxapp.personal.bean.InsAppoint;
import com.health.wxapp.personal.bean.InsDate;
import com.health.wxapp.personal.bean.InsDateDetail;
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
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/*
*预约界面
* */
public class InsAppointInfoAty extends BaseStatusAty implements CommonPopWindow.ViewClickListener{
    private ImageView iv_back;
    private TextView tv_title,tv_itemName,tv_price,tv_itemDetails,tv_suitableCrowd,tv_itemFeatures,tv_apptNotice;
    private ScrollView scrollView;
    private Button btn_appoint;
    private RadioGroup rg_tab;
    private RadioButton rb_0, rb_1, rb_2, rb_3;
    private TextView tv_1, tv_2, tv_3;
    /**
     * Item id from the launching intent; stays 0 when the intent has no extras, and is sent
     * unchanged with every request and to the next screen.
     */
    private long itemId;
    /**
     * Set only by a successful getInfo response and read by the handler's Success branch.
     */
    private InsAppoint insAppoint;
    /**
     * Bookable days returned by getDate; requestData reads it without a null check, so it must be
     * filled before the date popup is built.
     */
    private List<InsDate> insDate;
    /**
     * Slot data from getDateDetail; the slot popup expects index 0 and index 1 and shows them as
     * the two sections, labelled by each entry's own date, week and apm values.
     */
    private List<InsDateDetail> insDateDetail;
    /**
     * Supplies the layout that the base activity inflates for this screen.
     */
    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_ins_appoint_info;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("预约");

        tv_itemName = $(R.id.tv_itemName);
        tv_price = $(R.id.tv_price);
        tv_itemDetails = $(R.id.tv_itemDetails);
        tv_suitableCrowd = $(R.id.tv_suitableCrowd);
        tv_itemFeatures = $(R.id.tv_itemFeatures);
        tv_apptNotice = $(R.id.tv_apptNotice);
        scrollView = $(R.id.scrollView);
        btn_appoint = $(R.id.btn_appoint);//预约
        rg_tab = $(R.id.rg_tab);
        rb_0 = $(R.id.rb_0); //项目详情
        rb_1 = $(R.id.rb_1); //适合人群
        rb_2 = $(R.id.rb_2); //项目特点
        rb_3 = $(R.id.rb_3); //预约须知
        tv_1 = $(R.id.tv_1); //适合人群
        tv_2 = $(R.id.tv_2); //项目特点
        tv_3 = $(R.id.tv_3); //预约须知
    }

    /**
     * Runs the first load and wires the listeners; the detail text appears only later, when the
     * Success message arrives.
     */
    @Override
    protected void doBusiness(Bundle bundle) {
        if(getIntent().getExtras()!=null){
            // getLongExtra returns the default 0 when the extra is missing, and also when it was
            // stored with a type other than long.
            itemId = getIntent().getLongExtra("id",0l);
        }
        getInfo(itemId);

        // Lets a drag that reaches the top of the page reselect the first tab.
        scrollView.setOnTouchListener(new TouchListenerImpl());

        // The four branches differ only in which button gets the selected style and where the page
        // scrolls. The chosen button is drawn bold at size 18 with the darker colour and an
        // underline indicator, and the other three are reset to size 15, normal weight, the
        // lighter colour and no drawable.
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_indicator);
                // setCompoundDrawables draws a drawable at its current bounds, so the bounds must
                // be set first or the indicator is not visible; here it is dp_38 wide and dp_3
                // high.
                drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.dp_38), (int) getResources().getDimension(R.dimen.dp_3));
                if(id == R.id.rb_0) {
                    rb_0.setTextSize(18);
                    rb_1.setTextSize(15);
                    rb_2.setTextSize(15);
                    rb_3.setTextSize(15);
                    rb_0.setTextColor(getResources().getColor(R.color.font_444));
                    rb_1.setTextColor(getResources().getColor(R.color.font_555));
                    rb_2.setTextColor(getResources().getColor(R.color.font_555));
                    rb_3.setTextColor(getResources().getColor(R.color.font_555));
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_0.setCompoundDrawables(null, null, null, drawable);
                    rb_1.setCompoundDrawables(null, null, null, null);
                    rb_2.setCompoundDrawables(null, null, null, null);
                    rb_3.setCompoundDrawables(null, null, null, null);
                    // The first tab covers the top section, so it scrolls to the very top rather
                    // than to a view offset.
                    scrollView.fullScroll(View.FOCUS_UP);
                } else if(id == R.id.rb_1){
                    rb_1.setTextSize(18);
                    rb_0.setTextSize(15);
                    rb_2.setTextSize(15);
                    rb_3.setTextSize(15);
                    rb_1.setTextColor(getResources().getColor(R.color.font_444));
                    rb_0.setTextColor(getResources().getColor(R.color.font_555));
                    rb_2.setTextColor(getResources().getColor(R.color.font_555));
                    rb_3.setTextColor(getResources().getColor(R.color.font_555));
                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_1.setCompoundDrawables(null, null, null, drawable);
                    rb_0.setCompoundDrawables(null, null, null, null);
                    rb_2.setCompoundDrawables(null, null, null, null);
                    rb_3.setCompoundDrawables(null, null, null, null);
                    // Scrolls so the top edge of tv_1, measured inside its parent, becomes the
                    // scroll position; tv_2 and tv_3 below work the same way.
                    scrollView.scrollTo(0, tv_1.getTop());
                } else if(id == R.id.rb_2){
                    rb_2.setTextSize(18);
                    rb_0.setTextSize(15);
                    rb_1.setTextSize(15);
                    rb_3.setTextSize(15);
                    rb_2.setTextColor(getResources().getColor(R.color.font_444));
                    rb_0.setTextColor(getResources().getColor(R.color.font_555));
                    rb_1.setTextColor(getResources().getColor(R.color.font_555));
                    rb_3.setTextColor(getResources().getColor(R.color.font_555));
                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_2.setCompoundDrawables(null, null, null, drawable);
                    rb_0.setCompoundDrawables(null, null, null, null);
                    rb_1.setCompoundDrawables(null, null, null, null);
                    rb_3.setCompoundDrawables(null, null, null, null);
                    scrollView.scrollTo(0, tv_2.getTop());
                } else if(id == R.id.rb_3){
                    rb_3.setTextSize(18);
                    rb_0.setTextSize(15);
                    rb_1.setTextSize(15);
                    rb_2.setTextSize(15);
                    rb_3.setTextColor(getResources().getColor(R.color.font_444));
                    rb_0.setTextColor(getResources().getColor(R.color.font_555));
                    rb_1.setTextColor(getResources().getColor(R.color.font_555));
                    rb_2.setTextColor(getResources().getColor(R.color.font_555));
                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_3.setCompoundDrawables(null, null, null, drawable);
                    rb_0.setCompoundDrawables(null, null, null, null);
                    rb_1.setCompoundDrawables(null, null, null, null);
                    rb_2.setCompoundDrawables(null, null, null, null);
                    scrollView.scrollTo(0, tv_3.getTop());
                }
            }
        });

        // Opens the next screen with the same item id; its result comes back through
        // onActivityResult.
        btn_appoint.setOnClickListener(v -> {
            Intent intent = new Intent(this,OptionPkgAdditionAty.class);
            intent.putExtra("id",itemId);
            startActivityForResult(intent,101);
        });
    }

    /**
     * The request code is not checked, so any result that arrives here is treated as coming from
     * the appoint screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result code leaves the screen as it is.
        if(resultCode == -1){
            // A result with no data starts the date flow (getDate, then the date popup), and a
            // result carrying data closes this screen.
            if(data == null){
                getDate(itemId);
            }else{
                finish();
            }
        }
    }

    /**
     * Called by CommonPopWindow with the inflated popup view, once for each popup the handler
     * opens, and branches on the layout id that was passed to setView.
     */
    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        if(mLayoutResId == R.layout.date_popup){
            ImageView iv_close = view.findViewById(R.id.iv_close);
            TextView tv_month = view.findViewById(R.id.textview);
            GridView gv_data = view.findViewById(R.id.gv_data);
            Calendar calendar = Calendar.getInstance();
            tv_month.setText(calendar.get(Calendar.YEAR)+"年"+ (calendar.get(Calendar.MONTH)+1)+"月");//间月份返回0~11，所以设置月份时月份需要+1
            DateGvAdapter adapter = new DateGvAdapter(this);
            gv_data.setAdapter(adapter);
            // Builds the month grid from insDate, so this branch depends on getDate having
            // succeeded first.
            adapter.setData(requestData());
            gv_data.setOnItemClickListener((parent, view1, position, id) -> {

                // Only days whose status is 1 respond to a tap. A tap fetches that day's slots and
                // dismisses this popup; the slot popup opens later, from the DetailSuccess
                // message.
                if(adapter.getItem(position).getStatus() == 1){
                    getDateDetail(itemId,adapter.getItem(position).getDate());
                    mPopupWindow.dismiss();
                }


            });
            iv_close.setOnClickListener(v -> mPopupWindow.dismiss());
        }else if(mLayoutResId == R.layout.date_detail_popup){
            ImageView iv_close = view.findViewById(R.id.iv_close);
            TextView tv_month = view.findViewById(R.id.textview);
            TextView tv_am = view.findViewById(R.id.tv_am);
            TextView tv_pm = view.findViewById(R.id.tv_pm);
            RecycleViewForScroll rcy_am = view.findViewById(R.id.rcy_am);
            RecycleViewForScroll rcy_pm = view.findViewById(R.id.rcy_pm);
            LinearLayoutManager amManager = new LinearLayoutManager(this);
            amManager.setOrientation(LinearLayoutManager.VERTICAL);
            LinearLayoutManager pmManager = new LinearLayoutManager(this);
            pmManager.setOrientation(LinearLayoutManager.VERTICAL);
            rcy_am.setLayoutManager(amManager);
            rcy_pm.setLayoutManager(pmManager);

            DateDetailRcyAdapter amrcyadapter = new DateDetailRcyAdapter(this);
            DateDetailRcyAdapter pmrcyadapter = new DateDetailRcyAdapter(this);
            rcy_am.setAdapter(amrcyadapter);
            rcy_pm.setAdapter(pmrcyadapter);
            amrcyadapter.setData(insDateDetail.get(0).getDetails());
            pmrcyadapter.setData(insDateDetail.get(1).getDetails());
            amrcyadapter.setDate(insDateDetail.get(0).getDate());
            pmrcyadapter.setDate(insDateDetail.get(1).getDate());
            // Both adapters receive the item id and the entry's date along with its slots.
            amrcyadapter.setId(itemId);
            pmrcyadapter.setId(itemId);

            iv_close.setOnClickListener(v -> mPopupWindow.dismiss());
            tv_month.setText("预约时段");
            // Each header joins the entry's date, week and apm text with single spaces.
            tv_am.setText(insDateDetail.get(0).getDate()+" "+insDateDetail.get(0).getWeek()+" "+insDateDetail.get(0).getApm());
            tv_pm.setText(insDateDetail.get(1).getDate()+" "+insDateDetail.get(1).getWeek()+" "+insDateDetail.get(1).getApm());
        }
    }

    /**
     * 计算月的天数
     * @param curYear
     * @param curMonth
     * @return
     */
    private int getMonthLastDay(int curYear, int curMonth) {

        // Returns how many days the one-based month has. Setting day 1 and then rolling the date
        // by -1 wraps around to the month's last day without changing the month. For example,
        // February 2024 rolls from 1 to 29.
        Calendar time = Calendar.getInstance();

        time.set(Calendar.YEAR, curYear);

        time.set(Calendar.MONTH, curMonth - 1);

        time.set(Calendar.DATE, 1);

        // roll is used instead of add because add(DATE, -1) would move into the previous month and
        // return that month's last day.
        time.roll(Calendar.DATE, -1);

        int maxDate = time.get(Calendar.DATE);

        return maxDate;

    }

    /**
     * Returns the cells for the current month's grid: blank leading cells first, then one cell per
     * day numbered from 1. Each day cell takes its status, date, week, weekStr and month from the
     * matching insDate entry; a day with no match keeps only its day number.
     */
    public ArrayList<InsDate> requestData() {

        ArrayList<InsDate> result = new ArrayList<>();

        Calendar time = Calendar.getInstance();

        int curYear = time.get(Calendar.YEAR);

        int curMonth = time.get(Calendar.MONTH) + 1;

        int curDay = time.get(Calendar.DAY_OF_MONTH);

        // Day 0 means the day before the first, so this selects the last day of the previous
        // month.
        time.set(curYear,curMonth - 1,0);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The previous month's last weekday
        // therefore equals the number of blank cells needed before day 1 in a grid that starts on
        // Sunday.
        int firstMonth = time.get(Calendar.DAY_OF_WEEK);

        // A previous month that ends on Saturday means the 1st falls on Sunday, so no blank cells
        // are needed. For example, if the 1st is a Wednesday, the value is 3 (Tuesday) and three
        // blank cells come first.
        if(firstMonth > 6){

            firstMonth = 0;

        }

        // Blank cells are created with day 0, so they never match a day in insDate.
        for(int i=0;i< firstMonth;i++){

            result.add(new InsDate(0));

        }

        // The month length is recomputed on every pass, but the loop still covers days 1 to that
        // length, for example 30 cells for April.
        for(int i=0;i < getMonthLastDay(curYear,curMonth);i++){

            InsDate b = new InsDate(i+1);

            // A match needs both the month and the day to agree, so an entry for the same day
            // number in another month is ignored. The first match wins.
            for(int j = 0;j<insDate.size();j++){
                if(insDate.get(j).getMonth() == curMonth && insDate.get(j).getDay() == i+1){
                    b.setStatus(insDate.get(j).getStatus());
                    b.setDate(insDate.get(j).getDate());
                    b.setWeek(insDate.get(j).getWeek());
                    b.setWeekStr(insDate.get(j).getWeekStr());
                    b.setMonth(insDate.get(j).getMonth());
                    break;
                }
            }

            result.add(b);

        }

        return result;

    }


    /**
     * Watches drags on the scroll view to sync the tabs with the scroll position.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only move events are checked, so the tab is reselected while the drag reaches the
            // top, not when it ends.
            if(event.getAction() == MotionEvent.ACTION_MOVE){
                int scrollY = v.getScrollY();       //当前 ScrollView 移动的距离
                int height = v.getHeight();         //当前 ScrollView 的可见高度
                int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();    //获取当前 ScrollView 的实际高度

                //判断 ScrollView 是否到达顶部
                if(scrollY == 0){
                    // RadioGroup fires its listener only when the checked id changes, so repeated
                    // moves at the top do not keep rescrolling.
                    rg_tab.check(R.id.rb_0);
                    System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
                }

            }
            // Returning false leaves the event unconsumed, so the ScrollView still performs the
            // scroll itself.
            return false;
        }

    }

    // 获取详情
    private void getInfo(long Id){
        // The item id is appended to the endpoint path. The other two requests send the id as a
        // parameter instead.
        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.appointInfo + Id);
        // All three requests share this pattern: the bean's text is encrypted by
        // EncryptUtils.enData and sent as the JSON body, with the stored token in the
        // Authorization header.
        PostRequest<String> request = OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        // Only success callbacks are handled. Any parse or decrypt exception is printed and sends
        // Fail, so the screen keeps its previous content and shows the failure toast.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    LogUtils.printJson("-->", response.body(), "appointInfo");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    // Code 1 means success; code 401 leads to reLogin; any other code shows the
                    // server's message field as a toast.
                    if (code == 1) {
                        // The object field is decrypted and written back under the same key, so
                        // the Gson mapping on the next line reads plain JSON.
                        jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                        insAppoint = GsonUtils.toBean(jsonObject, "object", InsAppoint.class);
                        handler.sendEmptyMessage(Success);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Fail);
                }
            }
        });
    }
    /**
     * Fetches the bookable days for the item. On success it stores them in insDate and sends
     * DateSuccess, which opens the date popup.
     */
    private void getDate(long id){
        JsonObjectBuilder jsonBuilder = new JsonObjectBuilder();
        // The id is sent as a one-element string array, so item 42 becomes ["42"].
        jsonBuilder.append("itemId", GsonUtils.ListToJsonArray(Arrays.asList(id+"")));
        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.appointDate)
                .setParams(jsonBuilder.get());
        PostRequest<String> request = OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    LogUtils.printJson("-->", response.body(), "appointDate");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {
                        // deArray is used instead of deObject because this response's object field
                        // holds a list.
                        jsonObject.add("object", EncryptUtils.deArray(jsonObject, "object"));
                        insDate = GsonUtils.toList(jsonObject, "object", InsDate.class);
                        handler.sendEmptyMessage(DateSuccess);
                    } else if (code == 401) {
                        AppUtils.reLogin();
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
     * Fetches the time slots for one tapped day. The date comes from the grid cell, and both
     * values are sent as one-element arrays.
     */
    private void getDateDetail(long id,String date){
        JsonObjectBuilder jsonBuilder = new JsonObjectBuilder();
        jsonBuilder.append("itemId", GsonUtils.ListToJsonArray(Arrays.asList(id+"")));
        jsonBuilder.append("date", GsonUtils.ListToJsonArray(Arrays.asList(date)));
        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.appointDateDetails)
                .setParams(jsonBuilder.get());
        PostRequest<String> request = OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    LogUtils.printJson("-->", response.body(), "appointDateDetail");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {
                        jsonObject.add("object", EncryptUtils.deArray(jsonObject, "object"));
                        // Replaces any earlier slot data, so the slot popup always shows the most
                        // recently tapped day.
                        insDateDetail = GsonUtils.toList(jsonObject, "object", InsDateDetail.class);
                        handler.sendEmptyMessage(DetailSuccess);
                    } else if (code == 401) {
                        AppUtils.reLogin();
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
     * These three overrides answer BaseStatusAty's status bar settings for this screen.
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

    /**
     * These are message codes for the handler below. Each network callback sends one of them so
     * the UI work runs in handleMessage.
     */
    private static final int Success = 1;//成功
    private static final int Fail = 2;//失败
    private static final int DateSuccess = 3;
    private static final int DetailSuccess = 4;
    /**
     * Built without an explicit Looper, so it is bound to the thread that creates the activity.
     * Messages are handled in the order they are sent.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case Success:
                    // checkEmpty is applied to every field before display, and the price gets a
                    // currency prefix.
                    tv_itemName.setText(FormatUtils.checkEmpty(insAppoint.getItemName()));
                    tv_price.setText("¥ "+FormatUtils.checkEmpty(insAppoint.getUnitPrice()));
                    // Item details are interpreted as HTML, while the other three sections are
                    // shown as plain text.
                    tv_itemDetails.setText(Html.fromHtml(FormatUtils.checkEmpty(insAppoint.getItemDetails())));
                    tv_suitableCrowd.setText(FormatUtils.checkEmpty(insAppoint.getSuitableCrowd()));
                    tv_itemFeatures.setText(FormatUtils.checkEmpty(insAppoint.getItemFeatures()));
                    tv_apptNotice.setText(FormatUtils.checkEmpty(insAppoint.getApptNotice()));
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case DateSuccess:
                    // Opens the date grid above the bottom of the appoint button, with the
                    // background dimmed. Its content is filled in by getChildView when the
                    // date_popup layout is inflated.
                    CommonPopWindow.newBuilder().setView(R.layout.date_popup).setAnimationStyle(R.style.popup_style)
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(InsAppointInfoAty.this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(InsAppointInfoAty.this).showAsBottom(btn_appoint);
                    break;
                case DetailSuccess:
                    // Opens the slot popup the same way, using the date_detail_popup layout. By
                    // the time this message arrives, insDateDetail already holds the response that
                    // triggered it.
                    CommonPopWindow.newBuilder().setView(R.layout.date_detail_popup).setAnimationStyle(R.style.popup_style)
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(InsAppointInfoAty.this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(InsAppointInfoAty.this).showAsBottom(btn_appoint);
                    break;
            }
            return true;
        }
    });
}
