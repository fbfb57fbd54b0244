/*
 * Shows a rule page by putting a "url" extra of webBaseUrl + "/Rule/" + TYPE (default 1) into the
 * intent before ContractActivity's onCreate runs.
 */
package com.priberen.xintoumama.activity;

import android.os.Bundle;

import com.priberen.xintoumama.config.ApiConfig;

/**
 * 描述：推广规则(TYPE 规则类型)，与协议页一样显示网页
 */
public class ActionShareRuleActivity extends ContractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", ApiConfig.webBaseUrl + "/Rule/" + getIntent().getIntExtra("TYPE", 1));
        super.onCreate(savedInstanceState);
    }
}
