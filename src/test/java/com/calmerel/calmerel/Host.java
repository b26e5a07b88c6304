/*
 * Static helpers that play the phone's part around the app under Robolectric: a foreground process
 * entry, the "api" address, a signed-in gold account and running IntentService work. AppStart
 * calls useServer and foreground before it launches, and calls run from settle() for each service
 * the app starts.
 */
package com.calmerel.calmerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.robolectric.Robolectric;

import server.AppServer;

/** What the host does for the app here, as a phone would: its process and its services. */
final class Host {

    /** Reports the app's process as running in the foreground. */
    static void foreground(Application app) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Starts the server's stand-in, points the "api" setting at it and returns its address. */
    static String useServer(Application app) throws Exception {
        // Whatever address AppServer.start() returns is both stored and returned.
        String api = AppServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api", api).apply();
        return api;
    }

    /** Stores the gold account of the server's data file as logged in. */
    static void signIn(SharedPreferences prefs) {
        // apply() updates the in-memory preferences at once, so the app sees the account as soon
        // as it reads them.
        prefs.edit().putBoolean("li", true).putString("u", "gold@example.com").putInt("ui", 202).putString("ak", "gkey202")
                .putString("ac", "g").apply();
    }

    /** Runs a service's work as its worker thread would. */
    static void run(Class<? extends IntentService> service, Intent intent) throws Exception {
        // The service is built and created through Robolectric, then onHandleIntent runs directly
        // on the calling thread, so its work is done when run() returns; an exception it throws
        // arrives wrapped in InvocationTargetException.
        service.getMethod("onHandleIntent", Intent.class).invoke(Robolectric.buildService(service, intent).create().get(), intent);
    }
}
