/*
 * Handles a withdrawal: onCreate loads the available balance, the bank row opens
 * MyBankCardActivity for a result that fills bankId, bankName and bankNo, and submit checks the
 * card and amount before opening the password dialog. The dialog's confirm callback calls
 * submitWithdrawal, which encrypts the password with a key derived from ApiConfig.secretKey and a
 * fresh random IV, posts card, amount, encrypted password and IV, and closes the page on errorCode
 * 0.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.MyInfoBean;
import com.priberen.xintoumama.bean.ResultBean;
import com.priberen.xintoumama.callback.TextListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.PasswordDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.CryptLib;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import org.json.JSONObject;

/**
 * 提现
 */
public class CashWithdrawalActivity extends BaseActivity implements OnClickListener {
	private final int requestCodeBank = 1;// 选择银行卡
	private TextView bankText;
	private TextView canUseText;
	private EditText amountEdit;
	private int bankId;
	private String bankName, bankNo;
	/**
	 * Stays 0 until loadBankInfo succeeds, so until then every positive amount fails the
	 * available-balance check.
	 */
	private double canUseAmount;// 可用金额
	/**
	 * Set by the submit click and read later by submitWithdrawal, which runs from the password
	 * dialog callback.
	 */
	private double amount;// 提现金额
	private PasswordDialog passwordDialog;
	private RequestManager requestManager;
	private Context context;
	private MessageDialog dialog;
	private LoadingDialog loadingDialog;
	private CryptLib cryptLib;
	/**
	 * Recomputed by initCrypt on every submitWithdrawal call; iv is new each time and is sent
	 * alongside the encrypted password.
	 */
	private String key,iv;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHideKeyboardOnTouch(true);
		setContentView(R.layout.activity_cashwithdrawal);
		context = this;
		initViews();
		// 加载可用金额
		loadBankInfo(true);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		TitleBarManager.initTitleBar(this, "提现", this);
		dialog = new MessageDialog(this);
		requestManager = new RequestManager(this);
		loadingDialog = new LoadingDialog(this);
		bankText = (TextView) findViewById(R.id.tv_bank);
		canUseText = (TextView) findViewById(R.id.tv_canUse);
		amountEdit = (EditText) findViewById(R.id.ed_amount);
		findViewById(R.id.lin_bank).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		passwordDialog = new PasswordDialog(this);
		// The entered text goes straight to submitWithdrawal with the loading dialog on.
		passwordDialog.setOnPasswordConfirmListener(new TextListener() {

			@Override public void onText(String text) {
				submitWithdrawal(true, text);
			}
		});
	}

	/**
	 * 加载可用金额
	 * @param showProgress
	 */
	private void loadBankInfo(boolean showProgress) {
		if(showProgress) {
			loadingDialog.showLoading();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/GetUserBankInfo", Method.GET, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				// The balance is turned into a string and formatted by TextUtil.StringToCurrency,
				// e.g. 1234.5 is passed as "1234.5".
				MyInfoBean myInfo = requestManager.parseBean(response, MyInfoBean.class);
				if(myInfo != null) {
					canUseAmount = myInfo.MoneyAmount;
					canUseText.setText("可用金额：" + TextUtil.StringToCurrency("" + canUseAmount) + "元");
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
	 * 提交提现
	 * @param showProgress
	 * @param password 交易密码
	 */
	private void submitWithdrawal(boolean showProgress, String password) {
		JSONObject dataObj = new JSONObject();
		try {
			// Any exception while building the body, including from encryption, leaves through the
			// catch before the loading dialog is shown, so nothing is left open.
			initCrypt();
			dataObj.put("BankId", bankId);
			dataObj.put("Amount", amount);
			// Newlines are stripped from the encrypted text before it goes into the JSON body.
			dataObj.put("enPwd", cryptLib.encrypt(password, key, iv).replace("\n", ""));
			dataObj.put("iv", iv);
		} catch (Exception e) {
			e.printStackTrace();
			// 加密失败时不发送
			return;
		}
		if(showProgress) {
			loadingDialog.showLoading();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "BankInfo/CashWithdrawalPost", Method.POST, dataObj, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				ResultBean responseBean = requestManager.parseBean(response, ResultBean.class);
				if(responseBean != null) {
					ToastUtil.showToast(context, responseBean.message);
					if(responseBean.errorCode == 0) {
						onBackPressed();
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

	public void initCrypt() {
		try {
			cryptLib = new CryptLib();
			key = CryptLib.SHA256(ApiConfig.secretKey, 32);
			iv = CryptLib.generateRandomIV(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_barBack:
			onBackPressed();
			break;
		case R.id.lin_bank:
			// 选择银行卡
			Intent intent = new Intent(this, MyBankCardActivity.class);
			intent.putExtra("isFromCashWithdrawal", true);
			startActivityForResult(intent, requestCodeBank);
			overrideTransition(2);
			break;
		case R.id.tv_submit:
			String text = amountEdit.getText().toString().trim();
			// Text that isDouble rejects becomes 0, which the checks below treat as invalid;
			// !(amount > 0) also rejects negatives and NaN.
			amount = TextUtil.isDouble(text) ? Double.parseDouble(text) : 0;
			// Checks run in order: no card chosen, then a non-positive amount, then an amount
			// above the balance; e.g. with 100 available, 150 is refused and 80 opens the password
			// dialog.
			if(bankNo == null) {
				ToastUtil.showToast(context, "请选择提现银行卡");
			}else if(!(amount > 0)) {
				ToastUtil.showToast(context, "请输入正确的提现金额");
			}else if(amount > canUseAmount) {
				ToastUtil.showToast(context, "提现金额不能大于可用金额");
			}else {
				// 输入交易密码
				passwordDialog.createDialog();
			}
			break;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pick that returns no data leaves the previous card in place.
		if(requestCode == requestCodeBank && data != null) {
			bankId = data.getIntExtra("", 0);
			bankName = data.getStringExtra("BankName");
			bankNo = data.getStringExtra("BankNo");
			// Shows the bank name and the last four digits, e.g. bankNo 6222001234567890 gives
			// "(7890)"; numbers shorter than four digits are shown whole.
			bankText.setText(bankName + "(" + bankNo.substring(Math.max(0, bankNo.length() - 4)) + ")");
		}
	}

	@Override public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}
}
