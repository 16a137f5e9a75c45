package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry here): a plain line chart. */
public class ComponentBase {

    private boolean enabled = true;

    /**
     * Only stores the flag; nothing here reads it, unlike the library, where a disabled component
     * is not drawn.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
