package com.priberio.callisto.Controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText that reports when the IME is closed with the back key and
 * forwards text and key input to the soft client, if there is one.
 */
public class CloseDetectingEditText extends EditText
{
    /**
     * Listener interface requested for call a callback when the Keyboard is dismiss by hardware.
     */
    public interface ImeCloseListener
    {
        /**
         * @param kb The CloseDetectingEditText keyboard being closed.
         */
        void onImeClose(CloseDetectingEditText kb);
    }

    private ImeCloseListener mImeCloseListener;
    private boolean mPauseTextChanged = false;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public CloseDetectingEditText(Context context)
    {
        super(context);
    }

    /**
     * Constructor.
     * @param context The context.
     * @param attrs The attribute set.
     */
    public CloseDetectingEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor.
     * @param context The context.
     * @param attrs The attribute set.
     * @param defStyle The default style.
     */
    public CloseDetectingEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,
              attrs,
              defStyle);
    }

    /**
     * Override the default key handling code.
     * @param keyCode The key code (essentiall ASCII+)
     * @param event The event (key up / key down)
     * @return true if the event was handled. No copy will be sent to the default handler
     *         other than BACK KEY.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Starts true so the back key is always consumed before the IME, on both down and up.
        boolean succeeded = true;

        // Check if back key and that it was pressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Call done if we have a listener.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Fires only on key up, so there is one callback per back press.
                if (mImeCloseListener != null) {
                    mImeCloseListener.onImeClose(this);
                }
            }
        }
        else {
            // Handle all other cases as per default.
            succeeded = super.dispatchKeyEvent(event);
        }

        // Return true if handled or back-key.
        return succeeded;
    }

    /**
     * Sets the Ime Close Listener.
     * @param imeCloseListener The listener to call when the IME is closed.
     */
    public void setImeCloseListener(final ImeCloseListener imeCloseListener)
    {
        mImeCloseListener = imeCloseListener;
    }

    /**
     * Override the set text to avoid any onText calls made be the parent on that while were are updating the text.
     * @param text The new text.
     * @param type Thr BufferType for the text.
     */
    @Override
    public void setText(final CharSequence text, final TextView.BufferType type)
    {
        // If we change text, don't call the onTextChanged from the parent listener.
        mPauseTextChanged = true;

        // Call the parent method to set the text.
        super.setText(text,
                      type);

        // Start listening for text changes again.
        mPauseTextChanged = false;

        // If there's a soft client connection.
        if(MainActivity.sSoftClient != null && getInputType() != EditorInfo.TYPE_NULL) {
            // Send a move-end key press to the soft client.
            MainActivity.sSoftClient.sendKeyEvent(KeyEvent.KEYCODE_MOVE_END,
                                                  true);

	        try
	        {
		        // Blocks the calling thread for 10 ms between press and release. The same pattern
		        // is used below.
		        Thread.sleep(10);
	        }
	        catch(InterruptedException e)
	        {
		        // Ignore the interruption.
	        }

            // Release the key.
            MainActivity.sSoftClient.sendKeyEvent(KeyEvent.KEYCODE_MOVE_END,
                                                  false);
        }
    }

    /**
     * If there is a soft client, and the text is changed locally, send it across.
     * @param text The new text.
     * @param start The position in the text where the change has occurred.
     * @param lengthBefore Length of text before start position.
     * @param lengthAfter Length of text after start position.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        // If we have a soft client.
        if (MainActivity.sSoftClient != null && getInputType() != EditorInfo.TYPE_NULL && !mPauseTextChanged) {
            // Send everything in the control at the moment.
            MainActivity.sSoftClient.sendText(getText().toString());
        }
        
    }

    /**
     * Override to send key presses to the soft client, if there is one.
     * @param keyCode The key code (essentiall ASCII+)
     * @param event The event (key up / key down)
     * @return true if the event was handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;

        // If we don't have a soft client,
        // handle the key event as per default.
        if (MainActivity.sSoftClient == null) {
            handled = super.onKeyDown(keyCode,
                                      event);
        }
        // Otherwise send everything.
        else if (getInputType() == EditorInfo.TYPE_NULL) {
            MainActivity.sSoftClient.sendKeyEvent(keyCode,
                                                  true);

	        try
	        {
		        Thread.sleep(10);
	        }
	        catch(InterruptedException e)
	        {
		        // Ignore the interruption.
	        }

            // Release the key.
            MainActivity.sSoftClient.sendKeyEvent(keyCode,
                                                  false);

            handled = true;
        }
        // Input, if backspace and there's no text, send it.
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && getText().length() == 0) {
            MainActivity.sSoftClient.sendKeyEvent(KeyEvent.KEYCODE_DEL,
                                                  true);

	        try
	        {
		        Thread.sleep(10);
	        }
	        catch(InterruptedException e)
	        {
		        // Ignore the interruption.
	        }

            // Release the key.
            MainActivity.sSoftClient.sendKeyEvent(KeyEvent.KEYCODE_DEL,
                                                  false);

            handled = true;
        }
        // Otherhwise handle it as per default.
        else {
            // The default handling changes the text locally, and onTextChanged then sends it to
            // the soft client.
            handled = super.onKeyDown(keyCode,
                                      event);
        }

        return handled;
    }
}
