// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): the legend's switch (no legend is drawn).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
