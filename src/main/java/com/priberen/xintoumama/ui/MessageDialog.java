/*
 * Builds and shows one- and two-button prompt dialogs over the given activity. Each show method
 * first calls a build method, which dismisses any showing dialog, creates a new Dialog and points
 * titleView, contentView, confirmButton and iconView (and, for two buttons, cancelButton) at the
 * new views. The show method then fills in the text and calls show(), and the icon variants reveal
 * the icon afterwards. Button taps reach onClick, which dismisses and reports to callback, unless
 * the caller supplies its own click listener. Setters and getters act on the most recently built
 * dialog.
 */
package com.priberen.xintoumama.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

/**
 * 通用提示Dialog
 */
public class MessageDialog implements View.OnClickListener {

    /**
     * Public, so a caller that passes its own click listener can compare v.getId() against them.
     */
    public final static int CANCEL_BUTTON_ID = R.id.tv_dialog_cancel;
    public final static int CONFIRM_BUTTON_ID = R.id.tv_dialog_confirm;
    private Dialog dialog;
    private TextView titleView, contentView, cancelButton, confirmButton;
    private ImageView iconView;

    private Activity activity;
    /**
     * Set apart from building, so it applies to whichever dialog is current, but only when onClick
     * handles the tap.
     */
    private DialogButtonListener callback;
    /**
     * 返回键监听
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back event is consumed. A repeated key event (repeat count above
            // zero) is passed on to the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置取消/确定按钮回调
     *
     */
    public void setCallback(DialogButtonListener callback) {
        this.callback = callback;
    }


    /**
     * 提示信息及确认button
     *
     * @param msg
     * @param dismissListener
     */
    public void showMessage(CharSequence msg,
                            DialogInterface.OnDismissListener dismissListener) {
        // The dismiss listener, when non-null, runs whenever this dialog closes, including through
        // the confirm button.
        showOneButtonDialog("确定", "提示", msg, dismissListener);
    }

