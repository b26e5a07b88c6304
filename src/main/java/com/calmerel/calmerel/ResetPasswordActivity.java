package com.calmerel.calmerel;

import unnamed.BaseActivity;

public class ResetPasswordActivity extends BaseActivity {
}
