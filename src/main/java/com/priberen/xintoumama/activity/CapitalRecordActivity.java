/*
 * Shows the fund record list: onCreate builds the adapter over an empty records list, then
 * loadRecords sends a GET and, on errorCode 0, replaces the list's contents with the reply and
 * refreshes the adapter. Server errors show as a toast and network errors go to the message
 * dialog; in both cases the list keeps what it had.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.CapitalRecordAdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.CapitalRecordDataBean;
import com.priberen.xintoumama.bean.CapitalRecordListBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：资金记录(收支记录)
 */
public class CapitalRecordActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LoadingDialog loadingDialog;
    private MessageDialog errorHandler;
    private RequestManager requestManager;
    private CapitalRecordAdapter adapter;
    /**
     * The list handed to the adapter; it is cleared and refilled in place and never reassigned
     * after initViews.
     */
    private List<CapitalRecordListBean> records;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capitalrecord);
        context = this;
        initViews();
        // initViews must run first, since loadRecords uses the dialog, request manager, records
        // and adapter it creates.
        loadRecords(true);
    }

    private void initViews() {
        TitleBarManager.initTitleBar(this, "资金记录", this);
        errorHandler = new MessageDialog(this);
        requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);

        records = new ArrayList<>();
        adapter = new CapitalRecordAdapter(records, this);
        ((ListView) findViewById(R.id.mListView)).setAdapter(adapter);
    }

    /**
     * 方法描述：加载资金记录
     */
    private void loadRecords(boolean showDialog) {
        if (showDialog) {
            loadingDialog.showLoading();
        }
        // This GET call passes no JSON body.
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "BankInfo/GetCapitalRecordList", Request.Method.GET,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed on every reply before anything else, so a reply that parses to
                        // a null bean still closes the loading dialog.
                        loadingDialog.dismiss();
                        CapitalRecordDataBean recordBean = requestManager.parseBean(response, CapitalRecordDataBean.class);
                        if (recordBean != null) {
                            if (recordBean.errorCode == 0) {
                                // Clearing before adding means a reload shows only the latest
                                // reply; with data null the list ends up empty, e.g. a previous 5
                                // rows become 0.
                                records.clear();
                                if (recordBean.data != null) {
                                    records.addAll(recordBean.data);
                                }
                                // Called in both cases so the screen matches records even when it
                                // was emptied.
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(context, recordBean.message);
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
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with transition 1 before the default back handling, the same as the other pages.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }
}
