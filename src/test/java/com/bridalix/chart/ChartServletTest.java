/*
 * Runs one embedded Jetty server with two connectors on free ports, which maps ChartServlet at
 * /chart and serves files from a temporary directory at every other path, then drives the servlet
 * over HTTP. The helpers share static state: serve writes files the server hands out, get fetches
 * a path from the first connector and records the reply's content type, and png checks that type
 * and a 400x300 size. Tests compare pixel arrays, PNG header bytes or image-map HTML to check
 * chart types, formats, data URLs and which sources the servlet reads.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests charts from ChartServlet running in an embedded Jetty on a free port, which also
 * serves the data files and images (on a second port too).
 */
public class ChartServletTest {

    /**
     * Two series of three values on a 400x300 canvas, the size png asserts.
     */
    private static final String BARS = "seriescount=2&samplevalues_0=1,3,5&samplevalues_1=2,4,1&width=400&height=300";
    private static Server server;
    private static String base;
    /**
     * Same host as base but the second connector's port, used to show the servlet will not read
     * data or images from there.
     */
    private static String otherBase;
    private static File files;
    /**
     * Overwritten by every get call, so it describes only the most recent reply.
     */
    private static String contentType;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; this constructor's connector is index 0 of
        // getConnectors, which base reads after start.
        server = new Server(0);
        ServerConnector other = new ServerConnector(server);
        server.addConnector(other);
        files = Files.createTempDirectory("files").toFile();
        ServletContextHandler context = new ServletContextHandler();
        // DefaultServlet serves files from this directory, while the more specific /chart mapping
        // takes those requests.
        context.setResourceBase(files.toString());
        context.addServlet(ChartServlet.class, "/chart");
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
        server.start();
        // Local ports are known only once the server has started.
        base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
        otherBase = "http://127.0.0.1:" + other.getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Writes the file that the server serves under "/" + name, and returns it. */
    private static File serve(String name, byte[] content) throws Exception {
        File file = new File(files, name);
        // Writing the same name again overwrites the file, as the two tests that use chart.txt do.
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file;
    }

