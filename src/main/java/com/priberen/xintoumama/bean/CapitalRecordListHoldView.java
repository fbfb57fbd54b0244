/*
 * Holds the four title TextViews found in one row view, and shows or hides the fourth according to
 * the constructor flag.
 */
package com.priberen.xintoumama.bean;

import android.view.View;
import android.widget.TextView;

import com.priberen.xintoumama.R;

public class CapitalRecordListHoldView {

	public TextView tv_Title0, tv_Title1,tv_Title2,tv_Title3;

	public CapitalRecordListHoldView(View view, boolean isShowTitle3) {
		tv_Title0 = (TextView) view.findViewById(R.id.tv_Title0);
		tv_Title1 = (TextView) view.findViewById(R.id.tv_Title1);
		tv_Title2 = (TextView) view.findViewById(R.id.tv_Title2);
		tv_Title3 = (TextView) view.findViewById(R.id.tv_Title3);
		// GONE rather than INVISIBLE, so a hidden fourth column takes no layout space in the row.
		if(isShowTitle3)
		tv_Title3.setVisibility(View.VISIBLE);
		else
		tv_Title3.setVisibility(View.GONE);
	}
}
