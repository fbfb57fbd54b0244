/*
 * Collects a new password twice, checks its format and that both entries match, and sends both
 * encrypted to the forgot-password endpoint with the mobile, code and mobileCode received from the
 * launching Intent. Each submit makes a fresh random IV, and the key always comes from
 * ApiConfig.secretKey. Focus-loss checks write problems into hintText, while the confirm button
 * reports them as toasts. A server errorCode of 0 sets isOk and leaves through onBackPressed,
 * which hands result code 101 and an "OK" extra back to the caller. initViews must run before any
 * click or focus event, since it fills every view and helper field.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.util.CommonUseUtil;
import com.priberen.xintoumama.util.CryptLib;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 - 设置新密码
 */

public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	/**
	 * Read by onBackPressed; it turns true only after a response with errorCode 0.
	 */
	private boolean isOk = false;					// 密码是否重置成功
	/**
	 * These three come from the launching Intent and go into the reset body unchanged.
	 */
	private String mobile;
	private String verifyCode;
	private String mobileCode;

	private RequestManager requestManager;			// 请求管理器，用来发送请求
	private MessageDialog errorHelper;
	private LoadingDialog loadingDialog;

	private ImageView passwordImage;
	private EditText passwordInput;
	private View passwordLine;
	private ImageView confirmPasswordImage;
	private EditText confirmPasswordInput;
	private View confirmPasswordLine;
	private TextView hintText;

	/**
	 * Shared by onClick and focusListener: each focus-loss check compares against the other
	 * field's last captured value, which stays null until that field is left or confirm is tapped.
	 */
	private String password;
	private String confirmPassword;

	/**
	 * Refilled by prepareEncryption before every submit; only iv changes between calls.
	 */
	private CryptLib cryptLib;				// 加解密相关参数
	private String secretKey;
	private String iv;						// IV: Initialization Vector

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHideKeyboardOnTouch(true);
		context = this;
		setContentView(R.layout.activity_setnewpassword);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The title bar gets this activity as its click listener, which is how fra_barBack clicks
		// reach onClick.
		TitleBarManager.initTitleBar(this, "设置新密码", this);
		requestManager = new RequestManager(this);
		errorHelper = new MessageDialog(this);
		loadingDialog = new LoadingDialog(this);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		verifyCode = intent.getStringExtra("code");
		mobileCode = intent.getStringExtra("mobileCode");
		passwordImage = (ImageView) findViewById(R.id.img_passedWord);
		passwordInput = (EditText) findViewById(R.id.ed_passedWord);
		passwordLine = findViewById(R.id.lin_passedWord);
		confirmPasswordImage = (ImageView) findViewById(R.id.img_newPassedWord);
		confirmPasswordInput = (EditText) findViewById(R.id.ed_newPassedWord);
		confirmPasswordLine = findViewById(R.id.lin_newPassedWord);
		hintText = (TextView) findViewById(R.id.tv_hit);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		passwordInput.setOnFocusChangeListener(focusListener);		// 焦点改变监听
		confirmPasswordInput.setOnFocusChangeListener(focusListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fra_barBack:
				onBackPressed();	// 返回
				break;

			case R.id.tv_sure:		// 确定
				// Trimmed, so leading and trailing spaces never count as part of the password.
				password = passwordInput.getText().toString().trim();
				confirmPassword = confirmPasswordInput.getText().toString().trim();
				// Format is checked before equality, so two identical but badly formatted entries
				// get the format toast.
				if (!CommonUseUtil.isPassedWord(password) || !CommonUseUtil.isPassedWord(confirmPassword)) {
					ToastUtil.showToast(this, "你输入的密码格式不正确");
				} else if (!password.equals(confirmPassword)) {
					ToastUtil.showToast(this, "两次输入的密码不一致");
				} else {
					try {
						// One IV encrypts both fields and is also sent as "iv".
						prepareEncryption();
						// Removes any line breaks from the encrypted text before it goes into the
						// JSON body.
						// password and confirmPassword keep the plain text the focus checks compare.
						String enPassword = cryptLib.encrypt(password, secretKey, iv).replace("\n", "");
						String enConfirmPassword = cryptLib.encrypt(confirmPassword, secretKey, iv).replace("\n", "");
						submitReset(true, enPassword, enConfirmPassword, iv);
					} catch (Exception e) {
						e.printStackTrace();
						prepareEncryption();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 获取加解密所需参数
	 */
	 public void prepareEncryption() {
		try {
			cryptLib = new CryptLib();
			// Derived from the shared ApiConfig.secretKey, so it comes out the same on every call.
			secretKey = CryptLib.SHA256(ApiConfig.secretKey, 32);
			iv = CryptLib.generateRandomIV(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置密码
	 * @param showLoading 是否显示加载框
	 * @param inputPW 密码
	 * @param confirmPW 确认密码
	 * @param IV 加密所用的IV
	 */
	private void submitReset(boolean showLoading, String inputPW, String confirmPW,String IV) {
		// showLoading only controls showing the dialog. Both callbacks dismiss it either way.
		if (showLoading) loadingDialog.showLoading();
		JSONObject jo = new JSONObject();
		try {
			// A missing extra makes this null, and Android's JSONObject.put then leaves the key
			// out of the body.
			jo.put("mobile", mobile);
			jo.put("code", verifyCode);
			jo.put("mobileCode", mobileCode);
			jo.put("enPwd", inputPW);
			jo.put("enConfirmPwd", confirmPW);
			jo.put("iv", IV);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/ForgotPwdByMobilePost", Request.Method.POST, jo, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject jsonObject) {
				loadingDialog.dismiss();
				// If parsing yields null, the dialog is already gone and nothing else is shown.
				ResultBean resultBean = requestManager.parseBean(jsonObject, ResultBean.class);
				if (resultBean != null) {
					if (resultBean.errorCode == 0) {
						isOk = true;
						// Leaving straight away reports OK = 1 to the caller.
						onBackPressed();
					} else {
						// Server rejections show in the inline hint rather than as a toast.
						hintText.setText(resultBean.message);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Showing the network error is handed to VolleyErrorUtil through the
				// MessageDialog.
				VolleyErrorUtil.setVolleyError(error, errorHelper);
				loadingDialog.dismiss();
			}
		});
	}

	// 焦点改变监听
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			switch (v.getId()) {
				case R.id.ed_passedWord:
					// Gaining focus only changes the styling; validation runs when focus is lost.
					if (hasFocus) {
						passwordImage.setImageResource(R.drawable.login_passedword_yes);
						passwordLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
					} else {
						passwordImage.setImageResource(R.drawable.login_passedword_no);
						passwordLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
						password = passwordInput.getText().toString().trim();
						if (!CommonUseUtil.isPassedWord(password)) {
							hintText.setText("你输入的密码格式不正确");
						} else {
							// The mismatch is reported only once the other field has a captured
							// value, so leaving the first field while the second was never left
							// just clears the hint.
							if (!TextUtil.isEmpty(confirmPassword) && !password.equals(confirmPassword)) {
								hintText.setText("两次输入的密码不一致");
							} else {
								hintText.setText("");
							}
						}
					}
					break;

				case R.id.ed_newPassedWord:
					if (hasFocus) {
						confirmPasswordImage.setImageResource(R.drawable.login_passedword_yes);
						confirmPasswordLine.setBackgroundColor(ContextCompat.getColor(context, R.color.red_f7));
					} else {
						confirmPasswordImage.setImageResource(R.drawable.login_passedword_no);
						confirmPasswordLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
						confirmPassword = confirmPasswordInput.getText().toString().trim();
						if (!CommonUseUtil.isPassedWord(confirmPassword)) {
							hintText.setText("你输入的密码格式不正确");
						} else {
							if (!TextUtil.isEmpty(password) && !password.equals(confirmPassword)) {
								hintText.setText("两次输入的密码不一致");
							} else {
								hintText.setText("");
							}
						}
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The caller reads "OK": 1 after a successful reset, 0 when the user backs out; the result
		// code is 101 either way.
		intent.putExtra("OK", isOk ? 1 : 0);
		setResult(101, intent);
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}

}
