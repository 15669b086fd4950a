/*
 * Wraps the device accelerometer and turns its readings into tilt events for registered listeners.
 * startSensor registers a listener at game rate, and each reading is smoothed by lowPass into
 * mprevious. When both smoothed x and y fall below the sensitivity threshold, every listener gets
 * one sendReset. Otherwise listeners get the orientation-adjusted values plus copies scaled from
 * [minRange, maxRange] onto [0, 1]. stopSensor unregisters and resets all listeners, and every
 * walk of the listener list synchronizes on the list itself.
 */
package com.priberio.callisto.Controller.Widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class Accelerometer {

    private static final String TAG = "Accelerometer";
    // Low-pass filter smoothing factor
    static final float ALPHA = 0.15f;
    private final Context mContext;
    private ArrayList<AccelerometerEvents> mListenerList = new ArrayList<>();
    /**
     * Stays 0 until setSensitivity is called, and with 0 the idle test in onSensorChanged never
     * holds, so readings never trigger a reset.
     */
    private float mSensitiveThreshold;
    private boolean mSensing = false;
    /**
     * minAxis and maxAxis bound every scaled value handed to listeners, giving a 0 to 1 output
     * range.
     */
    private float maxAxis = 1.0f;
    private float minAxis = 0.0f;
    private float defaultMinRange = -2.0f;
    private float defaultMaxRange = 2.0f;
    /**
     * maxRange and minRange give the span of adjusted values that is stretched over the axis
     * range; setDefaultRanges puts them back to the default -2 to 2.
     */
    private float maxRange = 2.0f;
    private float minRange = -2.0f;
    /**
     * Set once the idle reset has gone out, so a run of idle readings produces a single sendReset;
     * cleared whenever tilt data is delivered.
     */
    private boolean sentNormalization = false;
    /**
     * Filter state starts at zero, so output ramps up: a first reading of 10 on an axis yields 0 +
     * 0.15 * 10 = 1.5.
     */
    private float[] mprevious = new float[3];
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mContext != null) {
                // lowPass updates mprevious in place and returns it, so the smoothed values carry
                // over to the next reading.
                mprevious = lowPass(event.values.clone(), mprevious);
                float x = mprevious[0];
                float y = mprevious[1];
                // Only x and y decide idleness; the third axis is filtered but never used.
                if (Math.abs(x) < mSensitiveThreshold && Math.abs(y) < mSensitiveThreshold) {
                    if (!sentNormalization) {
                        synchronized (mListenerList) {
                            for (AccelerometerEvents e : mListenerList) {
                                e.sendReset();
                            }
                        }
                        sentNormalization = true;
                    }
                } else {
                    float xorig;
                    float yorig;
                    Configuration configuration = mContext.getResources().getConfiguration();
                    int orientation = configuration.orientation;
                    // In landscape the device axes are swapped and both negated; in portrait only
                    // x is negated, so listeners see screen-relative directions.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        xorig = -y;
                        yorig = -x;
                    } else {
                        xorig = -x;
                        yorig = y;
                    }
                    // With the default range -2 to 2, an adjusted value of 1 scales to (1 + 2) / 4
                    // = 0.75 and -3 scales to -0.25, which clamps to 0.
                    double xscaled = getScaledAxisValue(xorig);
                    double yscaled = getScaledAxisValue(yorig);
                    if (xscaled > maxAxis) {
                        xscaled = maxAxis;
                    }
                    if (xscaled < minAxis) {
                        xscaled = minAxis;
                    }
                    if (yscaled > maxAxis) {
                        yscaled = maxAxis;
                    }
                    if (yscaled < minAxis) {
                        yscaled = minAxis;
                    }
                    sentNormalization = false;
                    synchronized (mListenerList) {
                        for (AccelerometerEvents e : mListenerList) {
                            e.accelerationData(xorig, yorig, xscaled, yscaled);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // ignore
        }
    };

    public Accelerometer(Context c) {
        mContext = c;
        mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void startSensor() {
        if (!mSensing) {
            // When registration fails, each listener is told the sensor is unsupported and
            // mSensing stays false, so a later startSensor tries again.
            if (!mSensorManager.registerListener(mSensorListener, mSensor,
                    SensorManager.SENSOR_DELAY_GAME)) {
                synchronized (mListenerList) {
                    for (AccelerometerEvents e : mListenerList) {
                        e.sensorNotSupported();
                    }
                }
            } else {
                mSensing = true;
            }
        }
    }

    public void stopSensor() {
        if (mSensing) {
            // Listeners get a reset after unregistering so no tilt direction stays active once
            // readings stop.
            mSensorManager.unregisterListener(mSensorListener, mSensor);
            mSensing = false;
            synchronized (mListenerList) {
                for (AccelerometerEvents e : mListenerList) {
                    e.sendReset();
                }
            }
        }
    }

    /**
     * The given listener is reset even if it was not in the list.
     */
    public void removeListener(AccelerometerEvents listener) {
        synchronized (mListenerList) {
            mListenerList.remove(listener);
            listener.sendReset();
        }
    }

    /**
     * Adding a listener already present does nothing, so each listener gets each event once.
     */
    public void addListener(AccelerometerEvents listener) {
        if (!mListenerList.contains(listener)) {
            synchronized (mListenerList) {
                mListenerList.add(listener);
            }
        }
    }

    public void setSensitivity(float threshold) {
        mSensitiveThreshold = threshold;
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public void setDefaultRanges() {
        maxRange = defaultMaxRange;
        minRange = defaultMinRange;
    }

    /**
     * Exponential smoothing: each output entry moves ALPHA of the way toward the new input; input
     * must be no longer than output, and a null output returns the input unchanged.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output != null) {
            for (int i = 0; i < input.length; i++) {
                output[i] = output[i] + ALPHA * (input[i] - output[i]);
            }
            return output;
        }

        return input;
    }

    private double getScaledAxisValue(float val) {
        // Linear map of [minRange, maxRange] onto [minAxis, maxAxis], then clamped to the axis
        // range.
        double scaledVal = minAxis + (maxAxis - minAxis) / (maxRange - minRange) * (val - minRange);
        if (scaledVal > maxAxis) {
            scaledVal = maxAxis;
        }
        if (scaledVal < minAxis) {
            scaledVal = minAxis;
        }
        return scaledVal;
    }

    /**
     * accelerationData receives the smoothed, orientation-adjusted values and their scaled 0 to 1
     * versions.
     */
    public interface AccelerometerEvents {
        public void sendReset();

        public void sensorNotSupported();

        public void accelerationData(double xOrig, double yOrig, double xScaled,
                                     double yScaled);
    }
}
