/*
 * A bottom sheet for entering or viewing a company name and an express number alongside the
 * recipient's name, phone and address. show fills it from a LogisticsInformationBean and switches
 * between a read-only mode and an empty, editable form. Submit checks both fields and then signals
 * the CancelListener. The caller reads the values through getCompanyName and getExpressNo and
 * closes the sheet with dismiss, since submit leaves it open. Focus changes recolour the line
 * under each field.
 */
package com.priberen.xintoumama.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.bean.LogisticsInformationBean;
import com.priberen.xintoumama.callback.CancelListener;
import com.priberen.xintoumama.util.TextUtil;

public class LogisticsInfoDialog implements View.OnClickListener, View.OnFocusChangeListener {
    private Dialog dialog;
    private Activity activity;
    private CancelListener listener;
    private TextView titleView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private EditText companyEdit;
    private EditText expressNoEdit;
    private View companyLine;
    private View expressNoLine;
    private TextView submitView;

    public LogisticsInfoDialog(Activity activity, CancelListener listener) {
        this.activity = activity;
        this.listener = listener;
        initView();
    }

    private void initView() {
        // KeyboardHideDialog hides the soft keyboard on taps outside the focused field; outside
        // taps do not close this dialog.
        dialog = new KeyboardHideDialog(activity, R.style.m_selectdialogstyle);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_logisticsinformation, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        phoneView = (TextView) view.findViewById(R.id.tv_phone);
        addressView = (TextView) view.findViewById(R.id.tv_address);
        companyEdit = (EditText) view.findViewById(R.id.ed_company);
        companyLine = view.findViewById(R.id.v_company);
        expressNoEdit = (EditText) view.findViewById(R.id.ed_companyNo);
        expressNoLine = view.findViewById(R.id.v_companyN0);
        submitView = (TextView) view.findViewById(R.id.tv_submit);
        companyEdit.setOnFocusChangeListener(this);
        expressNoEdit.setOnFocusChangeListener(this);
        submitView.setOnClickListener(this);
        view.findViewById(R.id.fra_delete).setOnClickListener(this);
        dialog.setContentView(view);
        // Window settings follow setContentView: the sheet sits at the bottom, animates with
        // AnimBottom and spans AppController.screenWidth.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppController.screenWidth;
        window.setAttributes(lp);
    }

    public void show(LogisticsInformationBean bean) {
        if (dialog == null) {
            initView();
        }
        nameView.setText(bean.Recipient);
        phoneView.setText(bean.RecipientPhone);
        addressView.setText(bean.RecipientAddress);
        // DeliveryStatus 1 shows the stored values locked and hides submit with INVISIBLE, which
        // keeps its space in the layout. Any other status clears both fields, so a reused dialog
        // starts blank.
        if (bean.DeliveryStatus == 1) {//1：只读，查看物流信息
            companyEdit.setEnabled(false);
            expressNoEdit.setEnabled(false);
            submitView.setVisibility(View.INVISIBLE);
            titleView.setText("\u67e5\u770b\u7269\u6d41\u4fe1\u606f");
            companyEdit.setText(bean.ExpressName);
            expressNoEdit.setText(bean.ExpressNo);
        } else {
            companyEdit.setEnabled(true);
            expressNoEdit.setEnabled(true);
            titleView.setText("\u586b\u5199\u7269\u6d41\u4fe1\u606f");
            submitView.setVisibility(View.VISIBLE);
            companyEdit.setText("");
            expressNoEdit.setText("");
        }
        // On a finishing activity the fields are filled but nothing is shown.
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
            case R.id.fra_delete:
                dismiss();
                break;
            case R.id.tv_submit:
                // Fields are checked in order after trimming, so whitespace-only input counts as
                // empty and only the first missing field gets a toast.
                if (TextUtil.isEmpty(companyEdit.getText().toString().trim())) {
                    ToastUtil.showToast(activity, "\u8bf7\u8f93\u5165\u7269\u6d41\u516c\u53f8");
                } else if (TextUtil.isEmpty(expressNoEdit.getText().toString().trim())) {
                    ToastUtil.showToast(activity, "\u8bf7\u8f93\u5165\u7269\u6d41\u5355\u53f7");
                } else {
                    // The listener is the only success signal; the dialog stays open and the
                    // values stay readable through the getters.
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                break;
        }
    }

    /**
     * Trimmed current text of the company field; in read-only mode this is the value taken from
     * the bean.
     */
    public String getCompanyName() {
        return companyEdit.getText().toString().trim();
    }

    public String getExpressNo() {
        return expressNoEdit.getText().toString().trim();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The switch is keyed on id because one listener serves both fields: the focused field's
        // line turns red_f6 and the unfocused one gray_line.
        switch (v.getId()) {
            case R.id.ed_company:
                if (hasFocus) {
                    companyLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_f6));
                } else {
                    companyLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_line));
                }
                break;
            case R.id.ed_companyNo:
                if (hasFocus) {
                    expressNoLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_f6));
                } else {
                    expressNoLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_line));
                }
                break;

            default:
                break;
        }
    }
}
