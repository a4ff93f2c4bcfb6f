/*
 * An AWT applet that shows one chart at a time and configures it from applet-tag parameters and
 * from a name=value text resource fetched by URL. Bar, line and pie charts are built in, while
 * plotter, gauge, time_line and spline charts come from extension classes loaded by reflection.
 * init chooses the chart classes, places them directly or inside NonFlickerPanels, then runs
 * reset, optionally loadURLParameters, loadOverlayParameters and loadParameters, and passes the
 * collected table to ChartDataLoader and to setParameters. getParameter applies an overlay prefix
 * and parent-applet delegation, so nested overlay applets read their own keys from the host page.
 * start and stop run background threads for periodic repaint and data reload, and the mouse and
 * item listeners turn selections and clicks into opened URLs or JavaScript calls.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The chart applet uses an instance of a BarChart, LineChart or PieChart (or
 * an extension chart such as a plotter or gauge chart) to display a diagram,
 * which parameters have been initialized using html parameters. Parameters
 * may also be loaded from the url given in the "data" parameter.
 * 
 * @see com.bridalix.chart.Chart
 * @see com.bridalix.chart.BarChart
 * @see com.bridalix.chart.LineChart
 * @see com.bridalix.chart.PieChart
 */
public class ChartApplet
	extends Applet
	implements ItemListener, MouseListener, MouseMotionListener {

	/**
	 * Names read for every chart type by loadParameters. Each is lowercased before lookup and used
	 * as the table key, so mixed-case entries such as "seriesLabelFont" end up stored as
	 * "serieslabelfont". Blank values are skipped, except a single tab, which is kept so it can
	 * serve as a delimiter.
	 */
	private static final String[] parameters_all = {
		"seriescount", "samplevalues", "charttitle", "samplecolors",
		"legendcolors", "valuedelimiter", "valuelabelson", "valuelabelangle",
		"valuelabelprefix", "valuelabelpostfix", "valuelabelstyle",
		"valuelabelfont", "valuelabelcolors", "legendon", "labeldelimiter",
		"samplelabels", "samplelabelcolors", "samplelabelson", "samplelabelstyle",
		"samplelabelfont", "serieslabels", "serieslabelson", "serieslabelstyle",
		"serieslabelcolors", "seriesLabelFont", "legendposition", "legendcolumns",
		"legendreverseon", "legendBoxSizeAsFont", "automaticrefreshtime",
		"background", "foreground",
		"gridimage",
		"chartforeground", "chartbackground",
		"alternatechartbackground",
		"titlefont", "font", "legendfont", "3dmodeon", "3ddepth",
		"gridoutline3don", "legendlabels", "graphinsets", "overlayinsets",
		"gridadjustmenton", "valuelineson",
		"maxvaluelineCount", "sampleaxisrange","defaultgridlineson",
        "gridlines","gridlinescolor"
        ,"defaultgridlinescolor"
		,"gridlinecolors","valuelinescolor", "rangelabelfont",
		"sampleaxislabel", "sampleaxislabelfont", "rangeaxislabelfont",
		"visiblesamples",
		"sampleaxislabelangle","barlabelangle","samplelabelangle",
		"rangeadjusterposition",
		"sampledecimalcount", "printasbitmap", "floatinglabelfont",
		"floatingonlegendoff","urltarget", "exporturl", "label",
		"samplescrolleron","zoomOn","samplelabelselectioncolor",
		"targetlabelsposition","singleclickurlon", "thousandsdelimeter",
		"thousandsdelimiter","locale","data","datainterval",
		"displayversion", "format", "antialias", "complexLabelSeparator",
		"multilineLabelAlignment"
	};
	/**
	 * Read only when chartType is "bar", lowercased the same way as parameters_all.
	 */
	private static final String[] bar_parameters_all = {
		"barLabels", "barLabelsOn", "barLabelStyle",
		"barLabelFont", "barLabelColors",
		"autoLabelSpacingOn", "multiColorOn", "multiSeriesOn",
		"barOutlineOff", "barOutlineColor",
		"barAlignment", "barType", "barShape", "barWidth"
	};
	/**
	 * Read when chartType is "line", "time_line" or "spline".
	 */
	private static final String[] line_parameters_all = {
		"sampleDecimalCount",
		"autoLabelSpacingOn", "seriesLineOff", "connectedLinesOn",
		"lineWidth", "lineStroke", "lineStyle",
        "line3DLayout", "line3DDepth",
		"stackedOn", "outlineOff", "missingValuesInterpolated",
		"sampleHighlightOn", "sampleHighlightStyle", "sampleHighlightSize"
	};
	/**
	 * Read only for "pie" charts.
	 */
	private static final String[] pie_parameters_all = {
		"angle", "depth", "percentLabelsOn", "percentLabelStyle",
		"pieLabelsOn", "percentDecimalCount", "sliceSeperatorOn",
		"sliceSeperatorColor", "selectionStyle", "startAngle",
		"pieLabelFont", "insideLabelFont",
		"outsideLabelFont", "pointingLabelFont",
		"detachedDistance",	"pieRotationOn",
		"gradientSamplesOn"
	};


	/**
	 * Read only for "time_line", inside the line-type block of loadParameters, so
	 * line_parameters_all applies to time-line charts as well.
	 */
	private static final String[] time_line_parameters_all = {
		"timeFormatInputLocale", "timeFormatInput",
		"timeFormatOutLocale",
		"timeFormatOut","lowerTime","upperTime",
		"timeScale","autoTimeLabelsOn", "timeLabels"
	};
	/**
	 * Read only for "plotter". The "plots" entry is also split by labelDelimiter to update
	 * sampleCountRead, which bounds the per-sample URL loops later in loadParameters.
	 */
	private static final String[] plotter_parameters_all = {
		"plots", "XUpperRange", "YUpperRange", "XLowerRange",
		"YLowerRange", "XRangeInterval", "YRangeInterval",
		"XRangeDecimalCount", "YRangeDecimalCount", "XAxisOn",
		"YAxisOn", "XAxisColor", "YAxisColor", "rangeOn",
		"rangeColor", "rangeAdjusterOn_right", "rangeAdjusterOn_bottom",
		"rangeAxisLabel_right", "rangeAxisLabel_left", "rangeAxisLabel_top",
		"rangeAxisLabel_bottom",

		"rangeAxisLabelAngle_right",
		"rangeAxisLabelAngle_left", "rangeAxisLabelAngle_top",
		"rangeAxisLabelAngle_bottom", "XRangeLabels",
		"XRangeLabelAngle", "XRangeLabelFont", "XValueLinesOn",
		"YValueLinesOn", "XValueLinesColor", "YValueLinesColor",
		"XMaxValueLineCount", "YMaxValueLineCount", "seriesOn", "plotSize",
		"plotStyle", "plotLabels", "autoLabelSpacingOn", "lineWidth",
		"connectedLinesOn", "legendOn", "legendLabels", "legendColors",
		"legendPosition", "legendColumns",
		"seriesColors", "XValueLabelsOn",
		"YValueLabelsOn", "valueLabelStyle", "seriesLabels", "seriesLabelsOn",
		"sereisLabelStyle", "seriesLabelColors", "XValueLabelPrefix",
		"XValueLabelPostfix", "YValueLabelPrefix", "YValueLabelPostfix",
		"XValueDecimalCount", "YValueDecimalCount", "floatingOnLegendOff",
		"chartTitle", "titleFont", "gridImage", "plotImage",
		"graphInsets", "gridAdjustmenton", "locale","thousandsDelimiter",
		"rangelabelfont",
		"plotlabelangle",
		"plotlabelson","plotlabelstyle","plotlabelfont","plotsortingon","antialias"
	};
	/**
	 * Gauge parameters without an index, lowercased and read once each.
	 */
	private static final String[] gauge_parameters = {
		"startangle", "endangle",
		"range", "lowerrange", "rangeinterval", "rangecolor", "rangelabelson",
		"rangelabelstyle", "rangelabelfont", "rangelabelcolor",
		"rangetickstyle", "rangeticksize", "rangeStartAngle",
		"rangeEndAngle", "floatinglabelson",
		"background", "foreground", "chartbackground", "chartforeground", "rangehighlight", "charttitle",
		"rangelabelprefix", "rangelabelpostfix", "legendon", "legendlabels",
		"legendcolors", "legendposition", "legendcolumns",
		"legendfont", "legendimage",
		"pointerLabelsOn", "pointerLabels",
		"edgeColor", "gaugeAlignment", "floatingLabelColor"
	};
	/**
	 * Gauge names looked up as written, first bare and then with the suffixes _0 through _24, for
	 * example "pointer", "pointer_0" … "pointer_24".
	 */
	private static final String[] gauge_parameters_n = {
		"pointer", "pointercolor", "pointerstyle", "pointersize",
		"sectorhighlight", "sectorcolor", "border", "bordercolor",
		"rangedecimalcount"
	};
	/**
	 * Prefixes that setParameters forwards to setParameter. Matching uses startsWith, so "url"
	 * also covers url_0, url_1_3 and url_default, and "data" also covers "datainterval". Keys such
	 * as "charttitle" match the "chart" prefix too; setParameter then hands them on to
	 * dataLoader.setParameter through its final branch.
	 */
	private static final String[] applet_parameters = {
		"chart", "exporturl", "automaticrefreshtime",
		"urltarget", "url",
		"singleclickurlon",
		"legendimage_", "plotimage", "gridimage",
		"samplehighlightimage",
		"data", "datainterval"
	};
	/**
	 * Per-series names; the series index is appended directly. With seriescount 2 these become
	 * samplevalues_0, samplevalues_1, valuelabelprefix_0 and so on.
	 */
	private static final String[] parameters_series = {
		"samplevalues_", "valuelabelprefix_", "valuelabelpostfix_",
		"seriesrange_", "valuelabelson_", "sampledecimalcount_"
	};

	/**
	 * Range names, each read bare and with the suffixes _1 through _25 (the loop bound is
	 * inclusive), which makes 26 lookups per name.
	 */
	private static final String[] parameters_range = {
		"rangeon", "rangecolor", "rangeposition",
		"rangedecimalcount",
		"rangelabelsoff", "rangelabelprefix",
		"rangelabelpostfix",
		"rangeaxislabel", "rangeaxislabelangle",
		"rangeadjusted", "rangestep",
		"range", "lowerrange", "rangeinterval",
		"currentrange", "currentlowerrange", "rangeadjusteron"
	};

    /**
     * One thread class for both background loops, selected by threadType. Each loop runs only
     * while the matching applet field (refreshThread or dataIntervalThread) still refers to this
     * thread. stop() nulls that field and then interrupts, so a loop ends either through the
     * InterruptedException or at its next identity check.
     */
    private static class ChartAppletThread extends Thread {
        int threadType;
        private final ChartApplet chartApplet;
     
        public ChartAppletThread(final ChartApplet chartApplet, int threadType, String name) {
            super(name);
            this.chartApplet = chartApplet;
            this.threadType = threadType;
        }

        /**
         * Both loops swallow InterruptedException and simply end. A new thread is created by each
         * start() call rather than reusing this one.
         */
        public void run() {
            switch (threadType) {
                case THREAD_REFRESH: {
                    try {
                        Thread thisThread = Thread.currentThread();
                        Thread.sleep((int) Math.random() * 1000);
                        // The identity check is repeated after the sleep, so a loop whose field
                        // was cleared during the sleep does not repaint one last time.
                        while (chartApplet.refreshThread == thisThread) {
                            Thread.sleep(chartApplet.automaticRefreshTime);
                            if (chartApplet.refreshThread == thisThread) {
                                // The plotter and gauge are separate components, not held in
                                // theChart, so they are repainted directly. If the plotter or
                                // gauge component for the current type is null, the loop just
                                // sleeps again.
                                if (chartApplet.chartType.equals("plotter") || chartApplet.chartType.equals("gauge")) {
                                    if (chartApplet.chartType.equals("plotter") && chartApplet.plotterChart != null) {
                                        chartApplet.plotterChart.repaint();
                                        continue;
                                    }
                                    if (!chartApplet.chartType.equals("gauge") || chartApplet.gaugeChart == null) continue;
                                    chartApplet.gaugeChart.repaint();
                                    continue;
                                }
                                chartApplet.theChart.repaint();
                            }
                        }
                    }
                    catch (InterruptedException e) {
                    }
                    break;
                }
                // Every dataInterval seconds, for example 30 giving a 30000 ms sleep, reloads the
                // data URL and reapplies it. The loop condition reads dataInterval each time, so
                // setting it to 0 ends the loop at the next check.
                case THREAD_DATA_INTERVAL: {
                    try {
                        Thread thisThread = Thread.currentThread();
                        while (chartApplet.dataInterval > 0 && chartApplet.dataIntervalThread == thisThread) {
                            Thread.sleep(chartApplet.dataInterval * 1000);
                            if (chartApplet.dataIntervalThread == thisThread) {
                                Dimension original_size;
                                Hashtable parameters;
                                if (!chartApplet.chartType.equals("plotter")) {
                                    // Automatic repaint is off while the parameters are applied,
                                    // and the size is captured first. The component ends at the
                                    // size it had before the reload, whatever the applied
                                    // parameters did to it, and is repainted once at the end.
                                    chartApplet.theChart.setAutomaticRepaintOn(false);
                                    original_size = chartApplet.theChart.getSize();
                                    parameters = new Hashtable();
                                    // With the "reset" option all state is cleared and the page
                                    // parameters are read again before the URL values are layered
                                    // over them. Without it, the URL values are applied on top of
                                    // the current chart state.
                                    if (chartApplet.dataIntervalReset) {
                                        chartApplet.reset();
                                        chartApplet.loadOverlayParameters();
                                        chartApplet.loadParameters(parameters);
                                    }
                                    chartApplet.loadURLParameters(chartApplet.dataURL, parameters);
                                    // Merging into the applet's table keeps the export query built
                                    // in mouseClicked in step with the reloaded data.
                                    chartApplet.parameters.putAll(parameters);
                                    chartApplet.dataLoader.setParameters(parameters);
                                    chartApplet.setParameters(parameters);
                                    chartApplet.theChart.setSize(original_size);
                                    chartApplet.theChart.setAutomaticRepaintOn(true);
                                    chartApplet.theChart.repaint();
                                    continue;
                                }
                                // The plotter branch does the same on plotterChart, but it does
                                // not switch automatic repaint off and on.
                                original_size = chartApplet.plotterChart.getSize();
                                parameters = new Hashtable();
                                if (chartApplet.dataIntervalReset) {
                                    chartApplet.reset();
                                    chartApplet.loadOverlayParameters();
                                    chartApplet.loadParameters(parameters);
                                }
                                chartApplet.loadURLParameters(chartApplet.dataURL, parameters);
                                chartApplet.parameters.putAll(parameters);
                                chartApplet.dataLoader.setParameters(parameters);
                                chartApplet.setParameters(parameters);
                                chartApplet.plotterChart.setSize(original_size);
                                chartApplet.plotterChart.repaint();
                            }
                        }
                    }
                    catch (InterruptedException e) {
                    }
                    break;
                }
            }
        }
    }

	/**
	 * The chart component, can be either a Barchart, a LineChart or a PieChart.
	 */
	public Chart chart;
	/**
	 * The three built-in charts are created in the constructor; init may replace any of them with
	 * an instance of a chartClass parameter.
	 */
	public BarChart barChart;

	public LineChart lineChart;
	public PieChart pieChart;
	/**
	 * The active bar, line or pie chart. Every assignment also updates chart, and visibility and
	 * layout act on it unless chartType is plotter or gauge.
	 */
	public Chart theChart;
	/**
	 * Used only while chartType is "plotter"; it is either created through createPlotterChart or
	 * by the extension loader on the first switch to that type.
	 */
	public GenericChart plotterChart;
	/**
	 * Holds the reflectively created gauge component while chartType is "gauge".
	 */
	public Component gaugeChart;

	/**
	 * The current type string. shownChart, doLayout, the listeners and the thread all branch on
	 * it, and setParameter("chart") skips its switch when the new value already equals it.
	 */
	String chartType;
	/**
	 * Used to split "plots" values when counting plotter samples; reset restores it to a comma.
	 */
	protected String labelDelimiter = ",";
	/**
	 * Set by loadParameters from the page's valueDelimiter and used by getDoubleValues(String) to
	 * count sample values.
	 */
	protected String valueDelimiter = ",";
	/**
	 * When set, getParameter, getDocumentBase and getAppletContext delegate to this applet;
	 * overlays use it to read from the host page.
	 */
	private Applet parentApplet;
	/**
	 * Nested overlay applets keyed by their parameter name, such as "overlay", "overlay0" or
	 * "overlay3".
	 */
	private Hashtable overlayCharts;
	/**
	 * The URL the data-interval thread reloads; it is set by setParameter("data").
	 */
	private String dataURL;
	private int dataInterval;
	private boolean dataIntervalReset;
	private Thread dataIntervalThread;
	private Thread refreshThread;

	// thread types
	private static final int THREAD_REFRESH = 0;
	private static final int THREAD_DATA_INTERVAL = 1;

	/**
	 * HAND_CURSOR is set by mouseMoved when a default URL applies to the hovered area or a label
	 * with a URL is hovered.
	 */
	private static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	private static Cursor POINT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * The largest sample count found while loading. It bounds the per-sample loops for URLs,
	 * highlight images and pie slices.
	 */
	protected int sampleCountRead;

	/**
	 * Taken from seriescount, with 1 as the default; an unparsable value also leaves 1.
	 */
	protected int seriesCountRead;
	/**
	 * Prepended to every name in getParameter. For an overlay named "overlay1" it is "overlay1_",
	 * so its "range" is read as "overlay1_range".
	 */
	private String parameterPrefix;
	private double[] rangeStep;
	/**
	 * Milliseconds between refresh repaints. The default is one hour, and a value set through a
	 * parameter is raised to at least 100.
	 */
	private int automaticRefreshTime;
	/**
	 * Maps lowercased url names (url, url_2, url_1_3, url_x_4, url_default) to either a URL or a
	 * String. Strings are kept for "javascript:" values and for url_default.
	 */
	private Hashtable urlList;
	/**
	 * Always contains "urltarget" after construction or reset, with "_self" as the fallback
	 * target.
	 */
	private Hashtable urlTargetList;
	/**
	 * Name/value pairs read at init from the "data" resource; getParameter falls back to them when
	 * the page lacks a name.
	 */
	private Hashtable urlParameters;

	/**
	 * Used as a set: each key is its own value. It collects the distinct time-plot names from the
	 * timeplots_N parameters.
	 */
	protected Hashtable timePlots;
	private boolean singleClickURLOn;
	// represents which sample was clicked last time and when
	private int lastSelectedSample;
	private int lastSelectedSeries;
	/**
	 * Together with lastSelectedSample and lastSelectedSeries, this detects a second selection of
	 * the same sample within DOUBLE_CLICK_TIME.
	 */
	private long lastSelectedTime;
	// represents when the chart was last clicked, this
	// determines if a double click has occurred (which triggers url-open)
	private long lastClickTime;
	/**
	 * When true, the charts are added to the applet directly. Otherwise each chart sits in its own
	 * NonFlickerPanel, and visibility is toggled on that panel through getParent().
	 */
	private boolean doubleBufferingOff;

	// the length of time for a double click in milliseconds
	private static final int DOUBLE_CLICK_TIME = 350;

	/**
	 * Once sampleCount has been parsed, sample values no longer adjust sampleCountRead. reset
	 * clears the flag.
	 */
	private boolean sampleCountSet;
	// indicates whether the current click has opened a sample url
	private boolean URLOpened;

	/**
	 * Applies the chart parameters and holds the bar, line and pie chart references. Label URLs
	 * and targets are read from it in mouseClicked.
	 */
	public ChartDataLoader dataLoader;
	private NonFlickerPanel barPanel;
	private NonFlickerPanel linePanel;
	private NonFlickerPanel piePanel;
	/**
	 * The full table loaded in init, which the data-interval thread extends. The export label
	 * sends all its entries as a query string.
	 */
	private Hashtable parameters;

	/**
	 * Constructor. Creates a bar chart.
	 */
	public ChartApplet() {
		// Defaults to a bar chart.
		this("bar");
	}

	/**
	 * Constructor. Creates a chart of types: "bar", "line" or "pie".
	 */
	public ChartApplet(String chartType) {
		// rangeStep holds 25 entries, which reset fills with -1.
		this.chartType = chartType;
		rangeStep = new double[25];
		urlList = new Hashtable();
		urlTargetList = new Hashtable();
		urlTargetList.put("urltarget", "_self");
		urlParameters = new Hashtable();
		overlayCharts = new Hashtable();
		timePlots = new Hashtable();
		// one hour
		automaticRefreshTime = 1000 * 60 * 60;
		lastSelectedSample = -1;
		lastSelectedSeries = -1;

		// creates all 3 chart components
		barChart = new BarChart();
		lineChart = new LineChart();
		pieChart = new PieChart();

		barChart.addItemListener(this);
		lineChart.addItemListener(this);
		pieChart.addItemListener(this);
		barChart.addMouseListener(this);
		lineChart.addMouseListener(this);
		pieChart.addMouseListener(this);
		barChart.addMouseMotionListener(this);
		lineChart.addMouseMotionListener(this);
		pieChart.addMouseMotionListener(this);

		theChart = barChart;
		if (chartType.equals("line")) {
			theChart = lineChart;
		} else if (chartType.equals("pie")) {
			theChart = pieChart;
		} else if (chartType.equals("time_line") || chartType.equals("spline") || chartType.equals("plotter") || chartType.equals("gauge")) {
			dataLoader = createDataLoaderExt();
		}
		chart = theChart;

		// The line and pie charts share the bar chart's data object, so switching type keeps the
		// same data.
		ChartData data = barChart.getChartData();
		if (data != null) {
			lineChart.setChartData(data);
			pieChart.setChartData(data);
		}
		// The loader keeps all three chart references. setChart returns the chart it will drive,
		// and that return value becomes theChart.
		dataLoader = new ChartDataLoader();
		dataLoader.setChartType(chartType);
		dataLoader.barChart = barChart;
		dataLoader.lineChart = lineChart;
		dataLoader.pieChart = pieChart;
		theChart = (Chart) dataLoader.setChart(theChart);
		chart = theChart;
		// With a null layout, doLayout sizes the shown chart (and its panel) to the applet's full
		// size.
		setLayout(null);
	}

	/**
	 * Used for overlays. The nested applet takes its charts and type from the overlay loader
	 * supplied by the parent's loader, so both act on the same chart objects.
	 */
	private void setDataLoader(ChartDataLoader dataLoader) {
		this.dataLoader = dataLoader;
		this.chart = this.theChart = dataLoader.theChart;
		barChart = dataLoader.barChart;
		lineChart = dataLoader.lineChart;
		pieChart = dataLoader.pieChart;
		chartType = dataLoader.chartType;
	}

	/**
	 * Clears all per-page state so parameters can be loaded from scratch. init calls it, and so
	 * does the data-interval thread in reset mode. The default "_self" target is restored
	 * afterwards because later lookups expect "urltarget" to be present.
	 */
	public void reset() {
		urlList.clear();
		urlTargetList.clear();
		urlTargetList.put("urltarget", "_self");
		urlParameters.clear();
		timePlots.clear();
		lastSelectedSample = -1;
		lastSelectedSeries = -1;
		overlayCharts.clear();
		sampleCountSet = false;
		for (int r = 0; r < 25; r++) rangeStep[r] = -1;
		labelDelimiter = ",";
		valueDelimiter = ",";
		singleClickURLOn = false;
		barChart.reset();
		lineChart.reset();
		pieChart.reset();
		dataLoader.reset();
	}

	/**
	 * Instantiates className by reflection and casts it to the requested type. On any failure it
	 * falls back to the built-in chart of that type. For example, type "line" with a class that
	 * extends only BarChart throws ClassCastException, prints a message naming LineChart, and
	 * returns lineChart.
	 */
	protected Chart createChart(String type, String className) {
		if (className == null || className.equals("")) {
			System.out.println("invalid chartClass parameter");
			if (type.equals("bar")) {
				return barChart;
			} else if (type.equals("line")) {
				return lineChart;
			} else if (type.equals("pie")) {
				return pieChart;
			}
		}
		try {
			Class c = Class.forName(className);
			if (type.equals("bar")) {
				return (BarChart) c.newInstance();
			} else if (type.equals("line")) {
				return (LineChart) c.newInstance();
			} else if (type.equals("pie")) {
				return (PieChart) c.newInstance();
			}
		} catch (ClassNotFoundException e) {
			System.out.println("Class not found: " + className);
		} catch (InstantiationException e) {
			System.out.println("Could not create an instance of the class: "
				+ className);
		} catch (IllegalAccessException e) {
			System.out.println("Illegal access, could not create an instance of class: "
				+ className);
		} catch (ClassCastException e) {
			String baseClassName = "com.bridalix.chart.BarChart";
			if (type.equals("line")) {
				baseClassName = "com.bridalix.chart.LineChart";
			} else if (type.equals("pie")) {
				baseClassName = "com.bridalix.chart.PieChart";
			}
			System.out.println("The class " + className
				+ ", does not extend from "
				+ baseClassName
				+ " and therefore could not be used as a " + type + " chart");
		}
		if (type.equals("line")) {
			return lineChart;
		} else if (type.equals("pie")) {
			return pieChart;
		}
		return barChart;
	}

	/**
	 * Returns the new instance on success. On any failure it returns the current plotterChart,
	 * which may still be null.
	 */
	private GenericChart createPlotterChart(String className) {
		if (className != null && !className.equals("")) {
			try {
				Class c = Class.forName(className);
				return (GenericChart) c.newInstance();
			} catch (ClassNotFoundException e) {
				System.out.println("Class not found: " + className);
			} catch (InstantiationException e) {
				System.out.println("Could not create an instance of the class: "
					+ className);
			} catch (IllegalAccessException e) {
				System.out.println("Illegal access, could not create an instance of class: "
					+ className);
			} catch (ClassCastException e) {
				System.out.println("The class " + className
					+ ", does not extend from "
					+ "com.bridalix.chart.ext.PlotterChart"
					+ " and therefore could not be used as a plotter chart");
			}
			return plotterChart;
		} else {
			System.out.println("invalid chartClass parameter");
		}
		return plotterChart;
	}

	/**
	 * Loads the extension loader by name, so this class compiles and runs without it. The result
	 * is null if the class is missing, cannot be instantiated or is not a ChartDataLoader. The
	 * final Throwable catch also covers linkage errors such as NoClassDefFoundError.
	 */
	static ChartDataLoader createDataLoaderExt() {
		ChartDataLoader dataLoader = null;
		try {
			Class loader_class = Class.forName("com.bridalix.chart.ext.ChartDataLoaderExt");
			if (loader_class != null) {
				Object instance = loader_class.newInstance();
				if (instance instanceof ChartDataLoader) {
					dataLoader = (ChartDataLoader) instance;
				} else {
					System.out.println("Could not create class com.bridalix.chart.ext.ChartDataLoaderExt");
				}
			}
		} catch (ClassNotFoundException ex) {
			System.out.println("com.bridalix.chart.ext.ChartDataLoaderExt class not found.");
		} catch (InstantiationException ex) {
			System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
			System.out.println(ex.getMessage());
		} catch (IllegalAccessException ex) {
			System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
			System.out.println(ex.getMessage());
		} catch (Throwable e) {
			System.out.println("Could not create com.bridalix.chart.ext.ChartDataLoaderExt, we keep running anyway");
			System.out.println(e.getMessage());
		}
		return dataLoader;
	}

	/**
	 * Initializes the chart. Creates the chart on basis of the specified html
	 * parameters.
	 */
	public void init() {
		// The "chart" parameter names the type for a generic chartClass; without it the
		// constructor's type is used.
		String type = getParameter("chart");
		if (type == null) {
			type = chartType;
		}
		// A generic chartClass replaces only the chart of the named type. The type-specific
		// chartClass_bar, chartClass_line and chartClass_pie are read afterwards and take
		// precedence.
		String className = getParameter("chartClass");
		if (className != null) {
			if (type.equals("bar")) {
				barChart = (BarChart) createChart("bar", className);
			} else if (type.equals("line")) {
				lineChart = (LineChart) createChart("line", className);
			} else if (type.equals("pie")) {
				pieChart = (PieChart) createChart("pie", className);
			}
		}
		className = getParameter("chartClass_bar");
		if (className != null) {
			barChart = (BarChart) createChart("bar", className);
		}
		className = getParameter("chartClass_line");
		if (className != null) {
			lineChart = (LineChart) createChart("line", className);
		}
		className = getParameter("chartClass_pie");
		if (className != null) {
			pieChart = (PieChart) createChart("pie", className);
		}
		className = getParameter("chartClass_plotter");
		if (className != null) {
			plotterChart = createPlotterChart(className);
		}
		// Charts made from chartClass get the applet's listeners, as the built-in ones did in the
		// constructor, and the loader is given the active one.
		Chart[] charts = {barChart, lineChart, pieChart};
		// The loader still holds the charts made in the constructor, so an entry that differs here
		// is a chartClass replacement that has no listeners yet.
		Chart[] builtIn = {dataLoader.barChart, dataLoader.lineChart, dataLoader.pieChart};
		for (int i = 0; i < charts.length; i++) {
			if (charts[i] != builtIn[i]) {
				charts[i].addItemListener(this);
				charts[i].addMouseListener(this);
				charts[i].addMouseMotionListener(this);
			}
		}
		// The visible chart is chosen from the constructor's chartType here. The "chart" parameter
		// is applied later through setParameter, which swaps the visible chart if needed.
		theChart = barChart;
		if (chartType.equals("line")) {
			theChart = lineChart;
		} else if (chartType.equals("pie")) {
			theChart = pieChart;
		}
		chart = theChart;
		dataLoader.setChart(theChart);

		ChartData data = barChart.getChartData();
		// share the same data in all charts
		if (data != null) {
			lineChart.setChartData(data);
			pieChart.setChartData(data);
		}
		// Only the exact lowercase string "true" turns double buffering off.
		String double_buffering_off = getParameter("doubleBufferingOff");
		if (double_buffering_off != null && double_buffering_off.equals("true")) {
			doubleBufferingOff = true;
		}
		// All three charts are added so that a later type switch only toggles visibility; just the
		// active one starts visible.
		if (doubleBufferingOff) {
			add(barChart);
			add(lineChart);
			add(pieChart);
			barChart.setVisible(false);
			lineChart.setVisible(false);
			pieChart.setVisible(false);
			theChart.setVisible(true);
		} else {
			// Each chart gets its own panel. Visibility is then toggled on the panel, which is why
			// later code uses getParent().setVisible.
			barPanel = new NonFlickerPanel(null);
			linePanel = new NonFlickerPanel(null);
			piePanel = new NonFlickerPanel(null);
			barPanel.add(barChart);
			linePanel.add(lineChart);
			piePanel.add(pieChart);
			add(barPanel);
			add(linePanel);
			add(piePanel);
			barChart.getParent().setVisible(false);
			lineChart.getParent().setVisible(false);
			pieChart.getParent().setVisible(false);
			theChart.getParent().setVisible(true);
		}

		// apply the chart type parameter
		type = getParameter("chart");
		if (type == null) {
			type = chartType;
			// chartType is cleared so that the following setParameter("chart", type) sees a
			// different value and runs the switch, even when type equals the constructor's type.
			chartType = null;
		}
		setParameter("chart", type);
		// Repaint stays off until all parameters are applied, and one repaint follows at the end.
		theChart.setAutomaticRepaintOn(false);
		reset();
		if (getParameter("data") != null) {
			// The data resource is read first, so every getParameter call during the loading below
			// falls back to its values. For example, a page without sampleValues but with a file
			// line "sampleValues=1,2,3" gets "1,2,3".
			loadURLParameters(getParameter("data"), urlParameters);
		}
		loadOverlayParameters();
		parameters = new Hashtable();
		// A "data" entry inside the resource replaces the tag's value. With data=a.txt on the page
		// and data=b.txt inside a.txt, the interval thread reloads b.txt.
		String dataURL = (String) urlParameters.get("data");
		loadParameters(parameters);
		if (dataURL != null) {
			parameters.put("data", dataURL);
		}
		// A "chart" entry, which may come only from the data resource, is applied as a type switch
		// and removed before the loader sees the table.
		if (parameters.get("chart") != null) {
			setParameter("chart", (String) parameters.remove("chart"));
		}
		// The loader gets its own copy, while this.parameters is kept for the export query.
		dataLoader.setParameters((Hashtable) parameters.clone());
		setParameters(parameters);
		theChart.setAutomaticRepaintOn(true);
		theChart.repaint();
	}

	/**
	 * Reads "overlay", then "overlay0", then overlay1, overlay2 and so on up to the first missing
	 * number, so overlay3 is not read without overlay2. setParameter creates each nested applet on
	 * first sight. The overlay then loads its own prefixed parameters through this applet and
	 * applies them to its loader and to itself.
	 */
	public void loadOverlayParameters() {
		if (getParameter("overlay") != null) {
			setParameter("overlay", getParameter("overlay"));
			ChartApplet overlay = (ChartApplet) overlayCharts.get("overlay");
			if (overlay != null) {
				Hashtable parameters = new Hashtable();
				overlay.loadParameters(parameters);
				ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader("overlay");
				overlayLoader.setParameters(parameters);
				overlay.setParameters(parameters);
			}
		}
		if (getParameter("overlay0") != null) {
			setParameter("overlay0", getParameter("overlay0"));
			ChartApplet overlay = (ChartApplet) overlayCharts.get("overlay0");
			if (overlay != null) {
				Hashtable parameters = new Hashtable();
				overlay.loadParameters(parameters);
				ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader("overlay0");
				overlayLoader.setParameters(parameters);
				overlay.setParameters(parameters);
			}
		}
		for (int count = 1; getParameter("overlay" + count) != null; count++) {
			setParameter("overlay" + count, getParameter("overlay" + count));
			ChartApplet overlay = (ChartApplet) overlayCharts.get("overlay" + count);
			if (overlay != null) {
				Hashtable parameters = new Hashtable();
				overlay.loadParameters(parameters);
				ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader("overlay" + count);
				overlayLoader.setParameters(parameters);
				overlay.setParameters(parameters);
			}
		}
	}

	/**
	 * Reads any parameters from the applet tag and from the URL (only if a data parameter)
	 * is specified.
	 */
	public void loadParameters(Hashtable parameters) {
		// Values are read with getParameter, so the overlay prefix and the data-resource fallback
		// apply to every lookup below.
		if (parameters == null) {
			return;
		}
		if (getParameter("chart") != null) {
			parameters.put("chart", getParameter("chart"));
		}
		// Reset on each call. It then grows to the largest count found among sampleCount,
		// sampleValues and samplevalues_N, or the plotter's plots.
		sampleCountRead = 0;

		// parameters without index numbers
		if (getParameter("sampleCount") != null) {
			// An explicit sampleCount is stored and, once parsed, stops the value-based estimates
			// below.
			String value = getParameter("sampleCount");
			try {
				sampleCountRead = Integer.parseInt(value);
				sampleCountSet = true;
				parameters.put("samplecount", value);
			} catch (NumberFormatException e) {
				System.out.println("Invalid sampleCount: " + value);
			}
		}
		// The values are counted with the page's delimiter, which the loader splits them with.
		String delimiter = getParameter("valueDelimiter");
		// A delimiter is accepted if it is non-blank or exactly a tab; for example, a single space
		// falls back to ",".
		valueDelimiter = (delimiter != null && (delimiter.trim().length() > 0 || delimiter.equals("\t"))) ? delimiter : ",";
		for (int p = 0; p < parameters_all.length; p++) {
			String param = parameters_all[p].toLowerCase();
			String value = getParameter(param);
			// The tab case is needed because trimming would make a lone tab look empty.
			if ((value != null && value.trim().length() > 0)
				|| (value != null && value.equals("\t"))) {
				parameters.put(param, value);
				try {
					// For example, "4,8,15" with a comma delimiter counts 3; Math.max keeps the
					// largest count seen.
					if (!sampleCountSet && param.equalsIgnoreCase("sampleValues")) {
						Double[] values = getDoubleValues(value, valueDelimiter);
						sampleCountRead = Math.max((values != null ? values.length : 0), sampleCountRead);
					}
				} catch (NumberFormatException e) {}
			}
		}

		// parameters with one index number
		seriesCountRead = 1;
		if (parameters.containsKey("seriescount")) {
			try {
				seriesCountRead = Integer.parseInt((String) parameters.get("seriescount"));
			} catch (NumberFormatException e) {}
		}
		// For each per-series name, every series index up to seriesCountRead is tried. Sample
		// values found here raise sampleCountRead the same way the unindexed ones do.
		for (int p = 0; p < parameters_series.length; p++) {
			for (int serie = 0; serie < seriesCountRead; serie++) {
				String param = parameters_series[p] + serie;
				param = param.toLowerCase();
				String value = getParameter(param);
				if (value != null && value.trim().length() > 0) {
					parameters.put(param, value);
					if (!sampleCountSet && param.startsWith("samplevalues")) {
						Double[] values = getDoubleValues(value);
						sampleCountRead = Math.max((values != null ? values.length : 0), sampleCountRead);
					}
				}
			}
		}
		// Target value lines must be numbered contiguously from 0; reading stops at the first
		// missing or empty index.
		int count = 0;
		String target = getParameter("targetvalueline_" + 0);
		while (target != null && target.length() > 0) {
			parameters.put("targetvalueline_" + count, target);
			count++;
			target = getParameter("targetvalueline_" + count);
		}
		// Legend images are tried for indexes 0 through 99 regardless of the series count.
		for (int i = 0; i < 100; i++) {
			String param = "legendimage_" + i;
			if (getParameter(param) != null) {
				parameters.put(param, getParameter(param));
			}
		}
		// Labels are also contiguous from 0. A label's URL target is stored only when the label
		// has a URL, and angle, color and font are stored when present.
		count = 0;
		String label = getParameter("label_" + 0);
		String label_url = getParameter("labelurl_" + 0);
		String label_url_target = getParameter("labelurltarget_" + 0);
		String label_angle = getParameter("labelangle_" + 0);
		String label_color = getParameter("labelcolor_" + 0);
		String label_font = getParameter("labelfont_" + 0);
		while (label != null && label.length() > 0) {
			parameters.put("label_" + count, label);
			if (label_url != null && label_url.length() > 0) {
				parameters.put("labelurl_" + count, label_url);
				if (label_url_target != null && label_url_target.length() > 0) {
					parameters.put("labelurltarget_" + count, label_url_target);
				}
			}
			if (label_angle != null && label_angle.length() > 0) {
				parameters.put("labelangle_" + count, label_angle);
			}
			if (label_color != null && label_color.length() > 0) {
				parameters.put("labelcolor_" + count, label_color);
			}
			if (label_font != null && label_font.length() > 0) {
				parameters.put("labelfont_" + count, label_font);
			}
			count++;
			label = getParameter("label_" + count);
        	label_url = getParameter("labelurl_" + count);
        	label_url_target = getParameter("labelurltarget_" + count);
        	label_angle = getParameter("labelangle_" + count);
        	label_color = getParameter("labelcolor_" + count);
        	label_font = getParameter("labelfont_" + count);
		}
		// Stored under the mixed-case name as written, unlike most keys, which are lowercased.
		for (int i = 0; i < seriesCountRead; i++) {
			String param = "seriesLabelFont_" + i;
			if (getParameter(param) != null) {
				parameters.put(param, getParameter(param));
			}
		}
		if (chartType.equals("bar") && parameters != null) {
			for (int p = 0; p < bar_parameters_all.length; p++) {
				String param = bar_parameters_all[p].toLowerCase();
				String value = getParameter(param);
				if (value != null && value.trim().length() > 0) {
					parameters.put(param, value);
				}
			}
		}
		// time_line and spline charts share the line parameters.
		boolean line_type = chartType.equals("line") ||
			chartType.equals("time_line") || chartType.equals("spline");
		if (line_type && parameters != null) {
			for (int p = 0; p < line_parameters_all.length; p++) {
				String param = line_parameters_all[p].toLowerCase();
				String value = getParameter(param);
				if (value != null && value.trim().length() > 0) {
					parameters.put(param, value);
				}
			}
			// sample highlight parameters
			if (getParameter("sampleHighlightImage") != null) {
				parameters.put("samplehighlightimage", getParameter("samplehighlightimage"));
			}
			for (int i = 0; i < seriesCountRead; i++) {
				String param = "sampleHighlightImage_" + i;
				if (getParameter(param) != null) {
					parameters.put(param.toLowerCase(), getParameter(param));
				}
			}
			for (int i = 0; i < seriesCountRead; i++) {
				for (int j = 0; j < sampleCountRead; j++) {
					String param = "sampleHighlightImage_" + i + "_" + j;
					if (getParameter(param) != null) {
						parameters.put(param.toLowerCase(), getParameter(param));
					}
				}
			}
			// Area parameters are tried for indexes 0 through 24.
			for (int i = 0; i < 25; i++) {
				String param = "area_" + i;
				if (getParameter(param) != null) {
					parameters.put(param.toLowerCase(), getParameter(param));
				}
			}
			if (chartType.equals("time_line") && parameters != null) {
				for (int p = 0; p < time_line_parameters_all.length; p++) {
					String param = time_line_parameters_all[p].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0) {
						parameters.put(param, value);
					}
				}

				// find the time plots in all series
				for (int i = 0; i < seriesCountRead; i++) {
					String param = "timeplots_" + i;
					String value = getParameter(param);
					if (value != null) {
						String[] plots = getStringValues(value, ",");
						for (int j = 0; j < plots.length; j++) {
							String[] plot = getStringValues(plots[j], "|");
							if (!timePlots.containsKey(plot[0])) {
								timePlots.put(plot[0], plot[0]);
							}
						}
						parameters.put(param, value);
					}
				}
				Enumeration e = timePlots.elements();
				while (e.hasMoreElements()) {
					String timeplot = (String) e.nextElement();
					String param = "url_" + timeplot;
					if (getParameter(param) != null) {
						parameters.put(param, getParameter(param));
					}
					param = "urltarget_" + timeplot;
					if (getParameter(param) != null) {
						parameters.put(param, getParameter(param));
					}
				}
				for (int serie = 0; serie < seriesCountRead; serie++) {
					e = timePlots.elements();
					while (e.hasMoreElements()) {
						String timeplot = (String) e.nextElement();
						String param = "url_" + serie + "_" + timeplot;
						if (getParameter(param) != null) {
							parameters.put(param, getParameter(param));
						}
						param = "urltarget_" + serie + "_" + timeplot;
						if (getParameter(param) != null) {
							parameters.put(param, getParameter(param));
						}
					}
				}
			}
		}
		if (chartType.equals("pie")) {
			if (parameters != null) {
				for (int p = 0; p < pie_parameters_all.length; p++) {
					String param = pie_parameters_all[p].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0) {
						parameters.put(param, value);
					}
				}
			}
			if (getParameter("detachedSlices") != null) {
				parameters.put("detachedslices", getParameter("detachedSlices"));
			}
			// Slice-indexed parameters cover one slice for a single-series pie; otherwise they
			// cover sampleCountRead slices.
			int pie_count = (seriesCountRead == 1 ? 1 : sampleCountRead);
			for (int i = 0; i < pie_count; i++) {
				String param = "detachedslices_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
			if (getParameter("insideLabelColor") != null) {
				parameters.put("insidelabelcolor", getParameter("insidelabelcolor"));
			}
			for (int i = 0; i < pie_count; i++) {
				String param = "insidelabelcolor_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
			if (getParameter("outsideLabelColor") != null) {
				parameters.put("outsidelabelcolor", getParameter("outsidelabelcolor"));
			}
			for (int i = 0; i < pie_count; i++) {
				String param = "outsidelabelcolor_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
			if (getParameter("pointingLabelColor") != null) {
				parameters.put("pointinglabelcolor", getParameter("pointinglabelcolor"));
			}
			for (int i = 0; i < pie_count; i++) {
				String param = "pointinglabelcolor_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
		}
		// For example, plots "1|2,3|4" with a comma labelDelimiter count 2 samples.
		if (chartType.equals("plotter")) {
			if (parameters != null) {
				for (int p = 0; p < plotter_parameters_all.length; p++) {
					String param = plotter_parameters_all[p].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0) {
						parameters.put(param, value);
						if (param.equalsIgnoreCase("plots")) {
							String[] values = getStringValues(value, labelDelimiter);
							sampleCountRead = Math.max((values != null ? values.length : 0), sampleCountRead);
						}
					}
				}
			}
			// plots_N is stored whenever it is present, even when blank, and its entry count also
			// raises sampleCountRead.
			for (int i = 0; i < seriesCountRead; i++) {
				String param = "plots_" + i;
				String value = getParameter(param);
				if (value != null) {
					parameters.put(param, value);
					if (param.startsWith("plots_")) {
						String[] values = getStringValues(value, labelDelimiter);
						sampleCountRead = Math.max((values != null ? values.length : 0), sampleCountRead);
					}
				}
				param = "plotSize_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
				param = "plotLabels_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
			for (int i = 0; i < seriesCountRead; i++) {
				String param = "XValueLabelPrefix_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
				param = "XValueLabelPostfix_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
				param = "YValueLabelPrefix_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
				param = "YValueLabelPostfix_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
			for (int i = 0; i < seriesCountRead; i++) {
				String param = "XValueLabelsOn_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
				param = "YValueLabelsOn_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
			for (int i = 0; i < seriesCountRead; i++) {
				String param = "XValueDecimalCount_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
				param = "YValueDecimalCount_" + i;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
			for (int i = 0; i < 100; i++) {
				String param = "legendimage_" + i;
				String image_name = getParameter(param);
				if (image_name != null) {
					parameters.put(param, image_name);
				}
			}
			for (int i = 0; i < seriesCountRead; i++) {
				String param = "plotimage_" + i;
				String image_name = getParameter(param);
				if (image_name != null) {
					parameters.put(param, image_name);
				}
			}
		}
		// Gauge values are read first without an index and then with _0 through _24 suffixes.
		if (chartType.equals("gauge")) {
			if (parameters != null) {
				for (int p = 0; p < gauge_parameters.length; p++) {
					String param = gauge_parameters[p].toLowerCase();
					String value = getParameter(param);
					if (value != null && value.trim().length() > 0) {
						parameters.put(param, value);
					}
				}
			}
			if (parameters != null) {
				for (int p = 0; p < gauge_parameters_n.length; p++) {
					String value = getParameter(gauge_parameters_n[p]);
					if (value != null && value.trim().length() > 0) {
						parameters.put(gauge_parameters_n[p], value);
					}
					for (int n = 0; n < 25; n++) {
						String param = gauge_parameters_n[p] + "_" + n;
						value = getParameter(param);
						if (value != null && value.trim().length() > 0) {
							parameters.put(param, value);
						}
					}
				}
			}
		}
		// URL parameters are read for every chart type.
		if (getParameter("url") != null) {
			parameters.put("url", getParameter("url"));
		}
		if (getParameter("urltarget") != null) {
			parameters.put("urltarget", getParameter("urltarget"));
		}
		// A url_N may refer to a series or to a sample, so both ranges are covered. For example, 3
		// series and 5 samples read url_0 through url_4.
		int url_count = Math.max(seriesCountRead, sampleCountRead);
		for (int i = 0; i < url_count; i++) {
			String param = "url_" + i;
			if (getParameter(param) != null) {
				parameters.put(param, getParameter(param));
			}
			param = "urltarget_" + i;
			if (getParameter(param) != null) {
				parameters.put(param, getParameter(param));
			}
			param = "url_x_" + i;
			if (getParameter(param) != null) {
				parameters.put(param, getParameter(param));
			}
		}
		for (int serie = 0; serie < seriesCountRead; serie++) {
			for (int sample = 0; sample < sampleCountRead; sample++) {
				String param = "url_" + serie + "_" + sample;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
				param = "urltarget_" + serie + "_" + sample;
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
		}
		if (getParameter("url_default") != null) {
			parameters.put("url_default", getParameter("url_default"));
		}
		if (getParameter("urltarget_default") != null) {
			parameters.put("urltarget_default", getParameter("urltarget_default"));
		}
		// Each range name is read bare (j = 0) and then with _1 through _25.
		for (int i = 0; i < parameters_range.length; i++) {
			for (int j = 0; j <= 25; j++) {
				String param = parameters_range[i];
				if (j > 0) {
					param += "_" + j;
				}
				if (getParameter(param) != null) {
					parameters.put(param, getParameter(param));
				}
			}
		}
	}

	/**
	 * Reads the resource line by line as name=value. Names are trimmed and lowercased, and values
	 * are trimmed. Lines without "=", or starting with it, are ignored, and a later line
	 * overwrites an earlier one. For example, "SampleValues = 1, 2" becomes samplevalues → "1, 2".
	 */
	public void loadURLParameters(String url, Hashtable parameters) {
		if (url == null || url.trim().length() == 0) return;
		if (parameters == null) return;

		URL data_url = createURL(url);
		if (data_url != null) {
			try {
				URLConnection connection = data_url.openConnection();
				// Caching is disabled so that periodic reloads see the current content.
				connection.setUseCaches(false);

				String contentType = connection.getContentType();
				String encoding = null;
				if (contentType != null) {
					// Everything after "charset=" is used, so "text/plain; charset=UTF-8" gives
					// "UTF-8". An unsupported name makes the reader constructor throw
					// UnsupportedEncodingException, which the IOException handler catches.
					int pos = contentType.indexOf("charset=");
					if (pos >= 0) {
						encoding = contentType.substring(pos + 8);
					}
				}
				InputStream url_in = connection.getInputStream();
				BufferedReader in;
				if (encoding != null) {
					in = new BufferedReader(new InputStreamReader(url_in, encoding));
				} else {
					in = new BufferedReader(new InputStreamReader(url_in));
				}
				String line;
				while ((line = in.readLine()) != null) {
					int equals = line.indexOf("=");
					if (equals > 0) {
						String name = line.substring(0, equals).trim().toLowerCase();
						String value = line.substring(equals + 1).trim();
						parameters.put(name, value);
					}
				}
				in.close();
				url_in.close();
			} catch (FileNotFoundException e) {
				System.out.println("Could not find resource: " + data_url.toExternalForm());
			} catch (IOException e) {
				System.out.println("Error reading from the URL resource: "
					+ data_url.toExternalForm());
			} catch (SecurityException e) {
				System.out.println("Security exception reading from the URL resource: "
					+ data_url.toExternalForm());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the applet level parameters found in the specified Hashtable.
	 * Keys are the parameter names and values are their string values.
	 */
	public void setParameters(Hashtable parameters) {
		// Only keys starting with one of the applet_parameters prefixes are applied here; the
		// first matching prefix wins.
		Enumeration keys = parameters.keys();
		while (keys.hasMoreElements()) {
			String param = (String) keys.nextElement();
			String value = (String) parameters.get(param);
			for (int i = 0; i < applet_parameters.length; i++) {
				if (param.startsWith(applet_parameters[i])) {
					setParameter(param, value);
					break;
				}
			}
		}
	}

	/**
	 * Sets the specified parameter. The parameter name is not case sensitive.
	 * The "chart" parameter switches the active chart type; parameters not
	 * handled by the applet itself are passed on to the data loader.
	 */
	public void setParameter(String name, String value) {
		if (name == null) {
			return;
		}
		// The cache size is re-read and re-applied on every setParameter call while the page
		// defines it.
		if (getParameter("labelAngleCacheSize") != null) {
			String cache_size = getParameter("labelAngleCacheSize");
			if (cache_size != null && cache_size.trim().length() > 0) {
				try {
					Renderer.setLabelAngleCacheSize(Integer.parseInt(cache_size));
				} catch (NumberFormatException e) {
					System.out.println("Invalid labelAngleCacheSize: " + cache_size);
				}
			}
		}
		// Names are compared in lowercase from here on.
		name = name.toLowerCase();
		if (name.equals("chart")) {
			// The switch runs only for a non-blank value that differs from chartType. The
			// comparison happens before lowercasing, so "Bar" while on "bar" still passes and then
			// becomes "bar".
			if (value != null && !value.equals(chartType) && value.trim().length() > 0) {
				value = value.trim().toLowerCase();
				Chart newChart = null;
				chartType = value;
				// time_line and spline use the extension loader, which supplies the line-type
				// chart. That chart becomes lineChart, gets the applet's listeners, and replaces
				// the contents of linePanel, or of the applet itself when double buffering is off.
				if (value.equals("line") || value.equals("time_line") || value.equals("spline")) {
					if (value.equals("time_line") || value.equals("spline")) {
						if (newChart != lineChart) {
							dataLoader = createDataLoaderExt();
							dataLoader.setChartType(chartType);
							if (!doubleBufferingOff) {
								theChart.getParent().setVisible(false);
							}
							theChart = chart = (Chart) dataLoader.setChart(theChart);
							lineChart = (LineChart) theChart;
							lineChart.addItemListener(this);
							lineChart.addMouseListener(this);
							lineChart.addMouseMotionListener(this);
							if (doubleBufferingOff) {
								removeAll();
								add(theChart);
								theChart.setVisible(true);
							} else {
								linePanel.removeAll();
								linePanel.add(theChart);
								linePanel.setVisible(true);
							}
						}
					}
					// The line-type chart is then made visible through the shared swap block
					// below.
					newChart = lineChart;
				} else if (value.equals("bar")) {
					chartType = "bar";
					newChart = barChart;
				} else if (value.equals("pie")) {
					chartType = "pie";
					newChart = pieChart;
				} else if (value.equals("plotter")) {
					dataLoader = createDataLoaderExt();
					chartType = "plotter";
					if (plotterChart == null) {
						plotterChart = dataLoader.createExtChart(chartType);
					}
					dataLoader.setChartType(chartType);
					dataLoader.setChart(plotterChart);
					plotterChart.addMouseListener(this);
					removeAll();
					if (doubleBufferingOff) {
						add(plotterChart);
						plotterChart.setSize(getSize().width, getSize().height);
					} else {
						NonFlickerPanel plotterPanel = new NonFlickerPanel(null);
						plotterPanel.add(plotterChart);
						add(plotterPanel);
						plotterPanel.setSize(getSize().width, getSize().height);
						plotterChart.setSize(getSize().width, getSize().height);
					}
					dataLoader.addChartItemListener(this);
				} else if (value.equals("gauge")) {
					dataLoader = createDataLoaderExt();
					try {
						Class loader_class = Class.forName("com.bridalix.chart.ext.GaugeChart");
						if (loader_class != null) {
							Object instance = loader_class.newInstance();
							if (instance instanceof Component) {
								gaugeChart = (Component) instance;
							} else {
								System.out.println("Could not create class com.bridalix.chart.ext.GaugeChart");
							}
						}
					} catch (ClassNotFoundException ex) {
						System.out.println("com.bridalix.chart.ext.GaugeChart class not found.");
					} catch (InstantiationException ex) {
						System.out.println("Could not instantiate com.bridalix.chart.ext.GaugeChart.");
						System.out.println(ex.getMessage());
					} catch (IllegalAccessException ex) {
						System.out.println("Could not instantiate com.bridalix.chart.ext.GaugeChart.");
						System.out.println(ex.getMessage());
					} catch (Throwable e) {
						System.out.println("Could not create com.bridalix.chart.ext.GaugeChart, we keep running anyway");
						System.out.println(e.getMessage());
					}
					chartType = "gauge";
					dataLoader.setChartType(chartType);
					dataLoader.setChart(gaugeChart);
					removeAll();
					if (doubleBufferingOff) {
						add(gaugeChart);
						gaugeChart.setSize(getSize().width, getSize().height);
					} else {
						NonFlickerPanel gaugePanel = new NonFlickerPanel(null);
						gaugePanel.add(gaugeChart);
						add(gaugePanel);
						gaugePanel.setSize(getSize().width, getSize().height);
						gaugeChart.setSize(getSize().width, getSize().height);
					}
					dataLoader.addChartItemListener(this);
				} else {
					System.out.println("invalid " + name + " " + value);
				}
				// The old chart is hidden and the new one shown, either on their panels or on the
				// components themselves, depending on how init placed them. doLayout then sizes
				// the new chart to the applet.
				if (newChart != null && newChart != theChart) {
					if (newChart.getParent() instanceof NonFlickerPanel) {
						newChart.getParent().setVisible(true);
						theChart.getParent().setVisible(false);
					} else {
						newChart.setVisible(true);
						theChart.setVisible(false);
					}
					chartType = value;
					theChart = newChart;
					chart = theChart;
					dataLoader.setChartType(chartType);
					dataLoader.setChart(theChart);
					doLayout();
				}
			}
			return;
		} else if (theChart == null) {
			throw new IllegalStateException("theChart has not been set");
		} else if (name.equals("width")) {
			if (value != null && value.trim().length() > 0) {
				try {
					int width = Integer.parseInt(value.trim());
					Component shown = shownChart();
					this.setSize(width, shown.getSize().height);
					shown.setSize(width, shown.getSize().height);
				} catch (NumberFormatException e) {
					System.out.println("Invalid width: " + value);
				}
			}
		} else if (name.equals("height")) {
			if (value != null && value.trim().length() > 0) {
				try {
					int height = Integer.parseInt(value.trim());
					Component shown = shownChart();
					this.setSize(shown.getSize().width, height);
					shown.setSize(shown.getSize().width, height);
				} catch (NumberFormatException e) {
					System.out.println("Invalid height: " + value);
				}
			}
		} else if (name.equals("automaticrefreshtime")) {
			try {
				if (value != null && value.trim().length() > 0) {
					automaticRefreshTime = Math.max(100, Integer.parseInt(value));
				} else {
					automaticRefreshTime = 1000 * 60 * 60;
				}
			} catch (NumberFormatException e) {
				System.out.println("Invalid automaticRefreshTime: " + value);
				automaticRefreshTime = 1000 * 60 * 60;
			}
		} else if (name.startsWith("urltarget")) {
			if (value != null && value.trim().length() > 0) {
				urlTargetList.put(name, value);
			} else {
				if (name.equals("urltarget")) {
					urlTargetList.put(name, "_self");
				} else {
					urlTargetList.remove(name);
				}
			}
		} else if (name.startsWith("url")) {
			if (value != null && value.trim().length() > 0) {
				if (value.trim().toLowerCase().startsWith("javascript:") ||
					name.trim().toLowerCase().equals("url_default")) {
					urlList.put(name, value);
				} else {
					URL url = createURL(value);
					if (url != null) {
						urlList.put(name, url);
					}
				}
			} else {
				urlList.remove(name);
			}
		} else if (name.equals("singleclickurlon")) {
			singleClickURLOn = ((value != null && value.trim().equalsIgnoreCase("true")) ? true : false);
		} else if (name.startsWith("legendimage_") || name.startsWith("plotimage")) {
			try {
				if (value != null && value.trim().length() > 0) {
					Image image = null;
					try {
						URL url = getDocumentBase();
						image = getImage(url, value);
					} catch (NullPointerException ex) {}
					dataLoader.setImage(name, image);
				}
			} catch (SecurityException e) {
				System.out.println("Security exception, could not load image: " + value);
			}
		} else if (name.equals("gridimage")) {
			try {
				if (value != null && value.trim().length() > 0) {
					Image image = null;
					try {
						URL url = getDocumentBase();
						image = getImage(url, value);
					} catch (NullPointerException ex) {}
					dataLoader.setImage("gridimage", image);
				}
			} catch (SecurityException e) {
				System.out.println("Security exception, could not load image: " + value);
			}
		} else if (name.startsWith("overlay")) {
			dataLoader.setParameter(name, value);
			ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader(name);
			int index = name.indexOf("_");
			if (index != -1 || overlayCharts.containsKey(name)) {
				return;
			}
			if (value != null) {
				value = value.trim().toLowerCase();
				ChartApplet overlay = null;
				if (value != null) {
					if (value.equals("bar") || value.equals("line") || value.equals("spline")
						|| value.equals("time_line") || value.equals("pie") || value.equals("plotter")) {
						overlay = new ChartApplet(value);
					} else {
						System.out.println("Invalid overlay: " + name + " " + value);
					}
				}
				if (overlay != null && overlayLoader != null) {
					overlay.setParentApplet(this);
					overlay.setParameterPrefix(name + "_");
					overlayCharts.put(name, overlay);
					overlay.setDataLoader(overlayLoader);
				}
			} else {
				overlayCharts.remove(name);
			}
		} else if (name.startsWith("samplehighlightimage")) {
			if (value != null && value.trim().length() > 0) {
				Image image = null;
				try {
					URL url = getDocumentBase();
					image = getImage(url, value);
				} catch (NullPointerException ex) {}
				if (image != null) {
					theChart.addImage(name, image);
					try {
						if (name.equals("samplehighlightimage")) {
							lineChart.setSampleHighlightImage(-1, -1, name);
						} else {
							if (name.indexOf('_', 21) == -1) {
								int serie = Integer.parseInt(name.substring(21));
								lineChart.setSampleHighlightImage(serie, -1, name);
							} else {
								int serie = Integer.parseInt(name.substring(21, name.indexOf('_', 21)));
								int sample = Integer.parseInt(name.substring(name.indexOf('_', 21)+1));
								lineChart.setSampleHighlightImage(serie, sample, name);
							}
						}
					} catch (NumberFormatException e) {
						System.out.println("Invalid index in insideLableColor_N parameter: " + name);
					}
				}
			}
		} else if (name.equalsIgnoreCase("data")) {
			dataURL = value;
		} else if (name.equalsIgnoreCase("dataInterval")) {
			if (value != null && value.trim().length() > 0) {
				try {
					StringTokenizer st = new StringTokenizer(value, ",");
					if (st.hasMoreTokens()) {
						dataInterval = Integer.parseInt(st.nextToken().trim());
					}
					if (st.hasMoreTokens()) {
						dataIntervalReset = st.nextToken().trim().equalsIgnoreCase("reset")
							? true
							: false;
					}
				} catch (NumberFormatException e) {
					System.out.println("Invalid " + name + " " + value);
				}
			}
		} else if (name.equalsIgnoreCase("exportURL")) {
			GenericChart labelled = chartType.equals("plotter") ? plotterChart : theChart;
			labelled.setLabel("export", "export", getSize().width - 40, getSize().height - 2);
			labelled.setLabelURL("export", value.trim());
			dataLoader.labelURLs.put("export", value.trim());
			dataLoader.labelURLTargets.put("export", "export_window");
        }
        else {
			// Every name without its own branch is applied by the data loader.
			dataLoader.setParameter(name, value);
        }
	}

	public static Color createColor(String color) {
		return ChartDataLoader.createColor(color);
	}

	public Font createFont(String value, String name, int type, int size) {
		return dataLoader.createFont(value, name, type, size);
	}

	/**
	 * Sets the parent applet. Overlay charts use the parent applet for their
	 * parameters, document base and applet context.
	 */
	public void setParentApplet(Applet parent) {
		if (parent == this) {
			parent = null;
		}
		parentApplet = parent;
	}

	public AppletContext getAppletContext() {
		if (parentApplet != null) {
			return parentApplet.getAppletContext();
		}
		return super.getAppletContext();
	}

	public URL getDocumentBase() {
		if (parentApplet != null) {
			return parentApplet.getDocumentBase();
		}
		return super.getDocumentBase();
	}

	/**
	 * Parses "javascript:name(args)" and calls the function through JSObject by reflection, so the
	 * class is needed only at run time. For example, "javascript:show('a,b',3);" gives the name
	 * "show" and arguments "a,b", "3", null. Quotes rejoin split commas, but the array is sized by
	 * the raw token count.
	 */
	public void callJavaScript(String javascript) {
		if (javascript == null || !javascript.trim().toLowerCase().startsWith("javascript:")) {
			return;
		}
		try {
			Class jsObjectClass = Class.forName("netscape.javascript.JSObject");
			Method method = jsObjectClass.getMethod("getWindow", Class.forName("java.applet.Applet"));
			Object jsObject = method.invoke(null, new Object[]{this});
			Method jsmethod = jsObjectClass.getMethod("call", new Class[]{"".getClass(), new Object[0].getClass()});
			// Text before the first "(" is the function name; without "(" the whole remainder is
			// the name and no arguments are passed.
			int index = javascript.indexOf(":");
			javascript = javascript.substring(index + 1);
			index = javascript.indexOf("(");
			String name;
			if (index >= 0) {
				name = javascript.substring(0, index);
				javascript = javascript.substring(index + 1);
			} else {
				name = "" + javascript;
				javascript = "";
			}
			// A trailing ");" or ")" is removed before splitting on commas.
			if (javascript.length() > 0 && javascript.endsWith(");")) {
				javascript = javascript.substring(0, javascript.length() - 2);
			} else if (javascript.length() > 0 && javascript.endsWith(")")) {
				javascript = javascript.substring(0, javascript.length() - 1);
			}
			StringTokenizer st = new StringTokenizer(javascript, ",");
			Object[] arguments = new Object[st.countTokens()];
			int count = 0;
			String token = null;
			boolean inside_quotes = false;
			while (st.hasMoreTokens()) {
				if (inside_quotes && token != null) {
					token += "," + st.nextToken();
				} else {
					token = st.nextToken();
				}
				// A token starting with a quote opens a quoted argument. Following tokens are
				// appended with their commas restored until one ends with a quote, and only then
				// is the joined text stored.
				if (token.startsWith("'") && !inside_quotes) {
					token = token.substring(1);
					inside_quotes = true;
				}
				if (token.endsWith("'")) {
					token = token.substring(0, token.length() - 1);
					inside_quotes = false;
				}
				if (!inside_quotes) {
					arguments[count++] = token;
				}
			}
			jsmethod.invoke(jsObject, new Object[]{name, arguments});
		} catch (ClassNotFoundException ex) {
			System.out.println("ERROR: javascript call failed, could not find required netscape.javascript.JSObject class");
		} catch (NoSuchMethodException ex) {
			System.out.println("ERROR: javascript call failed, could not find JSObject.getWindow() method");
		} catch (SecurityException ex) {
			System.out.println("ERROR. javascript call failed, security exception");
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			System.out.println("ERROR: javascript call failed");
			ex.getTargetException().printStackTrace();
		} catch (Throwable ex) {
			System.out.println("ERROR: javascript url's not supported by browser");
			ex.printStackTrace();
		}
	}

	/**
	 * The prefix is applied first. An overlay then asks its parent, so its own urlParameters are
	 * not consulted. A top-level applet reads its tag and then the data-resource values under the
	 * lowercased name. A NullPointerException from super.getParameter, as happens without an
	 * applet stub, is treated as "not set".
	 */
	public String getParameter(String parameter) {
		String value = null;
		if (parameter != null) {
			if (parameterPrefix != null && parameterPrefix.length() > 0) {
				parameter = parameterPrefix + parameter;
			}
			if (parentApplet != null) {
				value = parentApplet.getParameter(parameter);
			} else {
				try {
					value = super.getParameter(parameter);
				} catch (NullPointerException ex) {}
				if (value == null && urlParameters != null) {
					value = (String) urlParameters.get(parameter.toLowerCase());
				}
			}
		}
		return value;
	}

	public void setParameterPrefix(String prefix) {
		parameterPrefix = prefix;
	}

	public String getParameterPrefix() {
		return parameterPrefix;
	}

	/**
	 * Also names the background threads created in start.
	 */
	public String toString() {
		return theChart.toString();
	}

	/**
	 * Extract all double values out of the delimited string.
	 */
	protected Double[] getDoubleValues(String string) {
		return getDoubleValues(string, valueDelimiter);
	}

	/**
	 * Extract all double values out of the string, separated by the
	 * specified delimiter.
	 */
	protected static Double[] getDoubleValues(String string, String delimiter) {
		return ChartDataLoader.getDoubleValues(string, delimiter);
	}

	protected String[] getStringValues(String string) {
		return getStringValues(string, labelDelimiter);
	}

	/**
	 * Extract the string values contained in the string parameter, separated
	 * by the delimiter specified as second parameter.
	 */
	protected static String[] getStringValues(String string, String delimiter) {
		return Chart.getStringValues(string, delimiter);
	}

	public String createArrayString(int[] array) {
		return dataLoader.createArrayString(array);
	}

	protected Color[] getColorValues(String string) {
		return dataLoader.getColorValues(string);
	}

	private URL createURL(String urlString) {
		if (urlString == null) return null;
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			if (!urlString.trim().toLowerCase().startsWith("javascript:")) {
				URL documentBase = null;
				try {
					documentBase = getDocumentBase();
				} catch (NullPointerException ex) {
					System.out.println("Not an applet, could not create url: " + urlString);
				}
				String base = "";
				if (documentBase != null) {
					base = documentBase.toExternalForm();
				}
				int paramIndex = base.lastIndexOf("?");
				if (paramIndex > -1) base = base.substring(0, paramIndex); 
				if (urlString.startsWith("/")) {
					int index = base.indexOf("//");
					if (index >= 0) {
						index = base.indexOf("/", index + 2);
						if (index >= 0) {
							base = base.substring(0, index);
						}
					}
				} else if (!base.endsWith("/")) {
					base = base.substring(0, base.lastIndexOf("/") + 1);
				}
				if (base.startsWith("file:/\\")) {
					base = "file://" + base.substring(8); // cvt file:/\Docu... to file://Docu...
				}
				try {
					url = new URL(base + urlString);
				} catch (MalformedURLException m) {
					System.out.println("Invalid URL: " + base + urlString);
				}
			}
		}
		return url;
	}

	static String convertLineBreaks(String label) {
		return ChartDataLoader.convertLineBreaks(label);
	}

	/**
	 * Prints whichever component is on show, so plotter and gauge charts print as well.
	 */
	public void print(Graphics g) {
		shownChart().print(g);
	}

	/**
	 * Returns the chart on show: the plotter or the gauge for those types, otherwise theChart.
	 */
	private Component shownChart() {
		return chartType.equals("plotter") ? plotterChart : chartType.equals("gauge") ? gaugeChart : theChart;
	}

	/**
	 * Both the wrapping NonFlickerPanel, if any, and the chart itself are sized to the full
	 * applet.
	 */
	public void doLayout() {
		if (chartType.equals("plotter")) {
			if (plotterChart != null) {
				if (plotterChart.getParent() instanceof NonFlickerPanel) {
					plotterChart.getParent().setSize(getSize().width, getSize().height);
				}
				plotterChart.setSize(getSize().width, getSize().height);
			}
		} else if (chartType.equals("gauge")) {
			if (gaugeChart != null) {
				if (gaugeChart.getParent() instanceof NonFlickerPanel) {
					gaugeChart.getParent().setSize(getSize().width, getSize().height);
				}
				gaugeChart.setSize(getSize().width, getSize().height);
			}
		} else {
			if (theChart != null) {
				if (theChart.getParent() instanceof NonFlickerPanel) {
					theChart.getParent().setSize(getSize().width, getSize().height);
				}
				theChart.setSize(getSize().width, getSize().height);
			}
		}
	}

	/**
	 * The refresh thread starts whenever the interval is positive. The data thread starts only
	 * after a positive dataInterval has been set, which happens during init.
	 */
	public void start() {
		if ( automaticRefreshTime > 0 )	{
			refreshThread = new ChartAppletThread(this, THREAD_REFRESH,
			toString() + ".THREAD_REFRESH");
			refreshThread.start();
		}
		if (dataInterval > 0) {
			dataIntervalThread = new ChartAppletThread(this, THREAD_DATA_INTERVAL,
			toString() + ".THREAD_DATA_INTERVAL");
			dataIntervalThread.start();
		}
	}

	/**
	 * The field is cleared before the interrupt, so the loop's identity check fails even if the
	 * interrupt arrives outside a sleep.
	 */
	public void stop() {
		if (refreshThread != null) {
			Thread thisThread = refreshThread;
			refreshThread = null;
			thisThread.interrupt();
		}
		if (dataIntervalThread != null) {
			Thread thisThread = dataIntervalThread;
			dataIntervalThread = null;
			thisThread.interrupt();
		}
	}

	/**
	 * Only the panels created when double buffering is on are released.
	 */
	public void destroy() {
		if (barPanel != null) {
			barPanel.release();
		}
		if (linePanel != null) {
			linePanel.release();
		}
		if (piePanel != null) {
			piePanel.release();
		}
	}

	/**
	 * Repaints the active Chart object.
	 */
	private void refresh() {
		theChart.repaint();
	}

	/**
	 * Handles events from the chart. If a sample gets selected and a sample url is
	 * defined, the applet tries to open the corresponding url.
	 */
	public void itemStateChanged(ItemEvent e) {
		int series;
		int index;
		if (chartType.equals("plotter")) {
			int[] sample = (int[]) e.getItem();
			if (sample == null || sample.length < 2) {
				return;
			}
			series = sample[0];
			index = sample[1];
		} else {
			ChartSample sample = (ChartSample) e.getItem();
			if (sample == null) {
				return;
			}
			index = sample.getIndex();
			series = sample.getSeries();
		}
		Component chart = (Component) e.getSource();
		if (e.getStateChange() != ItemEvent.SELECTED || chart == null
			|| (series == -1 && index == -1)) {
			return;
		}

		// check if an url should be loaded
		long time = System.currentTimeMillis();
		boolean same_sample = index == lastSelectedSample
			&& series == lastSelectedSeries;
		boolean do_open = (singleClickURLOn) ? true : (same_sample
			&& time - lastSelectedTime < DOUBLE_CLICK_TIME);
		if (do_open) {
			ChartApplet source = this;
			// When the event comes from an overlay chart, the overlay's own url and target tables
			// and its own series count are used. That way its urls, read with its own parameter
			// prefix, are resolved in its own tables.
			if (!chartType.equals("plotter") && overlayCharts != null) {
				Enumeration overlays = overlayCharts.elements();
				while (overlays.hasMoreElements()) {
					ChartApplet overlay = (ChartApplet) overlays.nextElement();
					if (overlay != null && overlay.theChart == chart) {
						source = overlay;
						break;
					}
				}
			}
			// Target lookup goes from the exact urltarget_series_sample, to the series-level or
			// sample-level name depending on the series count, and finally to the general
			// "urltarget".
			Object url = source.getSampleURL(source.seriesCountRead, series, index);
			if (url != null && url instanceof URL) {
				String url_param = source.createURLParam("urltarget", series, index);
				String target = (String) source.urlTargetList.get(url_param);
				if (target == null) {
					if (source.seriesCountRead > 1) {
						url_param = source.createURLParam("urltarget", series, -1);
					} else {
						url_param = source.createURLParam("urltarget", -1, index);
					}
					target = (String) source.urlTargetList.get(url_param);
				}
				if (target == null) {
					target = (String) source.urlTargetList.get("urltarget");
				}
				try {
					AppletContext context = getAppletContext();
					if (context != null) {
						context.showDocument((URL) url, target);
						URLOpened = true;
					}
				} catch (NullPointerException ex) {
					System.out.println("Not an applet, could not open url " + url);
				}
			} else if (url != null && url instanceof String) {
				callJavaScript((String) url);
				URLOpened = true;
			}
		}
		// The selection is recorded whether or not a URL opened, so the next selection can be
		// compared with it.
		lastSelectedSample = index;
		lastSelectedSeries = series;
		lastSelectedTime = time;
	}

	public void mouseDragged(MouseEvent e) {}

	/**
	 * Does nothing unless at least one URL is configured. The graph bounds are widened left and
	 * shortened by the 3D depth, so the side face counts in 3D mode.
	 */
	public void mouseMoved(MouseEvent e) {
		if (urlList == null || urlList.size() == 0) {
			return;
		}
		Chart chart = (Chart) e.getSource();
		Point point = new Point(e.getX(), e.getY());
		ChartSample selection = chart.checkSelection(point);
		int seriesCount = chart.getSeriesCount();
		if (chart.getGraphBounds() == null) return;
		Rectangle graphBounds = new Rectangle(chart.getGraphBounds());
		if (chart.is3DModeOn()) {
			graphBounds.x -= chart.depth3dPoint.x;
			graphBounds.width += chart.depth3dPoint.x;
			graphBounds.height -= chart.depth3dPoint.y;
		}
		// With url_default set, the cursor becomes a hand over the graph (anywhere for a pie)
		// whenever the chart's pending cursor is the default. Otherwise the cursor is a hand only
		// over a sample with a URL or a label with a URL.
		if (urlList.get("url_default") != null
			&& (graphBounds.contains(point)
			|| chartType.equals("pie"))) {
			if (chart.new_cursor == Renderer.DEFAULT_CURSOR) {
				chart.setCursor(HAND_CURSOR);
			}
		} else if (graphBounds.contains(point)
			|| chartType.equals("pie") || point.y == -1) {
			Cursor cursor = Renderer.DEFAULT_CURSOR;
			if (selection != null) {
				Object url = getSampleURL(seriesCount, selection.getSeries(), selection.getIndex());
				if (url != null) {
					cursor = Renderer.HAND_CURSOR;
				}
			}
			String id = chart.getLabelAtPoint(point.x, point.y);
			if (id != null && chart.labelURLs.get(id) != null)	{
				cursor = HAND_CURSOR;
			}
			chart.setCursor(cursor);
		} else {
			// the mouse is outside the graph bounds
			chart.new_cursor = null;
		}
	}

	/**
	 * Opens the url of a clicked label, or the default chart url when a
	 * click occurs into the chart graph bounds.
	 */
	public void mouseClicked(MouseEvent e) {
		int xpos = e.getX();
		int ypos = e.getY();
		GenericChart chart = (GenericChart) e.getSource();
		Point point = new Point(xpos, ypos);
		// A label click takes that label's URL from the loader; background clicks are governed by
		// the conditions below.
		String id = chart.getLabelAtPoint(xpos, ypos);
		String adress = null;
		if (id != null) {
			adress = (String) dataLoader.labelURLs.get(id);
		} else {
			// A background click opens url_default only if this click opened no sample url. It also
			// requires a single-click mode or a second click within 350 ms of the previous one,
			// and the click must be inside the graph bounds, or anywhere on a pie chart.
			boolean do_open = !URLOpened;
			do_open &= (singleClickURLOn) ? true : (System.currentTimeMillis()
				- lastClickTime < DOUBLE_CLICK_TIME);
			do_open &= (chart.getGraphBounds().contains(point) // inside the graph bounds
				|| chartType.equals("pie")); // anywhere for pie charts
			if (do_open) {
				// open the default charts url
				adress = (String) urlList.get("url_default");
			}
		}
		if (adress != null) {
			if (adress.trim().toLowerCase().startsWith("javascript:")) {
				callJavaScript(adress);
			} else {
				String target;
				// The export label opens a window 20 pixels larger than the applet, for example
				// 420x320 for a 400x300 applet. It then sends every loaded parameter, plus the
				// chart type and the current width and height, as an encoded query string to the
				// export url.
				if (id != null && id.equals("export")) {
					int height = getSize().height + 20;
					int width = getSize().width + 20;
					String new_window = "javascript:open('','export_window',"
					+ "'height="+height+",width="+width+"');";
					callJavaScript(new_window);
					adress = adress + "?";
					parameters.put("chart", chartType);
					parameters.put("width", getSize().width + "");
					parameters.put("height", getSize().height + "");
					Enumeration keys = parameters.keys();
					while (keys.hasMoreElements()) {
						String param = (String) keys.nextElement();
						String value = (String) parameters.get(param);
						// escapes any illegal characters
						adress = adress + param + "=" + URLEncoder.encode(value) + "&";
					}
				}
				// Relative addresses resolve against the document base. The target comes from the
				// label's own target, or for background clicks from urltarget_default, and falls
				// back to the loader's "urltarget" entry.
				URL url = createURL(adress);
				if (id != null) {
					target = (String) dataLoader.labelURLTargets.get(id);
				} else {
					target = (String) urlTargetList.get("urltarget_default");
				}
				if (target == null) {
					target = (String) dataLoader.labelURLTargets.get("urltarget");
				}
				try {
					AppletContext context = getAppletContext();
					if (context != null) {
						context.showDocument(url, target);
					}
				} catch (NullPointerException ex) {
					System.out.println("Not an applet, could not open url " + url);
				}
			}
		}
		// The click time is recorded for the next double-click test, and URLOpened is cleared so
		// the next click starts fresh.
		lastClickTime = System.currentTimeMillis();
		URLOpened = false;
	}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	/**
	 * Returns an Object representing the sample URL of the specified sample. The
	 * type of the returned object is either an URL or a String object. A String
	 * object representing a Java Script function call or null. Example: returns
	 * the url defined in the url_N parameter where N is the index of the series
	 * that contains the specified sample, if such url has been defined.
	 */
	private Object getSampleURL(int seriesCount, int series, int sample) {
		if (urlList == null) {
			return null;
		}
		String url_param = createURLParam("url", series, sample);
		Object url = urlList.get(url_param);
		if (url == null) {
			if (seriesCount > 1) {
				url_param = createURLParam("url", series, -1);
				url = urlList.get(url_param);
				if (url == null) {
					url_param = createURLParam("url", -1, sample);
				}
			} else {
				url_param = createURLParam("url", -1, sample);
			}
			url = urlList.get(url_param);
		}
		if (url == null) {
			url = urlList.get(createURLParam("url", -1, -1));
		}
		return url;
	}

	/**
	 * A negative series adds "_x" only when the active chart has several series. A negative sample
	 * adds nothing. Time-line charts replace the sample index with the time label that
	 * TimeLineChart.createTimeLabelBySample, called by reflection, returns for that sample.
	 */
	private String createURLParam(String prefix, int serie, int sample) {
		String param = prefix;
		if (serie >= 0) {
			param += "_" + serie;
		} else if (theChart.getSeriesCount() > 1) {
			param += "_x";
		}
		if (sample >= 0) {
		if (chartType.equals("time_line")) {
				String timeplot = null;
				try {
					Class timeChartClass = Class.forName("com.bridalix.chart.ext.TimeLineChart");
					Class[] parameters = {int.class};
					Method method = timeChartClass.getMethod("createTimeLabelBySample", parameters);
					Object[] params = {new Integer(sample)};
					timeplot = (String) method.invoke(lineChart, params);
				} catch (ClassNotFoundException ex) {
					System.out.println(ex);
				} catch (NoSuchMethodException ex) {
					System.out.println(ex);
				} catch (IllegalAccessException ex) {
					System.out.println(ex);
				} catch (InvocationTargetException ex) {
					System.out.println(ex);
				}
				param += "_" + timeplot;
			} else {
				param += "_" + sample;
			}
		}
		return param;
	}


}
