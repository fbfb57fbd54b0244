/*
 * Lists the shop-opening options passed in as the "list" extra and lets the user toggle any number
 * of them. Tapping a row flips its isSelect flag and redraws. The footer's confirm button requires
 * at least one selected item, then returns the same list with result code 106 and closes. Backing
 * out without confirming sets no result here.
 */
package com.priberen.xintoumama.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.ShopOpenMethodAdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.IndustryBean;
import com.priberen.xintoumama.manage.TitleBarManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ShopOpenMethodActivity是一个用来展示进行开店的方式供用户选择（可多选）
 * 的Activity
 */

public class ShopOpenMethodActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_CHOICE_DATE = "CHOICE_DATE";

	private List<IndustryBean> list;
	private ListView listView;
	private ShopOpenMethodAdapter adapter;

	private TextView hintText;

	private String choiceDate;

	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopopenmethod);
		context = this;
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		Intent intent = getIntent();
		choiceDate = intent.getStringExtra(EXTRA_CHOICE_DATE);

		TitleBarManager.initTitleBar(this, "开店方式", this);

		// The adapter, the click handler and the returned result all share this one list object,
		// so the toggles made here are exactly what gets returned.
		list = (ArrayList<IndustryBean>) intent.getSerializableExtra("list");
		listView = (ListView) findViewById(R.id.mListView);
		adapter = new ShopOpenMethodAdapter(list, this);
		listView.setAdapter(adapter);
		View footView = LayoutInflater.from(this).inflate(R.layout.footview_shopopenmethod, null);
		footView.findViewById(R.id.tv_sure).setOnClickListener(this);
		hintText = (TextView) footView.findViewById(R.id.tv_hit);
		// The footer is added as not selectable, so it takes no item clicks, and every position
		// that reaches the item listener is a valid index into list.
		listView.addFooterView(footView, null, false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				list.get(position).isSelect = !list.get(position).isSelect;
				if (list.get(position).isSelect) {
					// Selecting an item clears the "please choose" hint; deselecting leaves the
					// hint as it is.
					hintText.setText("");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fra_barBack:		// 标题栏返回
				onBackPressed();
				break;

			case R.id.tv_sure:
				if (!hasSelection()) {
					hintText.setText("请选择开店方式");
				} else {
					Intent intent = new Intent();
					intent.putExtra("list", (Serializable) list);
					// The result is set before onBackPressed finishes the activity, so the caller
					// receives 106 and the list.
					setResult(106, intent);
					onBackPressed();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 判断是否有选择开店方式
	 */
	private boolean hasSelection() {
		// Stops at the first selected item; an empty list gives false, so the hint is shown.
		boolean containsSelected = false;
		for (int index = 0; index < list.size(); index++) {
			if (list.get(index).isSelect) {
				containsSelected = true;
				break;
			}
		}
		return containsSelected;
	}

	@Override
	public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}

}
