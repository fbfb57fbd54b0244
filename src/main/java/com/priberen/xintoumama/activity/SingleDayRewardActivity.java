/*
 * Shows daily reward rows (date, registration count, first-investment count, amount) in a table
 * with three tabs. Every tab has the same four columns and its own list in tabData.
 * BaseHorizontalScrollAdapter holds tabData and columnCounts and fills each row through
 * setDataTabN, and all three forward to fillRow. updateTabs restyles the tab bar, clears the
 * selected tab's list, switches the adapter to that tab and posts status = tab + 1 to
 * GetDayCountUser. The third tab is shown only for user identities 1 to 3, and initViews must run
 * before updateTabs because updateTabs uses the views and adapter it creates.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.priberen.xintoumama.base.BaseHorizontalScrollAdapter;
import com.priberen.xintoumama.bean.SingleDayRewardBean;
import com.priberen.xintoumama.bean.SingleDayRewardListBean;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单日奖励的Activity
 */
public class SingleDayRewardActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private RequestManager requestManager;			// 请求管理器，用来发送请求
	private MessageDialog errorHelper;
	private LoadingDialog loadingDialog;

	/**
	 * Sets the size of tabData and columnCounts; indexes 0 to 2 are the possible currentTab
	 * values.
	 */
	private static final int TAB_COUNT = 3;
	private TextView tab0Label;
	private TextView tab1Label;
	private TextView tab2Label;
	private View tab0Indicator;
	private View tab1Indicator;
	private View tab2Indicator;
	/**
	 * Starts at the int default 0, so the first updateTabs call from onCreate selects tab 0.
	 */
	private int currentTab;				// 当前选中的Tab

	private BaseHorizontalScrollAdapter tableAdapter;	// 表格的列表适配器
	private int[] columnCounts;							// 存储各Tab数据列数的数组
	private TextView[] headerViews;						// 表格的头行数组
	private int columnCount;							// 表格数据列数
	/**
	 * The adapter receives this array, so filling a tab's list and then calling
	 * notifyDataSetChanged updates the table.
	 */
	protected List<Object>[] tabData;					// 每个Tab数据填充后的存放位置
	private ListView listView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singledayreward);
		context = this;
		initViews();
		updateTabs();	// 初始化Tab页完成，显示第一个Tab，加载第一个Tab数据
	}

	private void initViews() {
		requestManager = new RequestManager(this);
		errorHelper = new MessageDialog(this);
		loadingDialog = new LoadingDialog(this);
		findViewById(R.id.fra_tab0).setOnClickListener(this);
		findViewById(R.id.fra_tab1).setOnClickListener(this);
		FrameLayout layout_tab2 = (FrameLayout) findViewById(R.id.fra_tab2);
		layout_tab2.setOnClickListener(this);
		tab0Label = (TextView) findViewById(R.id.tv_tab0);
		tab1Label = (TextView) findViewById(R.id.tv_tab1);
		tab2Label = (TextView) findViewById(R.id.tv_tab2);
		tab0Indicator = findViewById(R.id.v_tab0);
		tab1Indicator = findViewById(R.id.v_tab1);
		tab2Indicator = findViewById(R.id.v_tab2);
		int identity = SharedPreferencesUtil.GetUserIdentity(this);
		// Any other identity hides tab 2, so clicks can then only select tab 0 or tab 1.
		if (identity == 1 || identity == 2 || identity == 3) {
			layout_tab2.setVisibility(View.VISIBLE);
		} else {
			layout_tab2.setVisibility(View.GONE);
		}
		// Java cannot create an array of a generic type, so a raw List array is made and each slot
		// is filled below.
		tabData = new List[TAB_COUNT];		// 各Tab的对应数据填充List初始化
		columnCounts = new int[TAB_COUNT];		// 各Tab的数据列数
		TitleBarManager.initTitleBar(this, "单日奖励", false, this);
		tabData[0] = new ArrayList<Object>();
		tabData[1] = new ArrayList<Object>();
		tabData[2] = new ArrayList<Object>();
		String[] headers = { "日期", "注册人数", "首投人数", "奖励金额" };
		// All three tabs share the four headers, so each count is 4.
		columnCounts[0] = headers.length;
		columnCounts[1] = headers.length;
		columnCounts[2] = headers.length;
		LinearLayout listadd = (LinearLayout) findViewById(R.id.lin_add);
		// 设置BaseHorizontalScrollAdapter数据
		tableAdapter = new BaseHorizontalScrollAdapter(this, columnCounts, tabData) {
			@Override
			public void setDataTab0(TextView[] textViews, Object item) {
				// The instanceof check skips any row that is not a SingleDayRewardBean.
				if (item instanceof SingleDayRewardBean)
					fillRow(textViews, (SingleDayRewardBean) item);
			}
			@Override
			public void setDataTab1(TextView[] textViews, Object item) {
				if (item instanceof SingleDayRewardBean)
					fillRow(textViews, (SingleDayRewardBean) item);
			}
			@Override
			public void setDataTab2(TextView[] textViews, Object item) {
				if (item instanceof SingleDayRewardBean)
					fillRow(textViews, (SingleDayRewardBean) item);
			}
		};
		// 设置头行
		columnCount = Math.max(columnCounts[0], columnCounts[1]);
		columnCount = Math.max(columnCount, columnCounts[2]);
		headerViews = new TextView[columnCount];
		for (int i = 0; i < columnCount; i++) {
			headerViews[i] = tableAdapter.getTextView();
			headerViews[i].setText(headers[i]);
			listadd.addView(headerViews[i]);
		}
		listView = (ListView) findViewById(R.id.mListView);
		listView.setAdapter(tableAdapter);
	}

	/**
	 * 把每天的记录数据填充到界面中的方法
	 * @param textViews 每列显示数据部分对应的控件
	 * @param bean 存放一天记录数据的类
	 */
	private void fillRow(TextView[] textViews, SingleDayRewardBean bean) {
		// CreateDate is reformatted through DateUtil into the yyyy/MM/dd pattern.
		textViews[0].setText(DateUtil.changto(bean.CreateDate, "yyyy/MM/dd"));
		textViews[1].setText(bean.Register);
		textViews[2].setText(bean.FirstNumber);
		// Amount is joined with "" to make a string before the currency formatting.
		textViews[3].setText(TextUtil.StringToCurrency("" + bean.Amount));
	}

	/**
	 * 状态变化监听方法<br/>
	 * 当Tab选中状态变更时调用，负责更新各Tab显示状态，加载数据
	 */
	private void updateTabs() {
		if (currentTab == 0) {
			tab0Label.setTextColor(ContextCompat.getColor(this, R.color.red_f6));
			tab1Label.setTextColor(ContextCompat.getColor(this, R.color.gray));
			tab2Label.setTextColor(ContextCompat.getColor(this, R.color.gray));
			tab0Indicator.setVisibility(View.VISIBLE);
			tab1Indicator.setVisibility(View.INVISIBLE);
			tab2Indicator.setVisibility(View.INVISIBLE);
		} else if (currentTab == 1) {
			tab0Label.setTextColor(ContextCompat.getColor(this, R.color.gray));
			tab1Label.setTextColor(ContextCompat.getColor(this, R.color.red_f6));
			tab2Label.setTextColor(ContextCompat.getColor(this, R.color.gray));
			tab0Indicator.setVisibility(View.INVISIBLE);
			tab1Indicator.setVisibility(View.VISIBLE);
			tab2Indicator.setVisibility(View.INVISIBLE);
		} else {
			tab2Label.setTextColor(ContextCompat.getColor(this, R.color.red_f6));
			tab1Label.setTextColor(ContextCompat.getColor(this, R.color.gray));
			tab0Label.setTextColor(ContextCompat.getColor(this, R.color.gray));
			tab2Indicator.setVisibility(View.VISIBLE);
			tab1Indicator.setVisibility(View.INVISIBLE);
			tab0Indicator.setVisibility(View.INVISIBLE);
		}
		// Clearing before the request empties the table while it loads; if the response has no
		// rows, the tab stays empty.
		tabData[currentTab].clear();
		tableAdapter.setTab(currentTab);
		// Status is one more than the tab index, e.g. tab 2 sends status 3.
		loadRewards(true, currentTab + 1);
	}

	/**
	 * 加载奖励信息
	 * @param showLoading 是否显示等待对话框
	 * @param status 类型
	 */
	private void loadRewards(boolean showLoading, int status) {
		if (showLoading) loadingDialog.showLoading();
		JSONObject params = new JSONObject();
		try {
			params.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The rows go to the tab that asked for them, even if another is selected meanwhile.
		final int tab = currentTab;
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/GetDayCountUser", Request.Method.POST, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject jsonObject) {
				loadingDialog.dismiss();
				SingleDayRewardListBean rewardListBean = requestManager.parseBean(jsonObject, SingleDayRewardListBean.class);
				if (rewardListBean != null) {
					if (rewardListBean.errorCode == 0) {
						// Null or empty data leaves the list as updateTabs cleared it, with no
						// message.
						if (rewardListBean.data != null && rewardListBean.data.size() > 0) {
							// Cleared again because switching away and back can leave two requests
							// for the same tab running, and the second response would otherwise
							// add duplicate rows.
							tabData[tab].clear();
							tabData[tab].addAll(rewardListBean.data);
							tableAdapter.notifyDataSetChanged();
						}
					} else {
						// The server message is shown as a toast; the tab's list stays cleared.
						ToastUtil.showToast(context, rewardListBean.message);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorUtil.setVolleyError(error, errorHelper);
				loadingDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fra_barBack:		// 返回键
				onBackPressed();
				break;

			case R.id.fra_tab0:
				// Tapping the tab that is already selected does nothing, so it never triggers a
				// reload.
				if (currentTab != 0) {
					currentTab = 0;
					updateTabs();
				}
				break;

			case R.id.fra_tab1:
				if (currentTab != 1) {
					currentTab = 1;
					updateTabs();
				}
				break;

			case R.id.fra_tab2:
				if (currentTab != 2) {
					currentTab = 2;
					updateTabs();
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
