/*
 * Extends the base chart data loader with four extra chart kinds, chosen by the inherited
 * chartType string: time line, spline, plotter and gauge. setChart creates or adopts the chart
 * object, and setParameters decides the order in which named parameters are applied. setParameter
 * lowercases each name and dispatches on exact names or prefixes to setters on the chart. setImage
 * registers images by name. setChart must run first: until the matching chart field is set,
 * setParameter returns at once and addChartItemListener would call through a null field.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartDataLoader;
import com.bridalix.chart.GenericChart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class ChartDataLoaderExt extends ChartDataLoader {

	/**
	 * Plotter parameter keys that setParameters takes out of the table and applies after every
	 * other key. They are lowercase because they are matched against the table's keys as given,
	 * before any lowercasing.
	 */
	private String[] parameters_range_last = new String[] {"xrangestep","yrangestep","rangeadjusteron_right","rangeadjusteron_bottom"};

	/**
	 * Set by setChart when chartType is "plotter", either from the component passed in or newly
	 * created; every plotter branch of setParameter and setImage writes through this field.
	 */
	protected PlotterChart plotterChart;
	/**
	 * Set by setChart when chartType is "gauge", taken only from the component passed in, so it
	 * stays null if that component was null and gauge parameters are then skipped.
	 */
	protected GaugeChart gaugeChart;

	/**
	 * Time line and spline always get a new chart stored in both theChart and lineChart, and the
	 * method falls through to return theChart. Plotter and gauge return their own field instead
	 * and leave theChart untouched. Any other chartType returns theChart as it already stands,
	 * without changing it.
	 */
	public Component setChart(Component chart) {
		if (chartType.equals("time_line")) {
			theChart = lineChart = new TimeLineChart();
		}
		else if (chartType.equals("spline")) {
			theChart = lineChart = new SplineChart();
		}
		else if (chartType.equals("plotter")) {
			// A plotter component passed in is reused through a cast; only when none is given is a
			// fresh PlotterChart built.
			if (chart != null)
				plotterChart = (PlotterChart)chart;
			else
				plotterChart = new PlotterChart();
			return plotterChart;
		}
		else if (chartType.equals("gauge")) {
			// Unlike the plotter branch, no gauge is created here: the passed component is cast as
			// is, so a null argument yields a null gaugeChart.
			gaugeChart = (GaugeChart)chart;
			return gaugeChart;
		}
		return theChart;
	}

	/**
	 * Only "plotter" yields a chart here; every other type name returns null.
	 */
	protected GenericChart createExtChart(String type) {
		if (type.equals("plotter"))
			return new PlotterChart();
		return null;
	}

	/**
	 * Hands the applet to the plotter's or gauge's addItemListener according to chartType; other
	 * chart types get no listener from this method. The field for the current type must already
	 * have been set by setChart.
	 */
	public void addChartItemListener(ChartApplet chartApplet) {
		if (chartType.equals("plotter"))
			plotterChart.addItemListener(chartApplet);
		else if (chartType.equals("gauge"))
			gaugeChart.addItemListener(chartApplet);
	}

	/**
	 * Applies a whole parameter table in an order that depends on chartType, because Hashtable
	 * enumeration gives no fixed order. A null table does nothing. The table passed in is changed:
	 * the time line branch removes and adds keys, and the plotter branch removes the range keys.
	 */
	public void setParameters(Hashtable parameters) {
		if (parameters != null) {
			// The time format, locale, time bounds, scale and auto label keys are set first and
			// then removed, so the later super.setParameters pass does not receive them.
			if (chartType.equals("time_line")) {

				// Handle these parameters first here.

				setParameter("timeFormatInputLocale",(String)parameters.get("timeformatinputlocale"));
				// Each get is made before its remove, so a missing key simply passes null to
				// setParameter, which ignores a null or blank value for these names.
				parameters.remove("timeformatinputlocale");

				setParameter("timeFormatInput",(String)parameters.get("timeformatinput"));
				parameters.remove("timeformatinput");

				setParameter("timeFormatOutLocale",(String)parameters.get("timeformatoutlocale"));
				parameters.remove("timeformatoutlocale");

				setParameter("timeFormatOut",(String)parameters.get("timeformatout"));
				parameters.remove("timeformatout");

				setParameter("lowerTime",(String)parameters.get("lowertime"));
				parameters.remove("lowertime");

				setParameter("upperTime",(String)parameters.get("uppertime"));
				parameters.remove("uppertime");

				setParameter("timeScale",(String)parameters.get("timescale"));
				parameters.remove("timescale");

				setParameter("autoTimeLabelsOn",(String)parameters.get("autotimelabelson"));
				parameters.remove("autotimelabelson");

				// Writes the current sample count of theChart back into the table as a string (for
				// example 12 becomes "12") before the base class reads it, so theChart must be
				// non-null here.
				parameters.put("samplecount",theChart.getSampleCount()+"");

				// Every key that was not removed above, including the added samplecount, goes
				// through the base class pass.
				super.setParameters(parameters);

				// Read again after the base pass; this key is not removed, so it is handled in
				// both passes.
				setParameter("defaultGridLinesOn",(String)parameters.get("defaultgridlineson"));

			}
			else if (chartType.equals("plotter")) {

	    	// Collects any present range step and range adjuster keys into their own table and
	    	// removes them from the main one, so the general loop below skips them.
	    	Hashtable range_parameters = new Hashtable();
		    for (int i=0; i<parameters_range_last.length;i++) {
		    	String param = parameters_range_last[i];
		    	if (parameters.containsKey(param)) {
			    	// Hashtable.remove returns the removed value, so this moves the entry in one
			    	// step.
			    	range_parameters.put(param,parameters.remove(param));
		    	}
		    }

		    // Handle seriesCount separately first.

		    if (parameters.containsKey("seriescount"))
		    	setParameter("seriesCount",(String)parameters.get("seriescount"));
		    // seriesCount is applied before the general loop because handlers such as seriesOn,
		    // plotStyle and seriesLabelColors loop over getSeriesCount. These two keys stay in the
		    // table, so the loop applies them a second time.
		    if (parameters.containsKey("plotsortingon"))
		    	setParameter("plotSortingOn",(String)parameters.get("plotsortingon"));

				// Every remaining key is applied in the table's own enumeration order, which is
				// not defined.
				Enumeration keys = parameters.keys();
				while (keys.hasMoreElements()) {
					String param = (String)keys.nextElement();
					String value = (String)parameters.get(param);
					setParameter(param,value);
				}

		    // The range keys held back earlier are applied last, after all other plotter settings.
		    keys = range_parameters.keys();
		    while (keys.hasMoreElements()) {
				String param = (String)keys.nextElement();
				String value = (String)range_parameters.get(param);
				setParameter(param,value);
		    }
			}
			else if (chartType.equals("spline")) {

				// Spline parameters are handled by the base class alone.
				super.setParameters(parameters);

			}
			else if (chartType.equals("gauge")) {

				// Gauge keys are applied one by one in enumeration order, with no key applied
				// before the others.
				Enumeration keys = parameters.keys();
				while (keys.hasMoreElements()) {
					String param = (String)keys.nextElement();
					String value = (String)parameters.get(param);
					setParameter(param,value);
				}

			}
		}
	}

	/**
	 * Dispatches one named value to the chart selected by chartType. Nothing happens when the name
	 * is null or the chart field for that type is still null.
	 */
	public void setParameter(String name, String value) {
		boolean not_valid = (chartType.equals("time_line") && theChart == null);
		not_valid |= (chartType.equals("spline") && theChart == null);
		not_valid |= (chartType.equals("plotter") && plotterChart == null);
		not_valid |= (chartType.equals("gauge") && gaugeChart == null);
		if (name == null || not_valid)
			return;

		// Lowercasing lets the equals tests below use lowercase literals and the equalsIgnoreCase
		// tests accept the camel-case names passed from setParameters, such as "timeFormatInput".
		name = name.toLowerCase();

		// Time line names are matched first; any name not listed here goes on to the base class
		// setParameter.
		if (chartType.equals("time_line") && lineChart != null) {

			// Blank or null format and bound values are ignored, so an earlier setting stays in
			// place.
			if (name.equalsIgnoreCase("timeFormatInput")) {
				if (value != null && value.trim().length() > 0)
					((TimeLineChart)theChart).setTimeFormatInput(value);
			}
			else if (name.equalsIgnoreCase("timeFormatInputLocale")) {
				if (value != null && value.length() > 0)
					((TimeLineChart)theChart).setTimeFormatInputLocale(value);
			}
			else if (name.equalsIgnoreCase("timeFormatOut")) {
				if (value != null && value.trim().length() > 0)
					((TimeLineChart)theChart).setTimeFormatOut(value);
			}
			else if (name.equalsIgnoreCase("timeFormatOutLocale")) {
				if (value != null && value.length() > 0)
					((TimeLineChart)theChart).setTimeFormatOutLocale(value);
			}
			else if (name.equalsIgnoreCase("lowerTime")) {
				if (value != null && value.trim().length() > 0)
					((TimeLineChart)theChart).setLowerTime(value);
			}
			else if (name.equalsIgnoreCase("upperTime")) {
				if (value != null && value.trim().length() > 0)
					((TimeLineChart)theChart).setUpperTime(value);
			}
			else if (name.equalsIgnoreCase("timeScale")) {
				// The scale is parsed as a double, so "3600" gives 3600.0; text that is not a
				// number prints a message and leaves the scale unchanged.
				if (value != null && value.trim().length() > 0) {
					try {
						double seconds = Double.valueOf(value).doubleValue();
						((TimeLineChart)theChart).setTimeScale(seconds);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid timeScale: "+value);
					}
				}
			}
			else if (name.equalsIgnoreCase("autoTimeLabelsOn")) {
				// value == null or length() == 0 means false in this case.
				boolean on = false;
				// Only a trimmed, case-insensitive "true" turns auto labels on; null, blank or any
				// other text turns them off.
				if (value != null && value.trim().length() > 0)
					on = value.trim().equalsIgnoreCase("true");
				((TimeLineChart)theChart).setAutoTimeLabelsOn(on);
			}
			else if (name.startsWith("timeplots")) {
				// Time plot must have x and y separated by bar.
				if (value != null && value.indexOf("|") > 0) {
					// "timeplots" goes to series 0. "timeplots_2" is cut after its tenth character
					// to give "2", so it goes to series 2. If that index cannot be parsed, -1 is
					// passed on.
					int series = -1;
					if (name.equals("timeplots"))
						series = 0;
					else {
						try {
							// timePlots series index follows the '_'.
							series = Integer.parseInt(name.substring(10));
						}
						catch (NumberFormatException e) {
							System.out.println("Invalid timePlot series index: "+name);
						}
					}
					// Each comma-separated entry is handed on whole; splitting x from y on the bar
					// is left to setTimePlots.
					String[] plots = getStringValues(value,",");
					((TimeLineChart)theChart).setTimePlots(series,plots);
				}
			}
			else if (name.equalsIgnoreCase("timeLabels")) {
				// Labels are split on commas and an empty value is still passed; only null skips
				// the call.
				if (value != null) {
					String[] labels = getStringValues(value,",");
					((TimeLineChart)theChart).setTimeLabels(labels);
				}
			}
			else if (name.equalsIgnoreCase("defaultGridLinesOn")) {
				// startsWith rather than equals, so any trimmed value beginning with "true" turns
				// the grid lines on and everything else turns them off.
				boolean on = false;
				if (value != null && value.trim().startsWith("true"))
					on = true;
				((TimeLineChart)theChart).setDefaultGridLinesOn(on);
			}
			else
				super.setParameter(name, value);

		}
		else if (chartType.equals("plotter") && plotterChart != null) {
			// Width and height each replace one dimension and keep the other from getSize, so
			// setting width 400 on a 300x200 chart gives 400x200.
			if (name.equals("width")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	int width = Integer.parseInt(value.trim());
			    	plotterChart.setSize(width,plotterChart.getSize().height);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid width: "+value);
					}
				}
			}
			else if (name.equals("height")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	int height = Integer.parseInt(value.trim());
		      	plotterChart.setSize(plotterChart.getSize().width,height);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid height: "+value);
					}
				}
			}
			else if (name.equals("seriescount")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	// The count is held at 1 or more, so "0" or "-3" both become 1. A blank value
			    	// also gives 1, while text that is not a number leaves the count unchanged.
			    	int series_count = Math.max(1,Integer.parseInt(value.trim()));
						plotterChart.setSeriesCount(series_count);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid seriesCount: "+value);
					}
				}
				else 
					plotterChart.setSeriesCount(1);
			}
			else if (name.equals("serieson")) {
				// Flags repeat over the series by modulo: with values true,false and three series,
				// the series get true, false, true. With no values, every series is switched on.
				boolean[] values = getBooleanValues(value);
				int seriesCount = plotterChart.getSeriesCount();
				for (int i=0; i<seriesCount; i++) {
					boolean on = true;
					if (values != null && values.length > 0)
						on = values[i%values.length];
					plotterChart.setSeriesOn(i,on);
				}
			}
			else if (name.equals("plotlabelson")) {
				// value == null or length() == 0 means false in this case.
				plotterChart.setPlotLabelsOn(value != null && value.equalsIgnoreCase("true"));
			}
			else if (name.equals("plotlabelstyle")) {
				// Style 3 is the fallback; only "floating" (4) and "below_and_floating" (5)
				// replace it.
				plotterChart.setPlotLabelStyle(3);
				if (value != null && value.trim().equalsIgnoreCase("floating"))
					plotterChart.setPlotLabelStyle(4);
				else if (value != null && value.trim().equalsIgnoreCase("below_and_floating"))
					plotterChart.setPlotLabelStyle(5);
			}
			else if (name.equals("plotlabelangle")) {
				// A blank angle resets to 0; the angle is stored under the parameter name itself.
				try {
					if (value != null && value.trim().length() > 0)
						plotterChart.setLabelAngle(name,Integer.parseInt(value));
					else
						plotterChart.setLabelAngle(name,0);
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid "+name+": "+value);
				}
			}
			else if (name.startsWith("plotlabels")) {
				// This prefix test comes after plotlabelson and plotlabelstyle, which also start
				// with "plotlabels" and would otherwise land here. "plotlabels_1" is cut after
				// eleven characters to give series 1.
				int serie = -1;
				// plotLabels series index follows the '_'.
				if (name.equalsIgnoreCase("plotlabels"))
					serie = 0;
				else {
					try {
						serie = Integer.parseInt(name.substring(11));
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid plots series index: "+name);
					}
				}
				if (value != null) {
					String[] plotLabels = getStringValues(value,",");
					if (plotLabels == null)
						return;
					plotterChart.setPlotLabels(serie,plotLabels);
				}
			}
			else if (name.equals("autolabelspacingon")) {
				plotterChart.setAutoLabelSpacingOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("plotstyle")) {
				// Like seriesOn, styles repeat by modulo over the series count, and with no values
				// every series gets style 0.
				int[] values = getStyleValues(value);
				int seriesCount = plotterChart.getSeriesCount();
				for (int i=0; i<seriesCount; i++) {
					int style = 0;
					if (values != null && values.length > 0)
						style = values[i%values.length];
					plotterChart.setPlotStyle(i,style);
				}
			}
			else if (name.startsWith("plotsize")) {
				// Plain "plotsize" keeps serie -1, and "plotsize_3" gives serie 3 after the
				// nine-character prefix is cut off.
				int serie = -1;
				if (name.startsWith("plotsize_")) {
					String serie_str = name.substring(9);
					if (serie_str != null) {
						try {
							serie = Integer.parseInt(serie_str);
						} catch (NumberFormatException e) { System.out.println("Invalid plotSize serie: "+name); }
					}
				}
				if (serie >= -1) {
					// One size goes to the int form of setPlotSize. Several, such as "4,6,8",
					// become an int array [4,6,8]; if one entry fails to parse, the array still
					// holds the values parsed so far and zeros after them.
					String[] sizes = getStringValues(value,",");
					if (sizes.length == 1) {
						try {
							int size = Integer.parseInt(sizes[0]);
							plotterChart.setPlotSize(serie,size);
						} catch (NumberFormatException e) { System.out.println("Invalid timePlot series index: "+name); }
					}
					else if (sizes.length > 1) {
						int[] plotSize = new int[sizes.length];
						try {
							for (int i=0; i<plotSize.length; i++)
								plotSize[i] = Integer.parseInt(sizes[i]);
						} catch (NumberFormatException e) { System.out.println("Invalid plotSize : "+name+" "+value); }
						plotterChart.setPlotSize(serie,plotSize);
					}
				}
			}
			else if (name.equals("plotsortingon")) {
				// A single flag with more than one series is applied through index -1; otherwise
				// each flag goes to its own series index. A blank value sends false through index
				// -1.
				if (value != null && value.trim().length() > 0) {
					boolean[] plotsorting_on = getBooleanValues(value);
					if (plotsorting_on.length == 1 && plotterChart.getSeriesCount() > 1)
						plotterChart.setPlotSortingOn(-1,plotsorting_on[0]);
					else {
						for (int i=0; i<plotsorting_on.length; i++)
							plotterChart.setPlotSortingOn(i,plotsorting_on[i]);
					}
				}
				else
					plotterChart.setPlotSortingOn(-1,false);
			}
			else if (name.startsWith("plots")) {
				// Reached only after plotsize, plotsortingon and plotstyle, which share the
				// "plots" prefix. "plots_4" is cut after six characters to give series 4.
				int serie = -1;
				// Plots series index follows the '_'.
				if (name.equalsIgnoreCase("plots"))
					serie = 0;
				else {
					try {
						serie = Integer.parseInt(name.substring(6));
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid plots series index: "+name);
					}
				}
				// Use '|' to separate plot XY coordinates.
				if (value != null && value.indexOf("|") > 0) {
					String[] plots_str = getStringValues(value,",");
					if (plots_str == null)
						return;
					// Parallel arrays, one slot per comma entry; slots that are not filled keep
					// the defaults 0, 0 and null.
					double[][] plots = new double[plots_str.length][2];
					int[] plotSize = new int[plots_str.length];
					String[] plotLabels = new String[plots_str.length];
					boolean is_labels_empty = true;
					for (int i=0; i<plots.length; i++) {
						String[] coords = getStringValues(plots_str[i],"|");
						try {
							// A bad x or y prints a message and leaves that point's unparsed
							// coordinates at 0, so the point is still kept.
							if (coords.length > 0 && coords[0] != null)
								plots[i][0] = Double.valueOf(coords[0].trim()).doubleValue();
							if (coords.length > 1 && coords[1] != null)
								plots[i][1] = Double.valueOf(coords[1].trim()).doubleValue();
						} catch (NumberFormatException e) {
							System.out.println("Invalid plot: "+plots_str[i]);
						}
						if (coords.length > 2 && coords[2] != null) {
							// A size that fails to parse is dropped silently and stays 0.
							try { plotSize[i] = Integer.parseInt(coords[2].trim()); } catch (NumberFormatException e) { };
						}
						if (coords.length > 3 && coords[3] != null) {
							plotLabels[i] = new String(convertLineBreaks(coords[3]));
							if (plotLabels[i] != null && !plotLabels[i].equals(""))
								is_labels_empty = false;
						}
					}
					// Labels are sent only when at least one entry has non-empty label text, so
					// points alone do not wipe labels set earlier.
					if (!is_labels_empty)
						plotterChart.setPlotLabels(serie,plotLabels);
					plotterChart.setPlots(serie,plots,plotSize);
				}
				else if (serie >= 0 && serie < plotterChart.getSeriesCount()) {
					plotterChart.setPlotLabels(serie,new String[0]);
					plotterChart.setPlots(serie,new double[0][0],new int[0]);
				}
			}
			else if (name.equals("linewidth")) {
				if (value != null && value.trim().length() > 0) {
					// Widths are read with valueDelimiter and truncated with intValue, so 2.7
					// gives 2. One width with several series goes through index -1, and a blank
					// value sets width 1 through -1.
					Double[] width = getDoubleValues(value,valueDelimiter);
					if (width.length == 1 && plotterChart.getSeriesCount() > 1)
						plotterChart.setLineWidth(-1,width[0].intValue());
					else {
						for (int i=0; i<width.length; i++)
							plotterChart.setLineWidth(i,width[i].intValue());
					}
				}
				else
					plotterChart.setLineWidth(-1,1);
			}
			else if (name.equals("connectedlineson")) {
				// Same single-versus-per-series rule as plotSortingOn; a blank value turns
				// connected lines off through index -1.
				if (value != null && value.trim().length() > 0) {
					boolean[] connected_on = getBooleanValues(value);
					if (connected_on.length == 1 && plotterChart.getSeriesCount() > 1)
						plotterChart.setConnectedLinesOn(-1,connected_on[0]);
					else {
						for (int i=0; i<connected_on.length; i++)
							plotterChart.setConnectedLinesOn(i,connected_on[i]);
					}
				}
				else
					plotterChart.setConnectedLinesOn(-1,false);
			}
			else if (name.equals("xaxison")) {
				// A null value leaves the axis unchanged; any other text except "true" turns it
				// off.
				if (value != null) plotterChart.setXAxisOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("yaxison")) {
				if (value != null) plotterChart.setYAxisOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("xaxiscolor")) {
				// The color text is passed to createColor without being trimmed.
				if (value != null) plotterChart.setXAxisColor(createColor(value));
			}
			else if (name.equals("yaxiscolor")) {
				if (value != null) plotterChart.setYAxisColor(createColor(value));
			}
			else if (name.equals("xupperrange")) {
				try {
					// Ranges are boxed Double values; blank text is ignored and text that is not a
					// number prints a message.
					if (value != null && value.trim().length() > 0) plotterChart.setXUpperRange(new Double(value.trim()));
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid range: "+value);
				}
			}
			else if (name.equals("xlowerrange")) {
				try {
					if (value != null && value.trim().length() > 0) plotterChart.setXLowerRange(new Double(value.trim()));
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid range: "+value);
				}
			}
			else if (name.equals("yupperrange")) {
				try {
					if (value != null && value.trim().length() > 0) plotterChart.setYUpperRange(new Double(value.trim()));
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid range: "+value);
				}
			}
			else if (name.equals("ylowerrange")) {
				try {
					if (value != null && value.trim().length() > 0) plotterChart.setYLowerRange(new Double(value.trim()));
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid range: "+value);
				}
			}
			else if (name.equals("xrangeinterval")) {
				try {
					if (value != null && value.trim().length() > 0) plotterChart.setXRangeInterval(new Double(value.trim()));
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid XRangeInterval: "+value);
				}
			}
			else if (name.equals("yrangeinterval")) {
				try {
					if (value != null && value.trim().length() > 0) plotterChart.setYRangeInterval(new Double(value.trim()));
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid YRangeInterval: "+value);
				}
			}
			else if (name.equals("xrangedecimalcount")) {
				// "auto" is passed as -1; blank leaves the count unchanged and text that is not a
				// number prints a message.
				if (value.equalsIgnoreCase("auto"))
					plotterChart.setXRangeDecimalCount(-1);
				else {
					try {
						if (value != null && value.trim().length() > 0)
							plotterChart.setXRangeDecimalCount(Integer.parseInt(value.trim()));
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid "+name+": "+value);
					}
				}
			}
			else if (name.equals("yrangedecimalcount")) {
				if (value.equalsIgnoreCase("auto"))
					plotterChart.setYRangeDecimalCount(-1);
				else {
					try {
						if (value != null && value.trim().length() > 0)
							plotterChart.setYRangeDecimalCount(Integer.parseInt(value.trim()));
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid "+name+": "+value);
					}
				}
			}
			else if (name.equals("rangeon")) {
				// Sides: 0 = left, 1 = right, 2 = top, 3 = bottom.
				plotterChart.setRangeOn(2,false);
				plotterChart.setRangeOn(0,false);
				plotterChart.setRangeOn(3,false);
				plotterChart.setRangeOn(1,false);
				if (value != null && value.trim().length() > 0) {
					StringTokenizer st = new StringTokenizer(value.trim(),",");
					while (st.hasMoreTokens()) {
						String side = ((String)st.nextElement()).trim();
						if (side.equals("top"))
							plotterChart.setRangeOn(2,true);
						else if (side.equals("left"))
							plotterChart.setRangeOn(0,true);
						else if (side.equals("bottom"))
							plotterChart.setRangeOn(3,true);
						else if (side.equals("right"))
							plotterChart.setRangeOn(1,true);
					}
				}
			}
			else if (name.equals("rangecolor")) {
				// Colors are taken by position in the order top, left, bottom, right (sides 2, 0,
				// 3, 1); fewer tokens leave the later sides unchanged.
				if (value != null && value.trim().length() > 0) {
					StringTokenizer st = new StringTokenizer(value.trim(),",");
					if (st.hasMoreTokens()) {
						Color color = createColor(((String)st.nextElement()).trim());
						plotterChart.setRangeColor(2,color);
					}
					if (st.hasMoreTokens()) {
						Color color = createColor(((String)st.nextElement()).trim());
						plotterChart.setRangeColor(0,color);
					}
					if (st.hasMoreTokens()) {
						Color color = createColor(((String)st.nextElement()).trim());
						plotterChart.setRangeColor(3,color);
					}
					if (st.hasMoreTokens()) {
						Color color = createColor(((String)st.nextElement()).trim());
						plotterChart.setRangeColor(1,color);
					}
				}
			}
			else if (name.startsWith("rangeaxislabel_")) {
				// The name itself, such as "rangeaxislabel_x", is the key; the
				// "rangeaxislabelangle_" names do not match this prefix because a letter follows
				// "rangeaxislabel" rather than an underscore.
				plotterChart.setLabel(name,convertLineBreaks(value));
			}
			else if (name.startsWith("rangeaxislabelangle_")) {
				try {
					if (value != null && value.trim().length() > 0)
						plotterChart.setLabelAngle(name,Integer.parseInt(value));
					else
						plotterChart.setLabelAngle(name,0);
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid "+name+": "+value);
				}
			}
			else if (name.equals("xvaluelineson")) {
				// A null value leaves the lines unchanged; otherwise only "true" turns them on.
				if (value != null) {
					boolean on = ( value.trim().equalsIgnoreCase("true") );
					plotterChart.setXValueLinesOn(on);
				}
			}
			else if (name.equals("yvaluelineson")) {
				if (value != null) {
					boolean on = ( value.trim().equalsIgnoreCase("true") );
					plotterChart.setYValueLinesOn(on);
				}
			}
			else if (name.equals("xvaluelinescolor")) {
				if (value != null)
					plotterChart.setXValueLinesColor(createColor(value));
			}
			else if (name.equals("yvaluelinescolor")) {
				if (value != null)
					plotterChart.setYValueLinesColor(createColor(value));
			}
			else if (name.equals("gridlines")) {
				// The grid lines are cleared first, so a null value or a null parse result leaves
				// none. Null entries in the parsed array become 0.0.
				plotterChart.setGridLines(null);
				if (value != null) {
					Double[] lines = getDoubleValues(value);
					if (lines != null) {
						double[] dLines = new double[lines.length];
						for (int i=0; i<lines.length; i++) {
							if (lines[i] != null)
								dLines[i] = lines[i].doubleValue();
						}
						plotterChart.setGridLines(dLines);
					}
				}
			}
			else if (name.equals("gridlinescolor")) {
				// Only the first parsed color is used; with none, the color stays null.
				plotterChart.setGridLinesColor(null);
				if (value != null && value.trim().length() > 0) {
					Color[] colors = getColorValues(value);
					if (colors != null && colors.length > 0 && colors[0] != null)
						plotterChart.setGridLinesColor(colors[0]);
				}
			}
			else if (name.equals("gridlinecolors")) {
				if (value != null && value.trim().length() > 0)
					plotterChart.setGridLineColors(getColorValues(value));
				else
					plotterChart.setGridLineColors(null);
			}
			else if (name.equals("xmaxvaluelinecount")) {
				// The count is parsed with no catch here, so text that is not a number throws out
				// of setParameter.
				if (value != null) plotterChart.setXMaxValueLineCount(Integer.parseInt(value.trim()));
			}
			else if (name.equals("ymaxvaluelinecount")) {
				if (value != null) plotterChart.setYMaxValueLineCount(Integer.parseInt(value.trim()));
			}
			else if (name.equals("xrangelabels")) {
				// Each comma entry reads x|label|color|lineOn, for example "5|Five" puts the label
				// "Five" at x 5.0. Entries without a bar are skipped, and an x that is not a
				// number prints a message.
				String[] str = getStringValues(value,",");
				for (int i=0; i<str.length; i++) {
					String[] labelParts = getStringValues(str[i],"|");
					if (labelParts.length > 1) {
						try {
							double x = Double.valueOf(labelParts[0]).doubleValue();
							if (labelParts.length > 1 && labelParts[1] != null)
								plotterChart.setXRangeLabel(x,convertLineBreaks(labelParts[1]));
							if (labelParts.length > 2 && labelParts[2] != null)
								plotterChart.setXRangeLabelColor(x,createColor(labelParts[2]));
							if (labelParts.length > 3 && labelParts[3] != null)
								plotterChart.setXRangeLabelLineOn(x,labelParts[3].trim().equalsIgnoreCase("true"));
						} catch (NumberFormatException e) {
							System.out.println("Invalid XRangeLabels value: "+str[i]);
						}
					}
				}
			}
			else if (name.equals("xrangelabelangle")) {
				try {
					if (value != null && value.trim().length() > 0)
						plotterChart.setLabelAngle(name,Integer.parseInt(value));
					else
						plotterChart.setLabelAngle(name,0);
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid XRangeLabelAngle: "+value);
				}
			}
			else if (name.startsWith("targetvalueline")) {
				// The earlier line for this parameter name is removed by passing its stored label
				// with a null color, even when the new value is empty.
				if (targets.containsKey(name)) {
					String id = (String)targets.remove(name);
					plotterChart.setTargetValueLine(id,0,null,0);
				}
				if (value != null && value.length() > 0) {
					// Tokens are label, target, color and style; missing ones default to target 0,
					// the y value lines color and style 3.
					StringTokenizer st = new StringTokenizer(value,labelDelimiter);
					String label = null;
					if (st.hasMoreElements())
						label = convertLineBreaks((String)st.nextElement());
					double target = 0;
					if (st.hasMoreElements()) {
						try {
							String s = (String)st.nextElement();
							target = (new Double(s.trim())).doubleValue();
		      	} catch (NumberFormatException e) {
							System.out.println("Invalid targetValueLine value: "+value);
						}
					}
					Color color = plotterChart.getYValueLinesColor();
					if (st.hasMoreElements()) {
						String s = (String)st.nextElement();
						color = createColor(s.trim());
						// A color that createColor cannot make falls back to the y value lines
						// color.
						if (color == null)
							color = plotterChart.getYValueLinesColor();
					}
					// Styles: 1 = label, 2 = value, 3 = label and value.
					int style = 3;
					if (st.hasMoreElements()) {
						String s = ((String)st.nextElement()).trim();
						if (s.equals("label"))
							style = 1;
						else if (s.equals("value"))
							style = 2;
						else
							style = 3;
					}
					// The line is registered, and its label remembered for later removal, only
					// when a label token was present.
					if (label != null) {
						targets.put(name,label);
						plotterChart.setTargetValueLine(label,target,color,style);
					}
				}
			}
			else if (name.equals("targetlabelsposition")) {
				if (value != null && value.trim().length() > 0) {
					// right and top both map to 1, left and bottom to 0; other words print a
					// message and keep the old position.
					value = value.toLowerCase();
					if (value.equals("right") || value.equals("top"))
						plotterChart.setTargetLabelsPosition(1);
					else if (value.equals("left") || value.equals("bottom"))
						plotterChart.setTargetLabelsPosition(0);
					else
						System.out.println("Invalid targetLabelsPosition: "+value);
				}
			}
			else if (name.equals("foreground")) {
				if (value != null && value.trim().length() > 0) {
					// Black is used both when the value is blank and when createColor returns
					// null.
					Color c = createColor(value);
					if (c != null)
						plotterChart.setForeground(c);
					else
						plotterChart.setForeground(Color.black);
				}
				else
					plotterChart.setForeground(Color.black);
			}
			else if (name.equals("background")) {
				if (value != null && value.trim().length() > 0) {
					// "first|second" sets the main background and a second background. A first
					// color that createColor cannot make falls back to RGB 231,221,231, and a
					// second one that fails is cleared to null.
					StringTokenizer st = new StringTokenizer(value.trim(),"|");
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							plotterChart.setBackground(c);
						else
							plotterChart.setBackground(new Color(231,221,231));   // Default background.
					}
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							plotterChart.setBackground2(c);
						else
							plotterChart.setBackground2(null);
					}
				}
				else {
					plotterChart.setBackground(new Color(231,221,231));  // Default background.
					plotterChart.setBackground2(null);
				}
			}
			else if (name.equals("chartforeground")) {
				// The plotter's fallback chart foreground is RGB 96,96,96, while the gauge branch
				// falls back to black.
				if (value != null && value.trim().length() > 0) {
					Color c = createColor(value);
					if (c != null)
						plotterChart.setChartForeground(c);
					else
						plotterChart.setChartForeground(new Color(96,96,96));		// Default foreground.
				}
				else
					plotterChart.setChartForeground(new Color(96,96,96));			// Default foreground.
			}
			else if (name.equals("chartbackground")) {
				if (value != null && value.trim().length() > 0) {
					StringTokenizer st = new StringTokenizer(value.trim(),"|");
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							plotterChart.setChartBackground(c);
						else
							plotterChart.setChartBackground(Color.white);			// Default background.
					}
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							plotterChart.setChartBackground2(c);
						else
							plotterChart.setChartBackground2(null);
					}
				}
				else {
					plotterChart.setChartBackground(Color.white);					// Default background.
					plotterChart.setChartBackground2(null);
				}
			}
			else if (name.equals("rangeadjusteron_right")) {
				// These two keys are held back by setParameters and applied after all others; a
				// blank value leaves the adjuster unchanged.
				if (value != null && value.trim().length() > 0)
					plotterChart.setRangeAdjusterOn(1,value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("rangeadjusteron_bottom")) {
				if (value != null && value.trim().length() > 0)
					plotterChart.setRangeAdjusterOn(3,value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("zoomon")) {
				plotterChart.setZoomOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("legendon")) {
				plotterChart.setLegendOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("legendposition")) {
				// Position is reset to 1 (right) first, so an unknown word keeps right. The
				// numbering 0 left, 1 right, 2 top, 3 bottom matches the range sides.
				plotterChart.setLegendPosition(1);
				if (value != null && value.trim().length() > 0) {
					value = value.toLowerCase();
					if (value.equals("right"))
						plotterChart.setLegendPosition(1);
					else if (value.equals("top"))
						plotterChart.setLegendPosition(2);
					else if (value.equals("bottom"))
						plotterChart.setLegendPosition(3);
					else if (value.equals("left"))
						plotterChart.setLegendPosition(0);
					else
						System.out.println("Invalid legendPosition: "+value);
				}
			}
			else if (name.equals("legendcolumns")) {
				if (value != null && value.trim().length() > 0) {
					try {
						int columns = Integer.parseInt(value.trim());
						plotterChart.setLegendColumns(columns);
			    } catch (NumberFormatException e) {
			    	System.out.println("Invalid legendColumns: "+value);
					}
				}
			}
			else if (name.equals("legendlabels")) {
				plotterChart.setLegendLabels(null);
				if (value != null && value.trim().length() > 0) {
					// Labels are split with labelDelimiter after line breaks are converted. The
					// single word "serieslabels" copies whatever series labels the chart holds at
					// that moment.
					String[] labels = getStringValues(convertLineBreaks(value),labelDelimiter);
					if (labels.length > 1)
						plotterChart.setLegendLabels(labels);
					else if (labels.length == 1 && labels[0] != null) {
						if (labels[0].trim().equalsIgnoreCase("serieslabels"))
							plotterChart.setLegendLabels(plotterChart.getSeriesLabels());
						else
							plotterChart.setLegendLabels(labels);
					}
				}
			}
			else if (name.equals("seriescolors")) {
				// A blank value clears the colors with null instead of leaving them unchanged.
				if (value != null && value.trim().length() > 0) {
					Color[] colors = getColorValues(value);
					plotterChart.setSeriesColors(colors);
				}
				else
					plotterChart.setSeriesColors(null);
			}
			else if (name.equals("legendcolors")) {
				if (value != null && value.trim().length() > 0) {
					Color[] colors = getColorValues(value);
					plotterChart.setLegendColors(colors);
				}
				else
					plotterChart.setLegendColors(null);
			}
			else if (name.startsWith("xvaluelabelson")) {
			  // The plain name applies to every series through -1. "xvaluelabelson_2" is cut after
			  // fifteen characters to give series 2, and is applied only if that series exists.
			  if (name.equals("xvaluelabelson"))
					plotterChart.setXValueLabelsOn(-1,(value != null && value.trim().equalsIgnoreCase("true")));
			  else if (name.startsWith("xvaluelabelson_")) {
			  	try {
						int serie = Integer.parseInt(name.substring(15));
						if (serie >= 0 && serie < plotterChart.getSeriesCount())
							plotterChart.setXValueLabelsOn(serie,(value != null && value.trim().equalsIgnoreCase("true")));
					} catch (NumberFormatException e) { System.out.println("Invalid "+name+" "+value); }
			  }
			}
			else if (name.startsWith("yvaluelabelson")) {
			  if (name.equals("yvaluelabelson"))
					plotterChart.setYValueLabelsOn(-1,(value != null && value.trim().equalsIgnoreCase("true")));
			  else if (name.startsWith("yvaluelabelson_")) {
			  	try {
						int serie = Integer.parseInt(name.substring(15));
						if (serie >= 0 && serie < plotterChart.getSeriesCount())
							plotterChart.setYValueLabelsOn(serie,(value != null && value.trim().equalsIgnoreCase("true")));
					} catch (NumberFormatException e) { System.out.println("Invalid "+name+" "+value); }
			  }
			}
			else if (name.startsWith("xvaluelabelprefix") || name.startsWith("xvaluelabelpostfix")) {
				// Prefix and postfix text is stored under the full parameter name, so per-series
				// variants keep separate keys.
				plotterChart.setLabel(name,convertLineBreaks(value));
			}
			else if (name.startsWith("yvaluelabelprefix") || name.startsWith("yvaluelabelpostfix")) {
				plotterChart.setLabel(name,convertLineBreaks(value));
			}
			else if (name.startsWith("xvaluedecimalcount")) {
			  try {
			    // For decimal counts, "auto" maps to -1 and a blank value to 0. The plain name
			    // targets -1, and "xvaluedecimalcount_1" is cut after nineteen characters to give
			    // series 1 when it exists. One catch covers both the index and the count.
			    if (name.equals("xvaluedecimalcount")) {
			    	if (value != null && value.trim().length() > 0) {
			    		if (value.equalsIgnoreCase("auto"))
								plotterChart.setXValueDecimalCount(-1,-1);
			    		else
			    			plotterChart.setXValueDecimalCount(-1,Integer.parseInt(value.trim()));
			    	}
			    	else
			    		plotterChart.setXValueDecimalCount(-1,0);
			    }
			    else if (name.startsWith("xvaluedecimalcount_")) {
			    	int serie = Integer.parseInt(name.substring(19));
			    	if (serie >= 0 && serie < plotterChart.getSeriesCount()) {
		    			if (value != null && value.trim().length() > 0) {
		    				if (value.equalsIgnoreCase("auto"))
		    					plotterChart.setXValueDecimalCount(serie,-1);
		    				else
		    					plotterChart.setXValueDecimalCount(serie,Integer.parseInt(value.trim()));
		    			}
		    			else
		    				plotterChart.setXValueDecimalCount(serie,0);
			    	}
			    }
				} catch (NumberFormatException e) { System.out.println("Invalid "+name+" "+value); }
			}
			else if (name.startsWith("yvaluedecimalcount")) {
			  try {
			    if (name.equals("yvaluedecimalcount")) {
			    	if (value != null && value.trim().length() > 0) {
			    		if (value.equalsIgnoreCase("auto"))
								plotterChart.setYValueDecimalCount(-1,-1);
			    		else
			    			plotterChart.setYValueDecimalCount(-1,Integer.parseInt(value.trim()));
			    	}
			    	else
			    		plotterChart.setYValueDecimalCount(-1,0);
			    }
			    else if (name.startsWith("yvaluedecimalcount_")) {
			    	int serie = Integer.parseInt(name.substring(19));
			    	if (serie >= 0 && serie < plotterChart.getSeriesCount()) {
		    			if (value != null && value.trim().length() > 0) {
		    				if (value.equalsIgnoreCase("auto"))
		    					plotterChart.setYValueDecimalCount(serie,-1);
		    				else
		    					plotterChart.setYValueDecimalCount(serie,Integer.parseInt(value.trim()));
		    			}
		    			else
		    				plotterChart.setYValueDecimalCount(serie,0);
			    	}
			    }
				} catch (NumberFormatException e) { System.out.println("Invalid "+name+" "+value); }
			}
			else if (name.equals("valuelabelstyle")) {
				// Style 0 is the fallback; "over" gives 1, "under" 2 and "floating" 4.
				plotterChart.setValueLabelStyle(0);
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase("over"))
						plotterChart.setValueLabelStyle(1);
					else if (value.trim().equalsIgnoreCase("under"))
						plotterChart.setValueLabelStyle(2);
					else if (value.trim().equalsIgnoreCase("floating"))
						plotterChart.setValueLabelStyle(4);
				}
			}
			else if (name.equals("serieslabels")) {
				// Labels are split on commas after line breaks are converted.
				plotterChart.setSeriesLabels(getStringValues(convertLineBreaks(value),","));
			}
			else if (name.equals("serieslabelson")) {
				plotterChart.setSeriesLabelsOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("serieslabelstyle")) {
				plotterChart.setSeriesLabelStyle(0);
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase("over"))
						plotterChart.setSeriesLabelStyle(1);
					else if (value.trim().equalsIgnoreCase("under"))
						plotterChart.setSeriesLabelStyle(2);
					else if (value.trim().equalsIgnoreCase("floating"))
						plotterChart.setSeriesLabelStyle(4);
				}
			}
			else if (name.equals("serieslabelcolors")) {
				// Colors go to series by position; series beyond the parsed colors, or all series
				// when none parse, get null.
				Color[] colors = getColorValues(value);
				int seriesCount = plotterChart.getSeriesCount();
				for (int i=0; i<seriesCount; i++) {
					if (colors != null && i < colors.length)
						plotterChart.setSeriesLabelColor(i,colors[i]);
					else
						plotterChart.setSeriesLabelColor(i,null);
				}
			}
			else if (name.startsWith("serieslabelfont")) {
				// Checked before the general "font" suffix case so these names get the Arial plain
				// 11 fallback instead of null.
				if (value != null && value.trim().length() > 0)
					plotterChart.setFont(name,createFont(value,"Arial",Font.PLAIN,11));
				else
					plotterChart.setFont(name,new Font("Arial",Font.PLAIN,11));
			}
			else if (name.equals("floatingonlegendoff")) {
				// Inverted: "true" turns the setting off, and anything else, including null, turns
				// it on.
				plotterChart.setFloatingOnLegendOn(value == null || !value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("charttitle") || name.equals("title")) {
				// The title is shown only when the raw value is non-empty.
				plotterChart.setTitle(convertLineBreaks(value));
				plotterChart.setTitleOn(value != null && value.length() > 0);
			}
			else if (name.equals("titlefont")) {
				if (value != null && value.trim().length() > 0)
					plotterChart.setFont("titleFont",createFont(value,"Dialog",Font.BOLD,14));
				else
					plotterChart.setFont("titleFont",new Font("Dialog",Font.BOLD,14));
			}
			else if (name.equals("font")) {
				// Only the bare "font" name sets the component's own font; the suffix branch below
				// stores named fonts and clears them with null.
				if (value != null && value.trim().length() > 0)  {
					plotterChart.setFont(createFont(value,"Arial",Font.PLAIN,11));
				}
				else
					plotterChart.setFont(new Font("Arial",Font.PLAIN,11));
			}
			else if (name.endsWith("font")) {
				if (value != null && value.trim().length() > 0) {
					plotterChart.setFont(name,createFont(value,"Arial",Font.PLAIN,11));
				}
				else
					plotterChart.setFont(name,null);
			}
			else if (name.equals("graphinsets")) {
				if (value != null && value.trim().length() > 0) {
					StringTokenizer st = new StringTokenizer(value.trim(),",");
	    		// -1 marks an inset that was not given: "5,10" sets top 5 and left 10 and leaves
	    		// bottom and right at -1. If any token is not a number, no insets are applied.
	    		int top = -1;
	    		int left = -1;
	    		int bottom = -1;
	    		int right = -1;
					try {
						if (st.hasMoreTokens())
							top = Integer.parseInt(((String)st.nextElement()).trim());
						if (st.hasMoreTokens())
							left = Integer.parseInt(((String)st.nextElement()).trim());
						if (st.hasMoreTokens())
							bottom = Integer.parseInt(((String)st.nextElement()).trim());
						if (st.hasMoreTokens())
							right = Integer.parseInt(((String)st.nextElement()).trim());
						plotterChart.setGraphInsets(top,left,bottom,right);
			    } catch (NumberFormatException e) {
			    	System.out.println("Invalid graphinsets: "+value);
					}
				}
				else
					plotterChart.setGraphInsets(-1,-1,-1,-1);
			}
			else if (name.equals("gridadjustmenton")) {
				// All four edges are reset first. "true" enables all four; otherwise only the
				// listed edges are enabled, using the same side numbers as rangeOn.
				plotterChart.setGridAdjustmentOn(2,false);
				plotterChart.setGridAdjustmentOn(1,false);
				plotterChart.setGridAdjustmentOn(3,false);
				plotterChart.setGridAdjustmentOn(0,false);
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase("true")) {
						plotterChart.setGridAdjustmentOn(2,true);
						plotterChart.setGridAdjustmentOn(1,true);
						plotterChart.setGridAdjustmentOn(3,true);
						plotterChart.setGridAdjustmentOn(0,true);
					}
					else {
						StringTokenizer st = new StringTokenizer(value,",");
						while (st.hasMoreTokens()) {
							String edge = st.nextToken().trim();
							if (edge.equalsIgnoreCase("top"))
								plotterChart.setGridAdjustmentOn(2,true);
							else if (edge.equalsIgnoreCase("right"))
								plotterChart.setGridAdjustmentOn(1,true);
							else if (edge.equalsIgnoreCase("bottom"))
								plotterChart.setGridAdjustmentOn(3,true);
							else if (edge.equalsIgnoreCase("left"))
								plotterChart.setGridAdjustmentOn(0,true);
						}
					}
				}
			}
	    	else if (name.equalsIgnoreCase("locale")) {
	    		if (value != null && value.length() > 0) {
	    			// Tokens are split on commas or spaces and uppercased. "en,us" gives EN/US,
	    			// "de,eu" gives DE/DE with variant EURO, and a single token such as "fr" is
	    			// used as both language and country.
	    			StringTokenizer st = new StringTokenizer(value,", ");
	    			String lang = st.nextToken();
	    			String country = lang;
	    			if (st.hasMoreElements())
	    				country = st.nextToken();
	    			if (plotterChart != null) {
	    				if (country.equalsIgnoreCase("eu"))
	    					plotterChart.setLocale(new Locale(lang.toUpperCase(), lang.toUpperCase(), "EURO"));
	    				else
	    					plotterChart.setLocale(new Locale(lang.toUpperCase(), country.toUpperCase()));
	    			}
	    		}
	    		else if (plotterChart != null)
	    			plotterChart.setLocale(null);
	    	}
			else if (name.equalsIgnoreCase("thousandsDelimeter") || name.equalsIgnoreCase("thousandsDelimiter")) {
				// Both spellings are accepted and the value is passed as given, null included; the
				// misspelled one also prints a notice.
				plotterChart.setThousandsDelimiter(value);
				if (name.equalsIgnoreCase("thousandsDelimeter")) {
					System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
				}
			}
			else if (name.startsWith("url")) {
				// A blank value removes the URL stored under this name.
				if (value != null && value.trim().length() > 0)
					plotterChart.addUrl(name,value);
				else 
					plotterChart.removeUrl(name);
			}
			else if (name.startsWith("label_")) {
				// Remove the previous label with this id.
				if (this.labels.containsKey(name)) {
					// A label previously set under this name is cleared before the new value is
					// parsed, so an empty value leaves no label.
					plotterChart.setLabel(name,null,0,0);
				}
				if (value != null && value.length() > 0) {
					// Tokens are text, x, y, sample and series. A coordinate containing a dot is
					// read as a double and any other as an int, so "Peak,10,20" gives int
					// coordinates and "Peak,0.5,0.25" gives double ones, if labelDelimiter is a
					// comma.
					StringTokenizer st = new StringTokenizer(value,labelDelimiter);
					String label = null;
					if (st.hasMoreElements())
						label = convertLineBreaks((String)st.nextElement());
					// X coordinate.
					int int_x = -1;
					double double_x = -1.0;
					if (st.hasMoreElements()) {
						try {
							String s = (String)st.nextElement();
							if (s.indexOf('.') == -1)
								int_x = (new Integer(s.trim())).intValue();
							else
								double_x = (new Double(s.trim())).doubleValue();
		      	} catch (NumberFormatException e) {
							System.out.println("Invalid "+name+" value: "+value);
						}
					}
					// Y coordinate.
					int int_y = -1;
					double double_y = -1.0;
					if (st.hasMoreElements()) {
						try {
							String s = (String)st.nextElement();
							if (s.indexOf('.') == -1)
								int_y = (new Integer(s.trim())).intValue();
							else
								double_y = (new Double(s.trim())).doubleValue();
		      	} catch (NumberFormatException e) {
							System.out.println("Invalid "+name+" value: "+value);
						}
					}
					// Sample index for position.
					int pointed_sample = -1;
					if (st.hasMoreElements()) {
						try {
							String s = (String)st.nextElement();
							pointed_sample = (new Integer(s.trim())).intValue();
		      	} catch (NumberFormatException e) {
							System.out.println("Invalid "+name+" value: "+value);
						}
					}
					// Serie index for position.
					int pointed_serie = -1;
					if (st.hasMoreElements()) {
						try {
							String s = (String)st.nextElement();
							pointed_serie = (new Integer(s.trim())).intValue();
		      	} catch (NumberFormatException e) {
							System.out.println("Invalid "+name+" value: "+value);
						}
					}
					// Both coordinates must be of the same kind, since -1 marks one that was not
					// given. The sample and series indexes tie the label to a data point only when
					// both are present.
					if (label != null) {
						labels.put(name,name);
						if (pointed_sample > -1 && pointed_serie > -1) {
							if (int_x != -1 && int_y != -1)
								plotterChart.setLabel(name,label,int_x,int_y,pointed_serie,pointed_sample);
							else if (double_x != -1.0 && double_y != -1.0)
								plotterChart.setLabel(name,label,double_x,double_y,pointed_serie,pointed_sample);
							else
								System.out.println("Invalid "+name+" value: "+value);
						}
						else if (int_x != -1 && int_y != -1)
				    	plotterChart.setLabel(name,label,int_x,int_y);
				    else if (double_x != -1.0 && double_y != -1.0)
					    plotterChart.setLabel(name,label,double_x,double_y);
						else
							System.out.println("Invalid "+name+" value: "+value);
					}
				}
			}
			else if (name.startsWith("labelposition_")) {
				if (value != null && value.length() > 0) {
					// "labelposition_3" becomes the id "label_3", the same key that "label_3"
					// uses.
					String id = "label"+name.substring(name.indexOf("_"));
					StringTokenizer st = new StringTokenizer(value,labelDelimiter);
					// X coordinate.
					int int_x = -1;
					double double_x = -1.0;
					if (st.hasMoreElements()) {
						try {
							String s = (String)st.nextElement();
							if (s.indexOf('.') == -1)
								int_x = (new Integer(s.trim())).intValue();
							else
								double_x = (new Double(s.trim())).doubleValue();
		      	} catch (NumberFormatException e) {
							System.out.println("Invalid "+name+" value: "+value);
						}
					}
					// Y coordinate.
					int int_y = -1;
					double double_y = -1.0;
					if (st.hasMoreElements()) {
						try {
							String s = (String)st.nextElement();
							if (s.indexOf('.') == -1)
								int_y = (new Integer(s.trim())).intValue();
							else
								double_y = (new Double(s.trim())).doubleValue();
		      	} catch (NumberFormatException e) {
							System.out.println("Invalid "+name+" value: "+value);
						}
					}
					// Moves an existing label; a mix of int and double coordinates prints a
					// message instead.
					if (int_x != -1 && int_y != -1)
			    	plotterChart.setLabelPosition(id,int_x,int_y);
			    else if (double_x != -1.0 && double_y != -1.0)
				    plotterChart.setLabelPosition(id,double_x,double_y);
					else
						System.out.println("Invalid "+name+" value: "+value);
				}
			}
			else if (name.startsWith("labelurl_")) {
				String id = "label"+name.substring(name.indexOf("_"));
				// Any stored URL is dropped first, so an empty value leaves the label with no URL.
				if (labelURLs.containsKey(id)) {
					labelURLs.remove(id);
					plotterChart.setLabelURL(id,null);
				}
				if (value != null && value.length() > 0) {
					labelURLs.put(id,value);
					plotterChart.setLabelURL(id,value);
				}
			}
			else if (name.startsWith("labelurltarget_")) {
				// Targets are kept only in the labelURLTargets table here; a blank value removes
				// the entry for this id.
				String id = "label"+name.substring(name.indexOf("_"));
				if (value != null && value.trim().length() > 0)
					labelURLTargets.put(id,value);
				else if (name.equals("labelurltarget"))
					labelURLTargets.put("urltarget","_self");
				else
					labelURLTargets.remove(id);
			}
			else if (name.startsWith("labelangle_")) {
				String id = "label"+name.substring(name.indexOf("_"));
				try {
		    	// The angle must be an integer; text that is not a number prints a message and
		    	// keeps the old angle.
		    	int angle = Integer.parseInt(value.trim());
	      	plotterChart.setLabelAngle(id,angle);
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid custom label angle: "+value);
				}
			}
			else if (name.startsWith("labelfont_")) {
				// The fallback font for custom labels is Dialog plain 11.
				String id = "label"+name.substring(name.indexOf("_"));
				if (value != null && value.trim().length() > 0)
					plotterChart.setFont(id,createFont(value,"Dialog",Font.PLAIN,11));
				else
					plotterChart.setFont(id,new Font("Dialog",Font.PLAIN,11));
			}
			else if (name.startsWith("labelcolor_")) {
				String id = "label"+name.substring(name.indexOf("_"));
				plotterChart.setLabelColor(id,createColor(value));
			}
			else if (name.equalsIgnoreCase("antialias")) {
				// Only "true" turns antialiasing on.
				plotterChart.setAntialiasingOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.startsWith("overlay")) {
				// Overlay names are refused with a message and change nothing.
				System.out.println("Overlays are not allowed for the PlotterChart");
			}
		}
		else if (chartType.equals("gauge") && gaugeChart != null) {
			// The index after the first underscore is parsed for every gauge name, so "pointer_2"
			// gives 2 and names without an underscore use 0. Branches such as pointer, sector and
			// border read it.
			int index = 0;
			if (name.indexOf("_") != -1) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_")+1));
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid index: "+name);
				}
			}
			if (name.equals("width")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	int width = Integer.parseInt(value.trim());
			    	gaugeChart.setSize(width,gaugeChart.getSize().height);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid width: "+value);
					}
				}
			}
			else if (name.equals("height")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	int height = Integer.parseInt(value.trim());
		      	gaugeChart.setSize(gaugeChart.getSize().width,height);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid height: "+value);
					}
				}
			}
			else if (name.equals("startangle")) {
				// Angles are parsed as integers; blank values are ignored.
				if (value != null && value.trim().length() > 0) {
					try {
			    	int angle = Integer.parseInt(value.trim());
		      	gaugeChart.setStartAngle(angle);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid start angle: "+value);
					}
				}
			}
			else if (name.equals("endangle")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	int angle = Integer.parseInt(value.trim());
		      	gaugeChart.setEndAngle(angle);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid end angle: "+value);
					}
				}
			}
			else if (name.equals("rangestartangle")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	int angle = Integer.parseInt(value.trim());
		      	gaugeChart.setRangeStartAngle(angle);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid range start angle: "+value);
					}
				}
			}
			else if (name.equals("rangeendangle")) {
				if (value != null && value.trim().length() > 0) {
					try {
			    	int angle = Integer.parseInt(value.trim());
		      	gaugeChart.setRangeEndAngle(angle);
					}
					catch (NumberFormatException e) {
						System.out.println("Invalid range end angle: "+value);
					}
				}
			}
			else if (name.equals("charttitle") || name.equals("title")) {
				// The title is shown only when the raw value is non-empty.
				gaugeChart.setTitle(convertLineBreaks(value));
				gaugeChart.setTitleOn(value != null && value.length() > 0);
			}
			else if (name.equals("font")) {
				// Unlike the plotter, a blank gauge font leaves the current font in place.
				if (value != null && value.trim().length() > 0)
					gaugeChart.setFont(createFont(value,"Arial",Font.PLAIN,11));
			}
			else if (name.endsWith("font")) {
				if (value != null && value.trim().length() > 0)
					gaugeChart.setFont(name,createFont(value,"Arial",Font.PLAIN,11));
				else
					gaugeChart.setFont(name,null);
			}
			else if (name.startsWith("rangelabelprefix") || name.startsWith("rangelabelpostfix")) {
				gaugeChart.setLabel(name,convertLineBreaks(value));
			}
			else if (name.equals("rangehighlight")) {
				if (value != null && value.trim().length() > 0) {
					Color c = createColor(value);
					gaugeChart.setRangeHighlight(c);
				}
			}
			else if (name.startsWith("rangelabelson")) {
			  // The plain name sets range 0; "rangelabelson_1" is cut after fourteen characters to
			  // give range 1.
			  if (name.equals("rangelabelson"))
					gaugeChart.setRangeLabelsOn(0,(value != null && value.trim().equalsIgnoreCase("true")));
			  else if (name.startsWith("rangelabelson_")) {
			  	try {
						int range = Integer.parseInt(name.substring(14));
						gaugeChart.setRangeLabelsOn(range,(value != null && value.trim().equalsIgnoreCase("true")));
					} catch (NumberFormatException e) { System.out.println("Invalid "+name+" "+value); }
			  }
			}
			else if (name.startsWith("floatinglabelson")) {
				gaugeChart.setFloatingLabelsOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.startsWith("rangelabelcolor")) {
				// The color is built before the name is checked; "rangelabelcolor_2" is cut after
				// sixteen characters to give range 2.
				Color c = createColor(value);
			  if (name.equals("rangelabelcolor"))
					gaugeChart.setRangeLabelColor(0,c);
			  else if (name.startsWith("rangelabelcolor_")) {
			  	try {
						int range = Integer.parseInt(name.substring(16));
						gaugeChart.setRangeLabelColor(range,c);
					} catch (NumberFormatException e) { System.out.println("Invalid "+name+" "+value); }
			  }
			}
			else if (name.equalsIgnoreCase("floatinglabelcolor")) {
				gaugeChart.setFloatingLabelColor(createColor(value));
			}
			else if (name.startsWith("rangelabelstyle")) {
				// inside maps to 0, outside to 1 and border to 2; other words leave the style
				// unchanged.
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase("inside"))
						gaugeChart.setRangeLabelStyle(0);
					else if (value.trim().equalsIgnoreCase("outside"))
						gaugeChart.setRangeLabelStyle(1);
					else if (value.trim().equalsIgnoreCase("border"))
						gaugeChart.setRangeLabelStyle(2);
				}
			}
			else if (name.startsWith("rangetickstyle")) {
				if (value != null && value.trim().length() > 0) {
					// round maps to 0, thick to 1, thin to 2 and diamond to 3.
					if (value.trim().equalsIgnoreCase("round"))
						gaugeChart.setRangeTickStyle(0);
					else if (value.trim().equalsIgnoreCase("diamond"))
						gaugeChart.setRangeTickStyle(3);
					else if (value.trim().equalsIgnoreCase("thin"))
						gaugeChart.setRangeTickStyle(2);
					else if (value.trim().equalsIgnoreCase("thick"))
						gaugeChart.setRangeTickStyle(1);
				}
			}
			else if (name.equals("rangeticksize")) {
				if (value != null && value.trim().length() > 0) {
					try {
						gaugeChart.setRangeTickSize(Integer.parseInt(value.trim()));
			    } catch (NumberFormatException e) { System.out.println("Invalid range tick size: "+value); }
				}
			}
			else if (name.startsWith("rangecolor")) {
				// Must come before the general "range" branch; "rangecolor_1" is cut after eleven
				// characters to give range 1.
				Color c = createColor(value);
			  if (name.equals("rangecolor"))
					gaugeChart.setRangeColor(0,c);
			  else if (name.startsWith("rangecolor_")) {
			  	try {
						int range = Integer.parseInt(name.substring(11));
				    gaugeChart.setRangeColor(range,c);
					} catch (NumberFormatException e) { System.out.println("Invalid "+name+" "+value); }
			  }
			}
			else if (name.startsWith("rangedecimalcount")) {
				// "auto" gives -1, and blank or text that is not a number gives 0, for the index
				// taken from the name.
				if (value.equalsIgnoreCase("auto"))
					gaugeChart.setRangeDecimalCount(index,-1);
				else {
			  	try {
						if (value != null && value.trim().length() > 0)
							gaugeChart.setRangeDecimalCount(index,Integer.parseInt(value.trim()));
						else
							gaugeChart.setRangeDecimalCount(index,0);
					} catch (NumberFormatException e) {
						System.out.println("Invalid "+name+": "+value);
						gaugeChart.setRangeDecimalCount(index,0);
					}
				}
			}
			else if (name.startsWith("rangeinterval")) {
				// rangeinterval and lowerrange are tested before the general "range" prefix, which
				// would otherwise take them.
				try {
					gaugeChart.setRangeInterval((new Double(value.trim())).doubleValue());
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid rangeInterval: "+value);
				}
			}
			else if (name.startsWith("lowerrange")) {
				try {
					gaugeChart.setLowerRange((new Double(value.trim())).doubleValue());
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid lower range: "+value);
				}
			}
			else if (name.startsWith("range")) {
				try {
					gaugeChart.setRange((new Double(value.trim())).doubleValue());
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid range: "+value);
				}
			}
			else if (name.startsWith("pointersize")) {
				// "size,color" sets the pointer size as a float and then an optional color for the
				// indexed pointer.
				StringTokenizer st = new StringTokenizer(value.trim(),",");
				if (st.hasMoreTokens()) {
		    	try {
		    		float size = (new Float(st.nextToken().trim())).floatValue();
		    		System.out.println(index+" "+size);
		      	gaugeChart.setPointerSize(index,size);
		      } catch (NumberFormatException e) {
			  		System.out.println("Invalid pointer size: "+value);
		      }
				}
				if (st.hasMoreTokens()) {
					Color color = createColor(((String)st.nextElement()).trim());
					gaugeChart.setPointerColor(index,color);
				}
			}
			else if (name.startsWith("pointerlabelson")) {
				gaugeChart.setPointerLabelsOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
	    else if (name.equalsIgnoreCase("pointerlabels")) {
	    	// Labels are cleared first, so a blank value leaves none.
	    	gaugeChart.setPointerLabels(null);
				if (value != null && value.trim().length() > 0) {
					String[] labels = getStringValues(convertLineBreaks(value),labelDelimiter);
					gaugeChart.setPointerLabels(labels);
				}
	    }
			else if (name.startsWith("pointercolor")) {
				gaugeChart.setPointerColor(index,createColor(value.trim()));
			}
			else if (name.startsWith("pointer")) {
				// Reached only after pointersize, pointerlabelson, pointerlabels and pointercolor.
				// "75,color" sets the pointer value 75.0 and then its color.
				StringTokenizer st = new StringTokenizer(value.trim(),",");
				if (st.hasMoreTokens()) {
		    	try {
		      	gaugeChart.setPointer(index,(new Double(st.nextToken().trim())).doubleValue());
		      } catch (NumberFormatException e) {
			  		System.out.println("Invalid pointer value: "+value);
		      }
				}
				if (st.hasMoreTokens()) {
					Color color = createColor(((String)st.nextElement()).trim());
					gaugeChart.setPointerColor(index,color);
				}
			}
			else if (name.startsWith("sectorhighlight")) {
				// "start,end,color": the highlight is set only when both numbers parse, while the
				// color token is applied whether or not they did.
				StringTokenizer st = new StringTokenizer(value.trim(),",");
				if (st.hasMoreTokens()) {
		    	try {
		    		double start = (new Double(st.nextToken().trim())).doubleValue();
				  	if (st.hasMoreTokens()) {
				  		double end = (new Double(st.nextToken().trim())).doubleValue();
				  		gaugeChart.setSectorHighlight(index,start,end);
				  	}
		      } catch (NumberFormatException e) {
			  		System.out.println("Invalid angles: "+value);
		      }
				}
				if (st.hasMoreTokens()) {
					Color color = createColor(((String)st.nextElement()).trim());
					gaugeChart.setSectorColor(index,color);
				}
			}
			else if (name.startsWith("sectorcolor")) {
				gaugeChart.setSectorColor(index,createColor(value.trim()));
			}
			else if (name.startsWith("bordercolor")) {
				gaugeChart.setBorderColor(index,createColor(value.trim()));
			}
			else if (name.startsWith("border")) {
				// "width,color,color2": a second color is optional and passed as null when absent.
				// bordercolor is matched earlier, so it never reaches this branch.
				StringTokenizer st = new StringTokenizer(value.trim(),",");
				if (st.hasMoreTokens()) {
		    	try {
		      	gaugeChart.setBorder(index,(new Integer(st.nextToken().trim())).intValue());
		      } catch (NumberFormatException e) {
			  		System.out.println("Invalid pointer value: "+value);
		      }
				}
				if (st.hasMoreTokens()) {
					Color color = createColor(((String)st.nextElement()).trim());
					Color color2 = null;
				  if (st.hasMoreTokens())
						color2 = createColor(((String)st.nextElement()).trim());
					gaugeChart.setBorderColor(index,color,color2);
				}
			}
			else if (name.startsWith("edgecolor")) {
				// A blank edge color leaves the current one in place.
				if (value != null && value.trim().length() > 0)
					gaugeChart.setEdgeColor(createColor(value));
			}
			else if (name.equals("foreground")) {
				if (value != null && value.trim().length() > 0) {
					Color c = createColor(value);
					if (c != null)
						gaugeChart.setForeground(c);
					else
						gaugeChart.setForeground(Color.black);
				}
				else
					gaugeChart.setForeground(Color.black);
			}
			else if (name.equals("background")) {
				// Same "first|second" scheme and RGB 231,221,231 fallback as the plotter
				// background.
				if (value != null && value.trim().length() > 0) {
					StringTokenizer st = new StringTokenizer(value.trim(),"|");
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							gaugeChart.setBackground(c);
						else
							gaugeChart.setBackground(new Color(231,221,231));   // Default background.
					}
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							gaugeChart.setBackground2(c);
						else
							gaugeChart.setBackground2(null);
					}
				}
				else {
					gaugeChart.setBackground(new Color(231,221,231));  // Default background.
					gaugeChart.setBackground2(null);
				}
			}
			else if (name.equals("chartforeground")) {
				if (value != null && value.trim().length() > 0) {
					Color c = createColor(value);
					if (c != null)
						gaugeChart.setChartForeground(c);
					else
						gaugeChart.setChartForeground(Color.black);
				}
				else
					gaugeChart.setChartForeground(Color.black);
			}
			else if (name.equals("chartbackground")) {
				if (value != null && value.trim().length() > 0) {
					StringTokenizer st = new StringTokenizer(value.trim(),"|");
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							gaugeChart.setChartBackground(c);
						else
							gaugeChart.setChartBackground(Color.white);
					}
					if (st.hasMoreTokens()) {
						Color c = createColor((String)st.nextElement());
						if (c != null)
							gaugeChart.setChartBackground2(c);
						else
							gaugeChart.setChartBackground2(null);
					}
				}
				else {
					gaugeChart.setChartBackground(Color.white);
					gaugeChart.setChartBackground2(null);
				}
			}
			else if (name.equalsIgnoreCase("gaugealignment")) {
				// center maps to 0, top 1, bottom 2, right 3 and left 4; other words leave the
				// alignment unchanged.
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase("center"))
						gaugeChart.setGaugeAlignment(0);
					else if (value.trim().equalsIgnoreCase("top"))
						gaugeChart.setGaugeAlignment(1);
					else if (value.trim().equalsIgnoreCase("bottom"))
						gaugeChart.setGaugeAlignment(2);
					else if (value.trim().equalsIgnoreCase("left"))
						gaugeChart.setGaugeAlignment(4);
					else if (value.trim().equalsIgnoreCase("right"))
						gaugeChart.setGaugeAlignment(3);
				}
			}
			else if (name.equals("legendon")) {
				gaugeChart.setLegendOn(value != null && value.trim().equalsIgnoreCase("true"));
			}
			else if (name.equals("legendposition")) {
				// Reset to 1 (right) first, so an unknown word keeps right.
				gaugeChart.setLegendPosition(1);
				if (value != null && value.trim().length() > 0) {
					value = value.toLowerCase();
					if (value.equals("right"))
						gaugeChart.setLegendPosition(1);
					else if (value.equals("top"))
						gaugeChart.setLegendPosition(2);
					else if (value.equals("bottom"))
						gaugeChart.setLegendPosition(3);
					else if (value.equals("left"))
						gaugeChart.setLegendPosition(0);
					else
						System.out.println("Invalid legendPosition: "+value);
				}
			}
			else if (name.equals("legendcolumns")) {
				if (value != null && value.trim().length() > 0) {
					try {
						int columns = Integer.parseInt(value.trim());
						gaugeChart.setLegendColumns(columns);
			    } catch (NumberFormatException e) {
			    	System.out.println("Invalid legendColumns: "+value);
					}
				}
			}
	    else if (name.equals("legendlabels")) {
	    	gaugeChart.setLegendLabels(null);
				if (value != null && value.trim().length() > 0) {
					String[] labels = getStringValues(convertLineBreaks(value),labelDelimiter);
					gaugeChart.setLegendLabels(labels);
				}
	    }
			else if (name.equals("legendcolors")) {
				if (value != null && value.trim().length() > 0) {
					Color[] colors = getColorValues(value);
					gaugeChart.setLegendColors(colors);
				}
				else
					gaugeChart.setLegendColors(null);
			}
			else if (name.equals("legendreverseon")) {
				// The raw value is compared without trimming, so "true " with a trailing space
				// turns reversing off.
				gaugeChart.setLegendReverseOn(value != null && value.equalsIgnoreCase("true"));
			}
		}
		else if (chartType.equals("spline") && theChart != null) {

			// Spline names are all handled by the base class.
			super.setParameter(name, value);

		}
	}


	// Used for plotter and gauge.
  protected void setImage(String name, Image image) {
		// For a plotter, any non-null image is added under its own name, and that name is then set
		// as the grid, legend or plot image. A null image clears the grid image, an indexed legend
		// image or an indexed plot image.
		if (chartType.equals("plotter")) {
		  if (image != null)
	      plotterChart.addImage(name,image);
	    if (name.equalsIgnoreCase("gridimage")) {
	    	if (image != null)
				  plotterChart.setGridImage("gridimage");
				else
					plotterChart.setGridImage(null);
	    }
	    else if (name.startsWith("legendimage_")) {
				// LegendImage index follows the '_'.
				try {
					// "legendimage_3" gives index 3; an index that is not a number prints a
					// message.
					int index = Integer.parseInt(name.substring(name.indexOf("_")+1));
					if (image != null)
						plotterChart.setLegendImage(index,name);
					else
						plotterChart.setLegendImage(index,null);
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid legend index: "+name);
				}
	    }
	    else if (name.equals("plotimage")) {
	    	// The plain "plotimage" name applies to every series through -1 and is only set, never
	    	// cleared.
	    	if (image != null)
	    		plotterChart.setPlotImage(-1,name);
	    }
	    else if (name.startsWith("plotimage_")) {
				// PlotImage index follows the '_'.
				try {
					int index = Integer.parseInt(name.substring(name.indexOf("_")+1));
					if (image != null)
						plotterChart.setPlotImage(index,name);
					else
						plotterChart.setPlotImage(index,null);
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid series index: "+name);
				}
	    }
		}
		else if (chartType.equals("gauge")) {
			// The gauge has legend images but no grid image.
			if (gaugeChart != null && name.startsWith("legendimage_")) {
				try {
					// The index is parsed before the image is added, so a bad index adds nothing;
					// a null image clears the legend slot.
					int index = Integer.parseInt(name.substring(name.indexOf("_")+1));
					gaugeChart.addImage(name,image);
					gaugeChart.setLegendImage(index,image != null ? name : null);
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid legend index: "+name);
				}
			}
		}
		else
			super.setImage(name,image);
  }

}
