package com.priberen.xintoumama.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.ui.LoadingDialog;

/**
 * 描述：推广规则(TYPE 规则类型)
 */
public class ActionShareRuleActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog;
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionsharerule);
        TitleBarManager.initTitleBar(this, "推广规则", this);
        String url = ApiConfig.webBaseUrl + "/Rule/" + getIntent().getIntExtra("TYPE", 1);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showLoading();
        webView = (WebView) findViewById(R.id.mWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持JavaScript
        webSettings.setAllowFileAccess(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new RuleWebViewClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_barBack:
                finish();
                overrideTransition(1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键让页面回退，而不是直接退出
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                overrideTransition(1);
            }
            return false;
        }
    }

    private class RuleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadingDialog.dismiss();
            Toast.makeText(getApplicationContext(), "网页加载出错，请重试！", Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
