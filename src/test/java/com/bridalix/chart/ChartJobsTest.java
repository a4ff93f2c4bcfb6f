package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import javax.imageio.ImageIO;
import org.junit.Test;

/**
 * The version command, charts built in code and drawn into an image, and the PNG example program.
 */
public class ChartJobsTest {

    /** Two series, sample and series labels, legend, title and value labels, drawn into a 400x300 image. */
    static BufferedImage draw(Chart c, double[] first, double[] second) {
        c.setSeriesCount(2);
        c.setSampleCount(4);
        c.setSampleValues(0, first);
        c.setSampleValues(1, second);
        c.setSampleLabels(new String[] {"Q1", "Q2", "Q3", "Q4"});
        c.setSeriesLabels(new String[] {"North", "South"});
        c.setSampleLabelsOn(true);
        c.setLegendOn(true);
        c.setTitle("Sales");
        c.setTitleOn(true);
        c.setValueLabelsOn(true);
        c.setSize(400, 300);
        // The image has the same size as the chart, so every rectangle built from the graph bounds
        // and the 400x300 frame falls inside it.
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        // The same Graphics is handed over and then painted with, so the drawing lands in img,
        // which the caller inspects.
        c.setExternalGraphics(g, img);
        c.paint(g);
        return img;
    }

