package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The base class for all chart types.
 *
 */
public abstract class Chart extends GenericChart implements ItemSelectable {

    /**
     * The direction constant for horizontal orientation.
     */
    public static final int HORIZONTAL=0;

    /**
     * The direction constant for vertical orientation.
     */
    public static final int VERTICAL=1;

    /**
     * The position constant for left positioning.
     */
    public static final int LEFT=0;

    /**
     * The position constant for right positioning.
     */
    public static final int RIGHT=1;

    /**
     * The position constant for top positioning.
     */
    public static final int TOP=2;

    /**
     * The position constant for bottom positioning.
     */
    public static final int BOTTOM=3;

    /**
     * The style for target line labels without any text.
     */
    public static final int TARGET_LINE_NO_LABEL=0;

    /**
     * The style for target line labels with an id label.
     */
    public static final int TARGET_LINE_ID_LABEL=1;

    /**
     * The style for target line labels with a value label.
     */
    public static final int TARGET_LINE_VALUE_LABEL=2;

    /**
     * The style for target line labels with an id and value label.
     */
    public static final int TARGET_LINE_ID_AND_VALUE_LABEL=3;

    /**
     * The style for value and sample labels positioned on the inside of a graphic
     * element such as a pie slice or a bar in a bar chart.
     */
    public static final int INSIDE=0;

    /**
     * The style for value and sample labels positioned on the outside of a graphic
     * element such as a pie slice or a bar in a bar chart.
     */
    public static final int OUTSIDE=1;

    /**
     * The style for value and sample labels positioned under the x-axis.
     */
    public static final int BELOW=2;

    /**
     * The style for value and sample labels layed out at the bottom
     * and floating right above the x-axis.
     */
    public static final int FLOATING=3;

    /**
     * The style for value and sample labels laying on top of the x-axis and
     * floating over data.
     */
    public static final int BELOW_AND_FLOATING=4;

    /**
     * The style for sample labels outside of a pie slice pointing to them.
     */
    public static final int POINTING=5;

    /**
     * The chart data given this chart.
     */
    protected ChartData chartData;

    /**
     * An array with two indices containing the start and the count of
     * the visible samples in a series.
     */
    protected int visibleSamples[];

    /**
     * An array of custom sample colors.
     */
    private Color[] sampleColors;

    /**
     * An array of custom sample colors.
     */
    private Color[] sampleColors2;

    /**
     * An array of colors for sample labels.
     */
    private Color[] sampleLabelColors;

    /**
     * An array of colors for series labels.
     */
    private Color[] seriesLabelColors;

    /**
     * An array of colors for value labels.
     */
    private Color[] valueLabelColors;

    /**
     * The color used to highlight (paint in background) selected sample labels.
     * If set to null, the background will not be affected.
     */
    private Color sampleLabelSelectionColor;

    /**
     * The style used for sample labels.
     */
    int sampleLabelStyle;

    /**
     * The style used for series labels.
     */
    int seriesLabelStyle;

    /**
     * The style used for value labels.
     */
    int valueLabelStyle;

    /**
     * A flag that says wether to display sample labels or not.
     */
    boolean sampleLabelsOn;

    /**
     * A flag that says wether to display series labels or not.
     */
    boolean seriesLabelsOn;

    /**
     * An array of flags that says wether to display value labels or not.
     */
    private boolean[] valueLabelsOn;

    /**
     * A flag that says wether to display bar labels or not.
     */
    boolean barLabelsOn;

    /**
     * An array of bar labels.
     */
    String[] barLabels;

    /**
     * An array of the decimal count per series.
     */
    private int[] sampleDecimalCount;

    /**
     * The range associated with a series.
     */
    int[] seriesRange;

    /**
     * An array of number formatters for custom number formatting of series values.
     */
    private NumberFormat[] seriesFormatters;

    /**
     * A list of listeners to notify when the chart's selection has changed.
     */
    private java.util.Vector listeners;

    /**
     * The sample that was last selected.
     */
    private ChartSample selectedSample;

    /**
     * The last sample selected.
     */
    int lastSelectedSample;

    /**
     * The last series selected.
     */
    int lastSelectedSeries;

    /**
     * The last object to be selected (or rather mouse pointed)
     */
    private ChartSample lastSelection;

    /**
     * Set once the first resize event of this component has triggered
     * an explicit paint().
     */
    private boolean componentResized;

    public Chart() {
    }

    public Chart(int sampleCount) {
        this(1, sampleCount);
    }

    public Chart(int series, int sampleCount) {
        gridRenderer = new GridRenderer(this);
        chartData = new ChartData(series, sampleCount);
        sampleLabelColors = new Color[sampleCount];
        seriesLabelColors = new Color[series];
        valueLabelColors = new Color[series];
        valueLabelsOn = new boolean[series];

        // Index 0 is the first visible sample and index 1 is the visible count.
        visibleSamples = new int[2];
        // A very large count makes every sample visible, while leaving room so that
        // visibleSamples[0]+visibleSamples[1] does not overflow for small start values.
        visibleSamples[1] = Integer.MAX_VALUE - 5;

        // ChartData was just built with these counts, so these setters find nothing changed and
        // leave the large visible count in place.
        setSampleCount(sampleCount);
        setSeriesCount(series);

        listeners = new java.util.Vector<>();
        seriesFormatters = new NumberFormat[series];
        seriesRange = new int[series];
        sampleDecimalCount = new int[getSeriesCount()];
        lastSelectedSample = -1;
        lastSelectedSeries = -1;
        setSampleColors(null);
        setSampleColors2(null);
        valueLabelsOn = new boolean[getSeriesCount()];
        barLabels = null;
        sampleLabelsOn = false;
        // One legend entry per series when there are several series, otherwise one per sample.
        legendSelection = new boolean[series > 1 ? series : sampleCount];
    }

    @Override
    public void reset() {
        super.reset();
        sampleDecimalCount = new int[getSeriesCount()];
        lastSelectedSample = -1;
        lastSelectedSeries = -1;
        setSampleColors(null);
        setSampleColors2(null);
        valueLabelsOn = new boolean[getSeriesCount()];
        setSampleLabels(null);
        setSeriesLabels(null);
        barLabels = null;
        // The series count is reduced before the sample count, so checkDataIntegrity trims the
        // per-series arrays first.
        setSeriesCount(1);
        setSampleCount(1);
        setSampleValues(0, null);
        sampleLabelsOn = false;
        // Allocated after the counts are reset so its length matches the single remaining series.
        seriesRange = new int[getSeriesCount()];
    }

    @Override
    public ChartRenderer getRenderer() {
        return super.getRenderer();
    }

    /**
     * Sets the chart data of this chart.
     */
    @Override
    public void setChartData(ChartData chart_data) {
        chartData = chart_data;
        checkDataIntegrity();
        autoRepaint();
    }

    /**
     * Returns the chart data of this chart.
     */
    @Override
    public ChartData getChartData() {
        return chartData;
    }

    /**
     * Sets the data for a series.
     * @see #getSamples
     * @see #setSample
     */
    @Override
    public void setSamples(int serie, ChartSample samples[]) {
        chartData.setSamples(serie, samples);

        needRender = true;
        needChartCalculation = true;

        // The angled-label cache only holds value labels when they are shown and rotated, so it is
        // cleared just in that case.
        if(isValueLabelsOn(serie)
           && getLabelAngle("valueLabelAngle")!=0) {
              clearAngledLabelCache();
        }

        // Label sizes depend on the text, so cached sizes are dropped after new data.
        labelSizeCache.clear();
        autoRepaint();
    }

    /**
     * Returns array of ChartSamples objects for a series.
     * @param serie The series for which to return ChartSamples..
     * @see #setSamples
     * @see #setSample
     */
    @Override
    public ChartSample[] getSamples(int serie) {
        return chartData.getSamples(serie);
    }

    /**
     * Sets a specific ChartSample object in the specified serie.
     * @param serie The serie in which to look for the sample.
     * @param index The index of the sample to set.
     * @param samp The ChartSample to set in the specified serie in the specified location.
     * @see #getSample
     * @see #setSamples
     * @see #getSamples
     */
    @Override
    public void setSample(int serie, int index, ChartSample samp) {
        chartData.setSample(serie, index, samp);

        needRender = true;
        needChartCalculation = true;

        if(isValueLabelsOn(serie)
           && getLabelAngle("valueLabelAngle")!=0) {
              clearAngledLabelCache();
        }

        autoRepaint();
    }

    /**
     * 	Returns the sample in a given serie with a given index.
     * @param serie The serie in which to look for the sample.
     * @param index The index of the sample to look for.
     * @see #setSample
     * @see #setSamples
     * @see #getSamples
     */
    @Override
    public ChartSample getSample(int serie, int index) {
        return chartData.getSample(serie, index);
    }

    /**
     * Returns the chart sample that is associated to the given key,
     * for instance it could be of a pie chart, the sample of a certain chart label.
     * @return The ChartSample object matching the given key.
     */
    public ChartSample getSample(Object key) {
        return chartData.getSample(key);
    }

    /**
     * Sets the sample values for a series. This is done by using a double
     * roughly the same way setSamples is used without having to construct
     * and array of ChartSamples.
     * @see #getSampleValues
     * @see #setSamples
     * @see #getSamples
     */
    @Override
    public void setSampleValues(int serie, double values[]) {
        chartData.setSampleValues(serie, values);

        needRender = true;
        needChartCalculation = true;

        if(isValueLabelsOn(serie)
           && getLabelAngle("valueLabelAngle")!=0) {
              clearAngledLabelCache();
        }

        labelSizeCache.clear();
        autoRepaint();
    }

    /**
     * Returns the sample values for a series as a double.
     * @see #setSampleValues
     * @see #setSamples
     * @see #getSamples
     */
    @Override
    public double[] getSampleValues(int serie) {
        return chartData.getSampleValues(serie);
    }

    /**
     * Sets a value for an existing series and index.
     * @param serie The serie in which to look for the sample.
     * @param index The index of  the sample to be set.
     * @param value The new sample value.
     */
    public void setSampleValue(int serie, int index, double value) {
        chartData.setSampleValue(serie, index, value);

        needRender = true;
        needChartCalculation = true;

        if(isValueLabelsOn(serie)
           && getLabelAngle("valueLabelAngle")!=0) {
              clearAngledLabelCache();
        }

        autoRepaint();
    }

    /**
     * Gets a value for a given serie and index.
     * @param serie The serie in which to look for the sample.
     * @param index The index of the sample to look for.
     */
    public double getSampleValue(int serie, int index) {
        return chartData.getSampleValue(serie, index);
    }

    /**
     * Appends a ChartSample object to the end of a series.
     * @param serie The serie in which to append the sample.
     * @param sample The ChartSample to append.
     * @param makeSpace True if space should be made for the sample.
     * @see #appendSampleValue(int,double,boolean)
     */
    public int appendSample(int serie, ChartSample sample, boolean makeSpace) {
        int index = chartData.appendSample(serie, sample, makeSpace);
        checkDataIntegrity();

        needRender = true;
        needChartCalculation = true;

        if(isValueLabelsOn(serie)
           && getLabelAngle("valueLabelAngle")!=0) {
              clearAngledLabelCache();
        }

        autoRepaint();

        return index;
    }

    /**
     * Appends a value to the end of a series.
     *
     * @param serie The serie in which to append the sample value.
     * @param value The sample value to append.
     * @param makeSpace True if space should be made for the value.
     * @see #appendSample(int,ChartSample,boolean)
     */
    public int appendSampleValue(int serie, double value, boolean makeSpace) {
        int sample_count = getSampleCount();
        int index = chartData.appendSampleValue(serie, value, makeSpace);

        // Widens the visible window so the appended index stays visible. For example, with start 0
        // and count 5, appending at index 5 makes the count 6.
        if(index >= visibleSamples[0]+visibleSamples[1]) {
            visibleSamples[1] = index - visibleSamples[0] + 1;
        }
        // Arrays sized by sample count only need resizing when the append actually grew the data.
        if(makeSpace && index >= sample_count) { // the sample count has grown
            checkDataIntegrity();
        }

        needRender = true;
        needChartCalculation = true;

        if(isValueLabelsOn(serie)
           && getLabelAngle("valueLabelAngle")!=0) {
              clearAngledLabelCache();
        }

        autoRepaint();

        return index;
    }

