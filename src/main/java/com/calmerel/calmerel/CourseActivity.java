package com.calmerel.calmerel;

import unnamed.BaseActivity;

public class CourseActivity extends BaseActivity {
}
