package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.callisto.Controller.R;
import com.priberio.mobilesdk.SoftController.Client;
import com.priberio.mobilesdk.SoftController.Controller;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.xmlpull.v1.XmlPullParser;

/**
 * GraphicButton has a background graphic that changes when
 * {@link android.view.MotionEvent#ACTION_DOWN} is passed into
 * {@link #onTouchEvent(android.view.MotionEvent)}
 */
public class GraphicButton extends ImageView
{
  private static final int DEFAULT_UP_BACKGROUND_RES = R.drawable.but_abxy_off;
  private static final int DEFAULT_DOWN_BACKGROUND_RES = R.drawable.but_abxy_on;

  private static final String TAG = "GraphicButton";

  private Drawable[] mBackgroundDrawable = new Drawable[2];
  private int mBackgroundIndex = 0;
  /**
   * Held in fields so each target stays reachable for the whole load; each target writes only to
   * its own slot of mBackgroundDrawable.
   */
  private BackgroundPicassoTarget[] mBackgroundPicassoTarget = new BackgroundPicassoTarget[2];

  private Client mSoftClient;
  /**
   * Holds -1 when the keycode has no controller button; onTouchEvent then sends raw key events
   * with mKeycode instead.
   */
  private int mButton;
  private int mKeycode;

  public GraphicButton(Context context)
  {
    super(context);
    init();
  }

  public GraphicButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public GraphicButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Generate a graphic button from the XML specified
   *
   * @param softClient the soft controller client
   * @param xpp        the XML detailing this button.
   */
  public GraphicButton(MainActivity activity, Client softClient, XmlPullParser xpp)
  {
    // Runs init first, so both default backgrounds are in place before the XML values replace
    // them.
    this(activity);

    setGraphic(xpp.getAttributeValue(null, "graphic"));
    setGraphicUp(xpp.getAttributeValue(null, "graphic-bg-up"));
    setGraphicDown(xpp.getAttributeValue(null, "graphic-bg-down"));
    // A missing or non-numeric "key" makes Integer.valueOf throw a NumberFormatException out of
    // the constructor.
    setKey(Integer.valueOf(xpp.getAttributeValue(null, "key")));
    setLayoutParams(MainActivity.getLayoutParams(xpp));
    mSoftClient = softClient;
    setScaleType(ScaleType.CENTER_INSIDE);
  }

  private void init()
  {
    mBackgroundPicassoTarget[0] = new BackgroundPicassoTarget(0, DEFAULT_UP_BACKGROUND_RES);
    mBackgroundPicassoTarget[1] = new BackgroundPicassoTarget(1, DEFAULT_DOWN_BACKGROUND_RES);

    mBackgroundDrawable[0] = getResources().getDrawable(DEFAULT_UP_BACKGROUND_RES);
    mBackgroundDrawable[1] = getResources().getDrawable(DEFAULT_DOWN_BACKGROUND_RES);

    // Starts in the released state, matching mBackgroundIndex of 0.
    setBackgroundDrawable(mBackgroundDrawable[0]);
  }

  private GraphicButton setKey(int keycode)
  {
    mKeycode = keycode;
    mButton = Controller.getButtonForKeyCode(keycode);
    return this;
  }

  /**
   * Sets the graphic for the button.
   *
   * @param url a "res://" or "http://" URI for the graphic.
   */
  private void setGraphic(String url)
  {
    final Resources res = getResources();
    if (url.startsWith("res://"))
    {
      String resIdString = url.substring(6);
      int resId = res.getIdentifier(resIdString, "drawable", getContext().getPackageName());
      // getIdentifier returns 0 for an unknown name, which leaves the current image unchanged.
      if (resId > 0)
      {
        setImageResource(resId);
      }
    }
    else if (url.startsWith("http"))
    {
      // The "http" prefix also matches "https" URLs.
      Picasso.with(getContext()).load(url).into(this);
    }
    else
    {
      Log.w(TAG, "Unknown graphic type");
    }
  }

