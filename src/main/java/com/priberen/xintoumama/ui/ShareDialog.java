/*
 * A bottom sheet of share targets backed by a ShareHelper built from the same activity. share
 * hands the link, image path, text, title and logo flag to the helper. Each target button then
 * calls the matching helper method, so share should be called before a target is tapped. Target
 * taps leave the sheet open; only cancel or dismiss closes it.
 */
package com.priberen.xintoumama.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.manage.ShareHelper;

public class ShareDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    private ShareHelper shareHelper;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        shareHelper = new ShareHelper(activity);
        initDialog();
    }

    /**
     * 设置分享内容
     *
     * @param imagePath 图片的存放路径
     */
    public void share(String url, String imagePath, String content, String title, boolean defaultLogo) {
        // Only stores the content in the helper; nothing is sent until a target button is tapped.
        shareHelper.setShareImagePath(url, imagePath, content, title, defaultLogo);
    }

    private void initDialog() {
        dialog = new Dialog(activity, R.style.m_selectdialogstyle);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_threeshare, null);
        dialog.setContentView(view);
        view.findViewById(R.id.weixin).setOnClickListener(this);
        view.findViewById(R.id.weixin_frends).setOnClickListener(this);
        view.findViewById(R.id.qq).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppController.screenWidth;
        window.setAttributes(lp);
    }

    public void show() {
        // The constructor already builds the dialog, so this branch only guards a null field.
        if (dialog == null) {
            initDialog();
        }
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three target ids maps to one ShareHelper call; the cancel id only dismisses.
        switch (v.getId()) {
            case R.id.qq:
                shareHelper.shareLinkToQq();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.weixin:
                shareHelper.shareLinkToWeixin();
                break;
            case R.id.weixin_frends:
                shareHelper.shareLinkToWeixinCircle();
                break;
        }
    }
}