    /**
     * 显示提示框，按钮+图标+信息
     *
     * @param status 成功 true；失败 false
     */
    public void showIconMessage(boolean status, CharSequence msg,
                                DialogInterface.OnDismissListener dismissListener) {
        // The icon is set after show() on views of the dialog just built, so it appears on the
        // dialog already on screen. The build leaves it hidden by default.
        showOneButtonDialog("确定", "提示", msg, dismissListener);
        if (status) {
            iconView.setImageResource(R.drawable.tishzq_28x28);
        } else {
            iconView.setImageResource(R.drawable.tishcw_28x28);
        }
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示提示框，按钮+图标+标题+信息
     *
     * @param status           成功 true；失败 false
     * @param message
     * @param dismissListener
     */
    public void showTitledIconMessage(boolean status, CharSequence title,
                                      CharSequence message,
                                      DialogInterface.OnDismissListener dismissListener) {
        // Same as showIconMessage, but with a caller-given title.
        showOneButtonDialog("确定", title, message, dismissListener);
        if (status) {
            iconView.setImageResource(R.drawable.tishzq_28x28);
        } else {
            iconView.setImageResource(R.drawable.tishcw_28x28);
        }
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示提示框，按钮文字+图标+标题+信息
     * status  成功 true；失败 false
     */
    public void showThreePartIconMessage(boolean status,CharSequence confirm,CharSequence title,
                                         CharSequence message,
                                         DialogInterface.OnDismissListener dismissListener) {
        // Same as showTitledIconMessage, but with caller-given button text.
        showOneButtonDialog(confirm, title, message, dismissListener);
        if (status) {
            iconView.setImageResource(R.drawable.tishzq_28x28);
        } else {
            iconView.setImageResource(R.drawable.tishcw_28x28);
        }
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * 创建双按钮提示框
     *
     * @param listener
     */
    @SuppressLint("InflateParams")
    public void buildTwoButtonDialog(View.OnClickListener listener) {
        // Closes the previous dialog before the field is replaced, as buildOneButtonDialog does.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity, R.style.m_dialogstyle);
        dialog.setCanceledOnTouchOutside(false);
        // A no-op placeholder. setOnDismissListener replaces it after the build.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        View dialog_layout = LayoutInflater.from(activity).inflate(
                R.layout.dialog_twobtn_white_layout, null);

        titleView = (TextView) dialog_layout
                .findViewById(R.id.tv_dialog_title);
        contentView = (TextView) dialog_layout
                .findViewById(R.id.tv_dialog_content);
        cancelButton = (TextView) dialog_layout
                .findViewById(R.id.tv_dialog_cancel);
        iconView = (ImageView) dialog_layout.findViewById(R.id.img);
        iconView.setVisibility(View.GONE);
        confirmButton = (TextView) dialog_layout
                .findViewById(R.id.tv_dialog_confirm);

        // With an outside listener, neither button dismisses the dialog or calls callback by
        // itself. The listener has to do both as needed.
        if (listener != null) {
            cancelButton.setOnClickListener(listener);
            confirmButton.setOnClickListener(listener);
        } else {
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
        }

        dialog.setContentView(dialog_layout);

        ViewParamsSetUtil.setDialogPosition(dialog);
    }


    /**
     * 提示信息及确认button和取消button
     */
    public void showTwoButtonDialog(CharSequence cancelBtn,
                                    CharSequence confirmBtn, CharSequence title, CharSequence message,
                                    View.OnClickListener listener) {
        // Text is set after the build and before show, so the dialog appears already filled.
        buildTwoButtonDialog(listener);
        titleView.setText(title);
        contentView.setText(message);
        confirmButton.setText(confirmBtn);
        cancelButton.setText(cancelBtn);
        show();
    }

    /**
     * 显示提示框，按钮+图标+信息
     *
     */
    public void showIconTwoButtonDialog(int id, CharSequence cancelBtn,
                                        CharSequence confirmBtn, CharSequence title, CharSequence message,
                                        View.OnClickListener listener) {
        showTwoButtonDialog(cancelBtn, confirmBtn, title, message, listener);
        this.iconView.setImageResource(id);
        this.iconView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示状态提示框，按钮+图标+信息
     *
     * @param status 成功 true；失败 false
     */
    public void showStatusTwoButtonDialog(boolean status,
                                          CharSequence cancelBtn, CharSequence confirmBtn, CharSequence title,
                                          CharSequence message, View.OnClickListener listener) {
        // status picks between the same two icons as the one-button variants.
        showTwoButtonDialog(cancelBtn, confirmBtn, title, message, listener);
        if (status) {
            iconView.setImageResource(R.drawable.tishzq_28x28);
        } else {
            iconView.setImageResource(R.drawable.tishcw_28x28);
        }
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示提示框，图像+按钮+信息
     *
     */
    public void showIconDialog(int id, CharSequence cancelBtn,
                               CharSequence confirmBtn, CharSequence title, CharSequence message,
                               View.OnClickListener listener) {
        // Behaves exactly like showIconTwoButtonDialog.
        showTwoButtonDialog(cancelBtn, confirmBtn, title, message, listener);
        this.iconView.setImageResource(id);
        this.iconView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取按钮，自定义参数 显示对话框
     *
     * @param btn_name        文字
     * @param titleTxt        页面标题
     * @param contentTxt
     * @param dismissListener
     */
    public void showOneButtonDialog(CharSequence btn_name,
                                    CharSequence titleTxt, CharSequence contentTxt,
                                    DialogInterface.OnDismissListener dismissListener) {
        // The build installs a no-op dismiss listener, which stays in place unless dismissListener
        // is non-null.
        buildOneButtonDialog();
        if (dismissListener != null)
            dialog.setOnDismissListener(dismissListener);
        titleView.setText(titleTxt);
        contentView.setText(contentTxt);
        confirmButton.setText(btn_name);
        show();
    }

    /**
     * 获取按钮（自定义点击事件）
     *
     * @param btn_name         文字
     * @param addlistener      按钮点击监听
     * @param titleTxt         页面标题
     * @param contentTxt       页面内容
     * @param dismissListener  未使用
     */
    public void showOneButtonDialogWithClick(CharSequence btn_name,
                                             CharSequence titleTxt, CharSequence contentTxt,
                                             DialogInterface.OnDismissListener dismissListener,
                                             View.OnClickListener addlistener) {

        // dismissListener is not applied here, so the new dialog keeps its no-op dismiss listener.
        buildOneButtonDialog();
        // Replacing this as the click listener means tapping confirm neither dismisses the dialog
        // nor calls callback. addlistener has to close the dialog itself.
        if (addlistener != null) {
            confirmButton.setOnClickListener(addlistener);
        }
        titleView.setText(titleTxt);
        contentView.setText(contentTxt);
        confirmButton.setText(btn_name);
        show();
    }

    /**
     * 建立一个button并monitor setOnClickListener
     */
    @SuppressLint("InflateParams")
    public void buildOneButtonDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity, R.style.m_dialogstyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        View dialog_layout = LayoutInflater.from(activity).inflate(
                R.layout.dialog_onebtn_white_layout, null);

        // cancelButton is not reassigned here. After a one-button build it still points at the
        // last two-button dialog's view, if there was one, and setButtonTexts then changes that
        // view.
        titleView = (TextView) dialog_layout.findViewById(R.id.tv_dialog_title);
        contentView = (TextView) dialog_layout
                .findViewById(R.id.tv_dialog_content);
        confirmButton = (TextView) dialog_layout
                .findViewById(R.id.tv_dialog_confirm);

        // Only confirm exists in this layout, and its tap goes to onClick's confirm case.
        confirmButton.setOnClickListener(this);
        iconView = (ImageView) dialog_layout.findViewById(R.id.img);
        iconView.setVisibility(View.GONE);
        dialog.setContentView(dialog_layout);
        ViewParamsSetUtil.setDialogPosition(dialog);
    }

    /**
     * Null-checked because no view exists until a build has run. The listener replaces onClick for
     * this dialog's confirm button only.
     */
    public void setConfirmClickListener(View.OnClickListener lisenter) {
        if (confirmButton != null)
            confirmButton.setOnClickListener(lisenter);
    }

    public void setTitleAndContent(CharSequence title, CharSequence content) {
        if (titleView != null)
            titleView.setText(title);
        if (contentView != null)
            contentView.setText(content);
    }


    public void setButtonTexts(CharSequence cancel, CharSequence confirm) {
        if (cancelButton != null)
            cancelButton.setText(cancel);
        if (confirmButton != null)
            confirmButton.setText(confirm);
    }

    public void setConfirmText(CharSequence content) {
        if (confirmButton != null) {
            confirmButton.setText(content);
        }
    }

    /**
     * dismiss
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /* 显示弹窗 */
    public void show() {
        // A dialog already on screen is not shown again, and nothing is shown over a finishing
        // activity. Exceptions from show are dropped.
        if (activity.isFinishing() || dialog == null || dialog.isShowing())
            return;
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消
            case R.id.tv_dialog_cancel:
                // Cancel dismisses only a showing dialog, while confirm goes through
                // dismissDialog, which also drops exceptions. In both cases the callback runs
                // after the dialog has closed, so it may build and show the next one.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            //确定
            case R.id.tv_dialog_confirm:
                dismissDialog();
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses whether or not the dialog is showing, and drops any exception the dismiss throws.
     */
    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    public boolean isShowing() {
        // False before any build.
        return dialog != null && dialog.isShowing();
    }

    /**
     * 设置点击外部是否取消，以及是否拦截返回键。
     */
    public void setCancelable(boolean isCanceledOnTouchOutside, boolean blockBackKey) {
        // blockBackKey true installs keyListener, which blocks back. false leaves whatever key
        // listener is already set. Both apply only to the current dialog.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            if (blockBackKey)
                dialog.setOnKeyListener(keyListener);
        }
    }

    /**
     * 回调
     */
    public interface DialogButtonListener {
        void onCancel();

        void onConfirm();
    }

    public Activity getActivity() {
        return activity;
    }

    public Dialog getDialog() {
        // This and the view getters return objects from the latest build, or null before one
        // exists.
        return dialog;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

}
