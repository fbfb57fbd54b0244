/*
 * Turns a failed Volley request into feedback for the user. With no network it shows a
 * connectivity toast, and a timeout gets its own toast. Otherwise the server's response body is
 * read. If the body matches the invalid-credentials text or contains a second marker string, the
 * stored auth token is cleared and LoginActivity is opened, either at once or after a dialog is
 * dismissed. Every other case shows the same connectivity toast, and the MessageDialog supplies
 * the Activity used to start the login screen.
 */
package com.priberen.xintoumama.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.activity.LoginActivity;
import com.priberen.xintoumama.manage.NetworkManager;
import com.priberen.xintoumama.ui.MessageDialog;

/**
 * Volley 请求错误码统一处理
 */
public class VolleyErrorUtil {
    public static void setVolleyError(VolleyError volleyError, final MessageDialog dialogManager) {
        // Connectivity is checked before the error is inspected, so with no network even a timeout
        // shows the generic toast.
        if (!NetworkManager.isNetworkAvailable(AppController.getInstance())) {
            Toast.makeText(AppController.getInstance(), "网络不给力！", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("Volly Eror in commomn.", "" + volleyError.toString());
            if (volleyError instanceof TimeoutError) {
                Toast.makeText(AppController.getInstance(), "请求超时", Toast.LENGTH_SHORT).show();
            } else {
                // Without a networkResponse there is no body to inspect, so the generic toast is
                // shown.
                if (volleyError.networkResponse != null) {
                    Log.e("Volly Eror in commomn.", "" + volleyError.getCause());
                    Log.e("Volly Eror in commomn.", "" + volleyError.getMessage());
                    Log.e("Volly networkResponse.", "" + volleyError.networkResponse.statusCode);
                    // The body bytes are decoded with the platform default charset before being
                    // compared as text.
                    String response = new String(volleyError.networkResponse.data);
                    Log.i("response", response);
                    // This branch needs the whole body to match exactly. The token is cleared
                    // before LoginActivity is started, so the stored credentials are already gone
                    // when that screen opens.
                    if (response.equals("Invalid Username/Password")) {
                        SharedPreferencesUtil.SetAuthToken("", AppController.getInstance());
                        Activity activity = dialogManager.getActivity();
                        activity.startActivity(new Intent(activity,LoginActivity.class));
                    } else if (response.indexOf("初始化异常") != -1) {
                        // 清空登录凭证，并提示重新登录
                        SharedPreferencesUtil.SetAuthToken("", AppController.getInstance());
                        // Here navigation waits until the dialog is dismissed. The Activity is
                        // fetched again at that moment and checked for null, because it may no
                        // longer be available by then.
                        dialogManager.showOneButtonDialog("确定", "提示", "您的登录状态已失效，请重新登录！", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Activity activity = dialogManager.getActivity();
                                if (activity != null)
                                    activity.startActivity(new Intent(activity,LoginActivity.class));
                            }
                        });
                    } else {
                        Toast.makeText(AppController.getInstance(), "网络不给力！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppController.getInstance(), "网络不给力！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
