package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.Chart2;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.Grid;
import com.bridalix.chart.GridRenderer;
import com.bridalix.chart.Legend;
import com.bridalix.chart.LegendRenderer;
import com.bridalix.chart.Renderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Class PlotterChart is a generic chart class, suitable for derivation.
 */
public class PlotterChart extends GenericChart implements ItemSelectable {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    public static final int TARGET_LINE_NO_LABEL = 0;
    public static final int TARGET_LINE_ID_LABEL = 1;
    public static final int TARGET_LINE_VALUE_LABEL = 2;
    public static final int TARGET_LINE_ID_AND_VALUE_LABEL = 3;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int CENTER = 0;
    public static final int OVER = 1;
    public static final int UNDER = 2;
    public static final int BELOW = 3;
    public static final int FLOATING = 4;
    public static final int BELOW_AND_FLOATING = 5;
    public static final int SIDE = 6;

    public static final int PLOT_STYLE_CIRCLE = 0;
    public static final int PLOT_STYLE_CIRCLE_OPAQUE = 1;
    public static final int PLOT_STYLE_CIRCLE_FILLED = 2;
    public static final int PLOT_STYLE_SQUARE = 3;
    public static final int PLOT_STYLE_SQUARE_OPAQUE = 4;
    public static final int PLOT_STYLE_SQUARE_FILLED = 5;
    public static final int PLOT_STYLE_DIAMOND = 6;
    public static final int PLOT_STYLE_DIAMOND_OPAQUE = 7;
    public static final int PLOT_STYLE_DIAMOND_FILLED = 8;

