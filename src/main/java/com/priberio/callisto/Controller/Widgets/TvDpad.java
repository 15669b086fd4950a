/*
 * A square TV-remote style directional pad view that turns touches, or tilt data from the
 * activity's accelerometer, into D-pad button events and a centre key event sent through the soft
 * controller client. Touches are mapped by their angle around the view centre to one of eight
 * compass segments, or to the centre button when closer than a radius proportional to the width.
 * Both touch and tilt paths end in setDirection, which reacts only to a change from the last
 * direction: it swaps the background image and sends release-then-press pairs for each axis. The
 * centre key goes through setCenterButtonState, and any touch action other than down or move
 * releases everything. Only the skin constructor sets the client and activity that these paths
 * call into.
 */
package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.callisto.Controller.R;
import com.priberio.mobilesdk.SoftController.Client;
import com.priberio.mobilesdk.SoftController.Controller;

import org.xmlpull.v1.XmlPullParser;

/**
 * A TV D-Pad control
 */
public class TvDpad extends View {
    /** Number of segments to cut D-Pad into */
    private static final int NUM_SEGMENTS = 8;

    // Logically, -1 == west/north, 0 == centre, 1 == east/south for X,Y

    /** Segment directions */
    private static final int[][] SEGMENT_DIRECTIONS = new int[][]
            {
                    {-1,0},
                    {-1,-1},
                    {0,-1},
                    {1,-1},
                    {1,0},
                    {1,1},
                    {0,1},
                    {-1,1},
                    {-1,0},
            };

    /** Size of segment in radians */
    private static final float SEGMENT_ANGLE = (float) (2.0f * Math.PI) / NUM_SEGMENTS;

    /** Half segment size in radians */
    private static final float HALF_SEGMENT_ANGLE = SEGMENT_ANGLE / 2.0f;

    /**
     * Fraction of the view width used as the centre button's radius; touches nearer the centre
     * than this count as the centre button.
     */
    private static final float CENTER_PERCENTAGE = 0.21568628f;

    /**
     * Centre overlay images, index 0 when released and 1 when pressed, chosen by mCenterDown in
     * draw.
     */
    private Drawable mCenterDrawable[] = new Drawable[2];

    /**
     * Whether the centre key is currently reported as pressed; setCenterButtonState compares
     * against it so a key event is sent only on a change.
     */
    private boolean mCenterDown = false;

    /**
     * Last direction sent, each -1, 0 or 1; both start at 0, so a first setDirection(0, 0) sends
     * nothing.
     */
    private int mLastX, mLastY;

    /**
     * Half the label's text height, added to the baseline in draw so the label sits vertically
     * centred; recomputed in onSizeChanged.
     */
    private int mTextYoffset;

    /**
     * Key code sent for the centre button; the skin constructor takes it from the key attribute or
     * falls back to the controller's A button code.
     */
    private int mCentreKeyCode = 0;

    private String mCenterButtonText = "A";

    private Paint mCenterButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect mCenterButtonTextBounds = new Rect();

    /**
     * Set from the skin's motionDetection attribute; decides whether the accelerometer listener is
     * registered while the view is attached.
     */
    private boolean mMotionDetectionSupported = false;

    /** Threshold change */
    private double mThresholdChange = 0.5;

    /**
     * Minimum absolute raw acceleration for an axis to count as tilted; also handed to the
     * activity as its sensitivity on attach.
     */
    private float mSensitiveThreshold = 1;

    private Client mSoftClient;

    private MainActivity mActivity;

