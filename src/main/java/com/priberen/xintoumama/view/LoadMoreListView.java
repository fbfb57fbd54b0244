/*
 * Extends ListView with a footer that shows a spinner and label while more rows load, and asks an
 * OnLoadMoreListener for more rows when scrolling reaches the end of the list. The list registers
 * itself as its own scroll listener and forwards each scroll event to any listener set through
 * setOnScrollListener, so outside code still receives them. Once onScroll starts a request, the
 * loading flag blocks further requests until the caller reports completion through finishLoadMore.
 */
package com.priberen.xintoumama.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberen.xintoumama.R;

/**
 *   ListView对OnScroll方法的封装
 *   在 Constructor 中添加 loadMore Footer
 *   并重写OnScrolledListener
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "LoadMoreListView";

    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;

    private RelativeLayout footerView;
    private TextView loadMoreLabel;
    private TextView loadMoreText;
    private ImageView loadMoreImage;
    private ProgressBar progressBar;
    private LayoutInflater inflater;

    /**
     * True from the moment onScroll starts a load until finishLoadMore is called; while it is set,
     * reaching the end of the list triggers no further request.
     */
    private boolean loading = false;
    private int scrollState;

    public LoadMoreListView(Context context) {
        super(context);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (RelativeLayout) inflater.inflate(
                R.layout.load_more_footer, this, false);

        loadMoreLabel = (TextView) footerView
                .findViewById(R.id.load_more_lab_view);
        progressBar = (ProgressBar) footerView
                .findViewById(R.id.load_more_progressBar);
        loadMoreText = (TextView) footerView
                .findViewById(R.id.load_more_text);
        loadMoreImage = (ImageView) footerView
                .findViewById(R.id.load_more_img);

        addFooterView(footerView);
        // Calls the superclass directly because the overridden setOnScrollListener below only
        // stores the listener and never registers it.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * **********************************
     * <p/>
     * AbsListView.OnScrollListener
     * <p/>
     * ***********************************
     **/

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        if (loadMoreListener != null) {
            // totalItemCount includes the footer, so when the count exceeds the visible rows by
            // exactly two, for example 8 visible of 10, the spinner and label are hidden and no
            // load starts.
            if ((visibleItemCount + 2) == totalItemCount) {
                progressBar.setVisibility(View.GONE);
                loadMoreLabel.setVisibility(View.GONE);
            } else {
                // True once the last visible row reaches the second-to-last item or goes beyond
                // it; with first 10, visible 11 and total 22, the check is 21 >= 21, so a load
                // starts.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                if (!loading && loadMore) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMoreLabel.setVisibility(View.VISIBLE);
                    loading = true;
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // state为0代表滚动停止，刷新可见的item
        if (scrollState == SCROLL_STATE_IDLE) {
            // When scrolling comes to rest, every visible row view is rebuilt and redrawn.
            view.invalidateViews();
        }

        this.scrollState = scrollState;

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Calling this directly neither sets the loading flag nor shows the spinner, so onScroll can
     * still start another load.
     */
    public void loadMore() {
        Log.d(TAG, "onLoadMore");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Must be called after each load, whether it succeeds or fails; otherwise loading stays true
     * and scrolling to the end never asks for more rows.
     */
    public void finishLoadMore() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        loadMoreLabel.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner with the given label text but leaves the loading flag unchanged.
     */
    public void showLoading(String text) {
        progressBar.setVisibility(View.VISIBLE);
        loadMoreLabel.setText(text);
        loadMoreLabel.setVisibility(View.VISIBLE);
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * 显示footer中间的文字
     *
     * @param text
     */
    public void showFooterText(String text) {
        loadMoreText.setText(text);
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreImage.setVisibility(View.VISIBLE);
        // Both footer text methods set the divider height to zero for the whole list, not just
        // around the footer.
        setDividerHeight(0);
    }

    /**
     * 隐藏footer中间的文字和图片
     */
    public void hideFooterText() {
        loadMoreText.setVisibility(View.GONE);
        loadMoreImage.setVisibility(View.GONE);
        setDividerHeight(0);
    }

    /**
     * 改变footer图片
     *
     * @param drawable
     */
    public void setLoadMoreImage(Drawable drawable) {
        loadMoreImage.setImageDrawable(drawable);
    }
}
