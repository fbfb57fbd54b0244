package com.priberen.xintoumama.activity;

import com.priberen.xintoumama.base.BaseActivity;

public class VerificationPhoneActivity extends BaseActivity {
}
