/*
 * Shows the account screen: the claimed and usable amounts, plus a menu of entries that open
 * account pages. On creation it wires every view, then fetches the user's bank info through the
 * host activity's request manager. A successful parse fills the two amount labels and caches the
 * bank-card and pay-password flags in shared preferences. The withdrawal button reads those cached
 * flags to decide whether to prompt for a bank card, prompt for a trade password, or open the
 * withdrawal page. Logging out clears the stored token and ends on the login page whether or not
 * the server call succeeds.
 */
package com.priberen.xintoumama.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.activity.AddBankCardActivity;
import com.priberen.xintoumama.activity.CapitalRecordActivity;
import com.priberen.xintoumama.activity.CashWithdrawalActivity;
import com.priberen.xintoumama.activity.CashWithdrawalRecordActivity;
import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.LoginActivity;
import com.priberen.xintoumama.activity.MyBankCardActivity;
import com.priberen.xintoumama.activity.SecuritySettingActivity;
import com.priberen.xintoumama.activity.SetDealPasswordActivity;
import com.priberen.xintoumama.activity.UserInformationActivity;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.bean.MyInfoBean;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.util.ScreenUtils;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONObject;

/*******************************************************************************
 * 功能：我的
 ******************************************************************************/
public class HomeMyFragment extends Fragment implements View.OnClickListener {

    /*
     * 页面跳转
     */
    private Intent intent;

    /**
     * Borrowed from the host in initViews, along with both dialogs, so none of them is usable
     * before onCreateView has run.
     */
    private RequestManager requestManager;

    //Activity
    private HomeMainActivity activity;

    //提示弹框
    private MessageDialog messageDialog;

    //加载框
    private LoadingDialog loadingDialog;

    //个人数据
    private MyInfoBean myInfo;

    //已领金额、可用金额
    private TextView haveGetView, canUseView;

    /**
     * 初始化Fragment
     *
     * @param context 上下文(activity)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HomeMainActivity; attaching this fragment to any
        // other activity throws ClassCastException here.
        this.activity = (HomeMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before loadBankInfo, because the request manager and loading dialog
        // that loadBankInfo uses are only assigned there.
        View view = inflater.inflate(R.layout.fragment_homemy, null);
        //初始化控件
        initViews(view);

        /*
         * 加载我的信息
         */
        loadBankInfo(true);

