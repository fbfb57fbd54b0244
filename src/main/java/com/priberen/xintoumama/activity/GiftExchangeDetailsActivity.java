/*
 * Shows gift exchange records in a two-tab table. Tab 0 lists exchange details from
 * gift/GetGiftMaterialList, and tab 1 lists deduction details from gift/GetGiftCouponList.
 * currentTab, read from the intent's "tab" extra, indexes requestPaths and selects the header set.
 * updateTabs must run after initViews, because it uses the adapter, header views and tab views
 * created there. Each tab change clears the shared details list, tells the adapter which tab it
 * renders, relabels the column headers and starts a request whose rows are appended to that same
 * list.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.GiftExchangeDetailsAdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.GiftExchangeDetailsBean;
import com.priberen.xintoumama.bean.GiftExchangeDetailsListBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.ScreenUtils;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：礼品兑换详情
 */
public class GiftExchangeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LoadingDialog loadingDialog;
    private MessageDialog errorHandler;
    private RequestManager requestManager;
    private ListView listView;
    private GiftExchangeDetailsAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged sees the changes.
     */
    private List<GiftExchangeDetailsBean> details;
    //兑换详情的表头
    private String[] detailHeaders = {"姓名", "电话", "礼品名称", "兑换码", "兑换时间", "结算金额", "兑换方式"};
    //抵扣详情的表头
    private String[] deductionHeaders = {"姓名", "电话", "兑换码", "抵扣金额", "抵扣时间"};
    /**
     * Seven header views, one per layout column; tab 1 hides the last two.
     */
    private TextView[] columnHeaders;
    private TextView tab0Text, tab1Text;
    private View tab0Indicator, tab1Indicator;
    /**
     * Must be 0 or 1 because it indexes requestPaths. The tab clicks only ever set these two
     * values.
     */
    private int currentTab;
    private int columnCount;
    private int detailHeaderCount, deductionHeaderCount;
    /**
     * Indexed by currentTab: 0 for exchange details, 1 for deduction details.
     */
    private String[] requestPaths = {"gift/GetGiftMaterialList", "gift/GetGiftCouponList"};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftexchangedetails);
        context = this;
        detailHeaderCount = detailHeaders.length;
        deductionHeaderCount = deductionHeaders.length;
        initViews();
        updateTabs();
    }

    /**
     * 方法描述：初始化控件，网络操作管理者等等
     */
    private void initViews() {
        TitleBarManager.initWithRightText(this, "礼品兑换", false, "物流信息", this);
        errorHandler = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        requestManager = new RequestManager(this);
        // Defaults to tab 0 when the extra is absent.
        currentTab = getIntent().getIntExtra("tab", 0);
        listView = (ListView) findViewById(R.id.mListView);

        findViewById(R.id.fra_tab0).setOnClickListener(this);
        findViewById(R.id.fra_tab1).setOnClickListener(this);
        tab0Text = (TextView) findViewById(R.id.tv_tab0);
        tab1Text = (TextView) findViewById(R.id.tv_tab1);
        tab0Indicator = findViewById(R.id.v_tab0);
        tab1Indicator = findViewById(R.id.v_tab1);

        int[] columnHeaderIds = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
        columnCount = columnHeaderIds.length;
        columnHeaders = new TextView[columnCount];
        // Each header gets a quarter of the screen width; for example, 1080 px gives 270 px per
        // column, or 1890 px for all seven.
        int columnWidth = ScreenUtils.getScreenWidth(this) / 4;
        for (int i = 0; i < columnCount; i++) {
            columnHeaders[i] = (TextView) findViewById(columnHeaderIds[i]);
            ViewParamsSetUtil.setViewHandW_lin(columnHeaders[i], 0, columnWidth);

        }

        details = new ArrayList<>();
        adapter = new GiftExchangeDetailsAdapter(details, this);
        // Passes the two header counts, 7 and 5, to the adapter for use with the tab set in
        // updateTabs.
        adapter.setLengths(detailHeaderCount, deductionHeaderCount);
        listView.setAdapter(adapter);
    }

    /**
     * 方法描述：更新tab,并加载数据
     */
    private void updateTabs() {
        // Clears the old rows and notifies the adapter before the request, so the previous tab's
        // rows disappear while the new ones load.
        details.clear();
        adapter.setTab(currentTab);
        adapter.notifyDataSetChanged();
        loadDetails(true);
        if (currentTab == 0) {
            tab0Text.setTextColor(ContextCompat.getColor(this, R.color.red_f6));
            tab1Text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tab0Indicator.setVisibility(View.VISIBLE);
            tab1Indicator.setVisibility(View.INVISIBLE);
            // The detail set has 7 titles for 7 views, so every header is shown and labelled.
            for (int i = 0; i < columnCount; i++) {
                if (i < detailHeaderCount) {
                    columnHeaders[i].setVisibility(View.VISIBLE);
                    columnHeaders[i].setText(detailHeaders[i]);
                } else {
                    columnHeaders[i].setVisibility(View.GONE);
                }
            }
        } else {
            tab1Text.setTextColor(ContextCompat.getColor(this, R.color.red_f6));
            tab0Text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tab1Indicator.setVisibility(View.VISIBLE);
            tab0Indicator.setVisibility(View.INVISIBLE);
            // The deduction set has 5 titles, so views 5 and 6 are set to GONE and take no space.
            for (int i = 0; i < columnCount; i++) {
                if (i < deductionHeaderCount) {
                    columnHeaders[i].setVisibility(View.VISIBLE);
                    columnHeaders[i].setText(deductionHeaders[i]);
                } else {
                    columnHeaders[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 方法描述：根据类型加载兑换详情或者抵扣详情
     */
    private void loadDetails(boolean showDialog) {
        if (showDialog) {
            loadingDialog.showLoading();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + requestPaths[currentTab], Request.Method.GET,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    public void handleResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        GiftExchangeDetailsListBean giftExchangeDetailsListBean = requestManager.parseBean(response, GiftExchangeDetailsListBean.class);
                        if (giftExchangeDetailsListBean != null) {
                            if (giftExchangeDetailsListBean.errorCode == 0) {
                                // An empty or missing list leaves the table showing headers only.
                                if (giftExchangeDetailsListBean.data != null && giftExchangeDetailsListBean.data.size() > 0) {
                                    // Appends rather than replaces, relying on updateTabs having
                                    // cleared the list for this tab.
                                    details.addAll(giftExchangeDetailsListBean.data);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showToast(context, giftExchangeDetailsListBean.message);
                            }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:
                onBackPressed();
                break;
            case R.id.fra_tab0:
                // Clicking the tab that is already active does nothing, so no reload is sent.
                if (currentTab != 0) {
                    currentTab = 0;
                    updateTabs();
                }
                break;
            case R.id.fra_tab1:
                if (currentTab != 1) {
                    currentTab = 1;
                    updateTabs();
                }
                break;
            case R.id.tv_barRight:
                startActivity(new Intent(this, LogisticsInformationActivity.class));
                overrideTransition(2);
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
