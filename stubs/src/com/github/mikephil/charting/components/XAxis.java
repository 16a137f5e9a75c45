package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry here): a plain line chart. */
public class XAxis extends ComponentBase {
}
