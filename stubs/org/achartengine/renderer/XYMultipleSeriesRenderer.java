// Stands in for AChartEngine's XYMultipleSeriesRenderer: keeps the series renderers and axis ranges, accepts the other settings.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the series renderers in the order added and the four axis bounds, which start at 0 until
 * set; every other setter has an empty body, so, unlike in AChartEngine, those settings change
 * nothing that is drawn.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private double xMin, xMax, yMin, yMax;

    /** Adds the renderer of the next series. */
    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /** X axis minimum. */
    public void setXAxisMin(double value) {
        xMin = value;
    }

    /** X axis maximum. */
    public void setXAxisMax(double value) {
        xMax = value;
    }

    /** Y axis minimum. */
    public void setYAxisMin(double value) {
        yMin = value;
    }

    /** Y axis maximum. */
    public void setYAxisMax(double value) {
        yMax = value;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public double getYAxisMax() {
        return yMax;
    }

    // Accepted and not rebuilt: colours, labels, margins, zoom and pan settings.
    public void c(int value) {
    }

    public void t(int value) {
    }

    public void x(int value) {
    }

    public void a(int index, int value) {
    }

    public void s(int value) {
    }

    public void d(boolean value) {
    }

    public void r(int value) {
    }

    public void f(boolean value) {
    }

    public void b(int value) {
    }

    public void p(int value) {
    }

    public void e(double value) {
    }

    public void e(boolean value) {
    }

    public void h(boolean value) {
    }

    public void d(int value) {
    }

    public void b(boolean x, boolean y) {
    }

    public void a(boolean x, boolean y) {
    }

    public void setMargins(int[] margins) {
    }

    public void a(boolean value) {
    }

    public void d(float value) {
    }

    public void b(Paint.Align align) {
    }

    public void a(Paint.Align align) {
    }

    public void a(float value) {
    }

    public void f(float value) {
    }

    public void e(float value) {
    }

    public void g(boolean value) {
    }

    public void c(float value) {
    }
}
