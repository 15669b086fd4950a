/*
 * Receives everything one connected controller delivers: key presses, axis values, text, raw
 * custom data, power status and media commands. Each arrives as one call on that controller's
 * device instance.
 */
package com.priberio.mobilesdk.SoftController;

/**
 * The console's virtual gamepad for one connected controller. The Server hands it everything the
 * controller sends; the console implements it.
 */
public interface VirtualInputDevice {
    /**
     * action is KeyEvent.ACTION_DOWN or ACTION_UP, keycode an Android key code.
     */
    void sendKeyEvent(int action, int keycode);

    /**
     * absAxis is a Linux ABS_* code (see Controller.UinputAxies); value is the raw axis byte.
     */
    void sendMotionEvent(int absAxis, byte value);

    void sendString(String text);

    void onCustomDataReceived(byte[] data);

    void sendPowerStatus(int status, int level);

    void onMediaCommandReceived(String mediaId, String command);
}
