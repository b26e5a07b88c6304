/*
 * Plain screen that only inflates the activity_momentum layout when it is created; it holds no
 * state or logic of its own.
 */
package com.calmerel.calmerel;

import android.os.Bundle;

import com.advancedbuteyko.advancedbuteykonew.R;

import unnamed.BaseActivity;

public class MomentumActivity extends BaseActivity {


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_momentum);

    }
}
