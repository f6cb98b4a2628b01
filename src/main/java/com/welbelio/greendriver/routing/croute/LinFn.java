/*
 * Wraps a function kept in the croute library behind an opaque handle, built up by successive line
 * and jump calls and queried with evalAt. The static builders turn JSON point lists or [x, ydelta]
 * pairs into functions, and callers free the handle with release.
 */
package com.welbelio.greendriver.routing.croute;

import org.json.JSONArray;
import org.json.JSONException;

public final class LinFn
{
    static {
        System.loadLibrary("croute");
    }
    
    private final long fnPointer;

    public LinFn() {
        this.fnPointer = createLinFn();
    }
    
    private LinFn(long ptr) {
        this.fnPointer = ptr;
    }

    public static LinFn fromConstant(double yval) {
        LinFn result = new LinFn();
        result.jumpTo(0.0, yval);
        return result;
    }

    public static LinFn fromLinIntPoints(JSONArray pts) throws JSONException {
        LinFn result = new LinFn();
        for(int i=0;i<pts.length(); i++) {
            JSONArray xy = pts.getJSONArray(i);
            double x = xy.getDouble(0);
            double y = xy.getDouble(1);
            result.lineTo(x,y);
        }
        return result;
    }

    public static LinFn remFnFromLinIntDeltas(JSONArray deltas) throws JSONException {
        LinFn fn = new LinFn();

        double x = 0.0;
        for (int i = 0; i < deltas.length(); i++) {
            JSONArray x_ydelta = deltas.getJSONArray(i);
            x = x_ydelta.getDouble(0);
            double ydelta = x_ydelta.getDouble(1);
            // Each ydelta is passed negated, and the loop leaves x at the last pair's x; with no
            // pairs x stays 0.0.
            fn.lineToDelta(x, -ydelta);
        }
        // Passes minus the value at the final x to addY; for example, if evalAt there gives 8,
        // addY(-8) is called.
        fn.addY(-fn.evalAt(x));

        return fn;
    }


    public static LinFn remFnFromStepDeltas(JSONArray deltas) throws JSONException {
        LinFn fn = new LinFn();

        double x = 0.0;
        for (int i = 0; i < deltas.length(); i++) {
            JSONArray x_ydelta = deltas.getJSONArray(i);
            x = x_ydelta.getDouble(0);
            double ydelta = x_ydelta.getDouble(1);
            // Same as the linear builder, but each pair becomes a jump instead of a line.
            fn.jumpToDelta(x, -ydelta);
        }
        fn.addY(-fn.evalAt(x));

        return fn;
    }

    public native double evalAt(double t);

    public native double getThreshCross(double threshold, double afterPos);

    public native void addY(double yinc);

    public native void lineTo(double x, double y);

    public native void lineToDelta(double x, double ydelta);

    public native void jumpTo(double x, double y);

    public native void jumpToDelta(double x, double ydelta);

    public native void release();

    private static native long createLinFn();
}
