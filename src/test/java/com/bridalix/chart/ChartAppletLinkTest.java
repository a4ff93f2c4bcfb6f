/*
 * Checks which documents the applet asks the host to open when samples, the background, custom
 * labels and the export label are clicked. The host prints each request as a showDocument line,
 * and before redirects System.out into ChartAppletTest.out so opened() can read those lines in
 * order. The helpers send synthetic AWT mouse events on the event thread and scan the painted
 * graph for points that hit a given sample. The script-link test starts a child JVM limited to
 * java.desktop, which runs main here against the compiled host classes.
 */
package com.bridalix.chart;

import static com.bridalix.chart.ChartAppletTest.hostClasses;
import static com.bridalix.chart.ChartAppletTest.open;
import static com.bridalix.chart.ChartAppletTest.page;
import static com.bridalix.chart.ChartAppletTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sample, background, label, script and export links: what the page asks the browser to open.
 */
public class ChartAppletLinkTest {

    @Before
    public void before() {
        ChartAppletTest.captureOutput();
    }

    @After
    public void after() {
        ChartAppletTest.closeAll();
    }

    /** Presses, releases and clicks the first button at (x, y), count times in a row. */
    static void click(Component c, int x, int y, int count) throws Exception {
        // Round n passes n as the click count, so count=2 ends with a click event whose clickCount
        // is 2, as a real double click would.
        for (int n = 1; n <= count; n++) {
            int clicks = n;
            // invokeAndWait dispatches the three events on the event thread and returns only after
            // they have been dispatched.
            EventQueue.invokeAndWait(() -> {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    // Press and release carry BUTTON1_DOWN_MASK, while the CLICKED event carries
                    // no modifiers.
                    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
                }
            });
        }
    }

    /** A point of the painted chart where the given sample (or, for -1, nothing) is hit. */
    static Point find(Chart chart, int sample) throws Exception {
        // Tries up to 100 times, 50 ms apart. The sleep sits in the update clause, so the first
        // try is immediate, and the scan is skipped while no graph bounds exist yet.
        for (int wait = 0; wait < 100; wait++, Thread.sleep(50)) {
            Rectangle r = chart.getGraphBounds();
            // Scans upward from 3 pixels above the bottom edge on a 4-pixel grid. When r is null,
            // y starts at 0 and the r != null test ends the loop at once.
            for (int y = r == null ? 0 : r.y + r.height - 3; r != null && y > r.y; y -= 4) {
                for (int x = r.x + 2; x < r.x + r.width; x += 4) {
                    ChartSample s = chart.checkSelection(new Point(x, y));
                    // For -1 the first point that hits no sample is taken, giving a background
                    // point. Otherwise the hit sample's index must equal the one asked for.
                    if (sample < 0 ? s == null : s != null && s.getIndex() == sample) {
                        return new Point(x, y);
                    }
                }
            }
        }
        // Reached after about five seconds with no matching point.
        throw new AssertionError("no point for sample " + sample);
    }

    static void clickLabel(GenericChart chart, String id) throws Exception {
        // The bounds stay empty until the label has been laid out, so the click waits for them and
        // then aims at the label's centre.
        waitFor(() -> !chart.getLabelBounds(id).isEmpty());
        Rectangle r = chart.getLabelBounds(id);
        click(chart, r.x + r.width / 2, r.y + r.height / 2, 1);
    }

    /** The showDocument lines the host has printed so far. */
    private static List<String> opened() {
        // Reads the whole captured buffer each time, so within one test the list keeps growing and
        // index 0 is the first request of that test.
        return ChartAppletTest.out.toString().lines().filter(l -> l.startsWith("showDocument")).collect(Collectors.toList());
    }

    @Test
    public void sampleAndBackgroundLinksOpenThroughShowDocument() throws Exception {
        // with a value delimiter of its own the page still has its url_2 read
        File page = page("valueDelimiter=;", "sampleValues=10;20;30", "range=30",
            "url_2=c.html", "urltarget_2=side", "url_default=home.html");
        // The folder URI ends in a slash, and the expected lines resolve relative link names
        // against it.
        String dir = page.getParentFile().toURI().toString();
        Chart chart = open(page).theChart;
        // Both points are found before any click, so the graph has been painted and the hit test
        // matches what is drawn.
        Point sample = find(chart, 2);
        Point background = find(chart, -1);
        click(chart, sample.x, sample.y, 1);
        // The pause gives any link the single click might open time to be printed before the
        // output is checked.
        Thread.sleep(400);
        // Without singleClickURLOn a single click opens nothing; only the double click that
        // follows does.
        assertEquals(List.of(), opened());
        click(chart, sample.x, sample.y, 2);
        Thread.sleep(400);
        // the background link still opens after a sample link has
        click(chart, background.x, background.y, 2);
        // The sample link uses its urltarget_2, and url_default, which has no target, opens with
        // _self.
        assertEquals(List.of("showDocument " + dir + "c.html side", "showDocument " + dir + "home.html _self"), opened());

        page = page("sampleValues=10,20,30", "url_2=c.html", "singleClickURLOn=true");
        chart = open(page).theChart;
        sample = find(chart, 2);
        click(chart, sample.x, sample.y, 1);
        // The output is not reset for the second page, so its request is the third line. With
        // singleClickURLOn a single click is enough, and the target defaults to _self.
        assertEquals("showDocument " + page.getParentFile().toURI() + "c.html _self", opened().get(2));
    }

    @Test
    public void overlayLinkOnSeveralSeriesChartUsesTheOverlaysOwnUrlAndTarget() throws Exception {
        File page = page("chart=bar", "seriesCount=2", "sampleValues_0=10,20,5", "sampleValues_1=10,5,10", "range=40",
            "overlay=line", "overlay_sampleValues=30,35,38", "overlay_range=40", "overlay_url_0=o0.html",
            "overlay_url_1=o1.html", "overlay_urltarget_1=side", "singleClickURLOn=true");
        ChartApplet applet = open(page);
        LineChart overlay = (LineChart) applet.theChart.getOverlayChart(0);
        // Waits until the overlay reports a point for series 0, sample 1.
        waitFor(() -> overlay.getSamplePoint(0, 1) != null);
        Point point = overlay.getSamplePoint(0, 1);
        // The click goes to the main bar chart at the overlay's point. The single expected line
        // shows that the overlay's url_1 and urltarget_1 were used and nothing else opened.
        click(applet.theChart, point.x, point.y, 1);
        assertEquals(List.of("showDocument " + page.getParentFile().toURI() + "o1.html side"), opened());
    }

    @Test
    public void customLabelAndExportLinks() throws Exception {
        File page = page("chart=line", "valueDelimiter=;", "sampleValues=1;2;3", "label_0=Info,10,15",
            "labelurl_0=info.html", "labelurltarget_0=_blank", "exportURL=http://localhost/export");
        ChartApplet applet = open(page);
        clickLabel(applet.theChart, "label_0");
        clickLabel(applet.theChart, "export");
        List<String> opened = opened();
        assertEquals("showDocument " + page.getParentFile().toURI() + "info.html _blank", opened.get(0));
        String export = opened.get(1);
        assertTrue(export, export.startsWith("showDocument http://localhost/export?") && export.endsWith(" export_window"));
        // "showDocument " is 13 characters, so searching for a space from index 13 skips the space
        // after the prefix and finds the one before the target. The query is the text between '?'
        // and that space.
        List<String> query = Arrays.asList(export.substring(export.indexOf('?') + 1, export.indexOf(' ', 13)).split("&"));
        // the servlet gets what it needs to draw the same chart
        assertTrue(export, query.containsAll(List.of("chart=line", "valuedelimiter=%3B", "samplevalues=1%3B2%3B3",
            "width=400", "height=300")));
    }

    @Test
    public void javascriptLinksReachTheScriptStandIn() throws Exception {
        File page = page("sampleValues=1,2", "url_1=javascript:show('a,b',2)", "singleClickURLOn=true",
            "exportURL=http://localhost/export", "url_default=home.html");
        // The child JVM resolves only java.desktop and what it needs, and the compiled host
        // classes come first on its class path.
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.desktop",
            "-cp", hostClasses() + File.pathSeparator + System.getProperty("java.class.path"),
            ChartAppletLinkTest.class.getName(), page.getPath()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        // redirectErrorStream merges stderr into the same stream.
        String output = new String(java.getInputStream().readAllBytes());
        // main exits with 0 even after a failure, which it prints instead, so the printed
        // JSObject.call lines carry the real checks.
        assertEquals(output, 0, java.waitFor());
        // The quoted 'a,b' stays a single argument despite its comma.
        assertTrue(output, output.contains("JSObject.call show [a,b, 2, null]"));
        // With script calls available, the export label goes through a window open call of width
        // 420 and height 320 instead of showDocument.
        assertTrue(output, output.contains("JSObject.call open [, export_window, height=320,width=420, null]"));
        // the script link opens no url_default page
        assertFalse(output, output.contains("showDocument file:"));
    }

    /** Run by the test above in a JVM that loads the stand-in: clicks the script link and the export label. */
    public static void main(String[] args) throws Exception {
        try {
            // AppletHost is loaded by name from this JVM's class path, which the parent test set
            // up.
            ChartApplet applet = (ChartApplet) Class.forName("AppletHost").getMethod("open", File.class).invoke(null, new File(args[0]));
            Point sample = find(applet.theChart, 1);
            click(applet.theChart, sample.x, sample.y, 1);
            clickLabel(applet.theChart, "export");
        } catch (Throwable t) {
            // Failures go to stdout, where the parent test reads them from the merged output.
            t.printStackTrace(System.out);
        }
        // System.exit ends the JVM even though AWT threads started by the page are still running.
        System.exit(0);
    }
}
