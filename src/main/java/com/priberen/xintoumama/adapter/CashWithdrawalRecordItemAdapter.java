/*
 * Renders withdrawal-record rows showing the amount as currency text followed by 元, the creation
 * time reformatted to minute precision, and the capital status as its raw value. Rows are recycled
 * through a holder kept in the view's tag, and each bind overwrites all three fields so no stale
 * text survives reuse.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.CashWithdrawalRecordItemBean;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.TextUtil;

import java.util.List;

/**
 * 提现记录(某一个)
 */
public class CashWithdrawalRecordItemAdapter extends MyBaseAdapter<CashWithdrawalRecordItemBean> {

    public CashWithdrawalRecordItemAdapter(List<CashWithdrawalRecordItemBean> lists, Context context) {
        super(lists, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashWithdrawalRecordItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_cashwithdrawalrecorditem, null);
            holder = new CashWithdrawalRecordItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CashWithdrawalRecordItemViewHolder) convertView.getTag();
        }
        model = lists.get(position);
        // CashMoney is turned into text by concatenation before StringToCurrency formats it, and 元
        // is appended after the formatted amount.
        holder.amountView.setText(TextUtil.StringToCurrency(model.CashMoney + "") + "元");
        // CreateDate goes through DateUtil.changto with the pattern yyyy-MM-dd HH:mm, so seconds
        // are dropped from the displayed time.
        holder.timeView.setText(DateUtil.changto(model.CreateDate, "yyyy-MM-dd HH:mm") );
        // The status is shown as String.valueOf of its value; no mapping to a readable label
        // happens here.
        holder.stateView.setText(String.valueOf(model.CapitalStatus));
        return convertView;
    }

    class CashWithdrawalRecordItemViewHolder {
        TextView amountView;
        TextView timeView;
        TextView stateView;
        public CashWithdrawalRecordItemViewHolder(View view) {
            amountView = (TextView) view.findViewById(R.id.tv_amount);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            stateView = (TextView) view.findViewById(R.id.tv_state);
        }
    }
}
