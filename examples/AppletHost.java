import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small stand-in for the browser side of an applet page: reads the first applet tag of an HTML
 * file, gives the applet a stub and context, shows it in a Frame and runs init and start (stop and
 * destroy on close). showDocument prints the URL and target it is asked to open.
 * Usage: java --limit-modules java.desktop,jdk.compiler -cp classes:stubs examples/AppletHost.java page.html
 * (the module limit lets a netscape.javascript.JSObject stand-in on the class path be loaded).
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
    /**
     * Only the first match is used. DOTALL lets the body span lines, and the reluctant body stops
     * at the first closing tag. Group 1 holds the tag's attributes and group 2 the body with the
     * param tags.
     */
    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    /**
     * A value is double-quoted, single-quoted or bare up to whitespace or '>', so exactly one of
     * groups 2 to 4 is set. An attribute written without a value is not matched at all.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final URL documentBase;
    private final URL codeBase;
    /** The page's parameters, keyed by lower-cased name, as browsers answer them case-insensitively. */
    private final Map<String, String> parameters = new HashMap<>();
    private Applet applet;

    private AppletHost(URL documentBase, URL codeBase) {
        this.documentBase = documentBase;
        this.codeBase = codeBase;
    }

    /**
     * A page path must be given as the first argument.
     */
    public static void main(String[] args) throws Exception {
        open(new File(args[0]));
    }

    /** Starts the page's applet in a Frame and returns it. */
    public static Applet open(File page) throws Exception {
        // The page is read as UTF-8 whatever charset it declares.
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        Matcher tag = APPLET.matcher(html);
        if (!tag.find()) {
            throw new IllegalArgumentException("No <applet> tag in " + page);
        }
        Map<String, String> attributes = attributes(tag.group(1));
        URL documentBase = page.getAbsoluteFile().toURI().toURL();
        // A missing codebase means the page's directory. For /tmp/a/page.html, "lib/" gives
        // file:/tmp/a/lib/, but "lib" without the slash makes names resolved against the code base
        // land in /tmp/a/.
        AppletHost host = new AppletHost(documentBase, new URL(documentBase, attributes.getOrDefault("codebase", ".")));
        Matcher param = PARAM.matcher(tag.group(2));
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            // Names are lower-cased to match getParameter. A later param with the same name
            // replaces the earlier one. A param without a name throws NullPointerException, and
            // one without a value stores null.
            host.parameters.put(p.get("name").toLowerCase(), p.get("value"));
        }
        // The code attribute is required, and "pkg.Main.class" becomes "pkg.Main". The class is
        // loaded from this program's class path, not from the code base.
        String code = attributes.get("code").replaceAll("\\.class$", "");
        Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet = applet;
        // The stub is set before init, so getParameter and the base URLs already answer there.
        applet.setStub(host);
        // width and height must be plain integers; a percentage throws NumberFormatException.
        applet.setSize(Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")));
        // pack() sizes the frame from the preferred size, so the applet keeps the tag's size.
        applet.setPreferredSize(applet.getSize());
        Frame frame = new Frame(page.getName());
        frame.add(applet);
        // A Frame does nothing on close by itself. This listener stops and destroys the applet
        // before the window is disposed.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        // init runs before the frame is shown and start after it, so isActive is false during
        // init.
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
        return applet;
    }

    /** Attribute names (lower-cased) and values of a tag, with the common entities decoded. */
    private static Map<String, String> attributes(String tag) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            // &amp; is decoded last, so "&amp;lt;" yields the text "&lt;" rather than "<".
            map.put(m.group(1).toLowerCase(), value.replace("&quot;", "\"").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&"));
        }
        return map;
    }

    // AppletStub
    public boolean isActive() { return applet != null && applet.isShowing(); }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    /**
     * Only the applet is resized; the frame keeps its size.
     */
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Always null, so no applet can be found by name.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    /**
     * The one-argument form uses the target "_self".
     */
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    /**
     * Status text is dropped, and streams are neither stored nor returned.
     */
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
