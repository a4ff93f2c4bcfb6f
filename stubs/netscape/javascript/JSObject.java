/*
 * Stand-in for the browser's script bridge, netscape.javascript.JSObject as the Java plug-in gave
 * it to applets (JDK 17's jdk.jsobject module has the class but no getWindow(Applet)). It prints
 * each call it receives instead of running page script. Run it with the JDK's module left out,
 * e.g. java --limit-modules java.desktop,jdk.compiler, so that this class is the one loaded.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

@SuppressWarnings("removal")
public class JSObject {

    /** The window of the page that holds the applet. */
    public static JSObject getWindow(Applet applet) {
        System.out.println("JSObject.getWindow " + applet.getClass().getName());
        return new JSObject();
    }

    /** Calls the named script function of the window with the arguments. */
    public Object call(String name, Object[] args) {
        System.out.println("JSObject.call " + name + " " + Arrays.toString(args));
        // Null here; the plug-in returned the function's result.
        return null;
    }
}