  /**
   * Sets the background graphic for the button when it is not pressed.
   *
   * @param url a "res://" or "http://" URI for the graphic.
   */
  private void setGraphicUp(String url)
  {
    final Resources res = getResources();

    // An absent attribute restores the default released background.
    if (url == null)
    {
      mBackgroundDrawable[0] = res.getDrawable(DEFAULT_UP_BACKGROUND_RES);
    }
    else if (url.startsWith("res://"))
    {
      String resIdString = url.substring(6);
      int resId = res.getIdentifier(resIdString, "drawable", getContext().getPackageName());
      if (resId > 0)
      {
        // Only the array slot changes here; the view picks it up on the next release, or on the
        // next Picasso callback if one is running for slot 0.
        mBackgroundDrawable[0] = res.getDrawable(resId);
      }
    }
    else if (url.startsWith("http"))
    {
      // Loads asynchronously; the target's callbacks fill slot 0, or use its default resource on
      // failure.
      Picasso.with(getContext()).load(url).into(mBackgroundPicassoTarget[0]);
    }
    else
    {
      Log.w(TAG, "Unknown graphic type for 'Up' background");
    }
  }

  /**
   * Sets the background graphic for the button when it is pressed.
   *
   * @param url a "res://" or "http://" URI for the graphic.
   */
  private void setGraphicDown(String url)
  {
    final Resources res = getResources();

    if (url == null)
    {
      mBackgroundDrawable[1] = res.getDrawable(DEFAULT_DOWN_BACKGROUND_RES);
    }
    else if (url.startsWith("res://"))
    {
      String resIdString = url.substring(6);
      int resId = res.getIdentifier(resIdString, "drawable", getContext().getPackageName());
      if (resId > 0)
      {
        mBackgroundDrawable[1] = res.getDrawable(resId);
      }
    }
    else if (url.startsWith("http"))
    {
      Picasso.with(getContext()).load(url).into(mBackgroundPicassoTarget[1]);
    }
    else
    {
      Log.w(TAG, "Unknown graphic type for 'Down' background");
    }
  }


  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN)
    {
      // The index is set before the swap, so a bitmap that arrives while the button is held goes
      // to the pressed view.
      mBackgroundIndex = 1;
      setBackgroundDrawable(mBackgroundDrawable[1]);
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
      // Any action other than down or move, such as up or cancel, counts as a release and sends
      // the matching release event.
      mBackgroundIndex = 0;
      setBackgroundDrawable(mBackgroundDrawable[0]);
      if (mButton != -1)
      {
        mSoftClient.sendButtonEvent(mButton, false);
      }
      else
      {
        mSoftClient.sendKeyEvent(mKeycode, false);
      }
    }

    // Returning true on every event keeps the rest of the gesture coming to this view, so a
    // release always follows a press.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    MainActivity.drawDebug(canvas);
  }

  private class BackgroundPicassoTarget implements Target
  {
    private final int mFallbackResource;
    private final int mIndex;

    BackgroundPicassoTarget(final int index, @DrawableRes final int fallbackResource)
    {
      mIndex = index;
      mFallbackResource = fallbackResource;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from)
    {
      // The new drawable always replaces the slot, but it is shown only if that slot is on screen;
      // otherwise it appears on the next state change.
      mBackgroundDrawable[mIndex] = new BitmapDrawable(bitmap);
      if (mIndex == mBackgroundIndex)
      {
        setBackgroundDrawable(mBackgroundDrawable[mIndex]);
      }
    }

    @Override
    public void onBitmapFailed(final Drawable errorDrawable)
    {
      mBackgroundDrawable[mIndex] = getResources().getDrawable(mFallbackResource);
      if (mIndex == mBackgroundIndex)
      {
        setBackgroundDrawable(mBackgroundDrawable[mIndex]);
      }
    }

    @Override
    public void onPrepareLoad(final Drawable placeHolderDrawable)
    {
      // Shows the default resource for this slot while the download is pending.
      mBackgroundDrawable[mIndex] = getResources().getDrawable(mFallbackResource);
      if (mIndex == mBackgroundIndex)
      {
        setBackgroundDrawable(mBackgroundDrawable[mIndex]);
      }
    }
  }
}
