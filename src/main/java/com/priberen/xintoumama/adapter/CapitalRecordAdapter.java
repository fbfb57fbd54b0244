/*
 * Renders one row per funds record, showing a direction label, the amount with a 元 suffix, the
 * trade time formatted as "yyyy-MM-dd HH:mm", and the redeem code.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.CapitalRecordListBean;
import com.priberen.xintoumama.bean.CapitalRecordListHoldView;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.TextUtil;

import java.util.List;

/**
 * 我的 -> 资金记录
 */
public class CapitalRecordAdapter extends MyBaseAdapter<CapitalRecordListBean> {

    public CapitalRecordAdapter(List<CapitalRecordListBean> lists, Context context) {
        super(lists, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        model = lists.get(position);
        // 兑换码一栏只在有兑换码时显示，每行按自己的数据建
        convertView = inflater.inflate(R.layout.adapter_capitalrecord, null);
        // The second argument is true only when RedeemCode is non-empty.
        CapitalRecordListHoldView holder = new CapitalRecordListHoldView(convertView, !TextUtil.isEmpty(model.RedeemCode));
        // An amount starting with "-" is labelled 支出, and anything else, null included, is 收入:
        // "-50.00" gives 支出 and "50.00" gives 收入.
        holder.tv_Title0.setText(model.Amount != null && model.Amount.startsWith("-") ? "支出" : "收入");
        holder.tv_Title1.setText(model.Amount + "元");
        holder.tv_Title2.setText(DateUtil.changto(model.TradeTime, "yyyy-MM-dd HH:mm"));
        holder.tv_Title3.setText("兑换码：" + model.RedeemCode);
        return convertView;
    }
}
