package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.priberio.callisto.Controller.MainActivity;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

public class Graphic extends ImageView {
    private static final String TAG = "Graphic";

    public Graphic(Context context) {
        super(context);
    }

    public Graphic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Graphic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor for creation from XML
     *
     * @param activity Activity context
     * @param xpp      XML pull parser set to the beginning of the tag
     */
    public Graphic(MainActivity activity, XmlPullParser xpp) {
        this(activity);

        // The graphic attribute must be present, since setGraphic calls startsWith on it.
        setGraphic(xpp.getAttributeValue(null, "graphic"));
        setLayoutParams(MainActivity.getLayoutParams(xpp));
    }

    private void setGraphic(String url) {
        final Resources res = getResources();
        if (url.startsWith("res://")) {
            final String resIdString = url.substring(6);
            final int resId = res.getIdentifier(resIdString, "drawable", getContext().getPackageName());
            // getIdentifier returns 0 for an unknown name, which leaves the view without an image.
            if (resId > 0) {
                setGraphic(res.getDrawable(resId));
            }
        } else if (url.startsWith("http")) {
            Picasso.with(getContext()).load(url).into(this);
        } else {
            Log.w(TAG, "Unknown graphic type");
        }
        // The scale type is applied whichever source was chosen, even when no image was set.
        setScaleType(ScaleType.FIT_XY);
    }

    private void setGraphic(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MainActivity.drawDebug(canvas);
    }
}
