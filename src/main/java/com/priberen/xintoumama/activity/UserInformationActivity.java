/*
 * Fetches the user's profile with one GET on creation and lays it out in two list views as
 * label/value rows for UserInformationAdapter. The personal block always shows name and ID-card
 * number. The merchant block is filled and shown only when UserType equals
 * ApiConfig.userTypeMerchant, and is hidden otherwise. After each adapter is attached, the list's
 * height is set from its rows through ListViewUtil.
 */
package com.priberen.xintoumama.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.UserInformationAdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ShowPerInformationBean;
import com.priberen.xintoumama.bean.TwoStringBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.util.ListViewUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：个人信息(认证信息)，商户另有商户信息
 */
public class UserInformationActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private MessageDialog errorHandler;
    private RequestManager requestManager;
    private ListView personListView, merchantListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinformation);
        initViews();
        // true shows the loading dialog; both callbacks dismiss it.
        loadInformation(true);
    }

    private void initViews() {
        TitleBarManager.initTitleBar(this, "个人信息", this);
        errorHandler = new MessageDialog(this);
        requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);
        personListView = (ListView) findViewById(R.id.lv_person);
        merchantListView = (ListView) findViewById(R.id.lv_merchant);
    }

    /**
     * 方法描述：加载认证信息
     */
    private void loadInformation(boolean showDialog) {
        if (showDialog) {
            loadingDialog.showLoading();
        }
        // When parseBean gives null, nothing is drawn. Request errors go to the error dialog
        // through VolleyErrorUtil.
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/GetPerInformation", Request.Method.GET,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        ShowPerInformationBean info = requestManager.parseBean(response, ShowPerInformationBean.class);
                        if (info != null) {
                            showInformation(info);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        VolleyErrorUtil.setVolleyError(volleyError, errorHandler);
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    private void showInformation(ShowPerInformationBean info) {
        List<TwoStringBean> personRows = new ArrayList<>();
        personRows.add(new TwoStringBean("姓名", info.UserName));
        personRows.add(new TwoStringBean("身份证号", info.IdCardNo));
        personListView.setAdapter(new UserInformationAdapter(personRows, this));
        // Runs after setAdapter, because the height is measured from the adapter's rows.
        ListViewUtil.setListViewHeightBasedOnChildren(personListView);

        // 商户信息只给商户看
        if (info.UserType == ApiConfig.userTypeMerchant) {
            List<TwoStringBean> merchantRows = new ArrayList<>();
            merchantRows.add(new TwoStringBean("商户名称", info.MerchantsName));
            merchantRows.add(new TwoStringBean("所属行业", info.Industry));
            merchantRows.add(new TwoStringBean("商户属性", info.Attribute));
            merchantRows.add(new TwoStringBean("开店方式", info.Mode));
            // ShopAmount is turned into text by joining it with an empty string.
            merchantRows.add(new TwoStringBean("店铺数量", info.ShopAmount + ""));
            // Province, city and area are joined with no separator, so three parts such as 广东省,
            // 深圳市 and 南山区 read as one string.
            merchantRows.add(new TwoStringBean("所在地区", info.Province + info.City + info.Area));
            merchantRows.add(new TwoStringBean("详细地址", info.ShopAddress));
            merchantRows.add(new TwoStringBean("营业执照", info.License));
            merchantListView.setAdapter(new UserInformationAdapter(merchantRows, this));
            ListViewUtil.setListViewHeightBasedOnChildren(merchantListView);
            merchantListView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than invisible, so the merchant list takes no space for non-merchants.
            merchantListView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the title bar's back button is handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }
}
