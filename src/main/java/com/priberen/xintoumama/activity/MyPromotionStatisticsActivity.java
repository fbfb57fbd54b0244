/*
 * Shows the rows returned by the UserInfo/GetCountExtension endpoint as a six-column, horizontally
 * scrolling table. onCreate calls initView, which builds the dialogs, the request manager, the
 * header row and an adapter over a single data list. onCreate then calls loadStatistics once. That
 * method posts the request and, on success, appends the parsed rows to that list and notifies the
 * adapter, which fills each row through setDataTab0. initView must run first, because
 * loadStatistics uses the loading dialog, request manager, list and adapter it creates.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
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
import com.priberen.xintoumama.bean.CountAllByMonthBean;
import com.priberen.xintoumama.bean.CountAllByMonthListBean;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyPromotionStatisticsActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    //适配器
    private BaseHorizontalScrollAdapter adapter;
    /**
     * This is an array of lists because the adapter takes one list per tab; this screen only ever
     * uses index 0.
     */
    private List<Object>[] dataLists;
    //列的数量
    private int columnCount;
    /**
     * There is one header cell per column, in the same order as the text views that setDataTab0
     * fills.
     */
    private TextView[] headerViews;
    private MessageDialog errorNotifier;
    private RequestManager requestManager;
    private LoadingDialog loadingDialog;
    private Context context;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypromotionstatistics);
        context = this;

        initView();

        loadStatistics(true);
    }

    /**
     * 加载数据
     */
    private void loadStatistics(boolean isShowLoading) {
        // Both the success and error callbacks dismiss the dialog, so a shown loading state is
        // closed whichever way the request ends.
        if (isShowLoading) {
            loadingDialog.showLoading();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/GetCountExtension",
                Request.Method.POST, new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        CountAllByMonthListBean bean = requestManager.parseBean(response, CountAllByMonthListBean.class);
                        // If parseBean gives null, the table stays as it is and no message
                        // appears; a non-zero errorCode shows the server's message as a toast
                        // instead.
                        if (bean != null) {
                            if (bean.errorCode == 0) {
                                if (bean.data != null && bean.data.size() > 0) {
                                    // Rows are appended rather than replaced; this starts from an
                                    // empty list because loadStatistics is called only once, from
                                    // onCreate.
                                    dataLists[0].addAll(bean.data);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showToast(context, bean.message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        VolleyErrorUtil.setVolleyError(error, errorNotifier);
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    private void initView() {
        //设置标题栏
        TitleBarManager.initTitleBar(this, "我的推广统计", false, this);

        errorNotifier = new MessageDialog(this);
        requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);
        listView = (ListView) findViewById(R.id.mListView);
        // An array of a generic type can't be created with its type argument, so a raw List array
        // is made and later read as List<Object>.
        dataLists = new List[1];
        dataLists[0] = new ArrayList<>();
        String[] strHeaders = new String[] {"姓名", "电话", "注册日期", "首投金额", "首投日期",
                "身份标签"};
        columnCount = strHeaders.length;
        // The adapter gets one tab of columnCount (6) columns and reads rows from dataLists, so
        // rows added later to dataLists[0] appear after notifyDataSetChanged.
        adapter = new BaseHorizontalScrollAdapter(this, new int[] {columnCount}, dataLists) {

            // Items of any other type are not written, so the row's text views keep whatever they
            // held.
            @Override public void setDataTab0(TextView[] textViews, Object item) {
                if (item instanceof CountAllByMonthBean) {
                    CountAllByMonthBean countBean = (CountAllByMonthBean) item;
                    textViews[0].setText(countBean.RegName);
                    textViews[1].setText(countBean.MobilePhone);
                    // Both date columns are formatted with the same "yyyy/MM/dd" pattern.
                    textViews[2].setText(
                            DateUtil.changto(countBean.CreateDate, "yyyy/MM/dd"));
                    // FirstAmount is turned into its string form by concatenation with "" before
                    // TextUtil.StringToCurrency formats it.
                    textViews[3].setText(
                            TextUtil.StringToCurrency(countBean.FirstAmount + ""));
                    textViews[4].setText(
                            DateUtil.changto(countBean.FirstDate, "yyyy/MM/dd"));
                    textViews[5].setText(countBean.UserIdentityName);
                }
            }
        };

        LinearLayout linAdd = (LinearLayout) findViewById(R.id.lin_add);
        headerViews = new TextView[columnCount];
        // Header cells come from adapter.getTextView, the same source the adapter uses for row
        // cells, and are added left to right in strHeaders order.
        for (int i = 0; i < columnCount; i++) {
            headerViews[i] = adapter.getTextView();
            headerViews[i].setText(strHeaders[i]);
            linAdd.addView(headerViews[i]);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Only the title bar's back button is handled here; TitleBarManager was given this activity as
     * its click listener.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:
                onBackPressed();
                break;
        }
    }

    @Override public void onBackPressed() {
        // finish is called before the BaseActivity transition override and before the superclass
        // call.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }
}
