/*
 * A square direction-pad view that drives the DPAD buttons of a SoftController Client from either
 * touch position or device tilt. Touches are turned into one of eight compass segments by their
 * angle around the view's centre. Tilt is used only when the XML motionDetection attribute is
 * true; the view then registers an Accelerometer listener with the activity while attached to a
 * window. Both paths end in setDirection, which ignores repeats, swaps the background drawable,
 * gives haptic feedback for non-neutral directions and sends press and release events. Directions
 * use screen axes, where negative x is west and negative y is north.
 */
package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.callisto.Controller.R;
import com.priberio.mobilesdk.SoftController.Client;
import com.priberio.mobilesdk.SoftController.Controller;

import org.xmlpull.v1.XmlPullParser;

public class Dpad extends View {
    /**
     * Eight 45-degree segments; adding the half-segment offset to the angle centres each segment
     * on its compass direction.
     */
    private static final float SEGMENT_ANGLE = (float) (Math.PI / 4.0f);
    private static final float HALF_SEGMENT_ANGLE = (float) (Math.PI / 8.0f);
    // Maps a direction to a touch segment
    private static final int[][] SEGMENT_DIRECTIONS =
            {
                    {-1, 0}, // West
                    {-1, -1}, // Northwest
                    {0, -1}, // North
                    {1, -1}, // Northeast
                    {1, 0}, // East
                    {1, 1}, // Southeast
                    {0, 1}, // South
                    {-1, 1}, // Southwest
                    {-1, 0}, // West (wraps on the very edge)
            };
    /**
     * Only the XML constructor can turn this on; the attach and detach hooks check it before
     * touching the activity.
     */
    private boolean mMotionDetectionSupported = false;
    /**
     * Split point in the scaled 0 to 1 range: with the default range -2 to 2, 0.5 matches an
     * adjusted value of 0, so the sign of the tilt picks the side.
     */
    private double mThresholdChange = 0.5;
    /**
     * Minimum absolute adjusted value for an axis to count as tilted; also handed to the activity
     * as the accelerometer sensitivity on attach.
     */
    private float mSensitiveThreshold = 1.0f;
    private Client mSoftClient;
    private MainActivity mActivity;
    /**
     * mLastX and mLastY hold the last direction applied and start at 0, the neutral position, so
     * an initial neutral call does nothing.
     */
    private int mLastX;
    private int mLastY;
    /**
     * Listener used only with motion detection, mapping tilt onto the same eight directions as
     * touch.
     */
    private Accelerometer.AccelerometerEvents mMotionEvents = new Accelerometer
            .AccelerometerEvents() {

        @Override
        public void sendReset() {
            setDirection(0, 0);
        }

        @Override
        public void sensorNotSupported() {
            Log.w("DPAD", "Sensors is not supported");
        }

        @Override
        public void accelerationData(double xorig, double yorig, double xscaled, double yscaled) {
            boolean xAxisTilt = true;
            boolean yAxisTilt = true;
            if (Math.abs(xorig) < mSensitiveThreshold) {
                xAxisTilt = false;
            }
            if (Math.abs(yorig) < mSensitiveThreshold) {
                yAxisTilt = false;
            }
            // With neither axis tilted, the pad goes neutral and none of the later branches match.
            if (xAxisTilt == false && yAxisTilt == false) {
                setDirection(0, 0);

            }
            // Both Axis tilt
            if (xAxisTilt == true && yAxisTilt == true) {
                // Both axes tilted gives a diagonal, with each scaled value choosing its side of
                // the split point.
                if (xscaled <= mThresholdChange && yscaled <= mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[1][0], SEGMENT_DIRECTIONS[1][1]); //NORTH WEST
                } else if (xscaled > mThresholdChange && yscaled <= mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[3][0], SEGMENT_DIRECTIONS[3][1]); // NORTH EAST
                } else if (xscaled <= mThresholdChange && yscaled > mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[7][0], SEGMENT_DIRECTIONS[7][1]); //SOUTH WEST
                } else if (xscaled > mThresholdChange && yscaled > mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[5][0], SEGMENT_DIRECTIONS[5][1]); // SOUTH EAST
                } else {
                    Log.w("DPAD", "xval and yval incorrect" + xscaled + ":" + yscaled);
                }
            } else if (yAxisTilt == true) {
                if (yscaled <= mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[2][0], SEGMENT_DIRECTIONS[2][1]); // NORTH
                } else if (yscaled > mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[6][0], SEGMENT_DIRECTIONS[6][1]); // SOUTH
                } else {
                    Log.w("DPAD", " yval incorrect" + yscaled);
                }

            } else if (xAxisTilt == true) {
                if (xscaled <= mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[0][0], SEGMENT_DIRECTIONS[0][1]); //WEST
                } else if (xscaled > mThresholdChange) {
                    setDirection(SEGMENT_DIRECTIONS[4][0], SEGMENT_DIRECTIONS[4][1]); // EAST
                } else {
                    Log.w("DPAD", "xval incorrect" + xscaled);
                }
            }
        }
    };

    public Dpad(Context context) {
        super(context);

        init();
    }

    public Dpad(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public Dpad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private boolean isMotionDetectionSupported() {
        return mMotionDetectionSupported;
    }

    private void setMotionDetectionSupported(boolean m) {
        mMotionDetectionSupported = m;
    }


    /**
     * Constructor for creation from XML
     *
     * @param activity Activity context
     * @param softClient SoftController.Client to output state to
     * @param xpp      XML pull parser set to the beginning of the tag
     */
    public Dpad(MainActivity activity, Client softClient, final XmlPullParser xpp) {
        // The client, the activity and the motion flag are set only here, and setDirection and the
        // attach hooks use them.
        this(activity);
        setLayoutParams(MainActivity.getLayoutParams(xpp));
        // Boolean.valueOf gives false for a missing attribute or for any value other than a
        // case-insensitive "true", so motion detection is off unless explicitly enabled.
        Boolean motionDetection = Boolean.valueOf(xpp.getAttributeValue(null, "motionDetection"));
        if (motionDetection != null) {
            setMotionDetectionSupported(motionDetection.booleanValue());
        }
        mSoftClient = softClient;
        mActivity = activity;
        if (MainActivity.inSkinDebugMode()) {
            // Lets onDraw run so the debug overlay shows in skin debug mode.
            setWillNotDraw(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        MainActivity.drawDebug(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is tied to attachment so tilt events stop reaching the view once it leaves
        // the window.
        if (isMotionDetectionSupported()) {
            mActivity.addMotionListener(mMotionEvents);
            mActivity.setSensitivity(mSensitiveThreshold);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isMotionDetectionSupported()) {
            mActivity.removeMotionListener(mMotionEvents);
        }
    }

    private void init() {
        setBackgroundResource(R.drawable.dpad_off);
    }

    /**
     * Every real change sends exactly four button events, two for the horizontal pair and two for
     * the vertical pair.
     */
    private void setDirection(int x, int y) {
        // Don't trigger changes when none are occuring
        if (x != mLastX || y != mLastY) {
            mLastX = x;
            mLastY = y;

            // Haptic feedback only on entering a non-neutral direction, not on release.
            if (x != 0 || y != 0) {
                MainActivity.hapticFeedback();
            }

            if (x < 0) {
                if (y > 0) {
                    setBackgroundResource(R.drawable.dpad_southwest);
                } else if (y < 0) {
                    setBackgroundResource(R.drawable.dpad_northwest);
                } else {
                    setBackgroundResource(R.drawable.dpad_west);
                }
            } else if (x > 0) {
                if (y > 0) {
                    setBackgroundResource(R.drawable.dpad_southeast);
                } else if (y < 0) {
                    setBackgroundResource(R.drawable.dpad_northeast);
                } else {
                    setBackgroundResource(R.drawable.dpad_east);
                }
            } else {
                if (y > 0) {
                    setBackgroundResource(R.drawable.dpad_south);
                } else if (y < 0) {
                    setBackgroundResource(R.drawable.dpad_north);
                } else {
                    setBackgroundResource(R.drawable.dpad_off);
                }
            }
            // Left and right, Buttons 8 and 9
            if (x < 0) {
                // The opposite button is released before the new one is pressed, so left and right
                // are never reported down together.
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_RIGHT, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_LEFT, x < 0);
            } else if (x > 0) {
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_LEFT, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_RIGHT, x > 0);
            } else {
                // Up and/or Down -- Turn both buttons off
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_LEFT, x < 0);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_RIGHT, x > 0);
            }

            // Up and Down, Buttons 10 and 11
            if (y < 0) {
                // Same order for the vertical pair: the opposite button is released first, and
                // neutral y releases both.
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_DOWN, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_UP, y < 0);
            } else if (y > 0) {
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_UP, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_DOWN, y > 0);
            } else {
                // Left and/or right -- Turn both buttons off
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_UP, y < 0);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_DOWN, y > 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean retval;
        // Any action other than down or move, such as up or cancel, returns the pad to neutral.
        int action = e.getAction();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = e.getX();
            float y = e.getY();

            // Screen coords to an angle centered in self
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            // dx and dy are truncated to whole pixels, and screen y grows downward, so a touch
            // above the centre has negative dy.
            int dy = (int) (y - cy);
            int dx = (int) (x - cx);
            // atan2 plus pi gives an angle in [0, 2 pi]. A touch right of centre gives pi, plus
            // pi/8, divided by pi/4, which is 4.5 and maps to segment 4, east. A touch left of
            // centre gives 2 pi, plus pi/8, which maps to 8.5 and segment 8, west again.
            double theta = Math.atan2(dy, dx) + Math.PI;
            theta += HALF_SEGMENT_ANGLE;

            // Find segment index
            int segment = (int) (theta / SEGMENT_ANGLE);
            // The segment is at most 8, which is why the table repeats west as a ninth entry. A
            // touch exactly at the centre gives an angle of 0 and so maps to east.
            setDirection(SEGMENT_DIRECTIONS[segment][0],
                    SEGMENT_DIRECTIONS[segment][1]);
            // Consuming the down event makes the view receive the following move and up events of
            // the gesture.
            retval = true;
        } else {
            setDirection(0, 0);
            // Defers to View for the result once the gesture leaves down or move.
            retval = super.onTouchEvent(e);
        }

        return retval;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();

        final int widthWithoutPadding = w - getPaddingLeft() - getPaddingRight();
        final int heigthWithoutPadding = h - getPaddingTop() - getPaddingBottom();

        // Keep width and height the same to allow for 360-degree radial
        // touch events
        final int size = widthWithoutPadding > heigthWithoutPadding ?
                heigthWithoutPadding : widthWithoutPadding;

        // Example: a 300 by 200 measurement with 10 pixels of padding per side leaves 280 by 180
        // inside, so the view becomes 200 by 200.
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(),
                size + getPaddingTop() + getPaddingBottom());
    }
}
