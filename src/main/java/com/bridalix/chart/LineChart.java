package com.bridalix.chart;

import java.awt.Color;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A line chart. The lines are painted by a LineChartRenderer.
 */
public class LineChart extends Chart {

    /**
     * The series pairs that areas are filled between, [area][0] and [area][1].
     */
    int[][] areaSeries;

    /**
     * The colors of the areas.
     */
    Color[] areaColors;

    /**
     * The second (gradient) colors of the areas.
     */
    private Color[] areaColors2;

    /**
     * The line width in pixels per series.
     */
    private int[] lineWidth;

    /**
     * The line style per series: 0 flat, 1 tube.
     */
    private int[] lineStyle;

    /**
     * The dash pattern per series, null for solid lines.
     */
    private float[][] lineStroke;

    /**
     * The fraction of its 3D depth slot that a line fills, per series.
     */
    private double[] line3DDepth;

    /**
     * The 3D layout: 0 each series in its own depth slot, 1 all series share the depth.
     */
    private int line3DLayout;

    /**
     * Flags per series that say wether missing values are bridged or not.
     */
    private boolean[] connectedLinesOn;

    /**
     * Flags per series that say wether the line itself is drawn or not.
     */
    private boolean[] seriesLineOn;

    /**
     * Flags per series that say wether the 3D and tube faces are outlined or not.
     */
    private boolean[] outlineOn;

    /**
     * Flags per series that say wether the sample points are highlighted or not.
     */
    private boolean[] sampleHighlightOn;

    /**
     * The sample highlight style per series (0-8: circle, square and diamond).
     */
    private int[] sampleHighlightStyle;

    /**
     * The sample highlight size per series.
     */
    private int[] sampleHighlightSize;

    /**
     * The names of the images used as sample highlights, keyed by "series,sample".
     */
    private Hashtable sampleHighlightImages;

    /**
     * A flag that says wether the series are stacked or not.
     */
    private boolean stackedOn;

    /**
     * A flag that says wether missing values are interpolated or not.
     */
    private boolean missingValuesInterpolated;

    /**
     * A flag that says wether overlapping sample labels are skipped or not.
     */
    private boolean autoLabelSpacingOn;

    /**
     * Creates a line chart with 1 series and 5 samples and a range from 0 to 100.
     */
    public LineChart() {
        this(1, 5, 100.0, 0.0);
    }

    /**
     * Creates a line chart with the given counts, range and lower range.
     */
    public LineChart(int seriesCount, int sampleCount, double range, double lowerRange) {
        // The base constructor must run first, because setDefaults sizes the per series arrays
        // from getSeriesCount.
        super(seriesCount, sampleCount);
        chartType = "line";
        // The renderer exists before setDefaults, and checkDataIntegrity only calls it when it is
        // non-null.
        renderer = new LineChartRenderer(this);
        sampleLabelStyle = BELOW;
        seriesLabelStyle = OUTSIDE;
        setDefaults();
        setRange(0, range);
        // The range is set after setDefaults, which does not touch the ranges.
        setLowerRange(0, lowerRange);
    }

    /**
     * Restores the line settings that reset() and the constructor start from.
     */
    private void setDefaults() {
        // The defaults here must match the fallbacks the getters return for an unknown series:
        // width 2, style 0, null dash, depth 1.0, connected off, line on, outline on, highlight
        // off, highlight style 0, size 6. A new series then reads the same as an index out of
        // range.
        int series = getSeriesCount();
        areaSeries = null;
        areaColors = null;
        areaColors2 = null;
        lineWidth = resize(new int[0], series, 2);
        lineStyle = resize(new int[0], series, 0);
        lineStroke = new float[series][];
        line3DDepth = resize(new double[0], series, 1.0);
        line3DLayout = 0;
        connectedLinesOn = resize(new boolean[0], series, false);
        seriesLineOn = resize(new boolean[0], series, true);
        outlineOn = resize(new boolean[0], series, true);
        sampleHighlightOn = resize(new boolean[0], series, false);
        sampleHighlightStyle = resize(new int[0], series, 0);
        sampleHighlightSize = resize(new int[0], series, 6);
        sampleHighlightImages = new Hashtable();
        stackedOn = false;
        missingValuesInterpolated = false;
        autoLabelSpacingOn = false;
    }

    @Override
    public void reset() {
        super.reset();
        // setDefaults reads getSeriesCount, so it runs after the base reset. It also discards
        // every per series setting, the areas and the highlight images.
        setDefaults();
    }

