/*
 * A bottom-anchored numeric keypad that collects a fixed count of digits into an int array, with
 * -1 marking an empty slot. Digit keys call inputDigit and the delete key calls deleteDigit. Both
 * move the shared position cursor and then report the whole array to the ArrayListener. Filling
 * the last slot closes the keypad. The array and cursor are kept across show and dismiss.
 */
package com.priberen.xintoumama.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.callback.ArrayListener;

public class NumberKeyboardDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    private ArrayListener listener;
    /**
     * 输入位数
     */
    private int passwordLength = 6;
    /**
     * 当前输入位置，到最后一位之后再次点击数字键不生效
     */
    private int position = 0;
    /**
     * One slot per digit, filled from index 0 upward; deleteDigit relies on -1 to decide whether
     * to step back.
     */
    private int[] digits;

    public NumberKeyboardDialog(Activity activity, ArrayListener listener) {
        this.activity = activity;
        this.listener = listener;
        initView();
        digits = new int[passwordLength];
        for (int i = 0; i < passwordLength; i++) {
            digits[i] = -1;
        }
    }

    /**
     * passwordLength is the slot count. It should be at least 1, because deleteDigit indexes
     * digits[position].
     */
    public NumberKeyboardDialog(Activity activity, ArrayListener listener, int passwordLength) {
        this.activity = activity;
        this.passwordLength = passwordLength;
        this.listener = listener;
        initView();
        digits = new int[passwordLength];
        for (int i = 0; i < passwordLength; i++) {
            digits[i] = -1;
        }
    }

    private void initView() {
        dialog = new Dialog(activity, R.style.toast_dialogstyle);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_keyboard, null);
        int[] ids = new int[]{R.id.tv_number0, R.id.tv_number1, R.id.tv_number2, R.id.tv_number3, R.id.tv_number4, R.id.tv_number5, R.id.tv_number6, R.id.tv_number7, R.id.tv_number8, R.id.tv_number9};
        TextView[] numberViews = new TextView[10];
        for (int i = 0; i < 10; i++) {
            numberViews[i] = (TextView) view.findViewById(ids[i]);
            // Each key carries its digit as its tag, so key 7 sends 7 to inputDigit.
            numberViews[i].setTag(i);
            numberViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputDigit((Integer) v.getTag());
                }
            });
        }
        view.findViewById(R.id.rel_close).setOnClickListener(this);
        view.findViewById(R.id.fra_delete).setOnClickListener(this);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppController.screenWidth;
        window.setAttributes(lp);
    }

    public void show() {
        if (!activity.isFinishing() && dialog != null) {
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
            case R.id.rel_close:
                dismiss();
                break;
            case R.id.fra_delete:
                deleteDigit();
                break;
        }
    }

    /**
     * 输入数字
     *
     * @param number 输入的数字
     */
    private void inputDigit(int number) {
        // With the default length 6 and an empty array, six taps fill indices 0 to 5. The sixth
        // tap moves position to 6, which is pulled back to 5, and the keypad closes. Further taps
        // find digits[5] filled, write nothing and close it again.
        if (position <= passwordLength - 1 && digits[position] == -1) {
            digits[position] = number;
        }
        position++;
        if (position == passwordLength) {//最后一位之后数字键盘无效
            position = passwordLength - 1;
            dismiss();
        }
        if (listener != null) {
            // The field array itself is passed on each call, not a copy.
            listener.onArray(digits);
        }
    }

    /**
     * 删除数字
     */
    private void deleteDigit() {
        // If the cursor's slot is empty, the previous slot is cleared instead. After two digits
        // position is 2, so it steps to 1 and clears digits[1]. After a full entry position is 5
        // and digits[5] is set, so that slot is cleared in place. A step to -1 is clamped back to
        // 0.
        if (digits[position] == -1) {
            position--;
        }
        if (position < 0) {
            position = 0;
        }
        digits[position] = -1;
        if (listener != null) {
            listener.onArray(digits);
        }
    }
}
