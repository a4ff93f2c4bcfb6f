package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
 * A pie chart. With one series the samples are the slices of one pie; with several
 * series every sample is a pie whose slices are the series. The pies are painted by
 * a PieChartRenderer.
 */
public class PieChart extends Chart {

    /**
     * The start angle offset of each pie in degrees, kept between -360 and 0.
     * The renderer changes it when a pie is rotated with the mouse.
     */
    int[] startAngle;

    /**
     * The 3D tilt angle in degrees.
     */
    private int angle;

    /**
     * The height of the 3D wall, as a fraction of the pie width.
     */
    private float depth;

    /**
     * The selection marker style: 0 triangle, 1 circle, 2 detached slice.
     */
    private int selectionStyle;

    /**
     * The distance a selected slice is detached by, as a fraction of the radius.
     */
    private double detachedDistance;

    /**
     * The detached distance of each slice, [series][sample].
     */
    private double[][] detachedSlices;

    /**
     * A flag that says wether to display percent labels or not.
     */
    private boolean percentLabelsOn;

    /**
     * The style used for percent labels.
     */
    private int percentLabelStyle;

    /**
     * The amount of decimals in percent labels.
     */
    private int percentDecimalCount;

    /**
     * A flag that says wether to display a label below each pie or not.
     */
    private boolean pieLabelsOn;

    /**
     * The colors of inside, outside and pointing labels keyed by pie index, -1 for all pies.
     */
    private Hashtable insideLabelColors, outsideLabelColors, pointingLabelColors;

    /**
     * A flag that says wether to draw lines between the slices or not.
     */
    private boolean sliceSeperatorOn;

    /**
     * The color of the lines between the slices, null for a darker slice color.
     */
    private Color sliceSeperatorColor;

    /**
     * A flag that says wether the slices are filled with a gradient or not.
     */
    private boolean gradientSamplesOn;

    /**
     * A flag that says wether the pies can be rotated with the mouse or not.
     */
    private boolean pieRotationOn;

    /**
     * Creates a pie chart with 1 series and 5 samples.
     */
    public PieChart() {
        super(1, 5);
        chartType = "pie";
        renderer = new PieChartRenderer(this);
        // Default label positions for pie charts: sample names inside the slices and series names
        // floating.
        sampleLabelStyle = INSIDE;
        seriesLabelStyle = FLOATING;
        setDefaults();
    }

    /**
     * Restores the pie settings that reset() and the constructor start from.
     */
    private void setDefaults() {
        // Has at least one entry, so pie 0 exists even with no samples. With several series, each
        // sample needs its own entry.
        startAngle = new int[Math.max(1, getSampleCount())];
        angle = 20;
        depth = 0.4f;
        selectionStyle = 0;
        detachedDistance = 0.1;
        detachedSlices = new double[getSeriesCount()][getSampleCount()];
        percentLabelsOn = false;
        percentLabelStyle = FLOATING;
        percentDecimalCount = 0;
        pieLabelsOn = false;
        insideLabelColors = new Hashtable();
        outsideLabelColors = new Hashtable();
        pointingLabelColors = new Hashtable();
        sliceSeperatorOn = false;
        sliceSeperatorColor = null;
        gradientSamplesOn = false;
        pieRotationOn = false;
    }

    @Override
    public void reset() {
        super.reset();
        // This runs after super.reset(), so the arrays are sized from the counts that reset()
        // leaves.
        setDefaults();
    }

