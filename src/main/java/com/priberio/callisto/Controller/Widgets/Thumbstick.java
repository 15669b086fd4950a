package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.callisto.Controller.R;
import com.priberio.mobilesdk.SoftController.Client;
import com.priberio.mobilesdk.SoftController.Controller;

import org.xmlpull.v1.XmlPullParser;

/**
 * ThumbStick is displayed on the screen as a joystick, moving its pad image around according to user input
 * within a limited radius, and sending the resulting axis values to the Controller.
 */
public class Thumbstick extends FrameLayout
{
  /**
   * Fraction of the view width the stick may travel from its touch-down point; at width 200 the
   * limit is 38 px.
   */
  private static final float CENTER_PERCENTAGE = 0.19463088f;

  private ImageView mThumbstick;
  private Point mTouchdown = new Point();

  private boolean mTouching = false;

  private int mXAxis;
  private int mYAxis;

  private Controller mContoller;

  private MainActivity mActivity;
  private boolean mMotionDetectionSupported = false;
  /**
   * Sensitivity and range are pushed to the activity only while this view is attached with motion
   * detection on.
   */
  private float mSensitiveThreshold = .5f;
  /* Default sensitivity */
  private float minRange = -4.0f;
  private float maxRange = 4.0f;

  private boolean isMotionDetectionSupported()
  {
    return mMotionDetectionSupported;
  }

  private void setMotionDetectionSupported(boolean mMotionDetectionSupported)
  {
    this.mMotionDetectionSupported = mMotionDetectionSupported;
  }

  private Accelerometer.AccelerometerEvents mMotionEvents = new Accelerometer.AccelerometerEvents()
  {

    @Override
    public void accelerationData(double xorig, double yorig, double xscaled, double yscaled)
    {
      // The byte cast keeps the low 8 bits, so 0..255 is carried as a bit pattern: 200 becomes
      // -56.
      byte x = (byte) (xscaled * 255);
      byte y = (byte) (yscaled * 255);

      mContoller.setAxis(mXAxis, x);
      mContoller.setAxis(mYAxis, y);
    }

    @Override
    public void sendReset()
    {
      // 127 is the centre value, the same one a zero stick offset maps to in onTouchEvent.
      mContoller.setAxis(mXAxis, (byte) (127));
      mContoller.setAxis(mYAxis, (byte) (127));
    }

    @Override
    public void sensorNotSupported()
    {
      Log.w("ThumbStick", "Sensors is not supported");
    }
  };

  public Thumbstick(Context context)
  {
    super(context);
    init(context);
  }

