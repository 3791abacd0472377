/*
 * Lists the user's mailing addresses and reloads them from the server every time the fragment
 * resumes. The del callback from the adapter deletes an address on the server. Network callbacks
 * store the parsed list in mList and post a message to handlerForRefresh, which updates the
 * adapter and switches between the list and the no-data image. A successful delete calls onResume,
 * which starts another reload. The optional "type" argument goes to the adapter as its type.
 */
package com.health.wxapp.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.AddressRcyAdapter;
import com.health.wxapp.personal.aty.AddEmailActivity;
import com.health.wxapp.personal.bean.Address;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.SlideRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

public class AddressFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "type";
    private SlideRecyclerView mRecyclerView;
    private AddressRcyAdapter adapter;
    private ImageView iv_no_data;
    private Button btn_add;

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_address;
    }

    @Override
    public void initView(View parent) {
        mRecyclerView = $(parent, R.id.recyclerView);
        iv_no_data = $(parent, R.id.iv_no_data);
        btn_add = $(parent, R.id.btn_add);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AddressRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        // mParam is filled from the arguments in onCreate and stays -1 when the fragment was
        // created without arguments.
        adapter.setType(mParam);
    }

    @Override
    public void doBusiness(Context mContext) {
        btn_add.setOnClickListener(v -> {
            // No result is awaited here, because coming back from AddEmailActivity triggers
            // onResume, which reloads the list and shows the new address.
            getActivity().startActivity(new Intent(getActivity(), AddEmailActivity.class));
        });
        adapter.setOnItemClick(new AddressRcyAdapter.OnItemClick() {
            @Override
            public void del(Long id) {
                // The id comes from the row the user chose in the adapter.
                delAddress(id);
            }
        });
    }

    private int mParam = -1;
    private List<Address> mList;
    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;
    /**
     * The handler uses the looper of the thread that creates the fragment, so the adapter and
     * visibility changes happen there rather than in the network callback. Visibility is
     * recomputed after every message, including Fail, so a failed first load with an empty adapter
     * shows the no-data image.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshSuccess:
                    adapter.setData(mList);
                    break;
                case loadMorSuccess:
                    adapter.addData(mList);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // For example, a refresh that returns an empty list leaves the item count at 0, so the
            // image is shown and the list is hidden.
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
     * The value is stored under "type", which onCreate reads back into mParam.
     */
    public static AddressFragment newInstance(int param1) {
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here covers both returning from AddEmailActivity and the reload that follows a
        // successful delete.
        getData();
    }

    private int count = 0;

    private void getData() {
        // The request body is the bean's JSON passed through EncryptUtils.enData, and the stored
        // token goes in the Authorization header.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findAddressByUid);
        PostRequest<String> postRequest = OkGo.<String>post("https://service.example/api").headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    // Code 1 means success, 401 sends the user to log in again, and any other code
                    // shows the failure toast. The 401 branch posts no message, so the list and
                    // image keep their current state.
                    if (code == 1) {
                        // The "object" field is decrypted into a JSON array before each element is
                        // mapped to Address.
                        JsonArray object = EncryptUtils.deArray(root, "object");
                        mList = GsonUtils.JsonArrayToListBean(object, Address.class);
                        handlerForRefresh.sendEmptyMessage(refreshSuccess);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and missing keys end up in the same failure toast as a
                    // non-success code.
                    handlerForRefresh.sendEmptyMessage(Fail);
                }
            }
        });
    }

    private void delAddress(Long id) {
        JsonObject body = new JsonObject();
        // The delete body carries only the address id.
        body.addProperty("id", id);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.deleteReceiverAddress).setBody(body);
        PostRequest<String> postRequest = OkGo.<String>post("https://service.example/api").headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    if (code == 1) {
                        // Calling onResume reruns getData, so the deleted row disappears once the
                        // new list arrives.
                        onResume();
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        // On any other code the server's "message" text is shown as a toast, while
                        // parse errors are only printed.
                        String msg = GsonUtils.getKeyValue(root, "message").getAsString();
                        ToastUtils.showShortToastSafe(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