    /**
     * Appends a label to the end of the series.
     * @param label The label to append.
     * @param makeSpace True if space should be made for the label.
     */
    @Override
    public int appendSampleLabel(String label, boolean makeSpace) {
        int label_index = chartData.appendSampleLabel(label, makeSpace);

        needRender = true;
        needChartCalculation = true;
        needGraphBounds = true;

        autoRepaint();

        return label_index;
    }

    /**
     * Sets the names to appear below and/or inside
     * the bars/slices of a series/series.
     * @param names The sample labels.
     * @see #setSampleLabel
     * @see #setSampleLabelsOn
     * @see #getSampleLabels
     */
    @Override
    public void setSampleLabels(String names[]) {
        chartData.setSampleLabels(names);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        if(sampleLabelsOn && (getLabelAngle("sampleLabelAngle") != 0 || getLabelAngle("barLabelAngle") != 0))
          clearAngledLabelCache();

        labelSizeCache.clear();
        autoRepaint();
    }

    /**
     * Gets the names given to the bars/slices/series.
     * @see #setSampleLabels
     * @see #setSampleLabelsOn
     */
    @Override
    public String[] getSampleLabels() {
        return chartData.getSampleLabels();
    }

    /**
     * Sets the name to appear below and/or inside
     * a bars/slices of a series.
     * @param index The index of the label to set.
     * @param name The label to set.
     * @see #setSampleLabels
     * @see #setSampleLabelsOn
     * @see #getSampleLabels
     */
    public void setSampleLabel(int index, String name) {
        // Read before the change so that the cached sizes of the old text can be evicted.
        String oldLabel = getSampleLabel(index);

        chartData.setSampleLabel(index, name);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        if(sampleLabelsOn && (getLabelAngle("sampleLabelAngle") != 0 || getLabelAngle("barLabelAngle") != 0))
          clearAngledLabelCache();

        if(oldLabel != null) {
            Long key;
            // The key is the label hash plus the font hash, summed as an int before boxing;
            // entries for both the sample-label font and the bar-label font are removed.
            key = new Long(oldLabel.hashCode() + getFont("sampleLabelFont").hashCode());
            labelSizeCache.remove(key);
            key = new Long(oldLabel.hashCode() + getFont("barLabelFont").hashCode());
            labelSizeCache.remove(key);
        }

        autoRepaint();
    }

    /**
     * Returns the name given to a bars/slices of a series.
     * @param index The index of the label to return.
     * @see #setSampleLabel
     * @see #setSampleLabels
     * @see #getSampleLabels
     */
    public String getSampleLabel(int index) {
        return chartData.getSampleLabel(index);
    }

    /**
     * Sets the color of a sample label.
     * @param index The index of the sample for which to set the color.
     * @param color The color for the sample label.
     * @see #getSampleLabelColor
     * @see #setSampleColor
     * @see #setSampleLabelsOn
     */
    public void setSampleLabelColor(int index, Color color) {
        if(index < 0)
            throw new IllegalArgumentException("Invalid sample index: "+index);

        // Grows the array to exactly index+1 and keeps the existing colors.
        if(index >= sampleLabelColors.length) {
            Color new_sampleLabelColors[] = new Color[index+1];
            System.arraycopy(sampleLabelColors, 0, new_sampleLabelColors, 0, sampleLabelColors.length);
            sampleLabelColors = new_sampleLabelColors;
        }

        sampleLabelColors[index] = color;

        autoRepaint();

        // With a single series the legend lists samples, so the legend color follows the sample
        // label color.
        if(getSeriesCount() == 1) {
            legend.setLabelColor(index, color);
        }
    }

    /**
     * Returns the color assigned to a sample label.
     * @param index The index of the sample for which to obtain the color.
     * @see #setSampleLabelColor
     * @see #getSampleColor
     * @see #setSampleLabelsOn
     */
    public Color getSampleLabelColor(int index) {
        if(sampleLabelColors == null || index < 0 || index >= sampleLabelColors.length)
            return null;

        return sampleLabelColors[index];
    }

    /**
     * Sets the color used to highlight (paint in background) a sample label if it's selected.
     * @param color The color for the sample label. If set to null, the background will not be affected.
     */
    public void setSampleLabelSelectionColor(Color color) {
        if(color != sampleLabelSelectionColor) {
            sampleLabelSelectionColor = color;
            needRender = true;
            autoRepaint();
        }
    }

    /**
     * Gets the color used to highlight wether a label is selected.
     * @see #setSampleLabelSelectionColor
     * @see #getSampleLabelColor
     */
    public Color getSampleLabelSelectionColor() {
        return sampleLabelSelectionColor;
    }

    /**
     * Sets the visibility to be set on/off for bars/slices labels.
     * @param flag The flag set on/off for display of the bars/slices labels.
     * @see #setSampleLabels
     * @see #setSampleLabelStyle
     * @see #setSampleLabelColor
     * @see #getSampleLabels
     */
    @Override
    public void setSampleLabelsOn(boolean flag) {
        if(sampleLabelsOn != flag) {
            sampleLabelsOn = flag;

            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;

            autoRepaint();
        }
    }

    /**
     * Returns the visibility setting for the bars/slices labels.
     * @see #setSampleLabels
     * @see #setSampleLabelsOn
     * @see #setSampleLabelColor
     * @see #getSampleLabels
     */
    @Override
    public boolean isSampleLabelsOn() {
        return sampleLabelsOn;
    }

    /**
     * Sets the style of the sample labels. Any
     * sample label can be positioned as follows:
     * <ul>
     * <li>
     * BELOW - below the chart's x axis
     * </li>
     * <li>
     * FLOATING - with automatic size below the chart's x axis and right above the x axis
     * </li>
     * <li>
     * POINTING - alone in the space outside of a pie slice, pointing directly to this pie slice (only works for pie charts)
     * </li>
     * </ul>
     * @param style The style of the sample labels.
     * @see #setSampleLabelsOn
     * @see #getSampleLabels
     */
    public void setSampleLabelStyle(int style) {
        // POINTING only applies to pie charts; any other chart type falls back to OUTSIDE.
        if(style == POINTING && !chartType.equals("pie"))
            style = OUTSIDE;

        if(sampleLabelStyle != style) {
            sampleLabelStyle = style;

            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;

            autoRepaint();
        }
    }

    /**
     * Returns the style of the bars/slices labels.
     * @see #setSampleLabelStyle
     * @see #setSampleLabels
     * @see #setSampleLabelsOn
     */
    public int getSampleLabelStyle() {
        return sampleLabelStyle;
    }