  public Thumbstick(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public Thumbstick(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Generates a Thumbstick from the specified xml detailing specifics such as height, width, axis and position.
   *
   * @param activity the {@link MainActivity} this control is added to
   * @param xpp      the XML detailing this thumbstick.
   */
  public Thumbstick(MainActivity activity, Client softClient, XmlPullParser xpp)
  {
    // Runs init first, so the background and pad exist before the XML is applied.
    this(activity);

    // Set layout parameters.
    this.setLayoutParams(MainActivity.getLayoutParams(xpp));

    // Get controller interface (used to send axis data).
    mContoller = softClient.getController();

    // Parse xml data for attributes.

    // Set axies for the analogue stick, the axis are just integers.
    try
    {
      // Parse axis string data for x-axis.
      Integer x = Integer.valueOf(xpp.getAttributeValue(null, "xaxis"));

      // Parse axis string data for y-axis.
      Integer y = Integer.valueOf(xpp.getAttributeValue(null, "yaxis"));

      setAxies(x, y);
    }
    catch (NumberFormatException nfe)
    {
      // A missing or non-numeric axis returns early, leaving motion detection off and mActivity
      // unset, so the attach and detach hooks do nothing.
      Log.w("CompanionApp", "Invalid axis number");
      return;
    }

    // Boolean.valueOf gives false for a missing attribute or anything but "true" in any case.
    Boolean motionDetection = Boolean.valueOf(xpp.getAttributeValue(null, "motionDetection"));
    if (motionDetection != null)
    {
      setMotionDetectionSupported(motionDetection);
    }

    mActivity = activity;

    if (MainActivity.inSkinDebugMode())
    {
      // FrameLayout skips onDraw by default; this lets drawDebug run in skin debug mode.
      setWillNotDraw(false);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    MainActivity.drawDebug(canvas);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (isMotionDetectionSupported())
    {
      // Registration lasts only while attached; onDetachedFromWindow restores the default range
      // and removes the listener, so the two must stay paired.
      mActivity.addMotionListener(mMotionEvents);
      mActivity.setSensitivity(mSensitiveThreshold);
      mActivity.setRange(minRange, maxRange);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (isMotionDetectionSupported())
    {
      mActivity.setDefaultRange();
      mActivity.removeMotionListener(mMotionEvents);
    }
  }

  /**
   * Initialises the background drawable and stick drawable of the thumbstick.
   * Also takes care of centring both and ensuring they cant do anything clicky.
   *
   * @param context the context used to create the child views.
   */
  private void init(Context context)
  {
    // Create background element.
    ImageView background = new ImageView(context);
    background.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    background.setImageResource(R.drawable.analogue_background);
    // Children take no clicks or focus, so touches and focus go to the Thumbstick.
    background.setClickable(false);
    background.setFocusable(false);
    background.setFocusableInTouchMode(false);
    addView(background);

    // Create thumbstick.
    mThumbstick = new ImageView(context);
    mThumbstick.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    mThumbstick.setImageResource(R.drawable.analogue_pad);
    mThumbstick.setClickable(false);
    mThumbstick.setFocusable(false);
    mThumbstick.setFocusableInTouchMode(false);

    addView(mThumbstick);
  }

  /**
   * Moves the stick relative to where the touch went down and sends the resulting axis values;
   * releasing the touch recentres the stick.
   *
   * @param event a touch state such as down etc, the stick moving under user input, a finger lifting at it's conclusion.
   * @return true to received further events in additon to the down event
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Get center threshold.
    int centerThreshold = (int) (getWidth() * CENTER_PERCENTAGE);

    // Get the action.
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN)
    {
      // The stick is relative: wherever the finger lands becomes the centre.
      mTouchdown.set((int) event.getX(), (int) event.getY());
      mTouching = true;
    }
    else if (action == MotionEvent.ACTION_MOVE)
    {
      // Only do action if down was initiated on this element.
      if (mTouching)
      {
        // Get the current finger position.
        float fingerX = event.getX();
        float fingerY = event.getY();

        // Calculate the finger offset x and y from the touchdown point.
        final int offsetX = (int) (fingerX - mTouchdown.x);
        final int offsetY = (int) (fingerY - mTouchdown.y);

        // Calculate the distance.
        double angle = Math.atan2(offsetY, offsetX);
        double distanceFromCenter = Math.sqrt(offsetX * offsetX + offsetY * offsetY);

        // Prevent the thumbstick from going outside the boundaries of the outer circle.
        final int finalOffsetX;
        final int finalOffsetY;
        // Clamps to the circle of radius centerThreshold, keeping the direction. With threshold
        // 38, an offset of (60, 0) becomes (38, 0).
        if (distanceFromCenter > centerThreshold)
        {
          finalOffsetX = (int) (centerThreshold * Math.cos(angle));
          finalOffsetY = (int) (centerThreshold * Math.sin(angle));
        }
        else
        {
          finalOffsetX = offsetX;
          finalOffsetY = offsetY;
        }

        // Position the thumbstick on the touch position.
        mThumbstick.setTranslationX(finalOffsetX);
        mThumbstick.setTranslationY(finalOffsetY);

        // Map the offset from (-1,1) of the threshold to a byte value in (0,255).
        byte xByteValue = (byte) (((((float) finalOffsetX / centerThreshold) + 1.0f) / 2.0f) * 255);
        // Maps -threshold..threshold to 0..255 on both axes: threshold 38 and offset 19 give 191
        // (byte -65); offset 0 gives 127.
        byte yByteValue = (byte) (((((float) finalOffsetY / centerThreshold) + 1.0f) / 2.0f) * 255);

        // Set axis values on controller.
        mContoller.setAxis(mXAxis, xByteValue);
        mContoller.setAxis(mYAxis, yByteValue);
      }
    }
    else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
    {
      // Reset touching.
      mTouching = false;

      // Reset position.
      mThumbstick.setTranslationX(0);
      mThumbstick.setTranslationY(0);

      // Reset axis position.
      mContoller.setAxis(mXAxis, (byte) 127);
      // 127 matches the value sent for a centred stick.
      mContoller.setAxis(mYAxis, (byte) 127);
    }

    return true;
  }

  /**
   * Setter for the axis numbers.
   *
   * @param x the x axis
   * @param y the y axis
   */
  private void setAxies(int x, int y)
  {
    mXAxis = x;
    mYAxis = y;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
    int heigthWithoutPadding = height - getPaddingTop() - getPaddingBottom();

    int size = 0;
    // The control is square, sized to the shorter content side: 300x200 becomes 200x200 plus
    // padding.
    if (widthWithoutPadding > heigthWithoutPadding)
    {
      size = heigthWithoutPadding;
    }
    else
    {
      size = widthWithoutPadding;
    }

    setMeasuredDimension(getPaddingLeft() + size + getPaddingRight(), getPaddingTop() + size + getPaddingBottom());
  }
}
