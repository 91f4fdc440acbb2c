/*
 * Thin static wrappers over android.util.Log, one per level, so the rest of the app logs through a
 * single class with a tag and a message.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper.util;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log at verbose, debug, info and error.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
