/*
 * Builds home-page activity cards with a poster, the activity name, a description, and the
 * invested amount as a ¥ price drawn in two reduced text sizes. The holder sizes the poster, the
 * title and the icon once per inflated view, so getView only loads data. price and priceWithSymbol
 * are scratch fields overwritten on every bind. titleWidth is measured once and shared by all
 * holders.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.HomePageBean;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.List;

/**
 * 首页活动列表
 */
public class HomePageListdapter extends MyBaseAdapter<HomePageBean> {

    private String price;
    private String priceWithSymbol;
    private int titleWidth;

    public HomePageListdapter(List<HomePageBean> lists, Context context) {
        super(lists, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomePageListViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_homepage, null);
            holder = new HomePageListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HomePageListViewHolder) convertView.getTag();
        }
        model = lists.get(position);

        // With no poster URL the bitmap is cleared, so a recycled card does not keep showing the
        // previous item's poster.
        if (!TextUtil.isEmpty(model.WXPoster )) {
            GlideLoadUtils.loadSignatureImage(model.WXPoster, holder.posterView, 330, 200, 750f);
        } else {
            holder.posterView.setImageBitmap(null);
        }

        //设置活动金额
        price = TextUtil.StringToCurrency(model.InvestAmount + "");
        // The ¥ prefix shifts every character of the formatted price one place right, and the size
        // ranges passed below count from this combined string.
        priceWithSymbol = "¥"+price;
        // The first character, the ¥, is scaled by 0.778 and the last three by 0.667; if price
        // were "1,000.00", the combined string has 9 characters, so range 6 to 9 covers ".00".
        holder.priceView.setText(TextUtil.getTwoSizeString(priceWithSymbol, 0, 1, 0.778f, priceWithSymbol.length() - 3, priceWithSymbol.length(), 0.667f));

        holder.titleView.setText(model.ActivityName);
        holder.contentView.setText(model.ActityDesc);
        return convertView;
    }

    class HomePageListViewHolder {
        ImageView posterView;
        TextView titleView;
        TextView contentView;
        ImageView iconView;
        TextView priceView;

        public HomePageListViewHolder(View view) {
            posterView = (ImageView) view.findViewById(R.id.img_goods);
            ViewParamsSetUtil.setViewParams(posterView, 330, 200, true, 750f);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            // The width is measured from a fixed sample string with the title's own paint, only
            // once, so every card's title gets the same width whatever the name's length.
            if (titleWidth == 0) {
                titleWidth = (int) titleView.getPaint().measureText("活动名称活动名称…");
            }
            ViewParamsSetUtil.setViewHandW_lin(titleView, 0, titleWidth);

            contentView = (TextView) view.findViewById(R.id.tv_content);

            iconView = (ImageView) view.findViewById(R.id.img);
            ViewParamsSetUtil.setViewParams(iconView, 29, 32, true, 750f);

            priceView = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
