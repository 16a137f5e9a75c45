/*
 * Drops Parse's eventually queue and resets both plugin registries, so each test's Parse setup
 * starts empty.
 */
package com.parse;

/** Test helper: Parse keeps static state between tests; this clears it. */
public class ParseReset {

    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
