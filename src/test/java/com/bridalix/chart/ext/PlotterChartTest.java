/*
 * Tests a two-series PlotterChart in three ways. Painted points must sit at pixels computed
 * independently from the shown ranges and the graph bounds. A press-drag-release must zoom the
 * shown ranges without moving the graph. A real mouse click made by Robot in a visible Frame must
 * select a point and fire an ItemEvent. plotter builds the same fixture for each test, and paint
 * draws it into a 400x300 image. expected reads getGraphBounds and the current ranges, so it is
 * only meaningful after a paint. The click test needs a display, and its timeout bounds its
 * polling loops.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

/**
 * A plotter with two series: points at their x/y values, zoom by a drag, and a click that selects a point.
 */
public class PlotterChartTest {

    static PlotterChart plotter() {
        PlotterChart chart = new PlotterChart(2);
        // Each row is an {x, y} pair. The last argument is the point size (8 for series 0, 14 for
        // series 1), which the pixel checks right of a centre rely on.
        chart.setPlots(0, new double[][] {{10, 20}, {50, 80}, {90, 40}}, 8);
        chart.setPlots(1, new double[][] {{30, 60}, {70, 10}}, 14);
        chart.setPlotStyle(0, PlotterChart.PLOT_STYLE_SQUARE_FILLED);
        chart.setPlotStyle(1, PlotterChart.PLOT_STYLE_CIRCLE_FILLED);
        chart.setSeriesColor(0, Color.red);
        chart.setSeriesColor(1, Color.blue);
        // Ranges -20..120 and -10..110 keep every point, x 10..90 and y 10..80, well inside the
        // grid.
        chart.setXLowerRange(-20);
        chart.setXUpperRange(120);
        chart.setYLowerRange(-10);
        chart.setYUpperRange(110);
        return chart;
    }

    static BufferedImage paint(PlotterChart chart) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        chart.setSize(400, 300);
        chart.setServletModeOn(true);
        chart.setExternalGraphics(g, image);
        chart.paint(g);
        return image;
    }

    /** Where x/y should appear: the shown ranges spread over the graph bounds, y upwards. */
    static Point expected(PlotterChart chart, double x, double y) {
        Rectangle b = chart.getGraphBounds();
        // fx and fy are fractions of the current, possibly zoomed, range, and y is flipped because
        // screen rows grow downwards. E.g. x 50 in -20..120 gives fx 0.5, mid-width, and y 80 in
        // -10..110 gives fy 0.75, a quarter down from the top.
        double fx = (x - chart.getXCurrentLowerRange()) / (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
        double fy = (y - chart.getYCurrentLowerRange()) / (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
        return new Point((int) Math.round(b.x + b.width * fx), (int) Math.round(b.y + b.height * (1 - fy)));
    }

    static int rgb(BufferedImage image, Point p, int dx) {
        // Alpha is masked off so results compare with plain 0xRRGGBB constants; dx probes that
        // many pixels right of the centre.
        return image.getRGB(p.x + dx, p.y) & 0xffffff;
    }

    @Test
    public void pointsLandAtTheirCoordinatesWithTheirSizes() {
        PlotterChart chart = plotter();
        BufferedImage image = paint(chart);
        double[][][] plots = {chart.getPlots(0), chart.getPlots(1)};
        int[] colors = {0xff0000, 0x0000ff};
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < plots[s].length; i++) {
                Point p = expected(chart, plots[s][i][0], plots[s][i][1]);
                // Each computed centre must be exactly its series colour.
                assertEquals("series " + s + " point " + i, colors[s], rgb(image, p, 0));
            }
        }
        // size 14 reaches 5 px right of its centre, size 8 does not reach 6 px
        assertEquals(0x0000ff, rgb(image, expected(chart, 30, 60), 5));
        assertNotEquals(0xff0000, rgb(image, expected(chart, 50, 80), 6));
    }

    @Test
    public void dragNarrowsTheShownRanges() throws Exception {
        PlotterChart chart = plotter();
        chart.setZoomOn(true);
        paint(chart);
        // A copy, so the later equality check compares against the bounds as they were before the
        // zoom.
        Rectangle b = new Rectangle(chart.getGraphBounds());
        // press and drag with no mouse move before: the drag must zoom, not move a grid edge
        long now = System.currentTimeMillis();
        // Press at a quarter and drag to three quarters of the graph, so the zoom box is the
        // middle half of each axis.
        chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, now, 0, b.x + b.width / 4, b.y + b.height / 4, 1, false));
        chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_DRAGGED, now, 0, b.x + 3 * b.width / 4, b.y + 3 * b.height / 4, 1, false));
        Thread.sleep(150); // a release within 100 ms of the press counts as a click
        chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_RELEASED, now + 150, 0, b.x + 3 * b.width / 4, b.y + 3 * b.height / 4, 1, false));

        // The middle half of -20..120 drops 35 from each end, giving 15..85. Of -10..110 it drops
        // 30, giving 20..80. The tolerance of 1 absorbs pixel rounding.
        assertEquals(15, chart.getXCurrentLowerRange(), 1);
        assertEquals(85, chart.getXCurrentUpperRange(), 1);
        assertEquals(20, chart.getYCurrentLowerRange(), 1);
        assertEquals(80, chart.getYCurrentUpperRange(), 1);
        BufferedImage image = paint(chart);
        // Zooming changes only the ranges: the graph keeps its bounds, and point (30,60) is drawn
        // where the new ranges put it.
        assertEquals(b, chart.getGraphBounds());
        assertEquals(0x0000ff, rgb(image, expected(chart, 30, 60), 0));
    }

    @Test(timeout = 20000)
    public void clickOnAPointInAFrameSelectsIt() throws Exception {
        PlotterChart chart = plotter();
        // Events arrive on the event thread while the test thread polls, so the list allows
        // concurrent reads and writes.
        List<Object> items = new CopyOnWriteArrayList<Object>();
        chart.addItemListener(e -> { if (e.getStateChange() == ItemEvent.SELECTED) items.add(e.getItem()); });
        Frame frame = new Frame("plotter");
        try {
            frame.setLayout(new BorderLayout());
            frame.add(chart);
            frame.setBounds(40, 40, 400, 300);
            frame.setVisible(true);
            Robot robot = new Robot();
            robot.setAutoDelay(40);
            while (chart.getGraphBounds() == null) Thread.sleep(50);
            robot.waitForIdle();
            // getSamplePoint is in chart coordinates; adding the chart's screen origin gives the
            // position Robot needs.
            Point o = chart.getLocationOnScreen();
            Point p = chart.getSamplePoint(1, 1);
            robot.mouseMove(o.x + p.x, o.y + p.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            while (items.isEmpty()) Thread.sleep(50);
            // The item is an int array of {series, index}, here the second point of series 1,
            // (70,10).
            assertArrayEquals(new int[] {1, 1}, (int[]) items.get(0));
            assertTrue(chart.isSelected(1));
        } finally {
            // Disposing in finally removes the window even when an assertion fails.
            frame.dispose();
        }
    }
}
