/*
 * Builds a list of 64 entries, levels -2 to 61. Each entry is a bold heading of label and name
 * over a description, looked up from string resources by level number.
 */
package com.calmerel.calmerel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import unnamed.BaseActivity;

/**
 * Lists the levels from -2 to 61, each with the label, name and description that the home screen
 * shows for it.
 */
public class LevelsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        LinearLayout list = findViewById(R.id.levelsList);
        for (int level = -2; level <= 61; level++) {
            // As MainCardActivity.updateLevelViews: -2 shows level 32's texts and -1 level 60's.
            int texts = level == -2 ? 32 : level == -1 ? 60 : level;
            String label = level == -2 ? getString(R.string.vlbsession) : level == -1 ? getString(R.string.noseclearing)
                    : level == 0 ? getString(R.string.easybreathhold) : getString(R.string.level) + getString(R.string.space) + level;
            // getIdentifier builds the resource name from the level, e.g. level 5 reads lvl5name,
            // and returns 0 when no such string exists.
            int name = level == 0 ? R.string.ebh : getResources().getIdentifier("lvl" + texts + "name", "string", getPackageName());
            int description = level == 0 ? R.string.ebhdescription
                    : getResources().getIdentifier("lvl" + texts + "description", "string", getPackageName());

            TextView heading = new TextView(this);
            heading.setTypeface(null, Typeface.BOLD);
            // The padding is in pixels, as setPadding takes, and sets each heading apart from the
            // text above it.
            heading.setPadding(0, 16, 0, 0);
            // A level without a name string shows its label alone, with no colon or name after it.
            heading.setText(name == 0 ? label : label + ": " + getString(name));
            list.addView(heading);
            TextView text = new TextView(this);
            text.setText(getString(description));
            list.addView(text);
        }
    }
}
