/*
 * Lets the user tick items of an IndustryBean list received in the intent, with the title chosen
 * by type (1 for industry, otherwise merchant property). The ListView's check state is seeded from
 * each item's isSelect and copied back into isSelect on every tap, and the confirm button returns
 * the whole list with RESULT_OK once at least one item is checked.
 */
package com.priberen.xintoumama.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.BusinessPropertyAdapter;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.bean.IndustryBean;
import com.priberen.xintoumama.manage.TitleBarManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所属行业(type 1)、商户属性(type 2)选择（可多选），返回整个list及其isSelect
 */
public class BusinessPropertyActivity extends BaseActivity implements View.OnClickListener {

	private List<IndustryBean> list;
	private ListView listView;
	private BusinessPropertyAdapter adapter;
	private TextView hintText;
	private int type;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businessproperty);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		TitleBarManager.initTitleBar(this, type == 1 ? "所属行业" : "商户属性", this);

		// Cast to ArrayList, so the caller must send an ArrayList; the same object is later put
		// back into the result as Serializable.
		list = (ArrayList<IndustryBean>) intent.getSerializableExtra("list");
		listView = (ListView) findViewById(R.id.mListView);
		adapter = new BusinessPropertyAdapter(list, this);
		listView.setAdapter(adapter);
		// 多选列表的勾选状态显示已选的项
		for (int i = 0; i < adapter.getCount(); i++) {
			listView.setItemChecked(i, adapter.getItem(i).isSelect);
		}
		hintText = (TextView) findViewById(R.id.tv_hit);
		findViewById(R.id.tv_sure).setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In a choice-mode ListView the check state is already toggled when this runs, so
				// isSelect follows the tick just made; unticking clears isSelect but leaves the
				// hint text as it is.
				list.get(position).isSelect = listView.isItemChecked(position);
				if (list.get(position).isSelect) {
					hintText.setText("");
				}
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
				// Counts the ListView's checked items rather than the isSelect flags; the seeding
				// loop and the click handler keep the two equal.
				if (listView.getCheckedItemCount() == 0) {
					hintText.setText(type == 1 ? "请选择所属行业" : "请选择商户属性");
				} else {
					Intent intent = new Intent();
					intent.putExtra("list", (Serializable) list);
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overrideTransition(1);
		super.onBackPressed();
	}

}
