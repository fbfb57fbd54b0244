/*
 * Hosts a bottom-tab screen that swaps four fragments and starts code scans for goods exchange or
 * spending deduction. onCreate builds the views, shows the current tab and asks the server whether
 * an app upgrade is needed. A no-upgrade reply marks the check done and posts MSG_REFRESH_HOME
 * through MainHandler, which refreshes the home fragment. The two scan tabs set
 * isPhysicalExchange, pass a camera-permission gate and open the scanner, with deduction first
 * asking for an amount. The scan result comes back in onActivityResult and is posted to the
 * endpoint chosen by that same flag, so the flag must not change between scan start and result.
 */
package com.priberen.xintoumama.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.activity.CaptureActivity;
import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.callback.TextListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.bean.VersionDetails;
import com.priberen.xintoumama.fragment.HomeDeductionFragment;
import com.priberen.xintoumama.fragment.HomeExchangeFragment;
import com.priberen.xintoumama.fragment.HomeMyFragment;
import com.priberen.xintoumama.fragment.HomePageFragment;
import com.priberen.xintoumama.manage.ApkUpdater;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.ui.ExchangeEditDialog;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.AppUtil;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.MyStatusBarUtil;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;
import com.priberen.xintoumama.view.FooterView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Only currentTab's fragment is visible; the others stay added but hidden, so their state survives
 * tab switches.
 */
public class HomeMainActivity extends BaseActivity implements View.OnClickListener {
    //TabBar索引
    public static final int TAB_HOME = 0;
    /**
     * Tab values double as indexes into fragments, so they must stay within 0 to tabCount - 1.
     */
    public static final int TAB_EXCHANGE = 1;
    public static final int TAB_DEDUCTION = 2;
    public static final int TAB_MY = 3;

    //消息hanlder标号
    public static final int MSG_REFRESH_HOME = 0x133;

    /**
     * Taken from getBaseContext in onCreate and used by the network callbacks for toasts,
     * preferences and exiting the app.
     */
    private Context appContext = null;
    private RequestManager requestManager;//网络请求管理器
    private MessageDialog commonDialog = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Starts at 0, which is TAB_HOME, so the first showFragment call creates and shows the home
     * fragment.
     */
    private int currentTab;

    /**
     * Sizes the fragments array; it must equal the number of tab constants, or showFragment
     * indexes past the end.
     */
    private int tabCount = 4;
    /**
     * Created with the activity instance so the version check can post the home refresh back
     * through the main thread.
     */
    private Handler handler = new MainHandler(this);

    private FragmentManager fragmentManager;
    private HomePageFragment homeFragment;
    private HomeExchangeFragment exchangeFragment;
    private HomeDeductionFragment deductionFragment;
    private HomeMyFragment myFragment;
    /**
     * Caches each created fragment by tab index; a null slot means that tab has never been shown
     * and is not yet added.
     */
    private Fragment[] fragments;

    private FooterView footerView;
    /**
     * Only assigned in onRestart, from the intent that onNewIntent stored.
     */
    private Intent currentIntent;
    /**
     * Set by onNewIntent and cleared by the next onRestart, so a "tab" extra is applied only once.
     */
    private boolean hasNewIntent;

