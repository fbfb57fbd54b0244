/*
 * Verifies the user's phone number before a new password is set. On creation it loads an image
 * captcha; the server returns the answer with the image, and a cookie that is stored for later
 * calls. Requesting an SMS code starts a countdown, driven by a Handler that posts itself once a
 * second, which keeps the send button disabled. Tapping next checks the phone format, the typed
 * captcha against the stored answer, and the SMS code's format, then opens SetNewPasswordActivity
 * for a result. A matching result clears the login token when logged in, and this screen closes.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.priberen.xintoumama.bean.ValidateCodeBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.CommonUseUtil;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码 - 验证手机号
 */
public class VerificationPhoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Value of Message.what for a countdown tick; the handler ignores any other value.
	 */
	private static final int COUNTDOWN_MESSAGE = 20;
	/**
	 * Request code for the new-password screen, matched again in onActivityResult.
	 */
	private static final int SET_NEW_PASSWORD = 1;

	private Context context;
	private RequestManager requestManager;
	private MessageDialog errorDialog;
	private LoadingDialog loadingDialog;

	private EditText phoneEdit;
	private EditText imageCodeEdit;
	private ImageView imageCodeView;
	private EditText codeEdit;
	private TextView getCodeButton;

	/**
	 * Null until the first captcha loads, so the next button fails the captcha check until then.
	 */
	private String imageCode;		// 服务端返回的图形验证码
	/**
	 * Seconds left before another SMS can be sent; set from the server reply and lowered by
	 * tickCountdown.
	 */
	private int countdown;
	/**
	 * Holds the activity only through a WeakReference, so a pending delayed tick does not keep a
	 * finished activity reachable; onDestroy also empties its queue.
	 */
	private Handler handler = new MessageHandler(this);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on the base class's hiding of the soft keyboard when a touch lands outside the
		// focused EditText.
		setHideKeyboardOnTouch(true);
		setContentView(R.layout.activity_verificationphone);
		context = this;
		initViews();
		loadImageCode(true);
	}

	private void initViews() {
		TitleBarManager.initTitleBar(this, "验证手机号", this);
		requestManager = new RequestManager(this);
		errorDialog = new MessageDialog(this);
		loadingDialog = new LoadingDialog(this);
		phoneEdit = (EditText) findViewById(R.id.ed_phone);
		imageCodeEdit = (EditText) findViewById(R.id.ed_imageCode);
		imageCodeView = (ImageView) findViewById(R.id.img_imageCode);
		codeEdit = (EditText) findViewById(R.id.ed_pVerificationCode);
		getCodeButton = (TextView) findViewById(R.id.tv_getVerificationCode);
		imageCodeView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}

	/**
	 * 获取图形验证码，保存服务端要求带回的Cookie
	 */
	private void loadImageCode(boolean isShowLoading) {
		if (isShowLoading) {
			loadingDialog.showLoading();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/GetValidateCode", Request.Method.GET, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				ValidateCodeBean bean = requestManager.parseBean(response, ValidateCodeBean.class);
				if (bean != null && bean.errorCode == 0 && bean.data != null) {
					// The cookie goes to shared preferences, while the captcha answer is only kept
					// in memory in imageCode.
					SharedPreferencesUtil.SetResult_Cookie(bean.Cookie, context);
					imageCode = bean.data.Code;
					GlideLoadUtils.loadImage(bean.data.CaptchaImg, imageCodeView);
				} else if (bean != null) {
					// A reply with a non-zero code or no data only shows its message; the previous
					// image and answer stay in place.
					ToastUtil.showToast(context, bean.message);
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
	 * 发送短信验证码，成功后按服务端返回的秒数倒计时
	 */
	private void sendPhoneCode(String phone) {
		loadingDialog.showLoading();
		JSONObject jsObj = new JSONObject();
		try {
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were put.
			jsObj.put("SendPhoneCodeType", "找回密码");
			jsObj.put("SendSmsType", "普通短信");
			jsObj.put("mobile", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "MemberApply/CallPhoneCode", Request.Method.POST, jsObj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				CallPhoneCodeBean bean = requestManager.parseBean(response, CallPhoneCodeBean.class);
				if (bean != null) {
					// Only a true Result starts the countdown, but the server message is shown
					// either way. The first tick arrives after 1000 ms.
					if (bean.Result) {
						countdown = bean.WaitOfSecond;
						getCodeButton.setEnabled(false);
						handler.sendEmptyMessageDelayed(COUNTDOWN_MESSAGE, 1000);
					}
					ToastUtil.showToast(context, bean.Message);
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

	private void tickCountdown() {
		// The value is lowered before the check. With WaitOfSecond 60, the button first shows 59
		// and re-enables on the sixtieth tick, about 60 seconds after sending. A value of 0 from
		// the server becomes -1 on the first tick and re-enables the button at once.
		countdown--;
		if (countdown > 0) {
			getCodeButton.setTextColor(getResources().getColor(R.color.gray));
			// The digit part, from index 0 to the number's text length, is styled by
			// TextUtil.getRedString: one character for 9, two for 59.
			getCodeButton.setText(TextUtil.getRedString(countdown + "秒后重发", 0, (countdown + "").length()));
			handler.sendEmptyMessageDelayed(COUNTDOWN_MESSAGE, 1000);
		} else {
			getCodeButton.setTextColor(getResources().getColor(R.color.blue_ht));
			getCodeButton.setEnabled(true);
			getCodeButton.setText("重新发送");
		}
	}

	@Override
	public void onClick(View v) {
		// Read once per tap; only the send-code and next branches use it.
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
			case R.id.fra_barBack:
				onBackPressed();
				break;

			case R.id.img_imageCode:	// 换一张
				loadImageCode(true);
				break;

			case R.id.tv_getVerificationCode:
				if (!CommonUseUtil.isPhoneNumber(phone)) {
					ToastUtil.showToast(this, "您输入的手机格式不正确");
				} else {
					sendPhoneCode(phone);
				}
				break;

			case R.id.tv_next:
				// The captcha compare below ignores case. The SMS code is only format-checked here
				// and is passed on as an extra with the phone and captcha.
				String code = imageCodeEdit.getText().toString().trim();
				String mobileCode = codeEdit.getText().toString().trim();
				if (!CommonUseUtil.isPhoneNumber(phone)) {
					ToastUtil.showToast(this, "您输入的手机格式不正确");
				} else if (imageCode == null || !imageCode.equalsIgnoreCase(code)) {
					ToastUtil.showToast(this, "图形验证码错误");
				} else if (!CommonUseUtil.isVerificationCode(mobileCode)) {
					ToastUtil.showToast(this, "验证码错误");
				} else {
					Intent intent = new Intent(this, SetNewPasswordActivity.class);
					intent.putExtra("mobile", phone);
					intent.putExtra("code", code);
					intent.putExtra("mobileCode", mobileCode);
					startActivityForResult(intent, SET_NEW_PASSWORD);
					overrideTransition(2);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 密码重置成功，回到登录页；已登录时（安全设置）服务端已结束会话，清空Token并打开登录页
		if (requestCode == SET_NEW_PASSWORD && resultCode == 101 && data != null && data.getIntExtra("OK", 0) == 1) {
			ToastUtil.showToast(this, "密码重置成功，请重新登录");
			if (SharedPreferencesUtil.isLogin(this)) {
				// The token is overwritten with an empty string before LoginActivity starts.
				SharedPreferencesUtil.SetAuthToken("", this);
				startActivity(new Intent(this, LoginActivity.class));
			}
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks so tickCountdown does not run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	static class MessageHandler extends Handler {
		WeakReference<VerificationPhoneActivity> activityRef;

		MessageHandler(VerificationPhoneActivity activity) {
			activityRef = new WeakReference<VerificationPhoneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VerificationPhoneActivity activity = activityRef.get();
			// A cleared reference means the activity is gone, and the tick is dropped.
			if (activity != null && msg.what == COUNTDOWN_MESSAGE) {
				activity.tickCountdown();
			}
		}
	}
}