    /**
     * Maps accelerometer callbacks to directions. An axis moves only if its raw reading reaches
     * mSensitiveThreshold; its transformed reading then picks the side, at or below
     * mThresholdChange meaning west or north and above it east or south. For example xOrig 2,
     * xTrans 0.8 and yOrig 0.3 move only X, and 0.8 > 0.5 selects segment 4, east.
     */
    private Accelerometer.AccelerometerEvents mMotionEvents = new Accelerometer.AccelerometerEvents()
    {

        @Override
        /**
         * Transform the control according to the recieved
         * accelerometer data
         */
        public void accelerationData(double xOrig, double yOrig,
                double xTrans, double yTrans)
        {

            
            boolean moveX = true;
            boolean moveY = true;
           
            if(Math.abs(xOrig) < mSensitiveThreshold)
            {
                moveX = false;
            }
            
            if(Math.abs(yOrig) < mSensitiveThreshold)
            {
                moveY = false;
            }
            
            // Neither axis past the threshold releases the pad.
            if((moveX == false) && (moveY == false))
            {
                setDirection(0, 0);
            }
            
            // Both axes tilted pick one of the four diagonal segments.
            if((moveX == true) && (moveY == true))
            {
                if(xTrans <= mThresholdChange && yTrans <= mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[1][0],
                            SEGMENT_DIRECTIONS[1][1]);
                }
                else if(xTrans > mThresholdChange && yTrans <= mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[3][0],
                            SEGMENT_DIRECTIONS[3][1]);
                }
                else if(xTrans <= mThresholdChange && yTrans > mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[7][0],
                            SEGMENT_DIRECTIONS[7][1]);
                }
                else if(xTrans > mThresholdChange && yTrans > mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[5][0],
                            SEGMENT_DIRECTIONS[5][1]);
                }
                else
                {
                    // Reached only when a value is NaN, since every comparison with NaN is false.
                    Log.w("TVDPAD","xval and yval incorrect" + xTrans + ":" + yTrans);
                }
            }
            else if(moveY == true)
            {
                if(yTrans <= mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[2][0],
                            SEGMENT_DIRECTIONS[2][1]);
                }
                else if(yTrans > mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[6][0],
                            SEGMENT_DIRECTIONS[6][1]);
                }
                else
                {
                    Log.w("TVDPAD"," yval incorrect" + yTrans);
                } 
            }
            else if(moveX == true)
            {
                if(xTrans <= mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[0][0],
                            SEGMENT_DIRECTIONS[0][1]);
                }
                else if(xTrans > mThresholdChange)
                {
                    setDirection(SEGMENT_DIRECTIONS[4][0],
                            SEGMENT_DIRECTIONS[4][1]);
                }
                else
                {
                    Log.w("TVDPAD","xval incorrect" + xTrans);
                }           
            }
        }

        @Override
        public void sendReset()
        {
            // A reset releases every direction, the same as no tilt.
            setDirection(0,0);
        }

        @Override
        public void sensorNotSupported()
        {
            Log.w("DPAD","Sensors is not supported");            
        }
    };

    public TvDpad(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public TvDpad(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TvDpad(Context context)
    {
        super(context);
        init();
    }

    private boolean isMotionDetectionSupported()
    {
        return mMotionDetectionSupported;
    }

    private void setMotionDetectionSupported(boolean mMotionDetectionSupported)
    {
        this.mMotionDetectionSupported = mMotionDetectionSupported;
    }

    /**
     * Builds the pad from a skin element. A missing motionDetection attribute parses as false
     * under Boolean.valueOf, and a key value that is not a decimal integer makes Integer.valueOf
     * throw NumberFormatException.
     */
    public TvDpad(MainActivity activity, Client softClient,
                  XmlPullParser xpp) {
        this(activity);
        setLayoutParams(MainActivity.getLayoutParams(xpp));

        Boolean detectMotion = Boolean.valueOf(
                xpp.getAttributeValue(null, "motionDetection"));
        if(detectMotion != null) {
            setMotionDetectionSupported(detectMotion);
        }
        mSoftClient = softClient;
        mActivity = activity;

        // In skin debug mode drawing is switched on so onDraw runs MainActivity.drawDebug.
        if (MainActivity.inSkinDebugMode()) {
            setWillNotDraw(false);
        }

        // The TV pads's centre button text could be defined in the skin
        String tvPadLabel = xpp.getAttributeValue(null, "text");
        if (tvPadLabel != null) {
            mCenterButtonText = tvPadLabel;
        }

        // The TV pads's centre button function could be defined in the skin
        String keyCodeString = xpp.getAttributeValue(null, "key");
        if (keyCodeString != null) {
            mCentreKeyCode = Integer.valueOf(keyCodeString);
        } else {
            mCentreKeyCode = Controller.getKeyCodeForButton(Controller.BUTTON.A);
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
        // Registration lasts only while attached and is paired with the removal in
        // onDetachedFromWindow, so a detached pad gets no tilt data.
        if(isMotionDetectionSupported()) {
            mActivity.addMotionListener(mMotionEvents);
            mActivity.setSensitivity(mSensitiveThreshold);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(isMotionDetectionSupported()) {
            mActivity.removeMotionListener(mMotionEvents);
        }

    }


    /**
     * Shared by every constructor: starts on the neutral background and loads both centre images
     * and the label paint; centred alignment lets draw pass the view midpoint as the text x.
     */
    private void init()
    {
        setBackgroundResource(R.drawable.tv_off);

        mCenterDrawable[0] = getResources().getDrawable(R.drawable.tv_center_off);
        mCenterDrawable[1] = getResources().getDrawable(R.drawable.tv_center_on);
        mCenterButtonPaint.setTextSize(getContext().getResources().getDimension(R.dimen.dpad_button_text_size));
        mCenterButtonPaint.setColor(Color.WHITE);
        mCenterButtonPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Applies a direction with x and y each -1, 0 or 1, where negative y is north because screen Y
     * grows downward. A direction equal to the last one is ignored, so repeated move events or
     * tilt samples neither resend buttons nor repeat haptics. Otherwise it vibrates for any
     * non-neutral direction, shows the matching background and then updates each axis.
     */
    private void setDirection(int x, int y) {
        // Check for changes, and update directional pad image if we need to.
        if ((x != mLastX) || (y != mLastY)) {
            mLastX = x;
            mLastY = y;
            if (x != 0 || y != 0) {
                MainActivity.hapticFeedback();
            }

            if (x < 0) {
                if (y > 0) {
                    setBackgroundResource(R.drawable.tv_southwest);
                } else if (y < 0) {
                    setBackgroundResource(R.drawable.tv_northwest);
                } else {
                    setBackgroundResource(R.drawable.tv_west);
                }
            } else if (x > 0) {
                if (y > 0) {
                    setBackgroundResource(R.drawable.tv_southeast);
                } else if (y < 0) {
                    setBackgroundResource(R.drawable.tv_northeast);
                } else {
                    setBackgroundResource(R.drawable.tv_east);
                }
            } else {
                if (y > 0) {
                    setBackgroundResource(R.drawable.tv_south);
                } else if (y < 0) {
                    setBackgroundResource(R.drawable.tv_north);
                } else {
                    setBackgroundResource(R.drawable.tv_off);
                }
            }

            // Button 8 is left, 9 is right
            if (x < 0) {
                // A non-zero x releases the other side's button and presses its own, while an x
                // of 0 releases both sides. The same rule applies to y below.
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_RIGHT, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_LEFT, x < 0);
            } else if (x > 0) {
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_LEFT, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_RIGHT, x > 0);
            } else {
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_LEFT, x < 0);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_RIGHT, x > 0);
            }

            // Button 10 is up, 11 is down
            if (y < 0) {
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_DOWN, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_UP, y < 0);
            } else if (y > 0) {
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_UP, false);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_DOWN, y > 0);
            } else {
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_UP, y < 0);
                mSoftClient.sendButtonEvent(Controller.BUTTON.DPAD_DOWN, y > 0);
            }
        }
    }


    /**
     * The centre images are stretched over the whole view, skipping zero sizes. The label is
     * measured here so mTextYoffset follows it; a label 20 px tall gives an offset of 10.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((h != 0) && (w != 0)) {
            if (mCenterDrawable[0] != null) {
                mCenterDrawable[0].setBounds(0, 0, w, h);
            }
            if (mCenterDrawable[1] != null) {
                mCenterDrawable[1].setBounds(0, 0, w, h);
            }
        }
        mCenterButtonPaint.getTextBounds(mCenterButtonText, 0, mCenterButtonText.length(), mCenterButtonTextBounds);
        mTextYoffset = mCenterButtonTextBounds.height() / 2;
    }

    /**
     * Overrides draw rather than onDraw so the layers go background, then the centre image, then
     * the label on top of everything.
     */
    @Override
    public void draw ( Canvas canvas ) {
        super.draw(canvas);
        Drawable center = mCenterDrawable[mCenterDown ? 1 : 0];
        if (center != null) center.draw(canvas);
        int x = canvas.getWidth() / 2;
        int y = canvas.getHeight() / 2;
        //Draw text in center on top
        canvas.drawText(mCenterButtonText,x,y+mTextYoffset,mCenterButtonPaint);
    }

    /**
     * Down and move events are classified each time. Inside the centre radius the centre key is
     * pressed and the direction is left as it was; outside, a centre release is sent on every such
     * event and the segment's direction applied. On a 200 x 200 view, touch (100, 50) gives xorg 0
     * and yorg -50, so atan2 is -pi/2, plus pi is pi/2, and adding pi/8 then dividing by pi/4
     * gives 2.5, segment 2, north; its distance 50 is not below the radius 43.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        boolean res;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                //get x, y values
                float touchx = event.getX();
                float touchy = event.getY();
                int centerx = getWidth() / 2;
                int centery = getHeight() / 2;
                int yorg = (int) (touchy - centery);
                int xorg = (int) (touchx - centerx);
                double tempang = Math.atan2(yorg, xorg);
                tempang += Math.PI;
                // Adding half a segment before truncating centres each segment on its compass
                // direction instead of starting it there.
                int segment = (int) ((tempang + HALF_SEGMENT_ANGLE) / SEGMENT_ANGLE);
                int vallength = (int) Math.sqrt(xorg * xorg + yorg * yorg);
                int center_radius = (int) (CENTER_PERCENTAGE * getWidth());
                if (vallength < center_radius) {
                    setCenterButtonState(true);
                } else {
                    setCenterButtonState(false);
                    mSoftClient.sendKeyEvent(mCentreKeyCode, false);
                    setDirection(SEGMENT_DIRECTIONS[segment][0], SEGMENT_DIRECTIONS[segment][1]);
                }
                res = true;
                break;
            // Up, cancel and any other action release the centre key and all directions before
            // deferring to View.
            default:
                setCenterButtonState(false);
                mSoftClient.sendKeyEvent(mCentreKeyCode, false);
                setDirection(0, 0);
                res = super.onTouchEvent( event );
                break;
        }
        return res;
    }

    /**
     * Sends the centre key only on a change, vibrates only on press, and invalidates so draw
     * switches centre images.
     */
    private void setCenterButtonState(boolean center_on) {
        if (mCenterDown != center_on) {
            mCenterDown = center_on;
            mSoftClient.sendKeyEvent(mCentreKeyCode, mCenterDown);
            if (mCenterDown) {
                MainActivity.hapticFeedback();
            }
            invalidate();
        }
    }

    /**
     * Forces a square: a 300 x 200 measurement with 10 px padding on each side gives 280 and 180
     * inside, so 180 is used and the view becomes 200 x 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
        int heigthWithoutPadding = height - getPaddingTop() - getPaddingBottom();

        int size = widthWithoutPadding > heigthWithoutPadding ? heigthWithoutPadding : widthWithoutPadding;

        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
    }
}
