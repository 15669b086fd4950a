/*
 * Checks that the console's keyboard mode opens TextEntryActivity and that its field sends text
 * and keys back. keyboardRequest switches the console into mode 3 with the keyboard on and returns
 * the intent the app then starts. Each test builds the activity from that intent itself, because
 * Robolectric records started activities without launching them.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.priberio.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The console's keyboard mode: the phone opens its text entry, and what is typed reaches the
 * console.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEntryTest extends AppHarness {

    /**
     * The one-element array lets the lambda keep the intent it took. getNextStartedActivity
     * removes each intent it returns, so polling sees every started intent once. The request fails
     * if the first one started is not TextEntryActivity.
     */
    private Intent keyboardRequest(int mode, String text) throws Exception {
        console.server.setAllModes((byte) 3, true, mode, text);
        Intent[] started = new Intent[1];
        Loopback.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(TextEntryActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void typedTextAndKeysReachTheConsole() throws Exception {
        // A skin with a single spacer is enough to get connected; none of its widgets are used.
        connectWithSkin("<ui><mode mode=\"3\" orientation=\"V\"><space width=\"10%\" height=\"10%\"/></mode></ui>");
        TextEntryActivity entry = Robolectric.buildActivity(TextEntryActivity.class,
                keyboardRequest(InputType.TYPE_CLASS_TEXT, "ab")).setup().get();
        EditText field = entry.findViewById(R.id.et_keyboardentry);
        assertEquals("ab", field.getText().toString());

        // Appending one character is expected to send the whole text, abc, not just c.
        field.append("c");
        awaitConsole("text abc");
        // The Done action is expected to send key 108 and to close the entry screen.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitConsole("key down 108");
        assertEquals(true, entry.isFinishing());
    }

    @Test
    public void aPinRequestOpensThePinField() throws Exception {
        connectWithSkin("<ui><mode mode=\"3\" orientation=\"V\"><space width=\"10%\" height=\"10%\"/></mode></ui>");
        TextEntryActivity entry = Robolectric.buildActivity(TextEntryActivity.class,
                keyboardRequest(InputType.TYPE_CLASS_NUMBER | PinEditText.FOUR_DIGIT_PIN_VARIATION, "")).setup().get();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.et_pinentry).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.et_keyboardentry).getVisibility());
    }
}
