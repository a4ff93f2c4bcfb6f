package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Locale;
import org.junit.Test;

/**
 * Rules of GenericChart that the chart jobs rest on.
 */
public class GenericChartTest {

    @Test
    public void formatNumberGroupsRoundsAndKeepsSigns() {
        BarChart c = new BarChart();
        c.setThousandsDelimiter(",");
        assertEquals("999", c.formatNumber(999.4, 0));
        // Halves round away from zero: 999.5 gives 1,000 and -2.5 gives -3.
        assertEquals("1,000", c.formatNumber(999.5, 0));
        assertEquals("-3", c.formatNumber(-2.5, 0));
        assertEquals("-1,235", c.formatNumber(-1234.5, 0));
        assertEquals("1,234,567", c.formatNumber(1234567.4, 0));
        assertEquals("-12,345.68", c.formatNumber(-12345.678, 2));
        assertEquals("-0.25", c.formatNumber(-0.25, 2));
        // A value that rounds to zero loses its minus sign.
        assertEquals("0.00", c.formatNumber(-0.001, 2));
        // Longer delimiters are cut to their first character; "off" groups nothing.
        c.setThousandsDelimiter("'x");
        // Only the first character, the apostrophe, is used.
        assertEquals("-1'234'567", c.formatNumber(-1234567, 0));
        // "OFF" matches regardless of case.
        c.setThousandsDelimiter("OFF");
        assertEquals("1235", c.formatNumber(1234.5, 0));
        // A locale formats by its own rules and ignores the delimiter.
        c.setThousandsDelimiter(".");
        c.setLocale(Locale.GERMANY);
        // German format groups with dots and uses a comma for decimals.
        assertEquals("1.234,50", c.formatNumber(1234.5, 2));
    }

    @Test
    public void namedLabelsAndFontsIgnoreCase() {
        // The loaders store names lower-cased, the renderers ask in mixed case.
        BarChart c = new BarChart();
        c.setSampleValues(0, new double[] {10, 20, 30, 40, 50});
        c.setValueLabelsOn(true);
        c.setLabel("valuelabelprefix_0", "$");
        // The prefix is set for series 0 by name, the postfix for all series, and both are
        // applied.
        c.setLabel("valueLabelPostfix", " k");
        assertEquals("$10 k", c.constructLabel(0, 0, c.getValueLabelStyle(), false, null));
        Font font = new Font("Serif", Font.BOLD, 20);
        c.setFont("serieslabelfont_0", font);
        // The very same Font object comes back, not a copy.
        assertSame(font, c.getFont("seriesLabelFont_0"));
    }

    @Test
    public void overlayFollowsTheLayoutOfItsChart() throws Exception {
        BarChart c = new BarChart();
        c.setSampleValues(0, new double[] {10, 20, 30, 40, 50});
        LineChart overlay = new LineChart();
        overlay.setSampleCount(5);
        overlay.setSampleValues(0, new double[] {50, 60, 55, 70, 65});
        c.addOverlayChart(overlay);
        // On the event thread, so no resize event is handled between the two paints.
        EventQueue.invokeAndWait(() -> {
            // Widths 400 and then 200; the image stays 400 wide.
            for (int width = 400; width >= 200; width -= 200) {
                c.setSize(width, 300);
                BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                c.setExternalGraphics(g, img);
                c.paint(g);
            }
        });
        // The overlay's last point stays over the last bar after the chart shrank.
        Rectangle bar = c.getBarBounds(0, 4);
        Point p = overlay.getSamplePoint(0, 4);
        assertTrue(p + " not over " + bar, p.x >= bar.x && p.x <= bar.x + bar.width);
    }

    @Test
    public void chartSharingItsDataPaintsAfterAnotherChartChangedTheCounts() {
        // The applet shares one ChartData among its bar, line and pie charts.
        BarChart bar = new BarChart();
        PieChart pie = new PieChart();
        // The pie sees the bar's later count changes through the shared data.
        pie.setChartData(bar.getChartData());
        pie.setSize(300, 200);
        bar.setSeriesCount(3);
        bar.setSampleCount(7);
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        pie.paint(image.getGraphics());
        // The pie picks up the new sample count at paint time.
        assertEquals(7, pie.getSampleCount());
    }
}
