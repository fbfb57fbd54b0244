/*
 * Shows a bottom bar of four tabs, each an icon inside a clickable layout, and colors the selected
 * tab's icon red while the other three are gray. The two-argument constructor inflates the layout,
 * sizes the icons and selects tab 0. Callers then register one shared click listener for all four
 * tabs and call setFooterTab whenever the selection changes.
 */
package com.priberen.xintoumama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

/**
 * 底部标签
 *
 */
public class FooterView extends LinearLayout {
    // imageview
    private ImageView pageImage;
    private ImageView exchangeImage;
    private ImageView giftImage;
    private ImageView myImage;
    // linearlayout
    private LinearLayout pageTab;
    private LinearLayout exchangeTab;
    private LinearLayout giftTab;
    private LinearLayout myTab;

    /**
     * Index of the selected tab, 0 to 3 for the page, exchange, gift and my tabs in that order; it
     * starts at 0, so the first tab is selected on creation.
     */
    private int currentTab;

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor inflates the layout and looks up the views; the other two leave every
     * view field null, so the tab and icon methods need a view built through this one, as when it
     * is inflated from XML.
     */
    public FooterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.footer_view_layout, this);
        pageImage = (ImageView) findViewById(R.id.img_page);
        exchangeImage = (ImageView) findViewById(R.id.img_exchange);
        giftImage = (ImageView) findViewById(R.id.img_gift);
        myImage = (ImageView) findViewById(R.id.img_my);

        ViewParamsSetUtil.setViewParams(pageImage, 50, 80, true, 750f);
        ViewParamsSetUtil.setViewParams(exchangeImage, 50, 80, true, 750f);
        ViewParamsSetUtil.setViewParams(giftImage, 50, 80, true, 750f);
        ViewParamsSetUtil.setViewParams(myImage, 50, 80, true, 750f);

        pageTab = (LinearLayout) findViewById(R.id.lin_page);
        exchangeTab = (LinearLayout) findViewById(R.id.lin_exchange);
        giftTab = (LinearLayout) findViewById(R.id.lin_gift);
        myTab = (LinearLayout) findViewById(R.id.lin_my);

        setFooterTab(currentTab);
    }

    public FooterView(Context context) {
        super(context);
    }

    /**
     * One listener serves all four tabs, so it must tell them apart by the clicked view's id.
     */
    public void setOnTabClickListener(View.OnClickListener listener) {
        pageTab.setOnClickListener(listener);
        exchangeTab.setOnClickListener(listener);
        giftTab.setOnClickListener(listener);
        myTab.setOnClickListener(listener);
    }

    public void setFooter(boolean pageSelected, boolean exchangeSelected, boolean giftSelected, boolean mySelected) {
        if (pageSelected) {
            pageImage.setImageResource(R.drawable.home_0_red);
        } else {
            pageImage.setImageResource(R.drawable.home_0_gray);
        }

        if (exchangeSelected) {
            exchangeImage.setImageResource(R.drawable.home_1_red);
        } else {
            exchangeImage.setImageResource(R.drawable.home_1_gray);
        }

        if (giftSelected) {
            giftImage.setImageResource(R.drawable.home_2_red);
        } else {
            giftImage.setImageResource(R.drawable.home_2_gray);
        }

        if (mySelected) {
            myImage.setImageResource(R.drawable.home_3_red);
        } else {
            myImage.setImageResource(R.drawable.home_3_gray);
        }
    }

    /**
     * Values other than 0 to 3 are stored in currentTab but leave every icon unchanged; for
     * example, 2 calls setFooter(false, false, true, false), which turns the gift icon red and the
     * other three gray.
     */
    public void setFooterTab(int tab) {
        this.currentTab = tab;
        if (tab == 0) {
            setFooter(true, false, false, false);
        } else if (tab == 1) {
            setFooter(false, true, false, false);
        } else if (tab == 2) {
            setFooter(false, false, true, false);
        } else if (tab == 3) {
            setFooter(false, false, false, true);
        }
    }
}
