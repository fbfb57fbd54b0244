/*
 * Runs the sign-up screen: the user enters a phone number, password, SMS code and optional
 * referrer, picks a personal or business account, and submits. Leaving the phone field triggers a
 * server check whose result, kept in phoneTaken and checkResult, later blocks both the send-code
 * and register buttons. A successful code request starts a one-second countdown driven by a static
 * Handler that holds the activity weakly and re-posts itself until the server-given wait runs out.
 * Registering encrypts the password with a freshly generated IV, posts it, stores the returned
 * token and user type, and opens the matching identity-info screen.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.CallPhoneCodeBean;
import com.priberen.xintoumama.bean.RegisterPostBean;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.CommonUseUtil;
import com.priberen.xintoumama.util.CryptLib;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title bar, the account-type rows and the text buttons, so
 * every click is routed through onClick by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private MessageDialog errorDialog;
    private LoadingDialog loadingDialog;
    private RequestManager requestManager;

    private ImageView phoneIcon;
    private EditText phoneEdit;
    private View phoneLine;
    private ImageView passwordIcon;
    private EditText passwordEdit;
    private View passwordLine;
    private ImageView codeIcon;
    private EditText codeEdit;
    private TextView getCodeButton;
    private View codeLine;
    private ImageView recommendIcon;
    private EditText recommendEdit;
    private View recommendLine;
    private TextView hintText;

    private ImageView personalIcon;
    private ImageView businessIcon;

    /**
     * -1 means no account type chosen yet; register is refused while it stays -1.
     */
    private int userType = -1;
    /**
     * Written only by the phone-check response: false on errorCode 0, true otherwise; it keeps its
     * last value if a check fails or returns nothing.
     */
    private boolean phoneTaken;//该手机号是否被注册过
    /**
     * Kept so the server's rejection message can be shown again when a button is pressed while
     * phoneTaken is true.
     */
    private ResultBean checkResult;
    private String phone;
    private String vcode;

    /**
     * Message "what" code that the handler maps to one countdown tick.
     */
    private static final int COUNTDOWN_MESSAGE = 20;
    /**
     * Seconds left before the code can be requested again; set from the server's WaitOfSecond and
     * lowered once per tick.
     */
    private int countdown;
    private boolean countingDown;
    /**
     * AES key and IV for the password, rebuilt by initCrypt before each register attempt.
     */
    private String key;
    private String iv;
    private CryptLib cryptLib;

    /**
     * One listener shared by all four inputs, told apart by view id; on focus each field turns its
     * icon and underline red, on blur it returns them to gray.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()){
                case R.id.ed_phone:
                    if(hasFocus){
                        phoneIcon.setImageResource(R.drawable.login_phone_yes);
                        phoneLine.setBackgroundColor(ContextCompat.getColor(context,R.color.red_f7));
                    }else{
                        phoneIcon.setImageResource(R.drawable.login_phone_no);
                        phoneLine.setBackgroundColor(ContextCompat.getColor(context,R.color.gray_line));
                        //判断手机号
                        if(CommonUseUtil.isPhoneNumber(phoneEdit.getText().toString().trim())){
                            hintText.setText("");
                            // Passing the format check on blur is what triggers the server lookup;
                            // a badly formatted number never reaches the server, so phoneTaken
                            // keeps its previous value.
                            checkPhoneExists(true,phoneEdit.getText().toString().trim());
                        }else{
                            hintText.setText("你输入的手机号格式不正确");
                        }
                    }
                    break;
                case R.id.ed_passedWord:
                    if(hasFocus){
                        passwordIcon.setImageResource(R.drawable.login_passedword_yes);
                        passwordLine.setBackgroundColor(ContextCompat.getColor(context,R.color.red_f7));
                    }else{
                        passwordIcon.setImageResource(R.drawable.login_passedword_no);
                        passwordLine.setBackgroundColor(ContextCompat.getColor(context,R.color.gray_line));
                        //判断密码
                        if(CommonUseUtil.isPassedWord(passwordEdit.getText().toString().trim())){
                            hintText.setText("");
                        }else{
                            // hintText is shared by phone and password checks, so whichever field
                            // lost focus last decides the message shown.
                            hintText.setText("你输入的密码格式不正确");
                        }
                    }
                    break;
                case R.id.ed_pVerificationCode:
                    if(hasFocus){
                        codeIcon.setImageResource(R.drawable.shoujiyangz_red);
                        codeLine.setBackgroundColor(ContextCompat.getColor(context,R.color.red_f7));
                    }else{
                        codeIcon.setImageResource(R.drawable.shoujiyangz_gray);
                        codeLine.setBackgroundColor(ContextCompat.getColor(context,R.color.gray_line));
                    }
                    break;
                case R.id.ed_recommend:
                    if(hasFocus){
                        recommendIcon.setImageResource(R.drawable.recommendname_yes);
                        recommendLine.setBackgroundColor(ContextCompat.getColor(context,R.color.red_f7));
                    }else{
                        recommendIcon.setImageResource(R.drawable.recommendname_no);
                        recommendLine.setBackgroundColor(ContextCompat.getColor(context,R.color.gray_line));
                    }
                    break;
            }
        }
    };

    /**
     * Created as a field so it is bound to the main thread's looper when the activity is
     * constructed.
     */
    private Handler handler = new MessageHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests that touches outside an input hide the soft keyboard; the flag is handled in
        // BaseActivity.
        setHideKeyboardOnTouch(true);
        setContentView(R.layout.activity_register);
        // Stored so the anonymous listeners and callbacks below can reach the activity for colors,
        // toasts and intents.
        context = RegisterActivity.this;
        initViews();
    }

    private void initViews(){
        TitleBarManager.initTitleBar(this,"注册",this);
        errorDialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        requestManager = new RequestManager(this);

        phoneIcon = (ImageView) findViewById(R.id.img_phone);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        phoneLine = findViewById(R.id.lin_phone);

        passwordIcon = (ImageView) findViewById(R.id.img_passedWord);
        passwordEdit = (EditText) findViewById(R.id.ed_passedWord);
        passwordLine = findViewById(R.id.lin_passedWord);

        codeIcon = (ImageView) findViewById(R.id.img_pVerificationCode);
        codeEdit = (EditText) findViewById(R.id.ed_pVerificationCode);
        getCodeButton = (TextView) findViewById(R.id.tv_getVerificationCode);
        // The send-code button is wired separately from the other clickable views because it is
        // also enabled and disabled by the countdown.
        getCodeButton.setOnClickListener(this);
        codeLine = findViewById(R.id.lin_pVerificationCode);

        recommendIcon = (ImageView) findViewById(R.id.img_recommend);
        recommendEdit = (EditText) findViewById(R.id.ed_recommend);
        recommendLine = findViewById(R.id.lin_recommend);

        hintText = (TextView) findViewById(R.id.tv_hit);

        //输入框监听
        phoneEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        codeEdit.setOnFocusChangeListener(focusListener);
        recommendEdit.setOnFocusChangeListener(focusListener);

        //选择框
        findViewById(R.id.lin_personal).setOnClickListener(this);
        personalIcon = (ImageView) findViewById(R.id.img_personal);

        findViewById(R.id.lin_businessmen).setOnClickListener(this);
        businessIcon = (ImageView) findViewById(R.id.img_businessmen);

        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_contract).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    /**
     * Posts {"mobile": phone} to the existence-check endpoint; the response sets phoneTaken and,
     * when taken, puts the server message into hintText.
     */
    private void checkPhoneExists(boolean showLoading,String phone){
        if(showLoading) {
            loadingDialog.showLoading();
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("mobile",phone);
        } catch (JSONException e) {
            // A JSONException is only logged, so the request still goes out with whatever fields
            // were put before the failure.
            e.printStackTrace();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/IsExitPhonePost", Request.Method.POST, jsObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleCheckResponse(response);
            }

            public void handleCheckResponse(JSONObject response){
                // The loading dialog is dismissed in both success and error paths, so it never
                // stays on screen after a reply.
                loadingDialog.dismiss();
                checkResult = requestManager.parseBean(response, ResultBean.class);
                if(checkResult != null){
                    // errorCode 0 means the number is free; any other code is treated as taken,
                    // and its message becomes the hint.
                    if(checkResult.errorCode == 0){
                        phoneTaken = false;
                    }else{
                        hintText.setText(checkResult.message);
                        phoneTaken = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, errorDialog);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to send a registration SMS to phone; on success it starts the resend
     * countdown using the wait the server returns.
     */
    private void sendVerificationCode(boolean showLoading,String phone){
        if(showLoading) {
            loadingDialog.showLoading();
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("SendPhoneCodeType","注册会员");
            jsObj.put("SendSmsType","普通短信");
            jsObj.put("mobile",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/CallPhoneCode", Request.Method.POST, jsObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleCodeResponse(response);
            }

            public void handleCodeResponse(JSONObject response){
                loadingDialog.dismiss();
                CallPhoneCodeBean resultBean = requestManager.parseBean(response,CallPhoneCodeBean.class);
                if(resultBean != null){
                    if(resultBean.Result){
                        //开始倒计时
                        startCountdown();
                        // Setting countdown after startCountdown still works because the first
                        // tick is delayed by one second; e.g. WaitOfSecond 60 shows 59 at the
                        // first tick.
                        countdown = resultBean.WaitOfSecond;
                        ToastUtil.showToast(context,resultBean.Message);
                    }else{
                        // On a refusal only the server message is shown and the button stays
                        // enabled.
                        ToastUtil.showToast(context,resultBean.Message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, errorDialog);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 初始化加密库
     * */
    public void initCrypt(){
        // A failure here is only logged, which leaves cryptLib, key and iv as they were before the
        // call.
        try {
            cryptLib = new CryptLib();
            // Derives a 32-character key from the shared secret with SHA-256, so the same secret
            // always gives the same key.
            key = CryptLib.SHA256(ApiConfig.secretKey, 32);
            // A new random 16-character IV is made on every call, so two attempts with the same
            // password produce different ciphertexts.
            iv = CryptLib.generateRandomIV(16);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 注册
     * */
    private void register(boolean showLoading,String phone ,String enPwd,String vcode, String referrer,String iv){
        // Builds the registration body with the encrypted password and its IV, then posts it; the
        // response decides which profile screen comes next.
        if(showLoading) {
            loadingDialog.showLoading();
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("mobile",phone);
            jsObj.put("enPwd",enPwd);
            jsObj.put("vcode",vcode);
            jsObj.put("Referrer",referrer);
            jsObj.put("DeviceType","android");
            // register is only reached after the -1 check in onClick, so this is always
            // userTypePerson or userTypeMerchant.
            jsObj.put("UserType",userType);
            // The IV is sent next to enPwd because a new one is made per attempt and the
            // ciphertext cannot be read without it.
            jsObj.put("iv",iv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/RegisterPost", Request.Method.POST, jsObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleRegisterResponse(response);
            }

            public void handleRegisterResponse(JSONObject response){
                loadingDialog.dismiss();
                RegisterPostBean resultBean = requestManager.parseBean(response,RegisterPostBean.class);
                // A null bean means the reply could not be parsed; the screen then stays open with
                // nothing stored.
                if(resultBean != null){
                    SharedPreferencesUtil.SetAuthToken(resultBean.AuthToken, context);//存储AuthToken
                    SharedPreferencesUtil.SetIdentitystate(resultBean.Identitystate, context);//用户账号当前的资料填写情况
                    SharedPreferencesUtil.SetUserType(resultBean.UserType, context);//用户账号类型
                    // The screen to open follows the UserType returned by the server, not the
                    // local selection; a type matching neither constant opens nothing but still
                    // finishes this screen.
                    if(resultBean.UserType == ApiConfig.userTypePerson){
                        //跳转至完善个人身份信息页面
                        Intent intent = new Intent(context,PerfectIdentityInfoActivity.class);
                        startActivity(intent);
                    }else if(resultBean.UserType == ApiConfig.userTypeMerchant){
                        //跳转至完善企业身份信息页面
                        Intent intent = new Intent(context,PerfectEnterpriseInfoActivity.class);
                        startActivity(intent);
                    }
                    // Transition 2 is applied before finish so it covers the move to the profile
                    // screen.
                    overrideTransition(2);
                    finish();//关闭当前页面
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtil.setVolleyError(error, errorDialog);
                loadingDialog.dismiss();
            }
        });
    }

    //region 倒计时
    private void startCountdown() {
        // Disables the button for the whole countdown so a second code request cannot start a
        // second tick chain.
        countingDown = true;
        getCodeButton.setEnabled(false);
        //开始计时
        handler.sendEmptyMessageDelayed(COUNTDOWN_MESSAGE, 1000);
    }

    /**
     * Runs once per second from the handler; while seconds remain it redraws the label and posts
     * the next tick, otherwise it resets and re-enables the button.
     */
    private void tickCountdown(){
        countdown --;
        if(countdown > 0){
            getCodeButton.setTextColor(getResources().getColor(R.color.gray));
            //每秒显示一次
            getCodeButton.setText(TextUtil.getRedString(countdown + "秒后重发",0,(countdown + "").length()));
            handler.sendEmptyMessageDelayed(COUNTDOWN_MESSAGE, 1000);
        }else{
            // Reached when the decrement hits zero or below; e.g. WaitOfSecond 1 resets on the
            // first tick, and WaitOfSecond 0 goes to -1 and is clamped back to 0.
            countingDown = false;
            countdown = 0;
            getCodeButton.setTextColor(getResources().getColor(R.color.blue_ht));
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重新发送");
        }
    }
    //endregion

    private void updateUserTypeSelection(){
        // Redraws both radio icons from userType so exactly one, or neither when it is -1, shows
        // as selected.
        if(userType == ApiConfig.userTypePerson){
            personalIcon.setImageResource(R.drawable.select_yes);
            businessIcon.setImageResource(R.drawable.select_no);
        }else if(userType == ApiConfig.userTypeMerchant){
            personalIcon.setImageResource(R.drawable.select_no);
            businessIcon.setImageResource(R.drawable.select_yes);
        }else {
            personalIcon.setImageResource(R.drawable.select_no);
            businessIcon.setImageResource(R.drawable.select_no);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_personal:
                // Redrawing is skipped when the already selected row is tapped again.
                if(userType != ApiConfig.userTypePerson){
                    userType = ApiConfig.userTypePerson;
                    updateUserTypeSelection();
                }
                break;
            case R.id.lin_businessmen:
                if(userType != ApiConfig.userTypeMerchant){
                    userType = ApiConfig.userTypeMerchant;
                    updateUserTypeSelection();
                }
                break;
            // The title bar back button and the login link both leave via onBackPressed, returning
            // to the previous screen.
            case R.id.fra_barBack:
                onBackPressed();
                break;
            case R.id.tv_login:
                onBackPressed();
                break;
            case R.id.tv_getVerificationCode:
                // Checked first because it reflects the last server check, even if the number has
                // since been edited; checkResult is non-null whenever phoneTaken is true.
                if(phoneTaken){
                    ToastUtil.showToast(this,checkResult.message);
                    return;
                }
                phone = phoneEdit.getText().toString().trim();
                if(!CommonUseUtil.isPhoneNumber(phone)){
                    ToastUtil.showToast(this,"您输入的手机格式不正确");
                    return;
                }
                // The password must already be valid before a code is requested, so the user fills
                // the form in order.
                if(!CommonUseUtil.isPassedWord(passwordEdit.getText().toString().trim())){
                    ToastUtil.showToast(this,"您输入的密码格式不正确");
                    return;
                }
                sendVerificationCode(true,phone);
                break;
            case R.id.tv_contract:
                Intent intent = new Intent(this,ContractActivity.class);
                // Opens the service agreement page by appending its title to the web base URL.
                intent.putExtra("url", ApiConfig.webBaseUrl + "/Contract/" + "示例平台服务协议");
                startActivity(intent);
                break;
            case R.id.tv_register:
                // Read before the phoneTaken check so phone always holds the current text, even if
                // the click is refused.
                phone = phoneEdit.getText().toString().trim();
                if(phoneTaken){
                    ToastUtil.showToast(this,checkResult.message);
                    return;
                }
                if(!CommonUseUtil.isPhoneNumber(phone)){
                    ToastUtil.showToast(this,"您输入的手机格式不正确");
                    return;
                }
                if(!CommonUseUtil.isPassedWord(passwordEdit.getText().toString().trim())){
                    ToastUtil.showToast(this,"您输入的密码格式不正确");
                    return;
                }
                vcode = codeEdit.getText().toString().trim();
                if(!CommonUseUtil.isVerificationCode(vcode)){
                    ToastUtil.showToast(this,"验证码错误");
                    return;
                }
                // Type selection is checked last, after all field checks, so format errors are
                // reported first.
                if(userType == -1){
                    ToastUtil.showToast(this,"请选择用户类型");
                    return;
                }
                try {
                    // Rebuilding the key and a fresh IV right before encrypting keeps the IV sent
                    // with the request matched to the one used.
                    initCrypt();
                    // Any newline in the encrypted output is removed so the value sent is a single
                    // line.
                    String encryptedString = cryptLib.encrypt(passwordEdit.getText().toString().trim(), key, iv).replace("\n","");
                    register(true,phone,encryptedString,vcode,recommendEdit.getText().toString().trim(),iv);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After an encryption failure the crypto state is rebuilt and the click ends
                    // without sending anything.
                    initCrypt();
                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Transition 1 is set after finish so it applies to the closing of this screen.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops all queued ticks so no countdown message runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static with a weak reference so a queued delayed tick does not keep a closed activity
     * reachable; ticks arriving after it is collected are ignored.
     */
    static class MessageHandler extends Handler {
        WeakReference<RegisterActivity> activityRef;

        MessageHandler(RegisterActivity activity) {
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the message is dropped.
            RegisterActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case COUNTDOWN_MESSAGE:
                        activity.tickCountdown();
                        break;
                }
            }
        }
    }

}
