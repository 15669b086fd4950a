/*
 * Horizontal pair of image buttons, volume down on the left and volume up on the right, each
 * forwarding touches to the soft controller client as volume key presses and releases. init builds
 * both halves and their listeners for every constructor, while only the skin constructor sets the
 * client those listeners send through. Each button shows its pressed image and vibrates on touch
 * down, ignores moves, and restores its image and sends a release on any other action.
 */
package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priberio.callisto.Controller.MainActivity;
import com.priberio.callisto.Controller.R;
import com.priberio.mobilesdk.SoftController.Client;

import org.xmlpull.v1.XmlPullParser;

/**
 * A pair of volume buttons that send volume key events
 */
public class VolumeCtrl extends LinearLayout {

    private ImageView mVolUpButton;

    private ImageView mVolDownButton;

    /**
     * Set only by the skin constructor; both touch listeners send through it on every press and
     * release.
     */
    private Client mSoftClient;

    public VolumeCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeCtrl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public VolumeCtrl(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds the control from a skin element, taking only its layout parameters; in skin debug
     * mode drawing is enabled so onDraw runs MainActivity.drawDebug.
     */
    public VolumeCtrl(MainActivity activity, Client softClient,
            XmlPullParser xpp)
    {
        this(activity);
        setLayoutParams(MainActivity.getLayoutParams(xpp));

        mSoftClient = softClient;

        if (MainActivity.inSkinDebugMode()) {
            setWillNotDraw(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MainActivity.drawDebug(canvas);
    }

    private void init(Context context)
    {
        // Zero widths with equal weights give each button exactly half the width; FIT_END and
        // FIT_START push the two images toward the middle where they meet.
        setOrientation(LinearLayout.HORIZONTAL);

        mVolDownButton = new ImageView(context);
        mVolDownButton.setScaleType(ImageView.ScaleType.FIT_END);
        
        mVolUpButton = new ImageView(context);
        mVolUpButton.setScaleType(ImageView.ScaleType.FIT_START);
        
        mVolDownButton.setImageResource(R.drawable.tv_minus);
        mVolUpButton.setImageResource(R.drawable.tv_plus);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        lp.gravity = Gravity.RIGHT;
        addView(mVolDownButton, lp);

        LinearLayout.LayoutParams upParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        upParams.gravity = Gravity.LEFT;
        addView(mVolUpButton, upParams);

        mVolDownButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Moves are ignored so the key stays held while the finger slides; up, cancel or
                // any other action releases it. Returning true keeps the rest of the gesture
                // coming to this listener.
                if (action == MotionEvent.ACTION_DOWN) {
                    mVolDownButton.setImageResource(R.drawable.tv_minus_pressed);
                    mSoftClient.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, true);
                    MainActivity.hapticFeedback();
                } else if (action != MotionEvent.ACTION_MOVE) {
                    mVolDownButton.setImageResource(R.drawable.tv_minus);
                    mSoftClient.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, false);
                }
                return true;
            }
        });

        mVolUpButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Same press, hold and release rule as the volume-down button, with the volume-up
                // key and images.
                if (action == MotionEvent.ACTION_DOWN) {
                    mVolUpButton.setImageResource(R.drawable.tv_plus_pressed);
                    mSoftClient.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, true);
                    MainActivity.hapticFeedback();
                } else if (action != MotionEvent.ACTION_MOVE) {
                    mVolUpButton.setImageResource(R.drawable.tv_plus);
                    mSoftClient.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, false);
                }
                return true;
            }
        });
    }


}
