/*
 * Shows one web page in a WebView with JavaScript enabled, taken from the starting intent.
 */
package com.calmerel.calmerel;

import android.os.Bundle;
import android.webkit.WebView;

import com.advancedbuteyko.advancedbuteykonew.R;

import unnamed.BaseActivity;

/**
 * Shows the course page that MainActivity hands on as the "url" extra.
 */
public class CourseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        WebView page = findViewById(R.id.courseWebView);
        page.getSettings().setJavaScriptEnabled(true);
        // Each creation, such as after a rotation, loads the page afresh from the same extra.
        page.loadUrl(getIntent().getStringExtra("url"));
    }
}