    private ExchangeEditDialog inputDialog = null;
    /**
     * Read again when the scan returns, to pick the endpoint and decide whether deductionAmount is
     * sent.
     */
    private boolean isPhysicalExchange = true;//是否是实物兑换.true为 兑换, false为消费抵扣
    /**
     * Kept as a string after validation in the amount dialog; sendScanResult sends it only when
     * isPhysicalExchange is false.
     */
    private String deductionAmount;//消费抵扣时输入的抵扣金额

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * exit hint.
     */
    private long lastBackPressTime = 0;//系统按 返回键的时间

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homemain);
        appContext = getBaseContext();
        // initViews must come first: refreshFooter uses footerView and the fragments array it
        // creates, and the version check uses commonDialog.
        initViews();
        refreshFooter();
        // The request manager and loading dialog must exist before checkVersion, which uses both
        // at once.
        requestManager = new RequestManager(this);
        loadingDialog = new LoadingDialog(this);
        if(!AppController.versionChecked){
            // Skipped once AppController.versionChecked is true; a no-upgrade response sets it, so
            // later instances of this activity do not check again.
            checkVersion(true);//检测版本
        }
    }


    /**
     * 检测版本
     */
    private void checkVersion(boolean retry) {
        // The retry path calls this again while the dialog may still be up, so it is only shown
        // when not already showing.
        if (!loadingDialog.isShowing())
            loadingDialog.showLoading();
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("identify", "android");
            postParams.put("appversion", AppUtil.getVerName(this));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Sends the platform name and local version name; both callbacks dismiss the loading
        // dialog before acting.
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/UpdateVersionPost", Request.Method.POST, postParams,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onResponse(JSONObject response) {
                        handleUpdateResponse(response);
                    }

                    @SuppressLint("SimpleDateFormat")
                    public void handleUpdateResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        // Runs on each successful reply, before the upgrade decision is made.
                        GlideLoadUtils.renewSignature();//本地保存一份要显示的图
                        VersionDetails versionDetails = requestManager.parseBean(response, VersionDetails.class);
                        // IsStop sends the user to the system-upgrade page and skips the time sync
                        // and version handling below.
                        if (versionDetails.IsStop) {//因升级不能登录
                            startSystemUpgrade();
                        } else {
                            // The local time is formatted in the same pattern as the server's
                            // nowTime so that dateDiff can compare the two strings.
                            String nows = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());//本地当前时间
                            // Saves the gap between server and local time, for code elsewhere that
                            // needs server time.
                            SharedPreferencesUtil.SetServerNowTime(DateUtil.dateDiff(versionDetails.nowTime, nows, "yyyy-MM-dd HH:mm:ss"), appContext);
                            // upgrade is compared as the string "true"; null or any other value
                            // counts as no upgrade.
                            if ((versionDetails.upgrade != null) && versionDetails.upgrade.equals("true")) {//需要更新
                                // From API 23 on, the storage permission is checked at run time;
                                // the update is then abandoned, and the app exits after the notice
                                // only if the update is forced.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//SD卡权限
                                    // The permission flag is saved before the notice is shown,
                                    // whether or not the update is forced.
                                    SharedPreferencesUtil.saveData(ApiConfig.permissionOkAction, "true");
                                    commonDialog.showIconMessage(false, "新版本更新失败，更新版本需要存储权限，请检查您的存储权限是否打开，查看方法：手机设置->权限管理->示例应用!", new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (versionDetails.isForceUpdate) {//强制更新, 退出
                                                AppController.exitApp(appContext);
                                            }
                                        }
                                    });
                                } else {
                                    // With the permission held, or below API 23, the download
                                    // starts from DownLoadUrl; versionChecked stays false on this
                                    // path.
                                    new ApkUpdater(HomeMainActivity.this, versionDetails.DownLoadUrl, versionDetails).startUpdate();
                                }
                            } else {
                                // Set only here, so a failed or upgrading check runs again the
                                // next time this activity is created.
                                AppController.versionChecked = true;
                                // Home is refreshed after the version check; refreshHomePage does
                                // nothing unless the home tab is showing.
                                handler.sendEmptyMessage(MSG_REFRESH_HOME);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        // Without a network response, as on a timeout, the body checks are skipped
                        // and only the retry dialog appears.
                        if (error.networkResponse != null) {
                            Log.e("Volly Eror in commomn.", error.getCause() + "");
                            Log.e("Volly Eror in commomn.", error.getMessage() + "");
                            Log.e("Volly networkResponse.", error.networkResponse.statusCode + "");
                            // The error body is decoded with the platform default charset and
                            // matched as text.
                            String response = new String(error.networkResponse.data);
                            Log.i("response", response);
                            // An exact "Invalid Username/Password" body or any body containing
                            // "初始化异常" clears the stored auth token.
                            if (response.equals("Invalid Username/Password") || response.indexOf("初始化异常") != -1) {
                                SharedPreferencesUtil.SetAuthToken("", appContext);//传入空
                            }
                        }
                        // The dialog offers only two ways out: exit the app, or run the check
                        // again with the loading dialog.
                        commonDialog.showStatusTwoButtonDialog(false, "退出", "刷新", "提示", "网络异常", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tv_dialog_cancel:
                                        commonDialog.dismissDialog();
                                        //退出
                                        AppController.exitApp(appContext);
                                        break;

                                    case R.id.tv_dialog_confirm:
                                        commonDialog.dismissDialog();
                                        checkVersion(false);//重试
                                        break;
                                }

                            }
                        });
                        commonDialog.setCancelable(false, true);
                    }
                });
    }


    /**
     * 开始系统升级页
     */
    private void startSystemUpgrade() {
        // No finish call follows, so this activity stays on the back stack under the upgrade page.
        startActivity(new Intent(this, SystemUpgradeActivity.class));
    }


    /**
     * 初始化数据
     */
    private void initViews() {
        fragments = new Fragment[tabCount];
        commonDialog = new MessageDialog(this);

        //实物兑换和消费抵扣的共用弹窗
        inputDialog = new ExchangeEditDialog(this, new TextListener() {
            @Override
            public void onText(String text) {
                int userIdentity = SharedPreferencesUtil.GetUserIdentity(appContext);
                // Only user identity 4 continues; for any other value the entered text is ignored
                // with no message.
                if(userIdentity == 4){
                    double amount = 0.0;
                    try {
                        // Text that does not parse leaves amount at 0. "12.5" gives 12.5 and is
                        // accepted, while "abc", "0" and "-3" all hit the error toast below.
                        amount = Double.valueOf(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (amount <= 0) {
                        ToastUtil.showToast(appContext, "抵扣金额输入错误");
                    } else {
                        Intent intent = new Intent(appContext, CaptureActivity.class);
                        intent.putExtra("isPhysicalExchange", isPhysicalExchange);
                        // The amount is passed to the scanner and also kept in deductionAmount,
                        // because the scan result is handled by sendScanResult, not by the
                        // scanner.
                        intent.putExtra("DeductionAmount", amount + "");//抵扣金额
                        deductionAmount = amount + "";
                        // Request code 11002 is shared with the goods-exchange scan;
                        // onActivityResult tells the two apart only by isPhysicalExchange.
                        startActivityForResult(intent, 11002);
                    }
                }
            }
        }, null);

        footerView = (FooterView) findViewById(R.id.mFooterView);
        if (footerView != null) {
            footerView.setOnTabClickListener(this);
            // Highlights the starting tab before refreshFooter runs.
            footerView.setFooterTab(currentTab);
        }
    }


    /**
     * 刷新底部导航
     */
    private void refreshFooter() {
        // Unlike initViews, footerView is not null-checked here, so the layout must contain
        // R.id.mFooterView.
        footerView.setFooterTab(this.currentTab);
        // Home and My get the status bar mode with false; the exchange and deduction indexes get
        // true.
        if (this.currentTab == TAB_HOME || this.currentTab == TAB_MY) {
            MyStatusBarUtil.setStatusBarUpperAPI(this, false);
        } else {
            MyStatusBarUtil.setStatusBarUpperAPI(this, true);
        }
        showFragment();
    }


    /**
     * 切换fragment
     */
    private void showFragment() {
        // Fragments are created lazily: the first visit to a tab builds its fragment, stores it in
        // both its named field and the array, and adds it to R.id.id_content once.
        fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A filled slot means the fragment is already added, so it is only shown or hidden, never
        // added twice.
        if (fragments[this.currentTab] == null) {
            if (this.currentTab == TAB_HOME) {
                if (homeFragment == null) {
                    homeFragment = new HomePageFragment();
                }
                fragments[this.currentTab] = homeFragment;
            } else if (this.currentTab == TAB_EXCHANGE) {
                if (exchangeFragment == null) {
                    exchangeFragment = new HomeExchangeFragment();
                }
                fragments[this.currentTab] = exchangeFragment;
            } else if (this.currentTab == TAB_DEDUCTION) {
                if (deductionFragment == null) {
                    deductionFragment = new HomeDeductionFragment();
                }
                fragments[this.currentTab] = deductionFragment;
            } else if (this.currentTab == TAB_MY) {
                if (myFragment == null) {
                    myFragment = new HomeMyFragment();
                }
                fragments[this.currentTab] = myFragment;
            }
            transaction.add(R.id.id_content, fragments[this.currentTab]);
        }
        //显示宿主fragment，隐藏其它的
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                continue;
            }
            if (i == this.currentTab) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // Lets the switch commit even after the activity's state has been saved, as can happen
        // when a tab is changed from onRestart; the fragment state from that commit may then be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        // Home and My switch tabs only when they are not already current; the two scan buttons
        // never change currentTab.
        switch (v.getId()) {
            case R.id.lin_page://首页
                if (currentTab != TAB_HOME) {
                    currentTab = TAB_HOME;
                    if (homeFragment != null) {
                        // The fragment is refreshed before refreshFooter shows it. A tab not yet
                        // visited has a null field here and is created fresh by showFragment
                        // instead.
                        homeFragment.refresh(false);//刷新
                    }
                    refreshFooter();
                }
                break;

            case R.id.lin_my://我的
                if (currentTab != TAB_MY) {
                    currentTab = TAB_MY;
                    if (myFragment != null) {
                        myFragment.refresh(false);//刷新
                    }
                    refreshFooter();
                }
                break;

            case R.id.lin_exchange://实物兑换
                // The mode is set before the permission check, so a scan started later from
                // onRequestPermissionsResult still uses the right mode.
                isPhysicalExchange = true;
                if (checkCameraPermission()) {
                    startScanCapture();
                }
                break;

            case R.id.lin_gift://消费抵扣
                isPhysicalExchange = false;
                if (checkCameraPermission()) {
                    startScanCapture();
                }
                break;
        }
    }

    /**
     * Goods exchange opens the scanner at once; deduction first shows the amount dialog, whose
     * callback opens the scanner.
     */
    private void startScanCapture() {
        if (isPhysicalExchange) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("isPhysicalExchange", isPhysicalExchange);
            startActivityForResult(intent, 11002);
        } else {
            inputDialog.show("消费抵扣", "抵扣金额", "元");
        }
    }

    /**
     * 启动扫码返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and a null intent are all ignored; the code is read
        // from the "result" extra.
        if (requestCode == 11002 && resultCode == RESULT_OK && data != null) {
            sendScanResult(data.getStringExtra("result"));
        }
    }

    /**
     * 把扫到的码交给服务端：实物兑换，或按输入的金额消费抵扣
     */
    private void sendScanResult(String redeemCode) {
        // A JSONException is only logged, so the request is still sent with whatever fields were
        // put before it.
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("redeemCode", redeemCode);
            if (!isPhysicalExchange) {
                postParams.put("deductionAmount", deductionAmount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.showLoading();
        // The endpoint follows the current isPhysicalExchange, which must still match the mode in
        // which the scan was started.
        requestManager.sendRequest(ApiConfig.apiBaseUrl + (isPhysicalExchange ? "gift/MaterialExchange" : "gift/CouponDeduction"),
                Request.Method.POST, postParams, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        // A reply that does not parse into a ResultBean gives no message at all;
                        // otherwise the server's message is shown as a toast.
                        ResultBean resultBean = requestManager.parseBean(response, ResultBean.class);
                        if (resultBean != null) {
                            ToastUtil.showToast(appContext, resultBean.message);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        // Error display is handed to VolleyErrorUtil, using the shared
                        // commonDialog.
                        VolleyErrorUtil.setVolleyError(error, commonDialog);
                    }
                });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is stored here; the tab change waits until onRestart, when the activity
        // comes back to the foreground.
        hasNewIntent = true;
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (hasNewIntent) {
            hasNewIntent = false;
            currentIntent = getIntent();
            // A missing "tab" extra defaults to the current tab, so only the refresh below
            // happens.
            int requestedTab = currentIntent.getIntExtra("tab", this.currentTab);
            // The refresh goes to the tab shown before the switch; a newly chosen tab is shown by
            // refreshFooter instead.
            if (this.currentTab == TAB_HOME) {
                if (homeFragment != null) {
                    homeFragment.refresh(false);
                }
            } else if (this.currentTab == TAB_MY) {
                if (myFragment != null) {
                    myFragment.refresh(false);
                }
            }
            if (requestedTab != this.currentTab) {
                this.currentTab = requestedTab;
                // Values above TAB_MY are clamped to it, for example tab 7 becomes 3; the check
                // only caps the upper end.
                if (this.currentTab > TAB_MY) {
                    this.currentTab = TAB_MY;
                }
                refreshFooter();
            }
        } else {
            // With no new intent, coming back still refreshes Home or My if one of them is
            // showing, but not the other two tabs.
            if (this.currentTab == TAB_HOME) {
                if (homeFragment != null) {
                    homeFragment.refresh(false);
                }
            } else if (this.currentTab == TAB_MY) {
                if (myFragment != null) {
                    myFragment.refresh(false);
                }
            }
        }
    }

    /**
     * 设置当前tab
     */
    public void setCurrentTab(int index) {
        // Asking for the current tab does nothing; any other index must be a valid tab, since
        // showFragment uses it as an array index.
        if (index != this.currentTab) {
            this.currentTab = index;
            refreshFooter();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event is handled, so one physical press is counted once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms exits. For example, presses at 0 ms and 1500 ms exit,
            // while presses at 0 ms and 2500 ms show the hint again and restart the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                //退出
                AppController.exitApp(this);
            }
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查相机权限
     */
    private boolean checkCameraPermission() {
        boolean havePermission = true;
        // Below API 23 the permission is granted at install, so this always returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When false is returned, the scan resumes from onRequestPermissionsResult under
                // request code 7.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
                havePermission = false;
            }
        }
        return havePermission;
    }

    /**
     * 请求权限回调在这里
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, leaves everything unchanged.
        if (grantResults.length == 0) {
            //如果grantResults为空,则表示授权被取消，将不走任何结果
            return;
        }
        // On API levels below 23 the whole method does nothing, including the call to super for
        // other codes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case 7:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startScanCapture();//开始扫码
                    } else {
                        // After a denial, a false rationale means the user chose not to be asked
                        // again, so only the settings page can grant the permission.
                        boolean dontAskAgain = !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);//判断用户是否点了不再提示
                        if (dontAskAgain) {
                            // Offers to open this app's system settings page, since a new request
                            // would not show a prompt.
                            commonDialog.showTwoButtonDialog("取消", "去设置", "提示",
                                    "由于APP无法获取相机权限，不能进行扫描，请开启权限再使用。\n设置路径：设置->应用管理->" + getResources().getString(R.string.app_name) + "->权限", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel://取消
                                                    commonDialog.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm://去设置
                                                    commonDialog.dismissDialog();
                                                    try {
                                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                                        // Opens the settings screen in its own task; a
                                                        // failure to open it is ignored.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                    break;

                                            }
                                        }
                                    });
                            // Applied after showing, using the same flags as the version-error
                            // dialog.
                            commonDialog.setCancelable(false, true);
                        } else {
                            // The user can still be prompted, so confirming sends the same request
                            // code 7 again and loops back into this method.
                            commonDialog.showTwoButtonDialog("取消", "确定", "提示",
                                    "我们需要获取相机权限才能进行扫描，请选择“允许”开启权限。", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.tv_dialog_cancel://取消
                                                    commonDialog.dismissDialog();
                                                    break;

                                                case R.id.tv_dialog_confirm://确定
                                                    commonDialog.dismissDialog();
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
                                                    }
                                                    break;

                                            }
                                        }
                                    });
                            commonDialog.setCancelable(false, true);
                        }
                    }
                    break;

                default:
                    // Requests this activity does not own fall through to the base class.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }


    /**
     * Static, with only a weak reference to the activity, so a queued message does not keep a
     * destroyed activity in memory.
     */
    static class MainHandler extends Handler {
        WeakReference<HomeMainActivity> activityRef;

        MainHandler(HomeMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without any
            // effect.
            HomeMainActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {

                    case MSG_REFRESH_HOME:
                        activity.refreshHomePage();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 刷新 首页
     */
    private void refreshHomePage() {
        // No null check is needed: when currentTab is TAB_HOME, onCreate's showFragment has
        // already created homeFragment.
        if(currentTab == TAB_HOME){//在首页就刷新
            // true is passed here, while tab switches and restarts pass false.
            homeFragment.refresh(true);
        }
    }


    @Override
    protected boolean shouldSetStatusBar() {
        // Status bar styling is set per tab by refreshFooter instead.
        return false;
    }

    /**
     * These getters share the activity's single dialog, request manager and loading dialog with
     * other code.
     */
    public MessageDialog getCommonDialog() {
        return commonDialog;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

}
