package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart (not served by any registry here): a plain line chart. */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    /**
     * Defaults to black, where the library's default color is a light blue.
     */
    private int color = 0xff000000;
    private int fillColor;
    private int fillAlpha;
    private int highLightColor;
    private float lineWidth = 1f;
    private float highlightLineWidth;
    private float cubicIntensity;
    private boolean drawFilled, drawCircles, drawValues, drawCubic, drawHorizontalHighlightIndicator;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Fill, alpha, highlight, cubic and draw flags are only stored; LineChart here draws none of
     * them, unlike the library.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setHighlightLineWidth(float highlightLineWidth) {
        this.highlightLineWidth = highlightLineWidth;
    }

    public void setCubicIntensity(float cubicIntensity) {
        this.cubicIntensity = cubicIntensity;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlightIndicator = enabled;
    }
}
