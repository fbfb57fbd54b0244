/*
 * Shows promotion counts for a date range as a five-column grid with a label row and three value
 * rows. On creation it sizes the cells to the screen, sets the range from the first of the current
 * month to today, and posts that range to the count endpoint. The first two returned records fill
 * rows one and two, and row three shows their column sums. Picked dates are held as pending text
 * and as year/month/day ints; the search button sends a new request only when the range is in
 * order and the pending text differs from what was last sent.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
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
import com.priberen.xintoumama.bean.PromotionStatisticsBean;
import com.priberen.xintoumama.bean.PromotionStatisticsListBean;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.manage.RequestManager;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.ScreenUtils;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;
import com.priberen.xintoumama.view.wheel.DatePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广统计
 */

public class PromotionStatisticsActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Intent intent;
	
	private MessageDialog errorHandler;
	private LoadingDialog loadingDialog;
	private RequestManager requestManager;

	/**
	 * Set as soon as a date is picked, before any search; used to seed the picker and for the
	 * order check in onClick.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;
	/**
	 * The range actually sent to the server; it only changes in initDates and on a search that
	 * passes its checks.
	 */
	private String startDateText;
	private String endDateText;
	/**
	 * The range shown in the two date views, compared with the sent range on search to decide
	 * whether a request is needed.
	 */
	private String pendingStartDateText;
	private String pendingEndDateText;

	/**
	 * Reassigned once per row, so it ends at 5, the length of every id array here.
	 */
	private int columnCount;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView[] labelViews;
	private TextView[] row1Views;
	private TextView[] row2Views;
	private TextView[] row3Views;

	private DatePickerDialog datePicker;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotionstatistics);
		this.context = this;
		initViews();
		initDates();
		requestStatistics(true);
	}

	private void initViews() {
		TitleBarManager.initTitleBar(this, "推广统计", false, this);
		errorHandler = new MessageDialog(this);
		requestManager = new RequestManager(this);
		loadingDialog = new LoadingDialog(this);
		
		startTimeView = (TextView) findViewById(R.id.tv_startTime);
		startTimeView.setOnClickListener(this);
		endTimeView = (TextView) findViewById(R.id.tv_endTime);
		endTimeView.setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);

		// Each cell gets a third of the screen width minus 110dp: if the screen is 1080px and
		// dip2px returns 330, each cell is (1080 - 330) / 3 = 250px, so five columns overflow the
		// width.
		int disX = ScreenUtils.dip2px(this, 110.0F);
		int width = (ScreenUtils.getScreenWidth(this) - disX) / 3;

		int[] ids = new int[] { R.id.tv_00,R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04 };
		columnCount = ids.length;
		labelViews = new TextView[columnCount];
		// Labels line up with ids by index; index 2 is the column the identity check below shows
		// or hides.
		String[] texts = new String[] { "注册人数", "首投人数", "推广合伙人数", "推广代理数",  "推广商户数"};
		for (int i = 0; i < columnCount; i++) {
			labelViews[i] = (TextView) findViewById(ids[i]);
			// Passes the computed width to each label through the shared layout helper.
			ViewParamsSetUtil.setViewHandW_lin(labelViews[i], 0, width);
			labelViews[i].setText(texts[i]);
		}
		
		ids = new int[] {R.id.tv_10,R.id.tv_11,R.id.tv_12,R.id.tv_13,R.id.tv_14};
		columnCount = ids.length;
		row1Views = new TextView[columnCount];
		for (int i = 0; i < columnCount; i++) {
			row1Views[i] = (TextView) findViewById(ids[i]);
			ViewParamsSetUtil.setViewHandW_lin(row1Views[i], 0, width);
		}
		ids = new int[] {R.id.tv_20,R.id.tv_21,R.id.tv_22,R.id.tv_23,R.id.tv_24};
		columnCount = ids.length;
		row2Views = new TextView[columnCount];
		for (int i = 0; i < columnCount; i++) {
			row2Views[i] = (TextView) findViewById(ids[i]);
			ViewParamsSetUtil.setViewHandW_lin(row2Views[i], 0, width);
		}
		ids = new int[] {R.id.tv_30,R.id.tv_31,R.id.tv_32,R.id.tv_33,R.id.tv_34};
		columnCount = ids.length;
		row3Views = new TextView[columnCount];
		for (int i = 0; i < columnCount; i++) {
			row3Views[i] = (TextView) findViewById(ids[i]);
			ViewParamsSetUtil.setViewHandW_lin(row3Views[i], 0, width);
		}

		findViewById(R.id.rel_myPromotion).setOnClickListener(this);
		findViewById(R.id.rel_agent).setOnClickListener(this);
		findViewById(R.id.rel_business).setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rel_myFrePromotion);
		layout.setOnClickListener(this);

		// Identities 1, 2 and 3 see the extra detail row, its divider and column 2 of every row;
		// any other value hides them with GONE, so the remaining columns take the freed space.
		int identity = SharedPreferencesUtil.GetUserIdentity(this);
		View view = findViewById(R.id.v_myFrePromotion);
		if (identity == 1 || identity == 2 || identity == 3) {
			layout.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			labelViews[2].setVisibility(View.VISIBLE);
			row1Views[2].setVisibility(View.VISIBLE);
			row2Views[2].setVisibility(View.VISIBLE);
			row3Views[2].setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			labelViews[2].setVisibility(View.GONE);
			row1Views[2].setVisibility(View.GONE);
			row2Views[2].setVisibility(View.GONE);
			row3Views[2].setVisibility(View.GONE);
		}
	}

	private void initDates() {
		// The start is day 1 of the current month and the end is today; with month 3 and day 7 the
		// texts end in "/03/01" and "/03/07".
		startYear = endYear = DateUtil.getYear();
		startMonth = endMonth = DateUtil.getMonth();
		startDay = 1;
		endDay = DateUtil.getDay();

		// Month and day are zero-padded to two digits, the same format onDateSet builds, so the
		// pending and sent texts compare equal when the dates match.
		startDateText = startYear + "/" + (startMonth < 10 ? ("0" + startMonth) : startMonth) + "/" + (startDay < 10 ? ("0" + startDay) : startDay);
		endDateText = endYear + "/" + (endMonth < 10 ? ("0" + endMonth) : endMonth) + "/" + (endDay < 10 ? ("0" + endDay) : endDay);

		// Pending starts equal to sent, so a search before any pick sends no request.
		pendingStartDateText = startDateText;
		pendingEndDateText = endDateText;

		startTimeView.setText(startDateText);
		endTimeView.setText(endDateText);
		
		// Gray marks a date that has not been picked yet; onDateSet switches the view to red.
		startTimeView.setTextColor(ContextCompat.getColor(this, R.color.gray_9));
		endTimeView.setTextColor(ContextCompat.getColor(this, R.color.gray_9));
	}
	
	/**
	 * @param showLoading 是否显示加载框
	 */
	private void requestStatistics(boolean showLoading) {
		if (showLoading) {
			loadingDialog.showLoading();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("startDate", startDateText);
			jsonObject.put("endDate", endDateText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.sendRequest(ApiConfig.apiBaseUrl + "UserInfo/GetCountAllById", Request.Method.POST, jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed even when showLoading was false and no loading dialog was shown.
				loadingDialog.dismiss();
				// If parseBean yields null, nothing is shown and the table keeps its previous
				// values.
				PromotionStatisticsListBean bean = requestManager.parseBean(response, PromotionStatisticsListBean.class);
				if (bean != null) {
					if (bean.errorCode == 0) {
						// With fewer than two records the rows are left as they were; records
						// after the second are ignored.
						if (bean.data != null && bean.data.size() >= 2) {
							PromotionStatisticsBean row1Bean = bean.data.get(0);
							row1Views[0].setText(String.valueOf(row1Bean.Register));
							row1Views[1].setText(String.valueOf(row1Bean.FirstNumber));
							row1Views[2].setText(String.valueOf(row1Bean.Parent));
							row1Views[3].setText(String.valueOf(row1Bean.Agent));
							row1Views[4].setText(String.valueOf(row1Bean.Merchant));
							
							PromotionStatisticsBean row2Bean = bean.data.get(1);
							row2Views[0].setText(String.valueOf(row2Bean.Register));
							row2Views[1].setText(String.valueOf(row2Bean.FirstNumber));
							row2Views[2].setText(String.valueOf(row2Bean.Parent));
							row2Views[3].setText(String.valueOf(row2Bean.Agent));
							row2Views[4].setText(String.valueOf(row2Bean.Merchant));

							// Row three is the sum of rows one and two per column: Register values
							// 4 and 6 show 10.
							row3Views[0].setText(String.valueOf(row2Bean.Register + row1Bean.Register));
							row3Views[1].setText(String.valueOf(row2Bean.FirstNumber + row1Bean.FirstNumber));
							row3Views[2].setText(String.valueOf(row2Bean.Parent + row1Bean.Parent));
							row3Views[3].setText(String.valueOf(row2Bean.Agent + row1Bean.Agent));
							row3Views[4].setText(String.valueOf(row2Bean.Merchant + row1Bean.Merchant));
						}
					} else {
						// A nonzero errorCode shows the server message and leaves the table
						// unchanged.
						ToastUtil.showToast(context, bean.message);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network and HTTP failures go to the shared error helper, which is given the
				// message dialog.
				VolleyErrorUtil.setVolleyError(volleyError, errorHandler);
				loadingDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fra_barBack:
				onBackPressed();
				break;
			case R.id.tv_startTime:
				showDatePicker(true, startYear, startMonth, startDay);
				break;
			case R.id.tv_endTime:
				showDatePicker(false, endYear, endMonth, endDay);
				break;
			case R.id.tv_search: // 查询
				// Both dates are packed as year*10000 + month*100 + day, so they order like
				// yyyymmdd numbers: 03/15 gives ...0315, above 04/01's ...0401 in the same year,
				// and is rejected; equal dates pass.
				if(startDay + startMonth*100 + startYear*10000 > (endDay + endMonth*100 + endYear *10000)) {
					ToastUtil.showToast(this, "截止日期不能在开始日期之前");
					break;
				}
				
				// The pending texts become the sent range only here, so a changed range is fetched
				// once and repeated searches on the same range send nothing.
				if (!pendingEndDateText.equals(endDateText) || !pendingStartDateText.equals(startDateText)) {
					endDateText = pendingEndDateText;
					startDateText = pendingStartDateText;
					
					requestStatistics(true);
				}
				break;
			// Each row opens its detail screen; the three partner-list rows share one activity and
			// differ only by the type extra.
			case R.id.rel_myPromotion: // 我的推广
				intent = new Intent(this, MyPromotionStatisticsActivity.class);
				startActivity(intent);
				overrideTransition(2);
				break;
			case R.id.rel_agent: // 推广代理明细
				intent = new Intent(this, MyPromotionStatisticsPartnerActivity.class);
				intent.putExtra(MyPromotionStatisticsPartnerActivity.EXTRA_TYPE, MyPromotionStatisticsPartnerActivity.TYPE_AGENT);
				startActivity(intent);
				overrideTransition(2);
				break;
			case R.id.rel_business:// 推广商户明细
				intent = new Intent(this, MyPromotionStatisticsPartnerActivity.class);
				intent.putExtra(MyPromotionStatisticsPartnerActivity.EXTRA_TYPE, MyPromotionStatisticsPartnerActivity.TYPE_MERCHANT);
				startActivity(intent);
				overrideTransition(2);
				break;
			case R.id.rel_myFrePromotion:// 我的推广人
				intent = new Intent(this, MyPromotionStatisticsPartnerActivity.class);
				intent.putExtra(MyPromotionStatisticsPartnerActivity.EXTRA_TYPE, MyPromotionStatisticsPartnerActivity.TYPE_PARTNER);
				startActivity(intent);
				overrideTransition(2);
				break;
		}
	}
	
	private void showDatePicker(final boolean isStart, int year, int month, int day) {
		// A fresh dialog is built on each tap, seeded with the last picked or initial ints for
		// that end of the range.
		datePicker = new DatePickerDialog(this);
		datePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePicker.getWindow().setWindowAnimations(R.style.Animcardtype);
		datePicker.setCanceledOnTouchOutside(false);
		datePicker.setShowFields(true, true, true);
		datePicker.setDate(year, month, day);
		datePicker.show();
		datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(String year, String monthOfYear, String dayOfMonth) {
				// Only the side chosen when the picker was opened is updated; the other date keeps
				// its value.
				if(isStart) {
					// The ints update right away, so the order check on search sees the picked
					// date even though the sent text changes only after the search.
					startYear = Integer.parseInt(year);
					startMonth = Integer.parseInt(monthOfYear);
					startDay = Integer.parseInt(dayOfMonth);
					// Single-digit parts get a leading zero so the text matches the format built
					// in initDates.
					monthOfYear = monthOfYear.length() == 1 ? "0" + monthOfYear : monthOfYear;
					dayOfMonth = dayOfMonth.length() == 1 ? "0" + dayOfMonth : dayOfMonth;
					pendingStartDateText = year + "/" + monthOfYear + "/" + dayOfMonth;
					startTimeView.setText(pendingStartDateText);
					// Red marks a date picked in this dialog, whether or not it has been searched
					// yet.
					startTimeView.setTextColor(ContextCompat.getColor(context, R.color.red_f6));
				} else {
					endYear = Integer.parseInt(year);
					endMonth = Integer.parseInt(monthOfYear);
					endDay = Integer.parseInt(dayOfMonth);
					monthOfYear = monthOfYear.length() == 1 ? "0" + monthOfYear : monthOfYear;
					dayOfMonth = dayOfMonth.length() == 1 ? "0" + dayOfMonth : dayOfMonth;
					pendingEndDateText = year + "/" + monthOfYear + "/" + dayOfMonth;
					endTimeView.setText(pendingEndDateText);
					endTimeView.setTextColor(ContextCompat.getColor(context, R.color.red_f6));
                }
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}

}
