package com.bridalix.chart.ext;

import com.bridalix.chart.LineChart;

/**
 *  A line chart that is painted by a SplineChartRenderer.
 */

public class SplineChart extends LineChart
{
	// constructors
	
	/**
     * Creates a spline line chart with 1 series and 
     * 5 samples and a range from 0 to 100.
     */
    public SplineChart()
    {
        // One series, five samples, upper range 100 and, through the next constructor, lower range
        // 0.
        this(1, 5, 100.0);
    }

    /**
     * Creates a spline line chart with a lower range of 0.
     */
    public SplineChart(int seriesCount, int sampleCount, double range)
    {
        this(seriesCount, sampleCount, range, 0.0);
    }

    /**
     * Creates a spline line chart with the given range and lower range.
     */
    public SplineChart(int seriesCount, int sampleCount, double range, double lowerRange)
    {
        // The renderer must be replaced after the super constructor runs, since that constructor
        // installs the LineChart renderer.
        super(seriesCount, sampleCount, range, lowerRange);
    	renderer = new SplineChartRenderer(this);
    }
}
