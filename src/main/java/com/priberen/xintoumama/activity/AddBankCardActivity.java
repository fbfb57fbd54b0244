/*
 * Collects a bank card's holder, number, bank and branch, checks them in that order, and posts
 * them with addBankCard. On errorCode 0 the bank status flag is saved, and goOn decides where to
 * go next from the two intent flags and the saved trade-password status: set a trade password, go
 * on to withdrawal, or simply close. The server message is shown as a toast whatever the
 * errorCode.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity implements OnClickListener {
	private EditText nameEdit;
	private EditText bankNoEdit;
	private EditText bankNameEdit;
	private EditText bankAddressEdit;
	private RequestManager requestManager;
	private Context context;
	private MessageDialog dialog;
	private LoadingDialog loadingDialog;
	private boolean isFromHomeMy = false;// 从"我的"提现进入
	private boolean isFromAddBank = false;// 第一张卡且没有交易密码

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHideKeyboardOnTouch(true);
		setContentView(R.layout.activity_addbankcard);
		context = this;
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		TitleBarManager.initTitleBar(this, "添加银行卡", this);
		// Both flags default to false, which makes goOn simply close this page after a successful
		// add.
		isFromHomeMy = getIntent().getBooleanExtra("isFromHomeMy", false);
		isFromAddBank = getIntent().getBooleanExtra("isFromAddBank", false);
		dialog = new MessageDialog(this);
		requestManager = new RequestManager(this);
		loadingDialog = new LoadingDialog(this);
		nameEdit = (EditText) findViewById(R.id.ed_name);
		bankNoEdit = (EditText) findViewById(R.id.ed_bankNo);
		bankNameEdit = (EditText) findViewById(R.id.ed_bankName);
		bankAddressEdit = (EditText) findViewById(R.id.ed_bankAddress);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	/**
	 * 提交银行卡
	 * @param showProgress
	 */
	private void addBankCard(boolean showProgress, String name, String bankNo, String bankName, String bankAddress) {
		if(showProgress) {
			loadingDialog.showLoading();
		}
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("OpenName", name);
			dataObj.put("BankNo", bankNo);
			dataObj.put("BankName", bankName);
			dataObj.put("BankAddress", bankAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "BankInfo/AddBankInfo", Method.POST, dataObj, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				// A null bean leaves the form as it is; a non-zero errorCode only shows the
				// message, so the user can correct the fields and submit again.
				ResultBean responseBean = requestManager.parseBean(response, ResultBean.class);
				if(responseBean != null) {
					ToastUtil.showToast(context, responseBean.message);
					if(responseBean.errorCode == 0) {
						// Saved before goOn so the flag is already set when the next page starts.
						SharedPreferencesUtil.SetBankStatus(true, context);
						goOn();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				VolleyErrorUtil.setVolleyError(error, dialog);
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 添加成功：没有交易密码时接着设置交易密码，从"我的"提现进入且已有交易密码时接着提现
	 */
	private void goOn() {
		// Cases, traced: isFromAddBank true goes to setting the trade password whatever else
		// holds; isFromHomeMy true with no saved trade password also goes there and passes
		// isFromHomeMy on; isFromHomeMy true with a saved password opens the withdrawal page;
		// otherwise the page just closes.
		if(isFromAddBank || (isFromHomeMy && !SharedPreferencesUtil.GetPaypwdStatus(context))) {
			Intent intent = new Intent(context, SetDealPasswordActivity.class);
			intent.putExtra("isFromHomeMy", isFromHomeMy);
			startActivity(intent);
			overrideTransition(2);
			// Calling finish after startActivity removes this form from the back stack, so going
			// back from the next page skips it.
			finish();
		}else if(isFromHomeMy) {
			startActivity(new Intent(context, CashWithdrawalActivity.class));
			overrideTransition(2);
			finish();
		}else {
			onBackPressed();
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_barBack:
			onBackPressed();
			break;
		case R.id.tv_submit:
			// Values are trimmed before both the checks and the request.
			String name = nameEdit.getText().toString().trim();
			String bankNo = bankNoEdit.getText().toString().trim();
			String bankName = bankNameEdit.getText().toString().trim();
			String bankAddress = bankAddressEdit.getText().toString().trim();
			// Checks stop at the first empty field: a blank name is reported even when the card
			// number is also blank, and nothing is sent until all four are filled.
			if(TextUtil.isEmpty(name)) {
				ToastUtil.showToast(context, "请输入持卡人姓名");
			}else if(TextUtil.isEmpty(bankNo)) {
				ToastUtil.showToast(context, "请输入银行卡号");
			}else if(TextUtil.isEmpty(bankName)) {
				ToastUtil.showToast(context, "请输入开户银行");
			}else if(TextUtil.isEmpty(bankAddress)) {
				ToastUtil.showToast(context, "请输入开户支行");
			}else {
				addBankCard(true, name, bankNo, bankName, bankAddress);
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
