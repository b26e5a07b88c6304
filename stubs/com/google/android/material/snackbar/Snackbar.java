package com.google.android.material.snackbar;

import android.view.View;

/**
 * Stand-in for material's Snackbar, which no registry here serves: it keeps the message, its
 * duration and the action that make and setAction give it.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    public final View view;
    public final CharSequence text;
    public final int duration;
    public CharSequence actionText;
    public View.OnClickListener action;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    /**
     * Nothing here shows the bar; the material class looks up a parent layout from the view and
     * needs show().
     */
    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, view.getResources().getText(resId), duration);
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        actionText = view.getResources().getText(resId);
        action = listener;
        return this;
    }
}
