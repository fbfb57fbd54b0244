/*
 * Supplies a ViewPager with one guide page per drawable resource id, decoding each image through
 * SaveUtil and sizing it by position. The first page, the middle pages and the last page each get
 * their own image dimensions. Only the last page shows the proceed button, which starts
 * LoginActivity and finishes the hosting activity. Pages are built fresh in instantiateItem and
 * removed in destroyItem.
 */
package com.priberen.xintoumama.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.activity.LoginActivity;
import com.priberen.xintoumama.util.SaveUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页viewpager的适配器
 */
public class WelcomePageAdapter extends PagerAdapter {

    private List<View> pageViews;
    private List<Integer> resourceIds;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Set only by getCount, so the last-page check in instantiateItem relies on getCount having
     * run first, as ViewPager does before creating pages.
     */
    private int count;

    public WelcomePageAdapter(Activity activity, List<Integer> resourceIds) {
        this.resourceIds = resourceIds;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        pageViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        count = resourceIds.size();
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.adapter_welcomepage, null); // 导入每一个页面的布局
        ImageView proceedButton = (ImageView) view.findViewById(R.id.btnProceed);
        ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);
        // Each page's image is decoded anew every time the page is instantiated.
        mImageView.setImageDrawable(SaveUtil.decodeLargeResourceImage(activity.getResources(), resourceIds.get(position)));

        // With three resources count is 3: page 2 gets the button, page 0 the first-page size and
        // page 1 the middle size; with a single resource page 0 takes this last-page branch.
        if (position == count - 1) {
            ViewParamsSetUtil.setViewParams(proceedButton, 367, 81, 750f);
            ViewParamsSetUtil.setViewParams(mImageView, 438, 191, 750f);

            proceedButton.setImageDrawable(SaveUtil.decodeLargeResourceImage(activity.getResources(), R.drawable.splashscreen_btn));
            proceedButton.setVisibility(View.VISIBLE);
            proceedButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    // Finishing the hosting activity keeps the back key from returning to the
                    // guide after login opens.
                    activity.finish();
                }
            });
        } else {
            proceedButton.setVisibility(View.GONE);
            // Clearing the drawable on hidden buttons leaves the decoded button image held only by
            // the last page.
            proceedButton.setImageDrawable(null);

            if (position == 0) {
                ViewParamsSetUtil.setViewParams(mImageView, 637, 191, 750f);
            }else {
                ViewParamsSetUtil.setViewParams(mImageView, 625, 191, 750f);
            }
        }
        // The page is inserted at index 0 of the container, and the same view is returned as the
        // page key.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a plain identity check
        // matches a page to its view.
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across recreation, so pages are rebuilt from
        // resourceIds.
        return null;
    }
}
