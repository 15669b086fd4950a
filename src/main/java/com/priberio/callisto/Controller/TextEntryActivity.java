package com.priberio.callisto.Controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * This class creates the popup to gather text entry information
 * Once it has the information it sets the information correctly and exits
 */
public class TextEntryActivity extends Activity {

    //final variables
    static final String EXTRA_TEXT = "TEXT";
    static final String EXTRA_MODE = "MODE";

    //Current instance
    private static TextEntryActivity sTextEntryActivity = null;

    //Override onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set the content view
        setContentView(R.layout.activity_text_entry);

        //Get the intent
        Intent intent = getIntent();
        if (intent == null) {    //If there is no intent finish the activity
            finish();
            return;
        }

        //Set the mode and text
        int mode = intent.getIntExtra(EXTRA_MODE, 0);
        // If the PIN bit is set, the PIN field is shown, otherwise the keyboard field. Mode 0 also
        // sets alpha 0, so the field is invisible but still takes input.
        CloseDetectingEditText editText;

        //Make sure to only a visible view
        if ((mode & PinEditText.FOUR_DIGIT_PIN_VARIATION) == PinEditText.FOUR_DIGIT_PIN_VARIATION) {
            //4 digit pin entry
            editText = (CloseDetectingEditText) findViewById(R.id.et_pinentry);
            editText.setVisibility(View.VISIBLE);
        } else {
            //Keyboard entry
            editText = (CloseDetectingEditText) findViewById(R.id.et_keyboardentry);
            editText.setVisibility(View.VISIBLE);
        }

        //Hide the field for simple input
        editText.setAlpha((mode == 0) ? 0.0f : 1.0f);

        //Set instance variable in case exit needed
        sTextEntryActivity = this;

        //Set the input mode and the text
        editText.setInputType(mode);
        String text = intent.getStringExtra(EXTRA_TEXT);
        editText.setText(text);
        // EXTRA_TEXT must be present; getStringExtra gives null for a missing extra.
        editText.setSelection(text.length());

        //On an editor action close the activity and send a start key press
        TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {
            //Activate the key if pressed
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //Close the activity
                finish();

                // A START press and release with 10 ms between them. finish() only schedules the
                // close, so both events are still sent.
                MainActivity.sSoftClient.sendKeyEvent(KeyEvent.KEYCODE_BUTTON_START, true);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {}
                MainActivity.sSoftClient.sendKeyEvent(KeyEvent.KEYCODE_BUTTON_START, false);
                return true;
            }
        };
        //Add action listeners
        editText.setOnEditorActionListener(searchListener);

        //In case the IME is closed return with result 1
        editText.setImeCloseListener(new CloseDetectingEditText.ImeCloseListener() {
            // Result 1 tells the caller that the keyboard was closed rather than an editor action
            // being taken.
            @Override
            public void onImeClose(CloseDetectingEditText editText) {
                //Send the result back
                setResult(RESULT_FIRST_USER);

                //and finish
                finish();
            }
        });
    }

    //Closes the activity if it is still active
    public static void close() {
        // Does nothing if no instance has been created yet.
        if (sTextEntryActivity != null) {
            sTextEntryActivity.finish();
        }
    }
}
