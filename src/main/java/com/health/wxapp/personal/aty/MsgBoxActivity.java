/*
 * Lists the user's notification messages in a paged, pull-to-refresh list and lets items be
 * deleted. Every load goes through getData, which posts an encrypted request. From the network
 * callback it stores the parsed page in msgs and the total in count, then posts a message to
 * handlerForRefresh. The handler replaces or appends the adapter data, stops the refresh
 * animations and shows the empty image when nothing is listed. page is shared state: refresh,
 * onResume and a successful delete reset it to 1, while load-more advances it.
 */
package com.health.wxapp.personal.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.MsgBoxRcyAdapter;
import com.health.wxapp.personal.bean.MsgBox;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.SlideRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知
 */
public class MsgBoxActivity extends BaseStatusAty {
  private ImageView iv_back;
  private ImageView iv_no_data;
  private TextView tv_title;
  private SlideRecyclerView mRecyclerView;
  private SmartRefreshLayout swipeRefreshLayout;
  private MsgBoxRcyAdapter adapter;
  private List<MsgBox> msgs;

  /**
   * Message codes for handlerForRefresh; their values only need to be distinct.
   */
  private static final int refreshSuccess = 1;
  private static final int loadMorSuccess = 2;
  private static final int Fail = 3;
  private static final int DelSuccess = 4;


  private int page = 1;//页数
  private int size = 20;//每页获取的条数
  /**
   * Total message count from the server's last successful response. Load-more compares it with
   * page * size to decide whether another page exists.
   */
  private int count;

  @Override
  protected int bindLayout() {
    return R.layout.wxpersonal_activity_my_msg;
  }

  @Override
  protected void initView() {
    iv_back = findViewById(R.id.iv_back);
    iv_back.setOnClickListener(v -> {
      finish();
    });
    tv_title = findViewById(R.id.tv_title);
    tv_title.setText("消息通知");

    swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
    mRecyclerView = findViewById(R.id.recyclerView);
    iv_no_data = findViewById(R.id.iv_no_data);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    swipeRefreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
    BallPulseFooter ballPulseFooter = new BallPulseFooter(this);
    ballPulseFooter.setAnimatingColor(getResources().getColor(R.color.green_26c));
    swipeRefreshLayout.setRefreshFooter(ballPulseFooter);
    // Load-more stays off while the list doesn't fill the screen, so a short first page can't
    // trigger paging.
    swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);

    swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh always restarts from the first page, and the handler then replaces the list
        // instead of appending to it.
        page = 1;
        getData(page, size, false);
      }
    });
    swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshlayout) {
        // Another page exists only if the server total exceeds the rows already requested. With
        // count 45 and size 20: page 1 gives 45 > 20 and loads page 2; page 2 gives 45 > 40 and
        // loads page 3; page 3 gives 45 > 60, which is false, so the no-more toast appears.
        if (count > page * size) {
          // page is incremented before the call so the request asks for the next page; a response
          // with an unexpected code decrements it again.
          getData(++page, size, true);

        } else {
          // The footer animation is stopped here because no request runs to finish it.
          refreshlayout.finishLoadMore();
          Toast.makeText(MsgBoxActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
        }

      }
    });

  }

  @Override
  protected void doBusiness(Bundle savedInstanceState) {
    adapter = new MsgBoxRcyAdapter(this);
    mRecyclerView.setAdapter(adapter);

    adapter.setOnClick(new MsgBoxRcyAdapter.onClick() {
      @Override
      public void del(long id, int type, Long chatId) {
        if (chatId != null) {
          delMsg(chatId);
        } else {
          delMsg(id, type);
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads from page 1 every time the screen returns to the foreground, so the list replaces
    // whatever pages were loaded before.
    page = 1;
    getData(page, size, false);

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
  public boolean fitSystem() {
    return false;
  }

  /**
   * 获取数据
   */
  private void getData(int Page, int Size, boolean isLoadingMore) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("pageNo", Page);
    jsonObject.addProperty("pageSize", Size);

    ComJsonBean comJsonBean = ComJsonBean.getInstance()
      .setBody(jsonObject)
      .setUri(NetConstants.findMyMessBoxPage);

    // The request body is the ComJsonBean (body plus endpoint uri) encrypted by
    // EncryptUtils.enData. It is sent with the stored token as the Authorization header.
    PostRequest<String> request = OkGo.<String>post("https://api.example/api")
      .headers("Authorization", PrefUtils.getInstance().getToken())
      .upJson(EncryptUtils.enData(comJsonBean.toString()));

    request.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        try {
          LogUtils.printJson("-->", response.body(), "msgBox");
          JsonObject object = GsonUtils.getRootJsonObject(response.body());
          int code = GsonUtils.getKeyValue(object, "code").getAsInt();
          if (code == 1) {
            // The payload under "object" is decrypted into its own JSON object before count and
            // list are read from it.
            JsonObject object1 = EncryptUtils.deObject(object, "object");
            count = GsonUtils.getKeyValue(object1, "count").getAsInt();
            // A missing list yields an empty list, so a refresh clears the adapter and the empty
            // image appears.
            if (object1.has("list")) {
              JsonArray jsonArray = GsonUtils.getKeyValue(object1, "list").getAsJsonArray();
              // msgs must be written before the message is sent, because the handler reads this
              // field rather than a value carried in the message.
              msgs = GsonUtils.JsonArrayToListBean(jsonArray, MsgBox.class);
            } else {
              msgs = new ArrayList<>();
            }
            if (!isLoadingMore) {//refresh
              handlerForRefresh.sendEmptyMessage(refreshSuccess);
            } else {
              handlerForRefresh.sendEmptyMessage(loadMorSuccess);
            }
          } else if (code == 401) {
            // A 401 code sends the user to log in again.
            AppUtils.reLogin();
          } else {
            // Any other code reports failure; for a load-more it also decrements page, undoing
            // load-more's advance.
            if (isLoadingMore) {
              page--;
            }
            handlerForRefresh.sendEmptyMessage(Fail);

          }
        } catch (Exception e) {
          // Any exception while reading the response is reported to the handler as a failure, so
          // the refresh animations still stop.
          e.printStackTrace();
          if (isLoadingMore) {
            page--;
          }
          handlerForRefresh.sendEmptyMessage(Fail);
        }
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        if (isLoadingMore) {
          page--;
        }
        handlerForRefresh.sendEmptyMessage(Fail);
      }
    });
  }


  /**
   * Deletes one message by its id and message type. On success the handler reloads the list, and
   * code 0 shows the server's message text; other codes and exceptions change nothing on screen.
   */
  private void delMsg(long id, int type) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("opsId", id);
    jsonObject.addProperty("messageType", type);

    ComJsonBean comJsonBean = ComJsonBean.getInstance()
      .setBody(jsonObject)
      .setUri(NetConstants.deleteMess);

    PostRequest<String> request = OkGo.<String>post("https://api.example/api")
      .headers("Authorization", PrefUtils.getInstance().getToken())
      .upJson(EncryptUtils.enData(comJsonBean.toString()));

    request.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        try {
          JsonObject object = GsonUtils.getRootJsonObject(response.body());
          int code = GsonUtils.getKeyValue(object, "code").getAsInt();
          if (code == 1) {
            handlerForRefresh.sendEmptyMessage(DelSuccess);
          } else if (code == 401) {
            AppUtils.reLogin();
          } else if (code == 0) {
            ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(object, "message").getAsString());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Deletes by chat id through a separate endpoint; the response is handled the same way as in the
   * other delete.
   */
  private void delMsg(long chatId) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("id", chatId);

    ComJsonBean comJsonBean = ComJsonBean.getInstance()
      .setBody(jsonObject)
      .setUri(NetConstants.deleteMessByChatId);

    PostRequest<String> request = OkGo.<String>post("https://api.example/api")
      .headers("Authorization", PrefUtils.getInstance().getToken())
      .upJson(EncryptUtils.enData(comJsonBean.toString()));

    request.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {

        try {
          JsonObject object = GsonUtils.getRootJsonObject(response.body());
          int code = GsonUtils.getKeyValue(object, "code").getAsInt();
          if (code == 1) {
            handlerForRefresh.sendEmptyMessage(DelSuccess);
          } else if (code == 401) {
            AppUtils.reLogin();
          } else if (code == 0) {
            ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(object, "message").getAsString());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Created along with the activity, so it is tied to the main thread's Looper and runs these UI
   * updates there.
   */
  private Handler handlerForRefresh = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case refreshSuccess:
          // setData replaces the whole list, while the load-more branch below appends with
          // addData.
          adapter.setData(msgs);
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishLoadMore();
          break;
        case loadMorSuccess:
          adapter.addData(msgs);
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishLoadMore();
          break;
        case Fail:
          swipeRefreshLayout.finishRefresh();
          swipeRefreshLayout.finishLoadMore();
          Toast.makeText(MsgBoxActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
          break;

        case DelSuccess:
          // A delete reloads from the first page, and the new list arrives later through
          // refreshSuccess.
          page = 1;
          getData(page, size, false);
          break;

      }
      // Runs after every message. For DelSuccess the reload is still pending, so this check sees
      // the list as it was before the delete.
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
}
