package com.priberio.callisto.Controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class provide a pin edit text. Display input data as circles.
 */

public class PinEditText extends CloseDetectingEditText {
    /**
     * TextEntryActivity tests this as a bit in the requested input mode to choose the PIN field
     * over the keyboard field.
     */
    public static final int FOUR_DIGIT_PIN_VARIATION = 256;
    private static final int DIGIT_COUNT = 4;
    private static final int CELL_SPACING = 40;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF;

    //Local variables
    private Drawable mBackground = null;
    private Rect mShadowRect = new Rect();
    /**
     * One Paint shared by all instances; its color is set before every use, so cells of different
     * views do not affect each other.
     */
    private static Paint sBackgroundPaint = new Paint();

    /**
     * Constructor
     * @param context 
     */
    public PinEditText(Context context) {
        this(context, null);
    }
    
    /**
     * Constructor
     * @param context 
     * @param attrs 
     */
    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    
    /**
     * Constructor
     * @param context 
     * @param attrs 
     * @param defStyle 
     */
    public PinEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Called in case the selection state has changed
     * @param selStart 
     * @param selEnd 
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        //If the string is null exit
        CharSequence text = getText();
        if (text == null) {
            super.onSelectionChanged(selStart, selEnd);
            return;
        }
        //Fix the position to the end of the string
        if (selStart != text.length() || selEnd != text.length()) {
            // setSelection calls this method again with both ends at the length, and that call
            // reaches super. The caret therefore always stays at the end.
            setSelection(text.length(), text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
    
    /**
     * Override onMeasure
     * @param widthMeasureSpec 
     * @param heightMeasureSpec 
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, and the height equals one cell's width so the cells are
        // square. For example, width 400 gives (400 - 40*3)/4 = 70.
        int width;
        int height;
        //Take the width that is set by the layout parameters
        width = MeasureSpec.getSize(widthMeasureSpec);

        //Divide the width left to the individual keys
        height = (width - (CELL_SPACING * (DIGIT_COUNT - 1))) / DIGIT_COUNT;

        //Set the measured dimension
        setMeasuredDimension(width, height);
    }
    
    /**
     * Set up the pin EditText
     */
    private void setup() {
        //Set a filter to only accept 4 character strings
        InputFilter[] inputFilters = new InputFilter[1];
        // The length limit must match DIGIT_COUNT, since onDraw draws one circle per character in
        // DIGIT_COUNT cells.
        inputFilters[0] = new InputFilter.LengthFilter(DIGIT_COUNT);
        setFilters(inputFilters);

        //setup the input for a 4 digit pin
        setKeyListener(new DigitsKeyListener());
        setInputType(getInputType() | InputType.TYPE_NUMBER_VARIATION_PASSWORD | FOUR_DIGIT_PIN_VARIATION);
        setMovementMethod(null);
        setCursorVisible(false);

        //Make sure we have an ID
        if (getId() == View.NO_ID) {
            // Android only saves and restores state for views that have an ID.
            setId(View.generateViewId());
        }

        //Load the background only if not in edit mode
        if (!isInEditMode()) {
            //Set the text color 
            setTextColor(Color.BLACK);

            //Load a background
            mBackground = getResources().getDrawable(android.R.drawable.editbox_background_normal);
            if (mBackground != null) {
                // Keeps the drawable in step with the view's pressed, focused and enabled state.
                mBackground.setState(getDrawableState());
            }
        }
    }
    
    /**
     * Draws the cells and the entered digits as circles.
     * @param canvas 
     */
    @SuppressLint({"MissingSuperCall", "WrongCall"})
    @Override
    public void draw(Canvas canvas) {
        // super.draw is never called, so the normal text, cursor and background are never painted;
        // only onDraw's cells and circles appear.
        onDraw(canvas);
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        int cellPosX;
        int cellWidth;
        int left;
        int top;
        int right;
        int bottom;
        cellPosX = 0;
        // Same split as onMeasure, so each cell is as wide as the view is tall.
        cellWidth = (int) ((float) (canvas.getWidth() - (CELL_SPACING * (DIGIT_COUNT - 1))) / DIGIT_COUNT);

        //Consider the shadow
        top = mShadowRect.top;
        bottom = canvas.getHeight() - mShadowRect.bottom;

        //Cache the calculated values
        int textLength = getText().length();
        int centerY = (top + bottom) / 2;
        // The radius is a quarter of the cell height, so the dot's diameter is half the cell.
        int circleSize = (int) ((bottom - top) * 0.25f);

        //Draw the cells
        for (int cellIndex = 0; cellIndex < DIGIT_COUNT; cellIndex++) {
            left = cellPosX + mShadowRect.left;
            right = cellPosX + cellWidth - mShadowRect.right;
            if (mBackground != null) {
                mBackground.setBounds(left, top, right, bottom);
                mBackground.draw(canvas);
            } else {
                // Disabled cells use the same white at half alpha.
                sBackgroundPaint.setColor(isEnabled() ? DEFAULT_BORDER_COLOR : 0x80FFFFFF);
                canvas.drawRect(left, top, right, bottom, sBackgroundPaint);
            }

            // Cells fill from the left, one dot per entered character.
            if (cellIndex < textLength) {
                int centerX = (left + right) / 2;
                canvas.drawCircle(centerX, centerY, circleSize, getPaint());
            }
            cellPosX += cellWidth + CELL_SPACING;
        }
    }
}
