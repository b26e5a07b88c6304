package com.calmerel.calmerel;

import unnamed.BaseActivity;

public class ExerciseActivity extends BaseActivity {
}
