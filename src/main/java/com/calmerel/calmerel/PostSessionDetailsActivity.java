package com.calmerel.calmerel;

import android.app.IntentService;
import android.content.Intent;

public class PostSessionDetailsActivity extends IntentService {

    public PostSessionDetailsActivity() {
        super("PostSessionDetailsActivity");
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }
}
