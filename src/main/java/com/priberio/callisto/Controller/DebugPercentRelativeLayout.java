/*
 * Adds a debug outline to a percent-based layout. The debug mode is read once, at construction, so
 * a layout built outside debug mode never has drawing switched on.
 */
package com.priberio.callisto.Controller;

import android.content.Context;
import android.graphics.Canvas;
import android.support.percent.PercentRelativeLayout;

/**
 * The skin's {@code <container>}: a PercentRelativeLayout that, like the widgets, draws its debug
 * outline when the skin mode is in debug.
 */
public class DebugPercentRelativeLayout extends PercentRelativeLayout
{
    public DebugPercentRelativeLayout(Context context)
    {
        super(context);
        if (MainActivity.inSkinDebugMode())
        {
            // ViewGroups skip onDraw by default, so the outline needs drawing switched on.
            setWillNotDraw(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // onDraw runs before a ViewGroup draws its children, so the children are painted over the
        // outline.
        MainActivity.drawDebug(canvas);
    }
}
