/*
 * Loads two typefaces from the app's assets into static fields. Each one is loaded only while
 * still null, and views must not read them before this runs.
 */
package com.bravetor.rsm;

import android.content.Context;
import android.graphics.Typeface;

public abstract class Typefaces {

    public static Typeface logoTypeface;
    public static Typeface canvasTypeface;

    static void loadTypefaces(Context ctx) {
        if (logoTypeface == null)
            logoTypeface = Typeface.createFromAsset(ctx.getAssets(), "Remote_System_Monitor.ttf");
        if (canvasTypeface == null)
            canvasTypeface = Typeface.createFromAsset(ctx.getAssets(), "canvas.ttf");
    }
}
