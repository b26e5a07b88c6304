package com.calmerel.calmerel;

import unnamed.BaseActivity;

public class TableActivity extends BaseActivity {
}
