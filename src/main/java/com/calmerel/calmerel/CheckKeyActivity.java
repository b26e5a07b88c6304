/*
 * Declares a background service whose handler does nothing, so any intent sent to it is consumed
 * without effect.
 */
package com.calmerel.calmerel;

import android.app.IntentService;
import android.content.Intent;

public class CheckKeyActivity extends IntentService {

    public CheckKeyActivity() {
        super("CheckKeyActivity");
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }
}
