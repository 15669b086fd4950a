package com.priberio.callisto.Controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The main Callisto Barcode overlay.
 *
 * Shown a circle with a gradient shutter overlay.
 */
public class CallistoBarcodeOverlay extends View
{
    /**
     * Sizes are fractions of half the shorter side. For 1080x1920, centerX = 540 gives circle 486,
     * graphic 432, corners at 297 with length 135, and stroke 37.8.
     */
    private static final float DEFAULT_CIRCLE_SIZE      = 0.9f;
    private static final float DEFAULT_CENTER_GRAPHIC_SIZE = 0.8f;
    private static final int   DEFAULT_TARGET_ALPHA     = 0x80;
    private static final float DEFAULT_CORNER_SIZE      = 0.55f;
    private static final float DEFAULT_CORNER_LENGTH    = 0.25f;
    private static final float DEFAULT_STROKE_WIDTH     = 0.07f;

    /**
     * Black at alpha 0x80, roughly half opacity, outside the hole.
     */
    private static final int   DEFAULT_BACKGROUND_COLOR = 0x80000000;

    /**
     * These paints are static and shared by every overlay. onSizeChanged and setShutterPosition
     * change the stroke width, shader and alpha for all instances.
     */
    private static Paint sKnockoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // Used to create the see-through circle.
    private static Paint sCornerPaint   = new Paint(Paint.ANTI_ALIAS_FLAG); // Used to draw the white corners.
    private static Paint sShutterPaint  = new Paint(Paint.ANTI_ALIAS_FLAG); // Used to draw the shutter overlay.
    private static Paint mBitmapPaint   = new Paint(Paint.ANTI_ALIAS_FLAG); // Used to blit the main overlay bitmap to the canvas.

    private Bitmap mViewfinder = null;

    private final Path mShutterPath = new Path();

