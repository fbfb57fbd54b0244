/*
 * Lists gift shipments with the gift name, recipient name, phone and address, plus an action
 * label. The label's text, colour and background follow DeliveryStatus: 1 gives a grey "已发货", any
 * other value a red "填写物流信息". Its click listener is attached once per holder. It finds its row
 * from the position tag set in getView and reports (position, 0) to the PairListener passed at
 * construction.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.LogisticsInformationBean;
import com.priberen.xintoumama.callback.PairListener;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.List;

/**
 * 商品列表
 */
public class LogisticsInformationAdapter extends MyBaseAdapter<LogisticsInformationBean> {

    /**
     * May be null, in which case taps on the action label are ignored.
     */
    private PairListener contentClickListener;

    public LogisticsInformationAdapter(List<LogisticsInformationBean> lists, Context context, PairListener contentClickListener) {
        super(lists, context);
        this.contentClickListener = contentClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsInformationViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_logisticsinformation, null);
            holder = new LogisticsInformationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsInformationViewHolder) convertView.getTag();
        }
        // The tag is refreshed on every bind because the holder and its listener outlive any
        // single position.
        holder.infoView.setTag(position);
        model = lists.get(position);
        holder.goodsView.setText(model.GiftName);
        // Only exactly 1 counts as shipped; 0 or any other value shows the fill-in prompt.
        if (model.DeliveryStatus == 1) {
            holder.infoView.setText("已发货");
            // Text, colour and background are all switched in both branches, since a recycled row
            // may carry the other state.
            holder.infoView.setTextColor(ContextCompat.getColor(context, R.color.gray_9));
            holder.infoView.setBackgroundResource(R.drawable.bg_mra_gray_strok_selector);
        } else {
            holder.infoView.setText("填写物流信息");
            holder.infoView.setTextColor(ContextCompat.getColor(context, R.color.red_f6));
            holder.infoView.setBackgroundResource(R.drawable.bg_mra_red_f6_strok_selector);
        }
        holder.nameView.setText(model.Recipient);
        holder.phoneView.setText(model.RecipientPhone);
        holder.addressView.setText(model.RecipientAddress);
        return convertView;
    }

    class LogisticsInformationViewHolder {
        TextView goodsView;
        TextView infoView;
        TextView nameView;
        TextView phoneView;
        TextView addressView;

        public LogisticsInformationViewHolder(View view) {
            goodsView = (TextView) view.findViewById(R.id.tv_goods);
            infoView = (TextView) view.findViewById(R.id.tv_info);
            // The action label is sized once per holder through ViewParamsSetUtil with fixed
            // values.
            ViewParamsSetUtil.setViewParams(infoView, 200, 60, false, 750f);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            phoneView = (TextView) view.findViewById(R.id.tv_phone);
            addressView = (TextView) view.findViewById(R.id.tv_adr);

            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentClickListener != null) {
                        // The row position goes first and the second argument is always 0, the
                        // reverse order of MyBankCardAdapter, which passes 1 first and the
                        // position second.
                        contentClickListener.onPair((Integer) v.getTag(), 0);
                    }
                }
            });

        }
    }
}
