/*
 * Reports a pixel scroll offset to RecyclerView. It remembers each item's laid-out height and adds
 * up the heights above the first visible item.
 */
package com.priberen.xintoumama.manage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 能算出真实滑动距离的LinearLayoutManager：记下每个位置排版时的高度，
 * 滑动距离 = 第一个可见项上面各项的高度之和 + 第一个可见项滑出顶部的部分
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {
    // 位置 -> 该项高度(含margin)
    private Map<Integer, Integer> heightMap = new HashMap<>();

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        super.layoutDecoratedWithMargins(child, left, top, right, bottom);
        // Here bottom - top includes margins and decorations. The height is stored per adapter
        // position on every layout, so the latest layout wins.
        heightMap.put(getPosition(child), bottom - top);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int firstPosition = findFirstVisibleItemPosition();
        View firstView = findViewByPosition(firstPosition);
        if (firstView == null) {
            return 0;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) firstView.getLayoutParams();
        // How far the first visible item's top, margin included, sits above the top padding.
        // Example: positions 0 and 1 recorded at 100 and 120, position 2 first with 30 px hidden:
        // 30 + 100 + 120 = 250. Positions never laid out add 0.
        int offset = getPaddingTop() - (getDecoratedTop(firstView) - params.topMargin);
        for (int i = 0; i < firstPosition; i++) {
            Integer height = heightMap.get(i);
            if (height != null) {
                offset += height;
            }
        }
        return offset;
    }
}
