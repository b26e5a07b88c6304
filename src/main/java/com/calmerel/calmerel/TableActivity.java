/*
 * Lists every row that getActiveScores returns as a tappable text line, rebuilt from the database
 * each time by loadTable. A tap opens editSession with that row's values as captured at load time.
 * Save writes them back through updateComment, keyed by date id, and reloads the list. The
 * database is opened and closed around each use rather than held open.
 */
package com.calmerel.calmerel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import unnamed.BaseActivity;
import unnamed.ScoreDatabase;

/**
 * The table of sessions, a row each. Tapping a row edits its five scores and its comment, which
 * makes the row pending upload again.
 */
public class TableActivity extends BaseActivity {
    /**
     * Index i holds the field for score i + 1, matching the scores array and the s1 to s5 columns.
     */
    public static final int[] SCORE_FIELDS = {R.id.editScore1, R.id.editScore2, R.id.editScore3, R.id.editScore4, R.id.editScore5};

    public ScoreDatabase database;
    public LinearLayout rowsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        rowsView = findViewById(R.id.tableRows);
        database = new ScoreDatabase(this);
        loadTable();
    }

    public void loadTable() {
        // Clearing first keeps a reload after a save from adding the rows twice.
        rowsView.removeAllViews();
        database.openDatabase();
        Cursor cursor = database.getActiveScores();
        while (cursor.moveToNext()) {
            // A fresh array and fresh finals for each row, so each row's listener keeps its own
            // values.
            final int[] scores = new int[5];
            for (int i = 0; i < 5; i++) {
                scores[i] = cursor.getInt(cursor.getColumnIndex("s" + (i + 1)));
            }
            final String comment = cursor.getString(cursor.getColumnIndex("cs"));
            final String dateId = cursor.getString(cursor.getColumnIndex("di"));
            // h2 is only read to be passed back unchanged on save.
            final int h2 = cursor.getInt(cursor.getColumnIndex("h2"));
            TextView row = new TextView(this);
            row.setPadding(0, 12, 0, 12);
            // Two lines: the date text and level, then the five scores two spaces apart, e.g. "20
            // 25  30  28  26", with the comment added only when it is non-empty.
            row.setText(cursor.getString(cursor.getColumnIndex("de")) + "  Level " + cursor.getInt(cursor.getColumnIndex("ll"))
                    + "\n" + scores[0] + "  " + scores[1] + "  " + scores[2] + "  " + scores[3] + "  " + scores[4]
                    + (TextUtils.isEmpty(comment) ? "" : "  " + comment));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSession(dateId, scores, comment, h2);
                }
            });
            rowsView.addView(row);
        }
        cursor.close();
        database.closeDatabase();
        // When there are no rows at all, the placeholder is the only child.
        if (rowsView.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText("No sessions yet");
            rowsView.addView(empty);
        }
    }

    /** Edits a session's scores and comment; saving keeps its h2 and marks it pending upload. */
    public void editSession(final String dateId, int[] scores, String comment, final int h2) {
        // Inflated with no parent, as the dialog supplies its own container.
        final View form = getLayoutInflater().inflate(R.layout.dialog_edit_session, null);
        for (int i = 0; i < 5; i++) {
            ((EditText) form.findViewById(SCORE_FIELDS[i])).setText(String.valueOf(scores[i]));
        }
        ((EditText) form.findViewById(R.id.editComment)).setText(comment);
        new AlertDialog.Builder(this)
                .setTitle("Edit session")
                .setView(form)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] edited = new int[5];
                        for (int i = 0; i < 5; i++) {
                            String text = ((EditText) form.findViewById(SCORE_FIELDS[i])).getText().toString();
                            // A cleared field saves as 0; any other text goes through
                            // Integer.parseInt.
                            edited[i] = text.isEmpty() ? 0 : Integer.parseInt(text);
                        }
                        database.openDatabase();
                        // Writes all five scores and the comment together, even the ones left
                        // unchanged.
                        database.updateComment(edited[0], edited[1], edited[2], edited[3], edited[4],
                                ((EditText) form.findViewById(R.id.editComment)).getText().toString(), dateId, h2);
                        database.closeDatabase();
                        // Reloading shows the new values and gives the rows freshly captured
                        // values for the next edit.
                        loadTable();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
