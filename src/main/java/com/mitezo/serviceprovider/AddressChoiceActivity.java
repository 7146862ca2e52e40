/*
 * Guides the user through a four-level address choice (province, city, area, then community) in
 * one ListView, with one adapter whose items are replaced at each level. Each tap stores the
 * choice for the current level and requests the next level's list from SystemService, and the
 * reply's items are init()ed and shown. The result goes back as an EventWrapper tagged TAG_ADDRESS
 * on EventBus, and the screen then finishes. A community tap sends all four parts; an empty
 * community list sends only three. The four fields fill in order, and whichever is first null
 * decides which step a tap belongs to.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitezo.adapter.ChoiceAdapter;
import com.mitezo.entity.AddressInfo;
import com.mitezo.entity.Area;
import com.mitezo.entity.ChoiceBase;
import com.mitezo.entity.City;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Community;
import com.mitezo.entity.Province;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.SystemService;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 选择地址
 */
@ContentView(R.layout.activity_address_choice)
public class AddressChoiceActivity extends BaseActivity {
    /**
     * Tag carried by the posted EventWrapper, so that a receiver can recognise the address result.
     */
    public static final String TAG_ADDRESS = "address";

    @ViewInject(R.id.choice_list)
    private ListView mChoiceList;

    private SystemService mSysService;
    private ChoiceAdapter mChoiceAdapter;

    /**
     * Set in this order and never cleared, so the screen only moves forward; going back a level
     * means leaving it.
     */
    private Province mProvince;
    private City mCity;
    private Area mArea;
    private Community mCommunity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSysService = RetrofitUtil.getService(SystemService.class);
        // Only the province list is loaded at start; each later list is requested by a tap.
        getProvince();
    }


    /**
     * The cast below relies on the adapter already holding the list for the current step
     * (provinces, then cities, areas, communities). A tap on the last step's list, before the
     * next one has come, is dropped.
     */
    @Event(value = R.id.choice_list, type = AdapterView.OnItemClickListener.class)
    private void choiceListClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the common ChoiceBase type, and the step comes from the fields, not from
        // the item's class.
        ChoiceBase choice = mChoiceAdapter.getItem(position);
        if (null == mProvince) {//第一步选择省
            // Unlike the later steps there is no type check here, because until a province is
            // chosen the adapter has only ever held provinces.
            mProvince = (Province) choice;
            getCity(mProvince.provinceCode);
        } else if (mCity == null) {//第二步选择市
            if (!(choice instanceof City)) return;
            mCity = (City) choice;
            getArea(mCity.cityCode);
        } else if (mArea == null) {//第三步，选择区域
            if (!(choice instanceof Area)) return;
            mArea = (Area) choice;
            // Communities are queried by the city and area names, while cities and areas are
            // queried by codes.
            getCommunity(mCity.cityName, mArea.areaName);
        } else {//第四步，选择小区
            if (!(choice instanceof Community)) return;
            mCommunity = (Community) choice;
            AddressInfo addressInfo = new AddressInfo(mProvince, mCity, mArea, mCommunity);
            EventBus.getDefault().post(new EventWrapper(addressInfo, TAG_ADDRESS));//4个变量都不是空的回传
            finish();
        }
    }

    //获取省份列表
    private void getProvince() {
        // Loaders for all four levels follow this pattern: the first reply to arrive creates and
        // attaches the adapter, and each later reply replaces its items.
        mSysService.getProvinceList(m.getAuthorization()).enqueue(new RetrofitCallback<CommonResult<List<Province>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<Province>>> call, Response<CommonResult<List<Province>>> response) {
                CommonResult<List<Province>> provinceList = response.body();
                // An error status (no body) or a reply without data leaves the list as it is.
                if (provinceList == null || provinceList.data == null) return;
                List<ChoiceBase> choices = new ArrayList<>();
                List<Province> provinces = provinceList.data;
                for (Province pro : provinces) {
                    pro.init();
                    choices.add(pro);
                }
                if (mChoiceAdapter == null) {
                    mChoiceAdapter = new ChoiceAdapter(choices);
                    mChoiceList.setAdapter(mChoiceAdapter);
                } else {
                    mChoiceAdapter.update(choices);
                }
            }
        });
    }

    private void getCity(String provinceCode) {
        // Keyed by the chosen province's code; an error status or missing data keeps the province
        // list on screen.
        mSysService.getCityList(m.getAuthorization(), provinceCode).enqueue(new RetrofitCallback<CommonResult<List<City>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<City>>> call, Response<CommonResult<List<City>>> response) {
                CommonResult<List<City>> cityList = response.body();
                if (cityList == null || cityList.data == null) return;
                List<ChoiceBase> choices = new ArrayList<>();
                List<City> cities = cityList.data;
                for (City city : cities) {
                    city.init();
                    choices.add(city);
                }
                if (mChoiceAdapter == null) {
                    mChoiceAdapter = new ChoiceAdapter(choices);
                    mChoiceList.setAdapter(mChoiceAdapter);
                } else {
                    mChoiceAdapter.update(choices);
                }
            }
        });
    }


    private void getArea(String cityCode) {
        // Keyed by the chosen city's code, with the same handling of empty replies as getCity.
        mSysService.getAreaList(m.getAuthorization(), cityCode).enqueue(new RetrofitCallback<CommonResult<List<Area>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<Area>>> call, Response<CommonResult<List<Area>>> response) {
                CommonResult<List<Area>> areaList = response.body();
                if (areaList == null || areaList.data == null) return;
                List<ChoiceBase> choices = new ArrayList<>();
                List<Area> areas = areaList.data;
                for (Area area : areas) {
                    area.init();
                    choices.add(area);
                }
                if (mChoiceAdapter == null) {
                    mChoiceAdapter = new ChoiceAdapter(choices);
                    mChoiceList.setAdapter(mChoiceAdapter);
                } else {
                    mChoiceAdapter.update(choices);
                }
            }
        });
    }

    private void getCommunity(String cityName, String areaName) {
        mSysService.getCommunityList(m.getAuthorization(), cityName, areaName).enqueue(new RetrofitCallback<CommonResult<List<Community>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<Community>>> call, Response<CommonResult<List<Community>>> response) {
                CommonResult<List<Community>> communityList = response.body();
                List<ChoiceBase> choices = new ArrayList<>();
                // The body is null on an error status, and that case takes the early exit below
                // too.
                List<Community> communities = communityList == null ? null : communityList.data;
                // An error status or a null or empty community list ends the flow early with a
                // three-level address and no community.
                if (communities == null || communities.size() == 0) {//没有小区选项时，将结果传递
                    AddressInfo addressInfo = new AddressInfo(mProvince, mCity, mArea);
                    EventBus.getDefault().post(new EventWrapper(addressInfo, TAG_ADDRESS));//回传本次选择
                    finish();
                    return;
                }
                // Example: choosing province, city and area when the area has no communities ends
                // the flow after the third tap with a three-part AddressInfo, and no fourth tap is
                // needed.
                for (Community community : communities) {
                    community.init();
                    choices.add(community);
                }
                if (mChoiceAdapter == null) {
                    mChoiceAdapter = new ChoiceAdapter(choices);
                    mChoiceList.setAdapter(mChoiceAdapter);
                } else {
                    mChoiceAdapter.update(choices);
                }
            }
        });
    }
}
