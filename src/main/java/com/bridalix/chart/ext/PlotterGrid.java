package com.bridalix.chart.ext;

import com.bridalix.chart.Grid;

/**
 * The grid of a PlotterChart. PlotterChartRenderer tests for this type to map points
 * through the chart's X and Y ranges.
 */
public class PlotterGrid extends Grid
{
    public PlotterGrid(PlotterChart chart)
    {
        // Adds no state. Only the type matters to the renderer.
        super(chart);
    }
}
