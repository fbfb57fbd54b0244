/*
 * Collects a six-digit trade password twice through a custom number keyboard and, when both
 * entries match, posts both to the server encrypted. The first tap on submit stores the entry in
 * firstPassword and clears the boxes. The second tap compares against it, and a mismatch drops
 * firstPassword so the user starts over. The keyboard pushes its digit array into showDigits,
 * which only masks the boxes; collectPassword reads that same array on submit.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.callback.ArrayListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.NumberKeyboardDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.CryptLib;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONObject;

/**
 * 设置交易密码：6位数字，输入两次
 */
public class SetDealPasswordActivity extends BaseActivity implements OnClickListener {
	// 控件
	private TextView[] passwordViews;
	private TextView tipText;
	private TextView submitText;
	private final int passwordLength = 6;// 密码长度
	private NumberKeyboardDialog keyboard;
	// 密码数据
	private int[] enteredDigits;
	private String password;
	private String firstPassword;// 第一次输入的密码
	/**
	 * Read from the "type" extra and only used to choose the title.
	 */
	private int type;// 1 已验证手机号后重置
	/**
	 * When true, a successful submit opens CashWithdrawalActivity instead of going back.
	 */
	private boolean isFromHomeMy = false;
	private MessageDialog errorDialog;
	private RequestManager requestManager;
	private Context context;
	private LoadingDialog loadingDialog;
	private CryptLib cryptLib;
	/**
	 * Set by initCrypt right before each submit; a fresh random iv is made per request and sent in
	 * the body next to the ciphertexts.
	 */
	private String key,iv;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setdealpassword);
		context = this;
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		type = getIntent().getIntExtra("type", 0);
		isFromHomeMy = getIntent().getBooleanExtra("isFromHomeMy", false);
		TitleBarManager.initTitleBar(this, type == 1 ? "重置交易密码" : "设置交易密码", this);
		errorDialog = new MessageDialog(this);
		requestManager = new RequestManager(this);
		loadingDialog = new LoadingDialog(this);
		passwordViews = new TextView[passwordLength];
		int[] ids = new int[]{R.id.ed_password0,R.id.ed_password1,R.id.ed_password2,R.id.ed_password3,R.id.ed_password4,R.id.ed_password5};
		for(int i = 0;i < passwordLength;i ++) {
			passwordViews[i] = (TextView) findViewById(ids[i]);
		}
		tipText = (TextView) findViewById(R.id.tv_hit);
		submitText = (TextView) findViewById(R.id.tv_submit);
		findViewById(R.id.lin_ed).setOnClickListener(this);
		submitText.setOnClickListener(this);
		// Also called here so a keyboard exists before lin_ed can be tapped.
		resetInput();
	}

	/**
	 * 清空输入，换一个新键盘
	 */
	private void resetInput() {
		// Each reset builds a new NumberKeyboardDialog, so digits typed for the first entry do not
		// carry into the confirmation.
		enteredDigits = null;
		for(int i = 0;i < passwordLength;i ++) {
			passwordViews[i].setText("");
		}
		keyboard = new NumberKeyboardDialog(this, new ArrayListener() {

			@Override public void onArray(int[] values) {
				showDigits(values);
			}
		});
	}

	/**
	 * 提交交易密码
	 * @param showProgress
	 */
	private void submitPassword(boolean showProgress) {
		JSONObject dataObj = new JSONObject();
		try {
			initCrypt();
			// Both fields use the same key and iv, and any line breaks in the encrypted text are
			// removed before it goes into the JSON.
			dataObj.put("enPwd", cryptLib.encrypt(firstPassword, key, iv).replace("\n", ""));
			dataObj.put("enConfirmPwd", cryptLib.encrypt(password, key, iv).replace("\n", ""));
			dataObj.put("iv", iv);
		} catch (Exception e) {
			e.printStackTrace();
			// 加密失败时不发送
			return;
		}
		if(showProgress) {
			loadingDialog.showLoading();
		}
		// Only errorCode 0 counts as success; any other reply just shows its message, and the user
		// stays on the screen with both entries kept. Both callbacks dismiss the loading dialog.
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/SetTradePasswordPost", Method.POST, dataObj, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				ResultBean responseBean = requestManager.parseBean(response, ResultBean.class);
				if(responseBean != null) {
					ToastUtil.showToast(context, responseBean.message);
					if(responseBean.errorCode == 0) {
						SharedPreferencesUtil.SetPaypwdStatus(true, context);
						if(isFromHomeMy) {
							// 从"我的"提现进入，接着提现
							startActivity(new Intent(context, CashWithdrawalActivity.class));
							overrideTransition(2);
							finish();
						}else {
							onBackPressed();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				VolleyErrorUtil.setVolleyError(error, errorDialog);
				loadingDialog.dismiss();
			}
		});
	}

	public void initCrypt() {
		try {
			cryptLib = new CryptLib();
			// The key is a SHA256 of the app secret at length 32, so it is the same on every call;
			// only the 16-length iv changes.
			key = CryptLib.SHA256(ApiConfig.secretKey, 32);
			iv = CryptLib.generateRandomIV(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示密码
	 * @param digits
	 */
	private void showDigits(int[] digits) {
		enteredDigits = digits;
		// An array of another length is stored but not drawn. A value of -1 marks an empty slot,
		// and its box is cleared.
		if(enteredDigits != null && enteredDigits.length == passwordLength) {
			for(int i = 0;i < passwordLength;i ++) {
				if(enteredDigits[i] != -1) {
					passwordViews[i].setText("●");
				}else {
					passwordViews[i].setText("");
				}
			}
		}
	}

	/**
	 * 拼接输入的数字
	 */
	private void collectPassword() {
		password = "";
		if(enteredDigits != null && enteredDigits.length == passwordLength) {
			for(int i = 0;i < passwordLength;i ++) {
				// Digits are appended up to the first -1, so {1,2,3,-1,5,6} yields "123", and the
				// length check in onClick then rejects it.
				if(enteredDigits[i] != -1) {
					password += enteredDigits[i];
				}else {
					break;
				}
			}
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_barBack:
			onBackPressed();
			break;
		case R.id.lin_ed:
			keyboard.show();
			break;
		case R.id.tv_submit:
			collectPassword();
			// The checks run in order: length, first entry, match. For example, a first entry of
			// 123456 followed by 123465 hits the mismatch branch, which puts the tip and button
			// text back to step one.
			if(password.length() != passwordLength) {
				ToastUtil.showToast(context, "请输入6位数字交易密码");
			}else if(firstPassword == null) {
				// 第一次输入，再输入一次确认
				firstPassword = password;
				tipText.setText("请再次输入交易密码");
				submitText.setText("确定");
				resetInput();
			}else if(!firstPassword.equals(password)) {
				firstPassword = null;
				tipText.setText("两次输入的密码不一致，请重新输入");
				submitText.setText("下一步");
				resetInput();
			}else {
				submitPassword(true);
			}
			break;
		}
	}

	@Override public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}
}
