/*
 * Shows one activity's details: onCreate reads the activity id and name from the intent, sets up
 * the title bar with a share button, and calls loadDetails. loadDetails posts the id and, on a
 * successful reply, stores the result in details and calls showDetails. showDetails turns the
 * reply into six rows, four image rows and two text rows, and saves a tapped image to the gallery
 * through the adapter's bitmap callback. The share button uses details, so it only acts after a
 * successful load.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.ActionDetailsAdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ActionDetailsBean;
import com.priberen.xintoumama.bean.ActivityDetailsShareBean;
import com.priberen.xintoumama.callback.BitmapListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ShareDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.SaveUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情：海报、二维码、奖励说明、活动简介、商家贴纸、商家摆件，点击图片保存到相册
 */
public class ActionDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private LoadingDialog loadingDialog;
    private MessageDialog errorHandler;
    private RequestManager requestManager;
    private ShareDialog shareDialog;
    private ListView listView;
    /**
     * Read from the intent once; used for the saved file names and the share link.
     */
    private int activityId;
    /**
     * Shown as the title and used as the share title.
     */
    private String activityName;
    /**
     * Null until the details have loaded, so the share button does nothing before then.
     */
    private ActivityDetailsShareBean details;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiondetails);
        context = this;
        // Defaults to 0 when the extra is missing, and that id is then what is posted, used in
        // saved file names and put in the share link.
        activityId = getIntent().getIntExtra("activity_id", 0);
        activityName = getIntent().getStringExtra("activity_name");
        TitleBarManager.initWithRightText(this, activityName, false, "分享", this);
        errorHandler = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        requestManager = new RequestManager(this);
        shareDialog = new ShareDialog(this);
        listView = (ListView) findViewById(R.id.mListView);
        loadDetails(true);
    }

    /**
     * 加载活动详情
     */
    private void loadDetails(boolean showDialog) {
        // The loading dialog shown here is dismissed by both the response and the error handler,
        // so every finished request closes it.
        if (showDialog) {
            loadingDialog.showLoading();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "Activity/GetActivityById", Request.Method.POST, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        // A null bean leaves the screen unchanged; a non-zero errorCode shows the
                        // server message as a toast and keeps details null, so sharing stays off.
                        ActivityDetailsShareBean bean = requestManager.parseBean(response, ActivityDetailsShareBean.class);
                        if (bean != null) {
                            if (bean.errorCode == 0) {
                                details = bean;
                                showDetails();
                            } else {
                                ToastUtil.showToast(context, bean.message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyErrorUtil.setVolleyError(error, errorHandler);
                        loadingDialog.dismiss();
                    }
                });
    }

    private void showDetails() {
        // Image rows pass null text and an image field, text rows the reverse, and the final flag
        // is true for the four image rows and false for the two text rows.
        List<ActionDetailsBean> rows = new ArrayList<>();
        rows.add(new ActionDetailsBean("活动海报", null, details.WXPoster, true));
        rows.add(new ActionDetailsBean("活动二维码", null, details.ActivityQRCode, true));
        rows.add(new ActionDetailsBean("奖励说明", details.RewardDesc, null, false));
        rows.add(new ActionDetailsBean("活动简介", details.ActityDesc, null, false));
        rows.add(new ActionDetailsBean("商家贴纸", null, details.ShopStickers, true));
        rows.add(new ActionDetailsBean("商家摆件", null, details.ShopPendulum, true));
        // The adapter reads the row count once when it is built, so it is built with the full list.
        listView.setAdapter(new ActionDetailsAdapter(rows, this, new BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap, int index) {
                //保存到相册
                if (SaveUtil.saveMyBitmap("activity_" + activityId + "_" + index + ".png", bitmap)) {
                    ToastUtil.showToast(context, "图片已保存到相册");
                } else {
                    ToastUtil.showToast(context, "图片保存失败");
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:
                onBackPressed();
                break;

            case R.id.tv_barRight://分享
                if (details != null) {
                    // Same argument order as the invitation shares: link, image, text, title. The
                    // link is the activity's page, the address its QR code carries.
                    shareDialog.share(ApiConfig.webBaseUrl + "/Share/Activity?id=" + activityId, details.WXPoster,
                            details.ActityDesc, activityName, true);
                    shareDialog.show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the page and applies transition 1 before the default back handling runs; the
        // other pages in this package close the same way.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }
}
