package com.priberen.xintoumama.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sets a ListView's height to the sum of all its rows plus dividers, so the whole list is laid out
 * at once.
 */
public class ListViewUtil {
	/**
	 * 根据listview里面的item数目算listview的高度  设置Listview的高度
	 * @param mListView 需要设置高度的Listview
	 */
	public static void setListViewHeightBasedOnChildren(ListView mListView) {
		if (mListView == null) {
			return;
		}
		
		ListAdapter listAdapter = mListView.getAdapter();// 获取listview的适配器
		
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null as convertView builds a new row view for every item, so the cost grows
			// with the item count.
			View listItem = listAdapter.getView(i, null, mListView);
			// A spec of 0 is UNSPECIFIED in both directions, so each row reports the height it
			// wants with no width limit.
			listItem.measure(0, 0);  // 注意！！，计算子项view 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有row的高度
		}

		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// Dividers sit between rows only, hence count - 1 (none for an empty list). For example,
		// 3 rows of 100 px with a 2 px divider give 304 px.
		params.height = totalHeight + (mListView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));// listview.getDividerHeight()获取子项间分隔符占用的高度 

		mListView.setLayoutParams(params);
	} 


	/**
	 * 设置Listview完整显示所需的高度
	 * @param mListView 需要设置高度的Listview
	 * @return 设置的高度，mListView或其适配器为空时返回0
	 */
	public static int getListViewHeight(ListView mListView) { 
		if(mListView == null) 
			return 0;
		ListAdapter mListAdapter = mListView.getAdapter();
		/** 
		 * listview的适配器 
		 */ 
		if (mListAdapter == null){
			return 0;
		}
		int totalHeight = 0; 
		/** 
		 * 总高度 
		 */ 
		for (int i = 0; i < mListAdapter.getCount(); i++) {    
			// listAdapter.getCount()返回数据项的数目   
			View listItem = mListAdapter.getView(i, null, mListView); 
			/** 
			 * 获取listview的item项的View 
			 */ 
			listItem.measure(0, 0); 
			/** 
			 * 计算子项View 的宽高 
			 */ 
			totalHeight += listItem.getMeasuredHeight(); 
			/** 
			 * 统计所有子项的总高度 
			 */ 
		}  

		ViewGroup.LayoutParams params = mListView.getLayoutParams(); 
		/** 
		 * listview.getDividerHeight()获取子项间分隔符占用的高度 
		 * params.height最后得到整个ListView完整显示需要的高度 
		 */  
		params.height = totalHeight + (mListView.getDividerHeight() * Math.max(0, mListAdapter.getCount() - 1)); 
		/** 
		 * 将上面计算出的params值，设置为mListView的布局参数 
		 */ 
		mListView.setLayoutParams(params); 
		
		// Returns the same height that was written into the layout params.
		return params.height; 
	}
}
