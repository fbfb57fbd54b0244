/*
 * Lists the user's bank cards from BankInfo/GetBankInfoById, with an add-card footer below the
 * rows. loadBankCards replaces the contents of the shared cards list and refreshes the adapter; it
 * runs on create and again on every restart, so the list is fetched again after returning from
 * another screen. When started with isFromCashWithdrawal, tapping a row returns that card's name
 * and number as the result and closes the screen. The adapter's content click opens the
 * trade-password check for that card, or offers to set a trade password first when none is
 * recorded.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.MyBankCardAdapter;
import com.priberen.xintoumama.callback.PairListener;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.BankCardInfoBean;
import com.priberen.xintoumama.bean.BankCardInfoListBean;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明：
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity implements OnClickListener {
	private ListView listView;
	private MyBankCardAdapter adapter;
	/**
	 * Shared with MyBankCardAdapter, which is built over this same list, so clearing and refilling
	 * it in place and then calling notifyDataSetChanged is what updates the rows.
	 */
	private List<BankCardInfoBean> cards;
	private RequestManager requestManager;
	private Context context;
	private MessageDialog dialog;
	private LoadingDialog loadingDialog;
	/**
	 * Read once from the launching intent in initViews; decides whether tapping a row picks a
	 * card.
	 */
	private boolean isFromCashWithdrawal = false;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybankcard);
		context = this;
		initViews();
		// 加载银行卡
		loadBankCards(true);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		TitleBarManager.initTitleBar(this, "", this);
		isFromCashWithdrawal = getIntent().getBooleanExtra("isFromCashWithdrawal", false);
		dialog = new MessageDialog(this);
		requestManager = new RequestManager(this);
		loadingDialog = new LoadingDialog(this);
		listView = (ListView) findViewById(R.id.mListView);
		// Row taps are wired only in picker mode; otherwise a row reacts only to the adapter's
		// content click.
		if(isFromCashWithdrawal) {
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The footer is a list row too, at position cards.size(), so this check
					// ignores taps on it.
					if(position < cards.size()) {
						Intent data = new Intent();
						data.putExtra("", cards.get(position).BankId);
						data.putExtra("BankName",cards.get(position).BankName);
						data.putExtra("BankNo", cards.get(position).BankNo);
						// Returns result code 0 with the card extras, then closes with the back
						// transition.
						setResult(0,data);
						finish();
						overrideTransition(1);
					}
				}
			});
		}
		cards = new ArrayList<>();
		adapter = new MyBankCardAdapter(cards, this);
		adapter.setContentClickListener(new PairListener() {

			@Override public void onPair(int action, int position) {
				// 判断是否设置交易密码
				if (SharedPreferencesUtil.GetPaypwdStatus(context)) {
					// 有交易密码，进入验证界面
					Intent intent = new Intent(context, MyBankCardDealPasswordActivity.class);
					intent.putExtra("bankId", cards.get(position).BankId);
					startActivity(intent);
					overrideTransition(2);
				}else {
					// 没有交易密码，提示并进入设置交易密码
					dialog.showTwoButtonDialog("", "", "", "", new OnClickListener() {
						@Override public void onClick(View v) {
							switch (v.getId()) {
							case R.id.tv_dialog_cancel:
								dialog.dismissDialog();
								break;
							case R.id.tv_dialog_confirm:
								// 交易密码
								Intent intent = new Intent(context, SetDealPasswordActivity.class);
								startActivity(intent);
								overrideTransition(2);
								break;
							}
						}
					});
				}
			}
		});
		// The footer is added before setAdapter, which older platform list views require for
		// footer rows.
		View footView = LayoutInflater.from(this).inflate(R.layout.footview_mybankcard, null);
		footView.findViewById(R.id.tv_add).setOnClickListener(this);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
	}

	/**
	 * 网络获取数据加载银行卡
	 * @param showProgress
	 */
	private void loadBankCards(boolean showProgress) {
		if(showProgress) {
			loadingDialog.showLoading();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "BankInfo/GetBankInfoById", Method.POST, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				BankCardInfoListBean responseBean = requestManager.parseBean(response, BankCardInfoListBean.class);
				if (responseBean != null) {
					if (responseBean.errorCode == 0) {
						// Cleared only on a success code, so a failed or unparsable reply keeps
						// the rows already shown.
						cards.clear();
						if(responseBean.data != null && responseBean.data.size() > 0) {
							cards.addAll(responseBean.data);
						}
						adapter.notifyDataSetChanged();
					}else {
						// The server message is shown when present, otherwise a fixed toast.
						if(TextUtils.isEmpty(responseBean.message)) {
							ToastUtil.showToast(context, "");
						}else {
							ToastUtil.showToast(context, responseBean.message);
						}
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
	
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_barBack:
			onBackPressed();
			break;
		case R.id.tv_add:
			Intent intent = new Intent(this,AddBankCardActivity.class);
			// 判断是否是当前用户第一次添加银行卡
			if(cards != null && cards.size() == 0 && !SharedPreferencesUtil.GetPaypwdStatus(this)) {
				intent.putExtra("isFromAddBank", true);
			}
			startActivity(intent);
			overrideTransition(2);
			break;
		}
	}

	@Override public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}

	/**
	 * Reloads each time the screen comes back into view, such as after adding a card, so the list
	 * reflects changes made on other screens.
	 */
	@Override protected void onRestart() {
		loadBankCards(true);
		super.onRestart();
	}
}
