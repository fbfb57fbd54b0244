package com.priberen.xintoumama.activity;

import com.priberen.xintoumama.base.BaseActivity;

public class SecuritySettingActivity extends BaseActivity {
}
