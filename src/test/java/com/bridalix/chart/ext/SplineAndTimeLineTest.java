package com.bridalix.chart.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridalix.chart.LineChart;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.Test;

/**
 * Spline curves through their samples, and a time line that puts "time|value" plots at their time slots.
 */
public class SplineAndTimeLineTest {

    static BufferedImage paint(LineChart chart) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        chart.setSize(400, 300);
        chart.setServletModeOn(true);
        chart.paint(image.getGraphics());
        return image;
    }

    /** True when the pixel is the colour or an antialiased shade close to it. */
    static boolean like(BufferedImage image, int x, int y, int rgb) {
        // Sums the absolute differences of the blue, green and red bytes and ignores alpha;
        // 0xdd1010 against pure red gives 34+16+16=66, which passes.
        int c = image.getRGB(x, y), d = 0;
        for (int shift = 0; shift < 24; shift += 8) d += Math.abs(((c >> shift) & 255) - ((rgb >> shift) & 255));
        return d < 100;
    }

    /** True when the colour is within two pixels of p (the grid border covers the edge samples). */
    static boolean near(BufferedImage image, Point p, int rgb) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                if (like(image, p.x + dx, p.y + dy, rgb)) return true;
            }
        }
        return false;
    }

    /** The topmost row in column x with the colour, or -1. */
    static int top(BufferedImage image, int x, int rgb) {
        // Scans downwards, so where series overlap the one painted last is found.
        for (int y = 0; y < image.getHeight(); y++) {
            if (like(image, x, y, rgb)) return y;
        }
        return -1;
    }

    @Test
    public void splinesAreSmoothCurvesThroughTheSamples() {
        // Two series of five samples each, as the loops below use them.
        SplineChart chart = new SplineChart(2, 5, 100);
        chart.setSampleValues(0, new double[] {10, 80, 30, 90, 20});
        chart.setSampleValues(1, new double[] {50, 40, 70, 20, 60});
        chart.setSampleColors(new Color[] {Color.red, Color.blue});
        BufferedImage image = paint(chart);
        int[] colors = {0xff0000, 0x0000ff};
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 5; i++) {
                assertTrue("series " + s + " sample " + i, near(image, chart.getSamplePoint(s, i), colors[s]));
            }
        }
        // one unbroken curve from the first to the last sample (series 0 lies on top where they cross)
        for (int x = chart.getSamplePoint(0, 0).x + 1; x < chart.getSamplePoint(0, 4).x; x++) {
            assertTrue("column " + x, top(image, x, 0xff0000) >= 0);
        }
        // rising from 10 to the peak 80 the curve bulges above the straight chord
        Point a = chart.getSamplePoint(0, 0), b = chart.getSamplePoint(0, 1);
        int mid = (a.x + b.x) / 2;
        // The curve must stand more than 8 pixels above the chord's midpoint, since a smaller y is
        // higher.
        assertTrue(top(image, mid, 0xff0000) < (a.y + b.y) / 2 - 8);

        // without outlines the flat curve is still drawn
        chart.setOutlineOn(1, false);
        image = paint(chart);
        for (int i = 0; i < 5; i++) {
            assertTrue("sample " + i, near(image, chart.getSamplePoint(1, i), 0x0000ff));
        }
    }

    static void load(TimeLineChart chart, String[] plots) {
        chart.setLowerTime("2024-01-01 10:00");
        chart.setUpperTime("2024-01-01 11:00");
        chart.setTimeScale(1200);
        chart.setTimePlots(0, plots);
        chart.setDefaultGridLinesOn(true);
    }

    @Test
    public void timePlotsStandAtTheirTimesWithOutputLabels() {
        TimeLineChart chart = new TimeLineChart();
        chart.setTimeFormatInput("yyyy-MM-dd HH:mm");
        chart.setTimeFormatOut("HH:mm");
        chart.setAutoTimeLabelsOn(true);
        chart.setSampleColors(new Color[] {Color.red});
        // The plots are out of time order, and 11:20 lies past the upper time.
        String[] plots = {"2024-01-01 10:40|40", "2024-01-01 10:00|20", "2024-01-01 11:00|90",
                          "2024-01-01 10:20|60", "2024-01-01 11:20|50"};
        load(chart, plots);
        BufferedImage image = paint(chart);

        // The 11:20 plot is dropped and the rest are sorted by time.
        assertEquals(4, chart.getSampleCount());
        String[] labels = {"10:00", "10:20", "10:40", "11:00"};
        double[] values = {20, 60, 40, 90};
        Rectangle grid = chart.getGraphBounds();
        Point first = chart.getSamplePoint(0, 0), last = chart.getSamplePoint(0, 3);
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], chart.getSampleLabel(i));
            assertEquals(values[i], chart.getSampleValue(0, i), 0);
            Point p = chart.getSamplePoint(0, i);
            // Slots are evenly spaced; slot 1 is a third of the way from first to last, within one
            // pixel.
            assertEquals(first.x + i * (last.x - first.x) / 3.0, p.x, 1);
            // The check assumes a 0 to 100 axis, so a value of 60 sits 40% of the grid height
            // below its top, within two pixels.
            assertEquals(grid.y + grid.height * (1 - values[i] / 100), p.y, 2);
            assertTrue("sample " + i, near(image, p, 0xff0000));
        }
        // Gives each kept plot's slot in input order: 10:40, 10:00, 11:00 and 10:20 are slots 2,
        // 0, 3 and 1.
        assertArrayEquals(new double[] {2, 0, 3, 1}, chart.getGridLines(), 0);

        // a reload of the same data keeps one grid line per time
        load(chart, plots);
        // A reload must replace the lines, not append a second set.
        assertArrayEquals(new double[] {2, 0, 3, 1}, chart.getGridLines(), 0);
    }
}