    /**
     * Checks the chart data and resizes the per series settings to the series count.
     */
    @Override
    protected void checkDataIntegrity() {
        super.checkDataIntegrity();

        int series = getSeriesCount();
        // lineWidth is null until setDefaults has run, and the check then skips the resize. Only
        // lineWidth's length is tested, so every per series array must always be kept at the same
        // length as lineWidth. Resizing one of them alone would hide a mismatch in the others.
        if(lineWidth != null && lineWidth.length != series) {
            lineWidth = resize(lineWidth, series, 2);
            lineStyle = resize(lineStyle, series, 0);
            float[][] new_lineStroke = new float[series][];
            // Growing leaves the new dash slots null, which means a solid line. Shrinking drops
            // the patterns of the removed series.
            System.arraycopy(lineStroke, 0, new_lineStroke, 0, Math.min(series, lineStroke.length));
            lineStroke = new_lineStroke;
            line3DDepth = resize(line3DDepth, series, 1.0);
            connectedLinesOn = resize(connectedLinesOn, series, false);
            seriesLineOn = resize(seriesLineOn, series, true);
            outlineOn = resize(outlineOn, series, true);
            sampleHighlightOn = resize(sampleHighlightOn, series, false);
            sampleHighlightStyle = resize(sampleHighlightStyle, series, 0);
            sampleHighlightSize = resize(sampleHighlightSize, series, 6);
        }

        if(renderer != null) {
            renderer.checkDataIntegrity();
        }
    }

    /**
     * Returns a copy of the array with the given length; new entries get the default.
     */
    private static int[] resize(int[] array, int length, int value) {
        // This always returns a new array, even at the same length. For example {3,4} resized to 4
        // with value 2 gives {3,4,2,2}, and resized to 1 gives {3}.
        int[] new_array = new int[length];
        int count = Math.min(length, array.length);
        System.arraycopy(array, 0, new_array, 0, count);
        for(int i=count; i<length; i++)
            new_array[i] = value;
        return new_array;
    }

    /**
     * Returns a copy of the array with the given length; new entries get the default.
     */
    private static double[] resize(double[] array, int length, double value) {
        double[] new_array = new double[length];
        int count = Math.min(length, array.length);
        System.arraycopy(array, 0, new_array, 0, count);
        for(int i=count; i<length; i++)
            new_array[i] = value;
        return new_array;
    }

    /**
     * Returns a copy of the array with the given length; new entries get the default.
     */
    private static boolean[] resize(boolean[] array, int length, boolean value) {
        boolean[] new_array = new boolean[length];
        int count = Math.min(length, array.length);
        System.arraycopy(array, 0, new_array, 0, count);
        for(int i=count; i<length; i++)
            new_array[i] = value;
        return new_array;
    }

