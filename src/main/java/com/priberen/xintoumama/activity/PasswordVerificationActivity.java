/*
 * Verifies the user's phone with an SMS code before opening SetDealPasswordActivity. On creation
 * it asks the server to send a code and shows the receiving number. Digits typed on a
 * NumberKeyboardDialog arrive in showDigits, which fills the boxes and stores the array in
 * codeDigits. On submit, collectCode turns codeDigits into smsCode and checks it locally, then
 * validateCode posts it and moves on when the server accepts it. Both requests share loadingDialog
 * and errorTip, so initViews must run before either request.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.callback.ArrayListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.CallPhoneCodeBean;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.NumberKeyboardDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 密码验证
 */
public class PasswordVerificationActivity extends BaseActivity implements View.OnClickListener{

	private TextView phoneText;
	private TextView tipText;
	
	private TextView [] codeBoxes;
	private NumberKeyboardDialog keyboard;
	/**
	 * Last array received from the keyboard: null until the first input, with -1 marking an
	 * unfilled slot.
	 */
	private int [] codeDigits; 	//数字序列
	
	/**
	 * Rebuilt by collectCode on every submit and read by validateCode, so it must be collected
	 * before validating.
	 */
	private String smsCode; 	//验证码
	/**
	 * Sets the number of boxes, the digit count given to the keyboard and the exact length that
	 * submit accepts.
	 */
	private final int codeLength = 4;	//验证码长度
	
	private Context context;
	private RequestManager requestManager;
	private LoadingDialog loadingDialog;
	private MessageDialog errorTip;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordverification);
		context = this;
		
		initViews();
		
		loadPhoneCode(true);
	}
	
	private void initViews(){
		TitleBarManager.initTitleBar(this, "验证手机号", this);
		errorTip = new MessageDialog(this);
		requestManager = new RequestManager(this);
		loadingDialog = new LoadingDialog(this);
		
		//验证码框
		codeBoxes = new TextView[codeLength];
		// Must hold codeLength ids, or the loop below reads past the end of this array.
		int [] edIds = {R.id.ed_password0, R.id.ed_password1, R.id.ed_password2, R.id.ed_password3};
		for(int i = 0; i < codeLength; i++){
			codeBoxes[i] = (TextView) findViewById(edIds[i]);
		}
		//提示
		tipText = (TextView) findViewById(R.id.tv_hit);
		
		findViewById(R.id.lin_ed).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		
		phoneText = (TextView) findViewById(R.id.tv_phone);
		
		//数字键盘
		keyboard = new NumberKeyboardDialog(this, new ArrayListener() {
			
			@Override
			public void onArray(int[] arr) {
				// Each keyboard update redraws all boxes from the received array.
				showDigits(arr);
			}
		}, codeLength);
	}
	
	//发送验证码并获取接收的手机号
	private void loadPhoneCode(boolean isShowProgress){
		if(isShowProgress){
			loadingDialog.showLoading();
		}
		
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/NewCallPhoneCodePost", Request.Method.GET, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObj) {
				// Dismissed before parsing so the dialog closes even when parsing yields null; in
				// that case nothing else is shown.
				loadingDialog.dismiss();
				CallPhoneCodeBean callPhoneBean = requestManager.parseBean(jsonObj, CallPhoneCodeBean.class);
				if(null != callPhoneBean){
					// The phone number is shown only when Result is true, but the server's Message
					// is toasted either way.
					if(callPhoneBean.Result){
						phoneText.setText("验证码已发送至您的手机：" + callPhoneBean.phone);
					}
					ToastUtil.showToast(context, callPhoneBean.Message);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorUtil.setVolleyError(error, errorTip);
				loadingDialog.dismiss();
			}
		});
	}
	
	
	//校验短信验证码
	private void validateCode(boolean isShowProgress){
		if(isShowProgress){
			loadingDialog.showLoading();
		}

		JSONObject jsonParam = new JSONObject();
		try {
			//手机验证码
			jsonParam.put("code", smsCode);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The code goes in the JSON body under "code". A JSONException while building it is only
		// printed, and the request is still sent.
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/ValidateMobileCode", Request.Method.POST, jsonParam, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObj) {
				loadingDialog.dismiss();
				ResultBean resultBean = requestManager.parseBean(jsonObj, ResultBean.class);
				if(null != resultBean){
					// errorCode 0 means the code was accepted: it opens SetDealPasswordActivity
					// with type 1 and finishes, so going back does not return here. Any other code
					// toasts the server message.
					if(resultBean.errorCode == 0){
						Intent setIntent = new Intent(context, SetDealPasswordActivity.class);
						setIntent.putExtra("type", 1);
						startActivity(setIntent);
						overrideTransition(2);
						finish();
					}else{
						ToastUtil.showToast(context, resultBean.message);
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorUtil.setVolleyError(error, errorTip);
				loadingDialog.dismiss();
			}
		});
		
	}
	
	
	/**
	 * 显示键盘输入的数字
	 * @param arr 数字序列
	 */
	private void showDigits(int [] arr){
		// Clears any earlier validation hint as soon as the user types again.
		tipText.setText("");
		codeDigits = arr;
		
		// An array of the wrong size is stored but not drawn, and collectCode then leaves smsCode
		// empty for it.
		if(codeDigits == null || codeDigits.length != codeLength){
			return;
		}
		
		for(int i = 0; i < codeLength; i++){
			if(-1 == codeDigits[i]){
				codeBoxes[i].setText("");
			}else{
				codeBoxes[i].setText(String.valueOf(codeDigits[i]));
			}
		}
		
	}
	
	//收集验证码
	private void collectCode(){
		// Reset first, so a null or wrong-sized codeDigits ends as "" and submit shows the "enter
		// code" hint.
		smsCode = "";
		if(codeDigits == null || codeDigits.length != codeLength){
			return;
		}
		
		for(int i = 0; i < codeLength; i++){
			// Stops at the first empty slot, so digits after a gap are ignored: [3,7,-1,5] yields
			// "37".
			if(codeDigits[i] == -1){
				break;
			}
			
			smsCode += codeDigits[i];
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_barBack:
			onBackPressed();
			break;
			
		case R.id.lin_ed:
			if(null != keyboard){
				keyboard.show();
			}
			break;
			
		case R.id.tv_submit:
			collectCode();
			//校验是否输入验证码
			if(TextUtil.isEmpty(smsCode)){
				tipText.setText("请输入短信验证码");
			}else{
				// A partial code such as "37" (length 2) fails here with a hint, and no request is
				// sent.
				if(smsCode.length() != codeLength){
					tipText.setText("请输入正确的短信验证码");
				}else{
					validateCode(true);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}


}
