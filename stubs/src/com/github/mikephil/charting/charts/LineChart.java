package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's LineChart (not served by any registry here): keeps its data, draws
 * each data set as a line, and on touch reports the nearest entry to its listener.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;
    private boolean touchEnabled = true, dragEnabled, scaleEnabled, pinchZoom, drawGridBackground;
    private int borderWidth;
    private String description;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        this.highlight = null;
    }

    public LineData getLineData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * These setters only store their value; unlike the library, this chart draws no grid, border,
     * description, axes or legend and never drags or zooms.
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Highlights the entry at h's x index; an index with no entry clears the highlight. */
    public void highlightValue(Highlight h) {
        Entry entry = entryAt(h == null ? -1 : h.getXIndex());
        highlight = entry == null ? null : h;
        if (listener != null) {
            if (entry == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(entry, h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    private Entry entryAt(int xIndex) {
        if (data == null || data.getDataSets().isEmpty()) {
            return null;
        }
        // Searches only the first data set and ignores the highlight's data set index, which the
        // library uses.
        ILineDataSet set = data.getDataSets().get(0);
        return xIndex >= 0 && xIndex < set.getEntryCount() ? set.getEntryForIndex(xIndex) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getXValCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            int count = data.getXValCount();
            // Maps x over the full width, without the axis offsets the library leaves.
            float step = count > 1 ? getWidth() / (float) (count - 1) : 0;
            int index = step == 0 ? 0 : Math.round(event.getX() / step);
            highlightValue(new Highlight(Math.max(0, Math.min(count - 1, index)), 0));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            if (count < 2) {
                continue;
            }
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                min = Math.min(min, set.getEntryForIndex(i).getVal());
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
            float range = max == min ? 1 : max - min;
            float step = getWidth() / (float) (count - 1);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set instanceof LineDataSet ? ((LineDataSet) set).getLineWidth() : 1f);
            // Spaces entries evenly in list order and scales each set to its own range, where the
            // library places them by x index on a shared axis; the highlight is never drawn.
            for (int i = 1; i < count; i++) {
                canvas.drawLine((i - 1) * step, y(set.getEntryForIndex(i - 1).getVal(), min, range),
                        i * step, y(set.getEntryForIndex(i).getVal(), min, range), paint);
            }
        }
    }

    private float y(float value, float min, float range) {
        return getHeight() - (value - min) / range * getHeight();
    }
}