        return view;
    }

    /**
     * 加载我的信息
     */
    private void loadBankInfo(boolean showDialog) {
        // With showDialog false nothing is shown, yet both callbacks below still call dismiss on
        // the host's shared dialog.
        if (showDialog)
            loadingDialog.showLoading();

        final String url = ApiConfig.apiBaseUrl + "UserInfo/GetUserBankInfo";
        requestManager.sendRequest(url, Request.Method.GET, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                // A null parse result leaves the labels and the cached flags untouched, so they
                // keep whatever an earlier successful load wrote.
                myInfo = requestManager.parseBean(response, MyInfoBean.class);
                if (myInfo != null)
                    showAmounts();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are reported through the shared message dialog; the amount labels keep
                // their previous text.
                VolleyErrorUtil.setVolleyError(error, messageDialog);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 注销登录
     */
    private void logOut(boolean showDialog) {
        if (showDialog)
            loadingDialog.showLoading();
        // The logout call is a GET whose response body is never read; only success or failure
        // matters.
        final String url = ApiConfig.apiBaseUrl + "MemberApply/logOutPost";
        requestManager.sendRequest(url, Request.Method.GET, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                navigateToLogin();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, messageDialog);
                loadingDialog.dismiss();
                // Going to the login page on failure too means a network error cannot keep the
                // user signed in locally.
                navigateToLogin();
            }
        });
    }

    /**
     * 显示金额数据
     */
    private void showAmounts() {
        //已领取金额、可用金额
        haveGetView.setText(TextUtil.StringToCurrency("" + myInfo.CapitalAmount) + "元");
        // Each amount is turned into a string by concatenation, formatted by StringToCurrency, and
        // only then given the unit suffix.
        canUseView.setText(TextUtil.StringToCurrency("" + myInfo.MoneyAmount) + "元");
        //写入是否有银行卡数据
        SharedPreferencesUtil.SetBankStatus(myInfo.BankStatus, activity);
        // These two cached flags are what the withdrawal button checks, so they reflect only the
        // most recent successful load.
        SharedPreferencesUtil.SetPaypwdStatus(myInfo.PwdStatus, activity);
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        //弹框
        messageDialog = activity.getCommonDialog();
        loadingDialog = activity.getLoadingDialog();
        // All three come from the host, so every fragment of that host shares the same dialogs and
        // request manager.
        requestManager = activity.getRequestManager();

        /*
         * 顶部空白栏
         */
        View barView = view.findViewById(R.id.v_bar);
        // The spacer is sized to the status bar height but is shown only on API 23 (M) and later;
        // below that, GONE removes it from layout.
        ViewParamsSetUtil.setViewHandW_lin(barView, ScreenUtils.getStatusHeight(activity), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            barView.setVisibility(View.VISIBLE);
        else
            barView.setVisibility(View.GONE);

        /*
         * 背景
         */
        View backView = view.findViewById(R.id.lin_bg);
        ViewParamsSetUtil.setViewParams(backView, 750, 380, true, 750f);

        /*
         * 已领取、可用
         */
        haveGetView = (TextView) view.findViewById(R.id.tv_haveGet);
        // Kept as fields because showAmounts writes to them after the request returns.
        canUseView = (TextView) view.findViewById(R.id.tv_canUse);
        /*
         * 按钮、列表项
         */
        view.findViewById(R.id.tv_withdrawal).setOnClickListener(this);
        view.findViewById(R.id.rel_capital).setOnClickListener(this);
        view.findViewById(R.id.rel_bank).setOnClickListener(this);
        view.findViewById(R.id.rel_withdrawalRecord).setOnClickListener(this);
        view.findViewById(R.id.rel_securitySet).setOnClickListener(this);
        view.findViewById(R.id.rel_myInfo).setOnClickListener(this);
        // Unlike the other entries, tv_toOut opens no page directly; it goes through logOut.
        view.findViewById(R.id.tv_toOut).setOnClickListener(this);
        view.findViewById(R.id.rel_download).setOnClickListener(this);
    }

    /**
     * 重新加载数据
     */
    public void refresh(boolean showDialog) {
        //加载我的信息
        loadBankInfo(showDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*
             * 提现
             */
            case R.id.tv_withdrawal:
                // Checks run in order: a missing bank card is prompted first, and the trade
                // password is only checked once a card is recorded. For example, bank true with
                // password false reaches the second dialog.
                if (!SharedPreferencesUtil.GetBankStatus(activity)) {
                    messageDialog.showTwoButtonDialog("取消", "添加银行卡", "提示", "使用提现功能需要添加一张支持提现的银行卡", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's buttons are told apart by id; confirm opens the
                            // bank-card page with the isFromHomeMy extra set, then closes the
                            // dialog.
                            switch (v.getId()) {
                                case R.id.tv_dialog_cancel:
                                    messageDialog.dismissDialog();
                                    break;
                                case R.id.tv_dialog_confirm:
                                    intent = new Intent(activity, AddBankCardActivity.class);
                                    intent.putExtra("isFromHomeMy", true);
                                    startActivity(intent);
                                    activity.overrideTransition(2);
                                    messageDialog.dismissDialog();
                                    break;
                            }
                        }
                    });
                } else if (!SharedPreferencesUtil.GetPaypwdStatus(activity)) {
                    messageDialog.showTwoButtonDialog("取消", "设置交易密码", "提示", "使用提现功能需要设置交易密码", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same pattern as the bank-card dialog, but confirm opens the
                            // trade-password setup page.
                            switch (v.getId()) {
                                case R.id.tv_dialog_cancel:
                                    messageDialog.dismissDialog();
                                    break;
                                case R.id.tv_dialog_confirm:
                                    intent = new Intent(activity, SetDealPasswordActivity.class);
                                    intent.putExtra("isFromHomeMy", true);
                                    startActivity(intent);
                                    activity.overrideTransition(2);
                                    messageDialog.dismissDialog();
                                    break;
                            }
                        }
                    });
                } else {
                    // Both cached flags are true, so the withdrawal page opens directly.
                    intent = new Intent(activity, CashWithdrawalActivity.class);
                    startActivity(intent);
                    activity.overrideTransition(2);
                }
                break;

            /*
            * 资金记录
            */
            case R.id.rel_capital:
                intent = new Intent(activity, CapitalRecordActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
            * 银行卡
            */
            case R.id.rel_bank:
                intent = new Intent(activity, MyBankCardActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
            * 提现记录
            */
            case R.id.rel_withdrawalRecord:
                intent = new Intent(activity, CashWithdrawalRecordActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
            * 安全设置
            */
            case R.id.rel_securitySet:
                intent = new Intent(activity, SecuritySettingActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
            * 个人信息
            */
            case R.id.rel_myInfo:
                // 用户信息Activity
                intent = new Intent(activity, UserInformationActivity.class);
                startActivity(intent);
                activity.overrideTransition(2);
                break;

            /*
            * 退出登录
            */
            case R.id.tv_toOut:
                logOut(true);
                break;

            /*
            * 立即下载
            */
            case R.id.rel_download:
            {
                // Opens a fixed web address in whatever app handles ACTION_VIEW; unlike the other
                // entries, no transition is applied.
                Uri uri = Uri.parse("https://www.baidu.com");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 返回到登录页
     */
    private void navigateToLogin() {
        //清空Token
        SharedPreferencesUtil.SetAuthToken("", activity);
        // The token is blanked before the login page opens, so that page starts without the old
        // credentials.
        intent = new Intent(activity, LoginActivity.class);
        startActivity(intent);
        // finish() removes the host activity from the back stack, so pressing back on the login
        // page does not return to it.
        activity.finish();
    }
}
