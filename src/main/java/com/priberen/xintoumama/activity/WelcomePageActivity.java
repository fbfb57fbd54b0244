/*
 * Shows a swipeable guide made of three drawables, guide_1 to guide_3 in that order, by handing
 * the list to WelcomePageAdapter on a ViewPager. Nothing else is set up here; everything about the
 * pages is left to the adapter.
 */
package com.priberen.xintoumama.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.adapter.WelcomePageAdapter;
import com.priberen.xintoumama.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动时显示，最后一页的按钮进入登录
 */
public class WelcomePageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomepage);
        List<Integer> resourceIds = new ArrayList<>();
        resourceIds.add(R.drawable.guide_1);
        resourceIds.add(R.drawable.guide_2);
        resourceIds.add(R.drawable.guide_3);
        ViewPager viewPager = (ViewPager) findViewById(R.id.mViewPager);
        viewPager.setAdapter(new WelcomePageAdapter(this, resourceIds));
    }
}