    /**
     * Marks the chart for a new calculation and repaints it.
     */
    private void changed() {
        // The flags are set before autoRepaint so that the repaint it triggers sees them.
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Sets the line width of a series.
     * @param series The series, or -1 for all series.
     * @param width The line width in pixels.
     * @see #getLineWidth
     */
    public void setLineWidth(int series, int width) {
        // -1 sets all series. Any other index outside the series range is ignored, but changed()
        // still runs and repaints.
        if(series == -1) {
            for(int i=0; i<lineWidth.length; i++)
                lineWidth[i] = width;
        }
        else if(series >= 0 && series < lineWidth.length) {
            lineWidth[series] = width;
        }
        changed();
    }

    /**
     * Returns the line width of a series.
     * @see #setLineWidth
     */
    public int getLineWidth(int series) {
        // An index out of range returns the default width instead of throwing.
        return (series >= 0 && series < lineWidth.length) ? lineWidth[series] : 2;
    }

    /**
     * Sets the line style of a series: 0 flat, 1 tube.
     * @param series The series, or -1 for all series.
     * @param style The line style.
     * @see #getLineStyle
     */
    public void setLineStyle(int series, int style) {
        if(series == -1) {
            for(int i=0; i<lineStyle.length; i++)
                lineStyle[i] = style;
        }
        else if(series >= 0 && series < lineStyle.length) {
            lineStyle[series] = style;
        }
        changed();
    }

    /**
     * Returns the line style of a series: 0 flat, 1 tube.
     * @see #setLineStyle
     */
    public int getLineStyle(int series) {
        return (series >= 0 && series < lineStyle.length) ? lineStyle[series] : 0;
    }

    /**
     * Sets the dash pattern of a series, as used by java.awt.BasicStroke.
     * @param series The series, or -1 for all series.
     * @param stroke The dash pattern, or null for a solid line.
     * @see #getLineStroke
     */
    public void setLineStroke(int series, float[] stroke) {
        if(series == -1) {
            // With -1 every series holds the same array object, not a copy. Changing the array
            // later changes the dashes of all series at once.
            for(int i=0; i<lineStroke.length; i++)
                lineStroke[i] = stroke;
        }
        else if(series >= 0 && series < lineStroke.length) {
            lineStroke[series] = stroke;
        }
        changed();
    }

    /**
     * Returns the dash pattern of a series, or null for a solid line.
     * @see #setLineStroke
     */
    public float[] getLineStroke(int series) {
        return (series >= 0 && series < lineStroke.length) ? lineStroke[series] : null;
    }

    /**
     * Sets the fraction (0 to 1) of its 3D depth slot that the line of a series fills.
     * @param series The series, or -1 for all series.
     * @param depth The depth fraction.
     * @see #getLine3DDepth
     */
    public void setLine3DDepth(int series, double depth) {
        if(series == -1) {
            for(int i=0; i<line3DDepth.length; i++)
                line3DDepth[i] = depth;
        }
        else if(series >= 0 && series < line3DDepth.length) {
            line3DDepth[series] = depth;
        }
        changed();
    }

    /**
     * Returns the fraction of its 3D depth slot that the line of a series fills.
     * @see #setLine3DDepth
     */
    public double getLine3DDepth(int series) {
        return (series >= 0 && series < line3DDepth.length) ? line3DDepth[series] : 1.0;
    }

    /**
     * Sets the 3D layout: 0 puts each series in its own depth slot, 1 lets all series share the depth.
     * @param layout The 3D layout.
     * @see #getLine3DLayout
     */
    public void setLine3DLayout(int layout) {
        line3DLayout = layout;
        // Unlike the per series setters, this also flags needGraphBounds so the graph bounds are
        // recalculated.
        needGraphBounds = true;
        changed();
    }

    /**
     * Returns the 3D layout: 0 each series in its own depth slot, 1 all series share the depth.
     * @see #setLine3DLayout
     */
    public int getLine3DLayout() {
        return line3DLayout;
    }

    /**
     * Sets wether a line bridges missing values instead of breaking.
     * @param series The series, or -1 for all series.
     * @param flag The flag set on/off for connected lines.
     * @see #isConnectedLinesOn
     */
    public void setConnectedLinesOn(int series, boolean flag) {
        if(series == -1) {
            for(int i=0; i<connectedLinesOn.length; i++)
                connectedLinesOn[i] = flag;
        }
        else if(series >= 0 && series < connectedLinesOn.length) {
            connectedLinesOn[series] = flag;
        }
        changed();
    }

    /**
     * Returns wether a line bridges missing values.
     * @see #setConnectedLinesOn
     */
    public boolean isConnectedLinesOn(int series) {
        return (series >= 0 && series < connectedLinesOn.length) ? connectedLinesOn[series] : false;
    }

    /**
     * Sets wether missing values are interpolated.
     * @param flag The flag set on/off for interpolation.
     * @see #isMissingValuesInterpolated
     */
    public void setMissingValuesInterpolated(boolean flag) {
        missingValuesInterpolated = flag;
        changed();
    }

    /**
     * Returns wether missing values are interpolated.
     * @see #setMissingValuesInterpolated
     */
    public boolean isMissingValuesInterpolated() {
        return missingValuesInterpolated;
    }

    /**
     * Sets wether the lines of all series are drawn; the highlights and areas are drawn anyway.
     * @param flag The flag set on/off for the lines.
     * @see #isSeriesLineOn
     */
    public void setSeriesLineOn(boolean flag) {
        setSeriesLineOn(-1, flag);
    }

    /**
     * Sets wether the line of a series is drawn.
     * @param series The series, or -1 for all series.
     * @param flag The flag set on/off for the line.
     * @see #isSeriesLineOn
     */
    public void setSeriesLineOn(int series, boolean flag) {
        if(series == -1) {
            for(int i=0; i<seriesLineOn.length; i++)
                seriesLineOn[i] = flag;
        }
        else if(series >= 0 && series < seriesLineOn.length) {
            seriesLineOn[series] = flag;
        }
        changed();
    }

    /**
     * Returns wether the line of a series is drawn.
     * @see #setSeriesLineOn
     */
    public boolean isSeriesLineOn(int series) {
        return (series >= 0 && series < seriesLineOn.length) ? seriesLineOn[series] : true;
    }

    /**
     * Sets wether the 3D and tube faces of a series are outlined.
     * @param series The series, or -1 for all series.
     * @param flag The flag set on/off for the outline.
     * @see #isOutlineOn
     */
    public void setOutlineOn(int series, boolean flag) {
        if(series == -1) {
            for(int i=0; i<outlineOn.length; i++)
                outlineOn[i] = flag;
        }
        else if(series >= 0 && series < outlineOn.length) {
            outlineOn[series] = flag;
        }
        changed();
    }

    /**
     * Returns wether the 3D and tube faces of a series are outlined.
     * @see #setOutlineOn
     */
    public boolean isOutlineOn(int series) {
        return (series >= 0 && series < outlineOn.length) ? outlineOn[series] : true;
    }

    /**
     * Sets wether the series are stacked on each other.
     * @param flag The flag set on/off for stacking.
     * @see #isStackedOn
     */
    public void setStackedOn(boolean flag) {
        stackedOn = flag;
        // Stacking also flags needGraphBounds so the graph bounds are recalculated.
        needGraphBounds = true;
        changed();
    }

    /**
     * Returns wether the series are stacked on each other.
     * @see #setStackedOn
     */
    public boolean isStackedOn() {
        return stackedOn;
    }

    /**
     * Sets wether the sample points of a series are highlighted.
     * @param series The series, or -1 for all series.
     * @param flag The flag set on/off for the highlights.
     * @see #setSampleHighlightStyle
     */
    public void setSampleHighlightOn(int series, boolean flag) {
        if(series == -1) {
            for(int i=0; i<sampleHighlightOn.length; i++)
                sampleHighlightOn[i] = flag;
        }
        else if(series >= 0 && series < sampleHighlightOn.length) {
            sampleHighlightOn[series] = flag;
        }
        changed();
    }

    /**
     * Returns wether the sample points of a series are highlighted.
     * @see #setSampleHighlightOn
     */
    @Override
    public boolean isSampleHighlightOn(int series) {
        return (series >= 0 && series < sampleHighlightOn.length) ? sampleHighlightOn[series] : false;
    }

    /**
     * Returns wether a sample point is highlighted: when its series is, or when an image is
     * set for exactly this sample.
     * @see #setSampleHighlightOn
     * @see #setSampleHighlightImage
     */
    public boolean isSampleHighlightOn(int series, int sample) {
        // The image test makes a single sample count as highlighted even when its series is
        // switched off.
        return isSampleHighlightOn(series) || getSampleHighlightImage(series, sample) != null;
    }

    /**
     * Sets the highlight style and size of a series. The styles 0 to 8 are circle,
     * square and diamond, each as outline, outline with background and filled.
     * @param series The series, or -1 for all series.
     * @param style The highlight style.
     * @param size The highlight size in pixels.
     * @see #setSampleHighlightOn
     */
    public void setSampleHighlightStyle(int series, int style, int size) {
        if(series == -1) {
            // The loop is bounded by sampleHighlightStyle but also writes sampleHighlightSize, so
            // both arrays must have the same length.
            for(int i=0; i<sampleHighlightStyle.length; i++) {
                sampleHighlightStyle[i] = style;
                sampleHighlightSize[i] = size;
            }
        }
        else if(series >= 0 && series < sampleHighlightStyle.length) {
            sampleHighlightStyle[series] = style;
            sampleHighlightSize[series] = size;
        }
        changed();
    }

    /**
     * Returns the highlight style of a series.
     * @see #setSampleHighlightStyle
     */
    public int getSampleHighlightStyle(int series) {
        return (series >= 0 && series < sampleHighlightStyle.length) ? sampleHighlightStyle[series] : 0;
    }

    /**
     * Returns the highlight size of a series.
     * @see #setSampleHighlightStyle
     */
    public int getSampleHighlightSize(int series) {
        return (series >= 0 && series < sampleHighlightSize.length) ? sampleHighlightSize[series] : 6;
    }

    /**
     * Sets the image (a name given to addImage) used to highlight a sample point.
     * @param series The series, or -1 for any series.
     * @param sample The sample, or -1 for any sample.
     * @param name The name of the image, or null to remove it.
     * @see #getSampleHighlightImage
     */
    public void setSampleHighlightImage(int series, int sample, String name) {
        String key = series+","+sample;
        // A Hashtable rejects null values, so a null name removes the key instead of storing it.
        if(name != null)
            sampleHighlightImages.put(key, name);
        else
            sampleHighlightImages.remove(key);
        changed();
    }

    /**
     * Returns the name of the image set for exactly this series and sample, or null.
     * @see #setSampleHighlightImage
     */
    public String getSampleHighlightImage(int series, int sample) {
        // The key is built exactly as in the setter, for example series 2 and sample 5 give "2,5".
        // The lookup matches that exact key only, so an image stored under "-1,5" or "2,-1" is not
        // returned for series 2 and sample 5.
        return (String)sampleHighlightImages.get(series+","+sample);
    }

    /**
     * Sets an area to be filled between two series.
     * @param index The index of the area.
     * @param series1 The first series.
     * @param series2 The second series.
     * @see #setAreaColor
     */
    public void setArea(int index, int series1, int series2) {
        // A negative index is ignored without a repaint.
        if(index < 0)
            return;

        // The array grows to index+1. For example, with one area, setArea(3, ...) gives length 4
        // with null entries at 1 and 2. Areas are not resized or checked when the series count
        // changes.
        if(areaSeries == null || index >= areaSeries.length) {
            int[][] new_areaSeries = new int[index+1][];
            if(areaSeries != null)
                System.arraycopy(areaSeries, 0, new_areaSeries, 0, areaSeries.length);
            areaSeries = new_areaSeries;
        }
        areaSeries[index] = new int[] {series1, series2};
        changed();
    }

    /**
     * Sets the color of an area; null gives light gray.
     * @param index The index of the area.
     * @param color The area color.
     * @see #setArea
     */
    public void setAreaColor(int index, Color color) {
        if(index < 0)
            return;

        // This grows independently of areaSeries, so the color and area arrays may differ in
        // length.
        if(areaColors == null || index >= areaColors.length) {
            Color[] new_areaColors = new Color[index+1];
            if(areaColors != null)
                System.arraycopy(areaColors, 0, new_areaColors, 0, areaColors.length);
            areaColors = new_areaColors;
        }
        areaColors[index] = color;
        changed();
    }

    /**
     * Sets the second (gradient) color of an area; null gives a plain color.
     * @param index The index of the area.
     * @param color The second area color.
     * @see #setAreaColor
     */
    public void setAreaColor2(int index, Color color) {
        if(index < 0)
            return;

        if(areaColors2 == null || index >= areaColors2.length) {
            Color[] new_areaColors2 = new Color[index+1];
            if(areaColors2 != null)
                System.arraycopy(areaColors2, 0, new_areaColors2, 0, areaColors2.length);
            areaColors2 = new_areaColors2;
        }
        areaColors2[index] = color;
        changed();
    }

    /**
     * Returns the second (gradient) color of an area, or null.
     * @see #setAreaColor2
     */
    public Color getAreaColor2(int index) {
        // This returns null both for an unset color and for an index outside the array.
        if(areaColors2 == null || index < 0 || index >= areaColors2.length)
            return null;

        return areaColors2[index];
    }

    /**
     * Sets wether sample labels that would overlap are skipped.
     * @param flag The flag set on/off for automatic label spacing.
     */
    public void setAutoLabelSpacingOn(boolean flag) {
        autoLabelSpacingOn = flag;
        // Only needRender is set, not needChartCalculation, so no new chart calculation is
        // requested.
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns wether sample labels that would overlap are skipped.
     * @see #setAutoLabelSpacingOn
     */
    public boolean isAutoLabelSpacingOn() {
        return autoLabelSpacingOn;
    }

    /**
     * Returns wether the lines scroll in from the right, as set in the grid.
     */
    public boolean isRightToLeftScrollingOn() {
        return grid.isRightToLeftScrollingOn();
    }

    /**
     * Returns the position of a sample point as last painted, or null.
     * @param series The series of the sample.
     * @param sample The index of the sample.
     */
    public Point getSamplePoint(int series, int sample) {
        // The cast holds because the constructor always installs a LineChartRenderer.
        LineChartRenderer r = (LineChartRenderer)renderer;
        // samplePoints comes from the last paint, so this returns null before the first paint or
        // for a series or sample that was not painted.
        int[][][] points = r.samplePoints;

        if(points == null || series < 0 || series >= points.length
           || points[series] == null || sample < 0 || sample >= points[series].length)
            return null;

        // Each entry holds {x, y} in 2D coordinates before any 3D shift.
        int x = points[series][sample][0];
        int y = points[series][sample][1];

        // In 3D the points are drawn shifted, as the renderer paints the sample highlights.
        if(is3DModeOn()) {
            x = r.getSamplePoint3DX(x, series) - r.depth3dPoint.x;
            y = r.getSamplePoint3DY(y, series);
        }

        // A new Point is returned on each call, so callers may change it freely.
        return new Point(x, y);
    }
}
