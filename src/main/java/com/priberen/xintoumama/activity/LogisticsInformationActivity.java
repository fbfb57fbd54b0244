/*
 * Gift logistics screen that loads the list of gift shipments, shows it through
 * LogisticsInformationAdapter and lets the user enter courier details for one entry. The adapter
 * reports a row tap through onPair, which records the row index in selectedPosition and opens
 * LogisticsInfoDialog for that entry. The dialog's callback posts that entry's FristNumber with
 * the entered company name and tracking number; on success the dialog closes and the list is
 * fetched again. logisticsList is the one list shared by the adapter and every callback, so it is
 * refilled in place.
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
import com.priberen.xintoumama.adapter.LogisticsInformationAdapter;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.LogisticsInfoDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.LogisticsInformationBean;
import com.priberen.xintoumama.bean.LogisticsInformationListBean;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.callback.PairListener;
import com.priberen.xintoumama.callback.CancelListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包，物流界面
 */
public class LogisticsInformationActivity extends BaseActivity implements View.OnClickListener, PairListener {

    private Context context;
    private ListView listView;
    private LogisticsInformationAdapter adapter;
    /**
     * Backing list handed to the adapter; it is refilled with clear and addAll so the adapter
     * keeps the same instance.
     */
    private List<LogisticsInformationBean> logisticsList;
    private MessageDialog dialog;
    private RequestManager requestManager;
    private LoadingDialog loadingDialog;
    /**
     * Created once in initViews and reused for every row; show fills it with the tapped entry.
     */
    private LogisticsInfoDialog expressDialog;
    /**
     * Index of the row last tapped; the dialog's submit callback reads it, so it must still point
     * at the right entry while the dialog is open.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logisticsinformation);
        context = this;

        // initViews must run first, because loadLogistics uses loadingDialog, requestManager and
        // the adapter it creates.
        initViews();

        //请求网络，获得数据
        loadLogistics(true);
    }

    //从网络拉取礼包的物流数据
    private void loadLogistics(boolean showdialog) {

        if (showdialog) {
            loadingDialog.showLoading();
        }

        // Plain GET with no body; the reply is parsed into LogisticsInformationListBean.
        String url = ApiConfig.apiBaseUrl + "gift/GetLogisticsList";
        requestManager.sendRequest(url, Request.Method.GET,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleLoadResponse(response);
                    }

                    public void handleLoadResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        //解析物流返回的数据
                        LogisticsInformationListBean listEntity = requestManager.parseBean(response, LogisticsInformationListBean.class);
                        // A null parse result does nothing beyond closing the loading dialog.
                        if (listEntity != null) {
                            //0：请求成功
                            if (listEntity.errorCode == 0) {
                                // A missing or empty data list leaves the rows already on screen
                                // in place instead of clearing them.
                                if (listEntity.data != null && listEntity.data.size() > 0) {
                                    logisticsList.clear();
                                    logisticsList.addAll(listEntity.data);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Any errorCode other than 0 shows the server's message as a
                                // toast.
                                ToastUtil.showToast(context, listEntity.message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorUtil.setVolleyError(error, dialog);
                        loadingDialog.dismiss();
                    }
                });
    }

    // 快递信息更新
    private void updateLogistics(boolean showdialog, String fristNumber, String expressName, String expressNo) {
        if (showdialog) {
            loadingDialog.showLoading();
        }
        String url = ApiConfig.apiBaseUrl + "gift/UpdateLogistics";
        // Identifies the entry by its FristNumber and sends the courier name and tracking number
        // entered in the dialog.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fristNumber", fristNumber);
            jsonObject.put("expressName", expressName);
            jsonObject.put("expressNo", expressNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestManager.sendRequest(url, Request.Method.POST, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleUpdateResponse(response);
            }

            public void handleUpdateResponse(JSONObject response) {
                loadingDialog.dismiss();
                ResultBean resultBean = requestManager.parseBean(response, ResultBean.class);
                if (resultBean != null) {
                    if (resultBean.errorCode == 0) {//成功保存快递信息
                        // Only errorCode 0 closes the dialog and reloads the list; on failure the
                        // dialog stays open with its input.
                        expressDialog.dismiss();
                        ToastUtil.showToast(context, "填写物流信息成功");
                        loadLogistics(true);//刷新列表
                    } else {
                        ToastUtil.showToast(context, resultBean.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, dialog);
                loadingDialog.dismiss();
            }
        });
    }

    //初始化UI
    private void initViews() {
        TitleBarManager.initTitleBar(this, "物流信息", this);
        dialog = new MessageDialog(this);
        requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);
        listView = (ListView) findViewById(R.id.mListView);
        logisticsList = new ArrayList<>();
        // The activity is passed twice, so it receives the adapter's callbacks, including the row
        // taps handled in onPair.
        adapter = new LogisticsInformationAdapter(logisticsList, this, this);
        listView.setAdapter(adapter);

        //实例化填写快递信息的对话框
        expressDialog = new LogisticsInfoDialog(this, new CancelListener() {
            @Override
            public void onCancel() {
                //更新快递信息
                updateLogistics(true, logisticsList.get(selectedPosition).FristNumber,
                        expressDialog.getCompanyName(), expressDialog.getExpressNo());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:// 返回
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The screen finishes before the default back handling runs.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }

    //点击弹出对话框，填写快递信息
    @Override
    public void onPair(int position, int id) {
        // The index is stored before the dialog opens, because the dialog's submit callback reads
        // it later.
        selectedPosition = position;
        expressDialog.show(logisticsList.get(selectedPosition));
    }
}
