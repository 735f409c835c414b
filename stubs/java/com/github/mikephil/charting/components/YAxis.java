// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
