/*
 * Opens applet pages in a host program and checks the charts built from param tags, from a data
 * file, with an overlay and from values that cannot be parsed. page writes a temporary HTML page,
 * and hostClasses compiles the host once per JVM. open loads the host through a class loader whose
 * parent is the test's own loader, so the host and the tests share the chart classes.
 * captureOutput swaps System.out for a buffer that tests search for messages. closeAll restores
 * the console and closes every frame, and the other applet tests use these helpers too.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Pages opened through examples/AppletHost.java: charts from param tags, a data file, an overlay
 * and values the code cannot read. Also holds the page helpers of the other applet tests.
 */
public class ChartAppletTest {

    /**
     * Static, so the compile in hostClasses runs once for every test class in the JVM.
     */
    private static File hostClasses;
    /**
     * The real console, kept so closeAll can put it back after captureOutput has replaced
     * System.out.
     */
    private static final PrintStream console = System.out;
    /**
     * A new buffer for each captureOutput call, so it holds only the current test's output. It is
     * null until captureOutput first runs.
     */
    static ByteArrayOutputStream out;

    /** The host and the script stand-in, compiled once with the JDK's jsobject module left out. */
    static File hostClasses() throws Exception {
        if (hostClasses == null) {
            hostClasses = Files.createTempDirectory("applethost").toFile();
            // run returns 0 on success. The paths are relative, so the tests must run from the
            // project root. Limiting modules to java.desktop leaves the JDK's jsobject module out,
            // so the JSObject source under stubs supplies that class.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
                "--limit-modules", "java.desktop", "-d", hostClasses.getPath(),
                "examples/AppletHost.java", "stubs/netscape/javascript/JSObject.java"));
        }
        return hostClasses;
    }

    /** Writes a page with the given name=value params into a new folder. */
    static File page(String... params) throws Exception {
        // Names and values go into the attributes as given, without escaping, so no param may
        // contain a double quote. The 400 by 300 applet size is what the export test expects as
        // width and height.
        StringBuilder html = new StringBuilder("<html><body><applet code=\"com.bridalix.chart.ChartApplet\" width=\"400\" height=\"300\">\n");
        for (String p : params) {
            // Splits at the first '=', so "a=b=c" gives name a and value b=c. A param with no '='
            // gives eq -1, and the append then throws.
            int eq = p.indexOf('=');
            html.append("<param name=\"").append(p, 0, eq).append("\" value=\"").append(p.substring(eq + 1)).append("\">\n");
        }
        // Each page gets a temporary folder of its own, so files placed next to it, such as
        // data.txt or dot.png, cannot clash between tests.
        File page = new File(Files.createTempDirectory("page").toFile(), "chart.html");
        Files.writeString(page.toPath(), html.append("</applet></body></html>"));
        return page;
    }

    static ChartApplet open(File page) throws Exception {
        // A new loader for each page. AppletHost is found only in hostClasses, while ChartApplet
        // comes from the parent loader, so the cast below works.
        ClassLoader loader = new URLClassLoader(new URL[] {hostClasses().toURI().toURL()}, ChartAppletTest.class.getClassLoader());
        return (ChartApplet) loader.loadClass("AppletHost").getMethod("open", File.class).invoke(null, page);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 100 times, 50 ms apart, about five seconds in all. It then asserts once
        // more, so a condition met on the last sleep still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void captureOutput() {
        // out points at the new buffer, so a test reads only what was printed since its own
        // before.
        System.setOut(new PrintStream(out = new ByteArrayOutputStream(), true));
    }

    /** Restores the console and closes every page as its window's close box would. */
    static void closeAll() {
        System.setOut(console);
        // Sends WINDOW_CLOSING to every frame the JVM knows, so each page's close handling runs as
        // if the user had closed it.
        for (Frame f : Frame.getFrames()) {
            f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        }
    }

    @Before
    public void before() {
        captureOutput();
    }

    @After
    public void after() {
        closeAll();
    }

    @Test
    public void barLineAndPieChartsComeFromParamTags() throws Exception {
        // The same params are given to three chart types, and each must accept them.
        for (String type : new String[] {"bar", "line", "pie"}) {
            ChartApplet applet = open(page("chart=" + type, "seriesCount=2", "sampleValues_0=1,2,3",
                "sampleValues_1=4,5,6", "sampleLabels=A,B,C", "seriesLabels=S,T", "sampleColors=#ff0000,blue",
                "legendOn=true", "legendLabels=samplelabels", "chartTitle=Sales", "titleFont=Serif,bold,18"));
            Chart chart = applet.theChart;
            waitFor(chart::isShowing);
            // The class name must equal type + "Chart" ignoring case, so chart=bar must produce
            // BarChart.
            assertTrue(chart.getClass().getSimpleName().equalsIgnoreCase(type + "Chart"));
            assertEquals(applet.getSize(), chart.getSize());
            assertEquals(2, chart.getSeriesCount());
            assertArrayEquals(new double[] {4, 5, 6}, chart.getSampleValues(1), 0);
            assertArrayEquals(new String[] {"A", "B", "C"}, chart.getSampleLabels());
            assertArrayEquals(new String[] {"S", "T"}, chart.getSeriesLabels());
            // sampleColors takes both a hex value and a colour name, and the second one, blue, is
            // checked.
            assertEquals(Color.blue, chart.getSampleColor(1));
            assertTrue(chart.isLegendOn());
            // legendLabels=samplelabels copies the sample labels, whatever order the keys come in
            assertArrayEquals(new String[] {"A", "B", "C"}, chart.getLegendLabels());
            assertEquals("Sales", chart.getTitle());
            // titleFont=Serif,bold,18 gives family, style and size, checked here and on the next
            // line.
            assertEquals("Serif", chart.getFont("titleFont").getFamily());
            assertEquals(18, chart.getFont("titleFont").getSize());
        }
    }

    @Test
    public void dataFileFillsTheChartAndReloadsWhenChanged() throws Exception {
        // With datainterval set, the test expects the page to pick up later changes to data.txt
        // while it is open.
        File page = page("data=data.txt", "datainterval=1", "exportURL=http://localhost/export");
        File data = new File(page.getParentFile(), "data.txt");
        // mixed-case names in the file are found as the applet asks for them
        Files.writeString(data.toPath(), "sampleCount=3\nsampleValues=4,9,6,7\nchartTitle=From file\n");
        ChartApplet applet = open(page);
        Chart chart = applet.theChart;
        // sampleCount=3 caps the four values in the file, so only 4, 9 and 6 are kept.
        assertEquals(3, chart.getSampleCount());
        assertArrayEquals(new double[] {4, 9, 6}, chart.getSampleValues(0), 0);
        assertEquals("From file", chart.getTitle());

        Files.writeString(data.toPath(), "sampleValues=1,2,3\nchartTitle=Changed\n");
        // The reload is not waited for by any call, so the test polls for the new title before
        // checking the values.
        waitFor(() -> "Changed".equals(chart.getTitle()));
        assertArrayEquals(new double[] {1, 2, 3}, chart.getSampleValues(0), 0);
        // the export link sends the reloaded data
        ChartAppletLinkTest.clickLabel(chart, "export");
        // In the export query the commas between the values are URL-encoded as %2C.
        assertTrue(out.toString(), out.toString().contains("samplevalues=1%2C2%2C3&"));
    }

    @Test
    public void lineOverlayOnBarChart() throws Exception {
        // Params prefixed with the overlay name, overlay0_ here, go to the line overlay and not to
        // the bar chart.
        ChartApplet applet = open(page("chart=bar", "sampleValues=40,60,50,80", "overlay0=line",
            "overlay0_sampleValues=10,30,20,25", "overlay0_sampleColors=red", "overlay0_range=40"));
        GenericChart overlay = applet.theChart.getOverlayChart(0);
        assertTrue(overlay instanceof LineChart);
        assertArrayEquals(new double[] {10, 30, 20, 25}, overlay.getSampleValues(0), 0);
        assertEquals(Color.red, ((LineChart) overlay).getSampleColor(0));
        assertEquals(40, ((LineChart) overlay).getRange(0), 0);
        // The bar chart keeps its own values alongside the overlay's.
        assertArrayEquals(new double[] {40, 60, 50, 80}, applet.theChart.getSampleValues(0), 0);
    }

    @Test
    public void unreadableValuesStillOpenTheChart() throws Exception {
        // radar is not a known type and two is not a number. The page is still expected to open,
        // as a bar chart, with NaN for x and a message on the output for each bad value.
        ChartApplet applet = open(page("chart=radar", "seriesCount=two", "sampleValues=1,x,3"));
        waitFor(applet.theChart::isShowing);
        assertTrue(applet.theChart instanceof BarChart);
        assertArrayEquals(new double[] {1, Double.NaN, 3}, applet.theChart.getSampleValues(0), 0);
        assertTrue(out.toString(), out.toString().contains("invalid chart radar"));
        assertTrue(out.toString(), out.toString().contains("Invalid seriesCount: two"));

        // a plotter refuses overlays, and opens
        applet = open(page("chart=plotter", "plots=1|2,2|4", "overlay=line", "overlay_sampleValues=1,2"));
        // A plotter is held in plotterChart, not in theChart.
        waitFor(applet.plotterChart::isShowing);
        assertTrue(out.toString(), out.toString().contains("Overlays are not allowed for the PlotterChart"));
    }
}
