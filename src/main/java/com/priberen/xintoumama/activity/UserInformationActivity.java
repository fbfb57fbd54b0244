package com.priberen.xintoumama.activity;

import com.priberen.xintoumama.base.BaseActivity;

public class UserInformationActivity extends BaseActivity {
}
