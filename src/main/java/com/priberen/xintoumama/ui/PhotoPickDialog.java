/*
 * A bottom sheet with two options and a cancel button. Option taps are reported to a
 * ProgressListener as 0 for the photo option and 1 for the album option. Building is lazy: the
 * first show calls initDialog, which builds and shows the dialog, and later calls just show it
 * again. Option taps leave the sheet open, so the caller dismisses it.
 */
package com.priberen.xintoumama.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.callback.ProgressListener;
import com.priberen.xintoumama.util.TextUtil;

public class PhotoPickDialog {
    /**
     * 选择可选项目：选择相册，选择拍摄，取消
     */
    private Dialog dialog;
    private BaseActivity activity;
    private ProgressListener listener;
    private String photoText;
    private String albumText;

    public PhotoPickDialog(BaseActivity activity, ProgressListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 修改选项文字
     *
     * @param photoText 拍照选项文字
     * @param albumText 相册选项文字
     */
    public void setTexts(String photoText, String albumText) {
        // The texts are applied only while initDialog builds the views, so they must be set before
        // the first show; later changes do not reach a built dialog.
        this.photoText = photoText;
        this.albumText = albumText;
    }

    public void show() {
        if (dialog != null) {
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else {
            // The first show builds and shows the dialog inside initDialog, so no second show is
            // needed here.
            initDialog();
        }
    }

    private void initDialog() {
        dialog = new Dialog(activity, R.style.m_selectdialogstyle);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_photo, null);
        TextView photoView = (TextView) view.findViewById(R.id.tv_photo);
        // A null or empty text keeps the label from the layout.
        if (!TextUtil.isEmpty(photoText)) {
            photoView.setText(photoText);
        }
        TextView album = (TextView) view.findViewById(R.id.tv_album);
        if (!TextUtil.isEmpty(albumText)) {
            album.setText(albumText);
        }
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets only the index; the dialog stays open.
                    listener.onProgress(0);
                }
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgress(1);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppController.screenWidth;
        window.setAttributes(lp);
        // Same finishing check as show, since the first show goes through here.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