    static {
        // CLEAR zeroes the pixels it covers, including alpha, which cuts a transparent hole.
        sKnockoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        sCornerPaint.setColor(Color.WHITE); // Always white on top of the translucent.
        sCornerPaint.setStrokeJoin(Paint.Join.MITER);
        sCornerPaint.setStrokeCap( Paint.Cap.SQUARE);

        sShutterPaint.setColor(0xFF808080);
        sShutterPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Constructor.
     * @param context The context.
     * @param attrs The attribute set.
     * @param defStyle The style.
     */
    public CallistoBarcodeOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,
              attrs,
              defStyle);
    }

    /**
     * Constructor.
     * @param context The context.
     */
    public CallistoBarcodeOverlay(Context context)
    {
        this(context,
             null);
    }

    /**
     * Constructor.
     * @param context The context.
     * @param attrs The attribute set.
     */
    public CallistoBarcodeOverlay(Context context, AttributeSet attrs)
    {
        this(context,
             attrs,
             0);
    }

    /**
     * Called when the overlay needs to resize.
     * @param w New width.
     * @param h New height.
     * @param oldw Old width.
     * @param oldh Old height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // No need to recreate the bitmap if w/h are the same or one is zero.
        if (h != 0 && w != 0 && (mViewfinder == null || w != oldw || h != oldh)) {
            // Release any existing bitmap.
            if (mViewfinder != null) {
                mViewfinder.recycle();
            }

            // ARGB_8888 keeps the alpha channel the knocked-out hole depends on.
            mViewfinder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas fakeCanavs = new Canvas(mViewfinder);

            // Work out coordinates and radius.
            int width        = fakeCanavs.getWidth();
            int height       = fakeCanavs.getHeight();
            int centerX      = width / 2;
            int centerY      = height / 2;
            int circleRadius;
            int centerGraphicRadius;
            int cornerRadius;
            int cornerLength;

            // The shorter half decides the radius, so the circle and corners fit inside the view.
            if (width < height) {
                circleRadius        = (int) (centerX * DEFAULT_CIRCLE_SIZE);
                centerGraphicRadius = (int) (centerX * DEFAULT_CENTER_GRAPHIC_SIZE);
                cornerRadius        = (int) (centerX * DEFAULT_CORNER_SIZE);
                cornerLength        = (int) (centerX * DEFAULT_CORNER_LENGTH);

                sCornerPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH * centerX);
            }
            else {
                circleRadius        = (int) (centerY * DEFAULT_CIRCLE_SIZE);
                centerGraphicRadius = (int) (centerY * DEFAULT_CENTER_GRAPHIC_SIZE);
                cornerRadius        = (int) (centerY * DEFAULT_CORNER_SIZE);
                cornerLength        = (int) (centerY * DEFAULT_CORNER_LENGTH);

                sCornerPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH * centerY);
            }

            // Update the shader to be full height.
            sShutterPaint.setShader(new LinearGradient(0, 0, 0, h,
                                                       new int[]{0xFF333333, 0xFFCCCCCC, 0xFF333333 },
                                                       new float[] {0.0f,          // Top edge is dark grey.
                                                                    0.5f,          // Then light grey at the centre.
                                                                    1.0f },        // And dark grey on the bottom.
                                                       Shader.TileMode.CLAMP));

            //
            // Now draw:
            //

            // Fill translucent background.
            fakeCanavs.drawColor(DEFAULT_BACKGROUND_COLOR);

            // Then draw through hole in the bitmap for the real-time preview to show through.
            fakeCanavs.drawCircle(centerX,
                                  centerY,
                                  circleRadius,
                                  sKnockoutPaint);

            // Draw the target graphic.
            Drawable targetGraphic = getContext().getResources().getDrawable(R.drawable.callisto_qr);
            assert targetGraphic != null;
            targetGraphic.setBounds(centerX - centerGraphicRadius,
                                    centerY - centerGraphicRadius,
                                    centerX + centerGraphicRadius,
                                    centerY + centerGraphicRadius);
            targetGraphic.setAlpha(DEFAULT_TARGET_ALPHA);
            targetGraphic.draw(fakeCanavs);

            // Eight segments, two per corner, each starting at a corner point (centre ±
            // cornerRadius) and running cornerLength inward, so each corner draws an L bracket.
            float[] pts = new float[]{
                    centerX - cornerRadius,
                    centerY - cornerRadius,
                    centerX - cornerRadius + cornerLength,
                    centerY - cornerRadius,

                    centerX - cornerRadius,
                    centerY - cornerRadius,
                    centerX - cornerRadius,
                    centerY - cornerRadius + cornerLength,

                    centerX + cornerRadius,
                    centerY - cornerRadius,
                    centerX + cornerRadius - cornerLength,
                    centerY - cornerRadius,

                    centerX + cornerRadius,
                    centerY - cornerRadius,
                    centerX + cornerRadius,
                    centerY - cornerRadius + cornerLength,

                    centerX + cornerRadius,
                    centerY + cornerRadius,
                    centerX + cornerRadius - cornerLength,
                    centerY + cornerRadius,

                    centerX + cornerRadius,
                    centerY + cornerRadius,
                    centerX + cornerRadius,
                    centerY + cornerRadius - cornerLength,

                    centerX - cornerRadius,
                    centerY + cornerRadius,
                    centerX - cornerRadius + cornerLength,
                    centerY + cornerRadius,

                    centerX - cornerRadius,
                    centerY + cornerRadius,
                    centerX - cornerRadius,
                    centerY + cornerRadius - cornerLength,
            };

            fakeCanavs.drawLines(pts,
                                 sCornerPaint);
        }
    }

    /**
     * Called to redraw the view. Just draw the main overlay bimap and then the shutter.
     * @param canvas The canvas to draw on.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Relies on onSizeChanged having run with a nonzero size, so that mViewfinder exists.
        canvas.drawBitmap(mViewfinder,
                          0.0f,
                          0.0f,
                          mBitmapPaint);

        // Drawn after the bitmap so the shutter covers the viewfinder.
        canvas.drawPath(mShutterPath,
                        sShutterPaint);
    }

    /**
     * Handler that drives the frames of the shutter animation.
     */
    private static class ShutterAnimationHandler extends Handler
    {
        public static final int MSG_START = 0;
        public static final int MSG_FRAME = 1;

        // The time for the full duration of the visual shutter animation.
        private static final long DURATION = 750L;

        // Weak reference to the parent class.
        private final WeakReference<CallistoBarcodeOverlay> mRef;
        // Timestamp of the first frame.
        private long    mStartTime;
        // Flag to indicate when a shutter effect is running already.
        private static boolean mRunning = false;
        // The current position in the animation.
        private static float   mPercent = 0.0f;


        /**
         * Constructor.
         * @param parent The overlay to animate.
         */
        public ShutterAnimationHandler(CallistoBarcodeOverlay parent)
        {
            // A weak reference, so pending frame messages do not keep the view alive. Once it is
            // collected, messages are ignored.
            mRef = new WeakReference<CallistoBarcodeOverlay>(parent);
        }

        /**
         * Starts the animation or advances it by one frame.
         * @param msg MSG_START or MSG_FRAME.
         */
        @Override
        public void handleMessage(Message msg)
        {
            CallistoBarcodeOverlay parent = mRef.get();

            if (parent != null) {
                long frameTime;

                // A start request while running is dropped, so the sound plays once per animation.
                if (msg.what == MSG_START) {
                    if (mRunning) {
                        return;
                    }
                    // Play the shutter sound.
                    MediaActionSound sound = new MediaActionSound();
                    sound.play(MediaActionSound.SHUTTER_CLICK);
                }

                // Get the timestamp of this frame.
                frameTime = SystemClock.elapsedRealtime();

                // Not running yet, so start from the beginning.
                if (!mRunning) {
                    mPercent   = 0.0f;
                    mRunning   = true;
                    mStartTime = frameTime;
                }
                else {
                    // How much of full duration has elapsed, set the new position between 0.0f and 1.0f.
                    mPercent = (frameTime - mStartTime) / (float)DURATION;

                    // Reached the end, stop.
                    if (mPercent > 1.0f) {
                        // Resetting to 0 on the last frame draws an empty shutter path, which
                        // hides the shutter.
                        mPercent   = 0.0f;
                        mRunning   = false;
                    }
                }

                // Update the shutter position.
                parent.setShutterPosition(mPercent);

                if (mRunning) {
                    // just wait for the next message and update the shutter.
                    sendEmptyMessageDelayed(MSG_FRAME, 16); // ~60Hz update.
                }
            }
        }
    }

    // Handler used to animate the shutter effect.
    private ShutterAnimationHandler mShutterAnimationHandler = new ShutterAnimationHandler(this);

    /**
     * Just send the message which should start the shutter effect.
     */
    public void runShutterEffect()
    {
        mShutterAnimationHandler.sendEmptyMessage(ShutterAnimationHandler.MSG_START);
    }

    /**
     * Sets the shutter position. 0.0f will not draw the shutter, up to 0.5f the
     * shutter closes, beyond that it stays closed and fades out.
     * @param shutterPosition New shutter position for the view.
     */
    public void setShutterPosition(float shutterPosition)
    {
        // Past half way, fade the shutter out.
        if (shutterPosition > 0.5f) {
            // Generate new alpha on the range 0x00 - 0xFF, clamped at 0x00 at 1.0f
            int newVal = (int) (0xFF - ((shutterPosition - 0.5) * 2.0) * 0xFF);
            // For example, 0.75 gives 255 - 127.5, truncated to 127. A position of 1.0 gives 0,
            // which is fully transparent.
            sShutterPaint.setAlpha(newVal);
            // The blades stop at their closed position while fading.
            shutterPosition = 0.5f;
        }
        else {
            // Up to half way, fully opaque shutter.
            sShutterPaint.setAlpha(0xFF);
        }

        int width  = getWidth();
        int height = getHeight();

        // Determine the position of the shutter based on the current animation position.
        mShutterPath.reset();
        // Top blade: at 0.5 it reaches 0.4h on the right and 0.6h on the left.
        mShutterPath.moveTo(0.0f,
                            0.0f);

        mShutterPath.lineTo(width,
                            0.0f);

        mShutterPath.lineTo(width,
                            height * shutterPosition * 0.8f);

        mShutterPath.lineTo(0.0f,
                            height * shutterPosition * 1.2f);

        mShutterPath.lineTo(0.0f,
                            0.0f);

        // Bottom blade: at 0.5 it reaches 0.6h on the left and 0.4h on the right. This meets the
        // top blade on one diagonal, so the view is fully covered.
        mShutterPath.moveTo(0.0f,
                            height);

        mShutterPath.lineTo(0,
                            height - height * shutterPosition * 0.8f);

        mShutterPath.lineTo(width,
                            height - height * shutterPosition * 1.2f);

        mShutterPath.lineTo(width,
                            height);

        mShutterPath.lineTo(0,
                            height);

        // In all cases, the shutter has moved, redraw the view.
        invalidate();
    }
}
