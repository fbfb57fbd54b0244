/*
 * Shows the user's bank cards with BankName, BankAddress and BankNo, each with an unbind label.
 * The click listener is supplied after construction through setContentClickListener and may stay
 * null, in which case taps do nothing. A tap reports 1 and the row position to the PairListener.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.BankCardInfoBean;
import com.priberen.xintoumama.callback.PairListener;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.List;

/**
 * 我的银行卡
 */
public class MyBankCardAdapter extends MyBaseAdapter<BankCardInfoBean> {

    /**
     * Read at click time rather than at bind time, so setting it after rows already exist still
     * takes effect.
     */
    private PairListener contentClickListener;

    public void setContentClickListener(PairListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public MyBankCardAdapter(List<BankCardInfoBean> lists, Context context) {
        super(lists, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyBankCardViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_mybankcard, null);
            holder = new MyBankCardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyBankCardViewHolder) convertView.getTag();
        }
        model = lists.get(position);
        holder.bankView.setText(model.BankName);
        holder.bankNameView.setText(model.BankAddress);
        holder.bankNoView.setText(model.BankNo);

        // A new listener is created on every bind and reads the position from this tag when
        // clicked.
        holder.untyingView.setTag(position);
        holder.untyingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    // The arguments are 1 then the row position, e.g. a tap on the third card
                    // reports (1, 2).
                    contentClickListener.onPair(1, (Integer) v.getTag());
                }
            }
        });

        return convertView;
    }

    class MyBankCardViewHolder {
        LinearLayout bankBgLayout;
        TextView bankView;
        TextView untyingView;
        TextView bankNameView;
        TextView bankNoView;
        public MyBankCardViewHolder(View view) {
            bankBgLayout = (LinearLayout) view.findViewById(R.id.lin_bankBg);
            // The card background is sized once per holder through ViewParamsSetUtil with fixed
            // values.
            ViewParamsSetUtil.setViewParams(bankBgLayout, 660, 200, true, 750f);
            bankView = (TextView) view.findViewById(R.id.tv_bank);
            untyingView = (TextView) view.findViewById(R.id.tv_Untying);
            bankNameView = (TextView) view.findViewById(R.id.tv_bankName);
            bankNoView = (TextView) view.findViewById(R.id.tv_bankNo);
        }
    }
}
