/*
 * Static helpers that build and show dialogs and write the user's choice back into a view the
 * caller passes in. The bottom-sheet pickers inflate a layout and fill it with a ListView or fixed
 * option rows; a tap sets the target field's text and cancels the dialog. The date pickers write
 * the chosen day as yyyy-MM-dd. The version dialog hands a download to DownloadApk and closes when
 * its progress bar reaches 100. The other dialogs are non-cancelable AlertDialogs that show text,
 * a web page or a bitmap until a button is tapped. The class has no fields, and every method
 * creates its own dialog.
 */
package com.health.zc.commonlibrary.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.common.BaseRoundCornerProgressBar;
import com.health.zc.commonlibrary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DialogUtils {

    /**
     * 底部下拉选择框
     * @param context   上下文
     * @param data      展示的list选项
     * @param textView  目标控件
     */
    public static void showButtonSelectDialog(Context context, final List<String> data, final EditText textView){
        // Declared final so the cancel and item-click listeners below can close this same dialog.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.dialog_buttom, null);
        ListView lv = view.findViewById(R.id.list);
        TextView cancelGet = view.findViewById(R.id.tv_cancel);
        cancelGet.setOnClickListener(v -> dialog.cancel());
        // Each string in data becomes one row rendered with dialog_buttom_select_item, so a row's
        // position in the list is also its index in data.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,R.layout.dialog_buttom_select_item, data);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen string is copied into the target field as is, and the sheet then
                // closes; picking the same row again just writes the same text.
                textView.setText(data.get(position));
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Lists of up to eight items wrap their height, while nine or more are capped at 900
        // pixels and scroll; for example, 8 items wrap and 12 items get a 900 px sheet.
        if (data.size()<9){
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 900);
        }
        // Full width plus bottom gravity makes the dialog sit as a sheet along the screen's bottom
        // edge, sliding with the AnimBottom style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }



    /**
     * 底部下拉选择框
     * @param context   上下文
     * @param data      展示的list选项
     * @param textView  目标控件
     */
    public static void showButtonSelectDialog(Context context, final List<String> data, final EditText textView, String title){
        // Same bottom sheet as the three-argument overload, but it also sets the header text and
        // records which row was picked.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.dialog_buttom, null);
        ListView lv = view.findViewById(R.id.list);
        TextView cancelGet = view.findViewById(R.id.tv_cancel);
        TextView dialog_title = view.findViewById(R.id.tv_dialog_title);
        dialog_title.setText(title);
        cancelGet.setOnClickListener(v -> dialog.cancel());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,R.layout.dialog_buttom_select_item, data);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(data.get(position));
                // The selected index is also stored as the field's tag, so callers can read back
                // the position as well as the text; tapping the third row sets tag 2.
                textView.setTag(position);
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (data.size()<9){
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 900);
        }
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }

    /**
     *  日期选择器
     * @param et
     * @param context
     */
    public static void showDateDialog(final TextView et, Context context) {
        // One Calendar is both the picker's starting date (the current day) and the object the
        // listener fills with the picked date before formatting.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                // The month arrives zero-based (0 for January), as Calendar.set expects, and the
                // formatter writes it back one-based, so no adjustment is needed.
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
                calendar.set(year, month, dayOfMonth);
                et.setText(format.format(calendar.getTime()));
            }
        };
        DatePickerDialog dpDialog = new DatePickerDialog(context,listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        //隐藏虚拟键盘
        Window window = dpDialog.getWindow();
        // Keeps the soft keyboard from opening while the picker is on screen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        // An alpha of 0.8 applies to the whole dialog window, so content behind it stays faintly
        // visible.
        lp.alpha = 0.8f;  // 透明度
        window.setAttributes(lp);
        dpDialog.show();
    }


    /**
     *  日期选择器
     * @param et
     * @param context
     */
    public static void showDateDialog(final TextView et, Context context, TextView tv2, int cycle) {
        // Same picker as the two-argument overload, but picking a date also fills tv2 with a value
        // derived from that date and cycle.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
                calendar.set(year, month, dayOfMonth);
                et.setText(format.format(calendar.getTime()));
                // tv2 gets TimeUtils.getEndDate applied to the formatted start date and cycle, and
                // that result is then passed through dateAfterNum with -1.
                tv2.setText(TimeUtils.dateAfterNum(TimeUtils.getEndDate(format.format(calendar.getTime()), cycle),-1));
            }
        };
        DatePickerDialog dpDialog = new DatePickerDialog(context,listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        //隐藏虚拟键盘
        Window window = dpDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.8f;  // 透明度
        window.setAttributes(lp);
        dpDialog.show();
    }


    /**
     * Rows map to data by fixed index: ll_wx writes data[0], ll_phone writes data[1] and ll_local
     * writes data[2]. An array with fewer than three entries throws ArrayIndexOutOfBoundsException
     * when a row without a matching entry is tapped.
     */
    public static void SelectPayDialog(Context context, String[] data,final EditText editText){
        final Dialog dialog = new Dialog(context, R.style.dialog_pay);
        View view = View.inflate(context, R.layout.dialog_pay_buttom, null);
        ImageView cancelGet = view.findViewById(R.id.iv_cancel);
        LinearLayout ll_local = view.findViewById(R.id.ll_local);
        LinearLayout ll_phone = view.findViewById(R.id.ll_phone);
        LinearLayout ll_wx = view.findViewById(R.id.ll_wx);
        ll_local.setOnClickListener(v -> {editText.setText(data[2]);dialog.cancel();});
        ll_phone.setOnClickListener(v -> {editText.setText(data[1]);dialog.cancel();});
        ll_wx.setOnClickListener(v -> {editText.setText(data[0]);dialog.cancel();});
        cancelGet.setOnClickListener(v -> dialog.cancel());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Height always wraps here, because the number of options is fixed by the layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }


    /**
     * Shows versionCode and content. On download, it swaps the button for a progress bar and text,
     * and starts DownloadApk on downLoadUrl.
     */
    public static void checkVersionDialog(Context context, String versionCode, String content, String downLoadUrl){
        final AlertDialog dialog = new AlertDialog.Builder(context,R.style.dialog_version).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version_layout, null);
        // Back presses and outside taps do not close it; only iv_close, or progress reaching 100,
        // does.
        dialog.setCancelable(false);
        // show() runs first, and setContentView then puts the inflated layout in as the dialog's
        // content; every findViewById below searches that inflated view.
        dialog.show();
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tv_version);
        Button btnSure = view.findViewById(R.id.btn_downLoad);

        ImageView ivClose = view.findViewById(R.id.iv_close);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tv_pro = view.findViewById(R.id.tv_pro);
        RoundCornerProgressBar pd_version = view.findViewById(R.id.pb);
        // Lets long content scroll inside its TextView instead of stretching the dialog.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        ivClose.setOnClickListener(v -> dialog.dismiss());
        // Progress text and bar stay hidden until the download button is tapped.
        tv_pro.setVisibility(View.GONE);
        pd_version.setVisibility(View.GONE);
        pd_version.setOnProgressChangedListener(new BaseRoundCornerProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(View view, float progress, boolean fromUser, boolean listener) {
                // Progress is printed as a float after the prefix, so 42.5 shows as 42.5 followed
                // by a percent sign.
                tv_pro.setText("已更新"+progress+"%");
                    // At 100 or more the dialog closes itself; the isShowing check avoids
                    // dismissing a dialog the user already closed with iv_close.
                    if (progress>=100){
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
            }
        });
        tvTitle.setText(versionCode);
        tvContent.setText(content);

        btnSure.setOnClickListener(v -> {
            tv_pro.setVisibility(View.VISIBLE);
            pd_version.setVisibility(View.VISIBLE);
            // Hiding the button means a second tap cannot start another download task.
            btnSure.setVisibility(View.GONE);
            // The file name is the current time in milliseconds plus .apk, so each tap yields a
            // new name; the task receives this dialog and the progress bar.
            DownloadApk task = new DownloadApk(dialog, pd_version, System.currentTimeMillis()+".apk", context);
            task.execute(downLoadUrl);
        });
    }

    /**
     * 声明弹框
     * @param context
     */
    public static void affirmDialog(Context context){
        // A notice that shows a web page. It cannot be cancelled by back or an outside tap; the
        // close icon and OK both simply dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context,R.style.dialog_version).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_affirm_layout, null);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(view);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        WebView webView = view.findViewById(R.id.webView);

        ivClose.setOnClickListener(v -> dialog.dismiss());
        btn_ok.setOnClickListener(v -> dialog.dismiss());



        // All settings are applied before loadUrl below, so the first page load already uses them.
        WebSettings mWebSettings = webView.getSettings();
        //设置 自适应屏幕，两者合用
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        // 允许js弹出窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        mWebSettings.setJavaScriptEnabled(true);
        //支持缩放
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        //设置自适应屏幕
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        //开启 DOM storage API 功能
        mWebSettings.setDomStorageEnabled(true);
        //开启 Application Caches 功能
        mWebSettings.setAppCacheEnabled(true);
        //加载图片
        mWebSettings.setLoadsImagesAutomatically(true);
        //把视频设置为自动播放
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.loadUrl("https://content.example/affirming.html");

        // Loading each requested URL in this same view and returning true keeps link clicks inside
        // the dialog instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    /**
     * A title with scrollable content in a dialog that closes only through btn_know.
     */
    public static void lbExplainDialog(Context context, String title, String content){
        final AlertDialog dialog = new AlertDialog.Builder(context,R.style.dialog_version).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lb_layout, null);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(view);
        TextView tv_title = view.findViewById(R.id.tv_dialog_title);
        TextView tv_content = view.findViewById(R.id.tv_dialog_content);
        Button btn_know = view.findViewById(R.id.btn_know);

        // Without a scrolling movement method, long content would be cut off instead of scrolling.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_know.setOnClickListener(v -> dialog.dismiss());
        tv_title.setText(title);
        tv_content.setText(content);

    }

    /**
     * Same layout pattern as lbExplainDialog, but it shows the given bitmap under the title
     * instead of text.
     */
    public static void txmDialog(Context context, String title, Bitmap bitmap){
        final AlertDialog dialog = new AlertDialog.Builder(context,R.style.dialog_version).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_txm_layout, null);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(view);
        TextView tv_title = view.findViewById(R.id.tv_dialog_title);
        ImageView iv_content = view.findViewById(R.id.iv_content);
        Button btn_know = view.findViewById(R.id.btn_know);

        btn_know.setOnClickListener(v -> dialog.dismiss());
        tv_title.setText(title);
        iv_content.setImageBitmap(bitmap);

    }
}
