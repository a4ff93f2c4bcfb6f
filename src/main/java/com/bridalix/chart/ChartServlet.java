/*
 * Renders a chart for each request and sends it as a PNG or JPEG image, or as an HTML image map
 * followed by an img tag that calls back for the image. service first fills a parameter table,
 * either from a stream found in a request or session attribute or from a URL on this server, and
 * then from the request's own parameters. Along the way it sorts link, link-target and image
 * entries into three tables kept in fields. generateChartImage then picks the chart and its data
 * loader from the "chart" parameter, applies the remaining parameters and paints into a
 * BufferedImage. Finally it either encodes that image or writes the map, whose areas ask the
 * already painted chart for its bar, slice and point geometry. The chart, the tables, the type and
 * the format are all instance fields shared by these methods, so service is synchronized and
 * handles one request at a time.
 */
package com.bridalix.chart;

import com.bridalix.chart.ext.GaugeChart;
import com.bridalix.chart.ext.PlotterChart;
import com.bridalix.chart.jpeg.JpegEncoder;
import com.bridalix.image.PngEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Extends GenericServlet, so it accepts any ServletRequest. However, convertURL, given a URL that
 * does not start with "http", casts the request to HttpServletRequest, and so does
 * generateImagemap when the request was not reached through an include; those paths expect HTTP
 * requests.
 */
public class ChartServlet extends GenericServlet  {

    /**
     * The main chart, replaced in each request by generateChartImage. For plotter and gauge
     * requests it stays a BarChart and carries the overlays, while the chart that is drawn lives
     * in plotterChart or gaugeChart.
     */
    protected Chart chart;
    /**
     * Set only for plotter and gauge requests and never cleared afterwards, so every use checks
     * the type field before trusting these.
     */
    protected PlotterChart plotterChart;
    protected GaugeChart gaugeChart;
    /**
     * Created fresh in each request; for time_line, spline, plotter and gauge requests it may be
     * replaced by an extension loader loaded by reflection.
     */
    protected ChartDataLoader dataLoader;
    protected String type;
    protected PngEncoder pngEncoder;
    /**
     * Lower-cased value of the "format" parameter, or null. A null value, or any value other than
     * jpeg or jpg, gives PNG output.
     */
    protected String format;
    /**
     * JPEG quality from 0 to 100; it falls back to 75 when the parameter is missing, out of range
     * or not a number.
     */
    protected int jpegQuality;
    /**
     * The request's character encoding. It decodes the parameter stream and URL-encodes values in
     * the generated img tag; when it is null, the platform default or UTF-8 is used instead.
     */
    protected String encoding;
    /**
     * Lower-cased keys such as "url", "url_1_2", "overlay0_url_3" or "labelurl_title", each mapped
     * to the href used in the image map.
     */
    protected Hashtable urlList;
    /**
     * Target frames keyed like urlList but starting with "urltarget", for example "urltarget_1" or
     * "overlay0_urltarget_2".
     */
    protected Hashtable urlTargetList;
    /**
     * Image parameter names (legend, sample-highlight and grid images) mapped to URL strings. Each
     * URL is loaded in generateChartImage, but only if it points at this server.
     */
    protected Hashtable imageList;

    /**
     * A hidden floating div plus the displayLabel and hideLabel functions that the map areas call
     * on mouse over and mouse out. displayLabel places the div at the mouse position plus the page
     * scroll, 18 pixels higher. It is written only when some series has floating labels turned on.
     */
    private static final String jsFloatingLabels =
"<div id='floatingLabel'\n"+
"style='position:absolute;left:0;top:0;width:auto;border:1px solid\n"+
"black;background-color:rgb(255,255,231);font-family:helvetica,verdana;font-size:8pt;visibility:hidden'>\n"+
"</div>\n"+
"\n"+
"<script language=\"JavaScript\">\n"+
"<!--\n"+
"function displayLabel(event, txt) {\n"+
"\tdocument.getElementById(\"floatingLabel\").style.left=event.clientX+document.body.scrollLeft\n"+
"\tdocument.getElementById(\"floatingLabel\").style.top=event.clientY+document.body.scrollTop-18\n"+
"\tdocument.getElementById(\"floatingLabel\").innerHTML=txt;\n"+
"\tdocument.getElementById(\"floatingLabel\").style.visibility='visible';\n"+
"}\n"+
"\n"+
"function hideLabel() {\n"+
"\tdocument.getElementById(\"floatingLabel\").style.visibility='hidden';\n"+
"} \n"+
"//-->\n"+
"</script>\n";

    /**
     * A ServletException from the parent init is ignored. One PngEncoder is made for the servlet
     * and reused by every request, and each request sets its color type again.
     */
    public void init(ServletConfig config) {
        try {
            super.init(config);
        }
        catch (ServletException e) {
        }
        pngEncoder = new PngEncoder();
    }

