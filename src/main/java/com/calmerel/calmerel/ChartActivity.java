package com.calmerel.calmerel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import unnamed.ScoreDatabase;
import unnamed.BaseActivity;

public class ChartActivity  extends BaseActivity {
    public ScoreDatabase database;
    public SharedPreferences preferences;
    public Long lastSessionMillis;
    public Long elapsedMillis;
    public int level;
    public int exerciseType;
    public int chartMode;
    public int countdown;
    public int previousCountdown;
    public int olderCountdown;
    public boolean resumed = true;

    public void startDownloadService() {
        Intent startDownloadService = new Intent(this, DownloadSessionDetailsActivity.class);
        startService(startDownloadService);
    }

    // Load chart based on database scores.
    public void loadChart() {

        // Nothing is charted for a negative chart mode.
        if (chartMode < 0) {
            // Returns before the database is opened, so nothing needs closing.
            return;
        }

        // Open database.
        database.openDatabase();
        // Reference to the webview used for the chart on screen.
        WebView myWebView = findViewById(R.id.myWebView);
        // The same file URL is reloaded with new content each time, so cached copies are cleared
        // first.
        myWebView.clearCache(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        // Chart.js runs inside the page, so JavaScript must be on.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // charts.html is loaded from the app's files directory through a file URL.
        myWebView.getSettings().setAllowFileAccess(true);

        myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // show "loading" page first
        String loadingHTML = "<html><body><p>LOADING YOUR CHART...</p></body></html>";
        // Shown until charts.html is loaded at the end of this method.
        myWebView.loadData(loadingHTML, "text/html", "UTF-8");

        StringBuffer htmlText = new StringBuffer();

        Cursor cursor = database.getFilteredScores();

        final SimpleDateFormat nonChangingDayOfYearFormatComplex = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat nonChangingDayOfYearFormatSimple = new SimpleDateFormat("dd MMM");

        htmlText.append("<!doctype html>\n" +
                "<html>\n" +
                "\n" +
                "<head>\n" +
                "  <title>Line Chart</title>\n" +
                "  <script src=\"file:///android_asset/Chart.bundle.js\"></script>\n" +
                "  <style>\n" +
                "    canvas {\n" +
                "        -moz-user-select: none;\n" +
                "        -webkit-user-select: none;\n" +
                "        -ms-user-select: none;\n" +
                "    }\n" +
                "  </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "  <div style=\"width:98%;\">\n" +
                "    <canvas id=\"canvas\"  height=\"280\" width=\"450\"></canvas>\n" +
                "  </div>\n" +
                "  <br>\n" +
                "  <br>\n" +
                "\t<script>\n" +
                "\t  var config = {\n" +
                "\t    type: 'line',\n" +
                "\t    data: {\n" +
                "\t      labels: [");



        List dateLabels = new ArrayList();
        List firstScores = new ArrayList();
        List secondScores = new ArrayList();
        List thirdScores = new ArrayList();
        List fourthScores = new ArrayList();
        List fifthScores = new ArrayList();
        List increases = new ArrayList();
        List movingAverages = new ArrayList();
        List fourthMovingAverages = new ArrayList();

        // Rows are read from the last backwards, and the lists are reversed after the loop so the
        // chart runs in cursor order.
        cursor.moveToLast();
        int rowCount = 0;
        // Counts rows up to a cap of 100. The break comes before moveToPrevious, so rowCount
        // ends as min(rows, 100). An empty cursor counts as before-first, which gives 0; the main
        // loop then never runs and the chart has no points.
        while (!cursor.isBeforeFirst()) {
            rowCount++;
            if (rowCount == 100) {
                break;
            }
            cursor.moveToPrevious();
        }

        if (rowCount < 0) {
            openTableActivity();
        }

        cursor.moveToLast();
        int rowNumber = 0;
        // Earlier 1st scores (p1 is the previous session's).
        int p1 = 0;
        int p2 = 0;
        int p3 = 0;
        int p4 = 0;
        // Earlier 4th scores, and the 4th score carried from the previous session.
        int fourth1 = 0;
        int fourth2 = 0;
        int fourth3 = 0;
        int fourth4 = 0;
        int lastFourth = 0;

        while (!cursor.isBeforeFirst()) {
            rowNumber = rowNumber + 1;
            String date = cursor.getString(cursor.getColumnIndex("de"));
            // Date.
            String day = "no date";
            // Any null, empty or unparseable date leaves the label as "no date". On a
            // ParseException the format line is skipped.
            if (date == null || date.equals("")) {

            } else {
                try {
                    // The column must match "yyyy-MM-dd HH:mm:ss". The label "dd MMM" uses the
                    // default locale, e.g. "05 Mar".
                    Date date2 = nonChangingDayOfYearFormatComplex.parse(date);
                    // get date to display in the chart
                    day = nonChangingDayOfYearFormatSimple.format(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Single quotes make each label a JavaScript string in the labels array.
            dateLabels.add("'" + day + "'");

            // At these levels the 5th score is not charted on its own.
            int alternateExercise = cursor.getInt(cursor.getColumnIndex("ll"));
            if(alternateExercise == 14  ||
                    alternateExercise == 17 ||
                    alternateExercise == 20 ||
                    alternateExercise == 23 ||
                    alternateExercise == 26 ||
                    alternateExercise == 29 ||
                    alternateExercise == 39 ||
                    alternateExercise == 41 ||
                    alternateExercise == 44 ||
                    alternateExercise == 47 ||
                    alternateExercise == 50 ||
                    alternateExercise == 53 ||
                    alternateExercise == 56) {
                // The two conditions are complementary, so exactly one branch runs. Every row
                // therefore adds one value to each score list, keeping the lists in step with
                // dateLabels.
                if (cursor.getInt(cursor.getColumnIndex("s5")) > cursor.getInt(cursor.getColumnIndex("s4"))) {
                    // 5th score above the 4th: chart the 1st, 3rd, 4th and 5th scores.
                    firstScores.add(cursor.getInt(cursor.getColumnIndex("s1")));
                    secondScores.add(cursor.getInt(cursor.getColumnIndex("s3")));
                    thirdScores.add(cursor.getInt(cursor.getColumnIndex("s4")));
                    fourthScores.add(cursor.getInt(cursor.getColumnIndex("s5")));
                    // At these levels the 5th score series is always 0.
                    fifthScores.add(0);
                } else if (cursor.getInt(cursor.getColumnIndex("s5")) <= cursor.getInt(cursor.getColumnIndex("s4"))) {
                    // 5th score not above the 4th: chart the first four scores.
                    firstScores.add(cursor.getInt(cursor.getColumnIndex("s1")));
                    secondScores.add(cursor.getInt(cursor.getColumnIndex("s2")));
                    thirdScores.add(cursor.getInt(cursor.getColumnIndex("s3")));
                    fourthScores.add(cursor.getInt(cursor.getColumnIndex("s4")));
                    fifthScores.add(0);
                }
            } else {
                // Normal exercise type (insert standard).
                firstScores.add(cursor.getInt(cursor.getColumnIndex("s1")));
                secondScores.add(cursor.getInt(cursor.getColumnIndex("s2")));
                thirdScores.add(cursor.getInt(cursor.getColumnIndex("s3")));
                fourthScores.add(cursor.getInt(cursor.getColumnIndex("s4")));
                fifthScores.add(cursor.getInt(cursor.getColumnIndex("s5")));
            }

            // Calculate increase.
            int increase = 0;
            // The increase is only computed below level 14 and is clamped at zero. For example s1
            // 30 and s5 42 give 12, while s5 25 gives 0. Other levels always record 0.
            if(alternateExercise < 14) {
                increase = cursor.getInt(cursor.getColumnIndex("s5")) - cursor.getInt(cursor.getColumnIndex("s1"));
                if (increase < 0){
                    increase = 0;
                }
            }
            increases.add(increase);

            // Update countdown.
            int firstScore = cursor.getInt(cursor.getColumnIndex("s1"));
            // Shifts the countdown of the last three rows so each centred average can test the row
            // at its centre. These are fields, so their values persist between calls to loadChart.
            olderCountdown = previousCountdown;
            previousCountdown = countdown;
            int fourth;
            if (cursor.getInt(cursor.getColumnIndex("ll")) == 0 ||
                    cursor.getInt(cursor.getColumnIndex("ll")) == 1 ||
                    cursor.getInt(cursor.getColumnIndex("ll")) == 32 ||
                    cursor.getInt(cursor.getColumnIndex("ll")) == 33 ||
                    cursor.getInt(cursor.getColumnIndex("ll")) == 34 ||
                    cursor.getInt(cursor.getColumnIndex("ll")) == 35) {
                // Any positive value marks the row, and only > 0 is tested below. rowNumber + 2 is
                // at least 3.
                countdown = rowNumber + 2;
                // The 4th score history does not move at these levels.
                fourth = lastFourth;
            } else {
                fourth = cursor.getInt(cursor.getColumnIndex("s4"));
                countdown = 0;
                fourth4 = fourth3;
                fourth3 = fourth2;
                fourth2 = fourth1;
                // Pushes the 4th score of the last row that was not skipped, so the history holds
                // only rows from other levels.
                fourth1 = lastFourth;
            }

            // Each point is centred on an earlier row, with weights 0.5, 0.75, 1, 0.75, 0.5 around
            // it, so point k always belongs to row k. At rowNumber 3 the centre is row 1 (p2), so
            // only the later half of the window exists and the weights sum to 2.25. For five 1st
            // scores of 20, 22, 24, 26, 28 the full window gives (10 + 16.5 + 24 + 19.5 + 14) /
            // 3.5 = 24.
            if (rowNumber == 3) {
                // Weighted average of the last three 1st scores.
                double t1 = p2 + p1 * 0.75 + firstScore * 0.5;
                double t2 = 2.25; // (1 + 0.75 + 0.5)
                double total = t1 / t2;
                // add to average list
                movingAverages.add((float)(total));

                // olderCountdown holds the countdown of row rowNumber-2, the centre of this window,
                // so the point is blank when that row was at a level that skips the 4th score
                // history.
                if (olderCountdown > 0 || alternateExercise <= 4) {
                    // Add null value as part of the 4th breath-hold moving average.
                    fourthMovingAverages.add(null);
                } else {
                    double dt1 = fourth2 + fourth1 * 0.75 + fourth * 0.5;
                    dt1 = dt1 / 2.25;

                    fourthMovingAverages.add((float) dt1);
                }


            } else if (rowNumber == 4) {
                // Weighted average of the last four 1st scores.
                double t1 = p3 * 0.75 + p2 + p1 * 0.75 + firstScore * 0.5;
                // each of those is then divided by the sum of the weights
                double t2 = 3.0; // (0.75 + 1 + 0.75 + 0.5)
                double total = t1 / t2;
                // add to average list
                movingAverages.add((float)(total));

                if (olderCountdown > 0 || alternateExercise <= 4) {
                    // Add null value as part of the 4th breath-hold moving average.
                    fourthMovingAverages.add(null);
                } else {
                    double dt1 = fourth3 * 0.75 + fourth2 + fourth1 * 0.75 + fourth * 0.5;
                    dt1 = dt1 / 3.0;

                    fourthMovingAverages.add((float) dt1);
                }

            } else if (rowNumber >= 5 && rowNumber <= rowCount) {
                // Weighted average of the last five 1st scores.
                double t1 = p4 * 0.5 + p3 * 0.75 + p2 + p1 * 0.75 + firstScore * 0.5;
                // each of those is then divided by the sum of the weights
                double t2 = 3.5; // (0.5 + 0.75 + 1 + 0.75 + 0.5)
                double total = t1 / t2;
                // add to average list
                movingAverages.add((float)(total));

                if (olderCountdown > 0 || alternateExercise <= 4) {
                    // Add null value as part of the 4th breath-hold moving average.
                    fourthMovingAverages.add(null);
                } else {
                    double dt1 = fourth4 * 0.5 + fourth3 * 0.75 + fourth2 + fourth1 * 0.75 + fourth * 0.5;
                    dt1 = dt1 / 3.5;

                    fourthMovingAverages.add((float) dt1);
                }

            }
            // The last row also adds the points centred on rows n-1 and n. Fewer than three rows
            // give no average points.
            if (rowNumber == rowCount && rowNumber >= 3) {
                // Calculate average - add up history...
                double t3 = p3 * 0.5 + p2 * 0.75 + p1 + firstScore * 0.75;
                // each of those is then divided by the sum of the weights
                // With three rows there is no p3, so its weight is left out.
                double t4 = rowNumber > 3 ? 3.0 : 2.5; // (0.5 + 0.75 + 1 + 0.75)
                double total2 = t3 / t4;
                // add to average list
                movingAverages.add((float)(total2));

                // This point is centred on row n-1, so its blank test uses that row's countdown.
                if (previousCountdown > 0 || alternateExercise <= 4) {
                    // blank value as part of the 4th breath-hold moving average
                    fourthMovingAverages.add(null);
                } else {
                    double dt1 = fourth3 * 0.5 + fourth2 * 0.75 + fourth1 + fourth * 0.75;
                    dt1 = dt1 / t4;

                    fourthMovingAverages.add((float) dt1);
                }

                // Calculate average - add up history...
                double t8 = p2 * 0.5 + p1 * 0.75 + firstScore;
                // each of those is then divided by the sum of the weights
                double t9 = 2.25; // (0.5 + 0.75 + 1)
                double total3 = t8 / t9;
                // add to average list
                movingAverages.add((float)(total3));

                // This point is centred on the last row itself, so its own countdown decides the
                // blank.
                if (countdown > 0 || alternateExercise <= 4) {
                    // blank value as part of the 4th breath-hold moving average
                    fourthMovingAverages.add(null);
                } else {
                    double dt1 = fourth2 * 0.5 + fourth1 * 0.75 + fourth;
                    dt1 = dt1 / 2.25;

                    fourthMovingAverages.add((float) dt1);
                }

            }

            if (rowNumber >= 100) {
                break;
            }

            // move to the next item of the database
            cursor.moveToPrevious();
            // The shift runs after the row is handled, so the next row sees this row's 1st score
            // as p1.
            p4 = p3;
            p3 = p2;
            p2 = p1;
            p1 = firstScore;
            // lastFourth carries this row's 4th score, or the carried one at skipped levels, into
            // the next row.
            lastFourth = fourth;
        }


        // put into correct order (they are currently in reversed order because of getting data most recent first)
        Collections.reverse(dateLabels);
        Collections.reverse(firstScores);
        Collections.reverse(secondScores);
        Collections.reverse(thirdScores);
        Collections.reverse(fourthScores);
        Collections.reverse(fifthScores);
        Collections.reverse(movingAverages);
        Collections.reverse(fourthMovingAverages);
        Collections.reverse(increases);

        // The datasets are written in the order of the template, and each data array must follow
        // its own label block.
        htmlText.append(TextUtils.join(", ", dateLabels));
        // start of launching chart js
        htmlText.append("],\n" +
                "\t      datasets: [{\n" +
                "\t        label: \"EBH Moving Average\",\n" +
                "\t        backgroundColor: \"rgba(255,177,177,0)\",\n" +
                "\t        borderColor: \"rgba(0,60,172,1)\",\n" +
                "\t        pointBorderColor: \"rgba(0,60,172,1)\",\n" +
                "\t        pointBackgroundColor: \"#fff\",\n" +
                "\t        pointRadius: 0,\n" +
                "\t        borderWidth: 4,\n" +
                "\t        data: [");

        htmlText.append(TextUtils.join(", ", movingAverages));
        htmlText.append("],\n" +
                "\t      }, {\n" +
                "\t        label: \"EBH increase\",\n" +
                "\t        backgroundColor: \"rgba(0,165,0,1)\",\n" +
                "\t        borderColor: \"rgba(0,165,0,1)\",\n" +
                "\t        pointBorderColor: \"rgba(0,165,0,1)\",\n" +
                "\t        pointBackgroundColor: \"#fff\",\n" +
                "\t        pointRadius: 0,\n" +
                "\t        data: [");

        htmlText.append(TextUtils.join(", ", increases));
        htmlText.append("],\n" +
                "\t      }, {\n" +
                "\t        label: \"1st EBH\",\n" +
                "\t        backgroundColor: \"rgba(23,156,255,1)\",\n" +
                "\t        borderColor: \"rgba(23,156,255,1)\",\n" +
                "\t        pointBorderColor: \"rgba(23,156,255,1)\",\n" +
                "\t        pointBackgroundColor: \"#fff\",\n" +
                "\t        pointRadius: 0,\n" +
                "\t        data: [");

        htmlText.append(TextUtils.join(", ", firstScores));
        htmlText.append("],\n" +
                "\t      }, {\n" +
                "\t        label: \"4th BH Moving Average\",\n" +
                "\t        backgroundColor: \"rgba(255,177,177,0)\",\n" +
                "\t        borderColor: \"rgba(200,0,0,1)\",\n" +
                "\t        pointBorderColor: \"rgba(200,0,0,0)\",\n" +
                "\t        pointBackgroundColor: \"rgba(200,0,0,1)\",\n" +
                "\t        pointRadius: 2,\n" +
                "\t        borderWidth: 4,\n" +
                "\t        data: [");

        // Nulls become empty slots such as "1.5, , 2.0", which JavaScript reads as holes in the
        // array, so the red line shows gaps there instead of drops to zero.
        htmlText.append(TextUtils.join(", ", fourthMovingAverages).replace("null", ""));

        htmlText.append("],\n" +
                "\t      }, {\n" +
                "\t        label: \"2nd BH\",\n" +
                "\t        backgroundColor: \"rgba(255,124,124,1)\",\n" +
                "\t        borderColor: \"rgba(255,124,124,1)\",\n" +
                "\t        pointBorderColor: \"rgba(255,124,124,1)\",\n" +
                "\t        pointBackgroundColor: \"#fff\",\n" +
                "\t        pointRadius: 0,\n" +
                "\t        data: [");

        htmlText.append(TextUtils.join(", ", secondScores));
        htmlText.append("],\n" +
                "\t      }, {\n" +
                "\t        label: \"3rd BH\",\n" +
                "\t        backgroundColor: \"rgba(255,150,150,1)\",\n" +
                "\t        borderColor: \"rgba(255,177,177,1)\",\n" +
                "\t        pointBorderColor: \"rgba(255,177,177,1)\",\n" +
                "\t        pointBackgroundColor: \"#fff\",\n" +
                "\t        pointRadius: 0,\n" +
                "\t        data: [");

        htmlText.append(TextUtils.join(", ", thirdScores));
        htmlText.append("],\n" +
                "\t      }, {\n" +
                "\t        label: \"4th BH\",\n" +
                "\t        backgroundColor: \"rgba(255,177,177,1)\",\n" +
                "\t        borderColor: \"rgba(255,177,177,1)\",\n" +
                "\t        pointBorderColor: \"rgba(255,177,177,1)\",\n" +
                "\t        pointBackgroundColor: \"#fff\",\n" +
                "\t        pointRadius: 0,\n" +
                "\t        data: [");

        htmlText.append(TextUtils.join(", ", fourthScores));
        htmlText.append("],\n" +
                "\t      }, {\n" +
                "\t        label: \"5th BH\",\n" +
                "\t        backgroundColor: \"rgba(192,192,192,0.5)\",\n" +
                "\t        borderColor: \"rgba(192,192,192,0)\",\n" +
                "\t        pointBorderColor: \"rgba(192,192,192,0)\",\n" +
                "\t        pointBackgroundColor: \"#fff\",\n" +
                "\t        pointRadius: 0,\n" +
                "\t        data: [");

        htmlText.append(TextUtils.join(", ", fifthScores));
        htmlText.append("],\n" +
                "\t      }]\n" +
                "\t    },\n" +
                "\t    options: {\n" +
                "\t      responsive: true,\n" +
                "\t      title:{\n" +
                "\t        display:false,\n" +
                "\t        text:\"Session Chart\"\n" +
                "\t      },\n" +
                "\t      tooltips: {\n" +
                "\t        mode: 'label',\n" +
                "\t      },\n" +
                "\t      hover: {\n" +
                "\t        mode: 'label'\n" +
                "\t      },\n" +
                "\t      scales: {\n" +
                "\t        xAxes: [{\n" +
                "\t          scaleLabel: {\n" +
                "\t            display: false,\n" +
                "\t            labelString: 'Day'\n" +
                "\t          }\n" +
                "\t        }],\n" +
                "\t        yAxes: [{\n" +
                "\t          position: 'right',\n" +
                "\t          ticks: {\n" +
                "\t                    beginAtZero:true\n" +
                "\t                },\n" +
                "\t          stacked: false,\n" +
                "\t          scaleLabel: {\n" +
                "\t            display: false,\n" +
                "\t            labelString: 'Seconds'\n" +
                "\t          }\n" +
                "\t        }]\n" +
                "\t      }\n" +
                "\t    }\n" +
                "\t  };\n" +
                "\t  Chart.defaults.global.defaultFontSize = 32;\n" +
                "\t  Chart.defaults.global.animation.duration = 0;\n" +
                "\t  Chart.defaults.global.legend.display = false;\n" +
                "\t  window.onload = function() {\n" +
                "\t    var ctx = document.getElementById(\"canvas\").getContext(\"2d\");\n" +
                "\t    window.myLine = new Chart(ctx, config);\n" +
                "\t  };\n" +
                "\t</script>\n");

        htmlText.append("<p style=\"font-size:40px;margin-top:0px;\">" +
                "* <b style=\"color:rgba(23,156,255,1)\"><u>Blue:</u></b> Score of the first easy breath-hold (at the start of the session).<br>" +
                "* <b style=\"color:rgba(0,60,172,1)\"><u>Dark blue line:</u></b></u> The moving 5-session average of your first easy breath-hold time. <i>We'd like to see this line to go steadily up for stronger health, more strength and endurance and high performance.</i><br>" +
                "* <b style=\"color:rgba(0,165,0,1)\"><u>Green:</u></b> Increase (in seconds) of your easy breath-hold time between start and finish of the session. Only positive values are shown (negative values show as zero). <i>If the breathing sessions are done well, this value will be positive for nearly all sessions.</i><br>" +
                "* <b style=\"color:rgba(110,110,110,1)\"><u>Grey:</u></b> Score of the final easy breath-hold (for levels 1 to 13).");
        // The pink and red legend entries are added only from level 5.
        if (level >= 5) {
            htmlText.append("<br>* <b style='color:rgba(255,150,150,1);'><u>Pink:</u></b> Scores higher than your initial easy breath-hold are shown in the pink area above the blue. The 2nd, 3rd and 4th scores in sessions at level 5 and higher.<br>" +
                    "* <b style='color:rgba(200,0,0,1);'><u>Red line:</u></b> The moving 5-session average of the 4th (and highest) score. <i>Raise your scores further to strongly boost your health and fitness. " +
                    "As with any activity, remember to always stay safe and use common sense. Get doctors approval if you suffer from any medical conditions. Visit <a href='https://www.breathing-course.example/team#course'>www.breathing-course.example</a> to signup for the course.</i>");
        }
        htmlText.append("</p><p style='font-size:40px;'>If your chart shows an upwards trend, that's great :) Need help? <a href='http://www.breathing-course.example/team'>Contact us</a>.</p>" +
                "<p style='font-size:40px;'>To edit your scores and view a larger chart with more of your breathing history, <a href='https://www.breathing-course.example/login.php'>Login to your account on the website</a>.</p>" +
                "</body></html>" +
                "</body>\n" +
                "</html>\n");

        // write to tmp html file...
        writeChartFile(htmlText.toString());

        // These paths are where openFileOutput puts charts.html for the two package names. Any
        // other package leaves the loading page on screen.
        if (getPackageName().equals("com.advancedbuteyko.advancedbuteykonew")) {
            myWebView.clearCache(true);
            myWebView.loadUrl("file:////data/data/com.advancedbuteyko.advancedbuteykonew/files/charts.html");
        } else if (getPackageName().equals("com.buteykoapp.buteykobreathing")) {
                myWebView.clearCache(true);
                myWebView.loadUrl("file:////data/data/com.buteykoapp.buteykobreathing/files/charts.html");
        }

        cursor.close();
        database.closeDatabase();
    }

    public void openTableActivity() {
        Intent intent = new Intent(this, TableActivity.class);
        startActivity(intent);
        finish();
        return;
    }

    // Writes the given HTML to charts.html in the app's private storage.
    public final void writeChartFile(String htmlText) {
        // Failures are printed and dropped. The WebView then loads whichever charts.html was last
        // written, if there is one.
        // MODE_PRIVATE replaces the file, so each call writes a whole new chart. The stream is
        // closed even when the write fails.
        try (FileOutputStream out = openFileOutput("charts.html", Context.MODE_PRIVATE)) {

            // write output stream
            out.write(htmlText.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can be bound as an android:onClick handler. finish() removes the chart
     * from the back stack.
     */
    public void goToTable(View view) {
        Intent intent = new Intent(this, TableActivity.class);
        startActivity(intent);
        finish();
        return;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The layout is set again on every resume, so the chart is built in a fresh WebView each
        // time.
        setContentView(R.layout.activity_chart);

        // Database helper.
        database = new ScoreDatabase(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Get level.
        level = PreferenceManager.getDefaultSharedPreferences(this).getInt("h", 0);
        // Get exercise type.
        exerciseType = PreferenceManager.getDefaultSharedPreferences(this).getInt("e", 1);
        // Get chart mode.
        chartMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("m", 0);

        // get last sessions milliseconds count
        lastSessionMillis = PreferenceManager.getDefaultSharedPreferences(this).getLong("lsm", Long.valueOf(1));
        elapsedMillis = System.currentTimeMillis() - lastSessionMillis;
        // Downloads at most once per 200000 ms, which is 200 seconds.
        if(elapsedMillis > Long.valueOf(200000)) {
            // save the current time as last millis...
            PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("lsm", System.currentTimeMillis()).apply();
            // do the download in a service that runs in the background...
            startDownloadService();
        }

        loadChart();

    }

}
