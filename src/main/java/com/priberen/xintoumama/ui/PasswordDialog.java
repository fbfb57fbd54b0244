/*
 * Collects a six-digit trade password. createDialog builds a fresh dialog and
 * NumberKeyboardDialog; it wires the close, forgot-password (which opens
 * PasswordVerificationActivity with type 0) and confirm actions, then sizes the window and shows
 * it. Each keyboard report goes through updatePasswordDisplay, which stores the array and masks
 * the filled slots. On confirm, isInputComplete both checks the stored digits and rebuilds
 * password, and only then is the password passed to the listener and the dialog closed.
 */
package com.priberen.xintoumama.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.activity.PasswordVerificationActivity;
import com.priberen.xintoumama.callback.ArrayListener;
import com.priberen.xintoumama.callback.TextListener;

/**
 * 密码Dialog
 * 用于交易密码输入
 * Six-slot trade password dialog. Digits come from NumberKeyboardDialog as an int array in
 * which -1 marks an empty slot.
 */
public class PasswordDialog {
	private Dialog dialog;
	private Activity activity;

	private TextView[] passwordBoxes;
	private NumberKeyboardDialog keyboard;

	private TextListener confirmListener;
	/**
	 * Rebuilt by every isInputComplete call, and holds a full password only when that call
	 * returned true.
	 */
	private String password;
	private final int passwordLength = 6;
	private int[] inputValues;

	public PasswordDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置确定按钮监听
	 * @param confirmListener
	 */
	public void setOnPasswordConfirmListener(
			TextListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void createDialog() {
		// The new keyboard starts empty, and so do the digits it reports.
		inputValues = null;
		dialog = new Dialog(activity, R.style.full_dialogstyle);
		dialog.setCanceledOnTouchOutside(false);
		// 获取UI
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_dealpassword, null);
		dialog.setContentView(view);
		// 关闭
		view.findViewById(R.id.img_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// 忘记密码
		view.findViewById(R.id.tv_forget).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								PasswordVerificationActivity.class);
						intent.putExtra("type", 0);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.trans_right_in,
								R.anim.trans_lift_out);
					}
				});
		// 显示密码
		passwordBoxes = new TextView[passwordLength];
		// Order matters: index i of the keyboard's array is drawn in the box with the i-th id
		// here.
		int[] passwordIds = { R.id.ed_password0, R.id.ed_password1,
				R.id.ed_password2, R.id.ed_password3, R.id.ed_password4,
				R.id.ed_password5 };
		for (int i = 0; i < passwordLength; i++) {
			passwordBoxes[i] = (TextView) view.findViewById(passwordIds[i]);
		}
		// 设置密码
		keyboard = new NumberKeyboardDialog(activity, new ArrayListener() {

			@Override
			public void onArray(int[] digits) {
				updatePasswordDisplay(digits);

			}
		});
		// 打开键盘
		view.findViewById(R.id.lin_ed).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// keyboard is replaced on every createDialog, so this opens the keyboard
						// built with this dialog.
						if (keyboard != null){
							keyboard.show();
						}
					}
				});

		// 确定
		view.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checked on each tap against the latest array the keyboard reported.
						if (isInputComplete()) {
							if (confirmListener != null)
								confirmListener.onText(password);
							// The listener runs before the dialog closes.
							dialog.dismiss();
						} else {
							Toast.makeText(activity, "请输入6位数的密码",
									Toast.LENGTH_LONG).show();
						}
					}
				});

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams attributes = window.getAttributes();
		// For example, a screenWidth of 1080 makes the window 864 wide. y is then -(1080 / 9 * 2)
		// = -240 by integer division, offsetting the window from the centre.
		attributes.width = (int) (AppController.screenWidth * 0.8);
		attributes.y = -AppController.screenWidth / 9 * 2;
		window.setAttributes(attributes);

		showDialog();
	}

	private void updatePasswordDisplay(int[] digits) {
		inputValues = digits;
		// An array of any other length is still stored, but it leaves the boxes unchanged, and
		// isInputComplete rejects it.
		if (inputValues != null && inputValues.length == passwordLength) {
			for (int i = 0; i < passwordLength; i++) {
				if (inputValues[i] != -1) {
					passwordBoxes[i].setText("●");
				} else {
					passwordBoxes[i].setText("");
				}
			}
		}
	}

	public void showDialog() {
		if (activity.isFinishing() || dialog == null || dialog.isShowing())
			return;
		try {
			dialog.show();
		} catch (Exception e) {

		}
	}

	private boolean isInputComplete() {
		boolean isCompleted = true;
		// Reset first, so a failed check never leaves an earlier full password behind, though a
		// partial one may remain.
		password = "";
		if (inputValues == null || inputValues.length != passwordLength) {
			isCompleted = false;
		} else {
			for (int i = 0; i < passwordLength; i++) {
				if (inputValues[i] == -1) {
					isCompleted = false;
					break;
				} else {
					// Appends each digit's decimal text, so {1,2,3,4,5,6} gives "123456". A -1 in
					// any slot stops the loop, and the method returns false.
					password += inputValues[i];
				}
			}
		}
		return isCompleted;
	}

}
