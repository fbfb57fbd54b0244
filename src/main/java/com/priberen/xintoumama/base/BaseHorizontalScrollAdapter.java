/*
 * List adapter for a table that keeps several tabs' data at once and shows one tab at a time.
 * setTab changes currentTab and refreshes, and getCount, getItem and getView all read the arrays
 * at that index. Each row is a horizontal LinearLayout with one fixed-size TextView cell per
 * column of the current tab, and the cells are kept in the row's tag. The setDataTab method for
 * that tab then fills them; only tabs 0 to 2 are dispatched.
 */
package com.priberen.xintoumama.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.util.ScreenUtils;

import java.util.List;

/**
 * 可横向滚动的表格列表适配器<br/>
 * 每个Tab有自己的列数和数据，每行由当前Tab列数个单元格组成，子类在setDataTab0/1/2中填充单元格
 */
public class BaseHorizontalScrollAdapter extends BaseAdapter {
    private Context context;
    // 各Tab的列数
    private int[] columnsPerTab;
    // 各Tab的数据
    private List<Object>[] dataPerTab;
    // 当前Tab
    private int currentTab;

    /**
     * Both arrays are indexed by tab and need an entry for every tab passed to setTab. A null data
     * list for a tab just yields an empty table through getCount.
     */
    public BaseHorizontalScrollAdapter(Context context, int[] columnsPerTab, List<Object>[] dataPerTab) {
        this.context = context;
        this.columnsPerTab = columnsPerTab;
        this.dataPerTab = dataPerTab;
    }

    /**
     * 切换Tab并刷新列表
     */
    public void setTab(int tab) {
        // The tab must be a valid index into both arrays; currentTab starts at 0.
        currentTab = tab;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        List<Object> list = dataPerTab[currentTab];
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the current tab's list, so positions always refer to the tab being shown.
        return dataPerTab[currentTab].get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int columns = columnsPerTab[currentTab];
        TextView[] cells;
        // 切换Tab后列数可能不同，列数一致时才复用
        if (convertView != null && convertView.getTag() instanceof TextView[]
                && ((TextView[]) convertView.getTag()).length == columns) {
            // The tagged cell array is reused only when its length matches the current column
            // count; otherwise a new row is built.
            cells = (TextView[]) convertView.getTag();
        } else {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            cells = new TextView[columns];
            for (int i = 0; i < columns; i++) {
                cells[i] = getTextView();
                row.addView(cells[i]);
            }
            row.setTag(cells);
            convertView = row;
        }
        // Reused cells keep their old text unless the setDataTab method overwrites it.
        Object item = getItem(position);
        switch (currentTab) {
            case 0:
                setDataTab0(cells, item);
                break;
            case 1:
                setDataTab1(cells, item);
                break;
            case 2:
                setDataTab2(cells, item);
                break;
            // Tabs above 2 get rows of blank cells.
            default:
                break;
        }
        return convertView;
    }

    /**
     * 创建一个表格单元格，表头和数据行共用
     */
    public TextView getTextView() {
        TextView textView = new TextView(context);
        // Each cell is a quarter of the screen width and 40dp high. A row with more than four
        // columns is therefore wider than the screen: six columns need 1.5 screen widths.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                AppController.screenWidth / 4, ScreenUtils.dip2px(context, 40));
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setSingleLine(true);
        // Long text is cut to one line, with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * 填充Tab0的一行，子类按需重写
     */
    public void setDataTab0(TextView[] textViews, Object item) {
    }

    /**
     * 填充Tab1的一行，子类按需重写
     */
    public void setDataTab1(TextView[] textViews, Object item) {
    }

    /**
     * 填充Tab2的一行，子类按需重写
     */
    public void setDataTab2(TextView[] textViews, Object item) {
    }
}
