/*
 * Fills an activity's shared title bar: back button, title, and optionally a right image or right
 * text. Every variant calls initTitleBar first. One listener is attached to both the back button
 * and the right view, so it must tell clicks apart by view id. The ids must exist in the
 * activity's current layout.
 */
package com.priberen.xintoumama.manage;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

/**
 * 标题栏：返回键、标题、右侧图片或文字(布局 include_titlebar)
 */
public class TitleBarManager {

    /**
     * @param hideBack 是否隐藏返回键
     */
    public static void initTitleBar(Activity activity, String title, boolean hideBack, View.OnClickListener listener) {
        View back = activity.findViewById(R.id.fra_barBack);
        // GONE rather than INVISIBLE, so a hidden back button takes no space.
        back.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        back.setOnClickListener(listener);
        ((TextView) activity.findViewById(R.id.tv_barTitle)).setText(title);
    }

    public static void initTitleBar(Activity activity, String title, View.OnClickListener listener) {
        initTitleBar(activity, title, false, listener);
    }

    /**
     * 右侧显示图片，宽高为750设计稿上的尺寸
     */
    public static void initTitleBarWithRightImage(Activity activity, String title, boolean hideBack, int resId, int width,
                                                  int height, View.OnClickListener listener) {
        initTitleBar(activity, title, hideBack, listener);
        View right = activity.findViewById(R.id.fra_barRightImg);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
        ImageView image = (ImageView) activity.findViewById(R.id.img_barRight);
        image.setImageResource(resId);
        // 750f is the design width that width and height refer to. ViewParamsSetUtil applies them
        // as a fixed size and leaves a 0 dimension unchanged.
        ViewParamsSetUtil.setViewParams(image, width, height, 750f);
    }

    /**
     * 右侧显示文字
     */
    public static void initWithRightText(Activity activity, String title, boolean hideBack, String rightText,
                                         View.OnClickListener listener) {
        initTitleBar(activity, title, hideBack, listener);
        TextView right = (TextView) activity.findViewById(R.id.tv_barRight);
        right.setVisibility(View.VISIBLE);
        right.setText(rightText);
        right.setOnClickListener(listener);
    }
}