    private int seriesCount;
    private boolean[] seriesOn;
    private double[][][] plots; /* plot points [series][sample][0=x, 1=y] */
    private int[][] plotSize; /* [series][sample] */
    private int plotSize_all[]; /* [series] */
    private int[] plotStyle; /* [series] */
    private String[][] plotLabels; /* label for each plot item */
    private boolean plotLabelsOn;
    private int plotLabelStyle;
    private int XRangeLabelStyle;
    private Hashtable XRangeLabels;
    private Hashtable XRangeLabelLinesOn;
    private Hashtable XRangeLabelColors;
    private Color XRangeLabelsColor;
    private Color[] seriesColors;
    private double XUpperRange;
    private double XLowerRange;
    private double YUpperRange;
    private double YLowerRange;
    private double XCurrentUpperRange;
    private double XCurrentLowerRange;
    private double YCurrentUpperRange;
    private double YCurrentLowerRange;
    private double XRangeInterval;
    private double YRangeInterval;
    private int XRangeDecimalCount;
    private int YRangeDecimalCount;
    private int XMaxValueLineCount;
    private int YMaxValueLineCount;
    private boolean XAxisOn;
    private boolean YAxisOn;
    private boolean[] rangeOn; /* left, right, top, bottom */
    private boolean XValueLinesOn;
    private boolean YValueLinesOn;
    private Color XValueLinesColor;
    private Color YValueLinesColor;
    private Color[] rangeColor;
    Hashtable targetsLabel;
    Hashtable targetsValue;
    Hashtable targetsColor;
    Hashtable targetsStyle;
    private int targetLabelsPosition;
    private Color chartBackground;
    private Color chartForeground;
    private Color XAxisColor;
    private Color YAxisColor;
    private double[] gridLines;
    private Color[] gridLineColors;
    private Dimension preferredSize;
    private boolean automaticRepaintOn;
    private boolean[] connectedLinesOn;
    private int[] lineWidth;
    int mouseOverSampleIndex;
    int mouseOverSeriesIndex;
    private Vector listeners;
    private String[] seriesLabels; /* label for each series */
    private Color[] seriesLabelColors;
    private int seriesLabelStyle;
    private boolean seriesLabelsOn;
    private int valueLabelStyle;
    private boolean[] XValueLabelsOn;
    private boolean[] YValueLabelsOn;
    private int[] XValueDecimalCount; /* [series] */
    private int[] YValueDecimalCount; /* [series] */
    private Hashtable labels; /* label texts for the different kinds of chart labels */
    private Hashtable labelFonts; /* fonts for the different kinds of chart labels */
    private Hashtable labelAngles; /* angles for labels */
    private boolean floatingOnLegendOn;
    private String chartTitle;
    private boolean chartTitleOn;
    private Hashtable images;
    private String gridImage;
    private String plotImage; /* image to use in conjunction with plotting */
    private String[] plotImages_all;
    private Insets graphInsets;
    private boolean[] gridAdjustment;
    private Locale currentLocale;
    private String thousandsDelimiter;
    private Hashtable urlList;
    private boolean autoLabelSpacingOn;
    private boolean[] plotSortingOn;
    private boolean zoomOn;
    private NumberFormat[] rangeFormatters;
    private boolean[] rangeAdjusterOn;
    private NumberFormat numberFormatter;
    private Point mousePosition;
    private MediaTracker imageTracker;
    private int selectedSeries;
    private int selectedSample;
    private int lastSelectedSeries;
    private int lastSelectedSample;
    private Frame servletFrame;
    private Chart2 c2;
    private static Color[] DEFAULT_SERIES_COLORS = {
        new Color(132, 130, 255), new Color(132, 32, 99), new Color(165, 227, 231),
        new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198),
        new Color(198, 195, 255), new Color(0, 0, 132), new Color(255, 0, 255),
        new Color(255, 255, 0), new Color(0, 255, 255), new Color(132, 0, 132),
        new Color(132, 0, 0), new Color(0, 130, 132), new Color(0, 0, 255),
        new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206),
        new Color(255, 255, 156), new Color(255, 255, 198) };
    private Class bufferedImageClass; // class object for the java.awt.image.BufferedImage java class
    private Constructor bufferedImageConstructor; // BufferedImage constructor
    private boolean bufferedImageClass_tried_loading; // set to true after first attempt to load BufferedImage
    private int TYPE_INT_RGB; // BufferedImage.TYPE_INT_RGB, only used if BufferedImage is available

    // constructors

    /**
     * The constructor creates an empty default PlotterChart with one series.
     */
    public PlotterChart() {
        // This constructor delegates with one series.
        this(1);
    }

    /**
     * Construct a PlotterChart with a certain number of series.
     * 
     * @param seriesCount
     */
    public PlotterChart(int seriesCount) {

        // The plotter-specific grid, grid renderer and renderer are installed before any setter
        // runs, because setters below call autoRepaint and the renderer casts.
        grid = new PlotterGrid(this);
        gridRenderer = new PlotterGridRenderer(this);
        renderer = new PlotterChartRenderer(this);
        chartType = "plotter";

        numberFormatter = NumberFormat.getInstance();
        old_cursor = null;
        new_cursor = Renderer.DEFAULT_CURSOR;
        setCursor(new_cursor);
        floatingOnLegendOn = true;
        // Chart2 carries the license check and the copyright display state
        try {
            c2 = new Chart2();
            c2.version = getVersion();
        } catch (Throwable e) {
            // Any failure to create Chart2 ends construction, so no chart exists without a Chart2.
            throw new IllegalAccessError("No valid license");
        }
        // Register for the interesting events
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // Prepare the rest of the state data
        seriesOn = new boolean[seriesCount];
        plots = new double[seriesCount][0][3];
        plotSize = new int[seriesCount][0];
        plotSize_all = new int[seriesCount];
        plotStyle = new int[seriesCount];
        plotLabels = new String[seriesCount][0];
        plotLabelsOn = false;
        plotLabelStyle = BELOW_AND_FLOATING;
        XRangeLabels = new Hashtable();
        XRangeLabelLinesOn = new Hashtable();
        XRangeLabelColors = new Hashtable();
        XRangeLabelStyle = 3;
        connectedLinesOn = new boolean[seriesCount];
        lineWidth = new int[seriesCount];
        plotSortingOn = new boolean[seriesCount];
        // Each series starts visible, with filled circles, 1-pixel lines and x sorting on.
        for (int i = 0; i < seriesCount; i++) {
            seriesOn[i] = true;
            plotStyle[i] = PLOT_STYLE_CIRCLE_FILLED;
            lineWidth[i] = 1;
            plotSortingOn[i] = true;
        }
        plotImages_all = new String[seriesCount];
        setSeriesColors(null);
        legendSelection = new boolean[seriesCount];
        labels = new Hashtable();
        labelFonts = new Hashtable();
        labelAngles = new Hashtable();
        images = new Hashtable();
        imageTracker = new MediaTracker(this);
        // -1 insets mean that no explicit graph insets are set.
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustment = new boolean[4];
        urlList = new Hashtable();
        autoLabelSpacingOn = false;
        seriesLabels = new String[seriesCount];
        seriesLabelColors = new Color[seriesCount];
        XValueLabelsOn = new boolean[seriesCount];
        YValueLabelsOn = new boolean[seriesCount];
        XValueDecimalCount = new int[seriesCount];
        YValueDecimalCount = new int[seriesCount];
        preferredSize = new Dimension(300, 200);
        automaticRepaintOn = true;
        selectedSeries = -1;
        selectedSample = -1;
        listeners = new Vector();
        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;
        XUpperRange = 100.0;
        YUpperRange = 100.0;
        XCurrentUpperRange = 100.0;
        YCurrentUpperRange = 100.0;
        XAxisOn = true;
        YAxisOn = true;
        rangeOn = new boolean[4];
        rangeOn[LEFT] = true;
        rangeOn[BOTTOM] = true;
        rangeColor = new Color[4];
        rangeFormatters = new NumberFormat[2];
        // Integer.MAX_VALUE means no limit on value lines, and the getters report it as -1.
        XMaxValueLineCount = Integer.MAX_VALUE;
        YMaxValueLineCount = Integer.MAX_VALUE;
        rangeAdjusterOn = new boolean[4];
        XValueLinesOn = true;
        YValueLinesOn = true;
        targetsLabel = new Hashtable();
        targetsValue = new Hashtable();
        targetsColor = new Hashtable();
        targetsStyle = new Hashtable();
        mousePosition = new Point();
        // Change some of the defaults
        setBackground(new Color(231, 221, 231));
        setFont(new Font("Arial", Font.PLAIN, 11));
        setFont("titleFont", new Font("Arial", Font.BOLD, 14));
        setFont("plotLabelFont", new Font("Arial", Font.PLAIN, 11));
        chartBackground = Color.white;
        chartForeground = new Color(128, 128, 128);
        setForeground(Color.black);
        setBackground(new Color(231, 221, 231));
        // The count is assigned last, but every per-series array above is already sized with the
        // parameter.
        this.seriesCount = seriesCount;
        chartTitle = null;
        chartTitleOn = false;
        // The initial size matches the default preferred size of 300 x 200.
        setSize(300, 200); // see also getPreferredSize() and getMinimumSize()
    }

    /**
     * Reset the chart state back to its initial state, with a single series.
     */
    public void reset() {

        // do this first
        seriesCount = 1;

        // reset these

        plots = new double[seriesCount][0][3];
        plotSize = new int[seriesCount][0];
        plotSize_all = new int[seriesCount];
        plotLabels = new String[seriesCount][0];
        plotLabelsOn = false;
        plotLabelStyle = BELOW_AND_FLOATING;
        XRangeLabels.clear();
        XRangeLabelLinesOn.clear();
        XRangeLabelColors.clear();
        XRangeLabelStyle = 3;
        // The per-series arrays are rebuilt for exactly one series with their usual defaults.
        lineWidth = new int[1];
        connectedLinesOn = new boolean[1];
        seriesOn = new boolean[1];
        plotSortingOn = new boolean[1];
        plotStyle = new int[seriesCount];
        lineWidth[0] = 1;
        seriesOn[0] = true;
        plotSortingOn[0] = true;
        plotStyle[0] = PLOT_STYLE_CIRCLE_FILLED;
        plotImages_all = new String[seriesCount];
        setSeriesColors(null);
        legendSelection = new boolean[seriesCount];
        seriesLabels = new String[seriesCount];
        floatingOnLegendOn = true;
        displayVersionOn = false;
        images.clear();
        imageTracker = new MediaTracker(this);
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustment = new boolean[4];
        preferredSize = new Dimension(300, 200);
        automaticRepaintOn = true;
        selectedSeries = -1;
        selectedSample = -1;
        // A new vector drops all registered item listeners.
        listeners = new Vector();
        labels.clear();
        labelFonts.clear();
        labelAngles.clear();
        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;
        urlList.clear();
        autoLabelSpacingOn = false;
        XUpperRange = 100.0;
        YUpperRange = 100.0;
        XCurrentUpperRange = 100.0;
        YCurrentUpperRange = 100.0;
        XLowerRange = 0.0;
        YLowerRange = 0.0;
        XCurrentLowerRange = 0.0;
        YCurrentLowerRange = 0.0;
        XAxisOn = true;
        YAxisOn = true;
        rangeOn = new boolean[4];
        rangeOn[LEFT] = true;
        rangeOn[BOTTOM] = true;
        rangeColor = new Color[4];
        XMaxValueLineCount = Integer.MAX_VALUE;
        YMaxValueLineCount = Integer.MAX_VALUE;
        rangeAdjusterOn = new boolean[4];
        XValueLinesOn = true;
        YValueLinesOn = true;
        targetsLabel.clear();
        targetsValue.clear();
        targetsColor.clear();
        targetsStyle.clear();
        gridLines = null;
        gridLineColors = null;
        seriesLabels = new String[seriesCount];
        seriesLabelColors = new Color[seriesCount];
        XValueLabelsOn = new boolean[seriesCount];
        YValueLabelsOn = new boolean[seriesCount];
        XValueDecimalCount = new int[seriesCount];
        YValueDecimalCount = new int[seriesCount];
        mousePosition = new Point();

        // Change some of the defaults
        setBackground(new Color(231, 221, 231));
        setFont(new Font("Arial", Font.PLAIN, 11));
        setFont("titleFont", new Font("Arial", Font.BOLD, 14));
        chartBackground = Color.white;
        chartForeground = new Color(96, 96, 96);
        setForeground(Color.black);
        setBackground(new Color(231, 221, 231));
        chartTitle = null;
        chartTitleOn = false;
        currentLocale = null;
    }

    Grid getGrid() {

        return grid;
    }

    GridRenderer getGridRenderer() {

        return gridRenderer;
    }

    Legend getLegend() {

        return legend;
    }

    LegendRenderer getLegendRenderer() {

        return legendRenderer;
    }

    /**
     * Set the number of series in this chart.
     */
    public void setSeriesCount(int count) {

        // set the series count

        if (count != getSeriesCount()) {
            // Fewer than one series is raised to one. The check above compares against the old
            // count, so a count of 0 with one series present does nothing.
            seriesCount = Math.max(1, count);

            // downsize/upsize the plot values

            double[][][] newPlots = new double[seriesCount][][];
            for (int series = 0; series < seriesCount; series++) {
                // Existing series keep their x and y values. New series start with no points.
                if (series < plots.length) {
                    newPlots[series] = new double[plots[series].length][2];
                    for (int index = 0; index < plots[series].length; index++) {
                        newPlots[series][index][0] = plots[series][index][0];
                        newPlots[series][index][1] = plots[series][index][1];
                    }
                } else
                    newPlots[series] = new double[0][2];
            }
            plots = newPlots;

            int[][] newPlotSize = new int[seriesCount][];
            for (int series = 0; series < seriesCount; series++) {
                if (series < plotSize.length) {
                    newPlotSize[series] = new int[plotSize[series].length];
                    System
                            .arraycopy(plotSize[series], 0, newPlotSize[series],
                                    0, plotSize[series].length);
                } else
                    newPlotSize[series] = new int[0];
            }
            plotSize = newPlotSize;

            String[][] newPlotLabels = new String[seriesCount][];
            for (int series = 0; series < seriesCount; series++) {
                if (series < plotLabels.length) {
                    newPlotLabels[series] = new String[plotLabels[series].length];
                    System.arraycopy(plotLabels[series], 0,
                            newPlotLabels[series], 0, plotLabels[series].length);
                } else
                    newPlotLabels[series] = new String[0];
            }
            plotLabels = newPlotLabels;

            // downsize/upsize these arrays, mainly

            boolean[] newSeriesOn = new boolean[seriesCount];
            int[] newPlotSize_all = new int[seriesCount];
            int[] newLineWidth = new int[seriesCount];
            int[] newPlotStyle = new int[seriesCount];
            boolean[] newConnectedLinesOn = new boolean[seriesCount];
            boolean[] newPlotSortingOn = new boolean[seriesCount];
            String[] newSeriesLabels = new String[seriesCount];
            Color[] newSeriesLabelColors = new Color[seriesCount];
            boolean[] newXValueLabelsOn = new boolean[seriesCount];
            boolean[] newYValueLabelsOn = new boolean[seriesCount];
            int[] newXValueDecimalCount = new int[seriesCount];
            int[] newYValueDecimalCount = new int[seriesCount];
            System.arraycopy(seriesOn, 0, newSeriesOn, 0, Math.min(
                    seriesOn.length, newSeriesOn.length));
            System.arraycopy(plotSize_all, 0, newPlotSize_all, 0, Math.min(
                    plotSize_all.length, newPlotSize_all.length));
            System.arraycopy(plotStyle, 0, newPlotStyle, 0, Math.min(plotStyle.length,
                    newPlotStyle.length));
            System.arraycopy(lineWidth, 0, newLineWidth, 0, Math.min(lineWidth.length,
                    newLineWidth.length));
            System.arraycopy(connectedLinesOn, 0, newConnectedLinesOn, 0,
                    Math.min(connectedLinesOn.length, newConnectedLinesOn.length));
            System.arraycopy(plotSortingOn, 0, newPlotSortingOn, 0, Math.min(
                    plotSortingOn.length, newPlotSortingOn.length));
            System.arraycopy(seriesLabels, 0, newSeriesLabels, 0, Math.min(
                    seriesLabels.length, newSeriesLabels.length));
            System.arraycopy(seriesLabelColors, 0, newSeriesLabelColors, 0,
                    Math
                            .min(seriesLabelColors.length,
                                    newSeriesLabelColors.length));
            System.arraycopy(XValueLabelsOn, 0, newXValueLabelsOn, 0, Math.min(
                    XValueLabelsOn.length, newXValueLabelsOn.length));
            System.arraycopy(YValueLabelsOn, 0, newYValueLabelsOn, 0, Math.min(
                    YValueLabelsOn.length, newYValueLabelsOn.length));
            System.arraycopy(XValueDecimalCount, 0, newXValueDecimalCount, 0,
                    Math
                            .min(XValueDecimalCount.length,
                                    newXValueDecimalCount.length));
            System.arraycopy(YValueDecimalCount, 0, newYValueDecimalCount, 0,
                    Math
                            .min(YValueDecimalCount.length,
                                    newYValueDecimalCount.length));

            // defaults for the added series
            for (int i = plotSize_all.length; i < newPlotSize_all.length; i++) {
                newSeriesOn[i] = true;
                newPlotSortingOn[i] = true;
                newPlotSize_all[i] = 0;
                newPlotStyle[i] = PlotterChart.PLOT_STYLE_CIRCLE_FILLED;
                newLineWidth[i] = 1;
            }
            seriesOn = newSeriesOn;
            plotSize_all = newPlotSize_all;
            plotStyle = newPlotStyle;
            lineWidth = newLineWidth;
            connectedLinesOn = newConnectedLinesOn;
            plotSortingOn = newPlotSortingOn;
            seriesLabels = newSeriesLabels;
            seriesLabelColors = newSeriesLabelColors;
            XValueLabelsOn = newXValueLabelsOn;
            YValueLabelsOn = newYValueLabelsOn;
            XValueDecimalCount = newXValueDecimalCount;
            YValueDecimalCount = newYValueDecimalCount;

            // resize the legendSelection array if necessary

            String legendLabels[] = getLegendLabels();
            if (legendSelection.length != legendLabels.length) {
                boolean[] newLegendSelection = new boolean[legendLabels.length];
                System.arraycopy(legendSelection, 0, newLegendSelection, 0, Math
                        .min(legendSelection.length, newLegendSelection.length));
                legendSelection = newLegendSelection;
            }
            autoRepaint();
        }
    }

    /**
     * Set the ON/OFF state for all the series. Series that are OFF aren't displayed.
     */
    public void setSeriesOn(boolean on) {

        // Each series is set through the per-series setter, so each call goes through autoRepaint.
        for (int i = 0; i < seriesOn.length; i++) {
            setSeriesOn(i, on);
        }
    }

    /**
     * Set the ON/OFF state for a chart series. A series that is OFF is not plotted.
     */
    public void setSeriesOn(int series, boolean on) {

        // A bad index becomes an IllegalArgumentException instead of an array exception.
        try {
            seriesOn[series] = on;
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
        autoRepaint();
    }

    /**
     * Return the ON/OFF state for a chart series. A series that is OFF is not plotted.
     */
    public boolean isSeriesOn(int series) {

        try {
            return seriesOn[series];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
    }

    /**
     * Always returns false; a plotter series is never treated as empty.
     */
    public boolean isSeriesEmpty(int index) {

        return false;
    }

    /**
     * Constructs a label.
     */
    protected String constructLabel(int series, int sample, int style, boolean paintSeriesOn, String percentLabel) {

        // Only series, sample and style are used. The other parameters are ignored.
        return ((PlotterChartRenderer) renderer).constructLabel(series, sample, style);
    }

    /**
     * Return the highest value.
     */
    protected double getHighestValue(int rangeIndex) {
        // The plotter reports fixed extremes rather than values computed from its data.
        return Double.MAX_VALUE;
    }

    /**
     * Return the lowest value.
     */
    protected double getLowestValue(int rangeIndex) {
        return Double.MIN_VALUE;
    }

    /**
     * Set the title text.
     */
    public void setTitle(String title) {

        chartTitle = title;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Return the title text.
     */
    public String getTitle() {

        return chartTitle;
    }

    /**
     * Set the ON/OFF state for the chart's title text.
     */
    public void setTitleOn(boolean on) {

        if (on != chartTitleOn) {
            chartTitleOn = on;
            needGraphBounds = true;
            autoRepaint();
        }
    }

    /**
     * Return the ON/OFF state for the chart's title text.
     */
    public boolean isTitleOn() {

        return chartTitleOn;
    }

    /**
     * Return the number of series in this chart.
     */
    public int getSeriesCount() {

        return seriesCount;
    }

    /**
     * Return the largest number of samples of any series in this chart.
     */
    public int getSampleCount() {

        int sampleCount = 0;
        // The result is the longest series length, or 0 when there are no points.
        for (int i = 0; i < plots.length; i++) {
            sampleCount = Math.max(sampleCount, getSampleCount(i));
        }
        return sampleCount;
    }

    /**
     * Return the number of samples for a given series in this chart.
     */
    public int getSampleCount(int series) {

        // Series beyond the array count as having no samples.
        if (series < plots.length)
            return plots[series].length;
        return 0;
    }

    /**
     * Set all the plot points for a given series. Plot points are (x, y) coordinates of the charted values. The
     * plot points of a series are sorted by x unless <code>setPlotSortingOn()</code> is set to false for the series.
     */
    public void setPlots(int series, double[][] plots) {

        setPlots(series, plots, 0);
    }

    /**
     * Set all the plot points for a given series, and the default plot size of the series. Plot points are (x, y)
     * coordinates of the charted values. The plot points of a series are sorted by x unless
     * <code>setPlotSortingOn()</code> is set to false for the series.
     */
    public void setPlots(int series, double[][] plots, int size) {

        // All per-point sizes are 0, so every point falls back to the series-wide size.
        int plot_size[] = new int[plots.length];
        for (int i = 0; i < plot_size.length; i++) {
            plot_size[i] = 0;
        }
        setPlots(series, plots, plot_size);
        // The default size is set after the points. Each point gets a per-point size of 0 here, so
        // the series default applies to all of them.
        plotSize_all[series] = size;
    }

    /**
     * Set all the plot points for a given series, with an individual size for each plot point. Plot points are (x, y)
     * coordinates of the charted values. The plot points of a series are sorted by x unless
     * <code>setPlotSortingOn()</code> is set to false for the series. Plot points without a positive size are painted
     * with the default plot size.
     */
    public void setPlots(int series, double[][] plots, int[] size) {

        // A null array, or a series outside 0..seriesCount-1, is silently ignored rather than
        // reported.
        if ((plots == null) || (series >= getSeriesCount()) || (series < 0)) {
            return;
        }
        // copy x, y and size so they can be sorted together
        double[][] sorted_plots = new double[plots.length][3];
        for (int i = 0; i < plots.length; i++) {
            sorted_plots[i][0] = plots[i][0];
            sorted_plots[i][1] = plots[i][1];
            if (size != null && i < size.length)
                sorted_plots[i][2] = size[i];
        }
        // Sorting rearranges the series' plot labels along with the points, so the labels stay
        // attached to their points.
        if (plotSortingOn[series]) {
            qsort(series, sorted_plots, 0, sorted_plots.length - 1);
        }
        // create a new array
        this.plots[series] = new double[plots.length][2];
        // grow the size array if needed
        if (plots.length > plotSize[series].length || (size != null && size.length > plotSize[series].length)) {
            int[] new_size = new int[size != null ? Math.max(plots.length, size.length) : plots.length];
            System.arraycopy(plotSize[series], 0, new_size, 0, plotSize[series].length);
            plotSize[series] = new_size;
        }
        for (int i = 0; i < plots.length; i++) {
            this.plots[series][i][0] = sorted_plots[i][0];
            this.plots[series][i][1] = sorted_plots[i][1];
        }
        // Every given size is written. A size of 0 replaces the size stored earlier at that
        // index, so the series default size applies to that point.
        for (int i = 0; (size != null) && (i < size.length); i++) {
            plotSize[series][i] = (int) sorted_plots[i][2];
        }
        autoRepaint();
    }

    /**
     * Return the plot points for a given series. Plot points are (x, y) coordinates of the charted values.
     */
    public double[][] getPlots(int series) {

        if (plots == null) {
            return null;
        }
        // An invalid series throws IllegalArgumentException, unlike getPlotLabels, which returns
        // an empty array.
        try {
            return plots[series];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
    }

    /**
     * Set a plot point for a given series. A plot point is an (x, y) coordinate of a charted value. Other plot points
     * of the series are unmodified. If a plot point with the same <code>x</code> exists, its <code>y</code> is
     * replaced; otherwise the new point is inserted in increasing <code>x</code> order.
     */
    public void setPlot(int series, double x, double y) {

        setPlot(series, x, y, 0);
    }

    /**
     * Set a plot point for a given series. A plot point is an (x, y) coordinate of a charted value. Other plot points
     * of the series are unmodified. If a plot point with the same <code>x</code> exists, its <code>y</code> is
     * replaced; otherwise the new point is inserted in increasing <code>x</code> order.
     * <p>
     * The plot-point has an optional diameter of <code>size</code> pixels. If the size is not positive, then the
     * diameter is taken from <code>PlotterChart.setPlotSize()</code>.
     * </p>
     */
    public void setPlot(int series, double x, double y, int size) {

        if (plots == null) {
            return;
        }
        if ((series >= plots.length) || (series < 0)) {
            // Out-of-range series indices throw here, unlike setPlots, which ignores them.
            throw new IllegalArgumentException("Invalid series: " + series);
        }
        double[][] currentPlots = plots[series];
        int[] currentSize = plotSize[series];
        // The points are kept sorted by x. The loop stops at the first larger x, where it inserts,
        // or at an equal x, where it replaces.
        if (currentPlots.length != 0) { // discover where to place the new sample
            boolean ready = false;
            for (int i = 0; (i < currentPlots.length) && !ready; i++) {
                if (x < currentPlots[i][0]) { // add to increase the array size
                    // create the new array
                    double[][] newPlots = new double[currentPlots.length + 1][2];
                    // copy leading part
                    System.arraycopy(currentPlots, 0, newPlots, 0, i);
                    // add the new element
                    newPlots[i][0] = x;
                    newPlots[i][1] = y;
                    // copy the rest of the elements
                    System.arraycopy(currentPlots, i, newPlots, i + 1, currentPlots.length - i);
                    // replace the array over which we're looping
                    currentPlots = newPlots;
                    // do the same for the sizes
                    int[] newSize = new int[currentSize.length + 1];
                    System.arraycopy(currentSize, 0, newSize, 0, i);
                    newSize[i] = size;
                    System.arraycopy(currentSize, i, newSize, i + 1, currentSize.length - i);
                    currentSize = newSize;
                    // we've inserted the new plot... get out of the loop
                    ready = true;
                } else if (x == currentPlots[i][0]) { // replace point
                    // A replace updates the point in place, and also its size, which can be 0 to
                    // fall back to the series default.
                    currentPlots[i][1] = y;
                    currentSize[i] = size;
                    ready = true;
                }
            }
            // An x beyond the last point is appended. After an insert or replace this test is
            // false, because the last x is still at least as large.
            if (x > currentPlots[currentPlots.length - 1][0]) { // add to increase the array size
                // create the new array
                double[][] newPlots = new double[currentPlots.length + 1][2];
                // copy leading part
                System.arraycopy(currentPlots, 0, newPlots, 0, currentPlots.length);
                // add the new element
                newPlots[currentPlots.length][0] = x;
                newPlots[currentPlots.length][1] = y;
                currentPlots = newPlots;
                // do the same for the sizes
                int[] newSize = new int[currentSize.length + 1];
                System.arraycopy(currentSize, 0, newSize, 0, currentSize.length);
                newSize[currentSize.length] = size;
                currentSize = newSize;
            }
        } else { // add the first sample
            // create the new array
            currentPlots = new double[1][2];
            currentSize = new int[1];
            currentPlots[0][0] = x;
            currentPlots[0][1] = y;
            currentSize[0] = size;
        }
        // update the plots base
        plots[series] = currentPlots;
        plotSize[series] = currentSize;
        autoRepaint();
    }

    /**
     * Set the size of the plot items of a series in number of pixels. Can be set for all series if series is -1.
     */
    public void setPlotSize(int series, int size) {

        try {
            // Series -1 sets the default size of every series.
            if (series == -1) {
                for (int i = 0; i < plotSize_all.length; i++) {
                    plotSize_all[i] = size;
                }
            } else
                plotSize_all[series] = size;
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
        autoRepaint();
    }

    /**
     * Set the size of each plot item of a series in number of pixels. Can be set for all series if series is -1.
     */
    public void setPlotSize(int series, int[] size) {

        if (size == null)
            return;
        try {
            // With series -1, the same size array is copied into every series.
            if (series == -1) {
                for (int i = 0; i < plotSize.length; i++) {
                    // Arrays are only grown, never shrunk. Entries past size.length keep their
                    // previous values.
                    if (size.length > plotSize[i].length) {
                        plotSize[i] = new int[size.length];
                    }
                    System.arraycopy(size, 0, plotSize[i], 0, size.length);
                }
            } else {
                if (size.length > plotSize[series].length) {
                    plotSize[series] = new int[size.length];
                }
                System.arraycopy(size, 0, plotSize[series], 0, size.length);
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
        autoRepaint();
    }

    /**
     * Get the size of the plot items of a series in number of pixels.
     */
    public int getPlotSize(int series) {

        try {
            return (plotSize_all[series]);
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
    }

    /**
     * Get the size of a plot item in number of pixels.
     */
    public int getPlotSize(int series, int index) {

        if (plotSize != null) {
            // A per-point size is used only when it is positive. Otherwise the series default from
            // setPlotSize(series, size) applies.
            if (series < plotSize.length && index < plotSize[series].length && plotSize[series][index] > 0)
                return (plotSize[series][index]);
        }
        return getPlotSize(series);
    }

    /**
     * Set the labels of a series. The labels match the plot points of the series 1-to-1.
     */
    public void setPlotLabels(int series, String[] labels) {

        if (labels == null)
            return;
        try {
            // The label array is only grown. Labels at indices past the new array's length survive
            // from earlier calls.
            if (labels.length > plotLabels[series].length) {
                plotLabels[series] = new String[labels.length];
            }
            System.arraycopy(labels, 0, plotLabels[series], 0, labels.length);
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
        // The shared angled-label cache is cleared because label texts changed.
        Chart.getAngledLabelCache().clear();
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Return the labels for a series. See also <code>setPlotLabels</code>.
     */
    public String[] getPlotLabels(int series) {

        // An invalid series or a missing array gives an empty array, never null.
        try {
            if (plotLabels != null) {
                if (plotLabels[series] != null) {
                    return plotLabels[series];
                }
            }
            return new String[0];
        } catch (IndexOutOfBoundsException e) {
            return new String[0];
        }
    }

    /**
     * Tells if the plot items of a series should be horizontally sorted in increasing order or not. Plot points
     * that are already set are not re-sorted.
     */
    public void setPlotSortingOn(int series, boolean on) {

        // A negative series applies the setting to all series. Already stored points are not
        // re-sorted.
        if (series >= 0 && series < plotSortingOn.length) {
            plotSortingOn[series] = on;
        } else if (series < 0) {
            for (int i = 0; i < plotSortingOn.length; i++) {
                plotSortingOn[i] = on;
            }
        }
    }

    /**
     * Is plot sorting ON for a series?
     */
    public boolean isPlotSortingOn(int series) {

        if (series >= 0 && series < plots.length) {
            return plotSortingOn[series];
        }
        return false;
    }

    /**
     * Set the x range label. Also see <code>getXRangeLabel()</code>.
     */
    public void setXRangeLabel(double x, String label) {

        // Keys are boxed doubles, so labels match only on exactly equal x values.
        Double key = new Double(x);
        XRangeLabels.remove(key);
        if (label != null) {
            XRangeLabels.put(new Double(x), label);
        }
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Return the x range label. Also see <code>setXRangeLabel()</code>.
     */
    public String getXRangeLabel(double x) {

        return (String) XRangeLabels.get(new Double(x));
    }

    /**
     * Set the x range label line ON property.
     */
    public void setXRangeLabelLineOn(double x, boolean lineOn) {

        Double key = new Double(x);
        XRangeLabelLinesOn.remove(key);
        XRangeLabelLinesOn.put(new Double(x), new Boolean(lineOn));
        autoRepaint();
    }

    /**
     * Return the x range label line ON property.
     */
    public boolean getXRangeLabelLineOn(double x) {

        // An x with no entry has its label line on by default.
        Boolean value = (Boolean) XRangeLabelLinesOn.get(new Double(x));
        if (value == null)
            return true;
        else
            return value.booleanValue();
    }

    /**
     * Set the x range label color.
     */
    public void setXRangeLabelColor(double x, Color color) {

        Double key = new Double(x);
        XRangeLabelColors.remove(key);
        if (color != null) {
            XRangeLabelColors.put(new Double(x), color);
        }
        autoRepaint();
    }

    /**
     * Return the x range label color. Also see <code>setXRangeLabelColor()</code>.
     */
    public Color getXRangeLabelColor(double x) {

        return (Color) XRangeLabelColors.get(new Double(x));
    }

    public void setXRangeLabelsColor(Color c) {
        XRangeLabelsColor = c;
        autoRepaint();
    }

    public Color getXRangeLabelsColor() {
        return (XRangeLabelsColor != null) ? XRangeLabelsColor : getForeground();
    }

    /**
     * Set all the x range labels
     */
    public void setXRangeLabels(double[] x, String[] labels) {

        // A null array clears all labels. Otherwise only the first min(x.length, labels.length)
        // pairs are applied, and a null label removes that x.
        if (x == null || labels == null) {
            XRangeLabels.clear();
            return;
        }
        for (int i = 0; i < Math.min(x.length, labels.length); i++) {
            Double key = new Double(x[i]);
            XRangeLabels.remove(key);
            if (labels[i] != null) {
                XRangeLabels.put(key, labels[i]);
            }
        }
        Chart.getAngledLabelCache().clear();
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Get all the x range label positions, sorted. (Only defined x range labels are returned). Also see
     * <code>getXRangeLabels()</code>.
     */
    public double[] getXRangeLabelsPos() {

        // collect the hash table keys and sort them
        double[][] sort_x = new double[XRangeLabels.size()][3];
        // Column 1 is filled only so the rows have the shape qsort expects. Series -1 sorts
        // without touching any plot labels.
        Enumeration e = XRangeLabels.keys();
        int i = 0;
        while (e.hasMoreElements()) {
            Double value = (Double) e.nextElement();
            sort_x[i][0] = value.doubleValue();
            sort_x[i++][1] = value.doubleValue();
        }
        qsort(-1, sort_x, 0, sort_x.length - 1);
        double[] x = new double[sort_x.length];
        for (int j = 0; j < x.length; j++) {
            x[j] = sort_x[j][0];
        }
        return x;
    }

    /**
     * Return all the labels for all defined x range labels.
     */
    public String[] getXRangeLabels() {

        // Labels come back in hash table order, not sorted, so they need not match
        // getXRangeLabelsPos() index for index.
        String[] labels = new String[XRangeLabels.size()];
        Enumeration e = XRangeLabels.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            labels[i++] = (String) e.nextElement();
        }
        return labels;
    }

    /**
     * Set the line ON property for all the x range labels.
     */
    public void setXRangeLabelLinesOn(double[] x, boolean[] linesOn) {

        if (x == null || linesOn == null) {
            XRangeLabelLinesOn.clear();
            return;
        }
        for (int i = 0; i < Math.min(x.length, linesOn.length); i++) {
            Double key = new Double(x[i]);
            XRangeLabelLinesOn.remove(key);
            XRangeLabelLinesOn.put(key, new Boolean(linesOn[i]));
        }
        autoRepaint();
    }

    /**
     * Get the line ON property for all the x range labels.
     */
    public boolean[] getXRangeLabelLinesOn() {

        // The order follows the hash table, not x.
        boolean[] linesOn = new boolean[XRangeLabelLinesOn.size()];
        Enumeration e = XRangeLabelLinesOn.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            Boolean b = (Boolean) e.nextElement();
            linesOn[i++] = b.booleanValue();
        }
        return linesOn;
    }

    /**
     * Set all the x range label colors. Also see <code>setXRangeLabelColor()</code>.
     */
    public void setXRangeLabelColors(double[] x, Color[] colors) {

        if (x == null || colors == null) {
            XRangeLabelColors.clear();
            return;
        }
        for (int i = 0; i < Math.min(x.length, colors.length); i++) {
            Double key = new Double(x[i]);
            XRangeLabelColors.remove(key);
            if (colors[i] != null) {
                XRangeLabelColors.put(key, colors[i]);
            }
        }
        autoRepaint();
    }

    /**
     * Get all the x range label colors. Also see <code>setXRangeLabelColor()</code>.
     */
    public Color[] getXRangeLabelColors() {

        // The order follows the hash table, not x.
        Color[] colors = new Color[XRangeLabelColors.size()];
        Enumeration e = XRangeLabelColors.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            colors[i++] = (Color) e.nextElement();
        }
        return colors;
    }

    /**
     * Set the x range label style.
     */
    public void setXRangeLabelStyle(int style) {

        if (XRangeLabelStyle != style) {
            XRangeLabelStyle = style;
            needGraphBounds = true;
            autoRepaint();
        }
    }

    /**
     * Set the automatic label spacing ON/OFF state. If ON, then labels are skipped evenly as the labels get too near
     * each other.
     */
    public void setAutoLabelSpacingOn(boolean on) {

        if (on != autoLabelSpacingOn) {
            autoLabelSpacingOn = on;
            autoRepaint();
        }
    }

    /**
     * Return the automatic label spacing ON/OFF state.
     */
    public boolean isAutoLabelSpacingOn() {

        return autoLabelSpacingOn;
    }

    /**
     * Get the x range label style.
     */
    public int getXRangeLabelStyle() {

        return XRangeLabelStyle;
    }

    /**
     * Set all the vertical grid lines' x-values.
     */
    public void setGridLines(double[] grid) {

        gridLines = grid;
        autoRepaint();
    }

    /**
     * Get the x-positions of all the vertical chart grid lines.
     */
    public double[] getGridLines() {

        return gridLines;
    }

    /**
     * Set the vertical grid line with the specified index.
     */
    public void setGridLine(int index, double value) {

        if (index < 0) {
            throw new IllegalArgumentException("Illegal vertical grid line index: " + index);
        }
        // Unset grid lines are marked with Integer.MIN_VALUE. getGridLine also returns that marker
        // for indices it does not have.
        if (gridLines == null) {
            gridLines = new double[index + 1];
            // mark the unset grid lines
            for (int i = 0; i < gridLines.length; i++) {
                gridLines[i] = Integer.MIN_VALUE;
            }
        }
        // The array grows to index + 1 entries, and the new slot at index is filled just below.
        if (index >= gridLines.length) {
            double[] tmp_arr = new double[index + 1];
            System.arraycopy(gridLines, 0, tmp_arr, 0, gridLines.length);
            for (int i = gridLines.length; i < tmp_arr.length - 1; i++) {
                tmp_arr[i] = Integer.MIN_VALUE;
            }
            gridLines = tmp_arr;
        }
        gridLines[index] = value;
        autoRepaint();
    }

    /**
     * Get the vertical grid line with the specified index.
     */
    public double getGridLine(int index) {

        // A missing grid line reads as the Integer.MIN_VALUE marker rather than throwing.
        if (gridLines != null && index < gridLines.length)
            return (gridLines[index]);
        return Integer.MIN_VALUE;
    }

    /**
     * Set the color of all the current vertical grid lines.
     */
    public void setGridLinesColor(Color color) {

        // This only colors the grid lines that already exist. Lines added later get no color from
        // this call.
        if (gridLines != null) {
            Color[] colors = new Color[gridLines.length];
            for (int i = 0; i < gridLines.length; i++) {
                colors[i] = color;
            }
            setGridLineColors(colors);
        }
    }

    /**
     * Set all the vertical grid lines color values.
     */
    public void setGridLineColors(Color[] colors) {

        gridLineColors = colors;
        autoRepaint();
    }

    /**
     * Get all the vertical grid lines color values.
     */
    public Color[] getGridLineColors() {

        return gridLineColors;
    }

    /**
     * Set the vertical grid line color with the specified index.
     */
    public void setGridLineColor(int index, Color color) {

        if (index < 0) {
            throw new IllegalArgumentException("Illegal vertical grid line index: " + index);
        }
        if (gridLineColors == null) {
            gridLineColors = new Color[index + 1];
        }
        // The color array grows to index + 1. The new entries are null and read back as the
        // foreground color.
        if (index >= gridLineColors.length) {
            Color[] tmp_arr = new Color[index + 1];
            System.arraycopy(gridLineColors, 0, tmp_arr, 0, gridLineColors.length);
            gridLineColors = tmp_arr;
        }
        gridLineColors[index] = color;
        autoRepaint();
    }

    /**
     * Get the vertical grid line color with the specified index.
     */
    public Color getGridLineColor(int index) {

        if (gridLineColors != null && index < gridLineColors.length) {
            return gridLineColors[index];
        } else {
            return getForeground();
        }
    }

    /**
     * Get a plot label. See <code>setPlotLabels</code>.
     */
    public String getPlotLabel(int series, int index) {

        try {
            if (plotLabels == null || plotLabels[series] == null)
                return null;
            return plotLabels[series][index];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Set the ON/OFF state for plot labels.
     */
    public void setPlotLabelsOn(boolean on) {

        if (plotLabelsOn != on) {
            plotLabelsOn = on;
            autoRepaint();
        }
    }

    /**
     * Return the ON/OFF state for plot labels.
     */
    public boolean isPlotLabelsOn() {

        return plotLabelsOn;
    }

    /**
     * Return the ON/OFF state for sample labels, which is the plot labels state.
     */
    public boolean isSampleLabelsOn() {

        return plotLabelsOn;
    }

    /**
     * Set the plot labels style.
     */
    public void setPlotLabelStyle(int style) {

        if (plotLabelStyle != style) {
            plotLabelStyle = style;
            autoRepaint();
        }
    }

    /**
     * Get the plot labels style.
     */
    public int getPlotLabelStyle() {

        return plotLabelStyle;
    }

    /**
     * Set the series "connected lines" ON/OFF state, i.e. whether or not the plot-points of a series are connected by
     * lines. Applies to all series if series is negative.
     */
    public void setConnectedLinesOn(int series, boolean on) {

        // A negative series applies to all series, and other out-of-range values are ignored.
        if (series >= 0 && series < connectedLinesOn.length) {
            connectedLinesOn[series] = on;
        } else if (series < 0) {
            for (int i = 0; i < connectedLinesOn.length; i++) {
                connectedLinesOn[i] = on;
            }
        }
        autoRepaint();
    }

    /**
     * Return the "connected lines" ON state for a series.
     */
    public boolean isConnectedLinesOn(int series) {

        if (series >= 0 && series < plots.length) {
            return connectedLinesOn[series];
        }
        return false;
    }

    /**
     * Set the line drawing width in number of pixels. Applies to all series if series is negative.
     */
    public void setLineWidth(int series, int lineWidth) {

        // A negative series sets all widths.
        if (series >= 0 && series < this.lineWidth.length) {
            this.lineWidth[series] = lineWidth;
        } else if (series < 0) {
            for (int i = 0; i < this.lineWidth.length; i++) {
                this.lineWidth[i] = lineWidth;
            }
        }
        autoRepaint();
    }

    /**
     * Get the line drawing width in number of pixels for a given series.
     */
    public int getLineWidth(int series) {

        if (series >= 0 && series < this.lineWidth.length) {
            return (this.lineWidth[series]);
        }
        // An out-of-range series reads the width of series 0.
        return (this.lineWidth[0]);
    }

    /**
     * Set the plot-style for all series.
     */
    public void setPlotStyle(int style) {

        for (int i = 0; i < plotStyle.length; i++) {
            setPlotStyle(i, style);
        }
    }

    /**
     * Set the plot-style of a series.
     */
    public void setPlotStyle(int series, int style) {

        try {
            plotStyle[series] = style;
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
        autoRepaint();
    }

    /**
     * Return the plot-style for a series. See <code>setPlotStyle()</code>.
     */
    public int getPlotStyle(int series) {

        try {
            return plotStyle[series];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
    }

    /**
     * Set an image for a series's plot items, or for all plot items if series is -1.
     */
    public void setPlotImage(int series, String name) {

        if (series < -1 || series >= 1000)
            return;
        // Series -1 stores one image used for all plot items. It is kept apart from the per-series
        // entries.
        if (series == -1) {
            plotImage = name;
        } else {
            // The image array grows to series + 1 on demand. Indices are capped below 1000, which
            // bounds this growth.
            int series_count = Math.max(plotImages_all.length, series + 1);
            if (series >= plotImages_all.length) {
                String[] newplotImages_all = new String[series_count];
                for (int i = 0; i < plotImages_all.length; i++) {
                    newplotImages_all[i] = plotImages_all[i];
                }
                plotImages_all = newplotImages_all;
            }
            plotImages_all[series] = name;
        }
        autoRepaint();
    }

    /**
     * Get the image for a series's plot items.
     */
    public String getPlotImage(int series) {

        // Series -1 reads the image shared by all plot items.
        if (series == -1)
            return plotImage;
        else if (series >= 0 && series < plotImages_all.length)
            return plotImages_all[series];
        return null;
    }

    /**
     * Set the color for each series. If set to null, then the color array is reset to the default colors.
     */
    public void setSeriesColors(Color[] colors) {

        if (colors != null) {
            seriesColors = colors;
        } else {

            // A copy is made so that setSeriesColor cannot change the shared default palette.
            seriesColors = new Color[DEFAULT_SERIES_COLORS.length];
            System.arraycopy(DEFAULT_SERIES_COLORS, 0, seriesColors, 0, seriesColors.length);
        }
        autoRepaint();
    }

    /**
     * Get the color for each series. See <code>setSeriesColors()</code>.
     */
    public Color[] getSeriesColors() {

        return seriesColors;
    }

    /**
     * Set the default color for a given series. The color array grows if needed.
     */
    public void setSeriesColor(int series, Color color) {

        if (series < 0) {
            throw new IllegalArgumentException("Negative index");
        }
        // The color array grows to hold series + 1 entries. The new slots are null, so
        // getSeriesColor falls back to defaults for them.
        if (series >= seriesColors.length) {
            Color[] newSeriesColors = new Color[series + 1];
            System.arraycopy(seriesColors, 0, newSeriesColors, 0, seriesColors.length);
            seriesColors = newSeriesColors;
        }
        seriesColors[series] = color;
        autoRepaint();
    }

    /**
     * Get the default color for a given series. See <code>setSeriesColors()</code>.
     */
    public Color getSeriesColor(int series) {

        // The color is chosen by cycling through the array with modulo. For example, series 22
        // with 20 colors uses color 2, and a null entry falls back to a default color.
        Color c = DEFAULT_SERIES_COLORS[series % DEFAULT_SERIES_COLORS.length];
        if (seriesColors != null && seriesColors.length > 0) {
            c = seriesColors[series % seriesColors.length];
            if (c == null) {
                // The fallback index is taken modulo the shorter of the two arrays.
                int min = Math.min(seriesColors.length, DEFAULT_SERIES_COLORS.length);
                c = DEFAULT_SERIES_COLORS[series % min];
            }
        }
        return c;
    }

    /**
     * Set the label text for a given name. Names are case-insensitive. If the <code>label</code> parameter is
     * <code>null</code> or empty, then the corresponding <code>name</code> is removed from the labels list.
     */
    public void setLabel(String name, String label) {

        if (name == null || name.length() <= 0) {
            return;
        }
        // Names are lower-cased and trimmed, so " Title " and "title" refer to the same label.
        name = name.toLowerCase().trim();
        if (label != null && label.length() > 0) {
            labels.put(name, label);
        } else {
            labels.remove(name);
        }
        autoRepaint();
    }

    /**
     * Get the label text for a given name.
     */
    public String getLabel(String name) {

        if (name != null) {
            name = name.toLowerCase().trim();
            return (String) labels.get(name);
        }
        return null;
    }

    /**
     * Set the angle for a text label. The angle is taken modulo 360.
     */
    public void setLabelAngle(String name, int angle) {

        if (name == null || name.length() <= 0) {
            return;
        }
        // The Java remainder keeps the sign, so -90 stays -90 and 450 becomes 90.
        angle = angle % 360;
        name = name.toLowerCase().trim();
        labelAngles.put(name, new Integer(angle));
        Chart.getAngledLabelCache().clear();
        autoRepaint();
    }

    /**
     * Get the label angle for the given name.
     */
    public int getLabelAngle(String name) {

        if (name != null) {
            name = name.toLowerCase().trim();
            if (labelAngles.get(name) != null)
                return ((Integer) labelAngles.get(name)).intValue();
        }
        return 0;
    }

    /**
     * Set the label for each series at once.
     */
    public void setSeriesLabels(String[] labels) {

        // Only the first seriesCount labels are used. Missing entries, or a null array, clear the
        // remaining labels.
        for (int i = 0; i < seriesCount; i++) {
            if (labels == null) {
                seriesLabels[i] = null;
            } else if (i < labels.length) {
                seriesLabels[i] = labels[i];
            } else {
                seriesLabels[i] = null;
            }
        }
        Chart.getAngledLabelCache().clear();
        autoRepaint();
    }

    /**
     * Get the label for each series. Can contain <code>null</code> valued labels.
     */
    public String[] getSeriesLabels() {

        return seriesLabels;
    }

    /**
     * Set the label for a series.
     */
    public void setSeriesLabel(int series, String label) {

        try {
            seriesLabels[series] = label;
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
        autoRepaint();
    }

    /**
     * Return the label for a series.
     */
    public String getSeriesLabel(int series) {

        try {
            return seriesLabels[series];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }
    }

    /**
     * Set the series label color for a given series. Also see <code>setSeriesColor()</code> and
     * <code>setSeriesLabelsOn()</code>.
     */
    public void setSeriesLabelColor(int series, Color color) {

        try {
            // The comparison is by identity, so an equal but different Color object still counts
            // as a change.
            if (seriesLabelColors[series] != color) {
                seriesLabelColors[series] = color;
                autoRepaint();
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid series index: " + series);
        }
        // The legend label color is only set when there is more than one series.
        if (getSeriesCount() > 1) {
            legend.setLabelColor(series, color);
            System.out.println(series + " " + color);
        }
    }

    /**
     * Get the label color for a series.
     */
    public Color getSeriesLabelColor(int series) {

        if (series < seriesLabelColors.length) {
            return seriesLabelColors[series];
        }
        return null;
    }

    /**
     * Set the ON/OFF state for series labels. Also see <code>getSeriesLabelStyle()</code>.
     */
    public void setSeriesLabelsOn(boolean on) {

        if (seriesLabelsOn != on) {
            seriesLabelsOn = on;
            autoRepaint();
        }
    }

    /**
     * Return the ON/OFF state for series labels.
     */
    public boolean isSeriesLabelsOn() {

        return seriesLabelsOn;
    }

    /**
     * Set the series label style. Also see <code>setSeriesLabels()</code>.
     */
    public void setSeriesLabelStyle(int style) {

        if (seriesLabelStyle != style) {
            seriesLabelStyle = style;
            autoRepaint();
        }
    }

    /**
     * Return the series label style. See <code>setSeriesLabelStyle()</code>.
     */
    public int getSeriesLabelStyle() {

        return seriesLabelStyle;
    }

    /**
     * Return the legend labels to use.
     */
    public String[] getLegendLabels() {

        String[] legendLabels = legend.getLegendLabels();
        // Labels set on the legend take priority over the series labels.
        if (legendLabels != null) {
            return legendLabels;
        }
        return getSeriesLabels(); // may contain null
    }

    /**
     * Return the legend color to use for a given index, or the series color if none is set.
     */
    public Color getLegendColor(int index) {

        Color[] legendColors = legend.getLegendColors();
        // An out-of-range index, or a null legend color, falls back to the series color.
        if (legendColors != null && index >= 0 && index < legendColors.length && legendColors[index] != null) {
            return legendColors[index];
        }
        return getSeriesColor(index);
    }

    /**
     * Set the x value labels ON/OFF state for all series. Also see <code>isXValueLabelsOn()</code>.
     */
    public void setXValueLabelsOn(boolean on) {

        setXValueLabelsOn(-1, on);
    }

    /**
     * Set the x value labels ON/OFF state for a series, or all series if series is -1. Also see
     * <code>isXValueLabelsOn()</code>.
     */
    public void setXValueLabelsOn(int series, boolean on) {

        if (series >= 0 && series < XValueLabelsOn.length) {
            XValueLabelsOn[series] = on;
        } else if (series == -1) {
            for (int i = 0; i < XValueLabelsOn.length; i++) {
                XValueLabelsOn[i] = on;
            }
        }
        Chart.getAngledLabelCache().clear();
        autoRepaint();
    }

    /**
     * Return true if x value labels are ON for any series. Also see <code>setXValueLabelsOn()</code>.
     */
    public boolean isXValueLabelsOn() {

        return isXValueLabelsOn(-1);
    }

    /**
     * Return the ON/OFF state for x value labels of a series; for -1, true if any series has them ON. Also see
     * <code>setXValueLabelsOn()</code>.
     */
    public boolean isXValueLabelsOn(int series) {

        // Index -1 asks whether any series has the labels on. Other out-of-range indices return
        // false.
        if (series >= 0 && series < XValueLabelsOn.length) {
            return XValueLabelsOn[series];
        } else if (series == -1) {
            for (int i = 0; i < XValueLabelsOn.length; i++) {
                if (XValueLabelsOn[i])
                    return true;
            }
        }
        return false;
    }

    /**
     * Set the y value labels ON/OFF state for all series. Also see <code>isYValueLabelsOn()</code>.
     */
    public void setYValueLabelsOn(boolean on) {

        setYValueLabelsOn(-1, on);
    }

    /**
     * Set the y value labels ON/OFF state for a series, or all series if series is -1. Also see
     * <code>isYValueLabelsOn()</code>.
     */
    public void setYValueLabelsOn(int series, boolean on) {

        if (series >= 0 && series < YValueLabelsOn.length) {
            YValueLabelsOn[series] = on;
        } else if (series == -1) {
            for (int i = 0; i < YValueLabelsOn.length; i++) {
                YValueLabelsOn[i] = on;
            }
        }
        Chart.getAngledLabelCache().clear();
        autoRepaint();
    }

    /**
     * Return true if y value labels are ON for any series. Also see <code>setYValueLabelsOn()</code>.
     */
    public boolean isYValueLabelsOn() {

        return isYValueLabelsOn(-1);
    }

    /**
     * Return the ON/OFF state for y value labels of a series; for -1, true if any series has them ON. Also see
     * <code>setYValueLabelsOn()</code>.
     */
    public boolean isYValueLabelsOn(int series) {

        if (series >= 0 && series < YValueLabelsOn.length) {
            return YValueLabelsOn[series];
        } else if (series == -1) {
            for (int i = 0; i < YValueLabelsOn.length; i++) {
                if (YValueLabelsOn[i])
                    return true;
            }
        }
        return false;
    }

    /**
     * Set how value labels are displayed: <code>CENTER</code>, <code>OVER</code>, <code>UNDER</code> or
     * <code>FLOATING</code>.
     */
    public void setValueLabelStyle(int style) {

        // Only CENTER, OVER, UNDER and FLOATING are accepted. Any other style throws.
        switch (style) {
        case CENTER:
        case OVER:
        case UNDER:
        case FLOATING:
            if (style != valueLabelStyle) {
                valueLabelStyle = style;
                autoRepaint();
            }
            break;
        default:
            throw new IllegalArgumentException("Invalid valueLabelStyle: " + style);
        }
    }

    /**
     * Return the value label style. See <code>setValueLabelStyle()</code>.
     */
    public int getValueLabelStyle() {

        return valueLabelStyle;
    }

    /**
     * Set the "floating on legend" ON/OFF state (default true). See <code>FLOATING</code>.
     */
    public void setFloatingOnLegendOn(boolean on) {

        floatingOnLegendOn = on;
        autoRepaint();
    }

    /**
     * Return the "floating on legend" ON/OFF state.
     */
    public boolean isFloatingOnLegendOn() {

        return floatingOnLegendOn;
    }

    /**
     * Bring up a floating label for a series and sample. Pass in series = -1 for "no series" and sample = -1 for "no
     * sample".
     */
    public void displayFloatingLabel(int series, int sample) {
        // These fields are the same mouse-over indices used during painting. Later mouse moves
        // overwrite them.
        mouseOverSampleIndex = sample;
        mouseOverSeriesIndex = series;
        repaint();
    }

    /**
     * Return the coordinate of a given series and sample index.
     */
    public Point getSamplePoint(int serie, int sample) {
        // The renderer takes the sample first and then the series.
        return ((PlotterChartRenderer) renderer).getSampleCenter(sample, serie);
    }

    /**
     * Set the upper x-range value.
     */
    public void setXUpperRange(double range) {

        // The range counts as inverted when the new upper value crosses over the lower one. In
        // that case the current upper value is reset to the new range instead of being clamped.
        boolean inverted = (XUpperRange > XLowerRange) && (range < XLowerRange);
        inverted |= (XUpperRange < XLowerRange) && (range > XLowerRange);
        XUpperRange = range;
        // The current (zoomed) upper value is kept inside the new range. For a normal range it can
        // only shrink, and for a reversed range it can only grow.
        if (XUpperRange >= XLowerRange) {
            XCurrentUpperRange = Math.min(XCurrentUpperRange, range);
        } else {
            XCurrentUpperRange = Math.max(XCurrentUpperRange, range);
        }
        // The bottom range adjuster controls the x range. Without it, the current range always
        // follows the full range.
        if (!rangeAdjusterOn[BOTTOM] || inverted) {
            XCurrentUpperRange = range;
        }
        autoRepaint();
    }

    /**
     * Return the upper x-range value.
     */
    public double getXUpperRange() {

        return XUpperRange;
    }

    /**
     * Set the lower x-range value.
     */
    public void setXLowerRange(double range) {

        // This mirrors setXUpperRange. Crossing the upper value forces the current lower value to
        // the new range.
        boolean inverted = (XLowerRange < XUpperRange) && (range > XUpperRange);
        inverted |= (XLowerRange > XUpperRange) && (range < XUpperRange);
        XLowerRange = range;
        if (XUpperRange >= XLowerRange) {
            XCurrentLowerRange = Math.max(XCurrentLowerRange, range);
        } else {
            XCurrentLowerRange = Math.min(XCurrentLowerRange, range);
        }
        if (!rangeAdjusterOn[BOTTOM] || inverted) {
            XCurrentLowerRange = range;
        }
        autoRepaint();
    }

    /**
     * Return the lower x-range value.
     */
    public double getXLowerRange() {

        return XLowerRange;
    }

    /**
     * Set the upper y-range value.
     */
    public void setYUpperRange(double range) {

        boolean inverted = (YUpperRange > YLowerRange) && (range < YLowerRange);
        inverted |= (YUpperRange < YLowerRange) && (range > YLowerRange);
        YUpperRange = range;
        if (YUpperRange >= YLowerRange) {
            YCurrentUpperRange = Math.min(YCurrentUpperRange, range);
        } else {
            YCurrentUpperRange = Math.max(YCurrentUpperRange, range);
        }
        // The right range adjuster controls the y range. Without it, the current y upper value
        // always equals the full upper value.
        if (!rangeAdjusterOn[RIGHT] || inverted) {
            YCurrentUpperRange = range;
        }
        autoRepaint();
    }

    /**
     * Return the upper y-range value.
     */
    public double getYUpperRange() {

        return YUpperRange;
    }

    /**
     * Set the lower y-range value.
     */
    public void setYLowerRange(double range) {

        boolean inverted = (YLowerRange < YUpperRange) && (range > YUpperRange);
        inverted |= (YLowerRange > YUpperRange) && (range < YUpperRange);
        YLowerRange = range;
        if (YUpperRange >= YLowerRange) {
            YCurrentLowerRange = Math.max(YCurrentLowerRange, range);
        } else {
            YCurrentLowerRange = Math.min(YCurrentLowerRange, range);
        }
        // Without the right adjuster, or after an inversion, the current lower y value equals the
        // full lower value.
        if (!rangeAdjusterOn[RIGHT] || inverted) {
            YCurrentLowerRange = range;
        }
        autoRepaint();
    }

    /**
     * Return the lower y-range value.
     */
    public double getYLowerRange() {

        return YLowerRange;
    }

    /**
     * Set the interval size between two adjacent x axis range labels.
     */
    public void setXRangeInterval(double interval) {

        XRangeInterval = interval;
        autoRepaint();
    }

    /**
     * Return the interval size between two adjacent x axis range labels.
     */
    public double getXRangeInterval() {

        return XRangeInterval;
    }

    /**
     * Set the interval size between two adjacent y axis range labels.
     */
    public void setYRangeInterval(double interval) {

        YRangeInterval = interval;
        autoRepaint();
    }

    /**
     * Return the interval size between two adjacent y axis range labels.
     */
    public double getYRangeInterval() {

        return YRangeInterval;
    }

    /**
     * Set the current upper x range value to be used, kept within the overall x range.
     */
    public void setXCurrentUpperRange(double range) {

        // The current upper value is clamped between the current lower value and the full upper
        // value, with the comparisons reversed when upper < lower. For a range of 0 to 100 with
        // current lower 20, passing 10 stores 20.
        if (XUpperRange >= XLowerRange) {
            range = Math.min(XUpperRange, range);
            range = Math.max(XCurrentLowerRange, range);
        } else {
            range = Math.max(XUpperRange, range);
            range = Math.min(XCurrentLowerRange, range);
        }
        XCurrentUpperRange = range;
        autoRepaint();
    }

    /**
     * Return the current upper x range value.
     */
    public double getXCurrentUpperRange() {

        return XCurrentUpperRange;
    }

    /**
     * Set the current lower x range value to be used, kept within the overall x range.
     */
    public void setXCurrentLowerRange(double range) {

        // The current lower value is clamped between the full lower value and the current upper
        // value. This keeps current lower <= current upper in a normal range.
        if (XUpperRange >= XLowerRange) {
            range = Math.max(XLowerRange, range);
            range = Math.min(XCurrentUpperRange, range);
        } else {
            range = Math.min(XLowerRange, range);
            range = Math.max(XCurrentUpperRange, range);
        }
        XCurrentLowerRange = range;
        autoRepaint();
    }

    /**
     * Return the current lower x range value.
     */
    public double getXCurrentLowerRange() {

        return XCurrentLowerRange;
    }

    /**
     * Set the current upper y range value to be used, kept within the overall y range.
     */
    public void setYCurrentUpperRange(double range) {

        // This is the same clamping as setXCurrentUpperRange, applied to the y axis.
        if (YUpperRange >= YLowerRange) {
            range = Math.min(YUpperRange, range);
            range = Math.max(YCurrentLowerRange, range);
        } else {
            range = Math.max(YUpperRange, range);
            range = Math.min(YCurrentLowerRange, range);
        }
        YCurrentUpperRange = range;
        autoRepaint();
    }

    /**
     * Return the current upper y range value.
     */
    public double getYCurrentUpperRange() {

        return YCurrentUpperRange;
    }

    /**
     * Set the current lower y range value to be used, kept within the overall y range.
     */
    public void setYCurrentLowerRange(double range) {

        // This is the same clamping as setXCurrentLowerRange, applied to the y axis.
        if (YUpperRange >= YLowerRange) {
            range = Math.max(YLowerRange, range);
            range = Math.min(YCurrentUpperRange, range);
        } else {
            range = Math.min(YLowerRange, range);
            range = Math.max(YCurrentUpperRange, range);
        }
        YCurrentLowerRange = range;
        autoRepaint();
    }

    /**
     * Return the current lower y range value.
     */
    public double getYCurrentLowerRange() {

        return YCurrentLowerRange;
    }

    /**
     * Set the number of decimals to display in the x range label values. Specifying -1 means to use as few decimals
     * as possible.
     */
    public void setXRangeDecimalCount(int count) {

        XRangeDecimalCount = count;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Return the number of decimals to display in the x range label values. See <code>setXRangeDecimalCount()</code>.
     */
    public int getXRangeDecimalCount() {

        int decimals = XRangeDecimalCount;
        if (decimals == -1) { // a value of -1 gives dynamic decimal count.

            // The decimal count is derived from the Double string form of each range limit.
            // "100.0" counts as 0 decimals and "2.25" counts as 2.
            String s = "" + getXUpperRange();
            int dot_pos = s.lastIndexOf(".");
            // This assumes the string holds a dot. A value printed in exponent form, such as
            // "1.0E-5", is counted by its characters after the dot, including the exponent.
            int upper_decimals = s.length() - dot_pos - 1;
            if (upper_decimals == 1 && s.charAt(dot_pos + 1) == '0') {
                upper_decimals = 0;
            }
            s = "" + getXLowerRange();
            dot_pos = s.lastIndexOf(".");
            int lower_decimals = s.length() - dot_pos - 1;
            if (lower_decimals == 1 && s.charAt(dot_pos + 1) == '0') {
                lower_decimals = 0;
            }
            decimals = Math.max(upper_decimals, lower_decimals);
            // if only very small range, then allow +1 extra decimal
            double delta = getXUpperRange() - getXLowerRange();
            // When the range spans 2 units or fewer at the current precision, one more decimal is
            // added. For example, a range of 0 to 2 gives 0 decimals, then delta 2, so the result
            // is 1 decimal.
            delta *= Math.pow(10, decimals);
            if (2 >= Math.abs(delta)) {
                decimals++;
            }
        }
        return decimals;
    }

    /**
     * Set the number of decimals to display in the y range label values. Specifying -1 means to use as few decimals
     * as possible.
     */
    public void setYRangeDecimalCount(int count) {

        YRangeDecimalCount = count;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Return the number of decimals to display in the y range label values. See <code>setYRangeDecimalCount()</code>.
     */
    public int getYRangeDecimalCount() {

        int decimals = YRangeDecimalCount;
        if (decimals == -1) { // a value of -1 gives dynamic decimal count.

            // This is the same derivation as getXRangeDecimalCount, applied to the y range limits.
            String s = "" + getYUpperRange();
            int dot_pos = s.lastIndexOf(".");
            int upper_decimals = s.length() - dot_pos - 1;
            if (upper_decimals == 1 && s.charAt(dot_pos + 1) == '0') {
                upper_decimals = 0;
            }
            s = "" + getYLowerRange();
            dot_pos = s.lastIndexOf(".");
            int lower_decimals = s.length() - dot_pos - 1;
            if (lower_decimals == 1 && s.charAt(dot_pos + 1) == '0') {
                lower_decimals = 0;
            }
            decimals = Math.max(upper_decimals, lower_decimals);
            double delta = getYUpperRange() - getYLowerRange();
            delta *= Math.pow(10, decimals);
            if (2 >= Math.abs(delta)) {
                decimals++;
            }
        }
        return decimals;
    }

    /**
     * Switch the x axis ON/OFF state. When ON, then the x axis is displayed as a line across the x-origin point.
     */
    public void setXAxisOn(boolean on) {

        XAxisOn = on;
        autoRepaint();
    }

    /**
     * Return the x axis ON/OFF state.
     */
    public boolean isXAxisOn() {

        return XAxisOn;
    }

    /**
     * Set the default color for the x axis.
     */
    public void setXAxisColor(Color color) {

        XAxisColor = color;
        autoRepaint();
    }

    /**
     * Return the default color of the x axis.
     */
    public Color getXAxisColor() {

        return XAxisColor;
    }

    /**
     * Set the default color for the y axis.
     */
    public void setYAxisColor(Color color) {

        YAxisColor = color;
        autoRepaint();
    }

    /**
     * Return the default color of the y axis.
     */
    public Color getYAxisColor() {

        return YAxisColor;
    }

    /**
     * Set the y axis ON/OFF state. When ON, then the y axis is displayed as a line across the y-origin point.
     */
    public void setYAxisOn(boolean on) {

        YAxisOn = on;
        autoRepaint();
    }

    /**
     * Return the y axis ON/OFF state.
     */
    public boolean isYAxisOn() {

        return YAxisOn;
    }

    /**
     * Set the ON/OFF state for a range (left, right, top or bottom).
     */
    public void setRangeOn(int side, boolean on) {

        if (side < rangeOn.length) {
            rangeOn[side] = on;
            needGraphBounds = true;
            autoRepaint();
        }
    }

    /**
     * Return the ON/OFF state for a range (left, right, top or bottom).
     */
    public boolean isRangeOn(int side) {

        // A negative side reads index 0. An index past the end returns false.
        if (side < rangeOn.length) {
            return rangeOn[Math.max(0, side)];
        } else {
            return false;
        }
    }

    /**
     * Set the color for a range (left, right, top or bottom). A null color means the current foreground.
     */
    public void setRangeColor(int side, Color color) {

        side = Math.max(0, side);
        if (side < rangeColor.length) {
            // A null color stores the foreground color at the time of the call, so later
            // foreground changes do not affect it.
            rangeColor[side] = (color != null) ? color : getForeground();
        }
        autoRepaint();
    }

    /**
     * Return the color for a range (left, right, top or bottom).
     */
    public Color getRangeColor(int side) {

        // The side index is clamped to 0..3, so any int is accepted.
        side = Math.min(rangeColor.length - 1, Math.max(0, side));
        return (rangeColor[side] != null) ? rangeColor[side] : getForeground();
    }

    /**
     * Set the x axis value lines ON/OFF state. If ON, then vertical lines are drawn across the chart area.
     */
    public void setXValueLinesOn(boolean on) {

        XValueLinesOn = on;
        autoRepaint();
    }

    /**
     * Return the x axis value lines ON/OFF state. See <code>setXValueLinesOn()</code>.
     */
    public boolean isXValueLinesOn() {

        return XValueLinesOn;
    }

    /**
     * Set the y axis value lines ON/OFF state. If ON, then horizontal lines are drawn across the chart area.
     */
    public void setYValueLinesOn(boolean on) {

        YValueLinesOn = on;
        autoRepaint();
    }

    /**
     * Return the y axis value lines ON/OFF state. See <code>setYValueLinesOn()</code>.
     */
    public boolean isYValueLinesOn() {

        return YValueLinesOn;
    }

    /**
     * Set the x axis vertical value lines color.
     */
    public void setXValueLinesColor(Color color) {

        XValueLinesColor = color;
        autoRepaint();
    }

    /**
     * The x axis vertical value lines color.
     */
    public Color getXValueLinesColor() {

        return (XValueLinesColor != null) ? XValueLinesColor : new Color(208, 208, 208);
    }

    /**
     * Set the y axis horizontal value lines color.
     */
    public void setYValueLinesColor(Color color) {

        YValueLinesColor = color;
        autoRepaint();
    }

    /**
     * The y axis horizontal value lines color.
     */
    public Color getYValueLinesColor() {

        return (YValueLinesColor != null) ? YValueLinesColor : new Color(208, 208, 208);
    }

    /**
     * Set an absolute target value line to be drawn at the specified <code>value</code>. If <code>color</code> is
     * <code>null</code>, then the target with the specified <code>id</code> is removed.
     */
    public void setTargetValueLine(String id, double value, Color color, int style) {

        // A null color removes the target from all four tables, so the tables always hold the same
        // ids.
        if (color == null) {
            targetsLabel.remove(id);
            targetsValue.remove(id);
            targetsColor.remove(id);
            targetsStyle.remove(id);
        } else {
            targetsLabel.put(id, id);
            targetsValue.put(id, new Double(value));
            targetsColor.put(id, color);
            targetsStyle.put(id, new Integer(style));
        }
        needGraphBounds = true;
        autoRepaint();
    }

    String getTargetLabel(String id) {

        String label = "";
        // This assumes a target with this id exists, because a missing style or value entry would
        // fail the unboxing.
        int style = ((Integer) targetsStyle.get(id)).intValue();
        double value = ((Double) targetsValue.get(id)).doubleValue();
        // Target values are formatted as y range numbers (index 1), with the global range prefix
        // and postfix labels around them.
        String number = formatRangeNumber(1, value); // we want rangeLabelPrefix/Postfix here
        if (getLabel("rangeLabelPrefix") != null)
            number = getLabel("rangeLabelPrefix") + number;
        if (getLabel("rangeLabelPostfix") != null)
            number = number + getLabel("rangeLabelPostfix");
        switch (style) {
        case TARGET_LINE_NO_LABEL:
            break;
        case TARGET_LINE_ID_LABEL:
            label = id;
            break;
        case TARGET_LINE_VALUE_LABEL:
            label = number;
            break;
        case TARGET_LINE_ID_AND_VALUE_LABEL:
            // With labels on the left, the id comes first. On the right, the value comes first.
            if (targetLabelsPosition == LEFT)
                label = id + " " + number;
            else
                label = number + " " + id;
            break;
        }
        return label;
    }

    /**
     * Set the target lines labels position referring to the current left and right y range.
     */
    public void setTargetLabelsPosition(int position) {

        // The position is clamped to LEFT (0) or RIGHT (1).
        targetLabelsPosition = Math.min(RIGHT, Math.max(LEFT, position));
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Get the target lines labels position referring to the current left and right y range.
     */
    public int getTargetLabelsPosition() {

        return targetLabelsPosition;
    }

    /**
     * This method is overridden to autorepaint the chart.
     */
    public void setBackground(Color color) {

        super.setBackground(color);
        autoRepaint();
    }

    /**
     * This method is overridden to autorepaint the chart.
     */
    public void setForeground(Color color) {

        super.setForeground(color);
        autoRepaint();
    }

    /**
     * Set the chart background color, i.e. the background of the chart canvas part.
     */
    public void setChartBackground(Color color) {

        chartBackground = color;
        autoRepaint();
    }

    /**
     * Get the chart background color, i.e. the background of the chart canvas part.
     */
    public Color getChartBackground() {

        return chartBackground;
    }

    /**
     * Set the chart foreground color.
     */
    public void setChartForeground(Color color) {

        chartForeground = color;
        autoRepaint();
    }

    /**
     * Get the chart foreground color.
     */
    public Color getChartForeground() {

        return chartForeground;
    }

    /**
     * Set the image to use as the grid's background.
     */
    public void setGridImage(String name) {

        gridImage = name;
        autoRepaint();
    }

    /**
     * Return the image to use as the grid's background.
     */
    public String getGridImage() {

        return gridImage;
    }

    /**
     * Set the maximum number of x-axis value lines to draw. If -1 is specified, then all value lines are drawn.
     */
    public void setXMaxValueLineCount(int count) {

        if (count != XMaxValueLineCount) {
            // Any negative count means "no limit" and is stored as Integer.MAX_VALUE. The getter
            // maps that back to -1.
            if (count > -1)
                XMaxValueLineCount = count;
            else
                XMaxValueLineCount = Integer.MAX_VALUE;
            autoRepaint();
        }
    }

    /**
     * Get the maximum number of x-axis value lines to draw, or -1 if all value lines are drawn.
     */
    public int getXMaxValueLineCount() {

        if (XMaxValueLineCount != Integer.MAX_VALUE)
            return XMaxValueLineCount;
        else
            return -1;
    }

    /**
     * Set the maximum number of y-axis value lines to draw. If -1 is specified, then all value lines are drawn.
     */
    public void setYMaxValueLineCount(int count) {

        if (count != YMaxValueLineCount) {
            // Negative counts are stored as Integer.MAX_VALUE, which means all lines are drawn.
            if (count > -1)
                YMaxValueLineCount = count;
            else
                YMaxValueLineCount = Integer.MAX_VALUE;
            autoRepaint();
        }
    }

    /**
     * Get the maximum number of y-axis value lines to draw, or -1 if all value lines are drawn.
     */
    public int getYMaxValueLineCount() {

        if (YMaxValueLineCount != Integer.MAX_VALUE)
            return YMaxValueLineCount;
        else
            return -1;
    }

    /**
     * Set the range adjuster's ON/OFF state.
     */
    public void setRangeAdjusterOn(int adjuster, boolean on) {

        // Out-of-range indices are clamped to 0..3 rather than rejected. For example, -5 selects
        // LEFT and 9 selects BOTTOM.
        adjuster = Math.min(rangeAdjusterOn.length - 1, Math.max(0, adjuster));
        rangeAdjusterOn[adjuster] = on;
        // Switching an adjuster off snaps its axis back to the full range. The upper value is set
        // first so the clamp on the lower value sees the widened upper bound.
        if (!on) {
            if (adjuster == RIGHT) {
                setYCurrentUpperRange(getYUpperRange());
                setYCurrentLowerRange(getYLowerRange());
            } else if (adjuster == BOTTOM) {
                setXCurrentUpperRange(getXUpperRange());
                setXCurrentLowerRange(getXLowerRange());
            }
        }
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Return the range adjuster's ON/OFF state.
     */
    public boolean isRangeAdjusterOn(int adjuster) {

        adjuster = Math.min(rangeAdjusterOn.length - 1, Math.max(0, adjuster));
        return rangeAdjusterOn[adjuster];
    }

    /**
     * Set the zoom ON/OFF state. If ON, then dragging in the chart with the mouse zooms in on the chart area.
     */
    public void setZoomOn(boolean on) {

        zoomOn = on;
        autoRepaint();
    }

    /**
     * Return the zoom ON/OFF state. See <code>setZoomOn()</code>.
     */
    public boolean isZoomOn() {

        return zoomOn;
    }

    /**
     * Set the graph insets: the top, left, bottom and right inset margins of the graph. See
     * <code>setGridAdjustmentOn()</code>.
     */
    public void setGraphInsets(int top, int left, int bottom, int right) {

        graphInsets.top = top;
        graphInsets.left = left;
        graphInsets.bottom = bottom;
        graphInsets.right = right;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Get the chart insets. If the chart doesn't have insets, then default <code>-1</code> values are returned by the
     * insets.
     */
    public Insets getGraphInsets() {

        // The insets object itself is returned, so changes to it affect the chart directly.
        if (graphInsets != null) {
            return graphInsets;
        } else {
            return new Insets(-1, -1, -1, -1);
        }
    }

    /**
     * Switch on/off a grid adjustment for an edge: LEFT, RIGHT, TOP or BOTTOM. See <code>setGraphInsets()</code>.
     */
    public void setGridAdjustmentOn(int edge, boolean on) {

        // Invalid edges are ignored without an error.
        if (edge >= 0 && edge < gridAdjustment.length) {
            gridAdjustment[edge] = on;
        }
    }

    /**
     * Return the state of a grid adjustment for an edge: LEFT, RIGHT, TOP or BOTTOM. Returns false for an invalid
     * edge.
     */
    public boolean isGridAdjustmentOn(int edge) {

        if (edge >= 0 && edge < gridAdjustment.length) {
            return gridAdjustment[edge];
        }
        return false;
    }

    /**
     * Add an image to this chart, or remove it if <code>image</code> is null. Images can be used with
     * <code>setPlotImage</code> or <code>setGridImage</code>.
     */
    public void addImage(String name, Image image) {

        if (name != null) {
            try {
                if (image != null) {
                    images.put(name, image);
                    // This blocks until all images added to the shared tracker have loaded. An
                    // interrupt leaves the image stored but possibly incomplete.
                    imageTracker.addImage(image, 0);
                    imageTracker.waitForAll();
                } else {
                    images.remove(name);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load an image from a location and wait for it. Returns null only if name is null.
     */
    public Image loadImage(String name) {

        if (name == null)
            return null;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = toolkit.getImage(name);
        MediaTracker tracker = new MediaTracker(this);
        // A random tracker id is used. The tracker is local, so any id would do, and waitForID
        // blocks until the image has loaded or failed.
        int id = (int) (Math.random() * Integer.MAX_VALUE);
        tracker.addImage(image, id);
        try {
            tracker.waitForID(id);
        } catch (InterruptedException e) {
            System.out.println("Could not load image: " + name);
        }
        return image;
    }

    /**
     * Return an image previously added with <code>addImage()</code>, or null.
     */
    public Image getImage(String name) {
        return (Image) images.get(name);
    }

    /**
     * Set the automatic repaint state. If set to true, then each time the state of this chart changes, then the
     * repaint() method is automatically called. See <code>isAutomaticRepaintOn()</code>.
     */
    public void setAutomaticRepaintOn(boolean state) {

        automaticRepaintOn = state;
    }

    /**
     * Return the automatic repaint state. See <code>setAutomaticRepaintOn()</code>.
     */
    public boolean isAutomaticRepaintOn() {

        return automaticRepaintOn;
    }

    /**
     * Set the maximum number of decimals to display in the x value labels.
     */
    public void setXValueDecimalCount(int series, int count) {

        if (series == -1) {
            for (int i = 0; i < XValueDecimalCount.length; i++) {
                XValueDecimalCount[i] = count;
            }
        } else if (series >= 0 && series < XValueDecimalCount.length)
            XValueDecimalCount[series] = count;
        autoRepaint();
    }

    /**
     * Get the maximum number of decimals to display in the x value labels.
     */
    public int getXValueDecimalCount(int series) {

        int decimals = 0;
        if (series >= 0 && series < XValueDecimalCount.length) {
            decimals = XValueDecimalCount[series];
        }
        // A series count of -1 falls back to the dynamic x range decimal count. An out-of-range
        // series gives 0.
        if (decimals == -1) { // a value of -1 gives dynamic decimal count.
            decimals = getXRangeDecimalCount();
        }
        return decimals;
    }

    /**
     * Set the maximum number of decimals to display in the y value labels.
     */
    public void setYValueDecimalCount(int series, int count) {

        if (series == -1) {
            for (int i = 0; i < YValueDecimalCount.length; i++) {
                YValueDecimalCount[i] = count;
            }
        } else if (series >= 0 && series < YValueDecimalCount.length)
            YValueDecimalCount[series] = count;
        autoRepaint();
    }

    /**
     * Get the maximum number of decimals to display in the y value labels.
     */
    public int getYValueDecimalCount(int series) {

        int decimals = 0;
        if (series >= 0 && series < YValueDecimalCount.length) {
            decimals = YValueDecimalCount[series];
        }
        // A count of -1 falls back to the dynamic y range decimal count.
        if (decimals == -1) { // a value of -1 gives dynamic decimal count.
            decimals = getYRangeDecimalCount();
        }
        return decimals;
    }

    /**
     * Set range formatter. Also see <code>getRangeFormatter()</code>.
     */
    public void setRangeFormatter(int index, NumberFormat formatter) {

        // Only index 0 (x) and 1 (y) exist, and any other index throws.
        rangeFormatters[index] = formatter;
    }

    /**
     * Get range formatter. Also see <code>setRangeFormatter()</code>.
     */
    public NumberFormat getRangeFormatter(int index) {

        if (index >= 0 && index < rangeFormatters.length) {
            return rangeFormatters[index];
        }
        return null;
    }

    /**
     * Add an ItemListener to the list.
     */
    public void addItemListener(ItemListener l) {

        if (l != null) {
            listeners.addElement(l);
        }
    }

    /**
     * Remove an ItemListener from the list.
     */
    public void removeItemListener(ItemListener l) {

        if (l != null && listeners != null) {
            listeners.removeElement(l);
        }
    }

    public Vector getListeners() {

        return listeners;
    }

    public void setPreferredSize(int width, int height) {

        preferredSize.width = width;
        preferredSize.height = height;
    }

    /**
     * This method returns a new dimension initialized with the preferred chart size.
     */
    public Dimension getPreferredSize() {

        // A copy is returned, so callers cannot change the stored preferred size.
        return new Dimension(preferredSize);
    }

    /**
     * This method returns a new dimension initialized with the minimum chart size.
     */
    public Dimension getMinimumSize() {

        return new Dimension(100, 70);
    }

    /**
     * This method returns an image of this chart. It works by temporarily resizing this chart and painting it into
     * the image.
     */
    public Image getImage(int width, int height) {

        // Sizes are clamped to at least 1. The chart is resized so it paints for the requested
        // size, then restored, which also happens when no image or graphics could be made.
        width = Math.max(1, width);
        height = Math.max(1, height);
        Dimension oldSize = getSize();
        Image image = createImage(width, height);
        if (image != null) {
            Graphics g = image.getGraphics();
            if (g != null) {

                // Resizing the component for the capture changes the chart's own size, and the old
                // size is restored after painting.
                setSize(width, height);
                paint(g);
            }
        }
        setSize(oldSize.width, oldSize.height);
        return image;
    }

    /**
     * Create an off-screen image. A BufferedImage is used when running on Java 2 or later; otherwise
     * Component.createImage() is used, falling back to a servlet frame created here.
     */
    public Image createImage(int width, int height) {

        // Version strings starting with "1.1" are treated as lacking BufferedImage. Reflection
        // keeps this class free of any compile-time dependency on BufferedImage.
        boolean is_java2 = !System.getProperty("java.version").startsWith("1.1");
        if (is_java2) {
            // Loading is attempted once per chart. After a failure, bufferedImageClass stays null
            // and the fallback path is used on every call.
            if (!bufferedImageClass_tried_loading) {
                try {
                    bufferedImageClass = Class.forName("java.awt.image.BufferedImage");
                    Class[] parameters = { int.class, int.class, int.class };
                    bufferedImageConstructor = bufferedImageClass.getConstructor(parameters);
                    Field field = bufferedImageClass.getField("TYPE_INT_RGB");
                    TYPE_INT_RGB = field.getInt(null);
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                    bufferedImageClass = null;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                }
                bufferedImageClass_tried_loading = true;
            }
        } else {
            bufferedImageClass_tried_loading = true;
        }
        width = Math.max(1, width);
        height = Math.max(1, height);
        Image image = null;
        // Any reflective failure leaves image null, so the Component and Frame fallbacks below
        // apply.
        if (bufferedImageClass != null) {
            try {
                Object[] parameters = { new Integer(width), new Integer(height), new Integer(TYPE_INT_RGB) };
                image = (Image) bufferedImageConstructor.newInstance(parameters);
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        if (image == null) {
            image = super.createImage(width, height);
            // Component.createImage returns null when the component has no peer, for example when
            // it is not displayed. A hidden Frame gets a peer through addNotify so it can create
            // the image.
            if (image == null) {
                if (servletFrame == null) {
                    servletFrame = new Frame();
                    servletFrame.addNotify();
                }
                image = servletFrame.createImage(width, height);
                // The frame's peer is released right after each use, and the Frame object is kept
                // for reuse.
                servletFrame.removeNotify(); // close the servlet frame
            }
        }
        return image;
    }

    /**
     * Create an off-screen image using Component.createImage(int width, int height). If that fails, then this chart's
     * servlet frame is used, created here if needed.
     */
    public Image createImage_oldstyle(int width, int height) {

        // Sizes below 1 are raised to 1, because zero-size images cannot be created.
        width = Math.max(1, width);
        height = Math.max(1, height);
        Image image = super.createImage(width, height);
        if (image == null) {
            if (servletFrame == null) {
                servletFrame = new Frame();
                servletFrame.addNotify();
            }
            image = servletFrame.createImage(width, height);
            servletFrame.removeNotify(); // close the servlet frame
        }
        return image;
    }

    /**
     * Return the series under the given point (a legend entry or a plot item), or -1. Updates the mouse-over series
     * and sample indices.
     */
    protected int checkSelection(Point point) {

        // The mouse-over indices are reset on every check. They end at -1 when nothing is hit, or
        // when the graph bounds are not known yet.
        if (point != null && getGraphBounds() != null) {
            mouseOverSampleIndex = -1;
            mouseOverSeriesIndex = -1;
            int seriesCount = getSeriesCount();
            // Check for a hit in a legend label
            int selectedLegend = legendRenderer.getSelectedElement(point,
                    legend);
            // Legend entries are checked before plot items, so a legend hit wins where the two
            // overlap.
            if (selectedLegend >= 0) {
                mouseOverSeriesIndex = selectedLegend;
                return selectedLegend;
            }
            // Series are scanned in index order and the first hit is returned, so a lower series
            // wins where points overlap.
            for (int series = 0; series < seriesCount; series++) {
                for (int sample = 0; sample < plots[series].length; sample++) {
                    // The hit box uses the point's own size when it is positive, otherwise the
                    // series size with a minimum of 1. The half-width is at least 2 pixels, so a
                    // size-1 point is hit within ±2 pixels.
                    int plot_size = Math.max(1, plotSize_all[series]);
                    if (sample < plotSize[series].length && plotSize[series][sample] > 0) {
                        plot_size = plotSize[series][sample];
                    }
                    int off = plot_size / 2;
                    off = Math.max(off, 2);
                    Point p = ((PlotterChartRenderer) renderer).getPoint(
                            plots[series][sample][0], plots[series][sample][1],
                            getGraphBounds());
                    boolean inside = (point.x >= p.x - off)
                            && (point.x <= p.x + off);
                    inside &= (point.y >= p.y - off) && (point.y <= p.y + off);
                    if (inside) {
                        mouseOverSampleIndex = sample;
                        mouseOverSeriesIndex = series;
                        return series;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Manually set the selection state of a series and sample index. To clear a selection, call
     * setSelection(-1, -1, false).
     */
    public void setSelection(int series, int sample, boolean selected) {

        setSelection(series, sample, selected, false, true);
    }

    /**
     * Manually set the selection state of a series and sample index. To clear a selection, call
     * setSelection(-1, -1, false, notify).
     */
    public void setSelection(int series, int sample, boolean selected, boolean notify) {
        setSelection(series, sample, selected, false, notify);
    }

    /**
     * Manually set the selection state of a series and sample index. To clear a selection, call
     * setSelection(-1, -1, false, clear, notify).
     */
    public void setSelection(int series, int sample, boolean selected, boolean clear, boolean notify) {

        // Clear the legend selection state
        for (int i = 0; i < legendSelection.length; i++) {
            legendSelection[i] = false;
        }
        // Clear the selected state
        if (series == -1 && sample == -1 && (selectedSeries != -1 || selectedSample != -1)) {
            if (notify) {
                notifyListeners(this, ItemEvent.DESELECTED, new int[] { selectedSeries, selectedSample });
            }
            selectedSeries = -1;
            selectedSample = -1;
        } else if (sample < -1 && series < -1) {
        } // nothing to select for these indices
        else {
            if (selected) { // Deselect the previously selected one, if that was another one than the new one
                if (notify && selectedSeries != -1 && selectedSeries != series) {
                    notifyListeners(this, ItemEvent.DESELECTED, new int[] { selectedSeries, selectedSample });
                }
                // Select this one
                if (notify) {
                    notifyListeners(this, ItemEvent.SELECTED, new int[] { series, sample });
                }
                selectedSeries = series;
                selectedSample = sample;
            }
        }
        // Even if the sample is invalid, the legend selection is switched
        if (series >= 0 && series < legendSelection.length) {
            legendSelection[series] = selected;
        }
        autoRepaint();
    }

    /**
     * Return the index of the selected series.
     */
    public int getSelectedSeries() {
        return selectedSeries;
    }

    /**
     * Return the index of the selected sample.
     */
    public int getSelectedSample() {
        return selectedSample;
    }

    /**
     * Return true if a series is selected.
     */
    public boolean isSelected(int series) {
        if (series >= 0)
            return (series == selectedSeries);
        return false;
    }

    /**
     * Return the selected objects; always null.
     */
    public Object[] getSelectedObjects() {
        return null;
    }

    /**
     * Return a string array parsed from a string value with a number of delimiters.
     */
    public static String[] getStringValues(String string, String delimiter) {
        if (delimiter == null) {
            delimiter = ",";
        }
        String[] labels = null;
        if (string == null) {
            labels = new String[0];
        } else {
            // A string without the delimiter becomes a single untrimmed label.
            if (string.indexOf(delimiter) == -1) {
                labels = new String[] { string };
            } else {
                // an empty label is added at the end if the
                // string ends with the delimiter value
                int length = string.length();
                int delimiter_length = delimiter.length();
                int count = 1;
                int i = 0;
                while (i >= 0) {
                    i = string.indexOf(delimiter, i);
                    // Delimiters are counted, but one at the very end of the string adds a
                    // trailing empty label and stops the loop. For example, "a,b," gives 3 labels:
                    // "a", "b" and "".
                    if (i != -1 && i != length - delimiter_length) {
                        // we have a label delimiter here
                        i += delimiter_length;
                        count++;
                    } else { // no more delimiters if we're here
                        if (i == length - delimiter_length) {
                            i = -1;
                            count++;
                        }
                    }
                }
                // Prepare the label array
                labels = new String[count];
                i = 0; // reset the previous counter
                for (int j = 0; j < count; j++) { // extract each label and trim it
                    boolean is_delimiter = false;
                    // A delimiter at the read position means an empty label between two adjacent
                    // delimiters. For example, "a,,b" gives "a", "" and "b".
                    if (i < length && string.charAt(i) == delimiter.charAt(0)) {
                        is_delimiter = true;
                        for (int c = 1; c < delimiter_length; c++) {
                            if (string.charAt(i + c) != delimiter.charAt(c))
                                is_delimiter = false;
                        }
                    }
                    if (is_delimiter) { // empty label
                        labels[j] = "";
                        i += delimiter_length;
                    } else {
                        // Add the label's substring up to the next
                        // delimiter or the end of the whole string.
                        int n = string.indexOf(delimiter, i + 1);
                        String sub;
                        if (n > 0)
                            sub = string.substring(i, n);
                        else
                            sub = string.substring(i);
                        sub = trim(sub);
                        labels[j] = sub;
                        i = n + delimiter_length;
                    }
                }
            }
        }
        return labels;
    }

    /**
     * This method does the same job as the java.lang.String trim() method, but doesn't trim new-line characters.
     */
    static String trim(String string) {

        if (string == null)
            return null;
        // Without a newline this behaves like String.trim(). With one, spaces and control
        // characters are stripped from both ends but newlines are kept, so leading and trailing
        // line breaks survive.
        if (string.indexOf("\n") == -1)
            return string.trim();
        int st = 0;
        int len = string.length();
        while ((st < len) && (string.charAt(st) <= ' ' && string.charAt(st) != '\n')) {
            st++;
        }
        while ((st < len) && (string.charAt(len - 1) <= ' ' && string.charAt(len - 1) != '\n')) {
            len--;
        }
        return ((st > 0) || (len < string.length())) ? string.substring(st, len) : string;
    }

    /**
     * Set an external graphics object and image for the renderer.
     */
    public void setExternalGraphics(Graphics g, Image image) {

        renderer.setExternalGraphics(g, image);
        autoRepaint();
    }

    /**
     * The external graphics context (if any) is removed by this call.
     */
    public void removeExternalGraphics() {

        renderer.removeExternalGraphics();
        autoRepaint();
    }

    /**
     * Repaint the chart if automatic repaint is on.
     */
    public void autoRepaint() {

        // Every setter repaints through here, so turning automatic repaint off batches changes
        // until repaint() is called.
        if (automaticRepaintOn) {
            repaint();
        }
    }

    /**
     * Return the size of an image, or (0, 0) if the image isn't found.
     */
    Dimension getImageSize(String name) {

        Dimension imageSize = new Dimension(0, 0);
        if (name != null) {
            Image img = (Image) images.get(name);
            if (img != null) {
                // The width and height are -1 while the image is still loading.
                imageSize.width = img.getWidth(this);
                imageSize.height = img.getHeight(this);
            }
        }
        return imageSize;
    }

    /**
     * Set the thousands separator to use when formatting numbers. If <code>null</code>, then the default number
     * format grouping is used. If set to "off" then no thousand separators are used. Note that if the delimiter
     * consists of two or more characters then only the first one is taken.
     */
    public void setThousandsDelimiter(String delimiter) {

        thousandsDelimiter = delimiter;
        // A delimiter longer than one character is cut to its first character, unless it is "off".
        // A single space is kept as is, because trimming would empty it.
        if (thousandsDelimiter != null && thousandsDelimiter.length() > 1 && !thousandsDelimiter.trim().equalsIgnoreCase("off")) {
            thousandsDelimiter = thousandsDelimiter.substring(0, 1);
        } else if (thousandsDelimiter != null) {
            if (!thousandsDelimiter.equals(" ")) {
                // Other values are trimmed and lower-cased, so "Off" and " off " are stored as
                // "off".
                thousandsDelimiter = thousandsDelimiter.trim().toLowerCase();
            }
        }
        autoRepaint();
    }

    /**
     * This method returns the delimiter to use for separating the thousands.
     */
    public String getThousandsDelimeter() {

        return thousandsDelimiter;
    }

    /**
     * Set the locale to chart.
     */
    public void setLocale(Locale locale) {

        currentLocale = locale;
        if (locale != null) {
            // A null locale goes back to the default-locale formatter, and formatNumber then uses
            // the delimiter path.
            numberFormatter = NumberFormat.getInstance(locale);
        } else {
            numberFormatter = NumberFormat.getInstance();
        }
    }

    /**
     * Get locale. Return the system default locale if no locale has been specified.
     */
    public Locale getLocale() {

        if (currentLocale != null)
            return currentLocale;
        else
            return Locale.getDefault();
    }

    /**
     * Return a formatted range number, using the range formatter if one has been set, otherwise
     * <code>formatNumber()</code>. Also see <code>setRangeFormatter()</code>.
     */
    public String formatRangeNumber(int index, double value) {

        String formatted = null;
        NumberFormat formatter = getRangeFormatter(index);
        // Zero is always formatted without decimals. Any other value takes the dynamic or fixed x
        // decimal count, and index 1 takes the y count instead.
        int decimals = (value != 0.0) ? getXRangeDecimalCount() : 0;
        if (index == 1) {
            decimals = (value != 0.0) ? getYRangeDecimalCount() : 0;
        }
        // A custom range formatter gets the decimal count forced as both its minimum and maximum.
        // The formatter object passed in is modified by this.
        if (formatter != null) {
            formatter.setMaximumFractionDigits(decimals);
            formatter.setMinimumFractionDigits(decimals);
            StringBuffer sb = formatter.format(value, new StringBuffer(),
                    new FieldPosition(NumberFormat.FRACTION_FIELD));
            if (sb != null)
                formatted = sb.toString();
        }
        if (formatted == null) {
            formatted = formatNumber(value, decimals);
        }
        return formatted;
    }

    /**
     * Format a value with the given number of decimals. If a locale is set, its number format is used; otherwise the
     * thousands are separated by the thousands delimiter, which can be turned off by setting it to "off".
     */
    public synchronized String formatNumber(double value, int decimals) {

        // When a locale is set, its NumberFormat is used and the thousands delimiter is ignored.
        // The method is synchronized because the shared formatter has its fraction digits and
        // grouping changed on every call.
        if (currentLocale != null) {
            numberFormatter.setMaximumFractionDigits(decimals);
            numberFormatter.setMinimumFractionDigits(decimals);
            return numberFormatter.format(value);
        } else {

            long rounded;
            // The value is rounded half away from zero, so 2.5 gives 3 and -2.5 gives -3.
            if (value >= 0)
                rounded = (long) (value + 0.5);
            else
                rounded = (long) (value - 0.5);

            // This is a shortcut for small whole numbers, which need neither decimals nor
            // thousands grouping. For example, 999.4 prints as "999".
            if (decimals == 0 && rounded < 1000 && rounded > -1000) {
                return rounded + "";
            }

            // this lets us extract the integer part
            long pow = (long) Math.pow(10, decimals);
            long integer = value >= 0 ? Math.round(value * pow) : -Math.round(-value * pow);
            // this lets us extract the decimal part, with a leading "1"
            long fraction = Math.abs(integer) % pow + pow;
            // From one million upward in magnitude the fraction digits are forced to zeros, so
            // such values always print with ".00…" decimals.
            if (value >= 1000000 || value <= -1000000)
                fraction = pow;
            // add the fraction to our result
            String formatted = "";
            if (decimals > 0) {
                formatted = "." + ("" + fraction).substring(1); // drop the leading "1"
            }
            // this gives us the integer part
            integer = integer / pow;

            // With a null delimiter, grouping follows the formatter's locale. With "off", no
            // grouping is used. Any other value is inserted by hand between groups of three
            // digits.
            if (thousandsDelimiter == null) {
                numberFormatter.setGroupingUsed(true);
                formatted = numberFormatter.format(integer) + formatted;
            } else if (thousandsDelimiter.trim().equalsIgnoreCase("off")) {
                numberFormatter.setGroupingUsed(false);
                formatted = numberFormatter.format(integer) + formatted;
            } else {
                long integer_part = integer;
                if (integer_part > 0) {
                    while (integer_part >= 1) {

                        long n = integer_part % 1000 + 1000; // adds the leading "1"
                        if (n >= 1000 && integer_part >= 1000) {
                            formatted = thousandsDelimiter + ("" + n).substring(1) + formatted;
                        } else {
                            formatted = integer_part % 1000 + formatted;
                        }
                        integer_part /= 1000;
                    }
                } else if (integer_part < 0) {
                    while (integer_part <= -1) {

                        // On the negative side the group has 1000 subtracted, giving a "-1" prefix
                        // to drop. For example, -1005 yields a group of -5, so n = -1005, and
                        // substring(2) leaves "005".
                        long n = integer_part % 1000 - 1000; // adds the leading "-1"
                        if (n <= -1000 && integer_part <= -1000) {
                            formatted = thousandsDelimiter + ("" + n).substring(2) + formatted;
                        } else {
                            formatted = integer_part % 1000 + formatted;
                        }
                        integer_part /= 1000;
                    }
                } else if (integer_part == 0) {
                    formatted = "0" + formatted;
                }
            }
            // A negative value whose integer part truncated to zero has lost its minus sign in the
            // digit grouping, so it is prefixed here. For example, -0.25 with 2 decimals formats
            // as "-0.25".
            if (value < 0) {
                if (integer == 0)
                    formatted = "-" + formatted;
            }
            return formatted;
        }
    }

    void addUrl(String name, String value) {
        urlList.put(name, value);
    }

    void removeUrl(String name) {
        urlList.remove(name);
    }

    /**
     * create a key name for a series and sample index's url
     */
    private String createURLName(String prefix, int serie, int sample) {

        // Keys are built as "url_series_sample", omitting a negative index. For example, (2, -1)
        // gives "url_2".
        String param = prefix;
        if (serie >= 0) {
            param += "_" + serie;
        }
        if (sample >= 0) {
            param += "_" + sample;
        }
        return param;
    }

    /**
     * This method implements an in-place quick sort of a double[][] by the first column.
     */
    private void qsort(int series, double[][] list, int lo0, int hi0) {

        // Negative bounds cover the empty list, where hi0 is -1, and a single row needs no
        // sorting.
        if (lo0 < 0 || hi0 < 0 || list == null || list.length <= 1) {
            return; // nothing to sort
        }
        int low = lo0;
        int high = hi0;
        // This is a Hoare-style partition around the middle element's x value. The three columns
        // x, y and size move together so that each point keeps its own size.
        if (hi0 > lo0) { // arbitrarily establishing partition element as the midpoint of the array
            double mid = list[(lo0 + hi0) / 2][0];
            // loop through the array until indices cross
            while (low <= high) { // find the first element that is greater than or equal to the partition element
                // starting from the left Index.
                while (low < hi0 && list[low][0] < mid)
                    ++low;
                // find an element that is smaller than or equal to the partition element starting from the right Index.
                while (high > lo0 && list[high][0] > mid)
                    --high;
                // if the indexes have not crossed, swap
                if (low <= high) {
                    // Rows with equal x are not swapped, so equal x values keep no guaranteed
                    // order relative to each other.
                    if (list[low][0] != list[high][0]) {
                        // we don't bother with swapping equal values
                        double tmp = list[low][0];
                        list[low][0] = list[high][0];
                        list[high][0] = tmp;
                        tmp = list[low][1];
                        list[low][1] = list[high][1];
                        list[high][1] = tmp;
                        tmp = list[low][2];
                        list[low][2] = list[high][2];
                        list[high][2] = tmp;
                        // swap the corresponding plot labels too
                        if (series != -1 && series < plots.length && low < plotLabels[series].length && high < plotLabels[series].length) {
                            String s = plotLabels[series][low];
                            plotLabels[series][low] = plotLabels[series][high];
                            plotLabels[series][high] = s;
                        }
                    }
                    // move the indices to stay in sync with the element in list
                    ++low;
                    --high;
                }
            }
            // if the right index has not reached the left side of array, must now sort the left partition
            if (lo0 < high)
                qsort(series, list, lo0, high);
            // if the left index has not reached the right side of array, must now sort the right partition
            if (low < hi0)
                qsort(series, list, low, hi0);
        }
    }

    /**
     * This method handles all events for GUI interaction.
     */
    protected void processEvent(AWTEvent event) {
        if (event == null)
            return;
        if (event instanceof MouseEvent) {
            mousePosition.x = ((MouseEvent) event).getX();
            mousePosition.y = ((MouseEvent) event).getY();
        }
        // Adjusters, grid adjustment, legend scrollers, zoom and custom labels all see each mouse
        // event before the selection handling below. Any of them may change new_cursor.
        if (event instanceof MouseEvent) {
            old_cursor = new_cursor;
            new_cursor = Renderer.DEFAULT_CURSOR;
            if (rangeAdjusterOn[RIGHT] || rangeAdjusterOn[BOTTOM]) {
                ((PlotterChartRenderer) renderer).handleAdjusters(event);
            }
            ((PlotterChartRenderer) renderer).handleGridAdjustment(event);
            if (legendRenderer != null) {
                legendRenderer.handleLegendScrollers(event);
            }
            // Zoom is skipped while a label is being dragged, so a label drag never also starts a
            // zoom.
            if (zoomOn && dragged_label == null) {
                ((PlotterChartRenderer) renderer).handleZoom(event);
            }
            handleCustomLabels(event);
        }
        Dimension size = getSize();
        switch (event.getID()) {
        case ComponentEvent.COMPONENT_RESIZED:
            // recalculate the graph bounds and re-render after a resize
            needGraphBounds = true;
            needChartCalculation = true;
            needRender = true;
            repaint();
            break;
        case MouseEvent.MOUSE_PRESSED:
            // toggle the copyright display by pressing in the lower left corner
            if (c2.copyright) {
                c2.copyright = false;
            } else if (mousePosition.x > 0 && mousePosition.x < 11 && mousePosition.y > size.height - 11
                    && mousePosition.y < size.height) {
                c2.copyright = true;
            }
            ((PlotterChartRenderer) renderer).lastClickTime = System.currentTimeMillis();
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (getGraphBounds() != null) {
                int selection = checkSelection(mousePosition);
                // A legend hit leaves the sample index at -1 and selects the whole series. A plot
                // hit selects one sample. Both branches make the same call.
                if (selection >= 0 && mouseOverSampleIndex == -1) { // Select a series
                    try {
                        setSelection(selection, mouseOverSampleIndex, true, true, true);
                        repaint();
                    } catch (IllegalArgumentException ex) {
                    }
                } else if (selection >= 0 && mouseOverSampleIndex >= 0) {
                    try {
                        setSelection(selection, mouseOverSampleIndex, true, true, true);
                        repaint();
                    } catch (IllegalArgumentException ex) {
                    }
                } else { // nothing was selected ... then deselect all
                    // A release over empty space deselects, and listeners are notified.
                    setSelection(-1, -1, false, true, true);
                    repaint();
                }
            }
            break;
        case MouseEvent.MOUSE_MOVED:
            checkSelection(mousePosition);
            // Repaint only when hovering over another part of the chart than before
            if (mouseOverSeriesIndex != lastSelectedSeries || mouseOverSampleIndex != lastSelectedSample) {
                repaint();
                lastSelectedSeries = mouseOverSeriesIndex;
                lastSelectedSample = mouseOverSampleIndex;
            }
            if (urlList.size() > 0) { // check if there is a link for the plot item under the mouse
                if (mouseOverSampleIndex > -1 || mouseOverSeriesIndex > -1) {
                    String url_param = createURLName("url", mouseOverSeriesIndex, mouseOverSampleIndex);
                    Object url = urlList.get(url_param);
                    // A key naming both indices takes priority. Otherwise the fallback is a
                    // series-only key when there are several series, or a sample-only key for a
                    // single series.
                    if (url == null) {
                        // check similar tags that don't specify both indices
                        if (seriesCount > 1) {
                            // check for a matching (series, -1) link
                            url_param = createURLName("url", mouseOverSeriesIndex, -1);
                        } else {
                            // check for a matching (-1, sample) link
                            url_param = createURLName("url", -1, mouseOverSampleIndex);
                        }
                        url = urlList.get(url_param);
                    }
                    if (url != null) {
                        // there is a link pointing to this area, change cursor
                        new_cursor = Renderer.HAND_CURSOR;
                    }
                }
            }
            break;
        case MouseEvent.MOUSE_EXITED:
            mouseOverSeriesIndex = -1;
            mouseOverSampleIndex = -1;
            repaint();
            break;
        }
        // The cursor is only set when it has changed since the last mouse event, which avoids
        // redundant setCursor calls.
        if (new_cursor != old_cursor) {
            setCursor(new_cursor);
        }
        // The event is passed on so that registered AWT listeners still receive it.
        super.processEvent(event);
    }

    /**
     * Notify all registered item listeners of a selection change.
     */
    void notifyListeners(PlotterChart chart, int selected, Object item) {
        if (listeners != null) {
            // One event is shared by all listeners, which are called in registration order on the
            // calling thread.
            ItemEvent event = new ItemEvent(chart, ItemEvent.ITEM_STATE_CHANGED, item, selected);
            Enumeration e = listeners.elements();
            while (e.hasMoreElements()) {
                ((ItemListener) e.nextElement()).itemStateChanged(event);
            }
        }
    }

    public String toString() {
        // The title is used as the string form when one is set.
        if (chartTitle != null)
            return getTitle();
        else
            return super.toString();
    }

    /**
     * Set a new cursor for this chart. This method can be called from a subclass in order to set a temporary cursor
     * before an action takes place.
     */
    void setNewCursor(Cursor cursor) {
        // This only records the cursor. processEvent applies it when it differs from the previous
        // one.
        new_cursor = cursor;
    }

    /**
     * Get the version of this chart.
     */
    public static String getVersion() {
        return "4.1";
    }
}
