/*
 * Asks the user whether to install a new version, then downloads the package on a worker thread
 * and opens the system installer. Only the confirm button leads to download. That method shows a
 * progress dialog, streams the file into AppController.appDir and posts every UI change back
 * through a main-thread handler. On success the dialog closes and install opens the file; on an
 * IOException the dialog closes and a toast is shown. Cancelling a forced update exits the app.
 */
package com.priberen.xintoumama.manage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.bean.VersionDetails;
import com.priberen.xintoumama.callback.ProgressListener;
import com.priberen.xintoumama.ui.MessageDialog;
import com.priberen.xintoumama.ui.ToastUtil;
import com.priberen.xintoumama.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示更新说明，下载安装包并打开系统安装界面
 */
public class ApkUpdater {
    private Activity activity;
    private String downloadUrl;
    private VersionDetails versionDetails;
    private MessageDialog messageDialog;
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper so the worker thread can post dialog changes, since views may only
     * be touched on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 下载进度（0-100），在主线程更新进度条
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int value) {
            progressDialog.setProgress(value);
        }
    };

    public ApkUpdater(Activity activity, String downloadUrl, VersionDetails versionDetails) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.versionDetails = versionDetails;
    }

    /**
     * 显示更新提示，立即更新则开始下载；强制更新时取消即退出应用
     */
    public void startUpdate() {
        messageDialog = new MessageDialog(activity);
        messageDialog.showTwoButtonDialog("取消", "立即更新", "发现新版本", versionDetails.Description,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismissDialog();
                        // The other button only closes the dialog, unless the version is a forced
                        // update; then the app exits.
                        if (v.getId() == MessageDialog.CONFIRM_BUTTON_ID) {
                            download();
                        } else if (versionDetails.isForceUpdate) {
                            AppController.exitApp(activity);
                        }
                    }
                });
        messageDialog.setCancelable(false, true);
    }

    /**
     * 在后台线程下载安装包到应用目录，完成后打开安装界面
     */
    private void download() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本…");
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Built before the thread starts and declared final, so the worker writes and the posted
        // runnable installs the same file.
        final File apkFile = new File(AppController.appDir, versionDetails.apkName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (!AppController.appDir.exists()) {
                        AppController.appDir.mkdirs();
                    }
                    connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // A non-200 status becomes an IOException, so it ends in the same failure
                    // toast as a network error.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length; progress is
                    // then never reported and the bar stays at 0.
                    int total = connection.getContentLength();
                    in = connection.getInputStream();
                    out = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[8192];
                    // done is a long, so done * 100 uses long arithmetic; an int would overflow
                    // once about 21 MB had been read.
                    long done = 0;
                    int lastProgress = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // Example: total 4,000,000 and done 1,000,000 give 100,000,000 /
                            // 4,000,000 = 25.
                            final int progress = (int) (done * 100 / total);
                            // Only a changed percentage is posted. Since done only grows, at most
                            // 101 posts (0 to 100) reach the main thread, however many 8 KB chunks
                            // are read.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressListener.onProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    out.flush();
                    // Dismiss and install are posted together, so the installer opens only after
                    // the progress dialog is gone.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            install(apkFile);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showToast(activity, "新版本下载失败，请检查网络后重试");
                        }
                    });
                } finally {
                    // Closing has its own try, so a close failure is only logged and disconnect
                    // still runs.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 打开系统安装界面
     */
    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtil.getUri(activity, apkFile), "application/vnd.android.package-archive");
        // The read grant lets the installer open the Uri from UriUtil; NEW_TASK starts it as its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
