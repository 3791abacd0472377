/*
 * Lets the user pick a province, then a city, then a district from three lists, and returns the
 * choice to the caller. doBusiness loads the region tree from the city2.json asset into provinces
 * and posts a message. The handler then fills all three adapters from the first province and its
 * first city, and pre-fills cityHospital with them. Clicking a province or a city refills the
 * lists below it and updates cityHospital. Clicking a district completes cityHospital, stores it
 * as the "data" extra in the shared intent and finishes with RESULT_OK. The caller's "type" extra
 * is copied into the result unchanged.
 */
package com.health.wxapp.personal.aty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.AreaAdapter;
import com.health.wxapp.personal.adapter.CityAdapter;
import com.health.wxapp.personal.adapter.ProvinceAdapter;
import com.health.wxapp.personal.bean.CityHospital;
import com.health.wxapp.personal.bean.Province;
import com.health.zc.commonlibrary.base.BaseActivity;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private ListView lv_province;
    private ListView lv_city;
    private ListView lv_area;

    private ProvinceAdapter adapter_province;
    private CityAdapter adapter_city;
    private AreaAdapter adapter_area;

    /**
     * Region tree for the whole screen: each province holds its city list, and each city holds its
     * area list. It is filled from the asset, or replaced by getProvinceCity.
     */
    private List<Province> provinces;
    private static final int Success = 1;
    /**
     * Result intent shared by two places: the handler adds the first province as a JSON "province"
     * extra, and the district click adds "data" before setResult.
     */
    private Intent intent = new Intent();
    /**
     * Mode given by the caller, 0 when the extra is absent; it is passed back unchanged inside
     * cityHospital.
     */
    private int type;
    /**
     * Holds the current selection. Province and city are overwritten on every province or city
     * click, and the area is written only by the district click.
     */
    private CityHospital cityHospital = new CityHospital();

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_province_city;
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type",0);
        // initView is called here so the list views exist before the adapters are attached.
        initView();
        adapter_province = new ProvinceAdapter(ProvinceCityActivity.this);
        adapter_city = new CityAdapter(ProvinceCityActivity.this);
        adapter_area = new AreaAdapter(ProvinceCityActivity.this);
        lv_province.setAdapter(adapter_province);
        lv_city.setAdapter(adapter_city);
        lv_area.setAdapter(adapter_area);
        try {
            // The asset is read and parsed on the spot. If either step throws, provinces keeps its
            // old value, no message is sent and the lists are not filled.
            JsonArray jsonArray = GsonUtils.getRootJsonArray(AppUtils.getJson("city2.json", ProvinceCityActivity.this));
            provinces = GsonUtils.JsonArrayToListBean(jsonArray, Province.class);
            // Posting the message, instead of filling the adapters here, delays the first fill
            // until doBusiness has returned. getProvinceCity sends the same message after a
            // network load, so both sources share one refresh path.
            handler.sendEmptyMessage(Success);
        } catch (Exception e) {
            e.printStackTrace();
        }

        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching province resets the city list to its first entry. When that city has
                // areas, its areas are shown with the first one checked. The first city is
                // recorded in cityHospital as the chosen city.
                adapter_city.setData(provinces.get(position).getCityList());
                adapter_province.setCheck(position);
                adapter_city.setCheck(0);
                if(provinces.get(position).getCityList().get(0).getArealist() != null){
                    adapter_area.setData(adapter_city.getItem(0).getArealist());
                    adapter_area.setCheck(0);
                } else {
                    adapter_area.setData(new ArrayList<>());
                }
                cityHospital.setProvince(adapter_province.getItem(position).getId() + "");
                cityHospital.setProvinceName(adapter_province.getItem(position).getName() + "");
                cityHospital.setCity(adapter_province.getItem(position).getCityList().get(0).getId() + "");
                cityHospital.setCityName(adapter_province.getItem(position).getCityList().get(0).getCity() + "");
            }
        });

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A city click replaces the area list and checks its first entry but records no
                // area; the choice is completed only by a district click.
                adapter_area.setData(adapter_city.getItem(position).getArealist());
                adapter_city.setCheck(position);
                adapter_area.setCheck(0);
                cityHospital.setCity(adapter_city.getItem(position).getId() + "");
                cityHospital.setCityName(adapter_city.getItem(position).getCity());
            }
        });

        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the only place a result is set. For example, choosing province P, city C
                // and district D leaves cityHospital with the ids and names of P, C and D plus
                // type. The caller receives it under "data", together with the "province" JSON of
                // the first province.
                adapter_area.setCheck(position);
                cityHospital.setArea(adapter_area.getItem(position).getId() + "");
                cityHospital.setAreaName(adapter_area.getItem(position).getArea());
                cityHospital.setType(type);
                intent.putExtra("data",cityHospital);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == Success) {
                adapter_province.setData(provinces);
                if(provinces.size() > 0){
                    intent.putExtra("province", GsonUtils.toJsonString(provinces.get(0)));
                    if(provinces.get(0).getCityList() != null){
                        adapter_city.setData(provinces.get(0).getCityList());
                        if(provinces.get(0).getCityList().get(0).getArealist() != null){
                            adapter_area.setData(provinces.get(0).getCityList().get(0).getArealist());
                        }
                    }
                    cityHospital.setProvince(provinces.get(0).getId() + "");
                    cityHospital.setProvinceName(provinces.get(0).getName());
                    cityHospital.setCity(provinces.get(0).getCityList().get(0).getId() + "");
                    cityHospital.setCityName(provinces.get(0).getCityList().get(0).getCity());
                }
            }
            return true;
        }
    });

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("选择地区");
        lv_province = findViewById(R.id.lv_province);
        lv_city = findViewById(R.id.lv_city);
        lv_area = findViewById(R.id.lv_area);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    /**
     * 省市区
     */
    private void getProvinceCity() {
        // Network source for the region tree. On reply code 1, the "object" array replaces
        // provinces and the same refresh message is sent. Any other code leaves the lists
        // unchanged.
        String url = "https://hospital.example/api/weixinappapi/kba/province/provinceCityList";
        OkGo.<String>post(url)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            if (code == 1) {
                                JsonArray jsonArray = GsonUtils.getKeyValue(root, "object").getAsJsonArray();
                                provinces = GsonUtils.JsonArrayToListBean(jsonArray, Province.class);
                                handler.sendEmptyMessage(Success);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
