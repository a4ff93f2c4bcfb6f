/*
 * Turns a table of named string parameters into setter calls on a chart component and on the
 * chart's bar, line or pie view. setChart must come after setChartType and before any parameter,
 * because setParameter throws when theChart is unset and the typed branches need the matching view
 * bound. setParameters fixes the order of work. Overlays, series count, chart background, sample
 * count, delimiters and cross-read labels go first. All other keys follow in hashtable order, and
 * range keys are held back and applied last for ranges the chart reports as on. Overlay keys build
 * nested loaders that receive their own suffixed parameters. Static and instance helpers parse
 * delimited lists, colors, fonts and escaped text.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class ChartDataLoader {

	// range parameters that are applied after all other parameters
	private String[] parameters_range_last = new String[] {
			"rangestep", "range", "lowerrange", "rangeadjusteron",
			"currentrange", "currentlowerrange" };

	/**
	 * Bar view of theChart; setChart binds it only when chartType is "bar", and overlay creation
	 * assigns it directly, and the bar branch of setParameter runs only when it is non-null.
	 */
	protected BarChart barChart;

	/**
	 * Line view of theChart; used by the line branch of setParameter and by setImage for
	 * samplehighlightimage keys.
	 */
	protected LineChart lineChart;

	/**
	 * Becomes true once a samplecount parameter parses; after that, samplevalues lists no longer
	 * enlarge the chart's sample count.
	 */
	private boolean sampleCountSet;

	/**
	 * Step per range index, with -1 meaning no step given; the 25 slots match the bare name plus
	 * suffixes _1 to _24 that setParameters scans.
	 */
	private double[] rangeStep;

	/**
	 * Pie view of theChart, bound by setChart when chartType is "pie" and read by the pie branch
	 * of setParameter.
	 */
	protected PieChart pieChart;

	/**
	 * Splits label lists, targetvalueline entries, label_ entries and area entries; replaced by
	 * the labeldelimiter parameter.
	 */
	protected String labelDelimiter = ",";

	/**
	 * Splits numeric lists such as samplevalues, gridlines and linewidth; replaced by the
	 * valuedelimiter parameter.
	 */
	protected String valueDelimiter = ",";

	/**
	 * Chart every setParameter call writes to; a null here makes setParameter throw
	 * IllegalStateException.
	 */
	protected Chart theChart;

	/**
	 * Chooses which typed view setChart binds and which typed branch of setParameter runs; also
	 * picks default label styles for pie charts.
	 */
	protected String chartType;

	/**
	 * Maps a targetvalueline parameter name to the label it registered, so setting the same
	 * parameter again first removes the old line by that label.
	 */
	protected Hashtable targets;

	/**
	 * Records which label_ parameters have placed a label, so a repeated one is removed from the
	 * chart before being redrawn.
	 */
	protected Hashtable labels;

	/**
	 * URL per custom label id of the form "label_N", so a new URL first clears the old one on the
	 * chart.
	 */
	protected Hashtable labelURLs;

	/**
	 * URL target per custom label id, plus the default entry "urltarget" set to "_self" by init
	 * and reset.
	 */
	protected Hashtable labelURLTargets;

	/**
	 * Nested loaders keyed by the lowercased overlay parameter name, such as "overlay" or
	 * "overlay1".
	 */
	Hashtable overlayDataLoaders;

	public ChartDataLoader() {
		// Builds all the maps and the range-step table, so a loader can take parameters as soon as
		// setChart has run.
		init();
	}

	/**
	 * Has an empty body, so registering a listener here does nothing.
	 */
	public void addChartItemListener(ChartApplet chartApplet) {
	}

	/**
	 * Allocates fresh state; calling it again discards targets, labels, URL maps, overlays and
	 * every range step.
	 */
	public void init() {

		// Fills all 25 range-step slots with -1, the marker the range branches test before using a
		// step.
		rangeStep = new double[25];
		for (int i = 0; i < 25; i++) {
			rangeStep[i] = -1;
		}
		targets = new Hashtable();
		labels = new Hashtable();
		labelURLs = new Hashtable();
		labelURLTargets = new Hashtable();
		// Default target for label URLs that name no target of their own.
		labelURLTargets.put("urltarget", "_self");
		overlayDataLoaders = new Hashtable();
	}

	/**
	 * Clears label URLs, URL targets and overlay loaders while keeping range steps, targets and
	 * labels, then restores the default URL target.
	 */
	public void reset() {
		labelURLs.clear();
		labelURLTargets.clear();
		labelURLTargets.put("urltarget", "_self");
		overlayDataLoaders.clear();
	}

	/**
	 * Must be called before setChart, which reads this type to decide which typed view to bind.
	 */
	public void setChartType(String type) {
		chartType = type;
	}

	public String getChartType() {
		return chartType;
	}

	/**
	 * Casts the component to Chart and, by chartType, to the matching typed view, so a component
	 * of the wrong class throws ClassCastException. Types other than line, pie and bar bind only
	 * theChart. A null component leaves theChart null.
	 */
	public Component setChart(Component chart) {
		theChart = (Chart) chart;
		if (chartType != null && chartType.equals("line")) {
			lineChart = (LineChart) chart;

		} else {
			if (chartType != null && chartType.equals("pie")) {
				pieChart = (PieChart) chart;

			} else {
				if (chartType != null && chartType.equals("bar")) {
					barChart = (BarChart) chart;

				}
			}
		}
		// Hands back the same component it received, which lets overlay code take the chart from
		// this call.
		return chart;

	}

	public Chart getChart() {
		return theChart;
	}

	/**
	 * Returns null in this class.
	 */
	protected GenericChart createExtChart(String type) {
		return null;
	}

	/**
	 * Looks up by the lowercased overlay parameter name, so "overlay1" finds the loader made for
	 * that key; returns null when there is none.
	 */
	public ChartDataLoader getOverlayDataLoader(String name) {
		return (ChartDataLoader) overlayDataLoaders.get(name);
	}

	/**
	 * Applies a whole parameter table in an order that lets later keys read what earlier ones set.
	 * The table is changed: valuedelimiter, labeldelimiter and every range key are removed, and
	 * the range keys actually applied, samplecount and seriescount are put back. A null table does
	 * nothing.
	 */
	public void setParameters(Hashtable parameters) {

		if (parameters == null) {
			return;
		}

		// The chart key goes first, ahead of everything that configures it.
		if (parameters.get("chart") != null) {
			setParameter("chart", (String) parameters.get("chart"));
		}

		// Overlay declarations run before any overlay-suffixed keys so those keys find their
		// loader; setParameter lowercases names, so the mixed-case seriesCount spelling reaches
		// the same branch.
		if (parameters.get("overlay") != null) {
			setParameter("overlay", (String) parameters.get("overlay"));
		}

		if (parameters.get("overlay_seriescount") != null) {
			setParameter("overlay_seriesCount", (String) parameters
					.get("overlay_seriescount"));
		}

		if (parameters.get("overlay" + 0) != null) {
			setParameter("overlay" + 0, (String) parameters.get("overlay" + 0));
		}

		if (parameters.get("overlay" + 0 + "_seriescount") != null) {
			setParameter("overlay" + 0 + "_seriesCount", (String) parameters
					.get("overlay" + 0 + "_seriescount"));
		}
		// Walks overlay1, overlay2 and so on until the first missing number; for example with
		// overlay1, overlay2 and overlay4, only the first two are created here and overlay4 is
		// created later by the general loop.
		int count = 1;
		while (parameters.get("overlay" + count) != null) {
			setParameter("overlay" + count, (String) parameters.get("overlay"
					+ count));

			if (parameters.get("overlay" + count + "_seriescount") != null) {
				setParameter("overlay" + count + "_seriescount",
						(String) parameters.get("overlay" + count
								+ "_seriescount"));
			}
			count++;
		}

		// The count is read back from the chart rather than parsed, because setParameter clamps it
		// to at least 1 and ignores unparseable values.
		int seriesCount = 1;
		if (parameters.containsKey("seriescount")) {
			setParameter("seriesCount", (String) parameters.get("seriescount"));
			seriesCount = theChart.getSeriesCount();
		}

		// Chart background goes early because alternatechartbackground with "brighter" or "darker"
		// derives its color from it.
		if (parameters.containsKey("chartbackground")) {
			setParameter("chartBackground", (String) parameters.get("chartbackground"));
		}

		// Set before the sample values are parsed below, then removed so the general loop does not
		// apply it again.
		if (parameters.get("valuedelimiter") != null) {
			setParameter("valueDelimiter", (String) parameters.get("valuedelimiter"));
			parameters.remove("valuedelimiter");
		}

		// The sample count is the explicit samplecount, or else the longest value list. For
		// example seriescount 2, samplevalues_0 "1,2,3" and samplevalues_1 "4,5" give 3. A count
		// that fails to parse leaves 1.
		int sampleCount = 1;
		if (parameters.get("samplecount") != null) {
			try {
				String value = (String) parameters.get("samplecount");
				sampleCount = (Integer.parseInt(value));
			} catch (Exception ex) {
				System.out.println("Invalid sampleCount "
						+ parameters.get("samplecount"));
			}
		} else {
			// A single series reads the bare samplevalues key; otherwise, and also when that key
			// is absent, the per-series keys samplevalues_0 up to seriesCount-1 are scanned.
			if (seriesCount == 1 && parameters.get("samplevalues") != null) {
				Double[] values = getDoubleValues((String) parameters
						.get("samplevalues"), valueDelimiter);
				sampleCount = Math.max(values != null ? values.length : 0,
						sampleCount);
			} else {
				for (int i = 0; i < seriesCount; i++) {
					if (parameters.get("samplevalues_" + i) != null) {
						Double[] values = getDoubleValues(
								(String) parameters.get("samplevalues_" + i),
								valueDelimiter);
						sampleCount = Math
								.max(values != null ? values.length : 0,
										sampleCount);
					}
				}
			}
		}
		// Setting the count before the general loop sizes the chart for per-sample keys such as
		// samplelabelcolors and barlabelcolors.
		theChart.setSampleCount(sampleCount);
		// The raw strings are captured here and written back into the table at the end.
		String sampleCount_value = (String) parameters.get("samplecount");
		String seriesCount_value = (String) parameters.get("seriescount");

		// Moves every range key out of the table: index 0 is the bare name and 1 to 24 are name_1
		// to name_24, so the general loop below never sees them.
		Hashtable range_parameters = new Hashtable();
		for (int i = 0; i < parameters_range_last.length; i++) {
			for (int j = 0; j < 25; j++) {
				String param = parameters_range_last[i];
				if (j > 0) {
					param = parameters_range_last[i] + "_" + j;
				}
				if (parameters.containsKey(param)) {
					range_parameters.put(param, parameters.remove(param));
				}
			}
		}

		// Set before any label list is split, then removed so the general loop skips it.
		if (parameters.get("labeldelimiter") != null) {
			setParameter("labelDelimiter", (String) parameters.get("labeldelimiter"));
			parameters.remove("labeldelimiter");
		}

		// Keys that others read are set before the loop: legendlabels may copy the sample or
		// series labels, and detachedslices uses the detached distance.
		String[] read_by_others = {"samplelabels", "serieslabels", "detacheddistance"};
		// These keys stay in the table, so the general loop applies them a second time with the
		// same value.
		for (int i = 0; i < read_by_others.length; i++) {
			if (parameters.get(read_by_others[i]) != null) {
				setParameter(read_by_others[i], (String) parameters.get(read_by_others[i]));
			}
		}

		// Hashtable enumeration order is unspecified, so any key whose effect depends on another
		// must be handled before this loop.
		Enumeration keys = parameters.keys();
		while (keys.hasMoreElements()) {
			String param = (String) keys.nextElement();
			String value = (String) parameters.get(param);
			setParameter(param, value);
		}

		// Re-applies range keys in the fixed order rangestep, range, lowerrange, rangeadjusteron,
		// currentrange, currentlowerrange, so range and lowerrange can fall back on a step already
		// stored. Each key runs only when the chart reports range j-1 as on; rangeon itself was
		// applied by the general loop.
		for (int i = 0; i < parameters_range_last.length; i++) {
			for (int j = 0; j < 25; j++) {
				String param = parameters_range_last[i];
				if (j > 0) {
					param = param + "_" + j;
				}
				String value = (String) range_parameters.get(param);
				if (theChart.isRangeOn(j - 1)) {
					// Bare names and the _1 suffix both map to range index 0 in setParameter, so a
					// missing _1 key is skipped to keep what the bare key set. Any other missing
					// key is passed as null, which resets that range to its relative default.
					if (j != 1 || value != null) {
						setParameter(param, value);
						if (value != null) {
							// Applied values go back into the table so callers still find them.
							parameters.put(param, value);
						}
					}
				}

			}
		}

		if (sampleCount_value != null) {
			parameters.put("samplecount", sampleCount_value);
		}

		if (seriesCount_value != null) {
			parameters.put("seriescount", seriesCount_value);
		}
	}

	/**
	 * Lowercases the name and dispatches through one long chain, so the order of tests matters
	 * where prefixes overlap: overlayinsets before overlay, the angle names before rangeaxislabel,
	 * and the catch-all for names ending in font after the specific font names. Null names are
	 * ignored; a missing chart throws.
	 */
	public void setParameter(String name, String value) {
		if (name == null) {
			return;
		}
		name = name.toLowerCase();
		if (theChart == null) {
			throw new IllegalStateException("theChart has not been set");
		}

		// Takes up to four numbers, top, left, bottom and right, with missing ones left at 0; an
		// empty value sets all four to 0. Unparseable entries arrive as NaN from getDoubleValues.
		if (name.equals("overlayinsets")) {
			if (value != null && value.trim().length() > 0) {
				Double[] values = getDoubleValues(value, valueDelimiter);
				if (values != null) {
					double top = 0;
					double left = 0;
					double bottom = 0;
					double right = 0;
					try {
						if (values.length > 0) {
							top = values[0];
						}
						if (values.length > 1) {
							left = values[1];
						}
						if (values.length > 2) {
							bottom = values[2];
						}
						if (values.length > 3) {
							right = values[3];
						}
						theChart.setOverlayInsets(top, left, bottom, right);
					} catch (NumberFormatException nfe) {
						System.out.println("Invalid overlayInsets: " + value);
					}
				}
			} else {
				theChart.setOverlayInsets(0, 0, 0, 0);
			}

		} else if (name.startsWith("overlay")) { // overlay
			// A name with an underscore is forwarded to its overlay, for example
			// "overlay1_seriescount" calls the overlay1 loader with "seriescount". If no such
			// overlay exists, the key is dropped.
			int index = name.indexOf("_");
			if (index > -1) {
				String overlay_name = name.substring(0, index)
						.toLowerCase();
				ChartDataLoader overlay = (ChartDataLoader) overlayDataLoaders
						.get(overlay_name);
				if (overlay != null) {
					String param = name.substring(index + 1);
					overlay.setParameter(param, value);
				}
			} else {
				// An overlay name that is already registered is left untouched, so its type cannot
				// be changed by setting it again; a null value removes the loader from the map.
				if (!overlayDataLoaders.containsKey(name)) {
					if (value != null) {
						ChartDataLoader overlayLoader = null;
						GenericChart overlayChart = null;
						value = value.toLowerCase();
						if (value != null) {
							// Only bar, line, pie, time_line, spline and plotter are accepted;
							// anything else is reported and no loader is created.
							if (!value.equals("bar")
									&& !value.equals("line")
									&& !value.equals("pie")
									&& !value.equals("time_line")
									&& !value.equals("spline")
									&& !value.equals("plotter")) {
								System.out.println("Invalid overlay: "
										+ name + " " + value);
							} else {
								// Three fresh views are made up front and all are handed to the
								// new loader below; only the one matching the loader's chartType
								// is used by its typed branches.
								LineChart overlayLineChart = new LineChart();
								BarChart overlayBarChart = new BarChart();
								PieChart overlayPieChart = new PieChart();
								// Spline and time_line loaders come from
								// ChartApplet.createDataLoaderExt, falling back to a plain loader;
								// their chart is whatever setChart returns, and it also becomes
								// the line view.
								if (value.equals("spline")
										|| value.equals("time_line")) {
									overlayLoader = ChartApplet
											.createDataLoaderExt();
									if (overlayLoader == null) {
										overlayLoader = new ChartDataLoader();
									}
									overlayLoader.setChartType(value);
									overlayChart = (GenericChart) overlayLoader
											.setChart(null);
									overlayLineChart = (LineChart) overlayChart;
								} else {
									// Plotter loaders are made the same way, but keep the freshly
									// built line view.
									if (value.equals("plotter")) {
										overlayLoader = ChartApplet
												.createDataLoaderExt();
										if (overlayLoader == null) {
											overlayLoader = new ChartDataLoader();
										}
										overlayLoader.setChartType(value);
										overlayChart = (GenericChart) overlayLoader
												.setChart(null);
									} else {
										if (value.equals("line")) {
											overlayChart = overlayLineChart;
										} else {
											if (value.equals("bar")) {
												overlayChart = overlayBarChart;
											} else {
												if (value.equals("pie")) {
													overlayChart = overlayPieChart;
												}
											}
										}
									}
								}

								// The built-in types get a plain loader bound to the chart created
								// above.
								if (value.equals("bar")
										|| value.equals("line")
										|| value.equals("pie")) {
									overlayLoader = new ChartDataLoader();
									overlayLoader.setChartType(value);
									overlayLoader.setChart(overlayChart);
								}

								// These assignments override whatever setChart bound, so for
								// spline and time_line the line view is the chart returned above.
								overlayLoader.lineChart = overlayLineChart;
								overlayLoader.barChart = overlayBarChart;
								overlayLoader.pieChart = overlayPieChart;
							}
						}
						// Registers the loader under the overlay name and attaches its chart to
						// the main chart.
						if (overlayLoader != null) {
							overlayDataLoaders.put(name, overlayLoader);
							theChart.addOverlayChart(overlayChart);
						}
					} else {
						overlayDataLoaders.remove(name);
					}
				}
			}
		} else if (name.equals("width")) {
			// Changes only the width and keeps the current height; an empty or unparseable value
			// leaves the size alone.
			if (value != null && value.trim().length() > 0) {
				try {
					int width = Integer.parseInt(value.trim());
					theChart.setSize(width, theChart.getSize().height);
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid width: " + value);
				}
			}
		} else if (name.equals("height")) {
			// Changes only the height and keeps the current width.
			if (value != null && value.trim().length() > 0) {
				try {
					int height = Integer.parseInt(value.trim());
					theChart.setSize(theChart.getSize().width, height);
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid height: " + value);
				}
			}
		} else if (name.startsWith("samplevalues")) {
			// The bare name targets series 0; "samplevalues_3" targets series 3, since 13 is the
			// length of "samplevalues_". Series outside 0 to seriesCount-1 are ignored.
			try {
				int serie = 0;
				if (name.startsWith("samplevalues_")) {
					serie = Integer.parseInt(name.substring(13));
				}
				if (value != null && value.trim().length() > 0) {
					Double[] values = getDoubleValues(value, valueDelimiter);
					if (values != null && serie >= 0
							&& serie < theChart.getSeriesCount()) {
						int sample;
						int sampleCount = theChart.getSampleCount();
						// Without an explicit samplecount, a longer list enlarges the chart; for
						// example count 3 with "1,2,3,4" raises it to 4.
						if (!sampleCountSet && values.length > sampleCount) {
							theChart.setSampleCount(values.length);
							sampleCount = values.length;
						}
						// Samples past the end of the list, or with a null entry, are cleared; for
						// example count 3 with "7,8" sets samples 0 and 1 and clears sample 2.
						for (sample = 0; sample < sampleCount; sample++) {
							if (sample < values.length && values[sample] != null) {
								theChart.setSampleValue(serie, sample,
										(values[sample]));
							} else {
								ChartSample chartSample = theChart.getSample(serie, sample);
								if (chartSample != null) {
									chartSample.clearValue();
								}
							}
						}
					}
				} else {
					// An empty value clears the whole series.
					if (serie >= 0 && serie < theChart.getSeriesCount()) {
						theChart.setSampleValues(serie, null);
					}
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid " + name + " " + value);
			}
		} else if (name.equals("samplecount")) {
			// Negative counts are raised to 0, and the flag stops later samplevalues lists from
			// enlarging the count.
			if (value != null && value.trim().length() > 0) {
				try {
					theChart.setSampleCount(Math.max(0, Integer.parseInt(value.trim())));
					sampleCountSet = true;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid sampleCount: " + value);
				}
			}
		} else if (name.equals("samplecolors")) {
			// Comma-separated entries, one per sample, each "color" or "color|color2"; for example
			// "red|white,blue" gives sample 0 red with second color white and sample 1 blue. An
			// unreadable color sets that slot to null.
			StringTokenizer st = new StringTokenizer(value, ",");
			int sample = 0;
			while (st.hasMoreTokens()) {
				String entry = st.nextToken();

				StringTokenizer entry_st = new StringTokenizer(entry, "|");
				if (entry_st.hasMoreTokens()) {
					Color c = createColor(((String) entry_st.nextElement()).trim());
					if (c != null) {
						theChart.setSampleColor(sample, c);
					} else {
						theChart.setSampleColor(sample, null);
					}
				}
				if (entry_st.hasMoreTokens()) {
					Color c = createColor(((String) entry_st.nextElement()).trim());
					if (c != null) {
						theChart.setSampleColor2(sample, c);
					} else {
						theChart.setSampleColor2(sample, null);
					}
				}

				sample++;
			}

		} else if (name.equals("legendcolors")) {
			// An empty value clears the legend colors.
			if (value != null && value.trim().length() > 0) {
				Color[] colors = getColorValues(value);
				theChart.setLegendColors(colors);
			} else {
				theChart.setLegendColors(null);
			}
		} else if (name.equals("seriescount")) {
			// Values below 1 are raised to 1, and an empty value sets 1; an unparseable value
			// leaves the count unchanged.
			if (value != null && value.trim().length() > 0) {
				try {
					theChart.setSeriesCount(Math.max(1, Integer.parseInt(value.trim())));
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid seriesCount: " + value);
				}
			} else {
				theChart.setSeriesCount(1);
			}
		} else if (name.startsWith("seriesrange_")) {
			try {
				int serie = Integer.parseInt(name.substring(12));
				if (serie >= 0 && serie < theChart.getSeriesCount()) {
					if (value != null && value.length() > 0) {
						try {
							int range = Math.max(Integer.parseInt(value.trim()) - 1, 0);
							theChart.setSeriesRange(serie, range);
						} catch (NumberFormatException nfe) {
							System.out.println("Invalid range index: " + name + " " + value);
						}
					} else {
						theChart.setSeriesRange(serie, 0);
					}
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid series index: " + name + " " + value);
			}
		} else if (name.startsWith("rangestep")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangestep")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					rangeStep[index] = new Double(value.trim()).doubleValue();
					rangeStep[index] = Math.abs(rangeStep[index]);
					theChart.setRelativeRange(index, 1, rangeStep[index]);
					theChart.setLowerRelativeRange(index, 1, rangeStep[index]);
				} else {
					rangeStep[index] = -1;
					theChart.setRelativeRangeIndex(index, 1);
					theChart.setLowerRelativeRangeIndex(index, 1);
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid rangeStep: " + value);
				rangeStep[index] = -1;
				theChart.setLowerRelativeRangeIndex(index, 1);
			}
		} else if (name.equals("range") || name.startsWith("range_")) {
			int index = 0;
			if (!name.equalsIgnoreCase("range")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					theChart.setRange(index, new Double(value.trim()).doubleValue());
				} else {
					if (rangeStep[index] > -1) {
						theChart.setRelativeRange(index, 1, rangeStep[index]);
					} else {
						theChart.setRelativeRangeIndex(index, 1);
					}
				}

			} catch (NumberFormatException nfe) {
				System.out.println("Invalid range: " + value);
				if (rangeStep[index] != -1) {
					theChart.setRelativeRange(index, 1, rangeStep[index]);
				} else {
					theChart.setRelativeRangeIndex(index, 1);
				}
			}
		} else if (name.startsWith("lowerrange")) {
			int index = 0;
			if (!name.equalsIgnoreCase("lowerrange")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					theChart.setLowerRange(index, new Double(value.trim()).doubleValue());
				} else {
					if (rangeStep[index] != -1) {
						theChart.setLowerRelativeRange(index, 1, rangeStep[index]);
					} else {
						theChart.setLowerRelativeRangeIndex(index, 1);
					}
				}

			} catch (NumberFormatException nfe) {
				System.out.println("Invalid lowerRange: " + value);
				if (rangeStep[index] > -1) {
					theChart.setLowerRelativeRange(index, 1, rangeStep[index]);

				} else {
					theChart.setLowerRelativeRangeIndex(index, 1);
				}
			}
		} else if (name.equals("currentrange") || name.startsWith("currentrange_")) {
			int index = 0;
			if (!name.equalsIgnoreCase("currentrange")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					theChart.setCurrentRange(index, new Double(value.trim()).doubleValue());
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid range index: " + value);
			}
		} else if (name.equals("currentlowerrange") || name.startsWith("currentlowerrange_")) {
			int index = 0;
			if (!name.equalsIgnoreCase("currentlowerrange")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					theChart.setCurrentLowerRange(index, new Double(value.trim()).doubleValue());
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid range index: " + value);
			}
		} else if (name.startsWith("rangeinterval")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangeinterval")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0) {
				try {
					theChart.setRangeInterval(index, new Double(value.trim()).doubleValue());
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid rangeInterval: " + value);
				}
			}
		} else if (name.startsWith("rangeon")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangeon")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0) {
				theChart.setRangeOn(index, value.trim().equalsIgnoreCase("true"));
			}
		} else if (name.startsWith("rangecolor")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangecolor")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0) {
				theChart.setRangeColor(index, createColor(value));
			}
		} else if (name.startsWith("rangeposition")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangeposition")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0) {
				value = value.trim().toLowerCase();
				if (value.equals("right") || value.equals("top")) {
					theChart.setRangePosition(index, 1);
				} else {
					theChart.setRangePosition(index, 0);
				}
			}
		} else if (name.startsWith("rangeadjusteron")) {
			if (value != null) {
				int index = 0;
				if (!name.equalsIgnoreCase("rangeadjusteron")) {
					try {
						index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
					} catch (NumberFormatException nfe) {
						System.out.println("Invalid range index: " + name);
					}
				}
				theChart.setRangeAdjusterOn(index, value != null && value.trim().equalsIgnoreCase("true"));
			}
		} else if (name.equals("rangeadjusterposition")) {
			if (value != null && value.length() > 0) {
				value = value.trim().toLowerCase();
				if (value.equals("right") || value.equals("top")) {
					theChart.setRangeAdjusterPosition(1);
				} else {
					theChart.setRangeAdjusterPosition(0);
				}
			}
		} else if (name.equalsIgnoreCase("rangeAdjusterPosition_2")) {
			System.out.println("rangeAdjusterPosition_2 is deprecated");
		} else if (name.equals("rangeadjusted") || name.startsWith("rangeadjusted_")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangeadjusted")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.length() > 0) {
				try {
					theChart.setRangeAdjusted(index, Integer.parseInt(value));
				} catch (java.lang.NumberFormatException nfe) {
					theChart.setRangeAdjusted(index, -1);
				}
			}
		} else if (name.startsWith("rangedecimalcount")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangedecimalcount")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.equalsIgnoreCase("auto")) {
				theChart.setRangeDecimalCount(index, -1);
			} else {
				try {
					if (value != null && value.trim().length() > 0) {
						theChart.setRangeDecimalCount(index, Integer.parseInt(value.trim()));
					} else {
						theChart.setRangeDecimalCount(index, 0);
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid " + name + ": " + value);
					theChart.setRangeDecimalCount(index, 0);
				}
			}
		} else if (name.equals("labeldelimiter")) {
			if (value != null && (value.trim().length() > 0 || value.equals("\t"))) {
				labelDelimiter = value;
			} else {
				labelDelimiter = ",";
			}
		} else if (name.equals("valuedelimiter")) {
			if (value != null && (value.trim().length() > 0 || value.equals("\t"))) {
				valueDelimiter = value;
			} else {
				valueDelimiter = ",";
			}
		} else if (name.equals("serieslabels")) {
			theChart.setSeriesLabels(getStringValues(convertLineBreaks(value), labelDelimiter));

		} else if (name.equals("serieslabelcolors")) {
			Color[] colors = getColorValues(value);
			int seriesCount = theChart.getSeriesCount();
			for (int i = 0; i < seriesCount; i++) {
				if (colors != null && i < colors.length) {
					theChart.setSeriesLabelColor(i, colors[i]);
				} else {
					theChart.setSeriesLabelColor(i, null);
				}
			}
		} else if (name.equals("serieslabelson")) {
			theChart.setSeriesLabelsOn(value != null && value.equalsIgnoreCase("true"));
		} else if (name.equals("serieslabelstyle")) {
			theChart.setSeriesLabelStyle(3);
			if (!chartType.equals("pie")) {
				theChart.setSeriesLabelStyle(1);
			}
			if (value != null && value.trim().length() > 0) {
				if (value.trim().equalsIgnoreCase("inside")) {
					theChart.setSeriesLabelStyle(0);
				} else if (value.trim().equalsIgnoreCase("floating")) {
					theChart.setSeriesLabelStyle(3);
				} else if (value.trim().equalsIgnoreCase("outside")) {
					theChart.setSeriesLabelStyle(1);
				} else if (value.trim().equalsIgnoreCase("pointing")) {
					theChart.setSeriesLabelStyle(5);
				}
			}
		} else if (name.startsWith("serieslabelfont")) {
			if (value != null && value.trim().length() > 0) {
				theChart.setFont(name, createFont(value, "Arial", Font.PLAIN, 11));
			} else {
				theChart.setFont(name, new Font("Arial", Font.PLAIN, 11));
			}
		} else if (name.equals("samplelabels")) {
			theChart.setSampleLabels(getStringValues(convertLineBreaks(value), labelDelimiter));
		} else if (name.equals("samplelabelson")) {
			theChart.setSampleLabelsOn(value != null && value.equalsIgnoreCase("true"));
		} else if (name.equals("samplelabelcolors")) {
			Color[] colors = getColorValues(value);
			int count = Math.max(colors != null ? colors.length : 0, theChart.getSampleCount());
			for (int i = 0; i < count; i++) {
				if (colors != null && i < colors.length) {
					theChart.setSampleLabelColor(i, colors[i]);
				} else {
					theChart.setSampleLabelColor(i, null);
				}
			}
		} else if (name.equals("samplelabelstyle")) {
			theChart.setSampleLabelStyle(2);
			if (chartType.equals("pie")) {
				theChart.setSampleLabelStyle(0);
			}
			if (value != null && value.trim().equalsIgnoreCase("outside")) {
				theChart.setSampleLabelStyle(1);
			} else if (value != null && value.trim().equalsIgnoreCase("pointing")) {
				theChart.setSampleLabelStyle(5);
			} else if (value != null && value.trim().equalsIgnoreCase("inside")) {
				theChart.setSampleLabelStyle(0);
			} else if (value != null && value.trim().equalsIgnoreCase("floating")) {
				theChart.setSampleLabelStyle(3);
			} else if (value != null && value.trim().equalsIgnoreCase("below_and_floating")) {
				theChart.setSampleLabelStyle(4);
			}
		} else if (name.equals("samplelabelselectioncolor")) {
			theChart.setSampleLabelSelectionColor(null);
			if (value != null && value.trim().length() > 0) {
				Color color = createColor(value);
				if (color != null) {
					theChart.setSampleLabelSelectionColor(color);
				}
			}
		} else if (name.equals("legendlabels")) {
			theChart.setLegendLabels(null);
			if (value != null && value.trim().length() > 0) {
				String[] labels = getStringValues(convertLineBreaks(value), labelDelimiter);
				if (labels.length > 1) {
					theChart.setLegendLabels(labels);
				} else if (labels.length == 1 && labels[0] != null) {
					if (labels[0].trim().equalsIgnoreCase("samplelabels")) {
						theChart.setLegendLabels(theChart.getSampleLabels());
					} else if (labels[0].trim().equalsIgnoreCase("serieslabels")) {
						theChart.setLegendLabels(theChart.getSeriesLabels());
					} else {
						theChart.setLegendLabels(labels);
					}
				}
			}
		} else if (name.startsWith("valuelabelson")) {
			if (name.equals("valuelabelson")) {
				theChart.setValueLabelsOn(-1, value != null && value.trim().equalsIgnoreCase("true"));
			} else if (name.startsWith("valuelabelson_")) {
				int serie = 0;
				try {
					serie = Integer.parseInt(name.substring(14));
					if (serie >= 0 && serie < theChart.getSeriesCount()) {
						theChart.setValueLabelsOn(serie, value != null && value.trim().equalsIgnoreCase("true"));
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid " + name + " " + value);
				}
			}
		} else if (name.startsWith("rangeaxislabelangle")
				|| name.equals("sampleaxislabelangle")
				|| name.equals("valuelabelangle")
				|| name.equals("samplelabelangle")
				|| name.equals("barlabelangle")) {
			// The full name is the key for the angle; an empty value sets 0 and a non-integer is
			// reported and leaves the angle unchanged.
			try {
				if (value != null && value.trim().length() > 0) {
					theChart.setLabelAngle(name, Integer.parseInt(value));
				} else {
					theChart.setLabelAngle(name, 0);
				}
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid " + name + ": " + value);
			}
		} else if (name.equals("valuelabelcolors")) {
			Color[] colors = getColorValues(value);
			int seriesCount = theChart.getSeriesCount();
			for (int i = 0; i < seriesCount; i++) {
				if (colors != null && i < colors.length) {
					theChart.setValueLabelColor(i, colors[i]);
				} else {
					theChart.setValueLabelColor(i, null);
				}
			}
		} else if (name.equals("valuelabelstyle")) {
			theChart.setValueLabelStyle(0);
			if (value != null && value.trim().equalsIgnoreCase("outside")) {
				theChart.setValueLabelStyle(1);
			} else if (value != null && value.trim().equalsIgnoreCase("pointing")) {
				theChart.setValueLabelStyle(5);
			} else if (value != null && value.trim().equalsIgnoreCase("floating")) {
				theChart.setValueLabelStyle(3);
			}
		} else if (name.startsWith("valuelabelprefix") || name.startsWith("valuelabelpostfix")) {
			theChart.setLabel(name, convertLineBreaks(value));
		} else if (name.startsWith("sampledecimalcount")) {
			// Series -1 means all series; "auto" stores -1 and an empty value 0.
			// "sampledecimalcount_1" addresses series 1, since 19 is the length of
			// "sampledecimalcount_", and out-of-range series are ignored.
			try {
				int serie = 0;
				if (name.equals("sampledecimalcount")) {
					if (value != null && value.trim().length() > 0) {
						if (value.equalsIgnoreCase("auto")) {
							theChart.setSampleDecimalCount(-1, -1);
						} else {
							theChart.setSampleDecimalCount(-1, Integer.parseInt(value.trim()));
						}
					} else {
						theChart.setSampleDecimalCount(-1, 0);
					}
				} else if (name.startsWith("sampledecimalcount_")) {
					serie = Integer.parseInt(name.substring(19));
					if (serie >= 0 && serie < theChart.getSeriesCount()) {
						if (value != null && value.trim().length() > 0) {
							if (value.equalsIgnoreCase("auto")) {
								theChart.setSampleDecimalCount(serie, -1);
							} else {
								theChart.setSampleDecimalCount(serie, Integer.parseInt(value.trim()));
							}
						} else {
							theChart.setSampleDecimalCount(serie, 0);
						}
					}

				}
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid " + name + " " + value);
			}
		} else if (name.equalsIgnoreCase("thousandsDelimiter")
				|| name.equalsIgnoreCase("thousandsDelimeter")) {
			theChart.setThousandsDelimiter(value);
			if (name.equalsIgnoreCase("thousandsDelimeter")) {
				System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
			}
		} else if (name.equalsIgnoreCase("locale")) {
			if (value != null && value.length() > 0) {
				StringTokenizer st = new StringTokenizer(value, ", ");
				String lang = st.nextToken();
				String country = lang;
				if (st.hasMoreElements()) {
					country = st.nextToken();
				}
				if (theChart != null) {
					if (country.equalsIgnoreCase("eu")) {
						theChart.setLocale(new Locale(lang.toUpperCase(), lang.toUpperCase(), "EURO"));
					} else {
						theChart.setLocale(new Locale(lang.toUpperCase(), country.toUpperCase()));
					}
				}
			} else {
				if (theChart != null) {
					theChart.setLocale(null);
				}
			}
		} else if (name.equals("charttitle") || name.equals("title")) {
			// The title is shown only when the value is non-empty.
			theChart.setTitle(convertLineBreaks(value));
			theChart.setTitleOn(value != null && value.length() > 0);
		} else if (name.equals("legendon")) {
			theChart.setLegendOn(value != null && value.trim().equalsIgnoreCase("true"));
		} else if (name.equals("legendposition")) {
			theChart.setLegendPosition(1);
			if (value != null && value.trim().length() > 0) {
				value = value.toLowerCase();
				if (value.equals("right")) {
					theChart.setLegendPosition(1);
				} else if (value.equals("top")) {
					theChart.setLegendPosition(2);
				} else if (value.equals("bottom")) {
					theChart.setLegendPosition(3);
				} else if (value.equals("left")) {
					theChart.setLegendPosition(0);
				} else {
					System.out.println("Invalid legendPosition: " + value);
				}
			}
		} else if (name.equals("legendcolumns")) {
			if (value != null && value.trim().length() > 0) {
				try {
					int columns = Integer.parseInt(value.trim());
					theChart.setLegendColumns(columns);
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid legendColumns: " + value);
				}
			}
		} else if (name.equals("legendreverseon")) {
			theChart.setLegendReverseOn(value != null && value.equalsIgnoreCase("true"));
		} else if (name.equals("legendboxsizeasfont")) {
			theChart.setLegendBoxSizeAsFont(value != null && value.trim().equalsIgnoreCase("true"));
		} else if (name.equals("3dmodeon")) {
			theChart.set3DModeOn(value != null && value.equalsIgnoreCase("true"));
		} else if (name.equals("3ddepth")) {
			// Reset to -1 first, so an empty or unparseable depth leaves -1.
			theChart.set3DDepth(-1);
			if (value != null && value.trim().length() > 0) {
				try {
					int depth = Integer.parseInt(value.trim());
					theChart.set3DDepth(depth);
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid 3DDepth: " + value);
				}
			}
		} else if (name.equals("gridoutline3don")) {
			theChart.setGridOutline3DOn(value != null && value.equalsIgnoreCase("true"));
		} else if (name.equals("foreground")) {
			if (value != null && value.trim().length() > 0) {
				// An unreadable or empty color falls back to black.
				Color c = createColor(value);
				if (c != null) {
					theChart.setForeground(c);
				} else {
					theChart.setForeground(Color.black);
				}
			} else {
				theChart.setForeground(Color.black);
			}
		} else if (name.equals("background")) {
			// The value is "color" or "color|color2", the second being a gradient partner. An
			// unreadable first color or an empty value falls back to the fixed RGB default, and an
			// empty value also clears the second color.
			if (value != null && value.trim().length() > 0) {
				StringTokenizer st = new StringTokenizer(value.trim(), "|");
				if (st.hasMoreTokens()) {
					Color c = createColor((String) st.nextElement());
					if (c != null) {
						theChart.setBackground(c);
					} else {
						theChart.setBackground(new Color(231, 221, 231));
					}
				}
				if (st.hasMoreTokens()) {
					Color c = createColor((String) st.nextElement());
					if (c != null) {
						theChart.setBackground2(c);
					} else {
						theChart.setBackground2(null);
					}
				}
			} else {
				theChart.setBackground(new Color(231, 221, 231));
				theChart.setBackground2(null);
			}
		} else if (name.equals("chartforeground")) {
			if (value != null && value.trim().length() > 0) {
				Color c = createColor(value);
				if (c != null) {
					theChart.setChartForeground(c);
				} else {
					theChart.setChartForeground(Color.black);
				}
			} else {
				theChart.setChartForeground(Color.black);
			}
		} else if (name.equals("chartbackground")) {
			// Same "color|color2" form as background, with white as the fallback.
			if (value != null && value.trim().length() > 0) {
				StringTokenizer st = new StringTokenizer(value.trim(), "|");
				if (st.hasMoreTokens()) {
					Color c = createColor((String) st.nextElement());
					if (c != null) {
						theChart.setChartBackground(c);
					} else {
						theChart.setChartBackground(Color.white);
					}
				}
				if (st.hasMoreTokens()) {
					Color c = createColor((String) st.nextElement());
					if (c != null) {
						theChart.setChartBackground2(c);
					} else {
						theChart.setChartBackground2(null);
					}
				}
			} else {
				theChart.setChartBackground(Color.white);
				theChart.setChartBackground2(null);
			}
		} else if (name.equals("alternatechartbackground")) {
			// "brighter" or "darker" derive the color from the current chart background; otherwise
			// the whole trimmed value is parsed as one color.
			StringTokenizer st = new StringTokenizer(value.trim(), "|");
			if (st.hasMoreTokens()) {
				String colorValue = (String) st.nextElement();
				if (colorValue.trim().equals("brighter")) {
					theChart.setAlternateChartBackground(Renderer.getBrighter(theChart.getChartBackground()));
				} else if (colorValue.trim().equals("darker")) {
					theChart.setAlternateChartBackground(Renderer.getDarker(theChart.getChartBackground()));
				} else {
					theChart.setAlternateChartBackground(createColor(value.trim()));
				}
			}
		} else if (name.equals("titlefont")) {
			// Stored under the key "titleFont" with a Dialog bold 14 default.
			if (value != null && value.trim().length() > 0) {
				theChart.setFont("titleFont", createFont(value, "Dialog", Font.BOLD, 14));
			} else {
				theChart.setFont("titleFont", new Font("Dialog", Font.BOLD, 14));
			}
		} else if (name.equals("font")) {
			// Sets the chart's base font, with an Arial plain 11 default.
			if (value != null && value.trim().length() > 0) {
				theChart.setFont(createFont(value, "Arial", Font.PLAIN, 11));
			} else {
				theChart.setFont(new Font("Arial", Font.PLAIN, 11));
			}
		} else if (name.endsWith("font")) {
			if (value != null && value.trim().length() > 0) {
				theChart.setFont(name, createFont(value, "Arial", Font.PLAIN, 11));
			} else {
				theChart.setFont(name, null);
			}
		} else if (name.equals("graphinsets")) {
			if (value != null && value.trim().length() > 0) {
				StringTokenizer st = new StringTokenizer(value.trim(), ",");
				int top = -1;
				int left = -1;
				int bottom = -1;
				int right = -1;
				try {
					if (st.hasMoreTokens()) {
						top = Integer.parseInt(((String) st.nextElement()).trim());
					}
					if (st.hasMoreTokens()) {
						left = Integer.parseInt(((String) st.nextElement()).trim());
					}
					if (st.hasMoreTokens()) {
						bottom = Integer.parseInt(((String) st.nextElement()).trim());
					}
					if (st.hasMoreTokens()) {
						right = Integer.parseInt(((String) st.nextElement()).trim());
					}
					theChart.setGraphInsets(top, left, bottom, right);
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid graphinsets: " + value);
				}
			} else {
				theChart.setGraphInsets(-1, -1, -1, -1);
			}
		} else if (name.equals("gridadjustmenton")) {
			// edges: 2 = top, 1 = right, 3 = bottom, 0 = left
			theChart.setGridAdjustmentOn(2, false);
			theChart.setGridAdjustmentOn(1, false);
			theChart.setGridAdjustmentOn(3, false);
			theChart.setGridAdjustmentOn(0, false);
			// All four edges are cleared first; "true" turns every edge on, otherwise a comma list
			// of edge names turns on only those named, and unknown names are ignored.
			if (value != null && value.trim().length() > 0) {
				if (value.trim().equalsIgnoreCase("true")) {
					theChart.setGridAdjustmentOn(2, true);
					theChart.setGridAdjustmentOn(1, true);
					theChart.setGridAdjustmentOn(3, true);
					theChart.setGridAdjustmentOn(0, true);
				} else {
					StringTokenizer st = new StringTokenizer(value, ",");
					while (st.hasMoreTokens()) {
						String edge = st.nextToken().trim();
						if (edge.equalsIgnoreCase("top")) {
							theChart.setGridAdjustmentOn(2, true);
						} else if (edge.equalsIgnoreCase("right")) {
							theChart.setGridAdjustmentOn(1, true);
						} else if (edge.equalsIgnoreCase("bottom")) {
							theChart.setGridAdjustmentOn(3, true);
						} else if (edge.equalsIgnoreCase("left")) {
							theChart.setGridAdjustmentOn(0, true);
						}
					}
				}
			}
		} else if (name.equals("valuelineson")) {
			theChart.setValueLinesOn(value != null && value.trim().equalsIgnoreCase("true"));
		} else if (name.equals("maxvaluelinecount")) {
			if (value != null && value.trim().length() > 0) {
				try {
					theChart.setMaxValueLineCount(Integer.parseInt(value.trim()));
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid maxValueLineCount: " + value);
					theChart.setMaxValueLineCount(-1);
				}
			} else {
				theChart.setMaxValueLineCount(-1);
			}
		} else if (name.equals("defaultgridlineson")) {
			// "true" alone only switches the default lines; with at least three tokens, such as
			// "true,0,10", the second and third become the start and step.
			if (value != null) {
				String[] str = getStringValues(value, ",");
				if (str.length < 3) {
					theChart.setDefaultGridLinesOn(str[0].trim().equalsIgnoreCase("true"));
				} else if (str.length >= 3) {
					double start = Double.valueOf(str[1]).doubleValue();
					double step = Double.valueOf(str[2]).doubleValue();
					theChart.setDefaultGridLinesOn(str[0].trim().equalsIgnoreCase("true"), start, step);
				}
			}
		} else if (name.equals("defaultgridlinescolor")) {
			// Cleared first; only the first color of the list is used, and only if it is readable.
			theChart.setDefaultGridLinesColor(null);
			if (value != null && value.trim().length() > 0) {
				Color[] colors = getColorValues(value);
				if (colors != null && colors.length > 0 && colors[0] != null) {
					theChart.setDefaultGridLinesColor(colors[0]);
				}
			}
		} else if (name.equals("gridlines")) {
			// Cleared first; each list entry becomes a line value, unparseable ones as NaN and
			// null entries left as 0.0.
			theChart.setGridLines(null);
			if (value != null) {
				Double[] lines = getDoubleValues(value, valueDelimiter);
				if (lines != null) {
					double[] dLines = new double[lines.length];
					for (int i = 0; i < lines.length; i++) {
						if (lines[i] != null) {
							dLines[i] = lines[i].doubleValue();
						}
					}
					theChart.setGridLines(dLines);
				}
			}
		} else if (name.equals("gridlinescolor")) {
			// Cleared first; only the first readable color is used.
			theChart.setGridLinesColor(null);
			if (value != null && value.trim().length() > 0) {
				Color[] colors = getColorValues(value);
				if (colors != null && colors.length > 0 && colors[0] != null) {
					theChart.setGridLinesColor(colors[0]);
				}
			}
		} else if (name.equals("gridlinecolors")) {
			if (value != null && value.trim().length() > 0) {
				// An empty value clears the per-line colors.
				theChart.setGridLineColors(getColorValues(value));
			} else {
				theChart.setGridLineColors(null);
			}
		} else if (name.equals("valuelinescolor")) {
			// An unreadable or empty color falls back to light gray.
			if (value != null && value.trim().length() > 0) {
				Color c = createColor(value);
				if (c != null) {
					theChart.setValueLinesColor(c);
				} else {
					theChart.setValueLinesColor(Color.lightGray);
				}
			} else {
				theChart.setValueLinesColor(Color.lightGray);
			}
		} else if (name.startsWith("rangelabelsoff")) {
			// Inverted flag: "true" turns the labels of that range off and any other non-empty
			// text turns them on.
			int index = 0;
			if (!name.equalsIgnoreCase("rangelabelsoff")) {
				try {
					index = Integer.parseInt(name.substring(name.indexOf("_") + 1)) - 1;
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0) {
				theChart.setRangeLabelsOn(index, !value.trim().equalsIgnoreCase("true"));
			}
		} else if (name.equals("sampleaxislabel") || name.equals("rangeaxislabel")
				|| name.startsWith("rangeaxislabel_")) {
			// Axis titles are stored by their full name, after converting escaped line breaks.
			theChart.setLabel(name, convertLineBreaks(value));
		} else if (name.startsWith("rangelabelprefix") || name.startsWith("rangelabelpostfix")) {
			theChart.setLabel(name, convertLineBreaks(value));

		} else if (name.equals("samplescrolleron")) {
			theChart.setSampleScrollerOn(value != null && value.trim().equalsIgnoreCase("true"));
		} else if (name.equals("zoomon")) {
			theChart.setZoomOn(value != null && value.trim().equalsIgnoreCase("true"));
		} else if (name.equals("sampleaxisrange")) {// .sampleaxisrange(min_value,max_value)
			theChart.setSampleAxisRange(0, 100);
			if (value != null && value.trim().length() > 0) {
				Double[] ranges = getDoubleValues(value, valueDelimiter);
				if (ranges.length >= 2) {
					theChart.setSampleAxisRange(ranges[0] != null ? ranges[0].doubleValue() : 0,
							ranges[1] != null ? ranges[1].doubleValue() : 100);
				}
			}
		} else if (name.equals("visiblesamples")) {// .visiblesamples(scroller_pos,count)
			// Takes "start,count"; count -1 means no limit, and a bad token is reported while
			// tokens parsed before it are still applied. An empty value resets to 0 and -1.
			if (value != null && value.length() > 0) {
				int start = 0;
				int count = -1;
				StringTokenizer st = new StringTokenizer(value, ",");
				try {
					if (st.hasMoreTokens()) {
						start = Integer.parseInt(((String) st.nextElement()).trim());
					}
					if (st.hasMoreTokens()) {
						count = Integer.parseInt(((String) st.nextElement()).trim());
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid visibleSamples: " + value);
				}
				theChart.setVisibleSamples(start, count);

			} else {
				theChart.setVisibleSamples(0, -1);
			}
		} else if (name.startsWith("printasbitmap")) {
			theChart.setPrintAsBitmap(value != null && value.trim().equalsIgnoreCase("true"));
		} else if (name.equals("floatingonlegendoff")) {
			// Inverted flag: the feature stays on unless the value is "true", and a null value
			// leaves it on.
			theChart.setFloatingOnLegendOn(value == null || !value.trim().equalsIgnoreCase("true"));
		} else if (name.startsWith("targetvalueline")) {
			// A line already registered by this parameter is first removed by its label, so
			// re-setting replaces rather than adds.
			if (targets.containsKey(name)) {
				String id = (String) targets.remove(name);
				theChart.setTargetValueLine(id, 0, null, 0);
			}
			// Entries are "label,target,color,style,range" split by labelDelimiter; a missing or
			// unreadable color uses the value-lines color, and the range index is taken as given.
			// For example "Goal,75,red,value" draws a line at 75 labelled Goal in red with style 2
			// on range 0.
			if (value != null && value.length() > 0) {
				StringTokenizer st = new StringTokenizer(value, labelDelimiter);
				String label = null;
				if (st.hasMoreElements()) {
					label = convertLineBreaks((String) st.nextElement());
				}
				double target = 0;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						target = new Double(s.trim()).doubleValue();
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid targetValueLine value: " + value);
					}
				}

				Color color = theChart.getValueLinesColor();
				if (st.hasMoreElements()) {
					String s = (String) st.nextElement();
					color = createColor(s.trim());
					if (color == null) {
						color = theChart.getValueLinesColor();
					}
				}

				// 1 = label, 2 = value, 3 = label and value
				int style = 3;
				if (st.hasMoreElements()) {
					String s = (String) st.nextElement();
					s = s.trim();
					if (s.equals("label")) {
						style = 1;
					} else if (s.equals("value")) {
						style = 2;
					} else {
						style = 3;
					}
				}

				int range = 0;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						range = new Integer(s.trim()).intValue();
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid targetValueLine range: " + value);
					}
				}

				// The label text doubles as the line's id, kept so the next call can remove it.
				if (label != null) {
					targets.put(name, label);
					theChart.setTargetValueLine(label, target, color, style, range);
				}
			}
		} else if (name.equals("targetlabelsposition")) {
			// "right" or "top" choose 1, "left" or "bottom" choose 0, and anything else -1.
			if (value != null && value.trim().length() > 0) {
				value = value.toLowerCase();
				if (value.equals("right") || value.equals("top")) {
					theChart.setTargetLabelsPosition(1);
				} else if (value.equals("left") || value.equals("bottom")) {
					theChart.setTargetLabelsPosition(0);
				} else {
					theChart.setTargetLabelsPosition(-1);
				}
			}
		} else if (name.startsWith("label_")) {
			// A label placed earlier by the same parameter is removed before the new one is
			// applied.
			if (labels.containsKey(name)) {
				labels.remove(name);
				theChart.setLabel(name, null, 0, 0);

			}
			// Entries are "text,x,y,sample,series". Each coordinate token is parsed as a double
			// when it contains char 46 and as an int otherwise, so x and y must share a form. A
			// mixed pair, or a coordinate of -1, leaves no usable pair and is reported.
			if (value != null && value.length() > 0) {
				StringTokenizer st = new StringTokenizer(value, labelDelimiter);
				String label = null;
				if (st.hasMoreElements()) {
					label = convertLineBreaks((String) st.nextElement());
				}
				int int_x = -1;
				double double_x = -1;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						if (s.indexOf(46) == -1) {
							int_x = new Integer(s.trim()).intValue();
						} else {
							double_x = new Double(s.trim()).doubleValue();
						}
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				int int_y = -1;
				double double_y = -1;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						if (s.indexOf(46) == -1) {
							int_y = new Integer(s.trim()).intValue();
						} else {
							double_y = new Double(s.trim()).doubleValue();
						}
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}

				int pointed_sample = -1;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						pointed_sample = new Integer(s.trim()).intValue();
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				int pointed_serie = -1;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						pointed_serie = new Integer(s.trim()).intValue();
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				if (label != null) {
					labels.put(name, name);
					// When both a sample and a series index are given, the label points at that
					// sample; otherwise it is placed freely.
					if (pointed_sample > -1 && pointed_serie > -1) {
						if (int_x != -1 && int_y != -1) {
							theChart.setLabel(name, label, int_x, int_y, pointed_serie, pointed_sample);
						} else if (double_x != -1 && double_y != -1) {
							theChart.setLabel(name, label, double_x, double_y, pointed_serie, pointed_sample);
						} else {
							System.out.println("Invalid " + name + " value: " + value);
						}
					} else {
						if (int_x != -1 && int_y != -1) {
							theChart.setLabel(name, label, int_x, int_y);
						} else if (double_x != -1 && double_y != -1) {
							theChart.setLabel(name, label, double_x, double_y);
						} else {
							System.out.println("Invalid " + name + " value: " + value);
						}
					}
				}
			}
		} else if (name.startsWith("labelposition_")) {
			// "labelposition_3" moves the label with id "label_3", using the same int or double
			// coordinate rule as label_ entries.
			if (value != null && value.length() > 0) {
				String id = "label" + name.substring(name.indexOf("_"));
				StringTokenizer st = new StringTokenizer(value, labelDelimiter);
				int int_x = -1;
				double double_x = -1;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						if (s.indexOf(46) == -1) {
							int_x = new Integer(s.trim()).intValue();
						} else {
							double_x = new Double(s.trim()).doubleValue();
						}
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				int int_y = -1;
				double double_y = -1;
				if (st.hasMoreElements()) {
					try {
						String s = (String) st.nextElement();
						if (s.indexOf(46) == -1) {
							int_y = new Integer(s.trim()).intValue();
						} else {
							double_y = new Double(s.trim()).doubleValue();
						}
					} catch (java.lang.NumberFormatException nfe) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				if (int_x != -1 && int_y != -1) {
					theChart.setLabelPosition(id, int_x, int_y);
				} else if (double_x != -1 && double_y != -1) {
					theChart.setLabelPosition(id, double_x, double_y);
				} else {
					System.out.println("Invalid " + name + " value: " + value);
				}
			}
		} else if (name.startsWith("labelurl_")) {
			// The id keeps the suffix, so "labelurl_2" becomes "label_2"; the old URL is removed
			// first and an empty value leaves none.
			String id = "label" + name.substring(name.indexOf("_"));
			if (labelURLs.containsKey(id)) {
				labelURLs.remove(id);
				theChart.setLabelURL(id, null);
			}
			if (value != null && value.length() > 0) {
				labelURLs.put(id, value);
				theChart.setLabelURL(id, value);
			}
		} else if (name.startsWith("labelurltarget_")) {
			// A blank value removes the target for that label id.
			String id = "label" + name.substring(name.indexOf("_"));
			if (value != null && value.trim().length() > 0) {
				labelURLTargets.put(id, value);
			} else if (name.equals("labelurltarget")) {
				labelURLTargets.put("urltarget", "_self");
			} else {
				labelURLTargets.remove(id);
			}
		} else if (name.startsWith("labelangle_")) {
			// A missing or non-integer angle is reported and leaves the angle unchanged.
			String id = "label" + name.substring(name.indexOf("_"));
			try {
				int angle = Integer.parseInt(value.trim());
				theChart.setLabelAngle(id, angle);
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid custom label angle: " + value);
			}
		} else if (name.startsWith("labelfont_")) {
			// Stored under the label id with a Dialog plain 11 default.
			String id = "label" + name.substring(name.indexOf("_"));
			if (value != null && value.trim().length() > 0) {
				theChart.setFont(id, createFont(value, "Dialog", Font.PLAIN, 11));
			} else {
				theChart.setFont(id, new Font("Dialog", Font.PLAIN, 11));
			}
		} else if (name.startsWith("labelcolor_")) {
			String id = "label" + name.substring(name.indexOf("_"));
			// An unreadable or empty color passes null.
			theChart.setLabelColor(id, createColor(value));
		} else if (name.equalsIgnoreCase("complexLabelSeparator")) {
			theChart.setComplexLabelSeparator(convertLineBreaks(value));
		} else if (name.equalsIgnoreCase("multilineLabelAlignment")) {
			if (value != null && value.trim().length() > 0) {
				value = value.toLowerCase();
				if (value.equals("left")) {
					theChart.setMultilineLabelAlignment(-1);
				} else if (value.equals("center")) {
					theChart.setMultilineLabelAlignment(0);
				} else if (value.equals("right")) {
					theChart.setMultilineLabelAlignment(1);
				}
			}
		} else if (name.equalsIgnoreCase("displayVersion")) {
			if (theChart != null) {
				theChart.displayVersionOn = value != null && value.trim().equalsIgnoreCase("true");
			}
		} else if (name.equalsIgnoreCase("antialias")) {
			theChart.setAntialiasingOn(value != null && value.trim().equalsIgnoreCase("true"));
		} else if (name.equals("data") || name.equals("datainterval")
				|| name.startsWith("urltarget") || name.startsWith("url")
				|| name.startsWith("exporturl") || name.startsWith("format")
				|| name.equals("singleclickurlon") || name.equals("gridimage")
				|| name.startsWith("legendimage_")
				|| name.startsWith("samplehighlightimage")) {
			// handled elsewhere
		} else if (chartType.equals("bar") && barChart != null) {
			if (name.equals("barlabels")) {
				// Escaped line breaks are converted before splitting; an empty value clears the
				// bar labels.
				if (value != null && value.length() > 0) {
					String[] labels = getStringValues(convertLineBreaks(value), labelDelimiter);
					barChart.setBarLabels(labels);
				} else {
					barChart.setBarLabels(null);
				}
			} else if (name.equals("barlabelson")) {
				barChart.setBarLabelsOn(value != null && value.equalsIgnoreCase("true"));
			} else if (name.equals("barlabelstyle")) {
				// Prints a notice, then maps floating to style 3, below_and_floating to 4 and
				// anything else to 2.
				System.out.println(name + " is deprecated, use sampleLabelStyle");
				if (value != null && value.trim().equalsIgnoreCase("floating")) {
					barChart.setSampleLabelStyle(3);
				} else if (value != null && value.trim().equalsIgnoreCase("below_and_floating")) {
					barChart.setSampleLabelStyle(4);
				} else {
					barChart.setSampleLabelStyle(2);
				}
			} else if (name.equals("barlabelcolors")) {
				// One color per sample up to the bar chart's sample count, with null for samples
				// past the list.
				Color[] colors = getColorValues(value);
				int sampleCount = barChart.getSampleCount();
				for (int sample = 0; sample < sampleCount; sample++) {
					if (colors != null && sample < colors.length) {
						barChart.setBarLabelColor(sample, colors[sample]);
					} else {
						barChart.setBarLabelColor(sample, null);
					}
				}
			}

			else if (name.equals("autolabelspacingon")) {
				barChart.setAutoLabelSpacingOn(value != null && value.trim().equalsIgnoreCase("true"));
			} else if (name.equals("multicoloron")) {
				barChart.setMultiColorOn(value != null && value.trim().equalsIgnoreCase("true"));
			} else if (name.equals("multiserieson")) {
				barChart.setMultiSeriesOn(value != null && value.trim().equalsIgnoreCase("true"));
			} else if (name.equals("baroutlineoff")) {
				// Inverted flag: "true" turns the outline off.
				barChart.setBarOutlineOn(!(value != null && value.trim().equalsIgnoreCase("true")));
			} else if (name.startsWith("baroutlinecolor")) {
				// Cleared first; a non-null value is parsed, and an unreadable one leaves null.
				barChart.setBarOutlineColor(null);
				if (value != null) {
					barChart.setBarOutlineColor(createColor(value));
				}
			} else if (name.equals("baralignment")) {
				// Only "horizontal" chooses alignment 0; anything else, including null, chooses 1.
				if (value != null && value.trim().equalsIgnoreCase("horizontal")) {
					barChart.setBarAlignment(0);
				} else {
					barChart.setBarAlignment(1);
				}
			} else if (name.equals("bartype")) {
				// "stacked" gives type 1, "behind" type 2, other text type 0; null leaves the type
				// unchanged.
				if (value != null) {
					if (value.trim().equalsIgnoreCase("stacked")) {
						barChart.setBarType(1);
					} else {
						if (value != null && value.trim().equalsIgnoreCase("behind")) {
							barChart.setBarType(2);
						} else {
							barChart.setBarType(0);
						}
					}
				}
			} else if (name.equals("barshape")) {
				if (value != null) {
					if (value.trim().equalsIgnoreCase("cylinder")) {
						barChart.setBarShape(1);
					} else {
						barChart.setBarShape(0);
					}
				}
			} else {
				// An empty or unparseable width falls back to 0.4.
				if (name.equals("barwidth")) {
					try {
						if (value != null && value.trim().length() > 0) {
							barChart.setBarWidth(new Double(value.trim()).doubleValue());
						} else {
							barChart.setBarWidth(0.4d);
						}
					} catch (NumberFormatException nfe) {
						System.out.println("Invalid barWidth: " + value);
						barChart.setBarWidth(0.4d);
					}
				}

			}
		} else if ((chartType.equals("line") || chartType.equals("time_line") || chartType.equals("spline")) && lineChart != null) {
			if (name.equals("autolabelspacingon")) {
				lineChart.setAutoLabelSpacingOn(value != null && value.equalsIgnoreCase("true"));
			} else if (name.startsWith("area")) {
				// "area" uses index 0 and "area_2" index 2; the value is
				// "line1,line2,color,color2" split by labelDelimiter. When color2 is missing, the
				// second color repeats the first.
				if (value != null && value.length() > 0) {
					int index = 0;
					if (name.startsWith("area_")) {
						index = Integer.parseInt(name.substring(5));
					}
					StringTokenizer st = new StringTokenizer(value, labelDelimiter);
					int line1 = -1;
					if (st.hasMoreElements()) {
						try {
							String s = convertLineBreaks((String) st.nextElement());
							line1 = new Integer(s.trim()).intValue();
						} catch (java.lang.NumberFormatException nfe) {
							System.out.println("Invalid area: " + value);
						}
					}
					int line2 = -1;
					if (st.hasMoreElements()) {
						try {
							String s = convertLineBreaks((String) st.nextElement());

							line2 = new Integer(s.trim()).intValue();
						} catch (java.lang.NumberFormatException nfe) {
							System.out.println("Invalid area: " + value);
						}
					}

					Color color = null;
					if (st.hasMoreElements()) {
						String s = (String) st.nextElement();
						color = createColor(s.trim());
					}
					Color color2 = null;
					if (st.hasMoreElements()) {
						String s = (String) st.nextElement();
						color2 = createColor(s.trim());
					}
					lineChart.setArea(index, line1, line2);
					if (color != null) {
						lineChart.setAreaColor(index, color);
					}
					if (color2 != null) {
						lineChart.setAreaColor2(index, color2);
					} else {
						lineChart.setAreaColor2(index, color);
					}
				}
			} else if (name.equals("serieslineoff")) {
				// "true" hides every series line and "false" shows all; a list of series indices
				// shows all, then hides those listed, so "0,2" with three series hides 0 and 2.
				if (value != null && value.trim().equalsIgnoreCase("true")) {
					lineChart.setSeriesLineOn(false);
				} else if (value != null && value.trim().equalsIgnoreCase("false")) {
					lineChart.setSeriesLineOn(true);
				} else if (value != null && value.trim().length() > 0) {
					lineChart.setSeriesLineOn(true);
					Double[] series = getDoubleValues(value, valueDelimiter);
					int seriesCount = lineChart.getSeriesCount();
					for (int serie = 0; serie < series.length; serie++) {
						if (series[serie] != null && series[serie].intValue() >= 0 && series[serie].intValue() < seriesCount) {
							lineChart.setSeriesLineOn(series[serie].intValue(), false);
						}
					}
				} else {
					lineChart.setSeriesLineOn(true);
				}
			} else if (name.equals("connectedlineson")) {
				// All series are switched off first; "true" switches all on, and a list of indices
				// switches on only those in range.
				lineChart.setConnectedLinesOn(-1, false);
				if (value != null && value.trim().equalsIgnoreCase("true")) {
					lineChart.setConnectedLinesOn(-1, true);
				} else if (value != null && value.trim().equalsIgnoreCase("false")) {
					lineChart.setConnectedLinesOn(-1, false);
				} else if (value != null && value.trim().length() > 0) {
					Double[] series = getDoubleValues(value, valueDelimiter);
					int seriesCount = lineChart.getSeriesCount();
					for (int serie = 0; serie < series.length; serie++) {
						if (series[serie] != null && series[serie].intValue() >= 0 && series[serie].intValue() < seriesCount) {
							lineChart.setConnectedLinesOn(series[serie].intValue(), true);
						}
					}
				}
			} else if (name.equals("linewidth")) {
				// A single value with more than one series applies to all through index -1;
				// otherwise each value sets its own series. An empty value sets width 2 for all.
				if (value != null && value.trim().length() > 0) {
					Double[] width = getDoubleValues(value, valueDelimiter);
					if (width.length == 1 && lineChart.getSeriesCount() > 1 && width[0] != null) {
						lineChart.setLineWidth(-1, width[0].intValue());
					} else {
						for (int i = 0; i < width.length; i++) {
							if (width[i] != null) {
								lineChart.setLineWidth(i, width[i].intValue());
							}
						}
					}
				} else {
					lineChart.setLineWidth(-1, 2);
				}
			} else if (name.equals("linestyle")) {
				// Returns at once if the list is empty; a single style with several series applies
				// to all, otherwise each entry sets its series, and anything but "tube" is flat.
				if (value != null) {
					String[] styles = getStringValues(value, ",");
					if (styles == null || styles.length == 0) {
						return;
					}
					// 1 = tube, 0 = flat
					if (styles.length == 1 && lineChart.getSeriesCount() > 1 && styles[0] != null) {
						if (styles[0].trim().equalsIgnoreCase("tube")) {
							lineChart.setLineStyle(-1, 1);
						} else {
							lineChart.setLineStyle(-1, 0);
						}
					} else {
						for (int i = 0; i < styles.length; i++) {
							if (styles[i] != null && styles[i].trim().equalsIgnoreCase("tube")) {
								lineChart.setLineStyle(i, 1);
							} else {
								lineChart.setLineStyle(i, 0);
							}
						}
					}
				}
			} else if (name.equals("line3ddepth")) {
				// Same single-value-for-all rule as linewidth, with 1.0 as the default depth.
				if (value != null && value.trim().length() > 0) {
					Double[] depth = getDoubleValues(value, valueDelimiter);
					if (depth.length == 1 && lineChart.getSeriesCount() > 1 && depth[0] != null) {
						lineChart.setLine3DDepth(-1, depth[0].doubleValue());
					} else {
						for (int i = 0; i < depth.length; i++) {
							if (depth[i] != null) {
								lineChart.setLine3DDepth(i, depth[i].doubleValue());
							}
						}
					}
				} else {
					lineChart.setLine3DDepth(-1, 1.0d);
				}
			} else if (name.equals("outlineoff")) {
				// The list repeats over the series by index modulo its length, so "true,false"
				// with three series turns outlines off for 0 and 2 and on for 1; an empty list
				// leaves all on.
				boolean[] values = getBooleanValues(value);
				int seriesCount = lineChart.getSeriesCount();
				for (int i = 0; i < seriesCount; i++) {
					lineChart.setOutlineOn(i, !(values != null && values.length > 0 && values[i % values.length]));
				}
			} else if (name.equals("linestroke")) {
				// Comma entries per series, each a "|" list of integer lengths stored as floats,
				// so "4|2" sets a 4-on, 2-off pattern; an unparseable length stays 0.
				if (value != null && value.trim().length() > 0) {
					String[] stroke_str = getStringValues(value, ",");
					if (stroke_str == null || stroke_str.length == 0) {
						return;
					}
					for (int i = 0; i < stroke_str.length; i++) {
						String[] strokes = getStringValues(stroke_str[i], "|");
						float[] values = new float[strokes.length];
						for (int j = 0; j < strokes.length; j++) {
							try {
								if (strokes[j] != null) {
									values[j] = Integer.parseInt(strokes[j].trim());
								}
							} catch (NumberFormatException nfe) {
								System.out.println("Invalid stroke: " + strokes[j]);
							}
						}
						lineChart.setLineStroke(i, values);
					}
				}
			} else if (name.equals("line3dlayout")) {
				if (value != null) {
					// "behind" chooses layout 0; any other non-null value chooses 1.
					if (value != null && value.trim().equalsIgnoreCase("behind")) {
						lineChart.setLine3DLayout(0);
					} else {
						lineChart.setLine3DLayout(1);
					}
				}
			} else if (name.equals("stackedon")) {
				lineChart.setStackedOn(value != null && value.equalsIgnoreCase("true"));
			} else if (name.equals("samplehighlighton")) {
				// The list repeats over the series by index modulo its length; a null value turns
				// highlighting off for every series.
				boolean[] values = getBooleanValues(value);
				int seriesCount = lineChart.getSeriesCount();
				for (int i = 0; i < seriesCount; i++) {
					if (values != null && values.length > 0) {
						lineChart.setSampleHighlightOn(i, values[i % values.length]);
					} else {
						lineChart.setSampleHighlightOn(i, false);
					}
				}
			} else if (name.equals("samplehighlightstyle")) {
				// Each series keeps its current highlight size while its style comes from the
				// repeating list, with style 0 when the list is empty.
				int[] values = getStyleValues(value);
				int seriesCount = lineChart.getSeriesCount();
				for (int i = 0; i < seriesCount; i++) {
					int size = lineChart.getSampleHighlightSize(i);
					int style = 0;
					if (values != null && values.length > 0) {
						style = values[i % values.length];
					}
					lineChart.setSampleHighlightStyle(i, style, size);
				}
			} else if (name.equals("samplehighlightsize")) {
				// Each series keeps its current style while its size comes from the repeating
				// list; sizes default to 6, so "4,8" on three series gives 4, 8 and 4.
				int seriesCount = lineChart.getSeriesCount();
				Double[] sizes = getDoubleValues(value, valueDelimiter);
				for (int i = 0; i < seriesCount; i++) {
					int style = lineChart.getSampleHighlightStyle(i);
					int size = 6;
					if (sizes != null && sizes.length > 0 && sizes[i % sizes.length] != null) {
						size = sizes[i % sizes.length].intValue();
					}
					lineChart.setSampleHighlightStyle(i, style, size);
				}
			} else if (name.equalsIgnoreCase("missingvaluesinterpolated")) {
				lineChart.setMissingValuesInterpolated(value != null && value.trim().equalsIgnoreCase("true"));
			}
		} else if (chartType.equals("pie") && pieChart != null) {
			// Clamped to 10 through 80, so "95" sets 80; an empty or unparseable value sets 20.
			if (name.equals("angle")) {
				if (value != null && value.trim().length() > 0) {
					try {
						int angle = Integer.parseInt(value);
						angle = Math.max(10, angle);
						angle = Math.min(80, angle);
						pieChart.setAngle(angle);
					} catch (NumberFormatException nfe) {
						System.out.println("Invalid angle: " + value);
						pieChart.setAngle(20);
					}
				} else {
					pieChart.setAngle(20);
				}
			} else if (name.equals("startangle")) {
				if (value != null && value.trim().length() > 0) {
					// A single value applies to every pie through index -1 whatever the series
					// count; otherwise each value sets its own pie. An empty value sets 0 for all.
					Double[] angle = getDoubleValues(value, valueDelimiter);
					if (angle.length == 1 && angle[0] != null) {
						pieChart.setStartAngle(-1, angle[0].intValue());
					} else {
						for (int i = 0; i < angle.length; i++) {
							if (angle[i] != null) {
								pieChart.setStartAngle(i, angle[i].intValue());
							}
						}
					}
				} else {
					pieChart.setStartAngle(-1, 0);
				}
			} else if (name.equals("depth")) {
				if (value != null && value.trim().length() > 0) {
					try {
						// Clamped to 0 through 1; an empty or unparseable value sets 0.4.
						float depth = new Float(value).floatValue();
						depth = Math.max(0.0f, depth);
						depth = Math.min(1.0f, depth);
						pieChart.setDepth(depth);
					} catch (NumberFormatException nfe) {
						System.out.println("Invalid depth: " + value);
						pieChart.setDepth(0.4f);
					}
				} else {
					pieChart.setDepth(0.4f);
				}
			} else if (name.equals("percentlabelson")) {
				pieChart.setPercentLabelsOn(value != null && value.equalsIgnoreCase("true"));
			} else if (name.equals("percentlabelstyle")) {
				// The default is style 3; inside, outside and pointing override it.
				pieChart.setPercentLabelStyle(3);
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase("inside")) {
						pieChart.setPercentLabelStyle(0);
					} else if (value.trim().equalsIgnoreCase("outside")) {
						pieChart.setPercentLabelStyle(1);
					} else if (value.trim().equalsIgnoreCase("pointing")) {
						pieChart.setPercentLabelStyle(5);
					}
				}
			} else if (name.equals("pielabelson")) {
				pieChart.setPieLabelsOn(value != null && value.equalsIgnoreCase("true"));
			} else if (name.startsWith("insidelabelcolor")) {
				// The bare name uses -1; "insidelabelcolor_2" uses 2, since 17 is the length of
				// "insidelabelcolor_". Only the first color of the value is used.
				int pie = -1;
				try {
					if (name.length() > 17) {
						pie = Integer.parseInt(name.substring(17));
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid index in insideLabelColor_N parameter: " + name);
				}
				Color color = getColorValues(value)[0];
				pieChart.setInsideLabelColor(pie, color);
			} else if (name.startsWith("outsidelabelcolor")) {
				// Same scheme as insidelabelcolor, with 18 the length of "outsidelabelcolor_".
				int pie = -1;
				try {
					if (name.length() > 18) {
						pie = Integer.parseInt(name.substring(18));
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid index in outsideLabelColor_N parameter: " + name);
				}
				Color color = getColorValues(value)[0];
				pieChart.setOutsideLabelColor(pie, color);
			} else if (name.startsWith("pointinglabelcolor")) {
				// A name longer than the bare 18 characters is read from position 19, the length
				// of "pointinglabelcolor_".
				int pie = -1;
				try {
					if (name.length() > 18) {
						pie = Integer.parseInt(name.substring(19));
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid index in pointingLabelColor_N parameter: " + name);
				}
				Color color = getColorValues(value)[0];
				pieChart.setPointingLabelColor(pie, color);
			} else if (name.equals("percentdecimalcount")) {
				// An empty or unparseable count sets 0.
				if (value != null && value.trim().length() > 0) {
					try {
						pieChart.setPercentDecimalCount(Integer.parseInt(value));
					} catch (NumberFormatException nfe) {
						System.out.println("Invalid percentDecimalCount: " + value);
						pieChart.setPercentDecimalCount(0);
					}
				} else {
					pieChart.setPercentDecimalCount(0);
				}
			} else if (name.equals("sliceseperatoron")) {
				pieChart.setSliceSeperatorOn(value != null && value.equalsIgnoreCase("true"));
			} else if (name.equals("gradientsampleson")) {
				pieChart.setGradientSamplesOn(value != null && value.equalsIgnoreCase("true"));
			} else if (name.equals("sliceseperatorcolor")) {
				if (value != null && value.length() > 0) {
					// An empty value clears the separator color.
					pieChart.setSliceSeperatorColor(createColor(value));
				} else {
					pieChart.setSliceSeperatorColor(null);
				}
			} else if (name.equals("selectionstyle")) {
				// "circle" gives style 1 and "detached" style 2, matched case-sensitively;
				// anything else gives 0.
				int style = 0;
				if (value != null) {
					if (value.equals("circle")) {
						style = 1;
					} else if (value.equals("detached")) {
						style = 2;
					}
				}
				pieChart.setSelectionStyle(style);
			} else if (name.equals("detacheddistance")) {
				// Reset to 0.1 first; a negative distance is raised to 0 and an unparseable one
				// keeps 0.1.
				pieChart.setDetachedDistance(0.1);
				if (value != null && value.length() > 0) {
					try {
						double distance = new Double(value).doubleValue();
						pieChart.setDetachedDistance(Math.max(0.0, distance));
					} catch (NumberFormatException nfe) {
						System.out.println("Invalid detachDistance: " + value);
					}
				}
			} else if (name.startsWith("detachedslices")) {
				// With one series, the value lists sample indices to detach in that series after
				// every sample is reset. With several series, the suffix names the sample and the
				// value lists series indices, so "detachedslices_2" set to "0,1" detaches sample 2
				// of series 0 and 1. Indices past the count are ignored.
				int pie = name.equals("detachedslices") ? 0 : -1;
				try {
					if (name.length() > 15) {
						pie = Integer.parseInt(name.substring(15));
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid index in detachedSlices_N parameter: " + name);
				}
				Double[] detached = getDoubleValues(value, valueDelimiter);
				int seriesCount = pieChart.getSeriesCount();
				int sampleCount = pieChart.getSampleCount();
				if (seriesCount == 1) {
					for (int i = 0; i < sampleCount; i++) {
						pieChart.setDetachedSlice(0, i, 0.0);
					}
					if (detached != null) {
						double distance = pieChart.getDetachedDistance();
						for (int i = 0; detached != null && i < detached.length; i++) {
							int slice = detached[i].intValue();
							if (slice < sampleCount) {
								pieChart.setDetachedSlice(0, slice, distance);
							}
						}
					}
				} else if (pie < sampleCount) {
					for (int i = 0; i < seriesCount; i++) {
						pieChart.setDetachedSlice(i, pie, 0.0);
					}
					if (detached != null) {
						double distance = pieChart.getDetachedDistance();
						for (int i = 0; detached != null && i < detached.length; i++) {
							int slice = detached[i].intValue();
							if (slice < seriesCount) {
								pieChart.setDetachedSlice(slice, pie, distance);
							}
						}
					}
				}
			} else if (name.equals("pierotationon")) {
				pieChart.setPieRotationOn(value != null && value.equalsIgnoreCase("true"));
			}
		}
	}

	/**
	 * Registers the image under its name, then binds it by name: "gridimage" to the grid,
	 * "legendimage_N" to legend entry N, and "samplehighlightimage", optionally followed by
	 * "_series" and "_sample", to line highlights. A null image is not added but clears the grid
	 * or legend binding.
	 */
	protected void setImage(String name, Image image) {
		if (image != null) {
			theChart.addImage(name, image);
		}
		if (name.equalsIgnoreCase("gridimage")) {
			if (image != null) {
				theChart.setGridImage("gridimage");
			} else {
				theChart.setGridImage(null);
			}
		} else {
			if (name.startsWith("legendimage_")) {
				try {
					int index = Integer.parseInt(name
							.substring(name.indexOf("_") + 1));
					if (image != null) {
						theChart.setLegendImage(index, name);
					} else {
						theChart.setLegendImage(index, null);
					}

				} catch (NumberFormatException nfe) {
					System.out.println("Invalid legend index: " + name);
				}
			} else {
				if (name.startsWith("samplehighlightimage")) {
					try {
						if (name.equals("samplehighlightimage")) {
							// The bare name applies to every series and sample through -1 and -1.
							lineChart.setSampleHighlightImage(-1, -1, name);
						} else {
							// 21 is the length of "samplehighlightimage_";
							// "samplehighlightimage_1" targets all samples of series 1, and
							// "samplehighlightimage_1_4" targets sample 4 of series 1.
							if (name.indexOf('_', 21) == -1) {
								int serie = Integer.parseInt(name.substring(21));
								lineChart.setSampleHighlightImage(serie, -1,
										name);
							} else {
								int serie = Integer.parseInt(name.substring(21,
										name.indexOf('_', 21)));
								int sample = Integer.parseInt(name
										.substring(name.indexOf('_', 21) + 1));
								lineChart.setSampleHighlightImage(serie, sample,
										name);
							}
						}
					} catch (NumberFormatException nfe) {
						System.out
								.println("Invalid index in insideLableColor_N parameter: "
										+ name);
					}
				}
			}
		}
	}

	/**
	 * Splits on commas with StringTokenizer, which skips empty tokens, so "true,,false" gives two
	 * values; only "true", in any case, is true. Null input gives null.
	 */
	protected boolean[] getBooleanValues(String string) {
		boolean[] values = null;
		if (string != null) {
			StringTokenizer st = new StringTokenizer(string, ",");
			values = new boolean[st.countTokens()];
			for (int i = 0; i < values.length; i++) {
				values[i] = st.nextToken().trim().equalsIgnoreCase("true");
			}
		}
		return values;
	}

	/**
	 * Maps each comma-separated name to a style code 0 through 8; unknown names are reported and
	 * become 0. Null input gives null.
	 */
	protected int[] getStyleValues(String string) {
		int[] values = null;
		if (string != null) {
			StringTokenizer st = new StringTokenizer(string, ",");
			values = new int[st.countTokens()];
			for (int i = 0; i < values.length; i++) {
				String style = st.nextToken().trim().toLowerCase();
				if (style.equals("circle")) {
					values[i] = 0;
				} else if (style.equals("circle_opaque")) {
					values[i] = 1;
				} else if (style.equals("circle_filled")) {
					values[i] = 2;
				} else if (style.equals("square")) {
					values[i] = 3;
				} else if (style.equals("square_opaque")) {
					values[i] = 4;
				} else if (style.equals("square_filled")) {
					values[i] = 5;
				} else if (style.equals("diamond")) {
					values[i] = 6;
				} else if (style.equals("diamond_opaque")) {
					values[i] = 7;
				} else if (style.equals("diamond_filled")) {
					values[i] = 8;
				} else {
					values[i] = 0;
					System.out.println("Invalid sampleHighlightStyle: " + style);
				}
			}
		}
		return values;
	}

	protected String[] getStringValues(String string) {
		// Splits with the current labelDelimiter.
		return getStringValues(string, labelDelimiter);
	}

	protected String[] getStringValues(String string, String delimiter) {
		// Delegates to Chart.getStringValues, which the numeric and color parsers also use.
		return Chart.getStringValues(string, delimiter);
	}

	/**
	 * Always splits on commas, whatever the delimiters are; each entry goes through createColor,
	 * so unreadable ones become null, and null comes back when the split does.
	 */
	protected Color[] getColorValues(String string) {
		Color[] colors = null;
		String[] labels = Chart.getStringValues(string, ",");
		if (labels != null) {
			colors = new Color[labels.length];
			for (int i = 0; i < colors.length; i++) {
				if (labels[i] != null) {
					colors[i] = createColor(labels[i].trim());
				}
			}
		}
		return colors;
	}

	/**
	 * Order-insensitive for the combined style; any unknown word gives plain.
	 */
	static int getFontType(String type) {
		type = type.toLowerCase().trim();
		if (type.equals("bold")) {
			return Font.BOLD;
		} else {
			if (type.equals("italic")) {
				return Font.ITALIC;
			} else {
				if (type.equals("bolditalic") || type.equals("italicbold")) {
					return Font.BOLD + Font.ITALIC;
				}
			}
		}
		return Font.PLAIN;
	}

	/**
	 * Takes "face,style,size" with each missing part keeping the given default; for example
	 * "Serif,bold,14" gives Serif bold 14. A non-numeric size gives 12, and the face token is used
	 * untrimmed.
	 */
	public Font createFont(String value, String name, int type, int size) {
		StringTokenizer st = new StringTokenizer(value, ",");
		String fontFace = name;
		int fontSize = Math.max(0, size);
		int fontType = type;
		if (st.hasMoreTokens()) {
			fontFace = st.nextToken();
		}
		if (st.hasMoreTokens()) {
			fontType = getFontType(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			try {
				fontSize = Integer.parseInt(st.nextToken().trim());
			} catch (NumberFormatException nfe) {
				fontSize = 12;
			}
		}
		return new Font(fontFace, fontType, fontSize);
	}

	/**
	 * Accepts "r,g,b[,a]", "#rrggbb[aa]" or a color name. For example "255, 0, 0" gives
	 * Color(255,0,0) and "#ff000080" gives Color(255,0,0,128). A fourth component is used only
	 * when java.version does not start with "1.1". Unreadable input returns null and is reported,
	 * except the name "x", which returns null quietly.
	 */
	public static Color createColor(String color) {

		if (color == null || color.length() == 0) {
			return null;
		}

		boolean is_java2 = !System.getProperty("java.version").startsWith("1.1");
		if (color.indexOf(",") >= 0) {
			// Splitting on both comma and space lets "255, 0, 0" parse without trimming each
			// token.
			StringTokenizer st = new StringTokenizer(color, ", ");
			try {
				int r = Integer.parseInt(st.nextToken());
				int g = Integer.parseInt(st.nextToken());
				int b = Integer.parseInt(st.nextToken());
				if (is_java2 && st.hasMoreTokens()) {
					int a = (Integer.parseInt(st.nextToken()));
					return new Color(r, g, b, a);
				} else {
					return new Color(r, g, b);
				}
			} catch (Exception e) {
				System.out.println("Invalid RGB color: " + color);
				return null;
			}
		} else if (color.startsWith("#")) {
			try {
				int r = Integer.parseInt(color.substring(1, 3), 16);
				int g = Integer.parseInt(color.substring(3, 5), 16);
				int b = Integer.parseInt(color.substring(5, 7), 16);
				if (is_java2 && color.length() >= 9) {
					int a = Integer.parseInt(color.substring(7, 9), 16);
					return new Color(r, g, b, a);
				} else {
					return new Color(r, g, b);
				}
			} catch (Exception e) {
				System.out.println("Invalid hex color: " + color);
				return null;
			}
		} else {
			color = color.toLowerCase();
			if (color.equals("black")) {
				return Color.black;
			} else if (color.equals("blue")) {
				return Color.blue;
			} else if (color.equals("cyan")) {
				return Color.cyan;
			} else if (color.equals("darkgray")) {
				return Color.darkGray;
			} else if (color.equals("gray")) {
				return Color.gray;
			} else if (color.equals("green")) {
				return Color.green;
			} else if (color.equals("lightgray")) {
				return Color.lightGray;
			} else if (color.equals("magenta")) {
				return Color.magenta;
			} else if (color.equals("orange")) {
				return Color.orange;
			} else if (color.equals("pink")) {
				return Color.pink;
			} else if (color.equals("red")) {
				return Color.red;
			} else if (color.equals("white")) {
				return Color.white;
			} else if (color.equals("yellow")) {
				return Color.yellow;
			} else if (!color.equals("x")) {
				System.out.println("Invalid color name: " + color);
			}
		}
		return null;
	}

	/**
	 * Joins the numbers with commas, so {1,2,3} gives "1,2,3"; null gives an empty string.
	 */
	public String createArrayString(int[] array) {
		if (array == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(100);
		for (int i = 0; i < array.length; i++) {
			buffer.append(array[i]);
			if (i < array.length - 1) {
				buffer.append(',');
			}
		}
		return buffer.toString();
	}

	/**
	 * Turns the two-character sequence backslash-n into a newline and backslash-u plus four hex
	 * digits into that character, so "a\\nb" becomes a, newline, b. Output never grows, so a
	 * buffer of the input length suffices.
	 */
	protected static String convertLineBreaks(String label) {

		if (label == null) {
			return null;
		}

		final char lineChar = 'n';
		final char uniChar = 'u';

		final char[] original = label.toCharArray();
		final char[] replaced = new char[original.length];
		int j = 0;
		for (int i = 0; i < original.length; i++) {
			if (i < original.length - 1 && original[i] == '\\'
					&& original[i + 1] == lineChar) {
				replaced[j++] = '\n';
				i++;
			} else {
				// Needs six characters from the backslash onward; shorter tails are copied
				// unchanged.
				if (i < original.length - 5 && original[i] == '\\'
						&& original[i + 1] == uniChar) {
					try {
						replaced[j++] = (char) Integer.parseInt(label.substring(
								i + 2, i + 6), 16);
						i += 5;
					} catch (NumberFormatException nfe) {
						// When the four digits are not hex, only the backslash is copied and
						// scanning resumes at the next character, so the rest stays as typed.
						replaced[j++] = original[i];
					}
				} else {
					replaced[j++] = original[i];
				}

			}

		}
		return new String(replaced, 0, j);
	}

	protected static Double[] getDoubleValues(String string) {
		// Uses a comma, ignoring valueDelimiter.
		return getDoubleValues(string, ",");
	}

	/**
	 * Entries that fail to parse become NaN rather than aborting the list; null entries from the
	 * split stay null, and null comes back when the split does.
	 */
	protected static Double[] getDoubleValues(String string, String delimiter) {
		Double values[] = null;
		final String[] labels = Chart.getStringValues(string, delimiter);
		if (labels != null) {
			values = new Double[labels.length];
			for (int i = 0; i < labels.length; i++) {
				if (labels[i] != null) {
					try {
						values[i] = new Double(labels[i]);
					} catch (NumberFormatException nfe) {
						values[i] = new Double(Double.NaN);
					}

				}
			}
		}
		return values;
	}

}
