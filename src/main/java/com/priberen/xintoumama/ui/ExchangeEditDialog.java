/*
 * Shows a dialog with a title, a left label, an optional right label, an amount field and a
 * confirm button, and hands the trimmed amount text to a TextListener. The constructor builds the
 * views once through initView. show fills the texts, toggles the right label and the hint, and
 * sets the divider's top margin before showing. Confirm dismisses first and then calls the
 * listener, so the optional dismiss listener runs on confirm as well as on outside taps.
 */
package com.priberen.xintoumama.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.callback.TextListener;
import com.priberen.xintoumama.util.ScreenUtils;
import com.priberen.xintoumama.util.SharedPreferencesUtil;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

public class ExchangeEditDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 左侧文字
     */
    private TextView leftView;
    /**
     * 金额数目
     */
    private TextView amountView;
    /**
     * 右侧文字
     */
    private TextView rightView;
    /**
     * 提示语
     */
    private TextView hitView;
    private View dividerView;
    /**
     * 是否隐藏了右侧文字
     */
    private boolean rightHidden;
    /**
     * 回调事件
     */
    private TextListener callback;
    /**
     * dialog消失事件回调
     */
    private DialogInterface.OnDismissListener dismissListener;

    public ExchangeEditDialog(Activity activity, TextListener callback, DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.callback = callback;
        this.dismissListener = dismissListener;
        initView();
    }

    private void initView() {
        // Outside taps cancel the dialog, which closes it without calling the TextListener.
        dialog = new Dialog(activity, R.style.m_selectdialogstyle);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exchangeedit, null);
        dialog.setContentView(view);
        // The dismiss listener is optional; with null, dismissal has no outer callback.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        titleView = (TextView) view.findViewById(R.id.tv_title);
        leftView = (TextView) view.findViewById(R.id.tv_left);
        amountView = (TextView) view.findViewById(R.id.ed_Amount);
        rightView = (TextView) view.findViewById(R.id.tv_right);
        hitView = (TextView) view.findViewById(R.id.tv_hit);
        dividerView = view.findViewById(R.id.v_lin);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        ViewParamsSetUtil.setDialogPosition(dialog);
    }

    /**
     * 显示dialog
     *
     * @param leftText  左侧文字
     * @param rightText 右侧文字，为空时隐藏
     */
    public void show(String title, String leftText, String rightText) {
        if (dialog == null) {
            initView();
        }
        titleView.setText(title);
        leftView.setText(leftText);
        // The divider's params are edited in place and set back below; the cast holds only while
        // the divider's parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
        // Three cases. Empty right text hides the right label and gives a 20 dip margin. Right
        // text with user identity 4 hides the hint and gives 20 dip. Any other identity shows the
        // hint with 10 dip. In the first case the hint keeps whatever visibility an earlier call
        // gave it.
        if (TextUtil.isEmpty(rightText)) {
            rightView.setVisibility(View.GONE);
            rightHidden = true;
            params.topMargin = ScreenUtils.dip2px(activity, 20f);
        } else {
            rightHidden = false;
            rightView.setVisibility(View.VISIBLE);
            rightView.setText(rightText);
            if (SharedPreferencesUtil.GetUserIdentity(activity) == 4) {//身份为4时隐藏底部提示语
                hitView.setVisibility(View.GONE);
                params.topMargin = ScreenUtils.dip2px(activity, 20f);
            } else {
                hitView.setVisibility(View.VISIBLE);
                params.topMargin = ScreenUtils.dip2px(activity, 10f);
            }
        }
        dividerView.setLayoutParams(params);
        // On a finishing activity the texts are still set but the dialog is not shown.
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
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The listener runs with the dialog already closed; trimming turns blank input
                // into an empty string.
                dismiss();
                if (callback != null) {
                    callback.onText(amountView.getText().toString().trim());
                }
                break;
            default:
                break;

        }
    }
}
