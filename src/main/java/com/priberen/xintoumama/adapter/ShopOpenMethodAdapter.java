/*
 * Lists shop-opening options, each with its name and a check icon reflecting the item's isSelect
 * flag. The adapter only displays selection and never changes isSelect itself. Rows are recycled
 * through the holder in the view's tag.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.IndustryBean;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.List;

/**
 * 开店方式
 */

public class ShopOpenMethodAdapter extends MyBaseAdapter<IndustryBean> {

    public ShopOpenMethodAdapter(List<IndustryBean> lists, Context context) {
        super(lists, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopOpenMethodViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_shopopenmethod, null);
            holder = new ShopOpenMethodViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopOpenMethodViewHolder) convertView.getTag();
        }
        model = lists.get(position);
        holder.nameView.setText(model.name);
        // Both branches set an image so a recycled row never keeps the previous item's check
        // state.
        if (model.isSelect) {
            holder.stateView.setImageResource(R.drawable.gou_ok);
        } else {
            holder.stateView.setImageResource(R.drawable.gou_no);
        }
        return convertView;
    }

    class ShopOpenMethodViewHolder {
        TextView nameView;
        ImageView stateView;

        public ShopOpenMethodViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            stateView = (ImageView) view.findViewById(R.id.img_state);
            // The check icon is sized once per holder, not on every bind.
            ViewParamsSetUtil.setViewParams(stateView, 46, 46, false, 750f);
        }
    }
}
