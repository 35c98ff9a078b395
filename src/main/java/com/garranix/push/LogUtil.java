package com.garranix.push;

public class LogUtil {

    /**
     * Create a LOG tag prefixed by "Androidpn_".
     *
     * @return The LOG tag for the given class.
     */
    public static String makeLogTag(Class cls) {
        // Uses the simple name only, so same-named classes in different packages share one tag.
        return "Androidpn_" + cls.getSimpleName();
    }
}
