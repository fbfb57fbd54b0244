/*
 * Lists all activities page by page: loadActivities posts the next page number, appends a
 * non-empty reply to dataList and refreshes the adapter, and page counts how many pages have
 * arrived. The load-more listener is attached only after the first page arrives and removed when a
 * page comes back empty, so scrolling to the bottom asks for page + 1 until the server returns no
 * rows. Tapping an item opens ActionDetailsActivity with its id and name.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.HomePageListdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.HomePageBean;
import com.priberen.xintoumama.bean.HomePageListBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;
import com.priberen.xintoumama.view.LoadMoreListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部活动：分页加载，滑到底部加载下一页
 */
public class ActionDetailsListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LoadingDialog loadingDialog;
    private MessageDialog errorHandler;
    private RequestManager requestManager;
    private LoadMoreListView listView;
    private HomePageListdapter adapter;
    /**
     * The list passed to the adapter; it is only appended to, and the item click handler reads
     * positions from it.
     */
    private List<HomePageBean> dataList;
    //已加载的页数
    private int page = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiondetailslist);
        context = this;
        initViews();
        loadActivities(true);
    }

    private void initViews() {
        TitleBarManager.initTitleBar(this, "全部活动", this);
        errorHandler = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        requestManager = new RequestManager(this);

        listView = (LoadMoreListView) findViewById(R.id.mListView);
        dataList = new ArrayList<>();
        adapter = new HomePageListdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //底部加载栏不是活动
                if (position >= dataList.size()) {
                    return;
                }
                Intent intent = new Intent(context, ActionDetailsActivity.class);
                intent.putExtra("activity_id", dataList.get(position).Id);
                intent.putExtra("activity_name", dataList.get(position).ActivityName);
                startActivity(intent);
                overrideTransition(2);
            }
        });
    }

    /**
     * 加载下一页活动
     */
    private void loadActivities(boolean showDialog) {
        if (showDialog) {
            loadingDialog.showLoading();
        }
        JSONObject object = new JSONObject();
        try {
            // Asks for the page after the last one loaded: with page 2 loaded, the request carries
            // page 3.
            object.put("page", page + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "Activity/GetActivityAll", Request.Method.POST, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the dialog and the list's load-more state are ended on every reply,
                        // whatever its content.
                        loadingDialog.dismiss();
                        listView.finishLoadMore();
                        HomePageListBean homePageListBean = requestManager.parseBean(response, HomePageListBean.class);
                        if (homePageListBean != null) {
                            if (homePageListBean.errorCode == 0) {
                                if (homePageListBean.data != null && homePageListBean.data.size() > 0) {
                                    // Counted before the check below, so the listener is attached
                                    // exactly once, on the first non-empty page.
                                    page++;
                                    dataList.addAll(homePageListBean.data);
                                    adapter.notifyDataSetChanged();
                                    if (page == 1) {
                                        //第一页到了才开始滑到底部加载
                                        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                                            @Override
                                            public void onLoadMore() {
                                                loadActivities(false);
                                            }
                                        });
                                    }
                                } else {
                                    //没有更多了
                                    listView.setOnLoadMoreListener(null);
                                }
                            } else {
                                // An error code shows the message but keeps page and the current
                                // listener unchanged.
                                ToastUtil.showToast(context, homePageListBean.message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorUtil.setVolleyError(error, errorHandler);
                        loadingDialog.dismiss();
                        listView.finishLoadMore();
                    }
                });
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
        // Closes the page with transition 1 before the default back handling, as the other pages
        // do.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }
}
