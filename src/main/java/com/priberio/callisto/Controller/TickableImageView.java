package com.priberio.callisto.Controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Extends ImageView to have the ability to draw an animated Tick or a Cross.
 */
public class TickableImageView extends ImageView {
    /**
     * The animation's length in ms; progress goes from 0 to 1 over this time.
     */
    private static final float DURATION = 1000f;  //duration of animation
    private static final long INTERFRAME_TIME = 16; // # ms between frames

    /**
     * Different modes of the view - NONE just showing the image,
     * TICK drawing a tick, CROSS drawing a cross
     */
    private enum DRAW_MODE {
        NONE,
        TICK,
        CROSS
    }

    /**
     * Handler that drives the animation
     */
    private static class DrawTickHandler extends Handler {

        private final WeakReference<TickableImageView> mRef;
        private long mStartTime;

        /**
         * Constructor
         * @param imageView 
         */
        public DrawTickHandler(TickableImageView imageView) {
            mRef = new WeakReference<>(imageView);
        }

        /**
         * Advances the animation by one frame
         * @param msg 
         */
        @Override
        public void handleMessage(Message msg) {
            // A weak reference, so frames still queued do not keep the view alive.
            TickableImageView imageView = mRef.get();
            if (imageView == null) {
                return;
            }

            long currentTime = SystemClock.elapsedRealtime();

            // For example, 500 ms after draw() the progress is 0.5.
            float progress = (currentTime - mStartTime) / DURATION;
            if (progress > 1.0f) {
                progress = 1.0f;
            } else {
                // Frames keep being scheduled until the progress passes 1. The last frame clamps
                // to 1 and schedules nothing more.
                sendEmptyMessageDelayed(0, INTERFRAME_TIME);
            }

            imageView.mTickProgress = progress;
            imageView.invalidate();
        }

        /**
         * explicitly clear all message
         */
        public void clear() {
            // Drops frames still queued; mTickProgress keeps its last value.
            removeMessages(0);
        }

        /**
         * Initialize drawing
         */
        public void draw() {
            // Restarts the timing from zero, and the first frame is sent at once.
            mStartTime = SystemClock.elapsedRealtime();
            sendEmptyMessage(0);
        }
    }

     
    private DRAW_MODE mDrawMode = DRAW_MODE.NONE;

    //Paint object
    private Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mTickPath = new Path();
    private float mTickProgress;
    /**
     * Handler() binds to the looper of the thread that builds the view, so the view must be built
     * on a looper thread.
     */
    private DrawTickHandler mDrawTickHandler = new DrawTickHandler(this);

    //Calls init()
    public TickableImageView(Context context) {
        super(context);
        init();
    }

    //Calls init()
    public TickableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //Calls init()
    public TickableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //Sets paint style for the path
    private void init() {
        mTickPaint.setStrokeWidth(getResources().getDimension(R.dimen.tick_stroke_width));
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeCap(Paint.Cap.BUTT);
        mTickPaint.setStrokeJoin(Paint.Join.MITER);
    }

    /**
     * Change tick progress color
     * @param color Color data passed by the application
     */
    public void setTickColor(int color) {
        mTickPaint.setColor(color);
    }

    /**
     * Clear the animation draw
     */
    public void clear() {
        mDrawMode = DRAW_MODE.NONE;
        mDrawTickHandler.clear();
    }

    /*
        Go through the draw tick handler
        We want to draw a tick
     */
    public void drawTick() {
        mDrawMode = DRAW_MODE.TICK;
        mDrawTickHandler.draw();
    }

    /*
        Draw over the view with a cross
     */
    public void drawCross() {
        mDrawMode = DRAW_MODE.CROSS;
        mDrawTickHandler.draw();
    }

    /**
     * Overriden draw method
     * @param canvas Data passed by the application
     */
    @Override
    public void draw(Canvas canvas) {
        int centerX;
        int centerY;
        int tenth;
        int distance;
        float vertPortion;
        float horiPortion;

        // In TICK and CROSS mode super.draw is skipped, so the image is not drawn under the mark.
        switch (mDrawMode) {
            case NONE:
                super.draw(canvas);
                break;

            case TICK:
                // early out if the tick progress is zero
                if (mTickProgress == 0) {
                    // At zero progress nothing is drawn at all, not even the image.
                    break;
                }
                centerX = canvas.getWidth() / 2;
                centerY = canvas.getHeight() / 2;
                tenth = canvas.getWidth() / 10;

                //Get the segment percentages in the range of 0 to 1
                vertPortion = Math.min(1.0f, mTickProgress * 3f);
                // The short stroke takes the first third of the time and the long stroke the other
                // two thirds. At progress 0.5: vertPortion = 1 and horiPortion = 0.1667/0.6667 =
                // 0.25.
                horiPortion = Math.max(0f, mTickProgress - 0.333333333f) / 0.666666666f;

                //Draw the tick shape
                mTickPath.reset();
                // The tick starts 1.5 tenths of the width left of centre, goes down-right by one
                // tenth, then up-right by two tenths. At width 200, tenth = 20 and the start x is
                // 70.
                mTickPath.moveTo((float) (centerX - tenth * 1.5), centerY);
                mTickPath.rLineTo(tenth * vertPortion, tenth * vertPortion);
                if (horiPortion > 0) {
                    mTickPath.rLineTo(tenth * horiPortion * 2, -horiPortion * tenth * 2);
                }
                canvas.drawPath(mTickPath, mTickPaint);
                break;

            case CROSS:
                // early out if the tick progress is zero
                if (mTickProgress == 0) {
                    break;
                }
                //Half of the width and the height
                centerX = canvas.getWidth() / 2;
                centerY = canvas.getHeight() / 2;
                //A tenth of the width
                distance = canvas.getWidth() / 10;

                //Get the segment percentages in the range of 0 to 1
                vertPortion = Math.min(1.0f, mTickProgress * 2f);
                // Each diagonal takes half the time. At progress 0.75: the first is complete and
                // the second is half drawn.
                horiPortion = Math.max(0f, mTickProgress - 0.5f) / 0.5f;

                //Draw the cross shape
                mTickPath.reset();

                //Draw a line from the top left to the bottom right
                mTickPath.moveTo(centerX - distance, centerY - distance);
                mTickPath.rLineTo(distance * vertPortion * 2, distance * vertPortion * 2);

                //Draw a reverse line from the bottom left to the top right
                if (horiPortion > 0) {
                    // moveTo starts a new subpath, so the second diagonal is not joined to the end
                    // of the first.
                    mTickPath.moveTo(centerX - distance, centerY + distance);
                    mTickPath.rLineTo(distance * horiPortion * 2, -distance * horiPortion * 2);
                }
                //Draw the path to the canvas
                canvas.drawPath(mTickPath, mTickPaint);
                break;

            default:
                break;
        }

    }
}
