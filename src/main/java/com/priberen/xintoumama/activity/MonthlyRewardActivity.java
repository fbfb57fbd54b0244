/*
 * Shows a per-day reward table for a chosen month range. onCreate builds the views and fires one
 * query. The start and end pickers store year, month and day in fields and put a year/month label
 * on screen, and the search button checks those fields before querying again. loadRewards posts
 * the last accepted start and end labels and appends the returned SingleDayRewardBean rows to
 * rowLists[0], which the horizontal scroll adapter binds into seven columns. lastStartDate and
 * lastEndDate hold the last accepted query: onClick skips a search whose labels match them, and
 * the error handler blanks them. Column five, in both the header and the rows, is shown only for
 * user identity 1, 2 or 3.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.base.BaseHorizontalScrollAdapter;
import com.priberen.xintoumama.bean.SingleDayRewardBean;
import com.priberen.xintoumama.bean.SingleDayRewardListBean;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.VolleyErrorUtil;
import com.priberen.xintoumama.view.wheel.DatePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：
 * 每月奖励
 */
public class MonthlyRewardActivity extends BaseActivity implements OnClickListener {
	// 时间控件
	private DatePickerDialog datePicker;
	/**
	 * Numeric parts of the chosen dates, set by the picker callback; they seed the picker when it
	 * reopens and drive the start-after-end check in onClick.
	 */
	private int startYear, startMonth, startDay;
	private int endYear, endMonth, endDay;
	private TextView startTimeView;
	private TextView endTimeView;
	private ListView listView;
	private BaseHorizontalScrollAdapter adapter;
	// 存储内容
	private List<Object>[] rowLists;
	private int columnCount;
	private TextView[] columnViews;
	// 临时获取数据
	private String startDate, endDate;
	/**
	 * Read from SharedPreferencesUtil in initViews; setDataTab0 reads it on every row bind to hide
	 * or show cell five.
	 */
	private int userIdentity;
	private MessageDialog dialog;
	private Context context;
	private RequestManager requestManager;
	private LoadingDialog loadingDialog;
	/**
	 * Labels that loadRewards posts. Both start empty, so the first request from onCreate sends
	 * empty strings for both dates.
	 */
	private String lastEndDate = "",lastStartDate=""; // 上次查询时的结束时间和开始时间

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthlyreward);
		context = this;
		initViews();
		initData();
		// 默认查询
		loadRewards(true);
	}
	
	private void initData() {
		
	}
	
	/**
	 * 加载每月奖励
	 * @param showProgress
	 */
	private void loadRewards(boolean showProgress) {
		if(showProgress) {
			loadingDialog.showLoading();
		}
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("startDate",lastStartDate);
			dataObj.put("endDate", lastEndDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Results are appended, not replaced; onClick clears rowLists[0] before a changed query,
		// so the table only holds one query's rows. The first listener runs on success, the second
		// on a network or server failure.
		requestManager.sendRequest(ApiConfig.apiBaseUrl+"UserInfo/GetDayCountUserMonth", Method.POST, dataObj,new Response.Listener<JSONObject>() {

			@Override public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				// A null bean from parseBean is dropped without a message, leaving the loading
				// dialog closed and the list unchanged.
				SingleDayRewardListBean responseBean = requestManager.parseBean(response, SingleDayRewardListBean.class);
				if(responseBean != null) {
					if(responseBean.errorCode == 0) {
						// A missing or empty data list leaves the table as it was, with no
						// message.
						if(responseBean.data != null && responseBean.data.size() > 0) {
							rowLists[0].addAll(responseBean.data);
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showToast(context, responseBean.message);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override public void onErrorResponse(VolleyError error) {
				VolleyErrorUtil.setVolleyError(error, dialog);
				loadingDialog.dismiss();
				// 查询失败，同样的条件可以再次查询
				lastStartDate = "";
				lastEndDate = "";
			}
		});
	}

	private void initViews() {
		// 标题栏
		TitleBarManager.initTitleBar(this, "", false, this);
		//dialog
		dialog = new MessageDialog(this);
		loadingDialog = new LoadingDialog(this);
		requestManager = new RequestManager(this);
		// 控件
		startTimeView = (TextView) findViewById(R.id.tv_startTime);
		startTimeView.setOnClickListener(this);
		endTimeView = (TextView) findViewById(R.id.tv_endTime);
		endTimeView.setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.mListView);
		// One-tab table: the adapter takes an array of row lists and a matching array of column
		// counts, here a single list with seven columns.
		rowLists = new List[1];
		rowLists[0] = new ArrayList<>();
		// Seven header titles; the array length sets columnCount, which must match the seven cells
		// filled in setDataTab0.
		String[] titles = new String[] { "", "", "", "", "", "", "" };
		columnCount = titles.length;
		// 设置展示内容
		adapter = new BaseHorizontalScrollAdapter(this, new int[] { columnCount }, rowLists) {

			// Called for each row; views holds columnCount cells in title order. Amounts are
			// turned into strings and formatted by TextUtil.StringToCurrency, while the date,
			// register and first-number fields are set as they come.
			@Override public void setDataTab0(TextView[] views, Object data) {
				// 列表展示内容
				if (data instanceof SingleDayRewardBean) {
					SingleDayRewardBean bean = (SingleDayRewardBean) data;
					views[0].setText(bean.CreateDate);
					views[1].setText(bean.Register);
					views[2].setText(bean.FirstNumber);
					views[3].setText(TextUtil.StringToCurrency("" + bean.Amount));
					views[4].setText(TextUtil.StringToCurrency(""+bean.SecondAmount));
					// Same identity rule as the header below, so row cell five hides and shows
					// together with header column five and the columns stay aligned.
					if(userIdentity == 1 || userIdentity == 2 || userIdentity == 3) {
						views[5].setVisibility(View.VISIBLE);
					}else {
						views[5].setVisibility(View.GONE);
					}
					views[5].setText(TextUtil.StringToCurrency(""+bean.PackAmount));
					views[6].setText(TextUtil.StringToCurrency(""+bean.CountMoney));
				}
			}
		};
		LinearLayout layout = (LinearLayout) findViewById(R.id.lin_add);
		columnViews = new TextView[columnCount];
		for (int i = 0; i < columnCount; i++) {
			// Header cells come from the adapter's getTextView, so they share the row cells' look,
			// and are added to lin_add in title order.
			columnViews[i] = adapter.getTextView();
			columnViews[i].setText(titles[i]);
			layout.addView(columnViews[i]);
		}
		// 判断用户身份
		userIdentity = SharedPreferencesUtil.GetUserIdentity(this);
		if (userIdentity == 1 || userIdentity == 2 || userIdentity == 3) {
			columnViews[5].setVisibility(View.VISIBLE);
		} else {
			columnViews[5].setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
	}
	
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_barBack:
			onBackPressed();
			break;
		case R.id.tv_startTime:
			// 开始日期选择
			showDatePicker(true, startYear, startMonth, startDay);
			break;
		case R.id.tv_endTime:
			// 结束日期选择
			showDatePicker(false, endYear, endMonth, endDay);
			break;
		case R.id.tv_search:
			// 查询
			if(TextUtil.isEmpty(startDate)) {
				ToastUtil.showToast(this, "\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4");
			}else {
				if(TextUtil.isEmpty(endDate)) {
					ToastUtil.showToast(this, "\u8bf7\u9009\u62e9\u622a\u6b62\u65e5\u671f");
				}else {
					// Dates packed as year*10000 + month*100 + day compare in calendar order
					// because month and day stay under 100. For example, start year 1, month 12,
					// day 31 gives 11231 and end year 2, month 1, day 1 gives 20101, so the search
					// goes ahead.
					if((startYear*10000+startMonth*100+startDay) > (endYear*10000+endMonth*100+endDay)) {
						ToastUtil.showToast(this, "\u622a\u6b62\u65e5\u671f\u4e0d\u80fd\u5728\u5f00\u59cb\u65e5\u671f\u4e4b\u524d");
					}else {
						// 判断查询条件是否有改变
						if(!endDate.equals(lastEndDate) || !startDate.equals(lastStartDate)) {
							// Saved before the request so that loadRewards posts them; the error
							// listener blanks them again.
							lastEndDate = endDate;
							lastStartDate = startDate;
							// 清空旧数据
							rowLists[0].clear();
							adapter.notifyDataSetChanged();
							loadRewards(true);
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * 日期选择
	 * @param isChooseStart
	 * @param year
	 * @param month
	 * @param day
	 */
	private void showDatePicker(final boolean isChooseStart, int year, int month, int day) {
		// A new dialog is built on every tap and opened at the stored parts for the chosen side;
		// the listener is attached after show and only acts when a date is set.
		datePicker = new DatePickerDialog(this);
		datePicker.setShowFields(true, true, false);
		datePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePicker.getWindow().setWindowAnimations(R.style.Animcardtype);
		datePicker.setCanceledOnTouchOutside(false);
		datePicker.setDate(year, month, day);
		datePicker.show();
		datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			@Override public void onDateSet(String year, String month, String day) {
				if(isChooseStart) {
					startYear = Integer.parseInt(year);
					startMonth = Integer.parseInt(month);
					startDay = Integer.parseInt(day);
					// Month is zero-padded, so month 5 gives the label year/05. The label keeps
					// only year and month, though the day is still stored for the order check.
					month = month.length() == 1 ? "0"+month : month;
					startDate = year+"/"+month;
					startTimeView.setText(startDate);
				}else {
					endYear = Integer.parseInt(year);
					endMonth = Integer.parseInt(month);
					endDay = Integer.parseInt(day);
					month = month.length() == 1 ? "0"+month : month;
					endDate = year+"/"+month;
					endTimeView.setText(endDate);
				}
			}  
        });  
	}
	
	/**
	 * Finishes with the closing transition, then hands over to the default back handling.
	 */
	@Override public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}
}
