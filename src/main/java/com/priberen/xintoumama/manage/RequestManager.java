/*
 * Sends JSON requests through the app's shared Volley queue and turns JSON replies into beans with
 * one shared Gson. Each request carries AuthToken and Cookie headers and is tagged with the owning
 * activity. Callers pass the reply given to their listener on to parseBean.
 */
package com.priberen.xintoumama.manage;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.priberen.xintoumama.AppController;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求管理：发送JSON请求(带登录凭证和Cookie)，把返回的JSON解析成实体类
 */
public class RequestManager {
    private static final Gson gson = new Gson();
    private Activity activity;

    public RequestManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 发送请求
     *
     * @param url           地址
     * @param method        请求方式 (Request.Method)
     * @param params        请求体，可为null
     * @param listener      成功回调
     * @param errorListener 失败回调
     */
    public void sendRequest(String url, int method, JSONObject params, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this while sending, so the token and cookie are read from
                // SharedPreferences then, not when the request was built.
                Map<String, String> headers = new HashMap<>();
                headers.put("AuthToken", SharedPreferencesUtil.GetResult_AuthToken(AppController.getInstance()));
                headers.put("Cookie", SharedPreferencesUtil.GetResult_Cookie(AppController.getInstance()));
                return headers;
            }
        };
        // The activity tag lets all of this activity's requests be cancelled together with
        // RequestQueue.cancelAll(activity).
        request.setTag(activity);
        AppController.getInstance().getRequestQueue().add(request);
    }

    public void sendRequest(String url, int method, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        sendRequest(url, method, null, listener, errorListener);
    }

    /**
     * 把返回的JSON解析成实体类
     *
     * @return 实体，无法解析时为null
     */
    public <T> T parseBean(Object json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            // toString accepts a JSONObject or a plain string. Malformed JSON throws a
            // JsonParseException subtype and gives null, as a null input does.
            return gson.fromJson(json.toString(), cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
