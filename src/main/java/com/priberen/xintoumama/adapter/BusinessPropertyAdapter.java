/*
 * Binds IndustryBean items to single-line rows showing each item's name. The row layout is
 * inflated only when no recycled view is offered, and the holder is kept in the view's tag so
 * later binds skip the findViewById lookups.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.IndustryBean;

import java.util.List;

/**
 * 行业(企业、工商)性质adapter
 */
public class BusinessPropertyAdapter extends MyBaseAdapter<IndustryBean> {

    public BusinessPropertyAdapter(List<IndustryBean> lists, Context context) {
        super(lists, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusinessPropertyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_businessproperty, null);
            holder = new BusinessPropertyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BusinessPropertyViewHolder) convertView.getTag();
        }
        // model is an inherited field reassigned on every bind, so it refers to the current row
        // only for the rest of this call.
        model = lists.get(position);
        holder.nameView.setText(model.name);
        return convertView;
    }

    class BusinessPropertyViewHolder {
        TextView nameView;

        public BusinessPropertyViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
