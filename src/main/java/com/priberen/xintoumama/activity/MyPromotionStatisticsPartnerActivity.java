/*
 * Shows partner, agent or merchant statistics, chosen by the int extra EXTRA_TYPE, as a
 * horizontally scrolling table with two tabs backed by two endpoints. initView sets the title, the
 * column counts and the header names for the chosen type. It also builds one adapter whose two
 * callbacks fill a row for tab 0 or tab 1, plus one header row as wide as the wider tab.
 * updateTabs runs from onCreate and on every tab change; it restyles the tab strip, shows and
 * names the header cells for the current tab, empties that tab's list and calls loadData. loadData
 * posts the type as "status" to the current tab's endpoint and appends the rows to that tab's
 * list. type, currentTab, columnCounts, headerNames and dataLists are shared by these steps, so
 * initView must run before the first updateTabs.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.base.BaseHorizontalScrollAdapter;
import com.priberen.xintoumama.bean.PartnerStatisticsBean;
import com.priberen.xintoumama.bean.PartnerStatisticsListBean;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的合伙人 / 代理 / 商户统计
 */
public class MyPromotionStatisticsPartnerActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * These values are read from the launching Intent; a missing extra falls back to TYPE_PARTNER.
     */
    public static final String EXTRA_TYPE = "type";         // 合伙人 0 / 代理 1 / 商户 2
    public static final int TYPE_PARTNER = 0;
    public static final int TYPE_AGENT = 1;
    public static final int TYPE_MERCHANT = 2;

    /**
     * dataLists, columnCounts, headerNames and urlPaths are all indexed by tab, 0 or 1.
     */
    private static final int TAB_COUNT = 2;

    private FrameLayout secondTabLayout;
    private TextView tab0Text, tab1Text;
    private View tab0Indicator, tab1Indicator;
    /**
     * This starts at the field default of 0, so the first load from onCreate is always tab 0.
     */
    private int currentTab;
    private ListView listView;
    private int[] columnCounts;
    /**
     * This is the larger of the two tabs' column counts; the header row holds this many cells and
     * hides the ones the current tab doesn't use.
     */
    private int maxColumns;
    private BaseHorizontalScrollAdapter adapter;
    protected List<Object>[] dataLists;
    private int type;
    private TextView[] headerViews;
    private String[][] headerNames;

    private MessageDialog errorNotifier;
    private RequestManager requestManager;
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * This holds only the item currently being bound; each callback overwrites it before reading
     * its fields.
     */
    private PartnerStatisticsBean currentBean;

    /**
     * There is one endpoint per tab, indexed by currentTab when a request is built.
     */
    private String[] urlPaths = {
            "UserInfo/GetFirstParnterById",
            "UserInfo/GetSecondParnterById",
    };

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypromotionstatisticspartner);
        context = this;

        initView();
        // updateTabs reads the header views, the adapter and the per-tab arrays that initView
        // creates, so this order must stay.
        updateTabs();
    }

    private void initView() {
        errorNotifier = new MessageDialog(this);
        requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.fra_tab0).setOnClickListener(this);
        findViewById(R.id.fra_tab1).setOnClickListener(this);
        tab0Text = (TextView) findViewById(R.id.tv_tab0);
        tab1Text = (TextView) findViewById(R.id.tv_tab1);
        tab0Indicator = findViewById(R.id.v_tab0);
        tab1Indicator = findViewById(R.id.v_tab1);

        Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, TYPE_PARTNER);

        secondTabLayout = (FrameLayout) findViewById(R.id.fra_secondTab);
        dataLists = new List[TAB_COUNT];

        columnCounts = new int[TAB_COUNT];
        headerNames = new String[TAB_COUNT][];
        // Only the three TYPE_ values fill dataLists, columnCounts and headerNames; any other type
        // leaves those entries unset.
        switch (type) {
            case TYPE_PARTNER:
                // Only the partner type shows the second tab layout; the agent and merchant types
                // set it to GONE.
                secondTabLayout.setVisibility(View.VISIBLE);
                //设置标题栏
                TitleBarManager.initTitleBar(this, "我的合伙人统计", false, this);
                dataLists[0] = new ArrayList<>();
                dataLists[1] = new ArrayList<>();
                // For every type, the tab 1 headers are the tab 0 headers plus one last column,
                // filled from Recommender in setDataTab1; for partners that gives 7 and 8 columns.
                String[] strHeaders0 = new String[] {
                        "姓名", "电话", "注册人数", "首投人数", "推广合伙人数", "推广代理数", "推广商户数"};
                String[] strHeaders1 = new String[] {
                        "姓名", "电话", "注册人数", "首投人数", "推广合伙人数", "推广代理数", "推广商户数", "推荐人"};
                columnCounts[0] = strHeaders0.length;
                columnCounts[1] = strHeaders1.length;
                headerNames[0] = new String[strHeaders0.length];
                headerNames[1] = new String[strHeaders1.length];
                // The header text is copied into headerNames so updateTabs can rename the shared
                // header cells whenever the tab changes.
                for (int i = 0; i < columnCounts[0]; i++) {
                    headerNames[0][i] = strHeaders0[i];
                }
                for (int i = 0; i < columnCounts[1]; i++) {
                    headerNames[1][i] = strHeaders1[i];
                }
                break;

            case TYPE_AGENT:
                secondTabLayout.setVisibility(View.GONE);
                //设置标题栏
                TitleBarManager.initTitleBar(this, "我的代理统计", false, this);
                dataLists[0] = new ArrayList<>();
                dataLists[1] = new ArrayList<>();
                // The agent tables drop the partner-count column, giving 6 and 7 columns.
                strHeaders0 = new String[] {
                        "姓名", "电话", "注册人数", "首投人数", "推广代理数", "推广商户数"};
                strHeaders1 = new String[] {
                        "姓名", "电话", "注册人数", "首投人数", "推广代理数", "推广商户数", "推荐人"};
                columnCounts[0] = strHeaders0.length;
                columnCounts[1] = strHeaders1.length;
                headerNames[0] = new String[strHeaders0.length];
                headerNames[1] = new String[strHeaders1.length];
                for (int i = 0; i < columnCounts[0]; i++) {
                    headerNames[0][i] = strHeaders0[i];
                }
                for (int i = 0; i < columnCounts[1]; i++) {
                    headerNames[1][i] = strHeaders1[i];
                }
                break;

            case TYPE_MERCHANT:
                secondTabLayout.setVisibility(View.GONE);
                //设置标题栏
                TitleBarManager.initTitleBar(this, "我的商户统计", false, this);
                dataLists[0] = new ArrayList<>();
                dataLists[1] = new ArrayList<>();
                // The merchant tables start with the merchant name and add a region column, giving
                // 8 and 9 columns.
                strHeaders0 = new String[] {
                        "商户名称", "推广账号姓名", "推广账号手机号", "注册人数", "首投人数",
                        "推广代理数", "推广商户数", "所属区域"};
                strHeaders1 = new String[] {
                        "商户名称", "推广账号姓名", "推广账号手机号", "注册人数", "首投人数",
                        "推广代理数", "推广商户数", "所属区域", "推荐人"};
                columnCounts[0] = strHeaders0.length;
                columnCounts[1] = strHeaders1.length;
                headerNames[0] = new String[strHeaders0.length];
                headerNames[1] = new String[strHeaders1.length];
                for (int i = 0; i < columnCounts[0]; i++) {
                    headerNames[0][i] = strHeaders0[i];
                }
                for (int i = 0; i < columnCounts[1]; i++) {
                    headerNames[1][i] = strHeaders1[i];
                }
                break;
        }

        LinearLayout linAdd = (LinearLayout) findViewById(R.id.lin_add);
        // The adapter receives both column counts and both lists; updateTabs later tells it which
        // tab is current through setTab.
        adapter = new BaseHorizontalScrollAdapter(this, columnCounts, dataLists) {
            // The text view indexes follow strHeaders0 for the same type, so a header added or
            // moved in initView needs a matching setText change here.
            @Override public void setDataTab0(TextView[] textViews, Object item) {
                if (item instanceof PartnerStatisticsBean) {
                    currentBean = (PartnerStatisticsBean) item;
                    switch (type) {
                        case TYPE_PARTNER:
                            textViews[0].setText(currentBean.UserName);
                            textViews[1].setText(currentBean.Phone);
                            textViews[2].setText(currentBean.Register);
                            textViews[3].setText(currentBean.FirstNumber);
                            textViews[4].setText(currentBean.Parnter);
                            textViews[5].setText(currentBean.Agent);
                            textViews[6].setText(currentBean.Merchant);
                            break;
                        case TYPE_AGENT:
                            textViews[0].setText(currentBean.UserName);
                            textViews[1].setText(currentBean.Phone);
                            textViews[2].setText(currentBean.Register);
                            textViews[3].setText(currentBean.FirstNumber);
                            textViews[4].setText(currentBean.Agent);
                            textViews[5].setText(currentBean.Merchant);
                            break;
                        case TYPE_MERCHANT:
                            textViews[0].setText(currentBean.MerchantsName);
                            textViews[1].setText(currentBean.UserName);
                            textViews[2].setText(currentBean.Phone);
                            textViews[3].setText(currentBean.Register);
                            textViews[4].setText(currentBean.FirstNumber);
                            textViews[5].setText(currentBean.Agent);
                            textViews[6].setText(currentBean.Merchant);
                            textViews[7].setText(currentBean.Area);
                            break;
                    }
                }
            }

            // This fills the same columns as setDataTab0 for each type, then writes Recommender
            // into the last index: 7 for partners, 6 for agents, 8 for merchants.
            @Override public void setDataTab1(TextView[] textViews, Object item) {
                if (item instanceof PartnerStatisticsBean) {
                    currentBean = (PartnerStatisticsBean) item;
                    switch (type) {
                        case TYPE_PARTNER:
                            textViews[0].setText(currentBean.UserName);
                            textViews[1].setText(currentBean.Phone);
                            textViews[2].setText(currentBean.Register);
                            textViews[3].setText(currentBean.FirstNumber);
                            textViews[4].setText(currentBean.Parnter);
                            textViews[5].setText(currentBean.Agent);
                            textViews[6].setText(currentBean.Merchant);
                            textViews[7].setText(currentBean.Recommender);
                            break;
                        case TYPE_AGENT:
                            textViews[0].setText(currentBean.UserName);
                            textViews[1].setText(currentBean.Phone);
                            textViews[2].setText(currentBean.Register);
                            textViews[3].setText(currentBean.FirstNumber);
                            textViews[4].setText(currentBean.Agent);
                            textViews[5].setText(currentBean.Merchant);
                            textViews[6].setText(currentBean.Recommender);
                            break;
                        case TYPE_MERCHANT:
                            textViews[0].setText(currentBean.MerchantsName);
                            textViews[1].setText(currentBean.UserName);
                            textViews[2].setText(currentBean.Phone);
                            textViews[3].setText(currentBean.Register);
                            textViews[4].setText(currentBean.FirstNumber);
                            textViews[5].setText(currentBean.Agent);
                            textViews[6].setText(currentBean.Merchant);
                            textViews[7].setText(currentBean.Area);
                            textViews[8].setText(currentBean.Recommender);
                            break;
                    }
                }
            }
        };

        // For example, partner has 7 and 8 columns, giving 8 header cells; agent 6 and 7 gives 7;
        // merchant 8 and 9 gives 9.
        maxColumns = Math.max(columnCounts[0], columnCounts[1]);
        headerViews = new TextView[maxColumns];
        // Cells are added without text or a set visibility; updateTabs assigns both for the
        // current tab.
        for (int i = 0; i < maxColumns; i++) {
            headerViews[i] = adapter.getTextView();
            linAdd.addView(headerViews[i]);
        }
        listView = (ListView) findViewById(R.id.mListView);
        listView.setAdapter(adapter);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:
                onBackPressed();
                break;
            case R.id.fra_tab0:
                // Tapping the tab that is already selected does nothing, so its list is neither
                // cleared nor reloaded.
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
        }
    }

    private void updateTabs() {
        if (currentTab == 0) {
            tab0Text.setTextColor(ContextCompat.getColor(this, R.color.red_f6));
            tab1Text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tab0Indicator.setVisibility(View.VISIBLE);
            tab1Indicator.setVisibility(View.INVISIBLE);
        } else {
            tab1Text.setTextColor(ContextCompat.getColor(this, R.color.red_f6));
            tab0Text.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tab1Indicator.setVisibility(View.VISIBLE);
            tab0Indicator.setVisibility(View.INVISIBLE);
        }

        // Traced for partner on tab 0: cells 0 to 6 are shown with tab 0's names and cell 7 is
        // GONE; on tab 1 all 8 cells are shown.
        for (int i = 0; i < maxColumns; i++) {
            if (i < columnCounts[currentTab]) {
                headerViews[i].setVisibility(View.VISIBLE);
                headerViews[i].setText(headerNames[currentTab][i]);
            } else {
                headerViews[i].setVisibility(View.GONE);
            }
        }
        // Because loadData appends, the list is emptied first so that reloading a tab doesn't
        // repeat its earlier rows.
        dataLists[currentTab].clear();
        // The adapter is switched to the current tab after its list is emptied and before the
        // reload request goes out.
        adapter.setTab(currentTab);
        loadData(true);
    }


    /**
     * 加载数据
     */
    private void loadData(boolean isShowLoading) {
        if (isShowLoading) {
            loadingDialog.showLoading();
        }
        JSONObject requestObj = new JSONObject();
        try {
            // The server gets the type shifted by one: partner sends 1, agent 2, merchant 3.
            requestObj.put("status", type + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The rows go to the tab that asked for them, even if another is selected meanwhile.
        final int tab = currentTab;
        // The endpoint is chosen by currentTab, the same value captured in tab above, so each
        // tab's request goes to its own path.
        requestManager.sendRequest(ApiConfig.apiBaseUrl + urlPaths[currentTab],
                Request.Method.POST, requestObj, new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        PartnerStatisticsListBean bean = requestManager.parseBean(response, PartnerStatisticsListBean.class);
                        // If parseBean gives null, nothing happens; a non-zero errorCode shows the
                        // server's message; empty data leaves the tab's cleared list empty without
                        // a notify.
                        if (bean != null) {
                            if (bean.errorCode == 0) {
                                if (bean.data != null && bean.data.size() > 0) {
                                    dataLists[tab].addAll(bean.data);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showToast(context, bean.message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // On a network or server error, the error is passed to VolleyErrorUtil
                        // with the message dialog, and no rows are added.
                        VolleyErrorUtil.setVolleyError(error, errorNotifier);
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    @Override public void onBackPressed() {
        // finish is called before the BaseActivity transition override and before the superclass
        // call, as on the single-table statistics screen.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }
}
