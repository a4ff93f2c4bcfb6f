/*
 * Builds bar, line and pie charts directly, shows each in a Frame and sends synthetic mouse events
 * on the event thread. It checks the ItemEvents the charts fire and that custom labels can be
 * dragged. show fills a chart with four samples per series and registers a listener that keeps the
 * last event in a field. It then polls until the chart has graph bounds and clears that event, so
 * only later clicks count. dispose closes the last frame after each test.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import org.junit.After;
import org.junit.Test;

/**
 * Charts shown in a Frame: clicks on bars, points, slices and legend entries fire ItemEvents, and
 * custom labels can be dragged.
 */
public class ChartInteractionTest {

    private Frame frame;
    private ItemEvent event;

    @After
    public void dispose() {
        if (frame != null) frame.dispose();
    }

    /** Shows the chart in a frame and waits until it has been painted. */
    private Chart show(Chart c, int series) throws Exception {
        c.setSeriesCount(series);
        c.setSampleCount(4);
        c.setSampleValues(0, new double[] {10, 20, 60, 40});
        if (series > 1) c.setSampleValues(1, new double[] {30, 50, 20, 10});
        c.setSampleLabels(new String[] {"Q1", "Q2", "Q3", "Q4"});
        c.setLegendOn(true);
        c.addItemListener(e -> event = e);
        // Each call replaces the previous frame, so one test can show several charts in turn.
        if (frame != null) frame.dispose();
        frame = new Frame();
        frame.add(c);
        frame.setSize(400, 300);
        frame.setVisible(true);
        boolean[] painted = new boolean[1];
        for (int i = 0; i < 100 && !painted[0]; i++) {
            Thread.sleep(50);
            // The bounds are read on the event thread, and a non-null value is taken to mean the
            // chart has been painted.
            EventQueue.invokeAndWait(() -> painted[0] = c.getGraphBounds() != null);
        }
        // Drops any event fired while the chart was being shown, so click sees only its own.
        event = null;
        return c;
    }

    private static void mouse(Chart c, int id, int x, int y) throws Exception {
        // Only the release has no button mask. A drag reports NOBUTTON as its button, with the
        // mask showing button 1 held.
        int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        EventQueue.invokeAndWait(() -> c.dispatchEvent(
            new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, 1, false, button)));
    }

    private ChartSample click(Chart c, Point p) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, p.x, p.y);
        mouse(c, MouseEvent.MOUSE_RELEASED, p.x, p.y);
        // The listener runs during the synchronous dispatch, so the event is already stored when
        // the release returns.
        assertNotNull("no ItemEvent", event);
        assertEquals(ItemEvent.SELECTED, event.getStateChange());
        return (ChartSample)event.getItem();
    }

    private static Point center(Polygon p) {
        // Averages the vertices with integer division; for example (0,0), (10,0) and (0,10) give
        // (3,3).
        Point c = new Point();
        for (int i = 0; i < p.npoints; i++) c.translate(p.xpoints[i], p.ypoints[i]);
        return new Point(c.x / p.npoints, c.y / p.npoints);
    }

    @Test
    public void clickOnBarPointOrSliceNamesTheSample() throws Exception {
        BarChart bar = (BarChart)show(new BarChart(), 2);
        // Bar 2 of series 1 holds the value 20 from show's data.
        Rectangle r = bar.getBarBounds(1, 2);
        ChartSample s = click(bar, new Point(r.x + r.width / 2, r.y + r.height / 2));
        assertEquals(1, s.getSeries());
        assertEquals(2, s.getIndex());

        LineChart line = (LineChart)show(new LineChart(), 2);
        s = click(line, line.getSamplePoint(1, 2));
        assertEquals(1, s.getSeries());
        assertEquals(2, s.getIndex());

        PieChart pie = (PieChart)show(new PieChart(), 2);
        s = click(pie, center(pie.getSlicePolygon(1, 2)));
        assertEquals(1, s.getSeries());
        assertEquals(2, s.getIndex());
        // Slice 2 of series 1 carries the same value, 20, from show's second series.
        assertEquals(20.0, s.getValue(), 0);
    }

    @Test
    public void legendPickOnOneSeriesLineNamesTheSampleAndKeepsItsSeries() throws Exception {
        // A one-series chart lists its samples in the legend, a line chart too.
        LineChart line = (LineChart)show(new LineChart(), 1);
        // With one series the legend lists samples, so entry 1 stands for Q2, sample index 1.
        Rectangle entry = line.legendRenderer.legendBounds[1];
        ChartSample s = click(line, new Point(entry.x + entry.width / 2, entry.y + entry.height / 2));
        assertEquals(1, s.getIndex());
        assertEquals(0, s.getSeries());
        // The pick marks the sample with series -1 only for the moment; the data keeps series 0.
        assertEquals(0, line.getChartData().getSamples(0)[1].getSeries());
        assertEquals(true, line.isSelected(0, 1));
    }

    @Test
    public void customLabelIsDraggedWithTheMouse() throws Exception {
        BarChart bar = (BarChart)show(new BarChart(), 2);
        // The label is placed at 100, 60, and the press below lands 5 pixels inside its left edge.
        bar.setLabel("note", "Drag me", 100, 60);
        Rectangle before = bar.getLabelBounds("note");
        int x = before.x + 5, y = before.y + before.height / 2;
        mouse(bar, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(bar, MouseEvent.MOUSE_DRAGGED, x + 30, y + 40);
        mouse(bar, MouseEvent.MOUSE_RELEASED, x + 30, y + 40);
        before.translate(30, 40);
        // The bounds must move by exactly the drag offset of 30 and 40, and the label must then be
        // found under the release point.
        assertEquals(before, bar.getLabelBounds("note"));
        assertEquals("note", bar.getLabelAtPoint(x + 30, y + 40));
    }
}
