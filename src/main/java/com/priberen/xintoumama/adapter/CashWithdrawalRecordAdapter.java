/*
 * Feeds an expandable list of withdrawal records grouped under date headers, reading group labels
 * from dateKeys and each group's records from recordsByDate under that key. Unless noMoreData is
 * set, one extra group past the last date shows a loading footer and calls loadMoreListener
 * whenever that footer is bound, so paging is driven by the list reaching its end. Every group and
 * child view is inflated fresh and convertView is never reused. currentItem is only scratch for
 * the row being bound.
 */
package com.priberen.xintoumama.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.bean.CashWithdrawalRecordItemBean;
import com.priberen.xintoumama.callback.ConfirmListener;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.TextUtil;

import java.util.List;
import java.util.Map;

public class CashWithdrawalRecordAdapter extends BaseExpandableListAdapter {
	
	private String[] emptyStrings = new String [0];
	private CashWithdrawalRecordItemBean currentItem;

	/**
	 * Held by reference, not copied, so the caller's map and key list are what every count and
	 * view reads. Every key in dateKeys needs a non-null list here, or getChildrenCount throws.
	 */
	protected Map<String, List<CashWithdrawalRecordItemBean>> recordsByDate;

	protected LayoutInflater inflater;
	protected Context context;
	protected ConfirmListener loadMoreListener;
	protected List<String> dateKeys;

	protected boolean noMoreData;

	public CashWithdrawalRecordAdapter(Context context,
			Map<String, List<CashWithdrawalRecordItemBean>> recordsByDate,
			List<String> dateKeys) {
		// With a null context the application instance is used, and it backs both inflation and
		// the color lookups in getChildView.
		if (context == null)
			this.context = AppController.getInstance();
		else
			this.context = context;
		this.recordsByDate = recordsByDate;
		this.dateKeys = dateKeys;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * For example, three date keys give four groups while more data may come, and the fourth
	 * (index 3) is the footer. setNoMoreData(true) drops the count to three.
	 */
	@Override
	public int getGroupCount() {
		// +1 for load_more
		return noMoreData ? dateKeys.size() : dateKeys.size() + 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The footer's index equals dateKeys.size(), and it has no children.
		return groupPosition == dateKeys.size() ? 0 : recordsByDate.get(dateKeys.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dateKeys.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return recordsByDate.get(dateKeys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups, since every group's first child is 0. hasStableIds returns
		// false, so the list does not rely on them being unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Fires on each bind of the footer, so the listener can be called repeatedly until the
		// caller sets noMoreData.
		if (groupPosition == dateKeys.size()) {
			convertView = inflater.inflate(R.layout.load_more, null);//底部正在加载
			if (loadMoreListener != null) {
				loadMoreListener.onConfirm();
			}
		} else {
			convertView = inflater.inflate(
					R.layout.adapter_cashwithdrawalrecord, null);
			TextView tv_time;
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_time.setText(dateKeys.get(groupPosition));
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.adapter_cashwithdrawalrecorditem, null);
		TextView tv_amount,tv_time,tv_state;
		tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
		tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		tv_state = (TextView) convertView.findViewById(R.id.tv_state);

		currentItem = recordsByDate.get(dateKeys.get(groupPosition)).get(childPosition);
		tv_amount.setText(TextUtil.StringToCurrency(currentItem.CashMoney+ "") + "元");
		tv_time.setText(DateUtil.changto(currentItem.CreateDate, "yyyy-MM-dd HH:mm"));
		tv_state.setText(currentItem.CapitalStatus + "");
		// Status 3 shows "提现成功" in gray, 4 or 5 shows "审核不通过" in red, and every other value shows
		// "待审核" in red.
		if(currentItem.CapitalStatus == 3){
			tv_state.setText("提现成功");
			tv_state.setTextColor(ContextCompat.getColor(context, R.color.gray));
		}else if(currentItem.CapitalStatus == 4 ||currentItem.CapitalStatus == 5) {
			tv_state.setText("审核不通过");
			tv_state.setTextColor(ContextCompat.getColor(context, R.color.red_f7));
		}else{
			tv_state.setText("待审核");
			tv_state.setTextColor(ContextCompat.getColor(context, R.color.red_f7));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
	}

	public void setOnLoadMoreListener(ConfirmListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}
}
