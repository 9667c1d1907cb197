package b;

public final class Counter {
    public static int count;

    public static void cinitclone() {
    }

    public static void clears() {
        // Sets the shared static count back to zero, so every user of this class sees zero
        // afterwards.
        count = 0;
    }

    static {
        Static.regClass(39);
        cinitclone();
    }
}