    /** Requests the path (starting with "/") and keeps the reply's content type. */
    private static byte[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
        c.setReadTimeout(20000);
        // Checking the status first makes a failed request fail here with its code rather than
        // when the stream is read.
        assertEquals(200, c.getResponseCode());
        contentType = c.getContentType();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static BufferedImage png(String query) throws Exception {
        byte[] bytes = get("/chart?" + query);
        assertEquals("image/png", contentType);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
        return image;
    }

    @Test
    public void everyChartTypeDrawsItsValuesAsPng() throws Exception {
        // Each row holds a chart type, a base query and a changed value that the second request
        // puts before the base query; %7C is an encoded '|' joining x and y.
        String[][] cases = {
            {"bar", BARS, "samplevalues_0=5,3,1"}, {"line", BARS, "samplevalues_0=5,3,1"},
            {"pie", BARS, "samplevalues_0=5,3,1"}, {"spline", BARS, "samplevalues_0=5,3,1"},
            {"time_line", BARS, "samplevalues_0=5,3,1"},
            {"plotter", "plots_0=10%7C20,30%7C40", "plots_0=60%7C70,80%7C90"},
            {"gauge", "pointer_0=30,red", "pointer_0=70,red"}};
        for (String[] c : cases) {
            BufferedImage one = png("chart=" + c[0] + "&width=400&height=300&" + c[1]);
            // Since c[1] repeats the same parameter later, the images differ only if the earlier
            // value is the one drawn.
            BufferedImage other = png("chart=" + c[0] + "&width=400&height=300&" + c[2] + "&" + c[1]);
            assertFalse(c[0], Arrays.equals(one.getRGB(0, 0, 400, 300, null, 0, 400),
                                            other.getRGB(0, 0, 400, 300, null, 0, 400)));
        }
        // first series' third bar (value 5) reaches the top of the graph
        assertEquals(0xff8482ff, png("chart=bar&" + BARS).getRGB(305, 20));

        // an empty outlineoff leaves the outlines on, and a range below its lower end with
        // automatic decimals is drawn upside down
        assertArrayEquals(png("chart=line&" + BARS).getRGB(0, 0, 400, 300, null, 0, 400),
                          png("chart=line&outlineoff=&" + BARS).getRGB(0, 0, 400, 300, null, 0, 400));
        // Only the checks inside png apply here: status 200, PNG type and 400x300 size.
        png("range=-10&rangedecimalcount=-1&samplevalues_0=-1,-3,-5&width=400&height=300");
    }

    @Test
    public void formatsSelectPngColorTypeAndJpeg() throws Exception {
        // Byte 25 of a PNG is the IHDR colour type: 2 is truecolour, 3 palette and 6 truecolour
        // with alpha.
        assertEquals(2, get("/chart?format=png24&" + BARS)[25]);
        assertEquals(3, get("/chart?antialias=false&" + BARS)[25]);
        byte[] alpha = get("/chart?format=png24alpha&background=255,255,255,0&" + BARS);
        assertEquals(6, alpha[25]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(alpha));
        // The background's alpha of 0 leaves the corner transparent while the bar at (305,20)
        // stays opaque.
        assertEquals(0, image.getRGB(1, 1) >>> 24);
        assertEquals(0xff, image.getRGB(305, 20) >>> 24);

        byte[] jpeg = get("/chart?format=jpeg&jpegquality=50&" + BARS);
        assertEquals("image/jpeg", contentType);
        assertEquals(400, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
        // Quality 50 must give a smaller file than quality 100 for the same chart.
        assertTrue(jpeg.length < get("/chart?format=jpeg&jpegquality=100&" + BARS).length);
    }

    @Test
    public void htmlGivesImageMapWithLinksTargetsAndFloatingLabels() throws Exception {
        String html = new String(get("/chart?chart=bar&samplevalues_0=1,3,5&width=400&height=300"
            + "&url_0=http://a/0&urltarget_0=_blank&url=http://a/all&valuelabelson=true&valuelabelstyle=floating"
            + "&label_0=Hello,50,50&labelurl_0=http://l/0&labelurltarget_0=_top"
            + "&overlay=line&overlay_samplevalues=2,2,4&overlay_url_1=http://o/1&overlay_urltarget_1=_blank"), "UTF-8");
        assertTrue(contentType, contentType.startsWith("text/html"));
        assertTrue(html, html.contains("function displayLabel"));
        assertTrue(html, html.contains(" href=http://o/1 target=_blank>"));
        // The exact rectangle expected for label_0 placed at 50,50.
        assertTrue(html, html.contains("<area shape=rect coords=50,35,84,50 href=http://l/0 target=_top>"));
        assertTrue(html, html.matches("(?s).*<area shape=rect coords=[0-9,]+ href=http://a/0 target=_blank"
                                      + " onMouseOver=\"displayLabel\\(event, '1'\\)\".*"));
        // Splitting on the link and subtracting one counts its occurrences, so the global url
        // appears twice.
        assertEquals(2, html.split("href=http://a/all").length - 1);
        html = new String(get("/chart?samplelabels=It's,b,c&samplelabelson=true&samplelabelstyle=floating&" + BARS + "&url=http://a"), "UTF-8");
        // The apostrophe becomes &#39; and that ampersand is escaped again as &amp;.
        assertTrue(html, html.contains("onMouseOver=\"displayLabel(event, 'It&amp;#39;s')\""));
        // Cuts out the img SRC value: 9 is the length of "<img SRC=" and it ends before "
        // border=0".
        String src = html.substring(html.indexOf("<img SRC=") + 9, html.indexOf(" border=0"));
        assertTrue(src, src.startsWith("/chart?") && src.endsWith("&output=image"));
        assertEquals(400, ImageIO.read(new ByteArrayInputStream(get(src))).getWidth());

        serve("overlay.txt", "overlay_url_2=http://o/2\noverlay_urltarget_2=_top".getBytes("UTF-8"));
        // The data file supplies only the overlay link parameters; the values come from the
        // request.
        html = new String(get("/chart?overlay=line&overlay_samplevalues=1,2,3&data=" + base + "/overlay.txt"), "UTF-8");
        assertTrue(html, html.contains(" href=http://o/2 target=_top>"));

        // Each listed type must produce area coordinates and no area with an empty shape.
        for (String type : new String[] {"line", "pie", "spline", "time_line", "plotter"}) {
            html = new String(get("/chart?output=html&chart=" + type + "&plots_0=10%7C20&" + BARS), "UTF-8");
            assertTrue(type, html.contains("coords="));
            assertFalse(type, html.contains("<area shape= "));
        }

        // An overlay gets its own sample count and a range fitted to its own values.
        html = new String(get("/chart?output=html&chart=bar&samplevalues=10,20,30&samplelabels=a,b,c&samplelabelson=true"
            + "&width=400&height=300&overlay=line&overlay_samplevalues=30,25,35&overlay_samplehighlighton=true"), "UTF-8");
        // Bars give x1, y1 and x2; overlay circles give centre x and y.
        Matcher bar = Pattern.compile("rect coords=(\\d+),(\\d+),(\\d+),").matcher(html);
        Matcher circle = Pattern.compile("circle coords=(\\d+),(\\d+),").matcher(html);
        int firstCircleY = 0;
        for (int i = 0; i < 3; i++) {
            assertTrue(html, bar.find() && circle.find());
            // Each circle centre must be within one pixel of the matching bar's horizontal
            // midpoint.
            assertEquals(html, (Integer.parseInt(bar.group(1)) + Integer.parseInt(bar.group(3))) / 2.0,
                         Integer.parseInt(circle.group(1)), 1);
            if (i == 0)
                firstCircleY = Integer.parseInt(circle.group(2));
        }
        // After the loop, bar holds the third bar, value 30, and its top must match the first
        // overlay point, also 30, within one pixel.
        assertEquals(html, Integer.parseInt(bar.group(2)), firstCircleY, 1);
    }

    @Test
    public void dataUrlGivesSameChartAsRequestValues() throws Exception {
        serve("chart.txt", BARS.replace('&', '\n').getBytes("UTF-8"));
        // The file holds BARS with one parameter per line, and both replies must be
        // byte-identical.
        assertArrayEquals(get("/chart?" + BARS), get("/chart?data=" + base + "/chart.txt"));
    }

    @Test
    public void unreadableDataUrlWritesErrorOnImage() throws Exception {
        // Baseline chart with no data source.
        BufferedImage plain = png("width=400&height=300");
        File data = serve("chart.txt", BARS.replace('&', '\n').getBytes("UTF-8"));
        // data is read only from the address and port that the request came in on
        for (String url : new String[] {base + "/nonexistent.txt", data.toURI().toString(), otherBase + "/chart.txt"}) {
            // The three URLs are a missing file on this server, a file: URI and the same file
            // through the other port.
            BufferedImage error = png("width=400&height=300&data=" + url);
            // Rows 0 to 39 must change, where the error text is drawn.
            assertFalse(url, Arrays.equals(plain.getRGB(0, 0, 400, 40, null, 0, 400),
                                           error.getRGB(0, 0, 400, 40, null, 0, 400)));
            // Rows 100 to 299 must stay untouched.
            assertArrayEquals(url, plain.getRGB(0, 100, 400, 200, null, 0, 400), error.getRGB(0, 100, 400, 200, null, 0, 400));
        }
    }

    @Test
    public void gridImageIsReadFromThisServerOnly() throws Exception {
        BufferedImage green = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        // Fills every pixel of the 40x40 tile with the same green.
        for (int i = 0; i < 40 * 40; i++)
            green.setRGB(i % 40, i / 40, 0x00c800);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(green, "png", bytes);
        File image = serve("grid.png", bytes.toByteArray());
        // The centre pixel takes the tile's colour, opaque after reading back.
        assertEquals(0xff00c800, png("width=400&height=300&gridimage=" + base + "/grid.png").getRGB(200, 150));
        int plain = png("width=400&height=300").getRGB(200, 150);
        // A file: URI and the other port both leave the centre pixel as in the plain chart.
        assertEquals(plain, png("width=400&height=300&gridimage=" + image.toURI()).getRGB(200, 150));
        assertEquals(plain, png("width=400&height=300&gridimage=" + otherBase + "/grid.png").getRGB(200, 150));
    }
}
