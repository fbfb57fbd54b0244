/*
 * Collects a six-digit trade password for one bank card and submits it encrypted. A
 * NumberKeyboardDialog reports the digit array through onArray, and showDigits stores it and
 * refreshes the six boxes. On submit, collectPassword joins the leading digits into password,
 * which must be six characters long before submitPassword runs. submitPassword builds a fresh key
 * and IV through initCrypt, posts the ciphertext, the card id and the IV, and then acts on the
 * returned error code: leave the screen on success, show a toast, or offer the forgot-password
 * screen.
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
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.NumberKeyboardDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.callback.ArrayListener;
import com.priberen.xintoumama.util.CryptLib;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardDealPasswordActivity extends BaseActivity implements OnClickListener {
	// 控件
	private TextView[] passwordViews;
	/**
	 * Sets the number of boxes, the array size showDigits and collectPassword accept, and the
	 * exact password length required on submit.
	 */
	private final int passwordLength = 6;// 预定的密码长度
	private NumberKeyboardDialog keyboard;
	// 密码数据
	private int[] enteredDigits;
	/**
	 * Rebuilt by collectPassword from enteredDigits on every submit.
	 */
	private String password;
	/**
	 * Read from the launching intent in initViews; it is 0 when the extra is absent.
	 */
	private int bankId;
	private MessageDialog errorDialog;
	private RequestManager requestManager;
	private Intent intent;
	private Context context;
	private LoadingDialog loadingDialog;
	private CryptLib cryptLib;
	/**
	 * Set by initCrypt before each encryption; the IV is also put in the request, so the request
	 * carries the value used.
	 */
	private String key,iv;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybankcarddealpassword);
		context = this;
		initViews();
	}
	
	/**
	 * 初始化view
	 */
	private void initViews() {
		TitleBarManager.initTitleBar(this, "", this);
		bankId = getIntent().getIntExtra("",0);
		errorDialog = new MessageDialog(this);
		requestManager = new RequestManager(this);
		loadingDialog = new LoadingDialog(this);
		passwordViews = new TextView[passwordLength];
		// Box ids in display order; their count must equal passwordLength or the loop reads past
		// the array.
		int[] ids = new int[]{R.id.ed_password0,R.id.ed_password1,R.id.ed_password2,R.id.ed_password3,R.id.ed_password4,R.id.ed_password5};
		for(int i = 0;i < passwordLength;i ++) {
			passwordViews[i] = (TextView) findViewById(ids[i]);
		}
		findViewById(R.id.lin_ed).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		// The keyboard only reports values; it is opened by the lin_ed click in onClick.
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
		if(showProgress) {
			loadingDialog.showLoading();
		}
		JSONObject dataObj = new JSONObject();
		try {
			// A new IV is drawn for every submission, so the same password encrypts differently
			// each time, and the IV is sent with it.
			initCrypt();
			// Newlines are removed from the encrypted text so the value goes into the JSON body as
			// one line.
			dataObj.put("", cryptLib.encrypt(password, key, iv).replace("\n", ""));
			dataObj.put("", bankId);
			dataObj.put("", iv);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl+"",Method.POST, dataObj, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				ResultBean responseBean = requestManager.parseBean(response, ResultBean.class);
				if(responseBean != null) {
					// Error codes: 0 shows the server message or a fixed toast and leaves the
					// screen, 301 shows a fixed toast, 302 opens the forgot-password dialog, and
					// any other code shows the server message.
					if(responseBean.errorCode == 0) {
						if(TextUtil.isEmpty(responseBean.message)) {
							ToastUtil.showToast(context, "");
						}else {
							ToastUtil.showToast(context, responseBean.message);
						}
						onBackPressed();
					}else if(responseBean.errorCode == 301) {
						ToastUtil.showToast(context, "");
					}
					else if(responseBean.errorCode == 302) {
						showForgetPasswordDialog();
					}
					else {
						ToastUtil.showToast(context, responseBean.message);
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
	
	/**
	 * 对话框显示dialog
	 */
	private void showForgetPasswordDialog() {
		errorDialog.showTwoButtonDialog("", "", "", "", new OnClickListener() {
			@Override public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_dialog_cancel:
					errorDialog.dismissDialog();
					break;
				case R.id.tv_dialog_confirm:
					// 忘记密码
					errorDialog.dismissDialog();
					// Confirm closes the dialog first, then opens the same verification screen as
					// the tv_forget link.
					Intent intent = new Intent(context, PasswordVerificationActivity.class);
					startActivity(intent);
					overrideTransition(2);
					break;
				}
			}
		});
	}

	/**
	 * Creates the cipher helper, hashes a configured value with CryptLib.SHA256 (length argument
	 * 32) to get the key, and draws a random IV with length argument 16.
	 */
	public void initCrypt() {
		try {
			cryptLib = new CryptLib();
			// This is our secret key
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
		// The keyboard array uses -1 for an unfilled slot; an array whose length is not six is
		// stored but not shown.
		enteredDigits = digits;
		if(enteredDigits != null && enteredDigits.length == passwordLength) {
			for(int i = 0;i < passwordLength;i ++) {
				// Filled and empty slots each get their own text, one box per index.
				if(enteredDigits[i] != -1) {
					passwordViews[i].setText("");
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
		// Digits are joined up to the first -1. For example, [1,2,3,-1,-1,-1] gives 123, which
		// fails the length check in onClick, while six digits give a six-character password.
		password = "";
		if(enteredDigits != null && enteredDigits.length == passwordLength) {
			for(int i = 0;i < passwordLength;i ++) {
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
			if(keyboard != null) {
				keyboard.show();
			}
			break;
		case R.id.tv_forget:
			// 忘记密码
			intent = new Intent(this, PasswordVerificationActivity.class);
			startActivity(intent);
			overrideTransition(2);
			break;
		case R.id.tv_submit:
			collectPassword();
			// Only an exact six-digit entry is submitted; anything shorter shows a toast and keeps
			// the screen open.
			if(password != null && password.length() == passwordLength) {
				submitPassword(true);
			}else {
				ToastUtil.showToast(context, ""); 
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
