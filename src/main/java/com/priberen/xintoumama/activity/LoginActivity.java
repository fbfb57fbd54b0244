/*
 * Login screen that first asks the server whether this app version may run, then checks the phone
 * and password fields, encrypts the password and posts the credentials. onCreate builds the views
 * and dialogs in initViews before it calls checkVersion, because every network callback uses the
 * shared requestManager, loadingDialog and dialog fields. A version reply can open the
 * system-upgrade screen, start an APK update or mark the check as done. A login reply stores the
 * token, identity state and user type in shared preferences, then opens the home tab or a
 * completion screen and finishes. Back exits the whole app through AppController.
 */
package com.priberen.xintoumama.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.RegisterPostBean;
import com.priberen.xintoumama.bean.VersionDetails;
import com.priberen.xintoumama.manage.ApkUpdater;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.util.AppUtil;
import com.priberen.xintoumama.util.CommonUseUtil;
import com.priberen.xintoumama.util.CryptLib;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; the inner listeners and the colour lookups use it wherever
     * a Context is needed.
     */
    private Context context;

    /**
     * Icon, input and underline for the phone field; focusListener swaps the icon and underline
     * colour as focus changes.
     */
    private ImageView phoneIcon;
    private EditText phoneEdit;
    private View phoneLine;

    /**
     * Same trio for the password field, handled by the same focusListener.
     */
    private ImageView passwordIcon;
    private EditText passwordEdit;
    private View passwordLine;

    /**
     * Shared by both fields: it shows a format warning when a field loses focus with invalid
     * content and is cleared once that field's content passes.
     */
    private TextView hintText;

    private MessageDialog dialog;
    private RequestManager requestManager;
    private LoadingDialog loadingDialog;

    /**
     * Reused for the register and forgot-password navigations in onClick; the login callback
     * builds local intents instead.
     */
    private Intent intent;

    /**
     * Rebuilt by initCrypt on each login tap: key comes from ApiConfig.secretKey and iv is freshly
     * random, so each attempt sends a new IV with its ciphertext.
     */
    private CryptLib cryptLib;
    private String key;
    private String iv;
    /**
     * Trimmed phone number, captured in onClick when login is tapped and passed to login as
     * mobile.
     */
    private String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHideKeyboardOnTouch(true);
        setContentView(R.layout.activity_login);
        context = this;
        initViews();
        // initViews() must run first: checkVersion() and its callbacks use loadingDialog,
        // requestManager and dialog, which are only created there. The check is skipped while
        // AppController.versionChecked is true, which handleVersionResponse sets once no upgrade is
        // needed, so later logins in the same process do not check again.
        if (!AppController.versionChecked) {
            checkVersion(true);
        }
    }

    /**
     * 检查APK版本信息
     */
    private void checkVersion(boolean isShowLoading) {
        // The loading dialog is shown only if it is not already up, so a retry from the error
        // dialog does not open a second one.
        if (!loadingDialog.isShowing()) {
            loadingDialog.showLoading();
        }
        // Posts the platform identifier and the installed version name; the reply supplies the
        // IsStop, nowTime, upgrade, isForceUpdate and DownLoadUrl values read below.
        String url = ApiConfig.apiBaseUrl + "MemberApply/UpdateVersionPost";
        JSONObject params = new JSONObject();
        // A failure while filling the parameters is only logged, and the request is still sent
        // with whatever fields were added.
        try {
            params.put("identify", "android");
            params.put("appversion", AppUtil.getVerName(LoginActivity.this));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        requestManager.sendRequest(url, Request.Method.POST, params, new Response.Listener<JSONObject>() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onResponse(JSONObject response) {
                handleVersionResponse(response);
            }

            @SuppressLint("SimpleDateFormat")
            public void handleVersionResponse(JSONObject response) {
                // Dismissed first so the loading dialog closes on every branch that follows.
                loadingDialog.dismiss();
                GlideLoadUtils.renewSignature();
                final VersionDetails versionDetails = requestManager.parseBean(response, VersionDetails.class);
                // IsStop takes precedence: when it is set, the upgrade screen opens and neither
                // the time offset nor the upgrade flag is processed.
                if (versionDetails.IsStop) {
                    startSystemUpgrade();
                } else {
                    // Both the server's nowTime and the device time use the pattern yyyy-MM-dd
                    // HH:mm:ss, so DateUtil.dateDiff can compare them; whatever it returns is
                    // stored for other screens to use.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置时间格式
                    String time = format.format(new Date());
                    SharedPreferencesUtil.SetServerNowTime(DateUtil.dateDiff(versionDetails.nowTime, time, "yyyy-MM-dd HH:mm:ss"), context);
                    // upgrade arrives as a string, so only the exact text "true" starts an update;
                    // null or any other value falls to the else branch and marks the check as
                    // done.
                    if (versionDetails.upgrade != null && versionDetails.upgrade.equals("true")) {
                        //当版本为6.0及以上的时候才可以检测读写权限,低于6.0的默认已经获取读写权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            //需要弹窗提示用户，更新版本需要存储权限
                            SharedPreferencesUtil.saveData(ApiConfig.permissionOkAction, "true");
                            // ApiConfig.permissionOkAction is saved as "true" just before this
                            // dialog. When the dialog closes, a forced update exits the app, while
                            // an optional one leaves the user on the login screen without
                            // updating.
                            dialog.showIconMessage(false, "新版本更新失败，更新版本需要存储权限，请检查您的存储权限是否打开，查看方法：手机设置->权限管理->信投宝!", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (versionDetails.isForceUpdate) {
                                        AppController.exitApp(context);
                                    }
                                }
                            });
                        } else {
                            // Reached when storage is writable, either because the permission is
                            // granted or because the device runs below Android 6.0, so the
                            // download URL and the details go to ApkUpdater.
                            ApkUpdater apkUpdater = new ApkUpdater(LoginActivity.this, versionDetails.DownLoadUrl, versionDetails);
                            apkUpdater.startUpdate();
                        }
                    } else {
                        // Set only when no upgrade is required. If an update is skipped or
                        // pending, the flag stays false and the check runs again the next time
                        // this screen is created.
                        AppController.versionChecked = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path: close the loading dialog, log any HTTP response, then show a
                // two-button dialog.
                loadingDialog.dismiss();
                if (error.networkResponse != null) {
                    Log.e("Volly Eror in commomn.", "" + error.getCause());
                    Log.e("Volly Eror in commomn.", "" + error.getMessage());
                    Log.e("Volly networkResponse.", "" + error.networkResponse.statusCode);
                    String response = new String(error.networkResponse.data);
                    Log.i("response", response);
                    // A body of exactly "Invalid Username/Password", or one containing "初始化异常",
                    // clears the stored auth token to an empty string.
                    if (response.equals("Invalid Username/Password") || response.indexOf("初始化异常") != -1) {
                        SharedPreferencesUtil.SetAuthToken("", LoginActivity.this);
                    }
                }
                // Cancel dismisses the dialog and exits the app; confirm dismisses it and calls
                // checkVersion again, which shows loading anew.
                dialog.showStatusTwoButtonDialog(false, "退出", "刷新", "提示", "网络异常", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.tv_dialog_cancel:
                                dialog.dismissDialog();
                                //退出程序
                                AppController.exitApp(context);
                                break;
                            case R.id.tv_dialog_confirm:
                                dialog.dismissDialog();
                                checkVersion(false);
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.setCancelable(false, true);
            }
        });
    }

    // 初始化UI
    private void initViews() {
        // This activity is passed as the click listener, so the title bar's back button arrives in
        // onClick as fra_barBack.
        TitleBarManager.initTitleBar(this, "登录", this);
        // The request manager and both dialogs are created here, and they must exist before
        // checkVersion or login runs.
        requestManager = new RequestManager(this);
        dialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);

        ViewParamsSetUtil.setViewParams(findViewById(R.id.img_logo), 290, 253, true, 750.0f);

        phoneIcon = (ImageView) findViewById(R.id.img_phone);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        phoneLine = findViewById(R.id.lin_phone);

        passwordIcon = (ImageView) findViewById(R.id.img_passedWord);
        passwordEdit = (EditText) findViewById(R.id.ed_passedWord);
        passwordLine = findViewById(R.id.lin_passedWord);

        hintText = (TextView) findViewById(R.id.tv_hit);
        // Both fields share one focus listener, which tells them apart by view id.
        phoneEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    /**
     * 设置EditText的焦点监听器
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.ed_phone:
                    if (hasFocus) {
                        phoneIcon.setImageResource(R.drawable.login_phone_yes);
                        phoneLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
                    } else {
                        phoneIcon.setImageResource(R.drawable.login_phone_no);
                        phoneLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
                        if (CommonUseUtil.isPhoneNumber(phoneEdit.getText().toString().trim())) {
                            hintText.setText("");
                        } else {
                            hintText.setText("你输入的手机号格式不正确");
                        }
                    }
                    break;
                case R.id.ed_passedWord:
                    if (hasFocus) {
                        passwordIcon.setImageResource(R.drawable.login_passedword_yes);
                        passwordLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
                    } else {
                        passwordIcon.setImageResource(R.drawable.login_passedword_no);
                        passwordLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
                        if (CommonUseUtil.isPassedWord(passwordEdit.getText().toString().trim())) {
                            hintText.setText("");
                        } else {
                            hintText.setText("你输入的密码格式不正确");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 请求登录信息
     */
    private void login(boolean isShowLoading, String mobile, String enPwd, String iv) {
        // Loading is shown only on request; the only caller, onClick, passes true.
        if (isShowLoading) {
            loadingDialog.showLoading();
        }
        // The password travels only as enPwd, the ciphertext under the shared key, together with
        // the IV that produced it.
        String url = ApiConfig.apiBaseUrl + "MemberApply/LoginPost";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("enPwd", enPwd);
            jsonObject.put("iv", iv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestManager.sendRequest(url, Request.Method.POST, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLoginResponse(response);
            }

            public void handleLoginResponse(JSONObject response) {
                loadingDialog.dismiss();
                RegisterPostBean memberInfoEntity = requestManager.parseBean(response, RegisterPostBean.class);
                // When parsing yields null, nothing happens beyond closing the loading dialog, and
                // the user stays on this screen.
                if (memberInfoEntity != null) {
                    if (!memberInfoEntity.IsLock) {//状态是否锁定：true：正常；false：被锁定
                        dialog.showMessage("用户被锁定", null);
                    } else {
                        //将AuthToken保存在本地
                        SharedPreferencesUtil.SetAuthToken(memberInfoEntity.AuthToken, LoginActivity.this);
                        // These preferences are written before any screen starts, so the screen
                        // opened below can read the new token and state.
                        SharedPreferencesUtil.SetIdentitystate(memberInfoEntity.Identitystate, LoginActivity.this);
                        SharedPreferencesUtil.SetUserType(memberInfoEntity.UserType, LoginActivity.this);

                        // A verified identity goes straight to the home screen, with the extra
                        // "tab" set to 0.
                        if (memberInfoEntity.Identitystate) {
                            Intent intent = new Intent(context, HomeMainActivity.class);
                            intent.putExtra("tab", 0);
                            startActivity(intent);
                        } else {
                            // With Identitystate false, only userTypePerson and userTypeMerchant
                            // open a completion screen. Any other UserType starts nothing, yet the
                            // activity still finishes below.
                            if (memberInfoEntity.UserType == ApiConfig.userTypePerson) {
                                Intent intent = new Intent(context, PerfectIdentityInfoActivity.class);
                                startActivity(intent);
                            } else if (memberInfoEntity.UserType == ApiConfig.userTypeMerchant) {
                                Intent intent = new Intent(context, PerfectEnterpriseInfoActivity.class);
                                startActivity(intent);
                            }
                        }
                        // Finishing takes the login screen off the back stack after every login
                        // that is not locked.
                        overrideTransition(2);
                        finish();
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

    /**
     * 初始化加密对象
     */
    public void initCrypt() {
        // SHA256 is called with 32 and generateRandomIV with 16. A failure is only logged and
        // leaves cryptLib, key and iv as an earlier call set them; if no call has succeeded, they
        // are still null.
        try {
            cryptLib = new CryptLib();
            key = CryptLib.SHA256(ApiConfig.secretKey, 32);
            iv = CryptLib.generateRandomIV(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:// 返回
                onBackPressed();
                break;
            case R.id.tv_login:// 登录
                // The phone is checked before the password, so a single toast reports the first
                // check that fails.
                phone = phoneEdit.getText().toString().trim();
                if (!CommonUseUtil.isPhoneNumber(phone)) {
                    ToastUtil.showToast(this,"您输入的手机格式不正确");
                } else if (!CommonUseUtil.isPassedWord(passwordEdit.getText().toString().trim())) {
                    ToastUtil.showToast(this,"您输入的密码格式不正确");
                } else {
                    try {
                        // initCrypt runs on each tap so every attempt encrypts with a new IV. Line
                        // breaks are stripped from the ciphertext so enPwd goes out as one
                        // unbroken string.
                        initCrypt();
                        String encryptedText = cryptLib.encrypt(passwordEdit.getText().toString().trim(), key, iv);
                        encryptedText = encryptedText.replace("\n", "");
                        login(true,phone,encryptedText, iv);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If encryption fails, nothing is sent, and the key and IV are rebuilt for
                        // the next tap.
                        initCrypt();
                    }
                }
                break;
            case R.id.tv_register:// 注册
                // Register and forgot-password keep the login screen on the back stack, unlike a
                // successful login.
                intent = new Intent(this,RegisterActivity.class);
                startActivity(intent);
                overrideTransition(2);
                break;
            case R.id.tv_forget:// 忘记密码
                intent = new Intent(this,VerificationPhoneActivity.class);
                startActivity(intent);
                overrideTransition(2);
                break;
        }
    }

    //系统升级 - 页面跳转
    private void startSystemUpgrade() {
        // Opened when the server reports IsStop; the login screen is not finished, so it stays
        // beneath the upgrade screen.
        Intent intent = new Intent(LoginActivity.this, SystemUpgradeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // 退出程序
        AppController.exitApp(LoginActivity.this);
        // The app exit runs before the default back handling, so back from this screen closes the
        // app rather than returning to an earlier screen.
        super.onBackPressed();
    }
}
