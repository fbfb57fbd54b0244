/*
 * RecyclerView adapter that puts an optional single header view before a data list. headerCount is
 * 0 or 1, and every adapter position is shifted by it. getItemViewType, getItemCount and
 * onBindViewHolder use that shift to map adapter positions to list indexes, so subclasses only
 * ever see list indexes. Subclasses create and bind item holders, and the base attaches the click
 * listener on each bind.
 */
package com.priberen.xintoumama.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView适配器基类：可选的头部 + 数据列表
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * createItemViewHolder always receives TYPE_NORMAL (1); 0 is reserved for the header.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;

    protected List<T> lists;
    protected Context context;
    protected LayoutInflater inflater;
    // 纵向列表时头部占满宽度，横向时占满高度
    private boolean isVertical;
    private View headerView;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<T> lists, Context context, boolean isVertical) {
        this.lists = lists;
        this.context = context;
        this.isVertical = isVertical;
        inflater = LayoutInflater.from(context);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports the header as inserted at position 0, which shifts every item down by one.
        notifyItemInserted(0);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items; a header plus 5 items gives a count of 6.
        return headerCount() + (lists == null ? 0 : lists.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view instance is returned each time, with layout params set for the
            // scroll direction.
            headerView.setLayoutParams(isVertical
                    ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new HeaderViewHolder(headerView);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // With a header, adapter position 3 binds list index 2.
        final int index = position - headerCount();
        final T data = lists.get(index);
        bindItemView(holder, index, data);
        // A new listener is set on every bind. It captures the list index and item at bind time,
        // and reads onItemClickListener only at click time, so a listener set later still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(index, data);
                }
            }
        });
    }

    public abstract void bindItemView(RecyclerView.ViewHolder holder, int position, T data);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public interface OnItemClickListener {
        /**
         * Receives the list index without the header offset, and the item typed as Object.
         */
        void onItemClick(int position, Object data);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