    /**
     * Stops at the first pixel in r that matches. With color null, any dark pixel (channel sum
     * below 200, e.g. black text at 0) counts, which is how text is detected without knowing its
     * exact colour. r must lie inside img or getRGB throws.
     */
    static boolean has(BufferedImage img, Rectangle r, Color color) {
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                Color p = new Color(img.getRGB(x, y));
                if (color == null ? p.getRed() + p.getGreen() + p.getBlue() < 200 : p.equals(color)) return true;
            }
        }
        return false;
    }

    /** Title above the graph, both legend colours right of it. */
    static void assertTitleAndLegend(Chart c, BufferedImage img) {
        Rectangle gb = c.getGraphBounds();
        assertTrue("title", has(img, new Rectangle(0, 0, 400, gb.y), null));
        // The strip runs from one pixel past the graph's right edge to column 399. E.g. gb at x 40
        // with width 280 gives x 321 and width 79.
        Rectangle legend = new Rectangle(gb.x + gb.width + 1, 0, 399 - gb.x - gb.width, 300);
        assertTrue("legend", has(img, legend, c.getSampleColor(0)) && has(img, legend, c.getSampleColor(1)));
    }

    /**
     * Shoelace formula: sums each vertex's cross product with the next, wrapping to vertex 0
     * through the modulo, and halves the absolute value so winding does not matter. E.g. the unit
     * square (0,0),(1,0),(1,1),(0,1) sums 2 and gives 1.
     */
    static double area(Polygon p) {
        double a = 0;
        for (int i = 0; i < p.npoints; i++) {
            int j = (i + 1) % p.npoints;
            a += p.xpoints[i] * p.ypoints[j] - p.xpoints[j] * p.ypoints[i];
        }
        return Math.abs(a) / 2;
    }

    @Test
    public void mainPrintsVersionAndCopyright() {
        // System.out is restored in finally so that a failing main does not leave later output
        // going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Chart.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops the trailing newline, and \R splits on any line break, so both \n and \r\n
        // output pass.
        String[] lines = buf.toString().trim().split("\\R");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith(" " + Chart.getVersion()));
        assertTrue(lines[1].startsWith("Copyright "));
    }

    @Test
    public void barsPointsAndSlicesStandInProportion() {
        double[] north = {10, 20, 30, 40};
        double[] south = {5, 15, 25, 35};

        BarChart bar = new BarChart();
        BufferedImage img = draw(bar, north, south);
        Rectangle b0 = bar.getBarBounds(0, 0), b3 = bar.getBarBounds(0, 3), s3 = bar.getBarBounds(1, 3);
        // Heights scale from zero: 40 is four times 10, so North's last bar is four times its
        // first, within 3 px of rounding.
        assertEquals(4 * b0.height, b3.height, 3);
        // South's last value, 35, is 35/40 of North's last, so its bar height follows that ratio.
        assertEquals(b3.height * 35 / 40.0, s3.height, 2);
        // Both series stand on one baseline, the bottom edge of the first bar.
        assertEquals(b0.y + b0.height, s3.y + s3.height);
        assertEquals(bar.getSampleColor(1).getRGB(), img.getRGB(s3.x + s3.width / 2, s3.y + s3.height * 3 / 4));
        // The bar shrunk by 2 px on each side, so a dark pixel found here lies inside the bar and
        // is taken as its value label.
        assertTrue("value label in bar", has(img, new Rectangle(b3.x + 2, b3.y + 2, b3.width - 4, b3.height - 4), null));
        Rectangle gb = bar.getGraphBounds();
        // From 2 px below the graph to the image's last row, where the sample labels Q1..Q4
        // belong.
        assertTrue("sample labels", has(img, new Rectangle(gb.x, gb.y + gb.height + 2, gb.width, 298 - gb.y - gb.height), null));
        assertTitleAndLegend(bar, img);

        LineChart line = new LineChart();
        assertTitleAndLegend(line, draw(line, north, south));
        Point p0 = line.getSamplePoint(0, 0), p1 = line.getSamplePoint(0, 1), p3 = line.getSamplePoint(0, 3);
        // Samples are evenly spaced and North rises by 10 each time, so the first-to-last step in
        // x and in y is three times the first step.
        assertEquals(3 * (p1.y - p0.y), p3.y - p0.y, 2);
        assertEquals(3 * (p1.x - p0.x), p3.x - p0.x, 2);
        // South also rises by 10 from Q1 to Q2, so its vertical step matches North's.
        assertEquals(p0.y - p1.y, line.getSamplePoint(1, 0).y - line.getSamplePoint(1, 1).y, 1);

        // With two series each sample is a pie whose slices are the series: 10 to 5 in pie Q1.
        PieChart pie = new PieChart();
        assertTitleAndLegend(pie, draw(pie, north, south));
        assertEquals(2.0, area(pie.getSlicePolygon(0, 0)) / area(pie.getSlicePolygon(1, 0)), 0.1);

        // An empty series and a negative value are drawn too; the negative bar hangs below zero.
        bar.setLowerRange(0, -50);
        // null leaves South without values, which isSeriesEmpty reports below.
        draw(bar, new double[] {10, -20, 30, 40}, null);
        Rectangle up = bar.getBarBounds(0, 0), down = bar.getBarBounds(0, 1);
        // The negative bar starts where the positive one ends, at the zero line, and -20 hangs
        // twice as far as 10 rises.
        assertEquals(up.y + up.height, down.y);
        assertEquals(2 * up.height, down.height, 2);
        assertTrue(bar.isSeriesEmpty(1));
        // The line and pie charts only have to paint this data without throwing.
        draw(line, new double[] {10, -20, 30, 40}, null);
        draw(pie, new double[] {10, -20, 30, 40}, null);
    }

    @Test
    public void exampleWritesChartPng() throws Exception {
        // createTempFile reserves a unique name. The file is deleted so that the example has to
        // create it, and a successful read proves it was written.
        File png = File.createTempFile("chart", ".png");
        png.delete();
        // The child runs this JVM's java binary with the test class path and launches the .java
        // source file directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            "examples/ChartToPng.java", png.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        BufferedImage img = ImageIO.read(png);
        png.delete();
        assertEquals(480, img.getWidth());
        assertEquals(320, img.getHeight());
        // Some pixel must carry BarChart's default first sample colour.
        assertTrue(has(img, new Rectangle(0, 0, 480, 320), new BarChart().getSampleColor(0)));
    }
}
