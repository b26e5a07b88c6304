package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ScoreDatabase;

/** The chart page built from the stored sessions, and the throttled download. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void chartPageHoldsTheStoredSessions() throws Exception {
        ScoreDatabase scores = new ScoreDatabase(app);
        scores.openDatabase();
        int[] levels = {6, 6, 6, 1, 6};
        for (int i = 0; i < 5; i++) {
            int first = 20 + 2 * i;
            scores.insertScore(first, 30, 35, 40 + i, i == 1 ? 10 : first + 5, 1, levels[i], "", 600, "2026120" + (i + 1) + "080000",
                    0, 0, 0, 0, 0, 0, 0, 1, 12, "1.0", 0);
        }
        scores.closeDatabase();

        ChartActivity chart = Robolectric.setupActivity(ChartActivity.class);
        assertEquals("file:////data/data/com.advancedbuteyko.advancedbuteykonew/files/charts.html",
                shadowOf((WebView) chart.findViewById(R.id.myWebView)).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(chart.getFileStreamPath("charts.html").toPath()));
        assertTrue(page.contains("labels: ['01 Dec', '02 Dec', '03 Dec', '04 Dec', '05 Dec']"));
        // Centred averages of the 1st scores 20, 22, 24, 26, 28 with weights 0.5, 0.75, 1, 0.75, 0.5.
        assertTrue(page.contains("data: [21.555555, 22.666666, 24.0, 25.333334, 26.444445]"));
        // The 5th score less the 1st, never below 0.
        assertTrue(page.contains("data: [5, 0, 5, 5, 5]"));
        assertTrue(page.contains("data: [20, 22, 24, 26, 28]"));
        // The 4th-score average is blank where its centre is the level-1 session.
        assertTrue(page.matches("(?s).*data: \\[[0-9.]+, [0-9.]+, [0-9.]+, , [0-9.]+\\].*"));
    }

    @Test
    public void downloadRunsAtMostOnceIn200Seconds() {
        Robolectric.setupActivity(ChartActivity.class);
        assertEquals(DownloadSessionDetailsActivity.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.setupActivity(ChartActivity.class);
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putLong("lsm", System.currentTimeMillis() - 201000).apply();
        Robolectric.setupActivity(ChartActivity.class);
        assertEquals(DownloadSessionDetailsActivity.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
