/*
 * Holds one gamepad's state as packed bytes and turns changes in that state into key and motion
 * events on a VirtualInputDevice. Buttons are stored as single bits in the first two bytes and the
 * six axes as signed bytes after them, read and written through setButton, getButton, setAxis and
 * getAxis. applyDelta copies another Controller's state into this one and sends an event only for
 * each value that changed, turning the four dpad buttons into hat-axis motion. Static tables
 * translate between button indices, Android key codes and uinput axis codes. The inner Debouncer
 * keeps a released button held until a minimum time since its press has passed.
 */
package com.priberio.mobilesdk.SoftController;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Controller {

    /**
     * Button indices used with setButton and getButton; index 7 has no button, and each value also
     * indexes BUTTON_MAP.
     */
    public static class BUTTON
    {
        public static final int A = 0;
        public static final int B = 1;
        public static final int X = 2;
        public static final int Y = 3;
        public static final int HOME = 4;
        public static final int START = 5;
        public static final int BACK = 6;
        public static final int DPAD_LEFT = 8;
        public static final int DPAD_RIGHT = 9;
        public static final int DPAD_UP = 10;
        public static final int DPAD_DOWN = 11;
        public static final int L1 = 12;
        public static final int R1 = 13;
        public static final int LT = 14;
        public static final int RT = 15;
    }
    /**
     * Axis indices 0 to 5 used with setAxis and getAxis, each also indexing AXIS_MAP.
     */
    public static class AXIS
    {
        public static final int X1 = 0;
        public static final int Y1 = 1;
        public static final int X2 = 2;
        public static final int Y2 = 3;
        public static final int L2 = 4;
        public static final int R2 = 5;
    }

    /**
     * Linux uinput absolute-axis codes passed to VirtualInputDevice.sendMotionEvent; ABS_HAT0X and
     * ABS_HAT0Y carry the dpad.
     */
    static class UinputAxies
    {
        public final static int ABS_X           = 0x00;
        public final static int ABS_Y           = 0x01;
        public final static int ABS_Z           = 0x02;
        public final static int ABS_RX          = 0x03;
        public final static int ABS_RY          = 0x04;
        public final static int ABS_RZ          = 0x05;
        public final static int ABS_THROTTLE    = 0x06;
        public final static int ABS_RUDDER      = 0x07;
        public final static int ABS_WHEEL       = 0x08;
        public final static int ABS_GAS         = 0x09;
        public final static int ABS_BRAKE       = 0x0a;
        public final static int ABS_HAT0X       = 0x10;
        public final static int ABS_HAT0Y       = 0x11;
    }
    // 0 = unused slot, -1 = dpad X axis, -2 = dpad Y axis (sent as hat motion events)
    private static final int[] BUTTON_MAP = {
            KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_BUTTON_X,
            KeyEvent.KEYCODE_BUTTON_Y,
            KeyEvent.KEYCODE_HOME,
            KeyEvent.KEYCODE_BUTTON_START,
            KeyEvent.KEYCODE_BACK,
            0,
            -1,
            -1,
            -2,
            -2,
            KeyEvent.KEYCODE_BUTTON_L1,
            KeyEvent.KEYCODE_BUTTON_R1,
            KeyEvent.KEYCODE_BUTTON_THUMBL,
            KeyEvent.KEYCODE_BUTTON_THUMBR
    };

    /**
     * Maps an AXIS index to the uinput axis code sent for it, so AXIS.Y2 (3) goes out as ABS_RZ
     * and AXIS.L2 (4) as ABS_GAS.
     */
    private static final int[] AXIS_MAP = {
            UinputAxies.ABS_X,
            UinputAxies.ABS_Y,
            UinputAxies.ABS_Z,
            UinputAxies.ABS_RZ,
            UinputAxies.ABS_GAS,
            UinputAxies.ABS_BRAKE
    };

    /**
     * Packed state: byte 0 holds buttons 0-7 as bits, byte 1 holds buttons 8-15, and bytes 2-7
     * hold axes 0-5, all counted from mDataOffset.
     */
    private final byte[] mData;
    private final int mDataOffset;

    /**
     * Owns a fresh zeroed buffer, so every button starts released and every axis at 0.
     */
    public Controller()
    {
        mData = new byte[9];
        mDataOffset = 0;
    }

    /**
     * Walks all 16 buttons, then all 6 axes, writing other's value into this controller. The set
     * methods report whether the value differed, so unchanged inputs send nothing. vid receives
     * plain key events first, then dpad hat motion, then axis motion.
     */
    public void applyDelta(Controller other, VirtualInputDevice vid)
    {
        boolean dpadX = false,dpadY = false;
        for(int i = 0; i < 16; i++)
        {
            boolean val = other.getButton(i);
            if(!setButton(i,val))
            //no change
            { continue;}

            // Slot 7 maps to 0 and is skipped; dpad slots only set a flag because the hat value
            // depends on both buttons of a pair.
            int keycode = BUTTON_MAP[i];
            if(keycode == 0)
            {continue;}

            if(keycode == -1)
            {dpadX = true;continue;}
            if(keycode == -2)
            {dpadY = true;continue;}

            vid.sendKeyEvent(val ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,keycode);
        }

        // Runs after the whole loop so both buttons of a pair already hold other's state; e.g.
        // right newly pressed while left stays released gives ABS_HAT0X 1.
        if(dpadX || dpadY)
        { handleDpad(dpadX,dpadY,vid);}

        for(int i = 0; i < 6; i++)
        {
            //skip if no change
            byte val = other.getAxis(i);
            if(!setAxis(i,val))
            { continue;}

            // Axis values go out unchanged as the motion value, e.g. a new AXIS.X1 of -20 sends
            // ABS_X with -20.
            int keycode = AXIS_MAP[i];
            vid.sendMotionEvent(keycode,val);
        }
    }

    /**
     * Sends one key action straight to vid without touching mData. Dpad key codes become hat
     * motion on ABS_HAT0X or ABS_HAT0Y: a press sends 0 for left or up and -1 for right or down,
     * and any other action sends 127.
     */
    public void sendKeyEvent(int keycode,int action,VirtualInputDevice vid)
    {
        if(keycode == KeyEvent.KEYCODE_DPAD_RIGHT || keycode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            if(action == KeyEvent.ACTION_DOWN)
            {
                vid.sendMotionEvent(UinputAxies.ABS_HAT0X,(keycode == KeyEvent.KEYCODE_DPAD_LEFT ? (byte)0 :(byte)-1 ));

            }
            else
            {
                vid.sendMotionEvent(UinputAxies.ABS_HAT0X,(byte)127);
            }
        }
        else if(keycode == KeyEvent.KEYCODE_DPAD_UP|| keycode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            if(action == KeyEvent.ACTION_DOWN)
            {
                vid.sendMotionEvent(UinputAxies.ABS_HAT0Y,(keycode == KeyEvent.KEYCODE_DPAD_UP ? (byte)0 :(byte)-1 ));

            }
            else
            {
                vid.sendMotionEvent(UinputAxies.ABS_HAT0Y,(byte)127);
            }
        }
        else
        {
            vid.sendKeyEvent(action,keycode);
        }
    }

    /**
     * Rebuilds the hat value for each flagged axis from the current bits: -1 for left or up, 1 for
     * right or down, and 0 when neither is held. When both buttons of a pair are held, left or up
     * wins because it is checked first.
     */
    private void handleDpad(boolean x,boolean y,VirtualInputDevice  vid)
    {
        if(x)
        {
            if (getButton(BUTTON.DPAD_LEFT))
            {
                vid.sendMotionEvent(UinputAxies.ABS_HAT0X, (byte) -1);
            }
            else
            {
                if (getButton(BUTTON.DPAD_RIGHT))
                {
                    vid.sendMotionEvent(UinputAxies.ABS_HAT0X, (byte) 1);
                }
                else
                {
                    vid.sendMotionEvent(UinputAxies.ABS_HAT0X, (byte) 0);
                }
            }
        }
        if(y)
        {
            if (getButton(BUTTON.DPAD_UP))
            {
                vid.sendMotionEvent(UinputAxies.ABS_HAT0Y, (byte) -1);
            }
            else
            {
                if (getButton(BUTTON.DPAD_DOWN))
                {
                    vid.sendMotionEvent(UinputAxies.ABS_HAT0Y, (byte) 1);
                }
                else
                {
                    vid.sendMotionEvent(UinputAxies.ABS_HAT0Y, (byte) 0);
                }
            }
        }

    }


    /**
     * Inverse of getKeyCodeForButton for the 15 mapped buttons; any other key code returns -1.
     */
    public static int getButtonForKeyCode(int keycode)
    {
        switch (keycode)
        {
            case KeyEvent.KEYCODE_BUTTON_A:
                return BUTTON.A;
            case KeyEvent.KEYCODE_BUTTON_B:
                return BUTTON.B;
            case KeyEvent.KEYCODE_BUTTON_X:
                return BUTTON.X;
            case KeyEvent.KEYCODE_BUTTON_Y:
                return BUTTON.Y;
            case KeyEvent.KEYCODE_HOME:
                return BUTTON.HOME;
            case KeyEvent.KEYCODE_BUTTON_START:
                return BUTTON.START;
            case KeyEvent.KEYCODE_BACK:
                return BUTTON.BACK;
            case KeyEvent.KEYCODE_BUTTON_L1:
                return BUTTON.L1;
            case KeyEvent.KEYCODE_BUTTON_R1:
                return BUTTON.R1;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return BUTTON.LT;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return BUTTON.RT;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return BUTTON.DPAD_DOWN;
            case KeyEvent.KEYCODE_DPAD_UP:
                return BUTTON.DPAD_UP;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return  BUTTON.DPAD_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return BUTTON.DPAD_RIGHT;
        }
        return -1;
    }
    /**
     * Returns the Android key code for a BUTTON index, or -1 for index 7 and for anything outside
     * 0-15.
     */
    public static int getKeyCodeForButton(int button)
    {
        switch (button)
        {
            case BUTTON.A:
                return KeyEvent.KEYCODE_BUTTON_A;
            case BUTTON.B:
                return KeyEvent.KEYCODE_BUTTON_B;
            case BUTTON.X:
                return KeyEvent.KEYCODE_BUTTON_X;
            case BUTTON.Y:
                return KeyEvent.KEYCODE_BUTTON_Y;
            case BUTTON.HOME:
                return KeyEvent.KEYCODE_HOME;
            case BUTTON.START:
                return KeyEvent.KEYCODE_BUTTON_START;
            case BUTTON.BACK:
                return KeyEvent.KEYCODE_BACK;
            case BUTTON.L1:
                return KeyEvent.KEYCODE_BUTTON_L1;
            case BUTTON.R1:
                return KeyEvent.KEYCODE_BUTTON_R1;
            case BUTTON.LT:
                return KeyEvent.KEYCODE_BUTTON_THUMBL;
            case BUTTON.RT:
                return KeyEvent.KEYCODE_BUTTON_THUMBR;
            case BUTTON.DPAD_DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case BUTTON.DPAD_UP:
                return KeyEvent.KEYCODE_DPAD_UP;
            case BUTTON.DPAD_LEFT:
                return  KeyEvent.KEYCODE_DPAD_LEFT;
            case BUTTON.DPAD_RIGHT:
                return  KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        return -1;
    }

    /**
     * Returns true only when the stored bit differed from pressed, which lets applyDelta skip
     * unchanged buttons; the bit is written either way.
     */
    public boolean setButton(@IntRange(from=0, to=15) int button, boolean pressed) {
        if ((button  < 0) || (button  > 15)) {
            throw new IllegalArgumentException("button must be in the range 0-15");
        }

        // Buttons 8-15 use the second byte; e.g. BUTTON.DPAD_UP (10) gives offset 1, index 2 and
        // mask 0b100.
        final int offset = (button  < 8) ? 0 : 1;
        final int index = (button  < 8) ? button : (button - 8);
        final int mask = (1 << index);

        boolean changed = pressed != ((mData[mDataOffset + offset] & mask) == mask);

        if (pressed) {
            mData[mDataOffset + offset] |= (1 << index);
        } else {
            mData[mDataOffset + offset] &= (~(1 << index));
        }


        return changed;
    }

    /**
     * Created on the first getDebouncer call and kept for later calls.
     */
    private Debouncer mDebouncer;

    @NonNull
    public Debouncer getDebouncer()
    {
        if(mDebouncer == null)
        {mDebouncer = new Debouncer();}

        return mDebouncer;
    }


    /**
     * Reads the same bit that setButton writes, using the same byte and mask split.
     */
    public boolean getButton(@IntRange(from=0, to=15) int button) {
        if ((button < 0) || (button > 15)) {
            throw new IllegalArgumentException("button must be in the range 0-15");
        }
        final int offset = (button < 8) ? 0 : 1;
        final int index = (button < 8) ? button : (button - 8);
        final int mask = (1 << index);
        return (mData[mDataOffset + offset] & mask) == mask;
    }

    /**
     * Axis i sits at byte 2 + i past mDataOffset; the method writes the value and returns whether
     * the stored value changed.
     */
    public boolean setAxis(@IntRange(from=0, to=5)int axis, byte value) {
        if ((axis  < 0) || (axis  > 5)) {
            throw new IllegalArgumentException("axis must be in the range 0-5");
        }
        boolean changed = mData[mDataOffset + 2 + axis ] != value;
        mData[mDataOffset + 2 + axis] = value;
        return changed;
    }
    public byte getAxis(@IntRange(from=0, to=5) int axis) {
        if ((axis  < 0) || (axis  > 5)) {
            throw new IllegalArgumentException("axis must be in the range 0-5");
        }

        return mData[mDataOffset + 2 + axis];
    }


    /**
     * Wraps setButton for callers that may release a button too soon after pressing it. A release
     * within mDebounceDuration of the last press is postponed on a single background thread until
     * that duration has passed.
     */
    public class Debouncer{

        private final ScheduledExecutorService scheduler =
                Executors.newScheduledThreadPool(1);

        private long mDebounceDuration;
        /**
         * Time of the most recent press of each button, in wall-clock milliseconds.
         */
        private long[] upTime = new long[16];
        /**
         * Counts presses per button so a postponed release can tell whether a newer press came
         * after it was scheduled.
         */
        private final long[] pressCount = new long[16];
        private final Object mWakeLock = new Object();
        /**
         * With the default of 0, every release happens at once.
         */
        public void setDebounceDuration(long millis)
        {
            mDebounceDuration = millis;
        }
        public void setButton(final int button,boolean pressed)
        {
            if(pressed)
            {
                synchronized (mWakeLock)
                {
                    Controller.this.setButton(button,true);
                    upTime[button] = System.currentTimeMillis();
                    pressCount[button]++;
                }
            }
            else
            {
                // Example with a 100 ms duration: a release 30 ms after the press leaves 70 ms, so
                // the release is scheduled 70 ms out.
                long timegone = System.currentTimeMillis() - upTime[button];

                final long timeleft = mDebounceDuration - timegone;

                if(timeleft > 0)
                {
                    // The press count taken now is compared when the task runs. If the button was
                    // pressed again meanwhile, the counts differ and this release is dropped,
                    // leaving the newer press in effect.
                    final long pressNo;
                    synchronized (mWakeLock) { pressNo = pressCount[button]; }
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mWakeLock){
                            if (pressCount[button] == pressNo)
                            { Controller.this.setButton(button,false); }}
                        }
                    }, timeleft, TimeUnit.MILLISECONDS);
                }
                else
                {  Controller.this.setButton(button,false); }


            }

        }
    }

    /**
     * Reads and writes the caller's array in place starting at offset, so changes are shared with
     * any other user of that array; bytes offset through offset + 7 must exist.
     */
    public Controller(byte[] data, int offset) {
        mData = data;
        mDataOffset = offset;
    }


}
