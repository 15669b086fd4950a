/*
 * Connects with a skin holding one of each widget type and checks what each touch sends, through
 * the console's event log. widget(n) picks widgets in the order SKIN lists them, so the indices
 * below follow that list. touch is given either one point or a start and an end point, the latter
 * a slide. Each awaitConsole waits for one expected log line.
 */
package com.priberio.callisto.Controller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Each input widget of a skin, touched on the phone, reaches the console's virtual gamepad.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppHarness {

    /**
     * The keyed widgets (A, SP, START, the graphic button and the tvdpad's centre) are expected at
     * the console as key down with their key attribute.
     */
    private static final String SKIN = "<ui><mode mode=\"3\" orientation=\"V\">"
            + "<gameButton key=\"96\" text=\"A\" width=\"20%\" aspect=\"1:1\" align-parent=\"LEFT|TOP\"/>"
            + "<gameButton key=\"62\" text=\"SP\" width=\"20%\" aspect=\"1:1\" align-parent=\"RIGHT|TOP\"/>"
            + "<textButton key=\"108\" text=\"START\" width=\"30%\" aspect=\"5:2\" align-parent=\"CENTER_HORIZONTAL|TOP\"/>"
            + "<graphicButton key=\"99\" graphic=\"res://icon_add\" width=\"20%\" aspect=\"1:1\" align-parent=\"LEFT|CENTER_VERTICAL\"/>"
            + "<dpad width=\"30%\" aspect=\"1:1\" align-parent=\"CENTER\"/>"
            + "<tvdpad key=\"23\" text=\"OK\" width=\"30%\" aspect=\"1:1\" align-parent=\"RIGHT|CENTER_VERTICAL\"/>"
            + "<analog xaxis=\"0\" yaxis=\"1\" width=\"30%\" aspect=\"1:1\" align-parent=\"LEFT|BOTTOM\"/>"
            + "<trigger axis=\"4\" orientation=\"Right\" width=\"30%\" height=\"10%\" align-parent=\"RIGHT|BOTTOM\"/>"
            + "<volume width=\"30%\" height=\"10%\" align-parent=\"CENTER_HORIZONTAL|BOTTOM\"/>"
            + "</mode></ui>";

    @Test
    public void everyWidgetReachesTheConsole() throws Exception {
        connectWithSkin(SKIN);

        touch(widget(0), true, 10, 10);
        awaitConsole("key down 96");
        touch(widget(1), true, 10, 10);
        awaitConsole("key down 62");
        touch(widget(2), true, 10, 10);
        awaitConsole("key down 108");
        touch(widget(3), true, 10, 10);
        awaitConsole("key down 99");

        View dpad = widget(4);
        // A point one pixel in from the right edge, half way down, presses the pad's right side,
        // expected as axis 16 at 1.
        touch(dpad, true, dpad.getWidth() - 1, dpad.getHeight() / 2f);
        awaitConsole("axis 16 1");

        View tvdpad = widget(5);
        // The centre of the tvdpad sends its own key, 23, while the point one pixel from its top
        // below sends axis 17 at -1.
        touch(tvdpad, true, tvdpad.getWidth() / 2f, tvdpad.getHeight() / 2f);
        awaitConsole("key down 23");
        touch(tvdpad, true, tvdpad.getWidth() / 2f, 1);
        awaitConsole("axis 17 -1");

        View stick = widget(6);
        // Slides from the centre to the right edge; the console is expected to log axis 0 at -1
        // for it.
        touch(stick, false, stick.getWidth() / 2f, stick.getHeight() / 2f, stick.getWidth(), stick.getHeight() / 2f);
        awaitConsole("axis 0 -1");

        View trigger = widget(7);
        // Slides along the trigger from its left end to its right end; the skin's axis 4 is
        // expected at the console as axis 9 at -1.
        touch(trigger, false, 0, 1, trigger.getWidth(), 1);
        awaitConsole("axis 9 -1");

        // The volume widget is a group, and its first child is the button expected to send key 25.
        touch(((ViewGroup) widget(8)).getChildAt(0), true, 1, 1);
        awaitConsole("key down 25");
    }

    @Test
    public void slidesAndCancelsLeaveNothingHeld() throws Exception {
        connectWithSkin(SKIN);
        // a finger slid straight across a pad lets go of the side it left (left wins while both are held)
        View dpad = widget(4);
        // Starting at x = 1 presses left first, and ending at width - 1 must leave only right
        // held, axis 16 at 1.
        touch(dpad, false, 1, dpad.getHeight() / 2f, dpad.getWidth() - 1, dpad.getHeight() / 2f);
        awaitConsole("axis 16 1");
        View tvdpad = widget(5);
        // Top to bottom on the tvdpad must end with down alone, axis 17 at 1.
        touch(tvdpad, false, tvdpad.getWidth() / 2f, 1, tvdpad.getWidth() / 2f, tvdpad.getHeight() - 1);
        awaitConsole("axis 17 1");

        // a gesture the system cancels centres the stick
        View stick = widget(6);
        touch(stick, false, stick.getWidth() / 2f, stick.getHeight() / 2f, stick.getWidth(), stick.getHeight() / 2f);
        awaitConsole("axis 0 -1");
        // The cancel carries the last finger position at the right edge, yet axis 0 must be
        // reported as 127, the value the console logs for a centred stick.
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, stick.getWidth(), stick.getHeight() / 2f, 0));
        awaitConsole("axis 0 127");
    }

    @Test
    public void tiltDrivesTheStick() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer until one is added to the shadow SensorManager. It is
        // added before the skin asking for motion detection is loaded.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        connectWithSkin("<ui><mode mode=\"3\" orientation=\"V\"><analog xaxis=\"2\" yaxis=\"3\" motionDetection=\"true\""
                + " width=\"50%\" aspect=\"1:1\"/></mode></ui>");

        // A reading of -8 on the x axis goes straight to the registered listeners and is expected
        // at the console as axis 2 at -91.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-8, 0, 0}).setTimestamp(1).build());
        awaitConsole("axis 2 -91");
    }

    @Test
    public void hardwareKeysReachTheConsole() throws Exception {
        connectWithSkin("<ui><mode mode=\"3\" orientation=\"V\"><space width=\"10%\" height=\"10%\"/></mode></ui>");
        // Volume up and Back are sent through the activity rather than a widget, each pressed and
        // released. They are expected at the console as key codes 24 and 4.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitConsole("key up 24");
        awaitConsole("key down 4");
        awaitConsole("key up 4");
    }
}
