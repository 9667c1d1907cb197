package javax.microedition.content;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Stand-in for the JSR-211 content handler Registry, which MicroEmulator 2.0.4 lacks: the members
 * browser.platform.ZUCContentHandler calls. The emulated device has no content handlers
 * installed, so invoke() fails as the real registry does when no handler matches the URL, and
 * the caller falls back to its other ways of opening the file.
 */
public class Registry {

    private static final Hashtable registries = new Hashtable();

    private final String classname;

    private Registry(String classname) {
        this.classname = classname;
    }

    /**
     * The registry of the application class classname (one per class name).
     */
    public static Registry getRegistry(String classname) {
        Registry registry = (Registry) registries.get(classname);
        if (registry == null) {
            registry = new Registry(classname);
            registries.put(classname, registry);
        }
        return registry;
    }

    /**
     * Finds a handler for the invocation's URL and starts it; no handler is installed here.
     */
    public boolean invoke(Invocation invocation) throws IOException {
        // Always a plain IOException; real registries throw the subclass ContentHandlerException
        // when nothing matches.
        throw new IOException("no content handler for " + invocation.getURL() + " (caller " + classname + ")");
    }
}
