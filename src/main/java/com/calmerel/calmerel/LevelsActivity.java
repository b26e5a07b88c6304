package com.calmerel.calmerel;

import unnamed.BaseActivity;

public class LevelsActivity extends BaseActivity {
}
