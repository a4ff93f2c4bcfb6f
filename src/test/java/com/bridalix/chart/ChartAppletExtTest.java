/*
 * Opens pages for the plotter, gauge, spline and time-line charts through the page, open and
 * waitFor helpers of ChartAppletTest. Each test writes a page of params, loads it in the host and
 * reads the applet field that holds the chart for that type. It then waits for the chart to show
 * and checks the values the params gave. After each test every frame is closed and the console
 * restored, so pages do not pile up between tests.
 */
package com.bridalix.chart;

import static com.bridalix.chart.ChartAppletTest.open;
import static com.bridalix.chart.ChartAppletTest.page;
import static com.bridalix.chart.ChartAppletTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bridalix.chart.ext.GaugeChart;
import com.bridalix.chart.ext.PlotterChart;
import com.bridalix.chart.ext.SplineChart;
import com.bridalix.chart.ext.TimeLineChart;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

/**
 * Plotter, gauge, spline and time-line pages, which the applet builds through ChartDataLoaderExt.
 */
public class ChartAppletExtTest {

    @After
    public void after() {
        ChartAppletTest.closeAll();
    }

    @Test
    public void plotterPage() throws Exception {
        // Each plots_N value lists x|y pairs separated by commas, so series 0 gets three points
        // and series 1 gets two.
        ChartApplet applet = open(page("chart=plotter", "seriesCount=2", "plots_0=1|2,2|4,3|3",
            "plots_1=1|5,2|1", "XUpperRange=5", "YUpperRange=8", "seriesColors=red,blue",
            "legendOn=true", "legendLabels=Alpha,Beta", "exportURL=http://localhost/export"));
        PlotterChart plotter = (PlotterChart) applet.plotterChart;
        waitFor(plotter::isShowing);
        // The chart is expected to take the whole applet area.
        assertEquals(applet.getSize(), plotter.getSize());
        assertEquals(2, plotter.getSeriesCount());
        // getPlots(0)[1] is the second pair of series 0, "2|4", read back as {2, 4}.
        assertArrayEquals(new double[] {2, 4}, plotter.getPlots(0)[1], 0);
        assertEquals(5, plotter.getXUpperRange(), 0);
        assertArrayEquals(new String[] {"Alpha", "Beta"}, plotter.getLegendLabels());
        // the export label goes on the plotter that is shown, not the hidden bar chart
        waitFor(() -> !plotter.getLabelBounds("export").isEmpty());
    }

    @Test
    public void gaugePage() throws Exception {
        File page = page("chart=gauge", "pointer=40", "pointer_1=75", "pointercolor=blue",
            "sectorhighlight=60,90", "sectorcolor=green", "border=6", "bordercolor=red",
            "font=Serif,bold,16", "legendOn=true", "legendimage_0=dot.png");
        // The image is written into the page's own folder before open, so the relative name
        // dot.png in legendimage_0 can be found when the page loads.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(page.getParentFile(), "dot.png"));
        ChartApplet applet = open(page);
        GaugeChart gauge = (GaugeChart) applet.gaugeChart;
        waitFor(gauge::isShowing);
        // pointer sets pointer 0 and pointer_1 sets pointer 1, so the name without a suffix counts
        // as index 0.
        assertEquals(40, gauge.getPointer(0), 0);
        assertEquals(75, gauge.getPointer(1), 0);
        // colour names reach their own setters instead of being read as numbers
        assertEquals(Color.blue, gauge.getPointerColor(0));
        assertEquals(Color.green, gauge.getSectorColor(0));
        assertEquals(Color.red, gauge.getBorderColor(0));
        assertEquals("Serif", gauge.getFont().getFamily());
        // The legend image is keyed by its param name, not by the file name, and getImage must
        // return something for that key.
        assertEquals("legendimage_0", gauge.getLegendImage(0));
        assertNotNull(gauge.getImage("legendimage_0"));
    }

    @Test
    public void splineAndTimeLinePages() throws Exception {
        ChartApplet applet = open(page("chart=spline", "sampleValues=3,8,2,7,4", "sampleLabels=a,b,c,d,e"));
        // The spline page has a single series, so its values are read back as series 0.
        waitFor(applet.theChart::isShowing);
        assertTrue(applet.theChart instanceof SplineChart);
        assertArrayEquals(new double[] {3, 8, 2, 7, 4}, applet.theChart.getSampleValues(0), 0);

        // With a scale of 86400 seconds, one day, the range from lowerTime to upperTime gives five
        // samples, one for each day.
        applet = open(page("chart=time_line", "timeFormatInput=yyyy-MM-dd", "timeFormatOut=dd.MM",
            "lowerTime=2024-01-01", "upperTime=2024-01-05", "timeScale=86400", "autoTimeLabelsOn=true",
            "timeplots_0=2024-01-01|3,2024-01-02|5,2024-01-04|4,2024-01-05|7"));
        Chart chart = applet.theChart;
        waitFor(chart::isShowing);
        assertTrue(chart instanceof TimeLineChart);
        // The third day has no timeplot, so its sample is NaN. assertArrayEquals with a delta of 0
        // counts NaN as equal to NaN.
        assertArrayEquals(new double[] {3, 5, Double.NaN, 4, 7}, chart.getSampleValues(0), 0);
        // Labels use timeFormatOut, so index 3, the fourth day, is labelled in day.month form.
        assertEquals("04.01", chart.getSampleLabel(3));
    }
}
