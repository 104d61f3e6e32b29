/*
 * Stand-in for the repackaged NoHttp library's Logger (com.higame.nohttp); no registry serves it.
 * It keeps the debug switch and the tag that the application sets.
 */
package com.higame.nohttp;

public final class Logger {

    static boolean sDebug;
    static String sTag = "NoHttp";

    private Logger() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }
}
