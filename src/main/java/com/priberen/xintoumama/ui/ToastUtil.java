/*
 * Shows short messages in a custom centred toast, optionally with an icon. Each of the three
 * methods inflates a fresh copy of dialog_toast_meeting and fills its text and icon. It then puts
 * that view into the single shared Toast and shows it, so all messages go through one Toast
 * instance.
 */
package com.priberen.xintoumama.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priberen.xintoumama.R;

public class ToastUtil {
    /**
     * Created on the first call with the application context and reused afterwards. Each call swaps in
     * a new view and shows it again.
     */
    private static Toast toast;

    /**
     * 弹出信息的Toast
     *
     * @param context
     * @param text    提示语
     */
    @SuppressLint("InflateParams")
    public static void showToast(Context context, String text) {
        // The layout is inflated with the caller's context, but the toast is created with the
        // application context, which the static field can hold without tying it to an activity.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast_meeting, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        // This variant never shows an icon and uses the short duration; the two below use the long
        // one.
        imageView.setVisibility(View.GONE);
        textView.setText(text);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 弹出信息的Toast
     *
     * @param context
     * @param text    提示语
     * @param res     图标，为0时不显示
     */
    @SuppressLint("InflateParams")
    public static void showToastWithIcon(Context context, String text, int res) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast_meeting, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        // Zero hides the icon. Any other value is taken as a drawable resource id, and the icon
        // keeps the visibility the layout gives it.
        if (res == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(res);
        }
        textView.setText(text);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * 弹出信息的Toast
     *
     * @param context
     * @param text      提示语
     * @param isSuccess 是否成功
     */
    @SuppressLint("InflateParams")
    public static void showToastWithStatus(Context context, String text, boolean isSuccess) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast_meeting, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        // Success picks tishzq_28x28 and failure tishcw_28x28, so this variant always sets an
        // icon.
        if (isSuccess) {
            imageView.setImageResource(R.drawable.tishzq_28x28);
        } else {
            imageView.setImageResource(R.drawable.tishcw_28x28);
        }
        textView.setText(text);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

}
