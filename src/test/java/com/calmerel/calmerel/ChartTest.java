/*
 * Checks the charts.html page that ChartActivity writes from rows in ScoreDatabase, and how often
 * ChartActivity starts DownloadSessionDetailsActivity. Each chart test inserts rows with
 * insertScore, starts the activity, reads the page from the app's files directory and matches its
 * "labels: [" and "data: [" lines as plain text. chart() deletes "scoredatabase2" first, so each
 * call sees only the rows it inserted itself.
 */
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
import java.text.SimpleDateFormat;
import java.util.Date;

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
        // The 4th session's level 1 is what leaves its average blank in the last assertion.
        int[] levels = {6, 6, 6, 1, 6};
        for (int i = 0; i < 5; i++) {
            int first = 20 + 2 * i;
            // Date ids 20261201080000 through 20261205080000, one a day, give the labels 01 Dec to
            // 05 Dec. The 5th score is the 1st plus 5, except for session 2, whose 10 is below its
            // 1st score of 22 and gives the 0 in the difference line.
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
        // The 1st scores themselves, without averaging.
        assertTrue(page.contains("data: [20, 22, 24, 26, 28]"));
        // The 4th-score average is blank where its centre is the level-1 session.
        assertTrue(page.matches("(?s).*data: \\[[0-9.]+, [0-9.]+, [0-9.]+, , [0-9.]+\\].*"));
    }

    /** The chart's labels and its moving averages for that many level-6 sessions, 1st scores 20, 22, ... */
    private String[] chart(int sessions) throws Exception {
        // Deleting first keeps rows from an earlier call out of this call's count.
        app.deleteDatabase("scoredatabase2");
        ScoreDatabase scores = new ScoreDatabase(app);
        scores.openDatabase();
        for (int i = 0; i < sessions; i++) {
            // One minute apart from the epoch, so the date ids sort in insertion order.
            scores.insertScore(20 + 2 * i, 30, 35, 40, 45, 1, 6, "", 600, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(i * 60000L)),
                    0, 0, 0, 0, 0, 0, 0, 1, 12, "1.0", 0);
        }
        scores.closeDatabase();
        String page = new String(Files.readAllBytes(Robolectric.setupActivity(ChartActivity.class).getFileStreamPath("charts.html").toPath()));
        // The greedy leading ".*" captures the last "labels: [...]" in the page, while the lazy
        // ".*?" captures the first "data: [...]", which is the averages line. If a pattern does
        // not match, replaceAll returns the whole page.
        return new String[]{page.replaceAll("(?s).*labels: \\[(.*?)\\].*", "$1"), page.replaceAll("(?s).*?data: \\[(.*?)\\].*", "$1")};
    }

    @Test
    public void eachChartedSessionHasOneAveragePoint() throws Exception {
        // Fewer than three sessions give no averages; three and four give one for each session.
        assertEquals("", chart(2)[1]);
        // With three scores the middle point is (20·0.75 + 22·1 + 24·0.75) / 2.5 = 22.0.
        assertEquals("21.555555, 22.0, 22.444445", chart(3)[1]);
        assertEquals("21.555555, 22.666666, 23.333334, 24.444445", chart(4)[1]);
        // Only the latest 100 sessions are charted, each with its average.
        String[] hundred = chart(101);
        // 101 sessions are inserted, but only 100 labels appear.
        assertEquals(100, hundred[0].split(", ").length);
        assertEquals(100, hundred[1].split(", ").length);
    }

    @Test
    public void downloadRunsAtMostOnceIn200Seconds() {
        Robolectric.setupActivity(ChartActivity.class);
        // The first start queues exactly one service, which the assertNull that follows confirms,
        // and a second start within the window queues none.
        assertEquals(DownloadSessionDetailsActivity.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.setupActivity(ChartActivity.class);
        assertNull(shadowOf(app).getNextStartedService());

        // Setting "lsm" back 201000 ms, just past 200 seconds, makes the next start queue the
        // service again.
        prefs.edit().putLong("lsm", System.currentTimeMillis() - 201000).apply();
        Robolectric.setupActivity(ChartActivity.class);
        assertEquals(DownloadSessionDetailsActivity.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
