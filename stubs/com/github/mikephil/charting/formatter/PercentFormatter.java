package com.github.mikephil.charting.formatter;

/**
 * Stand-in for the chart library, which no registry here serves: the formatter that shows values as
 * percentages. Nothing draws here, so it formats nothing.
 */
public class PercentFormatter {
}
