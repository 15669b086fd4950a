package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.callisto.Controller.R;
import com.priberio.mobilesdk.SoftController.Client;
import com.priberio.mobilesdk.SoftController.Controller;

import org.xmlpull.v1.XmlPullParser;

/**
 * TextButton is a button with text that provides user feedback by lighting up when
 * the button is pressed. The background is swapped in onTouchEvent and the press or
 * release is sent to the soft controller client.
 */
public class TextButton extends TextView
{
  private Client mSoftClient;
  private int mButton;
  private int mKeycode;

  public TextButton(Context context)
  {
    super(context);
    init(context);
  }

  public TextButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public TextButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Generate a text button from the XML specified
   *
   * @param softClient the soft controller client
   * @param xpp        the XML detailing this button.
   */
  public TextButton(MainActivity activity, Client softClient, XmlPullParser xpp)
  {
    this(activity);
    // A missing or non-numeric key attribute makes Integer.valueOf throw NumberFormatException.
    setKey(Integer.valueOf(xpp.getAttributeValue(null, "key")));
    setText(xpp.getAttributeValue(null, "text"));
    setLayoutParams(MainActivity.getLayoutParams(xpp));
    mSoftClient = softClient;
  }

  /**
   * sets the default background image of TextButtons / Start / Select buttons, sets the fontsize.
   *
   * @param context the context with which to get the font size
   */
  private void init(Context context)
  {
    setGravity(Gravity.CENTER);
    // Unpressed look; onTouchEvent swaps between the off and on drawables.
    setBackgroundResource(R.drawable.but_backstart_off);
    // getDimension already returns pixels, so the unit must be PX to avoid scaling the size a
    // second time.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_button_text_size));
  }

  /**
   * Setter for the key value.
   *
   * @param keycode the key value
   * @return the mutated text button
   */
  private TextButton setKey(int keycode)
  {
    mKeycode = keycode;
    mButton = Controller.getButtonForKeyCode(keycode);

    return this;
  }

  /**
   * Changes the state of the button as it receives touch events, so it can "light up"
   * and provide user feedback. Presses and releases are also sent to the soft controller client.
   *
   * @param event a touch state such as down etc, a finger brushing the button or lifting off
   * @return true to monitor any subsequent button presses.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN)
    {
      // Pressed look, and the press goes to the client as a button when the key maps to one, else
      // as a raw key.
      setBackgroundResource(R.drawable.but_backstart_on);
      if (mButton != -1)
      {
        mSoftClient.sendButtonEvent(mButton, true);
      }
      else
      {
        mSoftClient.sendKeyEvent(mKeycode, true);
      }

      MainActivity.hapticFeedback();
    }
    else if (action == MotionEvent.ACTION_MOVE)
    {
      /* no-op */
    }
    else
    {
      // Every action other than down or move, including cancel, restores the off look and sends a
      // release.
      setBackgroundResource(R.drawable.but_backstart_off);
      if (mButton != -1)
      {
        mSoftClient.sendButtonEvent(mButton, false);
      }
      else
      {
        mSoftClient.sendKeyEvent(mKeycode, false);
      }
    }

    return true;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    MainActivity.drawDebug(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final Drawable background = getBackground();
    // Width-to-height ratio of the background, used to keep the button at the artwork's
    // proportions.
    float r = (float) background.getIntrinsicWidth() / background.getIntrinsicHeight();

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
    int heigthWithoutPadding = height - getPaddingTop() - getPaddingBottom();

    final int maxWidth = (int) (heigthWithoutPadding * r);
    final int maxHeight = (int) (widthWithoutPadding / r);

    // Trims whichever side is too long for ratio r. Example: content 300x100 with r = 2 gives
    // maxWidth 200, so width shrinks to 200 plus padding and height stays 100.
    if (widthWithoutPadding > maxWidth)
    {
      width = maxWidth + getPaddingLeft() + getPaddingRight();
    }
    else
    {
      height = maxHeight + getPaddingTop() + getPaddingBottom();
    }

    setMeasuredDimension(width, height);
  }
}
