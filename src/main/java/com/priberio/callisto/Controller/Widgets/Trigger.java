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

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * A trigger has a grip that slides in one direction; its offset is sent as a single axis value.
 */
public class Trigger extends FrameLayout
{
  private ImageView mGrip;
  private Point mTouchdown = new Point();

  private Controller mContoller;
  private int mAxis;
  private Orientation mOrientation = Orientation.LEFT;

  /**
   * -1 means no pointer is driving the trigger.
   */
  private int mTouchingPointerId = -1;

  public Trigger(final Context context)
  {
    super(context);
    init(context);
  }

  public Trigger(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public Trigger(final Context context, final AttributeSet attrs, final int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Generates a slider from the specified XML detailing specifics such as height, width, axis and position.
   *
   * @param activity the {@link MainActivity} this control is added to
   * @param softClient  the soft controller client
   * @param xpp      the XML detailing this slider.
   */
  public Trigger(MainActivity activity, Client softClient, XmlPullParser xpp)
  {
    // Uses super rather than this so init runs only once, at the end, after mOrientation is set;
    // init switches on it.
    super(activity);

    // Set layout parameters.
    this.setLayoutParams(MainActivity.getLayoutParams(xpp));

    // Get controller interface (used to send axis data).
    mContoller = softClient.getController();

    // Parse xml data for attributes.

    // Set axis for the trigger.
    try
    {
      // Parse axis string data.
      Integer axisValue = Integer.valueOf(xpp.getAttributeValue(null, "axis"));

      setAxis(axisValue);
    }
    catch (NumberFormatException nfe)
    {
      Log.w("CompanionApp", "Invalid axis number");
      // Returning here skips init, so no background or grip is created; an invisible trigger
      // takes no touches.
      setVisibility(INVISIBLE);
      return;
    }

    // Set orientation.
    String orientationString = xpp.getAttributeValue(null, "orientation");
    if (orientationString != null && orientationString.length() > 0)
    {
      // Only the first letter counts, in any case: "up", "Up" and "u" all mean UP. Empty, missing
      // or unknown values give LEFT.
      switch (orientationString.toUpperCase(Locale.US).charAt(0))
      {
        case 'U':
          setOrientation(Orientation.UP);
          break;
        case 'R':
          setOrientation(Orientation.RIGHT);
          break;
        case 'D':
          setOrientation(Orientation.DOWN);
          break;
        case 'L':
          setOrientation(Orientation.LEFT);
          break;
        default:
          setOrientation(Orientation.LEFT);
          break;
      }
    }
    else
    {
      setOrientation(Orientation.LEFT);
    }

    // FrameLayout skips onDraw by default; drawDebug needs it.
    setWillNotDraw(false);

    init(activity);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    MainActivity.drawDebug(canvas);
  }

  private void init(Context context)
  {
    int gravity = Gravity.CENTER;
    switch (mOrientation)
    {
      case LEFT:
        // The grip rests at the end opposite its travel, so a LEFT trigger starts at the right
        // edge and slides left.
        gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        break;
      case RIGHT:
        gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        break;
      case UP:
        gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        break;
      case DOWN:
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        break;
    }

    final boolean vertical = mOrientation == Orientation.UP || mOrientation == Orientation.DOWN;

    // Set background.
    setBackgroundResource(
        vertical ? R.drawable.trigger_background_vertical : R.drawable.trigger_background_horizontal);

    // Create grip.
    mGrip = new ImageView(context);
    mGrip.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    mGrip.setImageResource(
        vertical ? R.drawable.trigger_grip_vertical : R.drawable.trigger_grip_horizontal);
    mGrip.setClickable(false);
    mGrip.setFocusable(false);
    mGrip.setAdjustViewBounds(true);
    mGrip.setFocusableInTouchMode(false);

    // Add grip.
    addView(mGrip);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Get max offset.
    int maxOffset = 0;
    switch (mOrientation)
    {
      case LEFT:
        // maxOffset is signed travel, negative for LEFT and UP. Example: width 300, grip 60,
        // padding 10 each side gives -220.
        maxOffset = -(getWidth() - (mGrip.getWidth() + getPaddingLeft() + getPaddingRight()));
        break;
      case RIGHT:
        maxOffset = getWidth() - (mGrip.getWidth() + getPaddingLeft() + getPaddingRight());
        break;
      case UP:
        maxOffset = -(getHeight() - (mGrip.getHeight() + getPaddingTop() + getPaddingBottom()));
        break;
      case DOWN:
        maxOffset = getHeight() - (mGrip.getHeight() + getPaddingTop() + getPaddingBottom());
        break;
    }

    // The masked action is needed so ACTION_POINTER_UP is recognised.
    int action = event.getActionMasked();

    // Get touch pointer id.
    int touchPointerId = event.getPointerId(0);

    // Only a down with no pointer tracked starts a drag. ACTION_UP below always releases; && binds
    // tighter than ||, so the id check applies only to ACTION_POINTER_UP.
    if (action == MotionEvent.ACTION_DOWN && mTouchingPointerId == -1)
    {
      mTouchdown.set((int) event.getX(), (int) event.getY());
      mTouchingPointerId = touchPointerId;
    }
    else if (action == MotionEvent.ACTION_MOVE)
    {
      // Only do action if down was initiated on this element.
      if (mTouchingPointerId == touchPointerId)
      {
        // Get the current finger position.
        float fingerX = event.getX();
        float fingerY = event.getY();

        // Calculate the finger offset from the touchdown point along the trigger's direction.
        final int offset;
        if (mOrientation == Orientation.LEFT || mOrientation == Orientation.RIGHT)
        {
          offset = (int) (fingerX - mTouchdown.x);
        }
        else
        {
          offset = (int) (fingerY - mTouchdown.y);
        }

        // The offset is clamped between 0 and maxOffset, so the grip only moves in its direction.
        // With -220, -300 becomes -220 and +40 becomes 0.
        final int finalOffset;
        if (maxOffset < 0)
        {
          finalOffset = offset < maxOffset ? maxOffset : offset > 0 ? 0 : offset;
        }
        else
        {
          finalOffset = offset > maxOffset ? maxOffset : offset < 0 ? 0 : offset;
        }

        // Position the grip on the touch position.
        if (mOrientation == Orientation.LEFT || mOrientation == Orientation.RIGHT)
        {
          // Axis value is finalOffset / maxOffset * 255, always 0..255 since both share a sign:
          // -110 of -220 gives 127 and full travel 255 (byte -1). If maxOffset is 0, 0/0 is NaN
          // and the cast gives 0.
          mGrip.setTranslationX(finalOffset);
        }
        else
        {
          mGrip.setTranslationY(finalOffset);
        }

        // Calculate the axis value.
        byte byteValue = (byte) (((float) finalOffset / maxOffset) * 255);

        // Set axis value on controller.
        mContoller.setAxis(mAxis, byteValue);
      }
    }
    else if (action == MotionEvent.ACTION_UP
        || action == MotionEvent.ACTION_POINTER_UP && mTouchingPointerId == touchPointerId)
    {
      // Reset pointer id.
      mTouchingPointerId = -1;

      // Reset grip position without animation.
      mGrip.setTranslationX(0);
      // Both axes are reset because only one is used per orientation; a released trigger sends 0,
      // not the 127 centre a thumbstick uses.
      mGrip.setTranslationY(0);

      // Reset axis position.
      mContoller.setAxis(mAxis, (byte) 0);
    }

    return true;
  }

  /**
   * Setter for the axis values.
   *
   * @param axis the axis to set for this triggers axis.
   */
  private void setAxis(int axis)
  {
    mAxis = axis;
  }

  /**
   * Setter for the orientation of this trigger.
   *
   * @param orientation the way the trigger is oriented relative to the user
   */
  private void setOrientation(Orientation orientation)
  {
    mOrientation = orientation;
  }

  /**
   * The direction the grip slides away from its resting end.
   */
  enum Orientation
  {
    LEFT,
    RIGHT,
    UP,
    DOWN
  }
}