    /**
     * Sets the labels for each series in the series.
     * @param names The series labels to set.
     * @see #setSeriesLabel
     * @see #getSeriesLabels
     * @see #setSampleLabels
     */
    @Override
    public void setSeriesLabels(String names[]) {
        chartData.setSeriesLabels(names);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Returns an array of the series labels for the legend.
     * @see #setSeriesLabels
     * @see #setSeriesLabel
     * @see #setSeriesLabelsOn
     */
    @Override
    public String[] getSeriesLabels() {
        return chartData.getSeriesLabels();
    }

    /**
     * Sets the label for a series in the series.
     * @param index The index of the label to set.
     * @param name The series label to set.
     * @see #setSeriesLabels
     * @see #setSeriesLabel
     * @see #setSeriesLabelsOn
     * @see #getSeriesLabels
     */
    public void setSeriesLabel(int index, String name) {
        chartData.setSeriesLabel(index, name);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Gets the label for a serie.
     * @param index The index of the label to span.
     * @see #setSeriesLabels
     * @see #setSeriesLabel
     */
    public String getSeriesLabel(int index) {
        return chartData.getSeriesLabel(index);
    }

    /**
     * Sets the color for the labels for a series (it's legend box
     * and the corresponding labels.)
     * @param index The index for which to set the color.
     * @param color The color to set for the index.
     * @see #setSeriesLabelsOn
     * @see #setSeriesLabelStyle
     * @see #getSeriesLabelColor
     */
    public void setSeriesLabelColor(int index, Color color) {
        // An out-of-range index shows up as an IllegalArgumentException instead of an array
        // exception.
        try {
            if(seriesLabelColors[index] != color) {
                seriesLabelColors[index] = color;
                needRender = true;
                autoRepaint();
            }
        }
        catch(IndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Invalid series index: "+index);
        }
        // With several series the legend lists series, so the legend color follows the series
        // label color.
        if(getSeriesCount() > 1) {
            legend.setLabelColor(index, color);
        }
    }

    /**
     * Returns the color set for the labels for a series
     * (it's legend box and the corresponding labels.)
     * @param index The index of the color to return.
     * @see #setSeriesLabelsOn
     * @see #setSeriesLabelStyle
     * @see #getSeriesLabelColor
     */
    public Color getSeriesLabelColor(int index) {
        try {
            return seriesLabelColors[index];
        }
        catch(IndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Invalid series index: "+index);
        }
    }

    /**
     * Sets the visibility of the series labels.
     * @param flag the flag set on/off for display of the series labels.
     * @see #setSeriesLabels
     * @see #getSeriesLabels
     * @see #setSeriesLabelColor
     * @see #setSeriesLabelStyle
     */
    @Override
    public void setSeriesLabelsOn(boolean flag) {
        if(seriesLabelsOn != flag) {
            seriesLabelsOn = flag;
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;

            autoRepaint();
        }
    }

    /**
     * Returns the visibility of the series labels.
     * @see #setSeriesLabels
     * @see #setSeriesLabelsOn
     * @see #setSeriesLabelColor
     * @see #setSeriesLabelStyle
     */
    @Override
    public boolean isSeriesLabelsOn() {
        return seriesLabelsOn;
    }

    /**
     * Sets the style of the series labels. Series labels can be
     * position as follows:
     * <ul>
     * <li>
     * BELOW - below it's group of bars/slices (label for the category)
     * </li>
     * <li>
     * FLOATING - with automatic size below the chart's x axis and right above the x axis
     * </li>
     * <li>
     * POINTING - alone in the space outside of a pie slice, pointing directly to this pie slice (only works for pie charts)
     * </li>
     * </ul>
     * @param style the style of the series labels.
     * @see #setSeriesLabelsOn
     * @see #getSeriesLabels
     */
    public void setSeriesLabelStyle(int style) {
        if(style == POINTING && !chartType.equals("pie"))
            style = OUTSIDE;

        if(seriesLabelStyle != style) {
            seriesLabelStyle = style;

            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;

            autoRepaint();
        }
    }

    /**
     * Returns the style of the series labels.
     * @see #setSeriesLabelStyle
     * @see #setSeriesLabels
     * @see #setSeriesLabelsOn
     */
    public int getSeriesLabelStyle() {
        return seriesLabelStyle;
    }

    /**
     * Returns an array of legend labels.
     * @see #getSeriesLabels
     * @see #getSampleLabels
     */
    @Override
    public String[] getLegendLabels() {

        String[] legend_labels = legend.getLegendLabels();

        // Explicit legend labels win; otherwise the labels are taken from samples for one series
        // and from series otherwise.
        if(legend_labels != null) {
            return legend_labels;
        }
        else {
            if(getSeriesCount()==1) {
                return getSampleLabels();
            }
            else {
                return getSeriesLabels();
            }
        }
    }

    /**
     * Returns the color of a specific legend element.
     * @param index the index of the legend element for which to return the color.
     * @see #getLegendLabels
     */
    @Override
    public Color getLegendColor(int index) {

        Color[] legend_colors = legend.getLegendColors();

        // Falls back to the sample color when no explicit legend color is set for the index.
        if(legend_colors!=null && index>=0 && index<legend_colors.length && legend_colors[index]!=null) {
            return legend_colors[index];
        }

        return getSampleColor(index);
    }

    /**
     * Sets the size of the box (colored square) in the legend corresponding to one chart or
     * serie, as the same size as the font of the corresponding legend label.
     * @see #getLegendLabels
     * @see #getLegendColor
     */
    @Override
    public void setLegendBoxSizeAsFont(boolean on) {
        legend.setLegendBoxSizeAsFont(on);
    }

    /**
     * Returns the size of the box (colored square) in the legend corresponding to one chart or
     * serie, as the same size as the font of the corresponding legend label.
     * @see #getLegendLabels
     * @see #getLegendColor
     */
    @Override
    public boolean isLegendBoxSizeAsFont() {
        return legend.isLegendBoxSizeAsFont();
    }

    /**
     * Returns the number of ranges.
     * @see #setRange
     * @see #setRelativeRange
     * @see #setLowerRange
     * @see #setLowerRelativeRange
     * @see #getRange
     */
    public int getRangeCount() {
        return grid.getRangeCount();
    }

    /**
     * Sets the absolute maximum value for a range.
     * @param index The range for for which to set the maximum value.
     * @param max The absolute maximum value to set.
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeInterval
     * @see #getRange
     */
    public void setRange(int index, double max) {
        grid.setRange(index, max);

        needRender = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Gets the absolute maximum of a range.
     * @param index The range for for which to set the maximum value.
     * @see #setRange
     */
    public double getRange(int index) {
        return grid.getRange(index);
    }

    /**
     * Sets the relative maximum value for the range at 0.
     * @param range The value relative from the maximum value found in the boxes/bars/slices...
     * @see #setLowerRelativeRange(int,double,double)
     * @see #setRelativeRange(double,double)
     * @see #getRange
     */
    public void setRelativeRange(double range) {
        setRelativeRangeIndex(0, range);
    }

    /**
     * Sets the relative maximum value for the range at the
     * given index.
     * @param index The index on which to set the relative maximum value.
     * @param range The value (incremental relative to the maximum value found in the data) to set for the range.
     * @see #setLowerRelativeRangeIndex
     * @see #setRelativeRange(int,double,double)
     * @see #getRange
     */
    void setRelativeRangeIndex(int index, double range) {
        grid.setRelativeRangeIndex(index, range);
    }

    /**
     * Sets the relative maximum value for a range.
     * @param max The value (incremental relative to the maximum value found in the data) to set for the range.
     * @param interval The interval to set for the range.
     * @see #setLowerRelativeRange(double,double)
     * @see #setRelativeRangeIndex
     * @see #setRelativeRange(int,double,double)
     * @see #getRange
     */
    public void setRelativeRange(double max, double interval) {
        setRelativeRange(0, max, interval);
    }

    /**
     * Sets the relative maximum value for a range.
     * @param index The index on which to set the relative maximum value.
     * @param max The value (incremental relative to the maximum value found in the data) to set for the range.
     * @param interval The interval to set for the range.
     * @see #setRelativeRange(double,double)
     * @see #setLowerRelativeRange(double,double)
     * @see #setLowerRelativeRange(int,double,double)
     * @see #getRange
     */
    public void setRelativeRange(int index, double max, double interval) {
        grid.setRelativeRange(index, max, interval);
    }


    /**
     * Sets the absolute lower value for a range.
     * @param index The range for for which to set the lower value.
     * @param min The absolute minimum value to set.
     *
     * @see #setRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeInterval
     * @see #getLowerRange
     */
    public void setLowerRange(int index, double min) {
        grid.setLowerRange(index, min);

        needRender = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Gets the absolute lower value of a range.
     * @param index The range for for which to set the lower value.
     *
     * @see #setLowerRange
     */
    public double getLowerRange(int index) {
        return grid.getLowerRange(index);
    }

    /**
     * Sets the relative minimum value for the range at 0.
     * @param range The value relative from the minimum value found in the boxes/bars/slices...
     *
     * @see #setRelativeRange(double)
     * @see #setLowerRelativeRange(double,double)
     * @see #getLowerRange
     */
    public void setLowerRelativeRange(double range) {
        setLowerRelativeRangeIndex(0, range);
    }

    /**
     * Sets the relative minimum value for the range at the
     * given index.
     * @param index The index on which to set the relative minimum value.
     * @param range The value (incremental relative to the minimum value found in the data) to set for the range.
     *
     * @see #setRelativeRange
     * @see #setLowerRelativeRange(double)
     * @see #getLowerRange
     */
    void setLowerRelativeRangeIndex(int index, double range) {
        grid.setLowerRelativeRangeIndex(index, range);
    }

    /**
     * Sets the relative minimum value for a range.
     * @param min The value (incremental relative to the minimum value found in the data) to set for the range.
     * @param interval The interval to set for the range.
     *
     * @see #setRelativeRange(double,double)
     * @see #setLowerRelativeRangeIndex
     * @see #setLowerRelativeRange(int,double,double)
     * @see #getLowerRange
     */
    public void setLowerRelativeRange(double min, double interval) {
        setLowerRelativeRange(0, min, interval);
    }

    /**
     * Sets the relative minimum value for a range.
     * @param index The index on which to set the relative minimum value.
     * @param min The value (incremental relative to the minimum value found in the data) to set for the range.
     * @param interval The interval to set for the range.
     *
     * @see #setRelativeRange(double,double)
     * @see #setLowerRelativeRange(double,double)
     * @see #setLowerRelativeRange(int,double,double)
     * @see #getLowerRange
     */
    public void setLowerRelativeRange(int index, double min, double interval) {
        grid.setLowerRelativeRange(index, min, interval);
    }

    /**
     * Sets the current range that should be displayed instead
     * of the calculated grid range.
     * @param range The range at which to set a new current
     *              range.
     * @param rangeTop The value at which the top point of the
     *                 current range should be.
     * @see #setCurrentLowerRange
     * @see #getCurrentRange
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeInterval
     * @see #getRange
     */
    public void setCurrentRange(int range, double rangeTop) {
        grid.setCurrentRange(range, rangeTop);
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the current range, meaning the value of the top
     * range line currently being displayed.
     * @param range The range for which to return the current
     *              range.
     * @see #setCurrentRange
     * @see #setCurrentLowerRange
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeInterval
     * @see #getRange
     */
    public double getCurrentRange(int range) {
        return grid.getCurrentRange(range);
    }

    /**
     * Sets the current lower range that should be displayed instead
     * of the calculated grid range.
     * @param range The range at which to set a new current
     *              range.
     * @param rangeBottom The value at which the bottom point
     *                    of the current range should be.
     * @see #setCurrentRange
     * @see #getCurrentLowerRange
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeInterval
     * @see #getRange
     */
    public void setCurrentLowerRange(int range, double rangeBottom) {
        grid.setCurrentLowerRange(range, rangeBottom);
        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the current lower range, meaning the value of the bottom
     * range line currently being displayed.
     * @param range The range for which to return the current
     *              lower range.
     * @see #setCurrentRange
     * @see #setCurrentLowerRange
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeInterval
     * @see #getRange
     */
    public double getCurrentLowerRange(int range) {
        return grid.getCurrentLowerRange(range);
    }

    /**
     * Sets the interval between range levels for a range.
     * @param index The range for which to set the interval.
     * @param interval The interval between chart range labels.
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #getRangeInterval
     * @see #getRange
     */
    public void setRangeInterval(int index, double interval) {
        grid.setRangeInterval(index, interval);

        needRender = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Gets the interval between range levels.
     * @param index The index for which to return the interval.
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeInterval
     * @see #getRange
     */
    public double getRangeInterval(int index) {
        return grid.getRangeInterval(index);
    }

    /**
     * Sets wether to use and display a certain range.
     * @param index The index range on which to set the range visibility.
     * @param range_on The flag to set the range's visibility.
     * @see #isRangeOn
     * @see #getRangePosition
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeColor
     */
    public void setRangeOn(int index, boolean range_on) {
        grid.setRangeOn(index, range_on);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Returns wether to use and display a certain range.
     * @param index The index range for which to return the range visibility.
     * @see #setRangeOn
     * @see #setRangePosition
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     */
    public boolean isRangeOn(int index) {
        return grid.isRangeOn(index);
    }

    /**
     * Sets the position of a range on either
     * the LEFT or RIGHT of the chart.
     * @param index The index on which to set the range position.
     * @param position The range position to set.
     * @see #setRangeOn
     * @see #isRangeOn
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeColor
     */
    public void setRangePosition(int index, int position) {
        grid.setRangePosition(index, position);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Returns the position of a range on
     * either the LEFT or RIGHT of the
     * chart.
     * @param index The index range for which to return the range position.
     * @see #setRangeOn
     * @see #isRangeOn
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     */
    public int getRangePosition(int index) {
        return grid.getRangePosition(index);
    }

    /**
     * Sets a color for a range. If it is set to null, the chart
     * foreground color will be used.
     * @param index The index on which to set the range color.
     * @param color The color for the range. If set to null, the chart
     *              foreground color will be used.
     * @see #isRangeOn
     * @see #getRangePosition
     * @see #getRangeColor
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     */
    public void setRangeColor(int index, Color color) {

        // A null color is replaced by the current chart foreground at call time, so later
        // foreground changes do not affect this range.
        grid.setRangeColor(index, (color!=null) ? (color) : (getChartForeground()));

        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of a range.
     * @param index The index range for which to return the range color.
     * @see #setRangeColor
     * @see #isRangeOn
     * @see #getRangePosition
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     */
    public Color getRangeColor(int index) {
        return grid.getRangeColor(index);
    }

    /**
     * Sets the amount of decimals to display for a range level.
     * @param index The range index for which to set the decimal count.
     * @param decimals The decimal count to set.
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #getRangeDecimalCount
     */
    public void setRangeDecimalCount(int index, int decimals) {
        grid.setRangeDecimalCount(index, decimals);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the amount of decimals to display for a range level.
     * @param index The range index for which to return the decimal count.
     * @see #setRange
     * @see #setLowerRange
     * @see #setRelativeRange
     * @see #setLowerRelativeRange
     * @see #setRangeDecimalCount
     */
    public int getRangeDecimalCount(int index) {
        return grid.getRangeDecimalCount(index);
    }


    /**
     * Sets the range that a given series should be positioned on according to values.
     *
     * @param series The series for which to check for its range position
     * @param range  The range on which to set the series position. Negative values are treated as 0.
     * @see #getSeriesRange
     * @see #getRangePosition
     * @see #setRangeOn
     * @see #isRangeOn
     */
    public void setSeriesRange(int series, int range) {
        if(series >= 0 && series < getSeriesCount()) {
            // Negative ranges are stored as 0; series outside the current count are ignored
            // silently.
            seriesRange[series] = Math.max(0, range);
        }
    }

    /**
     * Returns the range that a given series should be positioned on according to values.
     *
     * @param series The series for which to check for its range position
     * @see #setSeriesRange
     * @see #getRangePosition
     * @see #setRangeOn
     * @see #isRangeOn
     */
    public int getSeriesRange(int series) {
        // Out-of-range series map to range 0, and a stored range at or beyond the range count is
        // clamped to the last range.
        return (series >= 0 && series < getSeriesCount() && series < seriesRange.length) ? seriesRange[series] < getRangeCount() ? seriesRange[series] : getRangeCount() - 1 : 0;
    }

    /**
     * Sets the visibility of range value lines.
     * @param value_lines_on The flag to set on or off for value lines.
     * @see #isValueLinesOn
     * @see #setValueLinesColor
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLines
     * @see #getGridLines
     * @see #setGridLine
     * @see #getGridLine
     * @see #setRangeLabelsOn
     * @see #isRangeLabelsOn
     */
    public void setValueLinesOn(boolean value_lines_on) {
        grid.setValueLinesOn(value_lines_on);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the visibility of value lines.
     * @see #setValueLinesOn
     */
    public boolean isValueLinesOn() {
        return grid.isValueLinesOn();
    }

    /**
     * Sets the maximum amount of horizontal value lines to display.
     * @param count The amount of horizontal value lines to display.
     * @see #getMaxValueLineCount
     * @see #setDefaultGridLinesOn
     * @see #setGridLines
     * @see #setDefaultGridLinesColor
     * @see #setGridLineColor
     * @see #setValueLinesColor
     * @see #setRangeLabelsOn
     * @see #setValueLinesOn
     * @see #setTargetValueLine
     */
    public void setMaxValueLineCount(int count) {
        grid.setMaxValueLineCount(count);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the maximum amount of horizontal value lines to display.
     * @see #setMaxValueLineCount
     */
    public int getMaxValueLineCount() {
        return grid.getMaxValueLineCount();
    }

    /**
     * Sets the visibility of the default grid lines.
     * @param on The flag to set on or off for the default grid lines.
     * @see #isDefaultGridLinesOn
     * @see #setDefaultGridLinesColor
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setGridLines
     * @see #getGridLines
     * @see #setGridLine
     * @see #getGridLine
     * @see #setRangeLabelsOn
     * @see #isRangeLabelsOn
     */
    public void setDefaultGridLinesOn(boolean on) {
        setDefaultGridLinesOn(on, -1, -1);
    }

    /**
     * Sets the visibility of the default grid lines.
     * @param on The flag to set on or off for a default grid.
     * @param start The first grid line to display, or -1.
     * @param step The increment between grid lines, or -1.
     * @see #isDefaultGridLinesOn
     * @see #setDefaultGridLinesColor
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setGridLines
     * @see #getGridLines
     * @see #setGridLine
     * @see #getGridLine
     * @see #setRangeLabelsOn
     * @see #isRangeLabelsOn
     */
    public void setDefaultGridLinesOn(boolean on, double start, double step) {
        grid.setDefaultGridLinesOn(on, start, step);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the visibility of the default grid lines.
     * @see #setDefaultGridLinesOn
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setGridLines
     * @see #getGridLines
     * @see #setGridLine
     * @see #getGridLine
     * @see #setRangeLabelsOn
     * @see #isRangeLabelsOn
     */
    public boolean isDefaultGridLinesOn() {
        return grid.isDefaultGridLinesOn();
    }

    /**
     * Sets an array of grid lines.
     * @param values The grid line values to set as an array of doubles.
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLine
     * @see #getGridLine
     * @see #getGridLines
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setMaxValueLineCount
     * @see #setDefaultGridLinesColor
     * @see #setGridLineColor
     * @see #setValueLinesColor
     */
    public void setGridLines(double values[]) {
        grid.setGridLines(values);
        needRender = true;
        autoRepaint();
    }

    /**
     * Gets all the custom grid lines.
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLine
     * @see #getGridLine
     * @see #setGridLines
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setMaxValueLineCount
     */
    public double[] getGridLines() {
        return grid.getGridLines();
    }

    /**
     * Sets a single grid line.
     * @param index The index on which to set the grid line.
     * @param value The custom grid line value to set.
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #getGridLine
     * @see #setGridLines
     * @see #getGridLines
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setMaxValueLineCount
     * @see #setDefaultGridLinesColor
     * @see #setGridLineColor
     * @see #setValueLinesColor
     */
    public void setGridLine(int index, double value) {
        grid.setGridLine(index, value);
        needRender = true;
        autoRepaint();
    }

    /**
     * Gets a single custom grid line on a certain index.
     * @param index The index for which to get the grid line.
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLine
     * @see #setGridLines
     * @see #getGridLines
     */
    public double getGridLine(int index) {
        return grid.getGridLine(index);
    }

    /**
     * Sets all custom samples to be spread on this axis range.
     *
     * @param from_axis_value The sample axis from range.
     * @param to_axis_value   The sample axis to range.
     */
    public void setSampleAxisRange(double from_axis_value, double to_axis_value) {
        grid.setSampleAxisRange(from_axis_value, to_axis_value);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets a color for the default value lines.
     * @param color The color to set for the default value lines.
     * @see #setValueLinesColor
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLine
     * @see #getGridLine
     * @see #getGridLines
     * @see #setGridLines
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     */
    public void setDefaultGridLinesColor(Color color) {
        grid.setDefaultGridLinesColor(color);
        needRender = true;
        autoRepaint();
    }

     /**
     * Sets a single color for the default value lines and all
     * the gridlines if they have not colors.
     * @param color The color to set for the gridlines.
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLineColor
     * @see #setGridLineColors
     */
    public void setGridLinesColor(Color color) {
        grid.setGridLinesColor(color);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets all the grid line colors.
     * @param colors The colors the set for the grid lines.
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLineColor
     * @see #setGridLines
     * @see #getGridLines
     * @see #getGridLineColors
     */
    public void setGridLineColors(Color[] colors) {
        grid.setGridLineColors(colors);
        needRender = true;
        autoRepaint();
    }

    /**
     * Gets all the grid line colors.
     * @see #setGridLineColors
     * @see #setGridLines
     * @see #getGridLines
     * @see #setGridLineColor
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     */
    public Color[] getGridLineColors() {
        return this.grid.getGridLineColors();
    }

    /**
     * Sets the color of a single value/grid line.
     * @param index The index for which to set the color.
     * @param color The color to set for the grid line.
     * @see #setGridLines
     * @see #setGridLineColors
     * @see #getGridLines
     * @see #getGridLineColor
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     */
    public void setGridLineColor(int index, Color color) {
        grid.setGridLineColor(index, color);
        needRender = true;
        autoRepaint();
    }

    /**
     * Gets the color of a single value/grid line.
     * @param index The index for which to get the grid line color.
     * @see #setGridLineColor
     * @see #setDefaultGridLinesColor
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     */
    public Color getGridLineColor(int index) {
        return this.grid.getGridLineColor(index);
    }

    /**
     * Sets a color for the regular value lines.
     * @param color The color to set.
     * @see #getValueLinesColor
     * @see #setDefaultGridLinesColor
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     */
    public void setValueLinesColor(Color color) {
        grid.setValueLinesColor(color);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of the regular value lines.
     * @see #setValueLinesColor
     * @see #setDefaultGridLinesColor
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     */
    public Color getValueLinesColor() {
        return grid.getValueLinesColor();
    }

    /**
     * Sets the visibility of range labels.
     * @param index The index range for which to toggle on/off range labels.
     * @param range_labels_on The flag to set on or off for range labels.
     * @see #isRangeLabelsOn
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLines
     * @see #getGridLines
     * @see #setGridLine
     * @see #getGridLine
     */
    public void setRangeLabelsOn(int index, boolean range_labels_on) {
        grid.setRangeLabelsOn(index, range_labels_on);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Gets the visibility of range labels.
     * @see #setRangeLabelsOn
     * @see #setValueLinesOn
     * @see #isValueLinesOn
     * @see #setDefaultGridLinesOn
     * @see #isDefaultGridLinesOn
     * @see #setGridLines
     * @see #getGridLines
     * @see #setGridLine
     * @see #getGridLine
     */
    public boolean isRangeLabelsOn(int index) {
        return grid.isRangeLabelsOn(index);
    }

    /**
     * Sets a line to appear at a certain chart value, regardless of the calculated range.
     * @param id The label for the target line (or null if no label shall show.)
     * @param value The value at which to set the target line.
     * @param color The color of the target line.
     * @param style The style of the label. Should be one of TARGET_LINE_NO_LABEL, TARGET_LINE_ID_LABEL
     *              or TARGET_LINE_VALUE_LABEL.
     * @see #getTargetLabel
     * @see #getTargetValueLine
     * @see #setTargetLabelsPosition
     * @see #getTargetLabelsPosition
     */
    public void setTargetValueLine(String id, double value, Color color, int style) {
        setTargetValueLine(id, value, color, style, 0);
    }

    /**
     * Sets a line to appear at a certain chart value, regardless of the calculated range.
     * @param id The label for the target line (or null if no label shall show.)
     * @param value The value at which to set the target line.
     * @param color The color of the target line.
     * @param style The style of the label. Should be one of TARGET_LINE_NO_LABEL, TARGET_LINE_ID_LABEL
     *              or TARGET_LINE_VALUE_LABEL.
     * @param range The range the target line belongs to.
     * @see #getTargetLabel
     * @see #getTargetValueLine
     * @see #setTargetLabelsPosition
     * @see #getTargetLabelsPosition
     */
    public void setTargetValueLine(String id, double value, Color color, int style, int range) {
        grid.setTargetValueLine(id, value, color, style, range);
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    String getTargetLabel(String id) {
        return grid.getTargetLabel(id);
    }

    /**
     * Obtains the target line value for a given target line label.
     *
     * @param id The label for the target line for which to return the value.
     * @see #setTargetValueLine
     * @see #getTargetLabel
     */
    public double getTargetValueLine(String id) {
        return grid.getTargetValueLine(id);
    }

    /**
     * Sets the position of target line labels.
     * @param position The position for target line labels. Should be one of LEFT or RIGHT.
     * @see #getTargetLabelsPosition
     * @see #setTargetValueLine
     */
    public void setTargetLabelsPosition(int position) {
        grid.setTargetLabelsPosition(position);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Gets the position of target line labels.
     * @see #setTargetLabelsPosition
     * @see #setTargetValueLine
     */
    public int getTargetLabelsPosition() {
        return grid.getTargetLabelsPosition();
    }

    /**
     * Sets the visibility of a range adjuster.
     *
     * @param adjuster The adjuster for which to set the flag.
     * @param on    The flag to set for the adjuster.
     * @see #setRangeAdjusted
     * @see #getRangeAdjusted
     * @see #setRelativeRange
     * @see #setRange
     */
    public void setRangeAdjusterOn(int adjuster, boolean on) {
        grid.setRangeAdjusterOn(adjuster, on);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Gets the visibility of a range adjuster.
     *
     * @param adjuster The adjuster for which to get the flag.
     * @see #setRangeAdjusterOn
     * @see #setRangeAdjusted
     * @see #getRangeAdjusted
     * @see #setRange
     */
    public boolean isRangeAdjusterOn(int adjuster) {
        return grid.isRangeAdjusterOn(adjuster);
    }

    /**
     * Sets the position of the range adjusters.
     *
     * @param position The position to use for range adjusters.
     * @see #setSampleScrollerOn
     * @see #setRangeAdjusterOn
     */
    public void setRangeAdjusterPosition(int position) {
        grid.setRangeAdjusterPosition(position);
    }

    /**
     * Gets the position of the range adjusters.
     *
     * @return The position used for range adjusters.
     * @see #setRangeAdjusterPosition
     */
    public int getRangeAdjusterPosition() {
        return grid.getRangeAdjusterPosition();
    }

    /**
     * Returns the position of a given adjuster.
     *
     * @param adjuster The adjuster for which to return the position.
     * @see #setRangeAdjusterOn
     * @see #setSampleScrollerOn
     * @see #setRangeAdjusterPosition
     */
    int getAdjusterPosition(int adjuster) {
        return grid.getAdjusterPosition(adjuster);
    }

    /**
     * Sets the range adjusted by a given adjuster.
     *
     * @param adjuster The adjuster for which to set the adjusted range.
     * @param range The range adjusted by the adjuster.
     * @see #setRangeAdjusterOn
     * @see #getRangeAdjusterPosition
     */
    public void setRangeAdjusted(int adjuster, int range) {
        grid.setRangeAdjusted(adjuster, range);
    }

    /**
     * Gets the range adjusted by a given adjuster.
     *
     * @param adjuster The adjuster for which to return the adjusted range.
     * @see #setRangeAdjusted
     * @see #setRangeAdjusterOn
     * @see #getRangeAdjusterPosition
     */
    public int getRangeAdjusted(int adjuster) {
        return grid.getRangeAdjusted(adjuster);
    }


    /**
     * Sets the scrolling sample scrollers.
     * @param scrollOn The flag to set for sample scrolling.
     * @see #setRelativeRange
     * @see #setRange
     * @see #isSampleScrollerOn
     * @see #setRangeAdjusterPosition
     */
    public void setSampleScrollerOn(boolean scrollOn) {
        grid.setSampleScrollerOn(scrollOn);

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        autoRepaint();
    }

    /**
     * Gets the scrolling status of scrolling sample scrollers.
     * @see #setRelativeRange
     * @see #setRange
     * @see #setSampleScrollerOn
     * @see #setRangeAdjusterPosition
     */
    public boolean isSampleScrollerOn() {
        return grid.isSampleScrollerOn();
    }


    /**
     * Sets the amount of series that should be available.
     * @param series The amount of series.
     * @see #getSeriesCount
     * @see #setSampleCount
     * @see #getSampleCount
     */
    @Override
    public void setSeriesCount(int series) {

        if(series != getSeriesCount()) {

            chartData.setSeriesCount(series);

            checkDataIntegrity();

            needRender = true;
            needChartCalculation = true;
            needGraphBounds = true;
            autoRepaint();
        }
    }

    /**
     * Returns the amount of series currently in use.
     * @see #setSeriesCount
     * @see #setSampleCount
     * @see #getSampleCount
     */
    @Override
    public int getSeriesCount() {
        return chartData.getSeriesCount();
    }

    /**
     * Sets the size of all series.
     * @param samples The amount of samples.
     * @see #getSampleCount
     * @see #setSeriesCount
     * @see #getSeriesCount
     */
    @Override
    public void setSampleCount(int samples) {

        if(samples != getSampleCount()) {

            chartData.setSampleCount(samples);

            checkDataIntegrity();

            visibleSamples[0] = 0;
            visibleSamples[1] = samples;

            needRender = true;
            needChartCalculation = true;
            needGraphBounds = true;
            autoRepaint();
        }
    }

    /**
     * Returns the amount of samples allocated in any series.
     * @see #setSampleCount
     * @see #setSeriesCount
     * @see #getSeriesCount
     */
    @Override
    public int getSampleCount() {
        return chartData.getSampleCount();
    }

    /**
     * Returns true if all samples from the specified series are empty.
     *
     * @param series The series for which to return the empty status.
     * @see #getSampleValues
     * @see #getSampleCount
     * @see #getSampleValue
     */
    public boolean isSeriesEmpty(int series) {

        // Series beyond the current count count as empty.
        if(series >= getSeriesCount()) {
            return true;
        }

        double[] series_values = getSampleValues(series);

        if(series_values==null) {
            return true;
        }

        for(int i=0; i<series_values.length; i++) {
            // A NaN value means the sample has no value, so the series is empty only if every
            // entry is NaN.
            if(!(new Double(series_values[i])).isNaN()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the maximum value encountered in a given series.
     * @param series The series for which to look for the maximum value.
     * @see #getHighestValue(int)
     * @see #getMinValue
     * @see #getLowestValue(int)
     */
    public double getMaxValue(int series) {
        return chartData.getMaxValue(series);
    }

    /**
     * Returns the highest value encountered in a given range, including
     * overlay charts, but never less than 0.
     * @param range The range for which to look for the highest value.
     * @see #getMaxValue
     * @see #getMinValue
     * @see #getLowestValue(int)
     */
    protected double getHighestValue(int range) {

        // Negative range indices are treated as 0.
        range = Math.min(getRangeCount(), Math.max(0, range));

        int serie_count = getSeriesCount();
        // Starting at 0 means the result is never below 0, even when all values are negative.
        double highest = 0;

        for(int serie=0; serie<serie_count; serie++) {
            if(getSeriesRange(serie) == range) {
                highest = Math.max(getMaxValue(serie), highest);
            }
        }

        for(int i=0; i<overlayCharts.size(); i++) {
            if(overlayCharts.elementAt(i) instanceof Chart) {
                Chart chart = (Chart)overlayCharts.elementAt(i);
                // Pie overlays have no value axis, so they do not contribute to the range
                // extremes.
                if(chart != null && !chart.chartType.equals("pie")) {
                    for(int j=0; j<chart.getSeriesCount(); j++) {
                        if(chart.getSeriesRange(j) == range) {
                            highest = Math.max(chart.getMaxValue(j), highest);
                        }
                    }
                }
            }
        }

        return highest;
    }

    /**
     * Returns the minimum value encountered in a given series.
     * @param series The series for which to look for the minimum value.
     * @see #getMaxValue
     * @see #getHighestValue(int)
     * @see #getLowestValue(int)
     */
    public double getMinValue(int series) {
        return chartData.getMinValue(series);
    }

    /**
     * Returns the lowest value encountered in a given range, including
     * overlay charts, but never more than 0.
     * @param range The range for which to look for the lowest value.
     * @see #getMaxValue
     * @see #getHighestValue(int)
     * @see #getMinValue
     */
    protected double getLowestValue(int range) {

        range = Math.min(getRangeCount(), Math.max(0, range));

        int serie_count = getSeriesCount();
        // Starting at 0 means the result is never above 0, even when all values are positive.
        double lowest = 0;

        for(int serie=0; serie<serie_count; serie++) {
            if(getSeriesRange(serie) == range) {
                lowest = Math.min(getMinValue(serie), lowest);
            }
        }

        for(int i=0; i<overlayCharts.size(); i++) {
            if(overlayCharts.elementAt(i) instanceof Chart) {
                Chart chart = (Chart)overlayCharts.elementAt(i);
                if(chart != null && !chart.chartType.equals("pie")) {
                    for(int j=0; j<chart.getSeriesCount(); j++) {
                        if(chart.getSeriesRange(j) == range) {
                            lowest = Math.min(chart.getMinValue(j), lowest);
                        }
                    }
                }
            }
        }

        return lowest;
    }

    /**
     * Returns true if data (already set to this chart) has changed since the epoch
     * time given in parameter.
     *
     * @param epoch_time Time in milliseconds since January 1, 1970 UTC. This time can
     *                   be obtained for example with System.currentTimeMillis().
     * @see #setSamples(int,ChartSample[])
     * @see #setSampleValues(int,double[])
     */
    @Override
    public boolean hasDataChangedSince(long epoch_time) {
        return chartData != null ? chartData.hasChangedSince(epoch_time) : false;
    }

    /**
     * Sets the start and count of values that are visible in the graph.
     * @see #setSampleCount
     * @see #setSeriesCount
     * @see #getSeriesCount
     * @see #getVisibleSamples
     */
    public void setVisibleSamples(int start_index, int visible_samples) {
        setVisibleSamples(start_index, visible_samples, true);
    }

    /**
     * Sets the start and count of values that are visible in the graph.
     * A negative count makes all samples visible.
     * @see #setSampleCount
     * @see #setSeriesCount
     * @see #getSeriesCount
     * @see #getVisibleSamples
     */
    public void setVisibleSamples(int start_index, int visible_samples, boolean adjust_scrollers) {

        int sample_count = getSampleCount();

        // A negative count selects all samples.
        if(visible_samples < 0) {
            visible_samples = sample_count;
        }

        // Clamps so that 0 <= start and 1 <= count <= sample_count - start. For example, with 10
        // samples, start 8 and count 5 give start 8 and count 2; start -3 and count 0 give start 0
        // and count 1.
        start_index = Math.max(0, start_index);
        start_index = Math.min(sample_count - 1, start_index);
        visible_samples = Math.max(1, visible_samples);
        visible_samples = Math.min(sample_count - start_index, visible_samples);
        // Pulls the start back if the window would run past the last sample.
        start_index = Math.min(sample_count - visible_samples, start_index);

        visibleSamples[0] = start_index;
        visibleSamples[1] = visible_samples;

        // If display is right-to-left, then set properly the offset scrolling boolean/position flag.
        if(grid.rightToLeftScrollingOn) {

            int last_index = 0;
            int series_count = getSeriesCount();

            for(int serie=0; serie<series_count; serie++) {
                ChartSample[] samples = getSamples(serie);
                if(samples!=null) {
                    for(int sample=samples.length-1; sample>=0; sample--) {
                        if(samples[sample]!=null && samples[sample].hasValue()) {
                            last_index = Math.max(last_index, sample);
                            break;
                        }
                    }
                }
            }

            // In right-to-left mode the whole hidden part goes to the left scroller. For example,
            // 10 samples with 4 visible give a left factor of 0.6 and a right factor of 0.
            gridRenderer.leftScrollerFactor = (double)(sample_count-visible_samples) / sample_count;
            gridRenderer.rightScrollerFactor = 0;
        }
        // otherwise left-to-right default display
        else {
            if(adjust_scrollers) {
                // Factors are fractions of the sample count. For example, with 10 samples, start 2
                // and count 5, the left factor is 0.2 and the right factor is 0.3.
                gridRenderer.leftScrollerFactor = (double)start_index / sample_count;
                gridRenderer.rightScrollerFactor = (double)(sample_count - visible_samples - start_index) / sample_count;
            }
        }

        needRender = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the start and count of values that are visible in the graph.
     * @see #setSampleCount
     * @see #setSeriesCount
     * @see #getSeriesCount
     * @see #setVisibleSamples
     */
    public int[] getVisibleSamples() {
        return visibleSamples;
    }

    /**
     * Checks the integrity and consistency of the chart data (series, samples, labels...)
     */
    protected void checkDataIntegrity() {
        // series labels and colors
        int series = chartData.getSeriesCount();
        // Every per-series array is resized together, keeping the leading entries; new slots get
        // null, 0 or false.
        if(series!=seriesLabelColors.length) {
            Color new_series_colors[] = new Color[series];
            int count = Math.min(series, seriesLabelColors.length);
            System.arraycopy(seriesLabelColors, 0, new_series_colors, 0, count);
            seriesLabelColors = new_series_colors;

            int[] new_seriesRange = new int[series];
            System.arraycopy(seriesRange, 0, new_seriesRange, 0, Math.min(seriesRange.length, new_seriesRange.length));
            seriesRange = new_seriesRange;

            int new_sampleDecimalCount[] = new int[series];
            System.arraycopy(sampleDecimalCount, 0, new_sampleDecimalCount, 0, Math.min(sampleDecimalCount.length, new_sampleDecimalCount.length));
            sampleDecimalCount = new_sampleDecimalCount;

            boolean[] new_valueLabelsOn = new boolean[series];
            System.arraycopy(valueLabelsOn, 0, new_valueLabelsOn, 0, Math.min(valueLabelsOn.length, new_valueLabelsOn.length));
            valueLabelsOn = new_valueLabelsOn;

            Color new_valueLabelColors[] = new Color[series];
            count = Math.min(series, valueLabelColors.length);
            System.arraycopy(valueLabelColors, 0, new_valueLabelColors, 0, count);
            valueLabelColors = new_valueLabelColors;
        }
        // number formatters
        if(seriesFormatters.length!=series) {
            NumberFormat new_seriesFormatters[] = new NumberFormat[series];
            int count = Math.min(series, seriesFormatters.length);
            System.arraycopy(seriesFormatters, 0, new_seriesFormatters, 0, count);
            seriesFormatters = new_seriesFormatters;
        }
        // legend labels and legend selection
        String legend_labels[] = getLegendLabels();
        // The legend selection follows the legend label count, which may come from series or
        // samples.
        if(legendSelection.length != legend_labels.length) {
            boolean new_legend_selection[] = new boolean[legend_labels.length];
            System.arraycopy(legendSelection, 0, new_legend_selection, 0, Math.min(legendSelection.length, new_legend_selection.length));
            legendSelection = new_legend_selection;
        }
        // sample labels and colors
        int samples = chartData.getSampleCount();
        if(samples != sampleLabelColors.length) {
            Color new_sample_colors[] = new Color[samples]; //sample = bar, slice, coordinate...
            int count = Math.min(samples, sampleLabelColors.length);
            System.arraycopy(sampleLabelColors, 0, new_sample_colors, 0, count);
            sampleLabelColors = new_sample_colors;
        }
    }

    /**
     * Sets the amount of decimals to display for a series.
     * @param index the series index for which to set the decimal count. If -1, then all series get the same value.
     * @param decimals the decimal count to set. Set to -1 to use the decimalCount of the associated range.
     * @see #getSampleDecimalCount
     */
    public void setSampleDecimalCount(int index, int decimals) {
        // Index -1 applies the count to every series.
        if(index == -1) {
            for(int i=0; i<sampleDecimalCount.length; i++) {
                sampleDecimalCount[i] = decimals;
            }
        }
        else if(index>=0 && index<sampleDecimalCount.length) {
            sampleDecimalCount[index] = decimals;
        }

        if(isValueLabelsOn(index)
           && getLabelAngle("valueLabelAngle")!=0) {
              clearAngledLabelCache();
        }

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the amount of decimals to display for a series.
     * @param index The series index for which to return the decimal count.
     * @see #setSampleDecimalCount
     */
    public int getSampleDecimalCount(int index) {
        int decimals = 0;

        if(index>=0 && index<sampleDecimalCount.length) {
            decimals = sampleDecimalCount[index];
        }

        // -1 means the series uses the decimal count of its associated range.
        if(decimals==-1) {
            decimals = grid.getRangeDecimalCount(getSeriesRange(index));
        }

        return decimals;
    }

    /**
     * Sets the value labels for all series to be displayed below
     * each bar/slice of the series.
     * @param flag The flag to set on/off for visibility of value labels.
     * @see #isValueLabelsOn
     * @see #setValueLabelColor
     * @see #setValueLabelStyle
     * @see #setSampleLabelsOn
     * @see #isSampleLabelsOn
     */
    public void setValueLabelsOn(boolean flag) {
        setValueLabelsOn(-1, flag);
    }

    /**
     * Sets the value labels to be displayed below each bar/slice of a series.
     * @param index The index on which to set the visibility of the value labels.
     * Can be -1 for all series.
     * @param flag The flag to set on/off for visibility of value labels.
     * @see #isValueLabelsOn
     * @see #setValueLabelColor
     * @see #setValueLabelStyle
     * @see #setSampleLabelsOn
     * @see #isSampleLabelsOn
     */
    public void setValueLabelsOn(int index, boolean flag) {
        // Indices other than -1 and outside the array are ignored, but the chart is still marked
        // for recalculation.
        if(index >= 0 && index < valueLabelsOn.length) {
            valueLabelsOn[index] = flag;
        }
        else if(index == -1) {
            for(int i=0; i<valueLabelsOn.length; i++) {
                valueLabelsOn[i] = flag;
            }
        }
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the visibility of the value labels, true if for ANY series.
     * @see #setValueLabelsOn
     */
    public boolean isValueLabelsOn() {
        return isValueLabelsOn(-1);
    }

    /**
     * Returns the visibility of the value labels.
     * @param index The index on which to get the visibility
     * for value labels. Can be -1 for all series, in
     * this case returns true if ANY value labels are displayed.
     * @see #setValueLabelsOn
     * @see #setValueLabelColor
     * @see #setValueLabelStyle
     * @see #setSampleLabelsOn
     * @see #isSampleLabelsOn
     */
    public boolean isValueLabelsOn(int index) {
        if(index >= 0 && index < valueLabelsOn.length) {
            return valueLabelsOn[index];
        }
        else if(index == -1) {
            // For -1 the answer is true if any series shows value labels.
            for(int i=0; i<valueLabelsOn.length; i++) {
                if(valueLabelsOn[i] == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets the color of the value labels.
     * @param index The index for which to set the color.
     * @param color The color to set for value labels.
     * @see #getValueLabelColor
     * @see #setValueLabelsOn
     */
    public void setValueLabelColor(int index, Color color) {
        try {
            if(valueLabelColors[index] != color) {
                valueLabelColors[index] = color;
                needRender = true;
                autoRepaint();
            }
        }
        catch(IndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Invalid series index: "+index);
        }
    }

    /**
     * Returns the color of the value labels.
     * @param index The index for which to set the color.
     * @see #setValueLabelColor
     * @see #setValueLabelsOn
     */
    public Color getValueLabelColor(int index) {
        try {
            return valueLabelColors[index];
        }
        catch(IndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Invalid series index: "+index);
        }
    }

    /**
     * Sets the style of the value labels. Any
     * value label can be positioned as follows:
     * <ul>
     * <li>
     * INSIDE - inside the coordinate, for a bar chart, it is in the middle of the bar
     * </li>
     * <li>
     * OUTSIDE - above the coordinate, for a bar chart, it is on top of the bar
     * </li>
     * <li>
     * FLOATING - with automatic size below the chart's x axis and right above the x axis
     * </li>
     * <li>
     * BELOW_AND_FLOATING - on top of the x axis and floating over data
     * </li>
     * <li>
     * POINTING - alone in the space outside of a pie slice, pointing directly to this pie slice (only works for pie charts)
     * </li>
     * </ul>
     * @param style The style of the value labels. Can be any of INSIDE, OUTSIDE, FLOATING, BELOW_AND_FLOATING or POINTING.
     * @see #getValueLabelStyle
     * @see #setValueLabelsOn
     * @see #setSampleLabelsOn
     * @see #setSampleLabelStyle
     * @see #setValueLabelColor
     */
    public void setValueLabelStyle(int style) {
        if(style == POINTING && !chartType.equals("pie")) {
            style = OUTSIDE;
        }

        // Only the listed styles are accepted; anything else throws, after the POINTING fallback
        // for non-pie charts.
        switch(style) {
            case INSIDE:
            case OUTSIDE:
            case FLOATING:
            case BELOW_AND_FLOATING:
            case POINTING:
                if(style != valueLabelStyle) {
                    valueLabelStyle = style;
                    needRender = true;
                    needGraphBounds = true;
                    needChartCalculation = true;
                    autoRepaint();
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid valueLabelStyle: "+style);
        }
    }

    /**
     * Returns the style of value labels.
     * @see #setValueLabelStyle
     */
    public int getValueLabelStyle() {
        return valueLabelStyle;
    }

    /**
     * Displays a floating labels (if allowed!).
     * @param serie_index The series index for which to display its associated floating label.
     * @param sample_index The sample index for which to display its associated floating label.
     * @see #getValueLabelStyle
     * @see #setValueLabelStyle
     * @see #setValueLabelsOn
     */
    public void displayFloatingLabel(int serie_index, int sample_index) {
        // Sets the hover indices directly and repaints, so the floating label appears without any
        // mouse event.
        renderer.mouseOverSampleIndex = sample_index;
        renderer.mouseOverSeriesIndex = serie_index;
        repaint();
    }

    /**
     * Sets a 3D effect for this chart.
     * Set a value of -1 if no 3D effect should be turned on.
     * @param depth The depth of the 3D ray, -1 for no 3D.
     * @see #setThreeDDepth
     * @see #getThreeDDepth
     */
    public void set3DDepth(int depth) {
        // Depths below -1 or at Short.MAX_VALUE or above are ignored without an error.
        if(depth >= -1 && depth < Short.MAX_VALUE) {
            depth3d = depth;
            // At -1 the offset point keeps its previous value; only non-negative depths update it.
            if(depth >= 0) {
                depth3dPoint.x = depth3d;
                depth3dPoint.y = -depth3d;
            }
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;
            autoRepaint();
        }
    }

    /**
     * Sets a 3D effect for this chart.
     * Set a value of -1 if no 3D effect should be turned on.
     * @param depth The depth of the 3D ray, -1 for no 3D.
     * @see #set3DDepth
     * @see #get3DDepth
     * @see #getThreeDDepth
     */
    public void setThreeDDepth(int depth) {
        set3DDepth(depth);
    }

    /**
     * Gets the depth of the 3D ray.
     * @see #set3DDepth
     */
    public int get3DDepth() {
        return depth3d;
    }

    /**
     * Gets the depth of the 3D ray.
     * @see #setThreeDDepth
     */
    public int getThreeDDepth() {
        return get3DDepth();
    }

    /**
     * Sets an array of colors to be used for samples, bars, category bars, slices, area
     * ranges and others. If null, the default colors are used.
     * @param colors The colors to use for graphical elements such as bars and slices.
     * @see #setSampleColor
     * @see #getSampleColors
     * @see #getSampleColor
     */
    public void setSampleColors(Color[] colors) {
        if(colors != null)
            sampleColors = colors;
        else {
            // Null installs a copy of the defaults, so setSampleColor edits never touch
            // DEFAULT_SAMPLE_COLORS. A non-null array is stored as given, and later edits write
            // into the caller's array.
            sampleColors = new Color[DEFAULT_SAMPLE_COLORS.length];
            System.arraycopy(DEFAULT_SAMPLE_COLORS, 0, sampleColors, 0, sampleColors.length);
        }
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns an array of colors for samples.
     * @see #setSampleColors
     * @see #setSampleColor
     * @see #getSampleColor
     */
    public Color[] getSampleColors() {
        return sampleColors;
    }

    /**
     * Sets the color of a sample.
     * @param index The index of a sample for which to return the associated color - same as series'.
     * @param color The color to set for the sample.
     * @see #getSampleColor
     * @see #setSampleColors
     * @see #getSampleColors
     */
    public void setSampleColor(int index, Color color) {
        if(index < 0)
            throw new IllegalArgumentException("Negative index");

        if(index >= sampleColors.length) {
            // Grows by at least 20 slots to avoid reallocating on every higher index.
            Color new_sampleColors[] = new Color[Math.max(index + 1, sampleColors.length + 20)];
            System.arraycopy(sampleColors, 0, new_sampleColors, 0, sampleColors.length);
            sampleColors = new_sampleColors;
        }

        sampleColors[index] = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of a sample.
     * @param index The index of a series for which to return the associated color.
     * @see #setSampleColor
     * @see #setSampleColors
     * @see #getSampleColors
     */
    public Color getSampleColor(int index) {

        // Indices wrap around the palette. For example, with 3 custom colors, index 4 uses
        // sampleColors[1]. A negative index throws an array exception.
        Color c = DEFAULT_SAMPLE_COLORS[index % DEFAULT_SAMPLE_COLORS.length];

        if(sampleColors != null && sampleColors.length > 0) {
            c = sampleColors[index % sampleColors.length];
            // A gap in the custom palette falls back to a default color, wrapped by the shorter of
            // the two lengths.
            if(c == null) {
                int min = Math.min(sampleColors.length, DEFAULT_SAMPLE_COLORS.length);
                c = DEFAULT_SAMPLE_COLORS[index % min];
            }
        }

        return c;
    }

    /**
     * Sets an array of colors to be used for samples, bars, category bars, slices, area
     * ranges and others. You are not forced to fill every color.
     * @param colors The colors to use for graphical elements such as bars and slices.
     * @see #setSampleColors2
     * @see #getSampleColors2
     * @see #getSampleColor2
     */
    public void setSampleColors2(Color[] colors) {
        if(colors!=null) {
            sampleColors2 = colors;
        }
        else {
            // Null leaves all secondary colors unset rather than copying the defaults.
            sampleColors2 = new Color[DEFAULT_SAMPLE_COLORS.length];
        }
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns an array of secondary colors for samples.
     * @see #setSampleColors2
     * @see #setSampleColors2
     * @see #getSampleColor2
     */
    public Color[] getSampleColors2() {
        return sampleColors2;
    }

    /**
     * Sets the secondary color of a sample.
     *
     * @param index The index of a sample for which to return the associated color - same as series'.
     * @param color The color to set for the sample.
     * @see #getSampleColor
     * @see #setSampleColors
     * @see #getSampleColors
     */
    public void setSampleColor2(int index, Color color) {
        if(index < 0) throw new IllegalArgumentException("Negative index");
        // There is no growth here; an index past the end wraps onto an existing slot.
        sampleColors2[index % sampleColors2.length] = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the secondary color of a sample.
     *
     * @param index The index of a series for which to return the associated color.
     * @see #setSampleColor
     * @see #setSampleColors
     * @see #getSampleColors
     */
    public Color getSampleColor2(int index) {

        Color c = null;

        // Returns null when no secondary color is set for the wrapped index.
        if(sampleColors2 != null && sampleColors2.length > 0) {
            c = sampleColors2[index % sampleColors2.length];
        }

        return c;
    }

    /**
     * Sets wether a bar/slice of a series should be selected.
     * @param serie The serie in which the bar/slice to select lies.
     * @param sample The index of the serie (its bar/slice) to select.
     * @param selected The flag defining wether to select or not the set
     *            bar/slice.
     * @see #isSelected
     * @see #getSelectedObjects
     */
    public void setSelection(int serie, int sample, boolean selected) {
        setSelection(serie, sample, selected, false, true);
    }

    /**
     * Sets wether a bar/slice of a series should be selected.
     * @param serie The serie in which the bar/slice to select lies.
     * @param sample The index of the serie (its bar/slice) to select.
     * @param selected The flag defining wether to select or not the set
     *            bar/slice.
     * @param notify T if external listeners should be notified about the selection.
     * @see #isSelected
     * @see #getSelectedObjects
     */
    public void setSelection(int serie, int sample, boolean selected, boolean notify) {
        setSelection(serie, sample, selected, false, notify);
    }

    /**
     * Sets wether a bar/slice of a series should be selected.
     * @param serie The serie in which the bar/slice to select lies.
     * @param sample The index of the serie (its bar/slice) to select.
     * @param selected The flag defining wether to select or not the set
     *            bar/slice.
     * @param clear_other T if other elements should be unselected.
     * @param notify T if external listeners should be notified about the selection.
     * @see #isSelected
     * @see #getSelectedObjects
     */
    public void setSelection(int serie, int sample, boolean selected, boolean clear_other, boolean notify) {

        chartData.setSelection(serie, sample, selected, clear_other);

        lastSelectedSample = -1;
        lastSelectedSeries = -1;

        // Every legend highlight is cleared first; only the entry touched by this call is set
        // again below.
        for(int i=0; i<legendSelection.length; i++) {
            legendSelection[i] = false;
        }

        // Deselect-all notifies only when something was selected.
        if(sample == -1 && serie == -1 && selectedSample != null) { //unselect all
            if(notify) {
                notifyListeners(this, ItemEvent.DESELECTED, selectedSample);
            }
            selectedSample = null;
        }
        else if(sample == -1 && serie >= 0) { //creates a ChartSample object for series selection/deselection
            // Series-wide selection is represented by a new ChartSample with index -1, so it never
            // equals a stored sample by reference.
            ChartSample s = new ChartSample(sample);
                   s.setSeries(serie);

            String[] legend_labels = legend.getLegendLabels();

            if(legend_labels != null && serie < legend_labels.length && legend_labels[serie] != null) {
                s.setLabel(legend_labels[serie]);
            }
            else if(serie >= 0 && serie < getSeriesCount()) {
                s.setLabel(getSeriesLabel(serie));
            }

            if(selected) {

                lastSelectedSeries = serie;

                // The previous selection is deselected before the new series is announced.
                if((selectedSample == null || s.getSeries() != selectedSample.getSeries()) && notify && selectedSample != null)
                    notifyListeners(this, ItemEvent.DESELECTED, selectedSample);

                if(notify) {
                    notifyListeners(this, ItemEvent.SELECTED, s);
                }
                selectedSample = s;
            }
            else {
                if(notify) {
                    notifyListeners(this, ItemEvent.DESELECTED, s);
                }
                if(s == selectedSample) {
                    selectedSample = null;
                }
            }
        }
        else if(sample >= 0 && serie >= 0) {

            ChartSample s = null;
            Chart source = null;

            // Indices beyond the data leave s and source null; listeners still receive the event
            // with null values.
            if(serie < getSeriesCount() && sample < getSampleCount()) {
                s = getSample(serie, sample);
                source = this;
            }

            if(selected) {

                lastSelectedSample = sample;
                lastSelectedSeries = serie;

                if(notify && selectedSample != null && s != selectedSample) {
                    notifyListeners(this, ItemEvent.DESELECTED, selectedSample);
                }

                if(notify) {
                    notifyListeners(source, ItemEvent.SELECTED, s);
                }

                selectedSample = s;
            }
            else {
                if(notify) {
                    notifyListeners(this, ItemEvent.DESELECTED, s);
                }
                if(s == selectedSample) {
                    selectedSample = null;
                }
            }
        }

        // Legend entries are indexed by series for multi-series charts and by sample otherwise,
        // matching the legendSelection sizing.
        if(getSeriesCount() > 1 || multiSeriesOn) {
            if(serie >= 0 && serie < legendSelection.length) {
                legendSelection[serie] = selected;
            }
        }
        else {
            if(sample >= 0 && sample < legendSelection.length) {
                legendSelection[sample] = selected;
            }
        }

        needRender = true;
        autoRepaint();
    }

    /**
     * Returns true if a bar/slice of a series is selected.
     * @param serie The serie in which the bar/slice lies.
     * @param sample The index of the serie (its bar/slice) to check for selection status.
     * @see #setSelection
     * @see #getSelectedObjects
     */
    public boolean isSelected(int serie, int sample) {
        return chartData.isSelected(serie, sample);
    }

    /**
     * Returns an Object array of the selected bars/slices.
     * If there are no selected bars/slices, returns null.
     * @see #setSelection
     * @see #isSelected
     */
    public Object[] getSelectedObjects() {

        int series_count = getSeriesCount();
        int samples = getSampleCount();
        int selected_count=0;

        // The first pass only counts, so the result array is allocated at its exact size.
        for(int serie=0; serie<series_count; serie++) {
            for(int sample=0; sample<samples; sample++) {
                if(isSelected(serie, sample)) {
                    selected_count++;
                }
            }
        }

        if(selected_count > 0) {

            Object[] selected = new Object[selected_count];
            int index=0;

            for(int serie=0; serie<series_count; serie++) {
                for(int sample=0; sample<samples; sample++) {
                    if(isSelected(serie, sample) && index < selected.length) {
                        selected[index++] = getSample(serie, sample);
                    }
                }
            }

            return selected;
        }

        return null;
    }

    /**
     * Gets the sample that was last selected.
     * @see #setSelection(int,int,boolean)
     * @see #setSelection(int,int,boolean,boolean,boolean)
     */
    public int getLastSelectedSample() {
        return lastSelectedSample;
    }

    /**
     * Gets the series that was last selected.
     * @see #setSelection(int,int,boolean)
     * @see #setSelection(int,int,boolean,boolean,boolean)
     */
    public int getLastSelectedSeries() {
        return lastSelectedSeries;
    }

    /**
     * Sets a formatter for a range.
     * @param index The index on which to set a number formatter.
     * @param formatter The formatter to set.
     * @see #getRangeFormatter
     * @see #getSeriesFormatter
     */
    public void setRangeFormatter(int index, NumberFormat formatter) {
        grid.setRangeFormatter(index, formatter);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns a previously set formatter for a range.
     * @param index The index for which to return the set formatter.
     * @see #setRangeFormatter
     * @see #getSeriesFormatter
     * @see #setSeriesFormatter
     */
    public NumberFormat getRangeFormatter(int index) {
        return grid.getRangeFormatter(index);
    }

    /**
     * Sets a formatter for series numbers.
     * @param index The index for which to set a number formatter.
     * @param formatter The formatter to set.
     * @see #getSeriesFormatter
     * @see #getRangeFormatter
     * @see #setRangeFormatter
     */
    public void setSeriesFormatter(int index, NumberFormat formatter) {
        if(index >= 0 && index < getSeriesCount()) {
            seriesFormatters[index] = formatter;
            needRender = true;
            autoRepaint();
        }
    }

    /**
     * Returns a previously set formatter for series values.
     * @param index The index for which to return the set formatter.
     * @see #setSeriesFormatter
     * @see #getRangeFormatter
     * @see #setRangeFormatter
     */
    public NumberFormat getSeriesFormatter(int index) {
        if(index >= 0 && index < getSeriesCount())
            return seriesFormatters[index];

        return null;
    }

    /**
     * Formats a series value with the series formatter (if it is specified for that series) or with
     * the default formatter if not.
     * @param index The index for which to return the set formatter.
     * @param value The number value to format according to the formatter or the default number format.
     * @see #setRangeFormatter
     * @see #setSeriesFormatter
     */
    public String formatSeriesNumber(int index, double value) {
        NumberFormat formatter = getSeriesFormatter(index);
        int decimals = getSampleDecimalCount(index);

        if(formatter != null) {
            // This changes the shared formatter that was passed in, so its fraction digits stay at
            // this series' count afterwards.
            formatter.setMaximumFractionDigits(decimals);
            formatter.setMinimumFractionDigits(decimals);

            StringBuffer sb;
            sb = formatter.format(value, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));

            if(sb != null) {
                return sb.toString();
            }

            return null;
        }

        return formatNumber(value, decimals);
    }

    /**
     * Formats a range level value with the range formatter (if it is specified for that range) or with
     * the default formatter if not.
     * @param index The index for which to return the set formatter.
     * @param value The number value to format according to the formatter or the default number format.
     * @see #setRangeFormatter
     * @see #setSeriesFormatter
     */
    public String formatRangeNumber(int index, double value) {

        String formatted = grid.formatRangeNumber(index, value);

        if(formatted != null) {
            return formatted;
        }

        // Zero is always printed without decimals.
        int decimals = value!=0 ? getRangeDecimalCount(index) : 0;

        return formatNumber(value, decimals);
    }

    /**
     * Sets whether grid adjustment is on for a given edge.
     */
    public void setGridAdjustmentOn(int edge, boolean flag) {
        grid.setGridAdjustmentOn(edge, flag);
    }

    /**
     * Returns whether grid adjustment is on for a given edge.
     */
    public boolean isGridAdjustmentOn(int edge) {
        return grid.isGridAdjustmentOn(edge);
    }

    /**
     * Returns the left scroller position factor.
     */
    public double getLeftScrollerFactor() {
        return gridRenderer.leftScrollerFactor;
    }

    /**
     * Returns the right scroller position factor.
     */
    public double getRightScrollerFactor() {
        return gridRenderer.rightScrollerFactor;
    }

    /**
     * Adds a listener who will be notified when a bar/slice selection status changes.
     */
    public void addItemListener(ItemListener l) {
        // Null listeners are not added.
        if(l != null) {
            listeners.addElement(l);
        }
    }

    /**
     * Removes a listener who will not be notified anymore when an bar/slice selection status changes.
     */
    public void removeItemListener(ItemListener l) {
        if(l != null && listeners != null) {
            listeners.removeElement(l);
        }
    }

    /**
     * Returns the registered item listeners.
     */
    public java.util.Vector getListeners() {
        return listeners;
    }

    /**
     * Turns a string of comma delimited values (or separated by a delimiter of your choice)
     * into an array of strings.
     * @param string A string of comma-delimited values (or separated by any custom delimiter.)
     * @param delimiter The delimiter to use in order to seperate different item
     *                  labels. If null, the default delimiter "," is used.
     * @return The values of the delimited string.
     * @see #setSeriesLabels
     * @see #setSampleLabels
     */
    public static String[] getStringValues(String string, String delimiter) {

        if(delimiter == null) {
            delimiter = ",";
        }

        String[] labels;

        if(string == null)
            labels = new String[0];
        else if(string.indexOf(delimiter) == -1)  // optimization.
            labels = new String[]{string};
        else {
            int length = string.length();
            int delimiter_length = delimiter.length();
            int count = 1;

            // Counts the entries. For "a,b," the delimiters sit at 1 and 3; the one at the end
            // also counts, so count is 3 and the last entry is "".
            for(int index=0; index >= 0;) {
                index = string.indexOf(delimiter, index);
                // A delimiter at the very end still adds an entry but stops the scan, because
                // searching past it would find nothing more.
                if(index != -1 && index != length - delimiter_length) {
                    index += delimiter_length;
                    count++;
                }
                else {
                    if(index == length - delimiter_length) {
                        index = -1;
                        count++;
                    }
                }
            }
            labels = new String[count];

            // Walks the string again and fills each slot; a delimiter right at the start position
            // stands for an empty entry.
            for(int i=0, start=0; i < count; i++) {
                boolean is_delimiter = false;
                if(start < length && string.charAt(start) == delimiter.charAt(0)) {
                    is_delimiter = true;
                    for(int c=1; c < delimiter_length; c++) {
                        if(string.charAt(start+c) != delimiter.charAt(c)) {
                            is_delimiter = false;
                        }
                    }
                }
                if(is_delimiter) {
                    labels[i] = "";
                    start += delimiter_length;
                }
                else {
                    // The search starts at start+1 so that a delimiter beginning exactly at start
                    // is not taken as the end of this entry.
                    int end = string.indexOf(delimiter, start+1);
                    String sub;
                    if(end > 0) {
                        sub = string.substring(start, end);
                    }
                    else {
                        sub = string.substring(start);
                    }
                    sub = trim(sub);
                    labels[i] = sub;
                    // When no delimiter follows, end is -1 and start moves past the string, so any
                    // remaining slots take the empty-entry path.
                    start = end+delimiter_length;
                }
            }
        }

        // An entry ending with a backslash escapes the delimiter and is joined with the next entry
        String[] new_labels = new String[labels.length];
        // An entry ending in a backslash is joined with the next one, with the backslash replaced
        // by the delimiter. For example "a\,b,c" gives "a,b" and "c".
        int j=0;
        for(int i=0; i<labels.length; i++) {
            String tmpstr;
            if(new_labels[j]==null)
                new_labels[j] = labels[i];
            else {
                tmpstr = new_labels[j].substring(0, new_labels[j].length()-(1));
                // With a newline delimiter, the literal two characters backslash and n are kept in
                // front of the newline.
                if(delimiter.equals("\n")) {
                  new_labels[j] = tmpstr + "\\n" + delimiter + labels[i];
                }
                else {
                  new_labels[j] = tmpstr + delimiter + labels[i];
                }
            }

            // The slot only advances once the joined entry no longer ends in a backslash, so a
            // trailing backslash on the last entry leaves that entry out of the result.
            if(new_labels[j].length()==0 || new_labels[j].charAt(new_labels[j].length()-1)!='\\')
              j++;
        }

        labels = new String[j];
        System.arraycopy(new_labels, 0, labels, 0, j);

        return labels;
    }

    /**
     * Trims string whitespace but keeps line feeds.
     */
    static String trim(String string) {

        if(string == null)
            return null;

        // Without line feeds the plain String.trim is enough.
        if(string.indexOf("\n") == -1)
            return string.trim();

        int len = string.length();
        int st = 0;

        // Leading and trailing characters up to ' ' are stripped, except '\n', so a label can
        // start or end with a deliberate line break.
        while((st < len) && ((string.charAt(st) <= ' ') && string.charAt(st) != '\n')) {
          st++;
        }

        while((st < len) && ((string.charAt(len-1) <= ' ') && string.charAt(len-1) != '\n')) {
          len--;
        }

        // Returns the same instance when nothing was stripped.
        return ((st > 0) || (len < string.length())) ? string.substring(st, len) : string;
    }

    /**
     * Returns the shared angled-labels cache object.
     */
    public static Hashtable getAngledLabelCache() {
        return Renderer.getAngledLabelCache();
    }

    /**
     * Computes a hash code for a string.
     */
    public static int hashCode(String s) {
        int h = 0;
        int off = 0;
        int len = s.length();
        char val[] = new char[len];

        s.getChars(0, len, val, 0);

        // Multiplies by 37 and adds each char in order; the int may overflow and wrap, which is
        // harmless for hashing.
        for (int i = len; i > 0; i--) {
            h = h*37 + val[off++];
        }

        return h;
    }

    /**
     * Constructs a label combining series, sample and value labels for the given style.
     */
    protected String constructLabel(int serie, int sample, boolean paint_series_on, int display) {
        return construct_label(serie, sample, display, paint_series_on, null);
    }

    /**
     * Constructs a label for a pie chart with a percent label for instance.
     */
    protected String constructLabel(int serie, int sample, int display, boolean paint_series_on, String percent_label) {
        if(percent_label != null) {
            return construct_label(serie, sample, display, paint_series_on, percent_label);
        }

        return constructLabel(serie, sample, paint_series_on, display);
    }

    private String construct_label(int serie, int sample, int display, boolean paint_series_on, String percent_label) {

        // Returns null for samples without a value, and "" when the indices fall outside the data.
        if(getSample(serie, sample)!=null && getSample(serie, sample).hasValue()) {

            String label = "";

            if(serie >= 0 && serie < getSeriesCount() && sample >= 0 && sample < getSampleCount()) {

                // Each part is shown only when its style matches the requested display position.
                boolean series_on = paint_series_on && seriesLabelsOn && seriesLabelStyle == display;
                int sample_style = sampleLabelStyle;

                // BELOW_AND_FLOATING sample labels are built like FLOATING ones.
                if(sampleLabelStyle == BELOW_AND_FLOATING) {
                    sample_style = FLOATING;
                }

                boolean sample_on = ((chartType.equals("bar")) && barLabelsOn && display==FLOATING || sampleLabelsOn) && sample_style==display;
                boolean value_on = isValueLabelsOn(serie) && valueLabelStyle==display;

                String separator = getComplexLabelSeparator();

                // The default separator is spaced for floating labels and bare otherwise.
                if(separator == null)
                    separator = (display==FLOATING) ? (" : ") : (":");

                // Series labels
                if(series_on) {

                    String series_label = getSeriesLabel(serie);

                    if(series_label != null) {
                        label += series_label;
                        if(!series_label.endsWith("\n") && sample_on && getSampleLabel(sample)!=null) {
                            label += separator;
                        }
                    }
                }

                // Sample labels
                if(sample_on && getSampleLabel(sample)!=null) {
                    label += getSampleLabel(sample);
                }

                // Value labels
                if(value_on) {

                    // A per-series prefix or postfix overrides the general one.
                    String value_label_prefix = getLabel("valueLabelPrefix_"+(serie));
                    if(value_label_prefix==null) {
                        value_label_prefix = getLabel("valueLabelPrefix");
                    }

                    String value_label_postfix = getLabel("valueLabelPostfix_"+(serie));
                    if(value_label_postfix==null) {
                        value_label_postfix = getLabel("valueLabelPostfix");
                    }

                    if(label.length() > 0) {
                        String number_label = formatSeriesNumber(serie, getSampleValue(serie, sample));

                        if(value_label_prefix != null) {
                            number_label = value_label_prefix+number_label;
                        }

                        if(value_label_postfix != null) {
                            number_label += value_label_postfix;
                        }

                        // No separator is added next to a line break, so multi-line labels do not
                        // get a stray separator.
                        if(!label.endsWith("\n") && !number_label.startsWith("\n")) {
                          label += separator+number_label;
                        }
                        else
                          label += number_label;
                    }
                    else {
                        label = formatSeriesNumber(serie, getSampleValue(serie, sample));

                        if(value_label_prefix != null) {
                            label = value_label_prefix+label;
                        }

                        if(value_label_postfix != null) {
                            label += value_label_postfix;
                        }
                    }
                }

                // Percent label for pie chart.
                if(percent_label != null) {
                    if(!"".equals(label) && !label.endsWith("\n")) {
                       label += separator;
                    }
                    label += percent_label;
                }

            }
            else
                return "";

            return label;
        }

        return null;
    }

    /**
     * Handles mouse and component events: adjusters, zooming, hovering,
     * selection, resizing and cursor changes.
     */
    protected void processEvent(AWTEvent e) {

        if(e == null) {
            return;
        }

        // Refreshes the 3D offset from the depth before the renderers handle the event.
        if(depth3d > -1) {
            depth3dPoint.x = depth3d;
            depth3dPoint.y = -depth3d;
        }

        int xpos = 0;
        int ypos = 0;

        if(e instanceof MouseEvent) {
            xpos = ((MouseEvent)e).getX();
            ypos = ((MouseEvent)e).getY();
        }

        Dimension size = getSize();

        if(e instanceof MouseEvent) {

            old_cursor = new_cursor;
            new_cursor = Renderer.DEFAULT_CURSOR;

            if(gridRenderer != null) {
                gridRenderer.handleAdjusters(grid, e);
                gridRenderer.handleGridAdjustment(grid, e);
            }
            if(legendRenderer != null) {
                legendRenderer.handleLegendScrollers(e);
            }
            // Zoom is skipped while a label is being dragged, so the drag is not read as a zoom
            // gesture.
            if(isZoomOn() && dragged_label == null) {
                gridRenderer.handleZoom(grid, e);
            }

            handleCustomLabels(e);
        }

        if(renderer == null)
            return;

        ChartSample selection = checkSelection(new Point(xpos, ypos));

        switch(e.getID()) {
            case MouseEvent.MOUSE_DRAGGED:
            case MouseEvent.MOUSE_MOVED:
                if(selection != lastSelection) {
                    // For series-level hits (index -1) the chart repaints only when the hovered
                    // series changes.
                    if(selection != null && lastSelection != null && selection.getIndex()==-1) {
                        if(selection.getSeries()!=lastSelection.getSeries())
                          repaint();
                    }
                    else
                        repaint();

                    lastSelection = selection;
                }
            break;
        }

        long now = System.currentTimeMillis();

        switch(e.getID()) {
            case ComponentEvent.COMPONENT_RESIZED: {
                for(int i=0; i<overlayCharts.size(); i++) {
                    GenericChart overlay = (GenericChart)overlayCharts.elementAt(i);
                    if(overlay != null && isOverlayChartOn(i)) {
                        overlay.needChartCalculation = true;
                    }
                }
                needRender = true;
                needGraphBounds = true;
                needChartCalculation = true;

                if(e.getSource() == this) {
                    Graphics g = getGraphics();
                    // the first resize paints directly, later ones only repaint
                    if(!componentResized && g != null && size.width > 0 && size.height > 0) {
                        paint(g);
                        componentResized = true;
                        needRender = true;
                        needGraphBounds = true;
                        needChartCalculation = true;
                    }
                    else if(g != null && size.width > 0 && size.height > 0) {
                        repaint();
                    }
                }
            }
            break;
            case MouseEvent.MOUSE_RELEASED: {

                if(shouldSelect && gridRenderer.getGraphBounds() != null) {

                    // Check all overlays.
                    for(int i=0; i<overlayCharts.size(); i++) {

                        GenericChart overlay = (GenericChart)overlayCharts.elementAt(i);
                        ChartRenderer overlay_renderer = (ChartRenderer)renderer.overlayRenderers.elementAt(i);

                        // Only non-Chart overlays are tested here; a hit selects in the overlay,
                        // clears the main chart and ends handling.
                        if(overlay_renderer!=null && isOverlayChartOn(i) && !(overlay instanceof Chart)) {
                            ChartSample sample = overlay_renderer.checkSelection(new Point(xpos, ypos));
                            if(sample!=null) {
                                int series = sample.getSeries();
                                if(series>-1) {
                                    // Select in overlay
                                    overlay.setSelection(series, sample.getIndex(), true, true, /*notify=*/true);
                                    // Unselect in main chart
                                    setSelection(-1, -1, /*selected=*/false, /*clear_other=*/true, /*notify=*/true);
                                    repaint();
                                    shouldSelect = true;
                                    dragged_label = null;
                                    return;
                                }
                            }
                            else {
                                overlay.setSelection(-1, -1, /*selected=*/false, /*clear_other=*/true, /*notify=*/true);
                                repaint();
                            }
                        }
                    }

                    // Unselect all in main chart.
                    setSelection(-1, -1, /*selected=*/false, /*clear_other=*/true, /*notify=*/true);
                    // Unselect in all overlays.
                    for(int i=0; i<overlayCharts.size(); i++) {
                        GenericChart overlay = (GenericChart)overlayCharts.elementAt(i);
                        overlay.setSelection(-1, -1, /*selected=*/false, /*clear_other=*/true, /*notify=*/true);
                    }
                    repaint();

                    ChartSample sample = checkSelection(new Point(xpos, ypos));

                    if(sample != null) {

                        int series = sample.getSeries();

                        // Series -1 is mapped to 0 by the max below; if the selection is rejected
                        // with IllegalArgumentException, the click is ignored.
                        if(series >= -1) {
                            try {
                                if(renderer.selectedOverlay==null) {
                                    setSelection(Math.max(series, 0), sample.getIndex(), true, /*clear_other=*/true, /*notify=*/true);
                                }
                                else {
                                    renderer.selectedOverlay.setSelection(Math.max(series, 0), sample.getIndex(), true, /*clear_other=*/true, /*notify=*/true);
                                }
                                repaint();
                            }
                            catch(IllegalArgumentException ex) {}
                        }
                    }
                }

                // Reset after every release so that the next click selects again and no label
                // stays dragged.
                shouldSelect = true;
                dragged_label = null;
            }
            break;
            case MouseEvent.MOUSE_EXITED:

                renderer.mouseOverSampleIndex = -1;
                renderer.mouseOverSeriesIndex = -1;
                repaint();
            break;
        } // end of switch

        if(new_cursor != old_cursor) {
            setCursor(new_cursor);
        }

        super.processEvent(e);
    }

    void notifyListeners(Chart source, int flag, Object sample) {

        // Events go up to a parent chart first, then to this chart's own listeners.
        if(parentChart!=null && parentChart instanceof Chart) {
            ((Chart)parentChart).notifyListeners(source, flag, sample);
        }

        if(listeners!=null) {
            ItemEvent event = new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, sample, flag);
            Enumeration e = listeners.elements();

            while (e.hasMoreElements()) {
                ((ItemListener)e.nextElement()).itemStateChanged(event);
            }
        }
    }

    @Override
    protected void calculateChartData(Rectangle bounds, Rectangle graph_bounds) {
        renderer.calculateChartData(bounds, graph_bounds);
    }

    @Override
    protected void renderData(Graphics g, Rectangle bounds, Rectangle graph_bounds) {
        renderer.renderData(g, bounds, graph_bounds);
    }


    /**
     * Returns the data bounds (bounds of the actual chart rectangle).
     *
     * @param within The area to consider in which the data bounds should be calculated/adjusted.
     */
    @Override
    public Rectangle getDataBounds(Rectangle within) {
       return gridRenderer.getDataBounds(grid);
    }

    /**
     * Checks for selection (checks wether the mouse was hovered over a slice, bar
     * or any graphical representation (point, coordinate, area...) of a sample.
     */
    protected ChartSample checkSelection(Point point) {
        return renderer.checkSelection(point);
    }

    /**
     * Draws the grid.
     *
     * @param g The graphics object on which to draw the grid.
     * @param bounds Total bounds to fit the grid into.
     */
    @Override
    protected void paintGrid(Graphics g, Rectangle bounds) {
        gridRenderer.paintGrid(g, grid, bounds);
    }

    /**
     * Returns the size of a label.
     */
    public Dimension getLabelSize(String string, FontMetrics metrics) {
        return renderer.getLabelSize(string, metrics);
    }

    /**
    * Displays the current version number
    */
    public static void main(String[] argv) {
        System.out.println("EasyCharts "+getVersion());
        System.out.println("Copyright "+"1998-2009, Sample Vendor, Inc.");
    }
}
