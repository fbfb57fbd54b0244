/*
 * Shows a web page, taken from the intent's "url" extra, in a WebView with JavaScript on, file
 * access off and built-in zoom. A loading dialog opens before the load, and ContractWebViewClient
 * dismisses it when a page finishes or fails, showing a toast on failure. Links open inside the
 * same WebView. The back key steps back through its history before it closes the screen, while the
 * on-screen back button closes the screen at once.
 */
package com.priberen.xintoumama.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.util.ScreenUtils;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

/**
 * 描述：协议
 */
public class ContractActivity extends BaseActivity {
    private TextView backButton;
    private String url;
    private LoadingDialog loadingDialog;
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        url = getIntent().getStringExtra("url");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showLoading();
        webView = (WebView) findViewById(R.id.mWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持JavaScript
        webSettings.setAllowFileAccess(false);
        //启用内置的缩放机制
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new ContractWebViewClient());
        backButton = (TextView) findViewById(R.id.v_back);
        // The back button is a square whose side is 8% of the screen height; for example, a height
        // of 1920 px gives 153.6, truncated to 153 px.
        int backButtonH_W = (int) (0.08 * ScreenUtils.getScreenHeight(this));
        ViewParamsSetUtil.setViewHandW_fra(backButton, backButtonH_W, backButtonH_W);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overrideTransition(1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键让页面回退，而不是直接退出
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            // With no history left, the back key closes the screen with the exit transition and
            // returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                overrideTransition(1);
            }
            return false;
        }
    }

    private class ContractWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each requested link in this WebView instead of handing it to another app;
            // returning true marks the URL as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished page, including pages reached by links, although the dialog
            // is shown only once in onCreate.
            loadingDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Uses the four-argument error callback and reports the failure with a long toast
            // after closing the dialog.
            loadingDialog.dismiss();
            Toast.makeText(getApplicationContext(), "网页加载出错，请重试！", Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
