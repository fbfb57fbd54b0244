/*
 * Fetches withdrawal records once in onCreate from BankInfo/GetCapitalDetailsByUserId and shows
 * them in an ExpandableListView grouped by year and month. loadRecords sends the GET request, and
 * its listener parses the reply into a CashWithdrawalRecordBean. When errorCode is 0, the list
 * goes to showRecords, which rebuilds groupTitles and groupedRecords through groupByDate and hands
 * both to a new adapter. Any other errorCode shows the server message as a toast, and network
 * failures go to VolleyErrorUtil with the MessageDialog. The loading dialog is dismissed on both
 * paths.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.CashWithdrawalRecordAdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.CashWithdrawalRecordBean;
import com.priberen.xintoumama.bean.CashWithdrawalRecordItemBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：用户提现记录
 */
public class CashWithdrawalRecordActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private CashWithdrawalRecordAdapter adapter;
    private LoadingDialog loadingDialog;
    private MessageDialog errorHandler;
    private RequestManager requestManager;
    private ExpandableListView expandableListView;
    /**
     * Maps each month title to its records. Only groupByDate fills it, and the adapter reads it
     * together with groupTitles.
     */
    protected Map<String, List<CashWithdrawalRecordItemBean>> groupedRecords;
    /**
     * Month titles in the order each month first appears in the response. This list fixes the
     * group order, because the HashMap keeps none.
     */
    protected List<String> groupTitles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashwithdrawalrecord);
        context = this;
        initViews();
        loadRecords(true);
    }

    private void initViews() {
        TitleBarManager.initTitleBar(this, "提现记录", this);
        errorHandler = new MessageDialog(this);
        requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);

        expandableListView = (ExpandableListView) findViewById(R.id.mExpandableListView);
        // Removes the expand arrow, since groups cannot be collapsed on this screen.
        expandableListView.setGroupIndicator(null);
        // 分组始终展开，点击分组不收起
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list never toggles the group and
                // groups stay as showRecords expanded them.
                return true;
            }
        });

    }

    /**
     * 方法描述：加载提现记录
     */
    private void loadRecords(boolean showDialog) {
        // With showDialog false the request runs without the spinner, and dismiss is still called
        // in both callbacks.
        if (showDialog) {
            loadingDialog.showLoading();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "BankInfo/GetCapitalDetailsByUserId", Request.Method.GET,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    public void handleResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        // If parseBean returns null, nothing is shown and no message appears.
                        CashWithdrawalRecordBean cashRecordBean = requestManager.parseBean(response, CashWithdrawalRecordBean.class);
                        if (cashRecordBean != null) {
                            if (cashRecordBean.errorCode == 0) {
                                showRecords(cashRecordBean.data);
                            } else {
                                ToastUtil.showToast(context, cashRecordBean.message);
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

    private void showRecords(List<CashWithdrawalRecordItemBean> data) {
        // Empty or missing data leaves the list without an adapter, so the screen shows no rows
        // and no message.
        if (data == null || data.size() == 0) {
            return;
        }

        // New collections are created on each call so that groupByDate never appends to an earlier
        // result.
        groupTitles = new ArrayList<>();
        groupedRecords = new HashMap<>();
        groupByDate(data);

        adapter = new CashWithdrawalRecordAdapter(this, groupedRecords, groupTitles);
        adapter.setNoMoreData(true);
        expandableListView.setAdapter(adapter);
        // Expands each group once after the adapter is set; the click listener above then keeps
        // them open.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * 方法描述：按年月分组
     */
    public void groupByDate(List<CashWithdrawalRecordItemBean> data) {

        // Scans groupTitles linearly for each record, so the cost is records times months.
        // Example: records falling in months M1, M2, M1 give titles [M1, M2], with two records
        // under M1 in response order.
        for (int i = 0; i < data.size(); i++) {
            boolean groupExists = false;
            // Formats CreateDate with the pattern yyyy年M月, so records in the same year and month
            // yield equal strings and share one group. The month is not zero-padded.
            String date = DateUtil.changto(data.get(i).CreateDate, "yyyy年M月");
            for (int j = 0; j < groupTitles.size(); j++) {
                if (date.equals(groupTitles.get(j))) {
                    // The group already exists, so the record is appended to its list, which keeps
                    // response order within the month.
                    groupedRecords.get(date).add(data.get(i));
                    groupExists = true;
                    break;
                }
            }
            // First record of a month: the title is added last and a new list is created holding
            // this record.
            if (!groupExists) {
                groupTitles.add(date);
                groupedRecords.put(date, new ArrayList<CashWithdrawalRecordItemBean>());
                groupedRecords.get(date).add(data.get(i));
            }
        }
    }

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
