package browser.platform;

import b.Static;

/**
 * Base of the platform request helpers (core.IntentLauncher). It keeps no state of its own; the
 * statics are here for the static-state registry (b.Static case 8).
 */
public class PlatformSupport {

    static {
        // The class registers with the static-state registry before cinitclone sets its statics.
        Static.regClass(8);
        cinitclone();
    }

    public PlatformSupport() {
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