    /**
     * Synchronized because every per-request value, from the link tables to the chart itself, is
     * held in fields that the helper methods read.
     */
    public synchronized void service(ServletRequest req, ServletResponse res)
        throws ServletException, IOException {

        Hashtable parameters = new Hashtable();
        // Fresh tables for each request, so links and images from an earlier request never reach
        // this one's map.
        urlList = new Hashtable();
        urlTargetList = new Hashtable();
        imageList = new Hashtable();

        String dataURL = req.getParameter("data");
        String error = null;
        encoding = req.getCharacterEncoding();
        InputStream dataStream = null;
        // A request attribute named "data" wins, then a session attribute of that name.
        // getSession(false) reads an existing session without creating one.
        Object dataAttr = req.getAttribute("data");
        if (dataAttr == null && req instanceof HttpServletRequest) {
            HttpSession session = ((HttpServletRequest)req).getSession(false);
            if (session != null) {
                dataAttr = session.getAttribute("data");
            }
        }
        // Only an InputStream or a byte array is used; an attribute of any other type leaves
        // dataStream null, and the "data" URL parameter is read instead.
        if (dataAttr != null) {
            if (dataAttr instanceof InputStream) {
                dataStream = (InputStream)dataAttr;
            }
            else if (dataAttr instanceof byte[]) {
                dataStream = new ByteArrayInputStream((byte[])dataAttr);
            }
        }
        // Load failures are not thrown. They become text that generateChartImage paints onto the
        // image, so the client still gets a chart, possibly an empty one.
        if (dataStream != null) {
            try {
                loadInputParameters(dataStream, parameters, urlList, urlTargetList, imageList);
            }
            catch (IOException e) {
                System.out.println(e.getMessage());
                error = "ERROR:\nCould not read data from input stream.";
                error = error + "\n" + e.toString();
            }
            catch (SecurityException e) {
                System.out.println(e.getMessage());
                error = "SECURITY ERROR:\nCould not read data from input stream.";
                error = error + "\n" + e.toString();
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
                error = e.toString();
            }
        }
        else {
            // convertURL rewrites the custom separator and equals characters and makes a relative
            // URL absolute from the Referer header. The result must then pass isServerURL before
            // anything is read from it.
            dataURL = convertURL(dataURL, req, req.getParameter("dataParamSeparator"), req.getParameter("dataEqualsSign"));
            if (dataURL != null && dataURL.trim().length() > 0) {
                try {
                    if (!isServerURL(dataURL, req))
                        throw new SecurityException("Data is read from this server only");
                    loadURLParameters(dataURL, parameters, urlList, urlTargetList, imageList);
                }
                catch (MalformedURLException e) {
                    error = "INVALID URL:\n" + dataURL;
                    error = error + "\n" + e.toString();
                }
                catch (IOException e) {
                    System.out.println(e.getMessage());
                    error = "ERROR:\nCould not read data from\n" + dataURL;
                    error = error + "\n" + e.toString();
                }
                catch (SecurityException e) {
                    System.out.println(e.getMessage());
                    error = "SECURITY ERROR:\nCould not read data from\n" + dataURL;
                    error = error + "\n" + e.toString();
                }
                catch (Exception e) {
                    System.out.println(e.getMessage());
                    error = e.toString();
                }
            }
        }

        // Request parameters are applied after the data source, so a request value replaces a
        // loaded value with the same lower-cased name. Names are matched case-insensitively:
        // "Overlay_URL_1" becomes "overlay_url_1" and is then stored as "overlay0_url_1".
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            String value = req.getParameter(name);
            if (value != null) {
                name = name.trim().toLowerCase();
                if (name.startsWith("urltarget_") ||
                        (name.startsWith("overlay") && name.indexOf("urltarget_") != -1)) {
                    // "overlay_" (eight characters) is renamed to "overlay0_", because
                    // generateImagemap looks up overlay i's links under the prefix "overlay" + i +
                    // "_".
                    if (name.startsWith("overlay_"))
                        name = "overlay0_" + name.substring(8);
                    urlTargetList.put(name, value);
                }
                else if (name.equals("url") || name.startsWith("url_") ||
                        (name.startsWith("overlay") && name.indexOf("url_") != -1)) {
                    if (name.startsWith("overlay_"))
                        name = "overlay0_" + name.substring(8);
                    urlList.put(name, value);
                }
                else if (name.startsWith("legendimage") || name.startsWith("samplehighlightimage") || name.equals("gridimage")) {
                    imageList.put(name, value);
                }
                else if (name.startsWith("labelurl_")) {
                    urlList.put(name, value);
                    parameters.put(name.toLowerCase(), value);
                }
                else {
                    parameters.put(name.toLowerCase(), value);
                }
            }
        }
        generateChartImage(req, res, parameters, error);
    }

    /**
     * A malformed URL is only printed, and nothing is loaded or reported as an error. Failures
     * from openStream or from reading are passed to the caller, which turns them into error text.
     */
    protected void loadURLParameters(String urlString, Hashtable parameters,
                                         Hashtable urlList, Hashtable urlTargetList, Hashtable imageList)
        throws Exception {

        if (urlString == null || urlString.trim().length() == 0 ||
            parameters == null) {
            return;
        }
        URL url = null;
        try {
            url = new URL(urlString);
        }
        catch(MalformedURLException e) {
            System.out.println(e);
        }
        if (url != null) {
            InputStream input = url.openStream();
            loadInputParameters(input, parameters, urlList, urlTargetList, imageList);
        }
    }

    /**
     * Reads "name=value" lines and splits each at the first '='. The value may therefore contain
     * '='; for example "url_0 = page.html?id=3" gives the name "url_0" and the value
     * "page.html?id=3". Lines without '=', or starting with it, are skipped.
     */
    protected void loadInputParameters(InputStream input, Hashtable parameters,
                        Hashtable urlList, Hashtable urlTargetList, Hashtable imageList)
        throws Exception {
        if (input == null || parameters == null) {
            return;
        }

        BufferedReader reader;
        // Decodes with the request's encoding when one was sent, otherwise with the platform
        // default.
        if (encoding != null) {
            reader = new BufferedReader(new InputStreamReader(input, encoding));
        }
        else {
            reader = new BufferedReader(new InputStreamReader(input));
        }
        String line;
        while ((line = reader.readLine()) != null) {
            int equalsIndex = line.indexOf("=");
            if (equalsIndex > 0) {
                String name = line.substring(0, equalsIndex).trim().toLowerCase();
                String value = line.substring(equalsIndex + 1).trim();
                if (name.startsWith("urltarget_") ||
                       (name.startsWith("overlay") && name.indexOf("urltarget_") != -1)) {
                    if (name.startsWith("overlay_"))
                        name = "overlay0_" + name.substring(8);
                    urlTargetList.put(name.toLowerCase(), value);
                }
                else if (name.equals("url") || (name.startsWith("url_")) ||
                       (name.startsWith("overlay") && name.indexOf("url_") != -1)) {
                    if (name.startsWith("overlay_"))
                        name = "overlay0_" + name.substring(8);
                    urlList.put(name.toLowerCase(), value);
                }
                else if (name.startsWith("legendimage_") || name.startsWith("samplehighlightimage_") || name.startsWith("gridimage")) {
                    imageList.put(name, value);
                }
                else if (name.startsWith("labelurl_")) {
                    urlList.put(name, value);
                    parameters.put(name.toLowerCase(), value);
                }
                else {
                    parameters.put(name.toLowerCase(), value);
                }
            }
        }
        // Closing the reader also closes the stream it wraps. This happens only when reading
        // finishes without an exception.
        reader.close();
     }

    protected void generateChartImage(ServletRequest req,
                                         ServletResponse res,
                                         Hashtable parameters,
                                         String error)
        throws IOException {

        // Bar is the default, used when no "chart" parameter exists. An unknown type keeps the
        // BarChart, but the unknown name stays in type.
        type = "bar";
        chart = new BarChart();
        dataLoader = new ChartDataLoader();

        // The trimmed request value is put in the table again, over any value read from the data
        // source.
        if (req.getParameter("chart") != null)
            parameters.put("chart", req.getParameter("chart").trim());

        if (parameters.containsKey("chart")) {
            type = ((String)parameters.get("chart")).trim().toLowerCase();
            if (type != null && type.equals("line"))
                chart = new LineChart();
            else if (type != null && type.equals("pie"))
                chart = new PieChart();
            else if (type != null && type.equals("bar"))
                chart = new BarChart();
            else if (type != null && (type.equals("time_line") || type.equals("spline") || type.equals("plotter") || type.equals("gauge"))) {
                try
                {
                    // The extension loader is optional. Any failure to load or create it is only
                    // logged, and the plain ChartDataLoader made above stays in use.
                    Class loaderClass = Class.forName("com.bridalix.chart.ext.ChartDataLoaderExt");
                    if (loaderClass != null) {
                        Object instance = loaderClass.newInstance();
                        if (instance instanceof ChartDataLoader)
                            dataLoader = (ChartDataLoader)instance;
                        else
                            System.out.println("Could not create class com.bridalix.chart.ext.ChartDataLoader");
                    }
                }
                catch (ClassNotFoundException e) {
                    System.out.println("com.bridalix.chart.ext.ChartDataLoader class not found.");
                }
                catch (InstantiationException e) {
                    System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoader.");
                    System.out.println(e.getMessage());
                }
                catch (IllegalAccessException e) {
                    System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoader.");
                    System.out.println(e.getMessage());
                }
                catch (Throwable e) {
                    System.out.println("Could not create com.bridalix.chart.ext.ChartDataLoader, we keep running anyway");
                    System.out.println(e.getMessage());
                }

                dataLoader.setChartType(type);

                // For time_line and spline, the loader returns the chart it wants to draw; a null
                // return falls back to a LineChart.
                if (type.equals("time_line") || type.equals("spline")) {
                    chart = (Chart)dataLoader.setChart(chart);
                    if (chart == null)
                        chart = new LineChart();
                }
                else if (type.equals("plotter")) {
                    plotterChart = new PlotterChart();
                    dataLoader.setChart(plotterChart);
                }
                else if (type.equals("gauge")) {
                    gaugeChart = new GaugeChart();
                    dataLoader.setChart(gaugeChart);
                }
            }
        }

        chart.setServletModeOn(true);
        // For the other types, the loader gets its type and chart here, after servlet mode has
        // been switched on.
        if (!(type.equals("time_line") || type.equals("spline") || type.equals("plotter") || type.equals("gauge"))) {
            dataLoader.setChartType(type);
            dataLoader.setChart(chart);
        }

        // These keys are used up by the servlet itself and are removed so that the loader never
        // sees them as chart settings.
        parameters.remove("data");
        parameters.remove("chart");
        parameters.remove("dataparamseparator");

        boolean antialias = true;
        // Any value other than "true" (ignoring case and surrounding spaces) turns antialiasing
        // off.
        if (parameters.containsKey("antialias"))
            antialias = ((String)parameters.get("antialias")).trim().equalsIgnoreCase("true");

        if (parameters.containsKey("format")) {
            format = ((String)parameters.get("format")).trim().toLowerCase();
            parameters.remove("format");
        }
        else
            format = null;

        String output = null;
        if (parameters.containsKey("output")) {
            output = ((String)parameters.get("output")).trim().toLowerCase();
            // Values other than "html" and "image" are dropped, which leaves the choice to the
            // automatic rule further down.
            if (!output.equals("html") && !output.equals("image"))
                output = null;
            parameters.remove("output");
        }

        jpegQuality = 75;
        if (parameters.containsKey("jpegquality")) {
            try {
                // For example, "40" gives 40, while "120" resets to 75. "abc" throws before the
                // assignment, so the 75 set above stays.
                jpegQuality = Integer.parseInt((String)parameters.get("jpegquality"));
                if (jpegQuality > 100 || jpegQuality < 0)
                    jpegQuality = 75;
            }
            catch (NumberFormatException e) {
                System.out.println("Invalid jpeg quality value");
            }
            parameters.remove("jpegquality");
        }

        // PNG color types: 6 = truecolor with alpha, 3 = indexed, 2 = truecolor
        if (format != null && format.equals("png24alpha"))
            pngEncoder.setColorType(6);
        else if (!antialias && (format == null || !format.equals("png24")))
            pngEncoder.setColorType(3);
        else
            pngEncoder.setColorType(2);

        // Load images from image urls
        Enumeration imageNames = imageList.keys();
        // Each image URL gets the default '*' to '=' rewrite and the Referer base. It is only
        // handed to the loader if it points at this server; otherwise it is skipped without an
        // error.
        while (imageNames.hasMoreElements()) {
            String imageName = (String)imageNames.nextElement();
            String urlString = (String)imageList.get(imageName);
            urlString = convertURL(urlString, req, null, null);
            if (urlString != null) {
                try {
                    URL url = new URL(urlString);
                    if (url != null && isServerURL(urlString, req)) {
                        Image image = Toolkit.getDefaultToolkit().getImage(url);
                        dataLoader.setImage(imageName, image);
                    }
                }
                catch(MalformedURLException ex) {
                    System.out.println(ex);
                }
            }
        }

        // The loader gets the whole table, and each overlay loader then gets its own prefixed
        // slice.
        dataLoader.setParameters(parameters);
        setOverlayParameters("overlay", parameters);
        setOverlayParameters("overlay0", parameters);
        // The loop goes on while a parameter named exactly "overlayN" exists and stops at the
        // first gap. If overlay1 and overlay3 are set but overlay2 is not, only overlay1 is loaded
        // here.
        for (int count = 1; parameters.get("overlay" + count) != null; count++)
            setOverlayParameters("overlay" + count, parameters);

        Dimension size = chart.getSize();
        Image image;
        // Plotter and gauge charts are sized and painted on their own, not through the BarChart
        // held in chart.
        if (type.equals("plotter") && plotterChart != null) {
            size = plotterChart.getSize();
            image = getImage(plotterChart, size.width, size.height, antialias);
        }
        else if (type.equals("gauge") & gaugeChart != null) {
            size = gaugeChart.getSize();
            image = getImage(gaugeChart, size.width, size.height, antialias);
        }
        else
            image = getImage(chart, size.width, size.height, antialias);

        // The error text is painted over the chart, starting five pixels from the left and one
        // font height down, in the chart's foreground color and font.
        if (error != null) {
            Graphics g = image.getGraphics();
            g.setColor(chart.getForeground());
            g.setFont(chart.getFont());
            paintLabel(g, error, 5, g.getFontMetrics().getHeight());
        }

        boolean generateMap = (output != null && output.equals("html"));
        // With no "output" parameter, a map is chosen as soon as any link or floating label
        // exists. output=image forces the bare image even then.
        generateMap |= (output == null && (urlList.size() > 0 || isAnyFloatingLabelsOn()));

        if (generateMap) {
            // The painted image is thrown away here. The img tag in the map asks this servlet
            // again with output=image, which paints the chart once more.
            generateImagemap(type, req, res);
            image.flush();
            image = null;
        }
        else  {
            OutputStream out = res.getOutputStream();
            try {
                encodeChartImage(image, size.width, size.height, out, res);
            }
            catch (SocketException socketEx ) {
                // A SocketException, for example when the client has gone away, is only logged,
                // and the finally block still releases the image and closes the stream.
                System.out.println("An exception occured:" + socketEx);
            }
            finally {
                image.flush();
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Gives an overlay's data loader its own table: the parameters that start with the overlay's
     * name and "_", with that prefix taken off, as ChartApplet.loadOverlayParameters does. Its
     * sample count and range then come from its own values.
     */
    protected void setOverlayParameters(String name, Hashtable parameters) {
        // An overlay that the loader does not know is skipped silently. The trailing "_" keeps
        // "overlay1" from picking up keys of "overlay10".
        ChartDataLoader overlayLoader = dataLoader.getOverlayDataLoader(name);
        if (overlayLoader == null)
            return;
        Hashtable overlayParameters = new Hashtable();
        Enumeration names = parameters.keys();
        while (names.hasMoreElements()) {
            String parameter = (String)names.nextElement();
            if (parameter.startsWith(name + "_"))
                overlayParameters.put(parameter.substring(name.length() + 1), parameters.get(parameter));
        }
        overlayLoader.setParameters(overlayParameters);
    }

    /**
     * Sets the content type before any bytes are written. The format field chooses the encoder:
     * jpeg or jpg gives JPEG at jpegQuality, and anything else gives PNG with the color type
     * chosen in generateChartImage. The stream is flushed and closed here.
     */
    protected void encodeChartImage(Image image, int width, int height, OutputStream out, ServletResponse res)
        throws IOException {

        if (image == null || out == null)
            return;

        if (format != null && (format.equalsIgnoreCase("jpeg") || format.equalsIgnoreCase("jpg"))) {
            if (res != null)
                res.setContentType("image/jpeg");

            JpegEncoder encoder = new JpegEncoder(image, jpegQuality, out);
            encoder.Compress();
        }
        else {
            if (res != null)
                res.setContentType("image/png");

            pngEncoder.encode(image, out);
        }
        out.flush();
        out.close();
    }

    /**
     * Sizes are raised to at least 1, because BufferedImage rejects a zero or negative width or
     * height. An alpha channel is used only for png24alpha.
     */
    protected Image getImage(Component chart, int width, int height, boolean antialias) {
        width = Math.max(1, width);
        height = Math.max(1, height);

        Image image;
        if (format != null && format.equals("png24alpha"))
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        else
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        if (chart != null) {
            // The component is resized to match the image before it paints.
            chart.setSize(width, height);
            if (antialias) {
                Graphics2D g2D = (Graphics2D)image.getGraphics();
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // The chart that receives the external graphics is picked by the type field, not
                // by the component passed in. In the last branch, the component must be a Chart.
                if (type.equals("plotter") && plotterChart != null)
                    plotterChart.setExternalGraphics(g2D, image);
                else if (type.equals("gauge") && gaugeChart != null)
                    gaugeChart.setExternalGraphics(g2D, image);
                else
                    ((Chart)chart).setExternalGraphics(g2D, image);

                chart.paint(g2D);
            }
            else {
                Graphics g = image.getGraphics();
                if (g != null)
                    chart.paint(g);
            }
        }
        return image;
    }

    /**
     * Writes, in this order: the floating-label script when needed, a map with label areas,
     * overlay areas, the main chart's areas and a default nohref area, and then an img tag that
     * uses this map.
     */
    public void generateImagemap(String type, ServletRequest req, ServletResponse res)
        throws IOException {

        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        if (isAnyFloatingLabelsOn()) {
            out.println(jsFloatingLabels);
        }

        // The map name is the chart type followed by ten random digits, for example
        // "bar4829103746", so that several charts on one page are unlikely to share a map name.
        StringBuffer mapName = new StringBuffer(type);
        for (int i = 0; i < 10; i++) {
            mapName.append((int)(Math.random() * 10));
        }

        out.println("<map name=" + mapName.toString() + ">");

        Enumeration ids = urlList.keys();
        while (ids.hasMoreElements()) {
            String id = (String)ids.nextElement();
            String url = ((String)urlList.get(id)).trim();
            // Only "labelurl_" keys become areas here. "labelurl_title" looks up the label
            // "label_title", both for its bounds and for its target. A rectangle at (10,20) that
            // is 50 wide and 15 high gives the coords "10,20,60,35".
            if (urlList != null && urlList.size() > 0 &&
                id.startsWith("labelurl_")) {

                StringBuffer area = new StringBuffer("<area shape=");
                String labelId = "label_" + id.substring(9);
                String labelTarget = (String)dataLoader.labelURLTargets.get(labelId);
                Rectangle r = chart.getLabelBounds(labelId);
                area.append("rect coords=" + r.x + "," + r.y + ","
                            + (r.x + r.width) + "," + (r.y + r.height));
                area.append(" href=" +  url);
                if (labelTarget != null)
                    area.append(" target=" + labelTarget);
                area.append(">");
                out.println(area.toString());
            }
        }

        for (int i=0; i<chart.overlayCharts.size(); ++i) {
            GenericChart overlay = chart.getOverlayChart(i);
            // Overlay i uses the prefix "overlay" + i + "_", which matches the "overlay0_"
            // renaming done when the parameters were sorted.
            String prefix = "overlay" + i + "_";
            String areaString = getMapString(overlay, overlay.chartType, prefix);
            if (areaString != null)
                out.println(areaString);
        }

        String areaString;
        // Plotter areas come from plotterChart; every other type, gauge included, asks chart.
        if (!type.equals("plotter"))
            areaString = getMapString(chart, type, "");
        else
            areaString = getMapString(plotterChart, type, "");

        if(areaString != null)
            out.println(areaString);

       out.println("<area shape=default nohref>");
       out.println("</map>");

       // then the img tag that requests the chart image from this servlet
       String requestUri = (String) req.getAttribute("javax.servlet.include.request_uri");
       if (requestUri == null)
           requestUri = ((HttpServletRequest) req).getRequestURI();
       StringBuffer urlBuilder = new StringBuffer(requestUri);
       urlBuilder.append("?");

       // The request's parameters are copied into the image URL with lower-cased names. url_,
       // urltarget_ and output are dropped, and output=image is added at the end, so the second
       // request returns the image and not another map. For example, chart=bar plus url_0 gives
       // "?chart=bar&output=image".
       Enumeration paramNames = req.getParameterNames();
       while (paramNames.hasMoreElements()) {
           String name = (String)paramNames.nextElement();
           String value = req.getParameter(name);
           name = name.toLowerCase();
           if (name.startsWith("url_") || name.startsWith("urltarget_") || name.equals("output"))
               continue;

           if (encoding != null) {
               // Values are URL-encoded with the request's encoding, or with UTF-8 when none was
               // sent; names are appended as they are.
               urlBuilder.append(name + "=" + URLEncoder.encode(value, encoding) + "&");
           }
           else {
               urlBuilder.append(name + "=" + URLEncoder.encode(value, "UTF-8") + "&");
           }
       }
       urlBuilder.append("output=image");

       StringBuffer imgTag = new StringBuffer("<img SRC=");
       imgTag.append(urlBuilder.toString());
       imgTag.append(" border=0 usemap=#" + mapName.toString() + ">");
       out.println(imgTag.toString());

       out.flush();
    }

    /**
     * Builds one area for each sample of each series; a plotter chart has its own sample count per
     * series. The shape depends on the chart: a LineChart gets a circle of radius 4 (this class
     * test comes first), pie gets a polygon, bar gets a rectangle, and plotter gets a circle of
     * half the plot size, at least 1. A missing piece of geometry makes the whole chart return
     * null, and the caller then prints nothing for it.
     */
    private String getMapString(GenericChart chart, String type, String prefix) {
        int seriesCount = chart.getSeriesCount();
        int sampleCount = chart.getSampleCount();
        StringBuffer s = new StringBuffer();
        int sample;
        for (int series = 0; series < seriesCount; series++) {
            if (chart instanceof PlotterChart)
                sampleCount = ((PlotterChart)chart).getSampleCount(series);

            for (sample = 0; sample < sampleCount; sample++) {
                s.append("<area shape=");
                if (chart instanceof LineChart) {
                    Point p = ((LineChart)chart).getSamplePoint(series, sample);
                    if (p == null)
                        return null;
                    s.append("circle coords=" + p.x + "," + p.y + "," + 4);
                }
                else if (type.equals("pie")) {
                    Polygon poly = ((PieChart)chart).getSlicePolygon(series, sample);
                    s.append("poly coords=");
                    if (poly == null)
                        return null;
                    // Each vertex adds "x,y,", so the coordinate list ends with a comma.
                    for (int i=0; i<poly.npoints; i++) {
                        s.append(poly.xpoints[i] + "," + poly.ypoints[i] + ",");
                    }
                }
                else if (type.equals("bar")) {
                    Rectangle r = ((BarChart)chart).getBarBounds(series, sample);
                    if (r == null)
                        return null;
                    s.append("rect coords=" + r.x + "," + r.y + "," + (r.x + r.width) + "," + (r.y + r.height));
                }
                else if (type.equals("plotter")) {
                    Point p = ((PlotterChart)chart).getSamplePoint(series, sample);
                    int size = ((PlotterChart)chart).getPlotSize(series, sample);
                    if (p == null)
                        return null;
                    s.append("circle coords=" + p.x + "," + p.y + "," + Math.max(size/2, 1));
                }

                // The link is found through getSampleURL's fallback from the sample to the series
                // to the whole chart. An area with no link gets nohref.
                Object url = getSampleURL(seriesCount, series, sample, prefix + "url");
                if (url != null)
                    s.append(" href=" + url);
                else
                    s.append(" nohref");
                String targetParam;
                // The target has no fallback. With several series it is looked up per series, for
                // example "urltarget_1"; with one series it is looked up per sample, for example
                // "urltarget_3".
                if (seriesCount > 1)
                    targetParam = createURLParam(prefix + "urltarget", series, -1);
                else
                    targetParam = createURLParam(prefix + "urltarget", -1, sample);
                String target = (String)urlTargetList.get(targetParam);
                if (target != null)
                    s.append(" target=" + target);

                String floating;
                if (chart instanceof PlotterChart)
                    floating = chart.constructLabel(series, sample, 4, true, null);
                else
                    floating = chart.constructLabel(series, sample, Chart.FLOATING, true, null);
                // The label is HTML-escaped and newlines become <br>. It is then escaped for a
                // single-quoted JS string and escaped for HTML once more, because it sits inside a
                // double-quoted attribute. For example, "A&B\nC" ends up in the attribute as
                // "A&amp;amp;B&lt;br&gt;C". The browser decodes that to "A&amp;B<br>C" in the
                // script, and innerHTML shows "A&B" and "C" on two lines.
                floating = convertLineBreaks(escapeHtml(floating));
                if (floating != null && !floating.equals(""))
                    s.append(" onMouseOver=\"displayLabel(event, '" + escapeHtml(escapeJs(floating)) + "')\" onMouseOut=\"hideLabel()\"");

                s.append(">\n");
            }
        }
        return s.toString();
    }

    /**
     * Every separator character becomes '&' and every equals character becomes '='. With the
     * separator "," and the default '*', "data.txt?a*1,b*2" becomes "data.txt?a=1&b=2". A
     * separator or equals argument that is not exactly one character is replaced by the defaults.
     */
    protected String convertURL(String url,
                                ServletRequest req,
                                String separator,
                                String equals) {
        if (url == null)
            return null;

        // Replace the separator with '&' and the equals sign (default '*') with '='
        if (separator == null || separator.length() != 1)
            separator = "\uFFFD"; // a character that should not appear in urls

        if (equals == null || equals.length() != 1)
            equals = "*";
        int length = url.length();
        StringBuffer buffer = new StringBuffer(length);
        char[] original = url.toCharArray();
        for (int i = 0; i < length; i++) {
            if (original[i] == separator.charAt(0)) {
                buffer.append('&');
            }
            else if (original[i] == equals.charAt(0)) {
                buffer.append('=');
            }
            else {
                buffer.append(original[i]);
            }
        }
        String urlString = buffer.toString();

        // If relative url fix the url
        if (!urlString.startsWith("http")) {
            String servletURL = ((HttpServletRequest)req).getHeader("referer");
            if (servletURL != null) {
                servletURL = servletURL.substring(0, servletURL.lastIndexOf('/') + 1);
                urlString = servletURL + urlString;
            }
        }
         return urlString;
    }

    /**
     * Tells whether a url reads from the server that the request came in on (its address and
     * port) over http or https; data and images are read from there only. A malformed url is
     * left to its reader, which refuses it.
     */
    protected boolean isServerURL(String urlString, ServletRequest req) {
        try {
            URL url = new URL(urlString);
            // A URL without a port uses its scheme's default, for example 80 for http, so it
            // matches only a request that arrived on that port.
            int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
            // The host is resolved to all of its addresses, and it matches if any of them equals
            // the local address that the request arrived on.
            return (url.getProtocol().equals("http") || url.getProtocol().equals("https")) && port == req.getLocalPort()
                && Arrays.asList(InetAddress.getAllByName(url.getHost())).contains(InetAddress.getByName(req.getLocalAddr()));
        }
        catch (MalformedURLException e) {
            return true;
        }
        catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Tries the most specific key first. With two series, series 1 and sample 2 try "url_1_2",
     * then "url_1", then "url". With one series, sample 2 tries "url_0_2", then "url_2", then
     * "url".
     */
    private Object getSampleURL(int seriesCount, int series, int sample, String prefix) {
        if (urlList == null)
            return null;
        String urlParam = createURLParam(prefix, series, sample);
        Object url = urlList.get(urlParam);
        if (url == null) {
            if (seriesCount > 1)
                urlParam = createURLParam(prefix, series, -1);
            else
                urlParam = createURLParam(prefix, -1, sample);
            url = urlList.get(urlParam);
        }
        if (url == null)
            url = urlList.get(createURLParam(prefix, -1, -1));
        return url;
    }

    /**
     * A negative index is left out, so ("url", -1, 3) gives "url_3" and ("url", -1, -1) gives
     * "url".
     */
    private String createURLParam(String prefix, int series, int sample) {
        String param = prefix;
        if (series >= 0)
            param += "_" + series;
        if (sample >= 0)
            param += "_" + sample;
        return param;
    }

    /**
     * Escapes the five characters that are special in HTML text and in quoted attributes; a null
     * input gives null.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Escapes backslashes, both kinds of quote and line endings, so the text fits inside a
     * single-quoted JavaScript string.
     */
    private static String escapeJs(String text) {
        if (text == null)
            return null;
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': buffer.append("\\\\"); break;
                case '\'': buffer.append("\\'"); break;
                case '"': buffer.append("\\\""); break;
                case '\n': buffer.append("\\n"); break;
                case '\r': buffer.append("\\r"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }

    protected static String convertLineBreaks(String label) {
        if (label == null)
            return null;
        char[] original = label.toCharArray();
        // The buffer is four times the input length, because each character may grow into the four
        // characters of "<br>".
        char[] replaced = new char[original.length * 4];
        int j = 0;
        for (int i = 0; i < original.length; i++) {
            // A newline that is the last character is kept as it is: "a\nb" becomes "a<br>b",
            // while "a\n" stays "a\n".
            if (i < (original.length - 1) && original[i] == '\n') {
                replaced[j++] = '<';
                replaced[j++] = 'b';
                replaced[j++] = 'r';
                replaced[j++] = '>';
            }
            else {
                replaced[j++] = original[i];
            }
        }
        return new String(replaced, 0, j);
    }

      /**
       * Draws one line per newline-separated piece, with labelY as the first baseline, each over a
       * white box as wide as the text. The color is restored after each box. StringTokenizer
       * merges consecutive newlines, so blank lines take up no space.
       */
      protected void paintLabel(Graphics g, String label, int labelX, int labelY) {
        if (label == null)
            return;

        FontMetrics fontMetrics = g.getFontMetrics();
        StringTokenizer tokenizer = new StringTokenizer(label, "\n");
        while (tokenizer.hasMoreElements()) {
            String line = (String)tokenizer.nextElement();
            if (line != null && line.length() > 0) {
                Color fontColor = g.getColor();
                g.setColor(Color.white);
                g.fillRect(labelX,
                           labelY - (fontMetrics.getMaxAscent() - 1),
                           fontMetrics.stringWidth(line),
                           fontMetrics.getMaxAscent() + 1);
                g.setColor(fontColor);
                g.drawString(line, labelX, labelY);
            }
            // Each line moves the baseline down by the font's maximum ascent plus one pixel.
            labelY += (fontMetrics.getMaxAscent()+1);
        }
    }

    /**
     * Works like paintLabel, but starts at a fixed spot (five pixels in, one font height down) and
     * draws in red. The graphics color is left red afterwards.
     */
    protected void paintError(Graphics g, String label) {
        if (g == null || label == null)
            return;

        FontMetrics fontMetrics = g.getFontMetrics();
        int labelX = 5;
        int labelY = fontMetrics.getHeight();
        StringTokenizer tokenizer = new StringTokenizer(label, "\n");
        while (tokenizer.hasMoreElements()) {
            String line = (String)tokenizer.nextElement();
            if (line != null && line.length() > 0) {
                g.setColor(Color.white);
                g.fillRect(labelX,
                           labelY - (fontMetrics.getMaxAscent() - 1),
                           fontMetrics.stringWidth(line),
                           fontMetrics.getMaxAscent() + 1);
                g.setColor(Color.red);
                g.drawString(line, labelX, labelY);
            }
            labelY += (fontMetrics.getMaxAscent()+1);
        }
    }

    /**
     * ORs the floating-label flags of every series of the main chart (plotterChart for plotter
     * requests) and of every overlay. Both the choice of map output and the script block in the
     * map depend on this result.
     */
    private boolean isAnyFloatingLabelsOn() {
        boolean floatingOn=false;
        if (!type.equals("plotter")) {
            for (int series = 0; series < chart.getSeriesCount(); series++) {
                floatingOn |= chart.getRenderer().isAnyFloatingLabelsOn(series);
            }
        }
        else {
            for (int series = 0; series < plotterChart.getSeriesCount(); series++) {
                floatingOn |= plotterChart.getRenderer().isAnyFloatingLabelsOn(series);
            }
        }
        for (int i=0; i<chart.overlayCharts.size(); ++i) {
            GenericChart overlay = chart.getOverlayChart(i);
            for (int series = 0; series < overlay.getSeriesCount(); series++) {
                floatingOn |= overlay.getRenderer().isAnyFloatingLabelsOn(series);
            }
        }
        return floatingOn;
    }
}
