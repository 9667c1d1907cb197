package browser.platform;

import files.application.app.WebClient;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public class ZUCContentHandler {

    /**
     * Attempts to launch a registered content handler for the given file path.
     */
    public static boolean launchRegistry(String query) {
        try {
            String requestUrl = new StringBuffer().append("file://").append(query).toString();
            Registry registry = Registry.getRegistry("WebClient");
            Invocation invocation = new Invocation(requestUrl);
            registry.invoke(invocation);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates a platform request for the file target.
     */
    public static boolean requestFile(String target) {
        String requestUrl = new StringBuffer().append("file://").append(target).toString();
        try {
            WebClient.instance.platformRequest(requestUrl);
        } catch (Exception e) {}
        return true;
    }
}