    /**
     * Checks the chart data and resizes the pie settings and the renderer's pies to the counts.
     */
    @Override
    protected void checkDataIntegrity() {
        super.checkDataIntegrity();

        int series = getSeriesCount();
        int samples = getSampleCount();
        // The null checks skip arrays that setDefaults has not created yet.
        if(startAngle != null && startAngle.length != Math.max(1, samples)) {
            int[] new_startAngle = new int[Math.max(1, samples)];
            // Angles of pies that still exist are kept. Added pies start at 0.
            System.arraycopy(startAngle, 0, new_startAngle, 0, Math.min(startAngle.length, new_startAngle.length));
            startAngle = new_startAngle;
        }
        // The series > 0 test avoids reading row 0 when there are no series.
        if(detachedSlices != null && (detachedSlices.length != series
           || (series > 0 && detachedSlices[0].length != samples))) {
            double[][] new_detachedSlices = new double[series][samples];
            // Slices that still exist keep their distance. Added slices start at 0, which means
            // attached.
            for(int i=0; i<Math.min(series, detachedSlices.length); i++) {
                System.arraycopy(detachedSlices[i], 0, new_detachedSlices[i], 0, Math.min(samples, detachedSlices[i].length));
            }
            detachedSlices = new_detachedSlices;
        }

        // renderer is assigned only after super(1, 5) returns, so it can still be null here.
        if(renderer != null) {
            renderer.checkDataIntegrity();
        }
    }

    /**
     * Rotates a pie on mouse drags when pie rotation is on, then handles the event as usual.
     */
    @Override
    protected void processEvent(AWTEvent e) {
        // The rotation is applied before the event goes on to the usual processing. Other mouse
        // events pass through unchanged.
        if(pieRotationOn && e instanceof MouseEvent) {
            ((PieChartRenderer)renderer).handlePieRotation(e);
        }
        super.processEvent(e);
    }

    /**
     * Constructs a label; the percent text of the slice is added when percent labels
     * are shown in the requested position.
     */
    @Override
    protected String constructLabel(int serie, int sample, int display, boolean paint_series_on, String percent_label) {
        // A percent text passed in by the caller is kept. The computed one is only added for the
        // label position chosen by percentLabelStyle, so it appears in just one place.
        if(percent_label == null && percentLabelsOn && percentLabelStyle == display) {
            percent_label = getPercentLabel(serie, sample);
        }

        return super.constructLabel(serie, sample, display, paint_series_on, percent_label);
    }

    /**
     * Returns the share of a slice in its pie as a percent text, or null.
     */
    private String getPercentLabel(int serie, int sample) {
        int series = getSeriesCount();
        int samples = getSampleCount();
        // Indices outside the data give no percent text.
        if(serie < 0 || serie >= series || sample < 0 || sample >= samples)
            return null;

        double value = getSampleValue(serie, sample);
        if(Double.isNaN(value))
            return null;

        // As the renderer sizes the slices: by the absolute values, over the samples of the
        // single pie or over the series of the sample's pie.
        double sum = 0;
        // With one series, for example with values 10, -30 and 60, the sum is 100, and sample 1
        // shows "30%". With several series, the sum runs over the series of this sample's pie. NaN
        // values are left out.
        if(series == 1) {
            for(int i=0; i<samples; i++) {
                double v = getSampleValue(0, i);
                if(!Double.isNaN(v))
                    sum += Math.abs(v);
            }
        }
        else {
            for(int i=0; i<series; i++) {
                double v = getSampleValue(i, sample);
                if(!Double.isNaN(v))
                    sum += Math.abs(v);
            }
        }

        // If the pie is all zeros or all NaN, the result is null rather than a NaN percentage from
        // dividing by zero.
        if(sum == 0)
            return null;

        return formatNumber(Math.abs(value)/sum*100.0, percentDecimalCount)+"%";
    }

