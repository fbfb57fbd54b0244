/*
 * Shows personal-information rows as pairs of strings, with leftStr in the left text view and
 * rightStr in the right one. Rows are recycled through the holder in the view's tag, and each bind
 * overwrites both texts.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.TwoStringBean;

import java.util.List;

/**
 * 我的 -> 个人信息
 */
public class UserInformationAdapter extends MyBaseAdapter<TwoStringBean> {

    public UserInformationAdapter(List<TwoStringBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInformationViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_userinformation, null);
            holder = new UserInformationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserInformationViewHolder) convertView.getTag();
        }
        // model is an inherited field reassigned on every bind, so it holds the current pair only
        // during this call.
        model = lists.get(position);
        holder.leftView.setText(model.leftStr);
        holder.rightView.setText(model.rightStr);
        return convertView;
    }

    class UserInformationViewHolder {
        TextView leftView, rightView;

        public UserInformationViewHolder(View view) {
            leftView = (TextView) view.findViewById(R.id.tv_left);
            rightView = (TextView) view.findViewById(R.id.tv_right);
        }
    }
}
