/*
 * Fills a list of activity-detail rows, each showing a title plus either a text body or a remotely
 * loaded image with a progress spinner. getView reuses rows through a holder kept in the view's
 * tag. It pads every row on the left, top and right, and adds bottom padding only to the last row.
 * It also stamps the row position onto the image view. Tapping an image turns its drawing cache
 * into a Bitmap and hands it, with that position, to the BitmapListener given at construction.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.MyBaseAdapter;
import com.priberen.xintoumama.bean.ActionDetailsBean;
import com.priberen.xintoumama.callback.BitmapListener;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.ScreenUtils;

import java.util.List;

/**
 * 活动详情
 */
public class ActionDetailsAdapter extends MyBaseAdapter<ActionDetailsBean> {

    /**
     * 15dp converted to pixels once, used both for row padding and to narrow the image load width.
     */
    private int pad_15;
    private BitmapListener imageClickListener;
    /**
     * Item count taken once at construction, 0 when the list is null; getView compares positions
     * against size - 1 to find the last row.
     */
    private int size;

    public ActionDetailsAdapter(List<ActionDetailsBean> lists, Context context, BitmapListener imageClickListener) {
        super(lists, context);
        this.imageClickListener = imageClickListener;
        pad_15 = ScreenUtils.dip2px(this.context, 15);
        size = lists == null ? 0 : lists.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionDetailsViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_actiondetails, null);
            holder = new ActionDetailsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ActionDetailsViewHolder) convertView.getTag();
        }

        // With 3 items size is 3, so only position 2 gets bottom padding; the padding is set on
        // every bind because recycled rows may come from either case.
        if (position == size - 1) {
            convertView.setPadding(pad_15, pad_15, pad_15, pad_15);
        } else {
            convertView.setPadding(pad_15, pad_15, pad_15, 0);
        }
        model = lists.get(position);
        holder.titleView.setText(model.title);
        if (model.isImg) {
            holder.contentView.setVisibility(View.GONE);
            holder.imageFrame.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // The target width is the screen width minus padding on both sides, e.g. a 1080 px
            // screen and 45 px padding give 990 px; the progress bar shown just above is passed
            // along with the image view.
            GlideLoadUtils.loadSignatureImageForW(model.img, holder.imageView, AppController.screenWidth - pad_15 * 2, holder.progressBar);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.imageFrame.setVisibility(View.GONE);
            holder.contentView.setText(model.content);
        }
        // The click listener is attached once per holder, so it learns which item was tapped only
        // from this tag, refreshed on every bind.
        holder.imageView.setTag(position);

        return convertView;
    }

    class ActionDetailsViewHolder {
        TextView titleView;
        TextView contentView;
        FrameLayout imageFrame;
        ImageView imageView;
        ProgressBar progressBar;

        public ActionDetailsViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            imageFrame = (FrameLayout) view.findViewById(R.id.fra_img);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            imageView = (ImageView) view.findViewById(R.id.img);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        ImageView img = (ImageView) v;
                        // The drawing cache is switched on only around the snapshot, so the view
                        // renders into a bitmap that createBitmap can read, and is switched off
                        // again afterwards.
                        img.setDrawingCacheEnabled(true);
                        imageClickListener.onBitmap(Bitmap.createBitmap(img.getDrawingCache()), (Integer) img.getTag());
                        img.setDrawingCacheEnabled(false);
                    }
                }
            });
        }
    }
}
