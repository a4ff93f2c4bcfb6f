package com.bridalix.chart.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.Test;

/**
 * A 60..300 degree gauge over 0..200 with two pointers and a highlighted sector.
 */
public class GaugeChartTest {

    /** The screen angle (degrees, counter-clockwise from 3 o'clock) the gauge gives a value. */
    static double angle(GaugeChart gauge, double value) {
        // Fraction of the range, e.g. 50 in 0..200 gives 0.25.
        double ratio = (value - gauge.getLowerRange()) / (gauge.getRange() - gauge.getLowerRange());
        // Gauge angles run clockwise from 6 o'clock: 50 maps to 60 + 240 * 0.25 = 120, which is
        // screen angle 270 - 120 = 150 degrees.
        return Math.toRadians(270 - (gauge.getStartAngle() + (gauge.getEndAngle() - gauge.getStartAngle()) * ratio));
    }

    /** Counts the pixels near a colour (antialiased edges allowed) on the ray from the hub, radii from..to. */
    static int count(BufferedImage image, double cx, double cy, double rad, int from, int to, int rgb) {
        int n = 0;
        for (int r = from; r <= to; r++) {
            int x = (int) Math.round(cx + r * Math.cos(rad));
            // Minus, because image y grows downward.
            int y = (int) Math.round(cy - r * Math.sin(rad));
            int c = image.getRGB(x, y);
            int d = 0;
            // Sums the absolute differences of the three 8-bit channels; a total under 100 counts
            // as near.
            for (int shift = 0; shift < 24; shift += 8) d += Math.abs(((c >> shift) & 255) - ((rgb >> shift) & 255));
            if (d < 100) n++;
        }
        return n;
    }

    @Test
    public void pointersPointAtTheirValuesAndTheSectorIsHighlighted() {
        GaugeChart gauge = new GaugeChart();
        gauge.setStartAngle(60);
        gauge.setEndAngle(300);
        gauge.setLowerRange(0);
        gauge.setRange(200);
        gauge.setRangeLabelsOn(0, true);
        gauge.setPointer(0, 50);
        gauge.setPointer(1, 150);
        gauge.setPointerColor(0, Color.red);
        gauge.setPointerColor(1, Color.blue);
        gauge.setSectorHighlight(0, 160, 200);
        gauge.setSectorColor(0, Color.green);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        gauge.setSize(300, 300);
        gauge.setServletModeOn(true);
        gauge.setExternalGraphics(g, image);
        gauge.paint(g);

        // the hub is the light grey disc the pointers start from
        double sx = 0, sy = 0, n = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Only an exact light grey counts; the mean of these pixels is taken as the hub
                // centre.
                if ((image.getRGB(x, y) & 0xffffff) == 0xc0c0c0) { sx += x; sy += y; n++; }
            }
        }
        assertTrue("hub painted", n > 50);
        double cx = sx / n, cy = sy / n;

        // At least 28 of the 31 radii from 15 to 45 must be the pointer colour.
        assertTrue(count(image, cx, cy, angle(gauge, 50), 15, 45, 0xff0000) >= 28);
        assertTrue(count(image, cx, cy, angle(gauge, 150), 15, 45, 0x0000ff) >= 28);
        // No pointer stands at 100.
        assertEquals(0, count(image, cx, cy, angle(gauge, 100), 15, 60, 0xff0000));
        // 180 lies inside the 160..200 sector; 140 below lies outside it.
        assertTrue(count(image, cx, cy, angle(gauge, 180), 15, 140, 0x00ff00) >= 10);
        assertEquals(0, count(image, cx, cy, angle(gauge, 140), 15, 140, 0x00ff00));

        // a legend in two columns with blank labels past the pointers, then a floating label
        // shown while the mouse goes down the legend, over an entry that has no pointer
        gauge.setLegendOn(true);
        gauge.setLegendColumns(2);
        // Five labels for two pointers leave blank entries past the pointers.
        gauge.setLegendLabels(new String[] {"low", "high", "", "", ""});
        gauge.paint(g);
        gauge.setLegendColumns(1);
        gauge.setLegendLabels(new String[] {"low", "high", "none"});
        gauge.setFloatingLabelsOn(true);
        gauge.paint(g);
        // Moves down the legend at x 285 in 5 px steps, repainting after each move; passes if
        // nothing throws.
        for (int y = 0; y < 300; y += 5) {
            gauge.dispatchEvent(new MouseEvent(gauge, MouseEvent.MOUSE_MOVED, 0, 0, 285, y, 0, false));
            gauge.paint(g);
        }
    }
}
