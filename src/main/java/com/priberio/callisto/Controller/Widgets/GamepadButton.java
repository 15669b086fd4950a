/*
 * A labelled on-screen button that sends press and release events to a SoftController Client. The
 * XML constructor reads the key code, the label text and the layout, and binds the client. setKey
 * asks Controller for a matching button, so touches go out as button events when one exists and as
 * raw key events otherwise. The label is measured on size change and drawn centred over the image,
 * with the debug overlay on top.
 */
package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.callisto.Controller.R;
import com.priberio.mobilesdk.SoftController.Client;
import com.priberio.mobilesdk.SoftController.Controller;

import org.xmlpull.v1.XmlPullParser;

public class GamepadButton extends ImageView {
    private static final String TAG = "GamepadButton";
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mTextBounds = new Rect();
    private Client mSoftClient;
    private String mText;
    private int mTextYoffset;
    /**
     * mKeycode keeps the raw code for key events when no controller button matches.
     */
    private int mKeycode;
    /**
     * -1 means no controller button matches the key code.
     */
    private int mButton;

    public GamepadButton(Context context) {
        super(context);

        init(context);
    }

    public GamepadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public GamepadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        setImageResource(R.drawable.but_abxy_off);

        mTextPaint.setTextSize(context.getResources().getDimensionPixelSize(
                R.dimen.controller_button_text_size));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * Constructor for creation from XML
     *
     * @param activity Activity context
     * @param softClient SoftController.Client to output state to
     * @param xpp      XML pull parser set to the beginning of the tag
     */
    public GamepadButton(MainActivity activity, Client softClient, XmlPullParser xpp) {
        this(activity);

        // The key attribute must be a decimal integer; a missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        setKey(Integer.valueOf(xpp.getAttributeValue(null, "key")));
        // onSizeChanged and draw both use this text, so the attribute must be present.
        mText = xpp.getAttributeValue(null, "text");

        setLayoutParams(MainActivity.getLayoutParams(xpp));

        mSoftClient = softClient;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        // drawText places the baseline at y, so adding half the text height centres the glyphs:
        // height 20 on a 100-pixel canvas puts the baseline at 60.
        mTextYoffset = mTextBounds.height() / 2;
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);

        // Ensure text is at center
        int x = c.getWidth() / 2;
        int y = c.getHeight() / 2;
        c.drawText(mText, x, y + mTextYoffset, mTextPaint);

        MainActivity.drawDebug(c);
    }

    private GamepadButton setKey(int keycode) {
        mKeycode = keycode;
        // A result of -1 switches onTouchEvent to key events carrying the raw code.
        mButton = Controller.getButtonForKeyCode(keycode);
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        boolean consumed = true;

        // Down presses the button and swaps in the on image.
        if (action == MotionEvent.ACTION_DOWN) {
            setImageResource(R.drawable.but_abxy_on);
            if (mButton != -1) {
                mSoftClient.sendButtonEvent(mButton, true);
            } else {
                mSoftClient.sendKeyEvent(mKeycode, true);
            }

            MainActivity.hapticFeedback();
        } else if (action != MotionEvent.ACTION_MOVE) {
            setImageResource(R.drawable.but_abxy_off);
            if (mButton != -1) {
                mSoftClient.sendButtonEvent(mButton, false);
            } else {
                mSoftClient.sendKeyEvent(mKeycode, false);
            }
        }

        // Always true, so the whole gesture, including the release, comes to this view.
        return consumed;
    }
}
