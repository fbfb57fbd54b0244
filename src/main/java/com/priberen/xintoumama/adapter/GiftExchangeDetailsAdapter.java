/*
 * Displays gift-exchange detail rows in one of two column layouts chosen by tab. Tab 0 fills seven
 * columns with exchange data and tab 1 fills five with deduction data. Callers pick the tab with
 * setTab and the visible column count per tab with setLengths. getView hides every column at or
 * beyond lengths[tab]. Each holder looks up the column TextViews once and gives each a quarter of
 * the screen width.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.GiftExchangeDetailsBean;
import com.priberen.xintoumama.util.DateUtil;
import com.priberen.xintoumama.util.ScreenUtils;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.List;

/**
 * 礼品兑换明细
 */
public class GiftExchangeDetailsAdapter extends MyBaseAdapter<GiftExchangeDetailsBean> {

    /**
     * Index into lengths, so only 0 and 1 are valid values; defaults to 0.
     */
    private int tab;
    /**
     * Number of column views per holder; 0 until the first holder is built, which sets it to the
     * textIds length of 7 for every later holder.
     */
    private int length;
    /**
     * Visible column count per tab, index 0 for exchange and 1 for deduction; both stay 0 until
     * setLengths is called, which hides every column.
     */
    private int[] lengths = new int[2];
    /**
     * Each column gets a quarter of the screen width, e.g. 270 px on a 1080 px screen.
     */
    private int columnWidth = ScreenUtils.getScreenWidth(context) / 4;


    public GiftExchangeDetailsAdapter(List<GiftExchangeDetailsBean> lists, Context context) {
        super(lists, context);
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setLengths(int exchangeLength, int deductionLength) {
        this.lengths[0] = exchangeLength;
        this.lengths[1] = deductionLength;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftExchangeDetailsViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_giftexchangedetails, null);
            holder = new GiftExchangeDetailsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GiftExchangeDetailsViewHolder) convertView.getTag();
        }
        // With tab 1 and lengths {7, 5}, columns 0 to 4 are shown and 5 and 6 hidden; this runs on
        // every bind because a recycled row may have been shown under different settings.
        for (int i = 0; i < length; i++) {
            if (i < lengths[tab]) {
                holder.textViews[i].setVisibility(View.VISIBLE);
            } else {
                holder.textViews[i].setVisibility(View.GONE);
            }
        }
        model = lists.get(position);
        if (tab == 0) {
            holder.textViews[0].setText(model.MemberName);
            holder.textViews[1].setText(model.MobilePhone);
            holder.textViews[2].setText(model.GiftName);
            holder.textViews[3].setText(model.RedeemCode);
            holder.textViews[4].setText(DateUtil.changto(model.ExchangeDate, "yyyy/MM/dd"));
            holder.textViews[5].setText(model.GiftMoney);
            holder.textViews[6].setText(model.ExchangeType);
        } else {
            holder.textViews[0].setText(model.MemberName);
            holder.textViews[1].setText(model.MobilePhone);
            holder.textViews[2].setText(model.RedeemCode);
            holder.textViews[3].setText(model.DeductionAmount);
            holder.textViews[4].setText(DateUtil.changto(model.DeductionDate, "yyyy/MM/dd"));
        }

        return convertView;
    }

    class GiftExchangeDetailsViewHolder{
        int[] textIds = new int[]{R.id.tv_0,R.id.tv_1,R.id.tv_2,R.id.tv_3,R.id.tv_4,R.id.tv_5,R.id.tv_6};
        TextView[] textViews;

        public GiftExchangeDetailsViewHolder(View view){
            // length is set once, by whichever holder is built first, and shared by all holders
            // after that.
            if (length == 0){
                length = textIds.length;
            }
            textViews = new TextView[length];
            for (int i = 0; i < length; i++) {
                textViews[i] = (TextView) view.findViewById(textIds[i]);
                // Column width is applied once per holder through ViewParamsSetUtil, with 0 and
                // columnWidth as its arguments.
                ViewParamsSetUtil.setViewHandW_lin(textViews[i],0,columnWidth);
            }
        }
    }
}
