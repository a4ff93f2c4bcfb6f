/*
 * Supplies the base grid renderer's bounds and painting hooks from a plotter chart, using the
 * chart itself for total graph bounds and the chart's renderer for all other answers, which must
 * be a PlotterChartRenderer or the casts fail.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.Grid;
import com.bridalix.chart.GridRenderer;

import java.awt.Graphics;
import java.awt.Rectangle;

public class PlotterGridRenderer extends GridRenderer
{
    PlotterChart chart;

    public PlotterGridRenderer(PlotterChart chart)
    {
        this.chart = chart;
    }

    /**
     * Unlike the other hooks, this asks the chart, not its renderer.
     */
    protected Rectangle getTotalGraphBounds()
    {
        return chart.getGraphBounds();
    }

    protected Rectangle getGraphBounds()
    {
        return ((PlotterChartRenderer)chart.getRenderer()).getGraphBounds();
    }

    /**
     * The grid is passed through so the renderer can size its data area.
     */
    protected Rectangle getDataBounds(Grid grid)
    {
        return ((PlotterChartRenderer)chart.getRenderer()).getDataBounds(grid);
    }

    protected void paintMouseBox(Graphics g)
    {
        ((PlotterChartRenderer)chart.getRenderer()).paintMouseBox(g);
    }

    protected void paintZoomOutButton(Graphics g, Grid grid, Rectangle bounds)
    {
        ((PlotterChartRenderer)chart.getRenderer()).paintZoomOutButton(g, bounds);
    }
}
