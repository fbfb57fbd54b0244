/*
 * Shows a modal spinner dialog and arms a timeout for it. showLoading first dismisses any earlier
 * dialog, then builds a new one, starts the rotation and calls showWithTimeout, which shows the
 * dialog and schedules a one-shot Timer task. When that task fires on the Timer thread it only
 * posts message 0 to timeoutHandler, and the UI work is done there. dismiss closes the dialog,
 * stops the animation and cancels both the task and any posted message, so a closed dialog never
 * times out later.
 */
package com.priberen.xintoumama.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.R;
import com.priberen.xintoumama.callback.ActionListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载Dialog
 * Spinning loading dialog. Ten seconds after it is shown it dismisses itself, toasts a network
 * message and calls the timeout listener.
 */
public class LoadingDialog {

	public Dialog dialog;
	private Activity activity;
	private ImageView loadingImage;
	private Animation rotateAnimation;

	private Timer timer;
	private TimerTask timeoutTask;
	private boolean timedOut;
	private ActionListener timeoutListener;

	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismissing before the listener runs tears down the dialog, animation and timer
			// first, so a listener that calls showLoading again starts clean.
			case 0:
				timedOut = true;
				// 提示超时
				Toast.makeText(AppController.getInstance(), "网络不给力！",
						Toast.LENGTH_SHORT).show();
				dismiss();
				if (timeoutListener != null) {
					timeoutListener.onAction();
				}
				break;
			}
		}
	};

	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// 拦截返回键
				return true;
			} else {
				return false;
			}
		}
	};

	public LoadingDialog(Activity activity) {
		this.activity = activity;
	}

	/* 显示dialog */
	@SuppressLint("InflateParams")
	public void showLoading() {
		// Clears any earlier dialog and its pending timeout before the fields are replaced.
		// Without it the old dialog would stay on screen and its timer would keep running.
		dismiss();
		timedOut = false;
		dialog = new Dialog(activity, R.style.cirle_dialogstyle);
		dialog.setCanceledOnTouchOutside(false);// 点击弹窗以外不取消
		dialog.setOnKeyListener(keyListener);// 按取消键不取消
		View dialog_layout = LayoutInflater.from(activity).inflate(
				R.layout.dialog_cirle_loading, null);
		dialog.setContentView(dialog_layout);
		loadingImage = (ImageView) dialog_layout.findViewById(R.id.img);// 打开转圈动画
		rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.cirle);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		loadingImage.startAnimation(rotateAnimation);
		showWithTimeout();
	}

	public void setOnTimeoutListener(ActionListener listener) {
		this.timeoutListener = listener;
	}

	private void createTimeoutTask() {
		timeoutTask = new TimerTask() {

			@Override
			public void run() {
				timeoutHandler.sendEmptyMessage(0);
			}
		};
	}

	private void startTimeout() {
		// cancelTimeout sets both fields to null, and neither a cancelled Timer nor an already
		// scheduled TimerTask can be scheduled again. Each show therefore creates fresh ones.
		if (timer == null)
			timer = new Timer();
		if (timeoutTask == null)
			createTimeoutTask();
		timer.schedule(timeoutTask, 10000L);
	}

	/**
	 * Acts only on the current dialog, and showLoading builds a new one. true installs
	 * keyListener, which blocks back. false removes it, leaving back to the dialog's default
	 * handling. A dialog closed by the user drops its pending timeout.
	 */
	public void setCancelable(boolean canceledOnTouchOutside,
			boolean blockBackKey) {
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			if (blockBackKey)
				dialog.setOnKeyListener(keyListener);
			else
				dialog.setOnKeyListener(null);
		}
	}

	/**
	 * 显示Dialog并开始超时计时
	 */
	public void showWithTimeout() {
		// Nothing is shown and no timeout is armed if the activity is finishing or showLoading has
		// not built a dialog yet.
		if (activity.isFinishing() || dialog == null)
			return;
		try {
			// If show throws, the exception is dropped and startTimeout is skipped, so no timeout
			// fires for that dialog.
			dialog.show();
			startTimeout();
		} catch (Exception e) {
		}
	}

	/* 隐藏dialog */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		// The animation and timeout are cleared even when the dialog was not showing.
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		cancelTimeout();
	}

	private void cancelTimeout() {
		// A timeout already posted but not yet handled is dropped too.
		timeoutHandler.removeMessages(0);
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/* 当前的dialog是否处于显示状态 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
	/* dialog的消失事件 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		if (dialog != null) {
			dialog.setOnDismissListener(onDismissListener);
		}
	}

}
