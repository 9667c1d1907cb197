package b.cn.uc.application.input;

import b.Static;

/**
 * Link action holder; it keeps no static state yet, the statics are here for the static-state
 * registry (b.Static case 22).
 */
public final class LinkAction {

    static {
        Static.regClass(22);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
