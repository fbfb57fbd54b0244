/*
 * Shows the security settings screen with two rows: changing the login password, and setting or
 * resetting the trade password. The trade-password row's label and the screen it opens both follow
 * the flag read by SharedPreferencesUtil.GetPaypwdStatus. That flag is read again on every resume
 * and on every tap, not cached, so a change made on a later screen shows up on return.
 */
package com.priberen.xintoumama.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseActivity;
import com.priberen.xintoumama.manage.TitleBarManager;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

/**
 * 描述：安全设置(修改登录密码、设置/重置交易密码)
 */
public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView dealPasswordView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securitysetting);
        // Passing this as the listener sends the title bar's back button (fra_barBack) into
        // onClick below.
        TitleBarManager.initTitleBar(this, "安全设置", this);
        dealPasswordView = (TextView) findViewById(R.id.tv_dealPassword);
        findViewById(R.id.rel_loginPassword).setOnClickListener(this);
        findViewById(R.id.rel_dealPassword).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置交易密码后回到这里，文字随之改变
        dealPasswordView.setText(SharedPreferencesUtil.GetPaypwdStatus(this) ? "重置交易密码" : "设置交易密码");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.fra_barBack:
                onBackPressed();
                break;
            /*
             * 修改登录密码：先验证手机号
             */
            case R.id.rel_loginPassword:
                intent = new Intent(this, VerificationPhoneActivity.class);
                startActivity(intent);
                overrideTransition(2);
                break;
            /*
             * 交易密码：已设置的先验证手机号再重置，未设置的直接设置
             */
            case R.id.rel_dealPassword:
                // With the flag true, the user first passes PasswordVerificationActivity.
                // Otherwise SetDealPasswordActivity opens directly, and a successful set there
                // stores the flag as true, which onResume then shows as the reset label.
                if (SharedPreferencesUtil.GetPaypwdStatus(this)) {
                    intent = new Intent(this, PasswordVerificationActivity.class);
                } else {
                    intent = new Intent(this, SetDealPasswordActivity.class);
                }
                startActivity(intent);
                overrideTransition(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Type 1 plays the closing animation; the branches above use 2 when opening a screen.
        finish();
        overrideTransition(1);
        super.onBackPressed();
    }
}
