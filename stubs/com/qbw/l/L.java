/*
 * Stand-in for the logger of the com.qbw l library, which no registry reachable here serves: L.GL writes
 * formatted lines to android.util.Log.
 */
package com.qbw.l;

import android.util.Log;

public class L {

    public static final L GL = new L("GL");

    private final String mTag;

    public L(String tag) {
        mTag = tag;
    }

    public void d(String format, Object... args) {
        Log.d(mTag, String.format(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(mTag, String.format(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(mTag, String.format(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(mTag, String.format(format, args));
    }

    public void e(Throwable throwable) {
        Log.e(mTag, String.valueOf(throwable.getMessage()), throwable);
    }

    public void logI(String message) {
        Log.i(mTag, message);
    }
}
