package com.calmerel.calmerel;

import unnamed.BaseActivity;

public class SignupActivity extends BaseActivity {
}