    /**
     * Sets the start angle of a pie.
     * @param pie The pie index (the sample with several series, else 0), or -1 for all pies.
     * @param degrees The start angle in degrees.
     */
    public void setStartAngle(int pie, int degrees) {
        // Kept between -360 and 0, as the rotation keeps it.
        degrees = ((degrees % 360) - 360) % 360;
        // At this point degrees is in -359..0. For example, 90 becomes -270, 360 becomes 0 and
        // -400 becomes -40. With -1 every pie gets the angle. Any other out-of-range index is
        // ignored, but the chart is still redrawn.
        if(pie == -1) {
            for(int i=0; i<startAngle.length; i++)
                startAngle[i] = degrees;
        }
        else if(pie >= 0 && pie < startAngle.length) {
            startAngle[pie] = degrees;
        }
        // Geometry setters set needChartCalculation as well as needRender. Setters that only
        // change appearance set needRender alone.
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Sets the 3D tilt angle in degrees.
     * @param angle The tilt angle.
     * @see #getAngle
     */
    public void setAngle(int angle) {
        this.angle = angle;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the 3D tilt angle in degrees.
     * @see #setAngle
     */
    public int getAngle() {
        return angle;
    }

    /**
     * Sets the height of the 3D wall as a fraction (0 to 1) of the pie width.
     * @param depth The depth fraction.
     * @see #getDepth
     */
    public void setDepth(float depth) {
        this.depth = depth;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the height of the 3D wall as a fraction of the pie width.
     * @see #setDepth
     */
    public float getDepth() {
        return depth;
    }

    /**
     * Sets the selection marker style: 0 triangle, 1 circle, 2 detached slice.
     * @param style The selection style.
     * @see #getSelectionStyle
     */
    public void setSelectionStyle(int style) {
        selectionStyle = style;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the selection marker style: 0 triangle, 1 circle, 2 detached slice.
     * @see #setSelectionStyle
     */
    public int getSelectionStyle() {
        return selectionStyle;
    }

    /**
     * Sets the distance a selected slice is detached by, as a fraction of the radius.
     * @param distance The detached distance.
     * @see #getDetachedDistance
     */
    public void setDetachedDistance(double distance) {
        detachedDistance = distance;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the distance a selected slice is detached by.
     * @see #setDetachedDistance
     */
    public double getDetachedDistance() {
        return detachedDistance;
    }

    /**
     * Sets the detached distance of a slice, 0 for an attached slice.
     * @param series The series of the slice.
     * @param sample The sample of the slice.
     * @param distance The detached distance, as a fraction of the radius.
     * @see #getDetachedSlice
     */
    public void setDetachedSlice(int series, int sample, double distance) {
        // Indices outside the current counts are ignored. The array follows the counts through
        // checkDataIntegrity.
        if(series >= 0 && series < detachedSlices.length
           && sample >= 0 && sample < detachedSlices[series].length) {
            detachedSlices[series][sample] = distance;
        }
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the detached distance of a slice, 0 for an attached slice.
     * @see #setDetachedSlice
     */
    public double getDetachedSlice(int series, int sample) {
        if(series >= 0 && series < detachedSlices.length
           && sample >= 0 && sample < detachedSlices[series].length) {
            return detachedSlices[series][sample];
        }

        // Out-of-range indices read as 0, the same as an attached slice.
        return 0;
    }

    /**
     * Sets the visibility of the percent labels.
     * @param flag The flag set on/off for display of the percent labels.
     * @see #setPercentLabelStyle
     */
    public void setPercentLabelsOn(boolean flag) {
        percentLabelsOn = flag;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the visibility of the percent labels.
     * @see #setPercentLabelsOn
     */
    public boolean isPercentLabelsOn() {
        return percentLabelsOn;
    }

    /**
     * Sets the style of the percent labels: INSIDE, OUTSIDE, FLOATING or POINTING.
     * @param style The style of the percent labels.
     * @see #setPercentLabelsOn
     */
    public void setPercentLabelStyle(int style) {
        percentLabelStyle = style;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the style of the percent labels.
     * @see #setPercentLabelStyle
     */
    public int getPercentLabelStyle() {
        return percentLabelStyle;
    }

    /**
     * Sets the amount of decimals in the percent labels.
     * @param decimals The decimal count.
     */
    public void setPercentDecimalCount(int decimals) {
        percentDecimalCount = decimals;
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the visibility of the label below each pie.
     * @param flag The flag set on/off for display of the pie labels.
     * @see #isPieLabelsOn
     */
    public void setPieLabelsOn(boolean flag) {
        pieLabelsOn = flag;
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the visibility of the label below each pie.
     * @see #setPieLabelsOn
     */
    public boolean isPieLabelsOn() {
        return pieLabelsOn;
    }

    /**
     * Stores a color by pie index; a null color removes it.
     */
    private void setPieColor(Hashtable colors, int pie, Color color) {
        // Key -1 applies to all pies. Removing a key lets the label fall back to its default
        // color.
        if(color != null)
            colors.put(Integer.valueOf(pie), color);
        else
            colors.remove(Integer.valueOf(pie));
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the color of the labels inside the slices.
     * @param pie The pie index, or -1 for all pies.
     * @param color The label color, or null for black or white by the slice color.
     * @see #getInsideLabelColor
     */
    public void setInsideLabelColor(int pie, Color color) {
        setPieColor(insideLabelColors, pie, color);
    }

    /**
     * Returns the color set for the inside labels of a pie (-1 for all pies), or null.
     * @see #setInsideLabelColor
     */
    public Color getInsideLabelColor(int pie) {
        // Only the exact key is looked up. The -1 entry is not consulted for other pie indices.
        return (Color)insideLabelColors.get(Integer.valueOf(pie));
    }

    /**
     * Sets the color of the labels outside the slices.
     * @param pie The pie index, or -1 for all pies.
     * @param color The label color, or null for the foreground.
     * @see #getOutsideLabelColor
     */
    public void setOutsideLabelColor(int pie, Color color) {
        setPieColor(outsideLabelColors, pie, color);
    }

    /**
     * Returns the color set for the outside labels of a pie (-1 for all pies), or null.
     * @see #setOutsideLabelColor
     */
    public Color getOutsideLabelColor(int pie) {
        return (Color)outsideLabelColors.get(Integer.valueOf(pie));
    }

    /**
     * Sets the color of the labels pointing to the slices.
     * @param pie The pie index, or -1 for all pies.
     * @param color The label color, or null for the default.
     * @see #getPointingLabelColor
     */
    public void setPointingLabelColor(int pie, Color color) {
        setPieColor(pointingLabelColors, pie, color);
    }

    /**
     * Returns the color set for the pointing labels of a pie (-1 for all pies), or null.
     * @see #setPointingLabelColor
     */
    public Color getPointingLabelColor(int pie) {
        return (Color)pointingLabelColors.get(Integer.valueOf(pie));
    }

    /**
     * Sets wether lines are drawn between the slices.
     * @param flag The flag set on/off for the slice separators.
     * @see #setSliceSeperatorColor
     */
    public void setSliceSeperatorOn(boolean flag) {
        sliceSeperatorOn = flag;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns wether lines are drawn between the slices.
     * @see #setSliceSeperatorOn
     */
    public boolean isSliceSeperatorOn() {
        return sliceSeperatorOn;
    }

    /**
     * Sets the color of the lines between the slices, null for a darker slice color.
     * @param color The separator color.
     * @see #setSliceSeperatorOn
     */
    public void setSliceSeperatorColor(Color color) {
        sliceSeperatorColor = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of the lines between the slices, or null.
     * @see #setSliceSeperatorColor
     */
    public Color getSliceSeperatorColor() {
        return sliceSeperatorColor;
    }

    /**
     * Sets wether the slices are filled with a gradient.
     * @param flag The flag set on/off for gradient slices.
     * @see #isGradientSamplesOn
     */
    public void setGradientSamplesOn(boolean flag) {
        gradientSamplesOn = flag;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns wether the slices are filled with a gradient.
     * @see #setGradientSamplesOn
     */
    public boolean isGradientSamplesOn() {
        return gradientSamplesOn;
    }

    /**
     * Sets wether the pies can be rotated by dragging them with the mouse.
     * @param flag The flag set on/off for pie rotation.
     */
    public void setPieRotationOn(boolean flag) {
        // No repaint is triggered. The flag is checked in processEvent on the next mouse event.
        pieRotationOn = flag;
    }

    /**
     * Returns the outline of a slice as last painted.
     * @param series The series of the slice.
     * @param sample The sample of the slice.
     */
    public Polygon getSlicePolygon(int series, int sample) {
        // The polygon comes from the last paint, so it stays stale until the chart is painted
        // again.
        return ((PieChartRenderer)renderer).getSlicePolygon(series, sample);
    }
}
